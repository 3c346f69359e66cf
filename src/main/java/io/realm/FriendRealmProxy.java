/*
 * Persists Friend through a Realm table named class_Friend. initTable creates the table, and
 * validateTable checks an existing one and returns its column index. Each proxy holds that index,
 * so getName and setName read and write the live row. createUsingJsonStream builds a Friend from a
 * JSON object. equals and hashCode identify an object by Realm path, table name and row index.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.privarel.android.database.models.Friend;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FriendRealmProxy extends Friend
        implements RealmObjectProxy {

    /**
     * Column indices are looked up by name in the actual table, so they stay right in whatever
     * order the columns lie.
     */
    static final class FriendColumnInfo extends ColumnInfo {

        public final long nameIndex;

        FriendColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(1);
            this.nameIndex = getValidColumnIndex(path, table, "Friend", "name");
            indicesMap.put("name", this.nameIndex);

            setIndicesMap(indicesMap);
        }
    }

    private final FriendColumnInfo columnInfo;

    FriendRealmProxy(ColumnInfo columnInfo) {
        // The cast requires the FriendColumnInfo that validateTable returns.
        this.columnInfo = (FriendColumnInfo) columnInfo;
    }

    @Override
    public String getName() {
        // Each access checks the Realm first and then goes to the row; the proxy never uses the
        // private field in Friend.
        realm.checkIfValid();
        return row.getString(columnInfo.nameIndex);
    }

    @Override
    public void setName(String value) {
        realm.checkIfValid();
        // Null is written as a column null, which the nullable column made by initTable allows.
        if (value == null) {
            row.setNull(columnInfo.nameIndex);
            return;
        }
        row.setString(columnInfo.nameIndex, value);
    }

    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Friend")) {
            Table table = transaction.getTable("class_Friend");
            // The last argument makes the column nullable, which validateTable later requires.
            table.addColumn(RealmFieldType.STRING, "name", true);
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_Friend");
    }

    public static FriendColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Friend")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Friend class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Friend");
        // Any mismatch fails with RealmMigrationNeededException; for example, a table with two
        // columns gives "expected 1 but was 2".
        if (table.getColumnCount() != 1) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 1 but was " + table.getColumnCount());
        }

        // The column info is built before the type checks, because those checks need its index.
        final FriendColumnInfo columnInfo = new FriendColumnInfo(transaction.getPath(), table);

        if (table.getColumnType(columnInfo.nameIndex) != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'name' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.nameIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'name' is required. Either set @Required to field 'name' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        return columnInfo;
    }

    public static Friend createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // The object is created before parsing, so this needs an open write transaction, such as
        // the one storeUser holds.
        Friend obj = realm.createObject(Friend.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("name")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setName(null);
                } else {
                    obj.setName(reader.nextString());
                }
            } else {
                // Keys other than name are skipped, so {name: a, x: 1} gives a Friend named a; an
                // absent name key leaves name unset.
                reader.skipValue();
            }
        }
        reader.endObject();
        return obj;
    }

    @Override
    public String toString() {
        // An invalid object gives a fixed text without reading the row; a valid one reads like
        // Friend = [{name:a}].
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Friend = [");
        stringBuilder.append("{name:");
        stringBuilder.append(getName() != null ? getName() : "null");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // The 64-bit row index is folded to an int by an xor of its halves, then mixed with the
        // path and table hashes using 17 and 31.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FriendRealmProxy aFriend = (FriendRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aFriend.realm.getPath();
        // Two proxies for the same row are equal even when loaded separately, which matches
        // hashCode.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aFriend.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aFriend.row.getIndex()) return false;

        return true;
    }
}
