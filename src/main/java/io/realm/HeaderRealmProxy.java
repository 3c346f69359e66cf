/*
 * Backs the Header model with a Realm table row of two nullable string columns, name and value.
 * validateTable checks the shape of an existing table and returns a HeaderColumnInfo, and each
 * proxy keeps its column indices. The getters and setters read and write the current row through
 * those indices, and each one calls checkIfValid on the owning realm before it touches the row.
 * initTable creates the table only when it is absent. The static factories fill new rows from a
 * JSONObject, from a streaming JsonReader or from another Header, and createDetachedCopy goes the
 * other way, into a new Header made with its constructor rather than a row.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.privarel.android.database.models.Header;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeaderRealmProxy extends Header
        implements RealmObjectProxy {

    /**
     * Looks up each column's index in the given table by field name once, so the accessors use
     * stored indices instead of names. The map passed to setIndicesMap pairs the same two names
     * with the same indices.
     */
    static final class HeaderColumnInfo extends ColumnInfo {

        public final long nameIndex;
        public final long valueIndex;

        HeaderColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(2);
            this.nameIndex = getValidColumnIndex(path, table, "Header", "name");
            indicesMap.put("name", this.nameIndex);
            this.valueIndex = getValidColumnIndex(path, table, "Header", "value");
            indicesMap.put("value", this.valueIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Column indices shared by every proxy built for the same validated table. The constructor
     * downcasts, so it must be given a HeaderColumnInfo, such as the one validateTable returns, or
     * the cast throws ClassCastException.
     */
    private final HeaderColumnInfo columnInfo;

    HeaderRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (HeaderColumnInfo) columnInfo;
    }

    @Override
    public String getName() {
        realm.checkIfValid();
        return row.getString(columnInfo.nameIndex);
    }

    /**
     * A null value writes a null cell instead of calling setString. This works because initTable
     * creates the column as nullable and validateTable rejects a column that is not nullable.
     */
    @Override
    public void setName(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.nameIndex);
            return;
        }
        row.setString(columnInfo.nameIndex, value);
    }

    @Override
    public String getValue() {
        realm.checkIfValid();
        return row.getString(columnInfo.valueIndex);
    }

    @Override
    public void setValue(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.valueIndex);
            return;
        }
        row.setString(columnInfo.valueIndex, value);
    }

    /**
     * Both columns are created nullable through the third addColumn argument. An existing
     * class_Header is returned unchanged whatever its shape, because checking that shape is
     * validateTable's job.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Header")) {
            Table table = transaction.getTable("class_Header");
            table.addColumn(RealmFieldType.STRING, "name", true);
            table.addColumn(RealmFieldType.STRING, "value", true);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_Header");
    }

    /**
     * The checks run in a fixed order, and the first mismatch throws RealmMigrationNeededException
     * carrying the realm's path. The order is: the table is present, it has exactly two columns,
     * and then name and value each in turn are present, of type STRING and nullable. For example,
     * a table whose value column holds integers passes every check for name and then fails at the
     * type check for value.
     */
    public static HeaderColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Header")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Header class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Header");
        if (table.getColumnCount() != 2) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 2 but was " + table.getColumnCount());
        }
        // Maps each column name to its type, so the field checks below go by name whatever the
        // column order. Reading indices 0 and 1 is in range because the column count was just
        // checked to be 2.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        for (long i = 0; i < 2; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks, because the nullability checks below need its column
        // indices.
        final HeaderColumnInfo columnInfo = new HeaderColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("name")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'name' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("name") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.nameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'name' is required. Either set @Required to field 'name' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("value")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'value' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("value") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'value' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.valueIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'value' is required. Either set @Required to field 'value' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    /**
     * Header has no primary key, so a new row is always created and update has no effect here.
     */
    public static Header createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Header obj = realm.createObject(Header.class);
        // A key missing from the JSON leaves that field as the new row has it, while an explicit
        // JSON null writes null. For {"name":"Host"}, only name is set.
        if (json.has("name")) {
            if (json.isNull("name")) {
                obj.setName(null);
            } else {
                obj.setName(json.getString("name"));
            }
        }
        if (json.has("value")) {
            if (json.isNull("value")) {
                obj.setValue(null);
            } else {
                obj.setValue(json.getString("value"));
            }
        }
        return obj;
    }

    /**
     * Consumes exactly one JSON object, including its closing brace, so a caller walking an array
     * can call this once per element. Keys other than name and value are skipped together with
     * their whole value, whether it is nested or not.
     */
    public static Header createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Header obj = realm.createObject(Header.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("name")) {
                // A NULL token still has to be consumed with skipValue before the field is set to
                // null; otherwise the reader would stay on it and nextName would fail.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setName(null);
                } else {
                    obj.setName(reader.nextString());
                }
            } else if (name.equals("value")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setValue(null);
                } else {
                    obj.setValue(reader.nextString());
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    /**
     * An object already managed by a realm with the same path is returned as it is, with no copy.
     * Anything else, including an object from a different realm file, is copied into a new row.
     * The update flag is only passed through, and copy does not use it.
     */
    public static Header copyOrUpdate(Realm realm, Header object, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Records the source in cache, mapped to the new managed row, before the fields are copied.
     * The values are read through the source's own getters.
     */
    public static Header copy(Realm realm, Header newObject, boolean update, Map<RealmObject, RealmObjectProxy> cache) {
        Header realmObject = realm.createObject(Header.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setName(newObject.getName());
        realmObject.setValue(newObject.getValue());
        return realmObject;
    }

    /**
     * Returns null beyond maxDepth or for a null object. The cache remembers, per managed object,
     * the copy already made and the shallowest depth it was made at. Reached again at that depth
     * or deeper, the cached copy is returned as it is; reached at a shallower depth, the same copy
     * is refilled and its minDepth lowered. For example, a copy cached at minDepth 3 is returned
     * untouched from depth 4, but from depth 1 it is rewritten and 1 becomes its minDepth.
     */
    public static Header createDetachedCopy(Header realmObject, int currentDepth, int maxDepth, Map<RealmObject, CacheData<RealmObject>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<Header> cachedObject = (CacheData) cache.get(realmObject);
        Header standaloneObject;
        if (cachedObject != null) {
            if (currentDepth >= cachedObject.minDepth) {
                return cachedObject.object;
            }
            standaloneObject = cachedObject.object;
            cachedObject.minDepth = currentDepth;
        } else {
            standaloneObject = new Header();
            cache.put(realmObject, new CacheData<RealmObject>(currentDepth, standaloneObject));
        }
        standaloneObject.setName(realmObject.getName());
        standaloneObject.setValue(realmObject.getValue());
        return standaloneObject;
    }

    /**
     * An invalid object prints a fixed text without touching the row. A null field prints as the
     * word null, so a row with name Host and no value gives Header = [{name:Host},{value:null}].
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Header = [");
        stringBuilder.append("{name:");
        stringBuilder.append(getName() != null ? getName() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{value:");
        stringBuilder.append(getValue() != null ? getValue() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes which row this proxy points at, not its values: the realm path, the table name and
     * the row index, combined from a seed of 17 with the multiplier 31. The two 32-bit halves of
     * the index are XORed, so index 5 contributes 5 while index 4294967297 (2^32+1) folds to 0.
     * Two proxies for the same row therefore hash alike even while their fields change.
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
     * Two proxies are equal when they are the same proxy class and point at the same row index, in
     * tables with the same name, in realms with the same path. Field values are never compared,
     * which keeps equals consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HeaderRealmProxy aHeader = (HeaderRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aHeader.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aHeader.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aHeader.row.getIndex()) return false;

        return true;
    }
}
