/*
 * Exercises the Realm model classes through the Realm library itself: JSON import from a
 * JSONObject and from a stream, null on primitive fields, primary-key updates through
 * copyToRealmOrUpdate, depth-limited copyFromRealm, and the schema checks run when a table is
 * first queried. Each test runs inside one write transaction on the default configuration, opened
 * in @Before and committed in @After, so objects can be created with no further setup. expect
 * asserts an exact exception class and a fragment of its message.
 */
package com.privarel.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.privarel.android.database.models.Conversation;
import com.privarel.android.database.models.Header;
import com.privarel.android.database.models.Headers;
import com.privarel.android.database.models.Snap;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmFieldType;
import io.realm.RealmList;
import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Table;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The io.realm proxies as the Realm library runs them. */
@RunWith(RobolectricTestRunner.class)
public class RealmModelsTest {
    /**
     * Includes an unknown key, extra, and a second snap with zipped but no ts, so the import shows
     * that unknown keys are passed over and a missing ts reads back as null.
     */
    private static final String CONVERSATION = "{\"sender\":\"bob\",\"extra\":1,\"snaps\":[{\"id\":\"a\",\"m\":0,\"ts\":5},{\"id\":\"b\",\"m\":1,\"zipped\":true}]}";

    private Realm realm;

    @Before
    public void open() {
        realm = Realm.getInstance(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        realm.beginTransaction();
    }

    @After
    public void close() {
        realm.commitTransaction();
    }

    private static void assertConversation(Conversation conversation) {
        // toString lists each field with its value and shows the snaps list only by type and size,
        // here 2.
        assertEquals("Conversation = [{snaps:RealmList<Snap>[2]},{sender:bob}]", conversation.toString());
        assertEquals("a", conversation.getSnaps().get(0).getId());
        assertEquals(Long.valueOf(5), conversation.getSnaps().get(0).getTs());
        assertEquals(1, conversation.getSnaps().get(1).getM());
        assertTrue(conversation.getSnaps().get(1).isZipped());
        assertNull(conversation.getSnaps().get(1).getTs());
    }

    @Test
    public void conversationFromJsonObjectAndStream() throws Exception {
        assertConversation(realm.createObjectFromJson(Conversation.class, new JSONObject(CONVERSATION)));
        assertConversation(realm.createObjectFromJson(Conversation.class,
                new ByteArrayInputStream(CONVERSATION.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void jsonNullOnIntFieldThrows() {
        // m and st are primitive, so a JSON null cannot be stored; both the JSONObject path and
        // the stream path reject it with IllegalArgumentException.
        expect(IllegalArgumentException.class, "field m to null", () -> realm.createObjectFromJson(Snap.class, new JSONObject("{\"m\":null}")));
        expect(IllegalArgumentException.class, "field st to null", () -> realm.createObjectFromJson(Snap.class,
                new ByteArrayInputStream("{\"st\":null}".getBytes(StandardCharsets.UTF_8))));
    }

    private static Headers headers(long timestamp, String... names) {
        Headers headers = new Headers();
        // Every Headers built here shares the endpoint /blob, the primary key that the update test
        // relies on.
        headers.setEndpoint("/blob");
        headers.setTimestamp(timestamp);
        headers.setHeaders(new RealmList<Header>());
        for (String name : names) {
            Header header = new Header();
            header.setName(name);
            headers.getHeaders().add(header);
        }
        return headers;
    }

    @Test
    public void copyToRealmOrUpdateKeepsOneRowPerEndpoint() {
        Headers first = realm.copyToRealmOrUpdate(headers(1, "a", "b"));
        Headers second = realm.copyToRealmOrUpdate(headers(2, "c"));
        // Both calls share the key /blob, so the second updates the first row: the two managed
        // objects compare equal, share a hash code and show timestamp 2.
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        assertEquals(Long.valueOf(2), first.getTimestamp());
        // The header list is replaced, not appended to, so a and b followed by c leaves only c.
        assertEquals(1, first.getHeaders().size());
        assertEquals("c", first.getHeaders().get(0).getName());
        // value was never set, so it prints as null.
        assertEquals("Header = [{name:c},{value:null}]", first.getHeaders().get(0).toString());
    }

    @Test
    public void copyFromRealmStopsAtDepth() throws Exception {
        Conversation managed = realm.createObjectFromJson(Conversation.class, new JSONObject(CONVERSATION));
        // Depth 0 copies only the top object's own fields and leaves its snaps list null.
        assertNull(realm.copyFromRealm(managed, 0).getSnaps());
        Conversation detached = realm.copyFromRealm(managed, 1);
        // Depth 1 returns plain model classes rather than Realm proxies, with the snaps one level
        // down copied too.
        assertEquals(Conversation.class, detached.getClass());
        assertEquals("bob", detached.getSender());
        assertEquals(Snap.class, detached.getSnaps().get(1).getClass());
        assertEquals(1, detached.getSnaps().get(1).getM());
    }

    @Test
    public void validateTableRejectsChangedSchema() {
        // A separate ImplicitTransaction on the same file writes raw tables outside the model
        // schema, so each mismatch is met by validation on the next query.
        ImplicitTransaction transaction = new ImplicitTransaction(realm.getPath());
        Table snap = transaction.getTable("class_Snap");
        // Four integer columns where the Snap model expects 14 trip the column-count check.
        for (String name : new String[] {"broadcast", "st", "m", "t"}) {
            snap.addColumn(RealmFieldType.INTEGER, name, false);
        }
        expect(RealmMigrationNeededException.class, "expected 14 but was 4", () -> realm.where(Snap.class).findFirst());

        Table headers = transaction.getTable("class_Headers");
        headers.addColumn(RealmFieldType.STRING, "endpoint", false);
        headers.addColumn(RealmFieldType.STRING, "timestamp", true);
        headers.addColumnLink(RealmFieldType.LIST, "headers", transaction.getTable("class_Header"));
        // Headers has its columns but no primary key yet, so that check fails first; once
        // endpoint, column 0, is the key and indexed, the type check finds timestamp stored as a
        // string where Long is expected.
        expect(RealmMigrationNeededException.class, "Primary key not defined", () -> realm.where(Headers.class).findFirst());
        headers.setPrimaryKey("endpoint");
        headers.addSearchIndex(0);
        expect(RealmMigrationNeededException.class, "Invalid type 'Long' for field 'timestamp'", () -> realm.where(Headers.class).findFirst());

        Table conversation = transaction.getTable("class_Conversation");
        conversation.addColumn(RealmFieldType.STRING, "sender", true);
        // A column named snap in place of snaps fails the field lookup.
        conversation.addColumn(RealmFieldType.STRING, "snap", true);
        expect(RealmMigrationNeededException.class, "Field 'snaps' not found", () -> realm.where(Conversation.class).findFirst());
    }

    private static void expect(Class<? extends Exception> type, String message, Callable<?> call) {
        try {
            call.call();
            // fail throws an AssertionError, which is an Error and not caught by the Exception
            // clause, so a call that does not throw still fails the test.
            fail("no " + type.getSimpleName());
        } catch (Exception e) {
            // Exact class match, so a subclass of type would not pass.
            assertEquals(type, e.getClass());
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
