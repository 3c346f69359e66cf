/*
 * Backs a Headers model object with a row of the Realm table "class_Headers". The getters and
 * setters read and write that row through column indices held in HeadersColumnInfo, and each one
 * first calls realm.checkIfValid(). The static helpers create the table, check an existing table
 * against the expected three columns, and build or update rows from a JSONObject, a streaming
 * JsonReader or an unmanaged Headers object. Nested Header items are handed to HeaderRealmProxy,
 * which gets the same realm, update flag and identity cache. createDetachedCopy goes the other way
 * and builds unmanaged copies down to a depth limit.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.privarel.android.database.models.Header;
import com.privarel.android.database.models.Headers;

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

/**
 * Proxy instances are bound to a row by setting the inherited realm and row fields after
 * construction, as the helpers below do.
 */
public class HeadersRealmProxy extends Headers
        implements RealmObjectProxy {

    /**
     * Cast from the generic ColumnInfo handed in by the schema; a ColumnInfo of any other class
     * fails here with ClassCastException.
     */
    private final HeadersColumnInfo columnInfo;

    /**
     * Lazily built wrapper around the row's link list, reused by every later getHeaders call on
     * this proxy.
     */
    private RealmList<Header> headersRealmList;

    /**
     * Field names in column order, filled once in the static block and exposed read-only.
     */
    private static final List<String> FIELD_NAMES;

    HeadersRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (HeadersColumnInfo) columnInfo;
    }

    @Override
    @SuppressWarnings("cast")
    public String getEndpoint() {
        // Every accessor runs this check before touching row, so no column is read through a Realm
        // that fails it.
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.endpointIndex);
    }

    @Override
    public void setEndpoint(String value) {
        realm.checkIfValid();
        // endpoint is the primary key and validateTable requires its column to be non-nullable, so
        // null is rejected before it reaches the row.
        if (value == null) {
            throw new IllegalArgumentException("Trying to set non-nullable field endpoint to null.");
        }
        row.setString(columnInfo.endpointIndex, value);
    }

    @Override
    @SuppressWarnings("cast")
    public Long getTimestamp() {
        realm.checkIfValid();
        // The timestamp column is nullable, so isNull is checked first and a null cell maps to a
        // null Long.
        return row.isNull(columnInfo.timestampIndex) ? null : (java.lang.Long) row.getLong(columnInfo.timestampIndex);
    }

    @Override
    public void setTimestamp(Long value) {
        realm.checkIfValid();
        // A null Long is stored as a null cell, not as 0, which keeps getTimestamp able to return
        // null.
        if (value == null) {
            row.setNull(columnInfo.timestampIndex);
            return;
        }
        row.setLong(columnInfo.timestampIndex, (long) value);
    }

    @Override
    @SuppressWarnings("cast")
    public RealmList<Header> getHeaders() {
        realm.checkIfValid();
        // use the cached value if available
        if (headersRealmList != null) {
            return headersRealmList;
        } else {
            LinkView linkView = row.getLinkList(columnInfo.headersIndex);
            headersRealmList = new RealmList<Header>(Header.class, linkView, realm);
            return headersRealmList;
        }
    }

    @Override
    public void setHeaders(RealmList<Header> value) {
        realm.checkIfValid();
        LinkView links = row.getLinkList(columnInfo.headersIndex);

        // Clearing first makes this a replace, not an append; a null argument leaves the link list
        // empty.
        links.clear();

        if (value == null) {
            return;
        }
        for (RealmObject linkedObject : value) {
            // Links are stored as row indices of the target table, so each element must be a
            // managed, valid row in this same Realm.
            if (!linkedObject.isValid()) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (linkedObject.realm != realm) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.add(linkedObject.row.getIndex());
        }
    }

    public static Table initTable(ImplicitTransaction transaction) {
        Table table;
        // Columns are added only when the table is new; an existing table is returned as it is,
        // with no schema check.
        if (!transaction.hasTable("class_Headers")) {
            table = transaction.getTable("class_Headers");
            table.addColumn(RealmFieldType.STRING, "endpoint", false);
            table.addColumn(RealmFieldType.INTEGER, "timestamp", true);
            // The link column needs its target table to exist, so the Header table is created
            // first when it is missing.
            if (!transaction.hasTable("class_Header")) {
                HeaderRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.LIST, "headers", transaction.getTable("class_Header"));
            // Search index and primary key go on endpoint, and validateTable later demands both.
            table.addSearchIndex(table.getColumnIndex("endpoint"));
            table.setPrimaryKey("endpoint");
        } else {
            table = transaction.getTable("class_Headers");
        }
        return table;
    }

    public static HeadersColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Headers")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Headers class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Headers");
        // Exactly three columns are accepted, so an extra column also triggers a migration error,
        // not just a missing one.
        if (table.getColumnCount() != 3) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 3 but was " + table.getColumnCount());
        }
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // Name-to-type map, so the checks below find each field by name whatever its column
        // position.
        for (long i = 0; i < 3; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the field checks; its constructor resolves every index by field name.
        final HeadersColumnInfo columnInfo = new HeadersColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("endpoint")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'endpoint' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("endpoint") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'endpoint' in existing Realm file.");
        }
        // A primary key column must not accept nulls, matching the null check in setEndpoint.
        if (table.isColumnNullable(columnInfo.endpointIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'endpoint' does support null values in the existing Realm file. Remove @Required or @PrimaryKey from field 'endpoint' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // Compares column indices: the table's primary key must be exactly the endpoint column.
        if (table.getPrimaryKey() != table.getColumnIndex("endpoint")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Primary key not defined for field 'endpoint' in existing Realm file. Add @PrimaryKey.");
        }
        if (!table.hasSearchIndex(table.getColumnIndex("endpoint"))) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Index not defined for field 'endpoint' in existing Realm file. Either set @Index or migrate using io.realm.internal.Table.removeSearchIndex().");
        }
        if (!columnTypes.containsKey("timestamp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'timestamp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("timestamp") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Long' for field 'timestamp' in existing Realm file.");
        }
        // timestamp maps to a boxed Long that may be null, so its column is required to be
        // nullable.
        if (!table.isColumnNullable(columnInfo.timestampIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'timestamp' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'timestamp' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("headers")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'headers'");
        }
        if (columnTypes.get("headers") != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Header' for field 'headers'");
        }
        if (!transaction.hasTable("class_Header")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_Header' for field 'headers'");
        }
        Table table_1 = transaction.getTable("class_Header");
        // The link column must point at a table whose schema matches class_Header.
        if (!table.getLinkTarget(columnInfo.headersIndex).hasSameSchema(table_1)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field 'headers': '" + table.getLinkTarget(columnInfo.headersIndex).getName() + "' expected - was '" + table_1.getName() + "'");
        }
        return columnInfo;
    }

    public static String getTableName() {
        return "class_Headers";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @SuppressWarnings("cast")
    public static Headers createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Headers obj = null;
        // In update mode an existing row with the same endpoint is wrapped in a new proxy; with no
        // match, obj stays null and a new row is created below.
        if (update) {
            Table table = realm.getTable(Headers.class);
            long pkColumnIndex = table.getPrimaryKey();
            // A null or absent endpoint skips the lookup, so no existing row can be matched.
            if (!json.isNull("endpoint")) {
                long rowIndex = table.findFirstString(pkColumnIndex, json.getString("endpoint"));
                if (rowIndex != -1L) {
                    obj = new HeadersRealmProxy(realm.schema.getColumnInfo(Headers.class));
                    obj.realm = realm;
                    obj.row = table.getUncheckedRow(rowIndex);
                }
            }
        }
        if (obj == null) {
            // The key value is passed at creation; JSON with no endpoint key creates a row without
            // a given key.
            if (json.has("endpoint")) {
                if (json.isNull("endpoint")) {
                    obj = realm.createObject(Headers.class, null);
                } else {
                    obj = realm.createObject(Headers.class, json.getString("endpoint"));
                }
            } else {
                obj = realm.createObject(Headers.class);
            }
        }
        // endpoint is written again even for a matched row, where it sets the same value.
        if (json.has("endpoint")) {
            if (json.isNull("endpoint")) {
                obj.setEndpoint(null);
            } else {
                obj.setEndpoint((String) json.getString("endpoint"));
            }
        }
        if (json.has("timestamp")) {
            if (json.isNull("timestamp")) {
                obj.setTimestamp(null);
            } else {
                obj.setTimestamp((long) json.getLong("timestamp"));
            }
        }
        if (json.has("headers")) {
            if (json.isNull("headers")) {
                obj.setHeaders(null);
            } else {
                // Existing links are dropped so the JSON array replaces the list; each item goes
                // through HeaderRealmProxy with the same update flag, so matching Header rows can
                // be reused.
                obj.getHeaders().clear();
                JSONArray array = json.getJSONArray("headers");
                for (int i = 0; i < array.length(); i++) {
                    Header item = HeaderRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    obj.getHeaders().add(item);
                }
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static Headers createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The row is created before any field is read and there is no update mode; names other
        // than the three fields are skipped further down.
        Headers obj = realm.createObject(Headers.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("endpoint")) {
                // A JSON null must be consumed with skipValue, or the reader would still sit on
                // the null token for the next nextName call.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setEndpoint(null);
                } else {
                    obj.setEndpoint((String) reader.nextString());
                }
            } else if (name.equals("timestamp")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setTimestamp(null);
                } else {
                    obj.setTimestamp((long) reader.nextLong());
                }
            } else if (name.equals("headers")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setHeaders(null);
                } else {
                    // Each array element is read as an object by
                    // HeaderRealmProxy.createUsingJsonStream and appended in array order.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Header item = HeaderRealmProxy.createUsingJsonStream(realm, reader);
                        obj.getHeaders().add(item);
                    }
                    reader.endArray();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    public static Headers copyOrUpdate(Realm realm, Headers object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // An object already managed by a Realm with the same path is returned as it is, without
        // copying.
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        Headers realmObject = null;
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(Headers.class);
            long pkColumnIndex = table.getPrimaryKey();
            // Update mode needs a primary key value to search by, so a null endpoint is rejected
            // here.
            if (object.getEndpoint() == null) {
                throw new IllegalArgumentException("Primary key value must not be null.");
            }
            long rowIndex = table.findFirstString(pkColumnIndex, object.getEndpoint());
            if (rowIndex != -1L) {
                realmObject = new HeadersRealmProxy(realm.schema.getColumnInfo(Headers.class));
                realmObject.realm = realm;
                realmObject.row = table.getUncheckedRow(rowIndex);
                // Recording the pairing lets later cache lookups for this source object reuse the
                // found proxy.
                cache.put(object, (RealmObjectProxy) realmObject);
            } else {
                // No row matches, so a fresh copy is made even in update mode; the update flag is
                // still passed on for nested items.
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, realmObject, object, cache);
        } else {
            return copy(realm, object, update, cache);
        }
    }

    public static Headers copy(Realm realm, Headers newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        // The row is created with its key and cached before the links are copied, so nested
        // lookups for newObject find it.
        Headers realmObject = (Headers) realm.createObject(Headers.class, newObject.getEndpoint());
        cache.put(newObject, (RealmObjectProxy) realmObject);

        realmObject.setEndpoint(newObject.getEndpoint());
        realmObject.setTimestamp(newObject.getTimestamp());

        RealmList<Header> headersList = newObject.getHeaders();
        if (headersList != null) {
            RealmList<Header> headersRealmList = realmObject.getHeaders();
            for (int i = 0; i < headersList.size(); i++) {
                Header headersItem = headersList.get(i);
                // A Header already copied in this pass is linked as is, so one source item shared
                // by several lists maps to a single row.
                Header cachedHeader = (Header) cache.get(headersItem);
                if (cachedHeader != null) {
                    headersRealmList.add(cachedHeader);
                } else {
                    headersRealmList.add(HeaderRealmProxy.copyOrUpdate(realm, headersList.get(i), update, cache));
                }
            }
        }

        return realmObject;
    }

    public static Headers createDetachedCopy(Headers realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        Headers standaloneObject = null;
        // Past maxDepth or on null input, null is returned and the caller stores null in that
        // slot.
        if (currentDepth <= maxDepth && realmObject != null) {
            CacheData<Headers> cachedObject = (CacheData) cache.get(realmObject);
            if (cachedObject != null) {
                // If the cached object has a lower depth than the one requested, promote it by overwriting the fields.
                if (currentDepth >= cachedObject.minDepth) {
                    standaloneObject = (Headers) cachedObject.object;
                    return standaloneObject;
                } else {
                    standaloneObject = (Headers) cachedObject.object;
                    cachedObject.minDepth = currentDepth;
                }
            } else {
                standaloneObject = new Headers();
                cache.put(realmObject, new CacheData<RealmObject>(currentDepth, (Headers) standaloneObject));
            }
            standaloneObject.setEndpoint(realmObject.getEndpoint());
            standaloneObject.setTimestamp(realmObject.getTimestamp());

            // At the depth limit the list is set to null, not to an empty list.
            if (currentDepth == maxDepth) {
                standaloneObject.setHeaders(null);
            } else {
                RealmList<Header> managedheadersList = realmObject.getHeaders();
                RealmList<Header> standaloneheadersList = new RealmList<Header>();
                standaloneObject.setHeaders(standaloneheadersList);
                // Children are one level deeper, so a chain of n nested levels stops once
                // currentDepth reaches maxDepth.
                int nextDepth = currentDepth + 1;
                int size = managedheadersList.size();
                for (int i = 0; i < size; i++) {
                    Header item = HeaderRealmProxy.createDetachedCopy(managedheadersList.get(i), nextDepth, maxDepth, cache);
                    standaloneheadersList.add(item);
                }
            }
        }
        return standaloneObject;
    }

    static Headers update(Realm realm, Headers realmObject, Headers newObject, Map<RealmObject, RealmObjectProxy> cache) {
        // endpoint is left alone because it is the key that located this row.
        realmObject.setTimestamp(newObject.getTimestamp());
        RealmList<Header> headersList = newObject.getHeaders();
        RealmList<Header> headersRealmList = realmObject.getHeaders();
        // The managed list is cleared and rebuilt in source order; a null source list leaves it
        // empty.
        headersRealmList.clear();
        if (headersList != null) {
            for (int i = 0; i < headersList.size(); i++) {
                Header headersItem = headersList.get(i);
                Header cachedHeader = (Header) cache.get(headersItem);
                if (cachedHeader != null) {
                    headersRealmList.add(cachedHeader);
                } else {
                    // Nested items are always copied in update mode here, so existing Header rows
                    // with matching keys are updated and reused.
                    headersRealmList.add(HeaderRealmProxy.copyOrUpdate(realm, headersList.get(i), true, cache));
                }
            }
        }
        return realmObject;
    }

    @Override
    public String toString() {
        // An invalid object yields a fixed string without reading the row, which would fail the
        // validity check in the getters.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Headers = [");
        stringBuilder.append("{endpoint:");
        stringBuilder.append(getEndpoint());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{timestamp:");
        stringBuilder.append(getTimestamp() != null ? getTimestamp() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{headers:");
        // The list is shown only by its size, for example "RealmList<Header>[2]" for two links.
        stringBuilder.append("RealmList<Header>[").append(getHeaders().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        // The hash uses only the Realm path, table name and row index, the same three values
        // equals compares.
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR-ing its high and low halves.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only another HeadersRealmProxy can be equal, so a plain unmanaged Headers never equals a
        // proxy.
        if (o == null || getClass() != o.getClass()) return false;

        HeadersRealmProxy aHeaders = (HeadersRealmProxy)o;

        String realmName = realm.getPath();
        String otherRealmName = aHeaders.realm.getPath();
        if (realmName != null ? !realmName.equals(otherRealmName) : otherRealmName != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aHeaders.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Two distinct proxy instances are equal when they point at the same row index of the same
        // table in the same Realm path.
        if (row.getIndex() != aHeaders.row.getIndex()) return false;

        return true;
    }

    static {
        // Order matches the column order created in initTable.
        List<String> fieldNamesList = new ArrayList<String>();
        fieldNamesList.add("endpoint");
        fieldNamesList.add("timestamp");
        fieldNamesList.add("headers");
        FIELD_NAMES = Collections.unmodifiableList(fieldNamesList);
    }

    /**
     * Holds the column index of each field, looked up by name in the given table, so accessors
     * need no name lookups.
     */
    static final class HeadersColumnInfo extends io.realm.internal.ColumnInfo {

        public final long timestampIndex;
        public final long headersIndex;
        public final long endpointIndex;

        HeadersColumnInfo(String path, Table table) {
            // Each name-to-index pair is also placed in this map and passed to the base class
            // through setIndicesMap.
            final Map<String, Long> indicesMap = new HashMap<String, Long>(3);

            this.endpointIndex = getValidColumnIndex(path, table, "Headers", "endpoint");
            indicesMap.put("endpoint", this.endpointIndex);
            this.timestampIndex = getValidColumnIndex(path, table, "Headers", "timestamp");
            indicesMap.put("timestamp", this.timestampIndex);
            this.headersIndex = getValidColumnIndex(path, table, "Headers", "headers");
            indicesMap.put("headers", this.headersIndex);

            setIndicesMap(indicesMap);
        }
    }
}
