/*
 * Binds the Conversation model to rows of the "class_Conversation" table, which holds a link-list
 * column "snaps" pointing at Snap rows and a nullable string column "sender". Static helpers
 * create that table, check an existing file's schema and return its column indexes, build managed
 * objects from JSON objects or streams, copy objects into a Realm, and produce detached copies
 * down to a depth limit. Instance getters and setters read and write the backing row through the
 * indexes held in columnInfo, checking the Realm first. Every step that touches snaps hands each
 * element to SnapRealmProxy, so nested snaps go through the same path. Equality and hashing use
 * the Realm path, table name and row index rather than field values.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.privarel.android.database.models.Snap;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationRealmProxy extends com.privarel.android.database.models.Conversation implements RealmObjectProxy {

    /**
     * Resolves the column index of each field by name once per table, so the accessors below index
     * the row directly instead of looking names up on every call.
     */
    static final class ConversationColumnInfo extends ColumnInfo {

        public final long snapsIndex;
        public final long senderIndex;

        ConversationColumnInfo(String path, Table table) {
            // Capacity 2 matches the two persisted fields.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(2);
            this.snapsIndex = getValidColumnIndex(path, table, "Conversation", "snaps");
            indicesMap.put("snaps", this.snapsIndex);
            this.senderIndex = getValidColumnIndex(path, table, "Conversation", "sender");
            indicesMap.put("sender", this.senderIndex);

            // Hands the name-to-index map to the base ColumnInfo after both indexes are resolved.
            setIndicesMap(indicesMap);
        }
    }

    private final ConversationColumnInfo columnInfo;
    /**
     * Lazily built wrapper around the row's link list, created on the first getSnaps call and
     * returned on every later call.
     */
    private RealmList<com.privarel.android.database.models.Snap> snapsRealmList;

    /**
     * Same field order as the columns added in initTable: snaps first, then sender.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("snaps");
        fieldNames.add("sender");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Throws ClassCastException if given a ColumnInfo of another type, so callers must pass the
     * result of validateTable.
     */
    ConversationRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (ConversationColumnInfo) columnInfo;
    }

    @SuppressWarnings("cast")
    public RealmList<com.privarel.android.database.models.Snap> getSnaps() {
        // Checked before touching the row, so a call on an invalid Realm fails before any read.
        realm.checkIfValid();
        if (snapsRealmList != null) {
            return snapsRealmList;
        } else {
            // The RealmList wraps the live LinkView, so changes made through it write straight to
            // the row's links.
            LinkView linkView = row.getLinkList(columnInfo.snapsIndex);
            snapsRealmList = new RealmList<com.privarel.android.database.models.Snap>(com.privarel.android.database.models.Snap.class, linkView, realm);
            return snapsRealmList;
        }
    }

    /**
     * Replaces the whole link list: the old links are cleared first, so a null value leaves an
     * empty list. If an element fails a check partway through, links added before it stay and the
     * old ones are already gone.
     */
    public void setSnaps(RealmList<com.privarel.android.database.models.Snap> value) {
        realm.checkIfValid();
        LinkView links = row.getLinkList(columnInfo.snapsIndex);
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmObject linkedObject : value) {
            if (!linkedObject.isValid()) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            // Compares the Realm instance by reference, so an object from another instance fails
            // even when the file path is the same.
            if (linkedObject.realm != realm) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            // Links are stored as row indexes in the Snap table.
            links.add(linkedObject.row.getIndex());
        }
    }

    public String getSender() {
        realm.checkIfValid();
        return row.getString(columnInfo.senderIndex);
    }

    public void setSender(String value) {
        realm.checkIfValid();
        // The column is created nullable in initTable, so null is stored as a real null.
        if (value == null) {
            row.setNull(columnInfo.senderIndex);
            return;
        }
        row.setString(columnInfo.senderIndex, value);
    }

    /**
     * Creates the table only when it is absent and otherwise returns the existing one unchanged,
     * so repeated calls are harmless.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Conversation")) {
            Table table = transaction.getTable("class_Conversation");
            // The Snap table must exist before the link column can point at it.
            if (!transaction.hasTable("class_Snap")) {
                SnapRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.LIST, "snaps", transaction.getTable("class_Snap"));
            table.addColumn(RealmFieldType.STRING, "sender", true);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_Conversation");
    }

    /**
     * Checks run in a fixed order and the first mismatch throws RealmMigrationNeededException, so
     * the message names only the first problem found.
     */
    public static ConversationColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Conversation")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Conversation class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Conversation");
        // An extra or dropped column fails here, before any field-level check.
        if (table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Maps each column name to its type, so the checks below don't depend on column position.
        for (long i = 0; i < 2; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the field checks because the link-target comparison below needs snapsIndex.
        final ConversationColumnInfo columnInfo = new ConversationColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("snaps")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'snaps'");
        }
        if (columnTypes.get("snaps") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Snap' for field 'snaps'");
        }
        if (!transaction.hasTable("class_Snap")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_Snap' for field 'snaps'");
        }
        Table table_1 = transaction.getTable("class_Snap");
        // The snaps column must point at a table whose schema matches the current Snap table.
        if (!table.getLinkTarget(columnInfo.snapsIndex).hasSameSchema(table_1)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'snaps': '" + table.getLinkTarget(columnInfo.snapsIndex).getName() + "' expected - was '" + table_1.getName() + "'");
        }
        if (!columnTypes.containsKey("sender")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sender' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("sender") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'sender' in existing Realm file.");
        }
        // Must be nullable to match initTable, because setSender writes null values.
        if (!table.isColumnNullable(columnInfo.senderIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'sender' is required. Either set @Required to field 'sender' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_Conversation";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always creates a new Conversation; update is only passed on to SnapRealmProxy for each snap.
     * Absent keys leave fields at their defaults. For example {"sender":"a","snaps":[{},{}]}
     * yields one Conversation with sender "a" linked to two new Snaps, in array order.
     */
    @SuppressWarnings("cast")
    public static com.privarel.android.database.models.Conversation createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        com.privarel.android.database.models.Conversation obj = realm.createObject(com.privarel.android.database.models.Conversation.class);
        if (json.has("snaps")) {
            if (json.isNull("snaps")) {
                obj.setSnaps(null);
            } else {
                // Clears before adding, so the JSON array becomes the whole list.
                obj.getSnaps().clear();
                JSONArray array = json.getJSONArray("snaps");
                for (int i = 0; i < array.length(); i++) {
                    com.privarel.android.database.models.Snap item = SnapRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    obj.getSnaps().add(item);
                }
            }
        }
        if (json.has("sender")) {
            if (json.isNull("sender")) {
                obj.setSender(null);
            } else {
                obj.setSender((String) json.getString("sender"));
            }
        }
        return obj;
    }

    /**
     * Reads exactly one JSON object from the reader. Unknown names are skipped, and snaps are
     * appended in stream order.
     */
    @SuppressWarnings("cast")
    public static com.privarel.android.database.models.Conversation createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        com.privarel.android.database.models.Conversation obj = realm.createObject(com.privarel.android.database.models.Conversation.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("snaps")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token must be consumed so the reader stays aligned for the next
                    // name.
                    reader.skipValue();
                    obj.setSnaps(null);
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        com.privarel.android.database.models.Snap item = SnapRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getSnaps().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("sender")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setSender(null);
                } else {
                    obj.setSender((String) reader.nextString());
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object already managed by a Realm with the same path is returned as is. Unmanaged objects
     * and objects from another file are copied.
     */
    public static com.privarel.android.database.models.Conversation copyOrUpdate(Realm realm, com.privarel.android.database.models.Conversation object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    public static com.privarel.android.database.models.Conversation copy(Realm realm, com.privarel.android.database.models.Conversation newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        com.privarel.android.database.models.Conversation realmObject = realm.createObject(com.privarel.android.database.models.Conversation.class);
        // Registered before the snaps are copied, so later lookups in the same copy can find this
        // object through the cache.
        cache.put(newObject, (RealmObjectProxy) realmObject);
        RealmList<com.privarel.android.database.models.Snap> snapsList = newObject.getSnaps();
        // A null source list adds no links, leaving the new object's list empty.
        if (snapsList != null) {
            RealmList<com.privarel.android.database.models.Snap> snapsRealmList = realmObject.getSnaps();
            for (int i = 0; i < snapsList.size(); i++) {
                com.privarel.android.database.models.Snap snapsItem = snapsList.get(i);
                // Reuses a snap already copied in this operation instead of creating a second row
                // for it.
                com.privarel.android.database.models.Snap cachesnaps = (com.privarel.android.database.models.Snap) cache.get(snapsItem);
                if (cachesnaps != null) {
                    snapsRealmList.add(cachesnaps);
                } else {
                    snapsRealmList.add(SnapRealmProxy.copyOrUpdate(realm, (Snap) snapsList.get(i), update, cache));
                }
            }
        }
        realmObject.setSender(newObject.getSender());
        return realmObject;
    }

    /**
     * Returns null past maxDepth or for null input. Example with maxDepth 1 and currentDepth 0:
     * the Conversation is copied and its snaps are copied at depth 1, where the snaps' own links
     * are cut off.
     */
    public static com.privarel.android.database.models.Conversation createDetachedCopy(com.privarel.android.database.models.Conversation realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<com.privarel.android.database.models.Conversation> cachedObject = (CacheData) cache.get(realmObject);
        com.privarel.android.database.models.Conversation standaloneObject;
        if (cachedObject != null) {
            // Already copied at this depth or shallower, so the cached copy is as complete as this
            // call would make it.
            if (currentDepth >= cachedObject.minDepth) {
                return (com.privarel.android.database.models.Conversation)cachedObject.object;
            }
            standaloneObject = (com.privarel.android.database.models.Conversation)cachedObject.object;
            // Seen before only at a deeper level, so the copy is filled again from this shallower
            // depth to reach more levels.
            cachedObject.minDepth = currentDepth;
        } else {
            standaloneObject = new com.privarel.android.database.models.Conversation();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        // At the depth limit snaps is set to null rather than to an empty list.
        if (currentDepth == maxDepth) {
            standaloneObject.setSnaps(null);
        } else {
            RealmList<com.privarel.android.database.models.Snap> managedsnapsList = realmObject.getSnaps();
            RealmList<com.privarel.android.database.models.Snap> standalonesnapsList = new RealmList<Snap>();
            standaloneObject.setSnaps(standalonesnapsList);
            int nextDepth = currentDepth + 1;
            int size = managedsnapsList.size();
            for (int i = 0; i < size; i++) {
                Snap item = SnapRealmProxy.createDetachedCopy(managedsnapsList.get(i), nextDepth, maxDepth, cache);
                standalonesnapsList.add(item);
            }
        }
        standaloneObject.setSender(realmObject.getSender());
        return standaloneObject;
    }

    /**
     * Snaps are shown only as a count, e.g. "Conversation =
     * [{snaps:RealmList<Snap>[3]},{sender:null}]".
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Conversation = [");
        stringBuilder.append("{snaps:");
        stringBuilder.append("RealmList<Snap>[").append(getSnaps().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sender:");
        stringBuilder.append(getSender() != null ? getSender() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Combines the Realm path, table name and row index with the usual 17/31 scheme, folding the
     * long index by XOR of its two halves. This matches equals, which compares the same three
     * values.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies for the same row in the same file are equal even if they are different
     * instances.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConversationRealmProxy aConversation = (ConversationRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aConversation.realm.getPath();
        // Compares paths with null handling: equal when both are null or both are equal strings.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aConversation.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row index is the final test once file and table match.
        if (row.getIndex() != aConversation.row.getIndex()) return false;

        return true;
    }

}
