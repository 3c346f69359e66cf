/*
 * Backs the User model with a Realm table row that holds nullable username and password strings
 * and two link lists, one to Conversation rows and one to Friend rows. validateTable checks the
 * stored table and returns the UserColumnInfo whose indices each proxy keeps. The string accessors
 * read and write the row at those indices. The list getters wrap each link column in a RealmList
 * that is built on first use and then cached in the proxy. initTable creates the table, first
 * creating any link target table that is missing, and createUsingJsonStream builds a user together
 * with its nested conversations and friends from a streaming JsonReader.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.privarel.android.database.models.Conversation;
import com.privarel.android.database.models.Friend;
import com.privarel.android.database.models.User;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.LinkView;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UserRealmProxy extends User
        implements RealmObjectProxy {

    /**
     * Resolves the four column indices by field name once per table, including the two link-list
     * columns, and registers the same name-to-index pairs with setIndicesMap.
     */
    static final class UserColumnInfo extends ColumnInfo {

        public final long usernameIndex;
        public final long passwordIndex;
        public final long conversationsIndex;
        public final long friendsIndex;

        UserColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(4);
            this.usernameIndex = getValidColumnIndex(path, table, "User", "username");
            indicesMap.put("username", this.usernameIndex);
            this.passwordIndex = getValidColumnIndex(path, table, "User", "password");
            indicesMap.put("password", this.passwordIndex);
            this.conversationsIndex = getValidColumnIndex(path, table, "User", "conversations");
            indicesMap.put("conversations", this.conversationsIndex);
            this.friendsIndex = getValidColumnIndex(path, table, "User", "friends");
            indicesMap.put("friends", this.friendsIndex);

            setIndicesMap(indicesMap);
        }
    }

    /**
     * Filled in by the constructor, which downcasts its argument, so the argument must be the
     * UserColumnInfo that validateTable produces.
     */
    private final UserColumnInfo columnInfo;
    /**
     * Each list is created by its getter on the first call and kept for the life of the proxy, so
     * later calls return the same RealmList over the same link column.
     */
    private RealmList<Conversation> conversationsRealmList;
    private RealmList<Friend> friendsRealmList;

    UserRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (UserColumnInfo) columnInfo;
    }

    @Override
    public String getUsername() {
        realm.checkIfValid();
        return row.getString(columnInfo.usernameIndex);
    }

    @Override
    public void setUsername(String value) {
        realm.checkIfValid();
        // A null username is stored as a null cell, which the nullable column created in initTable
        // and required by validateString allows.
        if (value == null) {
            row.setNull(columnInfo.usernameIndex);
            return;
        }
        row.setString(columnInfo.usernameIndex, value);
    }

    @Override
    public String getPassword() {
        realm.checkIfValid();
        return row.getString(columnInfo.passwordIndex);
    }

    @Override
    public void setPassword(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.passwordIndex);
            return;
        }
        row.setString(columnInfo.passwordIndex, value);
    }

    @Override
    public RealmList<Conversation> getConversations() {
        realm.checkIfValid();
        if (conversationsRealmList == null) {
            LinkView linkView = row.getLinkList(columnInfo.conversationsIndex);
            conversationsRealmList = new RealmList<Conversation>(Conversation.class, linkView, realm);
        }
        return conversationsRealmList;
    }

    /**
     * Goes through setLinks, so the stored list is replaced as a whole rather than merged with the
     * given one.
     */
    @Override
    public void setConversations(RealmList<Conversation> value) {
        setLinks(columnInfo.conversationsIndex, value);
    }

    @Override
    public RealmList<Friend> getFriends() {
        realm.checkIfValid();
        if (friendsRealmList == null) {
            LinkView linkView = row.getLinkList(columnInfo.friendsIndex);
            friendsRealmList = new RealmList<Friend>(Friend.class, linkView, realm);
        }
        return friendsRealmList;
    }

    @Override
    public void setFriends(RealmList<Friend> value) {
        setLinks(columnInfo.friendsIndex, value);
    }

    /**
     * Clears the stored link list first, so a null value leaves it empty. Any other value fills it
     * with the row indices of its elements in iteration order: elements at rows 7 and 2 give links
     * 7, 2. Each element must be valid and must belong to this very Realm instance, compared by
     * reference rather than by path. The first element that fails throws after the clear and after
     * the earlier elements were added, and this method does not undo those changes.
     */
    private void setLinks(long columnIndex, RealmList<? extends RealmObject> value) {
        realm.checkIfValid();
        LinkView links = row.getLinkList(columnIndex);
        links.clear();
        if (value == null) {
            return;
        }
        for (RealmObject linkedObject : value) {
            if (!linkedObject.isValid()) {
                throw new IllegalArgumentException("Each element of 'value' must be a valid managed object.");
            }
            if (linkedObject.realm != realm) {
                throw new IllegalArgumentException("Each element of 'value' must belong to the same Realm.");
            }
            links.add(linkedObject.row.getIndex());
        }
    }

    /**
     * addColumnLink needs its target table to exist, so a missing Conversation or Friend table is
     * created first through that proxy's own initTable. An existing User table is returned
     * unchanged.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_User")) {
            Table table = transaction.getTable("class_User");
            table.addColumn(RealmFieldType.STRING, "username", true);
            table.addColumn(RealmFieldType.STRING, "password", true);
            if (!transaction.hasTable("class_Conversation")) {
                ConversationRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.LIST, "conversations", transaction.getTable("class_Conversation"));
            if (!transaction.hasTable("class_Friend")) {
                FriendRealmProxy.initTable(transaction);
            }
            table.addColumnLink(RealmFieldType.LIST, "friends", transaction.getTable("class_Friend"));
            table.setPrimaryKey("");
            return table;
        }
        return transaction.getTable("class_User");
    }

    /**
     * Requires the table and exactly four columns before building UserColumnInfo. It then checks
     * each field's type and nullability, or its link target, in declaration order. The first
     * mismatch throws RealmMigrationNeededException carrying the realm's path.
     */
    public static UserColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_User")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The User class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_User");
        if (table.getColumnCount() != 4) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 4 but was " + table.getColumnCount());
        }

        final UserColumnInfo columnInfo = new UserColumnInfo(transaction.getPath(), table);

        validateString(transaction, table, "username", columnInfo.usernameIndex);
        validateString(transaction, table, "password", columnInfo.passwordIndex);
        validateList(transaction, table, "conversations", columnInfo.conversationsIndex, "Conversation");
        validateList(transaction, table, "friends", columnInfo.friendsIndex, "Friend");
        return columnInfo;
    }

    /**
     * Rejects a column that is not STRING or not nullable. Nullability is required because the
     * setters write null cells for null values.
     */
    private static void validateString(ImplicitTransaction transaction, Table table, String field, long index) {
        if (table.getColumnType(index) != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field '" + field + "' in existing Realm file.");
        }
        if (!table.isColumnNullable(index)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field '" + field + "' is required. Either set @Required to field '" + field + "' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
    }

    /**
     * Requires a LIST column, an existing class_ table for the target class, and a link target
     * whose schema matches that table. For friends, className Friend makes it compare against
     * class_Friend.
     */
    private static void validateList(ImplicitTransaction transaction, Table table, String field, long index, String className) {
        if (table.getColumnType(index) != RealmFieldType.LIST) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type '" + className + "' for field '" + field + "'");
        }
        if (!transaction.hasTable("class_" + className)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing class 'class_" + className + "' for field '" + field + "'");
        }
        Table target = transaction.getTable("class_" + className);
        if (!table.getLinkTarget(index).hasSameSchema(target)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid RealmList type for field '" + field + "': '" + table.getLinkTarget(index).getName() + "' expected - was '" + target.getName() + "'");
        }
    }

    /**
     * Always creates a new row. The conversations and friends arrays are read into new rows and
     * linked in their JSON order.
     */
    public static User createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        User obj = realm.createObject(User.class);
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("username")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setUsername(null);
                } else {
                    obj.setUsername(reader.nextString());
                }
            } else if (name.equals("password")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setPassword(null);
                } else {
                    obj.setPassword(reader.nextString());
                }
            } else if (name.equals("conversations")) {
                // A JSON null clears the link list through the setter. An array instead appends
                // one new row per element after any links already in the list, so a key that
                // appears twice in the same object appends its elements twice.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setConversations(null);
                } else {
                    // Each element goes to the target proxy's createUsingJsonStream, which
                    // consumes one whole object, so the loop ends with the reader at the end of
                    // the array, ready for endArray.
                    reader.beginArray();
                    while (reader.hasNext()) {
                        obj.getConversations().add(ConversationRealmProxy.createUsingJsonStream(realm, reader));
                    }
                    reader.endArray();
                }
            } else if (name.equals("friends")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setFriends(null);
                } else {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        obj.getFriends().add(FriendRealmProxy.createUsingJsonStream(realm, reader));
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

    /**
     * Link lists are shown only by size, so a user with three conversations and no friends ends
     * with {conversations:RealmList<Conversation>[3]},{friends:RealmList<Friend>[0]}]. Calling the
     * getters here also creates and caches both lists.
     */
    @Override
    public String toString() {
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("User = [");
        stringBuilder.append("{username:");
        stringBuilder.append(getUsername() != null ? getUsername() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{password:");
        stringBuilder.append(getPassword() != null ? getPassword() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{conversations:");
        stringBuilder.append("RealmList<Conversation>[").append(getConversations().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{friends:");
        stringBuilder.append("RealmList<Friend>[").append(getFriends().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * The same row-identity hash as in HeaderRealmProxy, built from the path, the table name and
     * the folded row index. The contents of the link lists take no part, so adding a friend does
     * not change the hash.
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
     * Compares only path, table name and row index, matching hashCode. Two proxies for the same
     * user row are equal even if they were obtained separately.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserRealmProxy aUser = (UserRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aUser.realm.getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aUser.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (row.getIndex() != aUser.row.getIndex()) return false;

        return true;
    }
}
