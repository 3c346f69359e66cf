/*
 * Tests SnapchatApi against a local HTTP server seeded with three users and two snaps from bob to
 * alice. A login fills RealmManager.user with friends and conversations, and a wrong password is
 * refused. A sent photo reaches each receiver byte for byte, and a blob can't be fetched by a user
 * it wasn't sent to. Tests switch accounts by calling TestSetup.login again, so each block of
 * asserts reads the state of the last login.
 */
package com.privarel.android.snapchatapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.privarel.android.TestSetup;
import com.privarel.android.database.RealmManager;
import com.privarel.android.database.models.Conversation;
import com.privarel.android.database.models.Snap;
import com.privarel.android.snapchatapi.requests.BlobRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SnapchatApiTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void setUp() throws IOException {
        // Written before the server starts, since the snap lines below name this file.
        TestSetup.jpeg(new File(dir.getRoot(), "seen.jpg"), 40, 30, 0x3366cc);
        // alice's friends are listed as bob, then carol; the two snaps from bob differ only in
        // their third field, 0 and 1, which the login test reads back through getM.
        server = TestSetup.startServer(dir.getRoot(),
                "user alice pa bob,carol",
                "user bob pb alice",
                "user carol pc alice",
                "snap bob alice 0 seen.jpg",
                "snap bob alice 1 seen.jpg");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void loginGivesFriendsAndConversations() throws Exception {
        TestSetup.login("alice", "pa");

        assertEquals("alice", RealmManager.user.getUsername());
        assertEquals("pa", RealmManager.user.getPassword());
        assertEquals(2, RealmManager.user.getFriends().size());
        // Friends keep the order of the seed line, so index 1 is carol.
        assertEquals("carol", RealmManager.user.getFriends().get(1).getName());
        Conversation conversation = RealmManager.user.getConversations().get(0);
        // Both seeded snaps come from bob, so they share a single conversation.
        assertEquals(1, RealmManager.user.getConversations().size());
        assertEquals("bob", conversation.getSender());
        assertEquals(1, conversation.getSnaps().get(1).getM());
    }

    @Test
    public void wrongPasswordIsRefusedWithAMessage() throws Exception {
        try {
            // pb is bob's password, not alice's.
            TestSetup.login("alice", "pb");
            fail("logged in with a wrong password");
        } catch (IOException e) {
            // The refusal comes as an IOException carrying this message, not as a return value.
            assertEquals("login refused: Wrong username or password", e.getMessage());
        }
        File photo = TestSetup.jpeg(dir.newFile("p.jpg"), 8, 8, 0);
        // send reports the same refusal by returning false instead of throwing.
        assertFalse(SnapchatApi.send(context, "alice", "pb", Arrays.asList("bob"), photo, "5", false));
    }

    @Test
    public void sentPhotoReachesEachFriendWithTheSameBytes() throws Exception {
        File photo = TestSetup.jpeg(dir.newFile("photo.jpg"), 64, 48, 0xff0000);
        assertTrue(SnapchatApi.send(context, "alice", "pa", Arrays.asList("bob", "carol"), photo, "7", false));

        for (String[] friend : new String[][] {{"bob", "pb"}, {"carol", "pc"}}) {
            TestSetup.login(friend[0], friend[1]);
            Conversation conversation = RealmManager.user.getConversations().get(0);
            assertEquals("alice", conversation.getSender());
            Snap snap = conversation.getSnaps().get(0);
            assertEquals(7, snap.getT());
            try (Response blob = blob(friend[0], snap.getId())) {
                // The photo must come back unchanged, byte for byte; try-with-resources closes the
                // response after the comparison.
                assertArrayEquals(Files.readAllBytes(photo.toPath()), blob.body().bytes());
            }
        }
    }

    @Test
    public void blobNotSentToTheUserGivesNoMedia() throws Exception {
        TestSetup.login("alice", "pa");
        // This is a snap bob sent to alice, so carol is not one of its receivers.
        String id = RealmManager.user.getConversations().get(0).getSnaps().get(0).getId();

        try (Response blob = blob("carol", id)) {
            // The call still completes; only the HTTP success check fails, meaning a code outside
            // 200 to 299.
            assertFalse(blob.isSuccessful());
        }
    }

    /**
     * Starts the asynchronous fetch with answer as its callback and waits up to ten seconds for
     * the Response; the caller must close it.
     */
    private Response blob(String username, String id) throws Exception {
        TestSetup.Answer answer = new TestSetup.Answer();
        SnapchatApi.getBlob(context, new BlobRequest(username, id), answer);
        return answer.get(10, TimeUnit.SECONDS);
    }
}
