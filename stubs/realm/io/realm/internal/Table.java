/*
 * Stores each row as an Object array indexed by column and guarded by the table's monitor. Columns
 * are only ever appended, so a column index stays valid once it is given out.
 */
package io.realm.internal;

import io.realm.RealmFieldType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for Realm 0.87's Table: typed columns and rows in memory, safe to share between threads. */
public class Table {
    private static final long NO_PRIMARY_KEY = -2;

    private static final class Column {
        final RealmFieldType type;
        final String name;
        final boolean nullable;
        final Table target;
        boolean indexed;

        Column(RealmFieldType type, String name, boolean nullable, Table target) {
            this.type = type;
            this.name = name;
            this.nullable = nullable;
            this.target = target;
        }
    }

    private final String name;
    private final List<Column> columns = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();
    private long primaryKey = NO_PRIMARY_KEY;

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized long addColumn(RealmFieldType type, String name, boolean nullable) {
        columns.add(new Column(type, name, nullable, null));
        return columns.size() - 1;
    }

    public synchronized long addColumnLink(RealmFieldType type, String name, Table target) {
        columns.add(new Column(type, name, false, target));
        return columns.size() - 1;
    }

    /** An empty name removes the primary key. */
    public synchronized void setPrimaryKey(String columnName) {
        primaryKey = columnName.isEmpty() ? NO_PRIMARY_KEY : getColumnIndex(columnName);
    }

    public synchronized long getPrimaryKey() {
        return primaryKey;
    }

    /**
     * The flag is only recorded; findFirstString scans every row whether or not the column is
     * indexed, while the real Realm builds a search index.
     */
    public synchronized void addSearchIndex(long column) {
        columns.get((int) column).indexed = true;
    }

    public synchronized boolean hasSearchIndex(long column) {
        return columns.get((int) column).indexed;
    }

    /** -1 when there is no such column. */
    public synchronized long getColumnIndex(String columnName) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).name.equals(columnName)) {
                return i;
            }
        }
        return -1;
    }

    public synchronized long getColumnCount() {
        return columns.size();
    }

    public synchronized String getColumnName(long column) {
        return columns.get((int) column).name;
    }

    public synchronized RealmFieldType getColumnType(long column) {
        return columns.get((int) column).type;
    }

    public synchronized boolean isColumnNullable(long column) {
        return columns.get((int) column).nullable;
    }

    public synchronized Table getLinkTarget(long column) {
        return columns.get((int) column).target;
    }

    public boolean hasSameSchema(Table other) {
        return schema().equals(other.schema());
    }

    private synchronized String schema() {
        StringBuilder schema = new StringBuilder();
        for (Column column : columns) {
            schema.append(column.name).append(' ').append(column.type).append(' ').append(column.nullable)
                    .append(' ').append(column.target == null ? "" : column.target.getName()).append(';');
        }
        return schema.toString();
    }

    public synchronized long size() {
        return rows.size();
    }

    /** -1 when no row holds the value. */
    public synchronized long findFirstString(long column, String value) {
        for (int i = 0; i < rows.size(); i++) {
            if (value.equals(rows.get(i)[(int) column])) {
                return i;
            }
        }
        return -1;
    }

    /** Adds a row of default values (0, false, "" or null, empty link lists) and gives its index. */
    public synchronized long addEmptyRow() {
        Object[] row = new Object[columns.size()];
        for (int i = 0; i < row.length; i++) {
            Column column = columns.get(i);
            if (column.type == RealmFieldType.LIST) {
                row[i] = Collections.synchronizedList(new ArrayList<Long>());
            } else if (!column.nullable) {
                row[i] = column.type == RealmFieldType.STRING ? "" : column.type == RealmFieldType.BOOLEAN ? (Object) false : (Object) 0L;
            }
        }
        rows.add(row);
        return rows.size() - 1;
    }

    public Row getUncheckedRow(long index) {
        return new Row(this, index);
    }

    synchronized Object get(long row, long column) {
        return rows.get((int) row)[(int) column];
    }

    synchronized void set(long row, long column, Object value) {
        if (value == null && !columns.get((int) column).nullable) {
            throw new IllegalArgumentException("Column '" + getColumnName(column) + "' of " + name + " is not nullable.");
        }
        rows.get((int) row)[(int) column] = value;
    }
}
