/*
 * Holds only the table and the index, so every getter and setter goes through the table's
 * synchronized cell access.
 */
package io.realm.internal;

import java.util.List;

/** Stand-in for Realm 0.87's row: one row of a table, read and written by column index. */
public class Row {
    private final Table table;
    private final long index;

    Row(Table table, long index) {
        this.table = table;
        this.index = index;
    }

    public long getIndex() {
        return index;
    }

    public Table getTable() {
        return table;
    }

    public String getString(long column) {
        return (String) table.get(index, column);
    }

    public void setString(long column, String value) {
        table.set(index, column, value);
    }

    public long getLong(long column) {
        return (Long) table.get(index, column);
    }

    public void setLong(long column, long value) {
        table.set(index, column, value);
    }

    public boolean getBoolean(long column) {
        return (Boolean) table.get(index, column);
    }

    public void setBoolean(long column, boolean value) {
        table.set(index, column, value);
    }

    public boolean isNull(long column) {
        return table.get(index, column) == null;
    }

    public void setNull(long column) {
        table.set(index, column, null);
    }

    @SuppressWarnings("unchecked")
    public LinkView getLinkList(long column) {
        return new LinkView(table.getLinkTarget(column), (List<Long>) table.get(index, column));
    }
}
