/*
 * Checks RealmManager's static state. init on an empty Realm leaves user null, and storeUser
 * parses a user JSON stream into Realm and keeps it as RealmManager.user with the given password.
 * Another thread then reads the same data through realmConfig, and a later init reloads the stored
 * user. The statics are reset before each test so nothing carries over.
 */
package com.privarel.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.privarel.android.database.models.User;

import io.realm.Realm;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RealmManagerTest {
    /**
     * Two conversations, the second with three snaps whose last has m 1 and sts 7, the values read
     * back below.
     */
    private static final String USER_JSON = "{\"username\":\"ann\",\"friends\":[{\"name\":\"bob\"}],\"conversations\":["
            + "{\"sender\":\"bob\",\"snaps\":[{\"id\":\"a\",\"m\":1},{\"id\":\"b\",\"m\":1}]},"
            + "{\"sender\":\"cy\",\"snaps\":[{\"id\":\"c\",\"m\":0},{\"id\":\"d\",\"m\":0},{\"id\":\"e\",\"m\":1,\"sts\":7}]}]}";

    @Before
    public void reset() {
        RealmManager.realmConfig = null;
        RealmManager.user = null;
    }

    @Test
    public void storedUserIsSharedWithOtherThreadsAndReloadedByInit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RealmManager.init(context);
        assertNull(RealmManager.user);

        User user = RealmManager.storeUser(new ByteArrayInputStream(USER_JSON.getBytes(StandardCharsets.UTF_8)), "pw");
        assertSame(user, RealmManager.user);
        assertEquals("pw", user.getPassword());
        assertEquals("cy", user.getConversations().get(1).getSender());
        assertEquals(1, user.getConversations().get(1).getSnaps().get(2).getM());
        assertEquals(Long.valueOf(7), user.getConversations().get(1).getSnaps().get(2).getSts());

        int m = Executors.newSingleThreadExecutor().submit(() -> {
            // A Realm instance is tied to the thread that opened it, so the worker opens its own
            // from the shared config instead of touching the test's user object.
            Realm realm = Realm.getInstance(RealmManager.realmConfig);
            return realm.where(User.class).findFirst().getConversations().get(1).getSnaps().get(2).getM();
        }).get();
        assertEquals(1, m);

        RealmManager.user = null;
        RealmManager.init(context);
        // assertEquals rather than assertSame: init loads a matching user back from Realm.
        assertEquals(user, RealmManager.user);
        assertEquals("bob", RealmManager.user.getFriends().get(0).getName());
    }
}
