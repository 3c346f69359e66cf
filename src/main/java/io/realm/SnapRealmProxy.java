/*
 * Maps the Snap model onto one row of the class_Snap table in a Realm database, so that reading or
 * writing a property of a managed object reads or writes a column instead of a Java field.
 * SnapColumnInfo resolves the column positions once. validateTable checks an existing table's
 * schema and returns that info object, and the proxy constructor keeps it. Every accessor first
 * calls realm.checkIfValid() and then addresses the inherited row with those indices. initTable
 * builds the table with the same fourteen columns, names and nullability that validateTable later
 * demands, and static helpers fill new managed objects from a JSONObject or JsonReader, copy
 * standalone objects into a Realm and make detached standalone copies.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.privarel.android.database.models.Snap;

import io.realm.exceptions.RealmMigrationNeededException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides Snap's property accessors so that a managed instance keeps no field values of its own.
 * The realm and row it reads through are inherited members and must be bound before any accessor
 * runs, since each accessor dereferences both.
 */
public class SnapRealmProxy extends Snap
    implements RealmObjectProxy {

    /**
     * Holds the column index of each Snap property within one specific table, so accessors address
     * cells by position instead of looking names up on every call.
     */
    static final class SnapColumnInfo extends ColumnInfo {

        /**
         * Each index belongs to the table given to the constructor; using it against a table with
         * a different column order would read or write the wrong column.
         */
        public final long broadcastIndex;
        public final long broadcast_hide_timerIndex;
        public final long broadcast_media_urlIndex;
        public final long c_idIndex;
        public final long idIndex;
        public final long tsIndex;
        public final long rpIndex;
        public final long replayedIndex;
        public final long snIndex;
        public final long stsIndex;
        public final long stIndex;
        public final long mIndex;
        public final long tIndex;
        public final long zippedIndex;

        /**
         * Resolves each of the fourteen columns by name through getValidColumnIndex. Each result
         * goes both into a final field for direct use by the accessors and into a name-to-index
         * map handed to setIndicesMap; the map is presized to 14, one entry per column.
         */
        SnapColumnInfo(String path, Table table) {
            final Map<String, Long> indicesMap = new HashMap<String, Long>(14);
            this.broadcastIndex = getValidColumnIndex(path, table, "Snap", "broadcast");
            indicesMap.put("broadcast", this.broadcastIndex);
            this.broadcast_hide_timerIndex = getValidColumnIndex(path, table, "Snap", "broadcast_hide_timer");
            indicesMap.put("broadcast_hide_timer", this.broadcast_hide_timerIndex);
            this.broadcast_media_urlIndex = getValidColumnIndex(path, table, "Snap", "broadcast_media_url");
            indicesMap.put("broadcast_media_url", this.broadcast_media_urlIndex);
            this.c_idIndex = getValidColumnIndex(path, table, "Snap", "c_id");
            indicesMap.put("c_id", this.c_idIndex);
            this.idIndex = getValidColumnIndex(path, table, "Snap", "id");
            indicesMap.put("id", this.idIndex);
            this.tsIndex = getValidColumnIndex(path, table, "Snap", "ts");
            indicesMap.put("ts", this.tsIndex);
            this.rpIndex = getValidColumnIndex(path, table, "Snap", "rp");
            indicesMap.put("rp", this.rpIndex);
            this.replayedIndex = getValidColumnIndex(path, table, "Snap", "replayed");
            indicesMap.put("replayed", this.replayedIndex);
            this.snIndex = getValidColumnIndex(path, table, "Snap", "sn");
            indicesMap.put("sn", this.snIndex);
            this.stsIndex = getValidColumnIndex(path, table, "Snap", "sts");
            indicesMap.put("sts", this.stsIndex);
            this.stIndex = getValidColumnIndex(path, table, "Snap", "st");
            indicesMap.put("st", this.stIndex);
            this.mIndex = getValidColumnIndex(path, table, "Snap", "m");
            indicesMap.put("m", this.mIndex);
            this.tIndex = getValidColumnIndex(path, table, "Snap", "t");
            indicesMap.put("t", this.tIndex);
            this.zippedIndex = getValidColumnIndex(path, table, "Snap", "zipped");
            indicesMap.put("zipped", this.zippedIndex);

            // The map is registered only after all fourteen lookups have run, so it never holds a
            // partial set of names.
            setIndicesMap(indicesMap);
        }

    }
    /**
     * Set once in the constructor and shared by every accessor of this instance; it fixes which
     * column each getter and setter touches.
     */
    private final SnapColumnInfo columnInfo;
    /**
     * Property names in the same order in which initTable adds the columns; the list is wrapped
     * unmodifiable so callers of getFieldNames cannot change it.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("broadcast");
        fieldNames.add("broadcast_hide_timer");
        fieldNames.add("broadcast_media_url");
        fieldNames.add("c_id");
        fieldNames.add("id");
        fieldNames.add("ts");
        fieldNames.add("rp");
        fieldNames.add("replayed");
        fieldNames.add("sn");
        fieldNames.add("sts");
        fieldNames.add("st");
        fieldNames.add("m");
        fieldNames.add("t");
        fieldNames.add("zipped");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * The cast means the argument must be a SnapColumnInfo, normally the one returned by
     * validateTable; any other ColumnInfo subclass fails here with a ClassCastException rather
     * than on first access.
     */
    SnapRealmProxy(ColumnInfo columnInfo) {
        this.columnInfo = (SnapColumnInfo) columnInfo;
    }

    /**
     * The column stores a 64-bit integer and the cast keeps only the low 32 bits: a cell holding
     * 4294967297 (2^32 + 1) reads back as 1. Values written through setBroadcast always fit, since
     * they start as int.
     */
    @SuppressWarnings("cast")
    public int getBroadcast() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.broadcastIndex);
    }

    /**
     * Widening int to long loses nothing, so any int written here reads back unchanged through
     * getBroadcast.
     */
    public void setBroadcast(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.broadcastIndex, (long) value);
    }

    /**
     * The column is created non-nullable, so every row holds a definite true or false here.
     */
    public boolean isBroadcast_hide_timer() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(columnInfo.broadcast_hide_timerIndex);
    }

    public void setBroadcast_hide_timer(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.broadcast_hide_timerIndex, (boolean) value);
    }

    public String getBroadcast_media_url() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.broadcast_media_urlIndex);
    }

    /**
     * A null value goes to setNull rather than setString; this relies on the column being
     * nullable, which initTable creates and validateTable requires.
     */
    public void setBroadcast_media_url(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.broadcast_media_urlIndex);
            return;
        }
        row.setString(columnInfo.broadcast_media_urlIndex, (String) value);
    }

    public String getC_id() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.c_idIndex);
    }

    /**
     * Same null handling as setBroadcast_media_url: null clears the cell, and any other value is
     * stored as text.
     */
    public void setC_id(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.c_idIndex);
            return;
        }
        row.setString(columnInfo.c_idIndex, (String) value);
    }

    public String getId() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.idIndex);
    }

    /**
     * Null is stored as an empty cell via setNull; anything else as text.
     */
    public void setId(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.idIndex);
            return;
        }
        row.setString(columnInfo.idIndex, (String) value);
    }

    /**
     * The null check comes first because an empty integer cell has no number to return. An empty
     * cell therefore becomes a null Long, and otherwise the stored 64-bit value is boxed without
     * narrowing.
     */
    public Long getTs() {
        realm.checkIfValid();
        if (row.isNull(columnInfo.tsIndex)) {
            return null;
        }
        return (long) row.getLong(columnInfo.tsIndex);
    }

    /**
     * A null argument clears the cell; any other value is unboxed and stored across the full long
     * range, so getTs returns exactly what was written.
     */
    public void setTs(Long value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.tsIndex);
            return;
        }
        row.setLong(columnInfo.tsIndex, (long) value);
    }

    public String getRp() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.rpIndex);
    }

    /**
     * Nullable text column: null clears the cell through setNull.
     */
    public void setRp(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.rpIndex);
            return;
        }
        row.setString(columnInfo.rpIndex, (String) value);
    }

    /**
     * Non-nullable boolean column, so every row holds a definite value here.
     */
    public boolean isReplayed() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(columnInfo.replayedIndex);
    }

    public void setReplayed(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.replayedIndex, (boolean) value);
    }

    public String getSn() {
        realm.checkIfValid();
        return (java.lang.String) row.getString(columnInfo.snIndex);
    }

    /**
     * Nullable text column; null becomes an empty cell.
     */
    public void setSn(String value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.snIndex);
            return;
        }
        row.setString(columnInfo.snIndex, (String) value);
    }

    /**
     * Same pattern as getTs: an empty cell returns null, and otherwise the full long is boxed.
     */
    public Long getSts() {
        realm.checkIfValid();
        if (row.isNull(columnInfo.stsIndex)) {
            return null;
        }
        return (long) row.getLong(columnInfo.stsIndex);
    }

    /**
     * Null clears the cell; otherwise the whole long is stored.
     */
    public void setSts(Long value) {
        realm.checkIfValid();
        if (value == null) {
            row.setNull(columnInfo.stsIndex);
            return;
        }
        row.setLong(columnInfo.stsIndex, (long) value);
    }

    /**
     * Narrows the stored long to int exactly as getBroadcast does, so a cell value outside int
     * range would come back truncated.
     */
    @SuppressWarnings("cast")
    public int getSt() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.stIndex);
    }

    /**
     * Stores the int widened to long; the column is non-nullable, so there is no null branch.
     */
    public void setSt(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.stIndex, (long) value);
    }

    /**
     * Same int narrowing of a 64-bit cell as getSt.
     */
    @SuppressWarnings("cast")
    public int getM() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.mIndex);
    }

    /**
     * Widened to long before storing; no null branch for this primitive column.
     */
    public void setM(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.mIndex, (long) value);
    }

    /**
     * Same int narrowing of a 64-bit cell as getSt and getM.
     */
    @SuppressWarnings("cast")
    public int getT() {
        realm.checkIfValid();
        return (int) row.getLong(columnInfo.tIndex);
    }

    /**
     * Widened to long before storing.
     */
    public void setT(int value) {
        realm.checkIfValid();
        row.setLong(columnInfo.tIndex, (long) value);
    }

    /**
     * Non-nullable boolean column, read directly.
     */
    public boolean isZipped() {
        realm.checkIfValid();
        return (boolean) row.getBoolean(columnInfo.zippedIndex);
    }

    /**
     * Stored directly; the column has no null state to handle.
     */
    public void setZipped(boolean value) {
        realm.checkIfValid();
        row.setBoolean(columnInfo.zippedIndex, (boolean) value);
    }

    /**
     * Creates the table only when the transaction has none named class_Snap. Columns are added in
     * the order of FIELD_NAMES, with nullable true for the String and Long properties and false
     * for the int and boolean ones, which is exactly the nullability validateTable checks.
     */
    public static Table initTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Snap")) {
            Table table = transaction.getTable("class_Snap");
            // Column order here decides the indices that SnapColumnInfo later resolves. The third
            // argument must match the Java type: primitive properties get non-nullable columns.
            table.addColumn(RealmFieldType.INTEGER, "broadcast", false);
            table.addColumn(RealmFieldType.BOOLEAN, "broadcast_hide_timer", false);
            table.addColumn(RealmFieldType.STRING, "broadcast_media_url", true);
            table.addColumn(RealmFieldType.STRING, "c_id", true);
            table.addColumn(RealmFieldType.STRING, "id", true);
            // ts is a boxed Long, so its INTEGER column is nullable, unlike broadcast above.
            table.addColumn(RealmFieldType.INTEGER, "ts", true);
            table.addColumn(RealmFieldType.STRING, "rp", true);
            table.addColumn(RealmFieldType.BOOLEAN, "replayed", false);
            table.addColumn(RealmFieldType.STRING, "sn", true);
            table.addColumn(RealmFieldType.INTEGER, "sts", true);
            table.addColumn(RealmFieldType.INTEGER, "st", false);
            table.addColumn(RealmFieldType.INTEGER, "m", false);
            table.addColumn(RealmFieldType.INTEGER, "t", false);
            table.addColumn(RealmFieldType.BOOLEAN, "zipped", false);
            table.setPrimaryKey("");
            return table;
        }
        // An existing table is returned unchanged, so a mismatched schema is detected only by
        // validateTable.
        return transaction.getTable("class_Snap");
    }

    /**
     * Checks an existing class_Snap table against the model and returns its resolved column
     * indices; any mismatch throws RealmMigrationNeededException carrying the Realm file path. The
     * checks run in a fixed order (table present, exactly fourteen columns, then each property's
     * presence, column type and nullability) and stop at the first failure.
     */
    public static SnapColumnInfo validateTable(ImplicitTransaction transaction) {
        if (!transaction.hasTable("class_Snap")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "The Snap class is missing from the schema for this Realm.");
        }
        Table table = transaction.getTable("class_Snap");
        // The count must be exact, so a table with an extra column fails here even if all fourteen
        // expected columns exist.
        if (table.getColumnCount() != 14) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field count does not match - expected 14 but was " + table.getColumnCount());
        }
        // Maps column name to type for the first fourteen columns; because the count check passed,
        // this covers the whole table.
        Map<String, RealmFieldType> columnTypes = new HashMap<String, RealmFieldType>();
        // The counter is a long because Table addresses columns by long index.
        for (long i = 0; i < 14; i++) {
            columnTypes.put(table.getColumnName(i), table.getColumnType(i));
        }

        // Built before the per-field checks so their nullability tests can use the resolved
        // indices; the presence and type checks use only the name-to-type map.
        final SnapColumnInfo columnInfo = new SnapColumnInfo(transaction.getPath(), table);

        if (!columnTypes.containsKey("broadcast")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'broadcast' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // A Java int maps to the INTEGER column type; the error text names the Java type the model
        // expects.
        if (columnTypes.get("broadcast") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'broadcast' in existing Realm file.");
        }
        // Primitive properties reject nullable columns, the reverse of the String and Long checks
        // further down.
        if (table.isColumnNullable(columnInfo.broadcastIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'broadcast' does support null values in the existing Realm file. Use corresponding boxed type for field 'broadcast' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("broadcast_hide_timer")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'broadcast_hide_timer' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("broadcast_hide_timer") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'broadcast_hide_timer' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.broadcast_hide_timerIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'broadcast_hide_timer' does support null values in the existing Realm file. Use corresponding boxed type for field 'broadcast_hide_timer' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("broadcast_media_url")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'broadcast_media_url' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("broadcast_media_url") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'broadcast_media_url' in existing Realm file.");
        }
        // String properties must have nullable columns, because their setters write null through
        // setNull.
        if (!table.isColumnNullable(columnInfo.broadcast_media_urlIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'broadcast_media_url' is required. Either set @Required to field 'broadcast_media_url' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("c_id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'c_id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("c_id") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'c_id' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.c_idIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'c_id' is required. Either set @Required to field 'c_id' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("id")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'id' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("id") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'id' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.idIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'id' is required. Either set @Required to field 'id' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("ts")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'ts' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        // Long is also stored as INTEGER; it differs from the int properties only in the
        // nullability check that follows.
        if (columnTypes.get("ts") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Long' for field 'ts' in existing Realm file.");
        }
        // ts is a boxed Long, so its column must be nullable, matching the null branches in getTs
        // and setTs.
        if (!table.isColumnNullable(columnInfo.tsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'ts' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'ts' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("rp")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'rp' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("rp") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'rp' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.rpIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'rp' is required. Either set @Required to field 'rp' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("replayed")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'replayed' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("replayed") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'replayed' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.replayedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'replayed' does support null values in the existing Realm file. Use corresponding boxed type for field 'replayed' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("sn")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sn' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("sn") != RealmFieldType.STRING) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'String' for field 'sn' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.snIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'sn' is required. Either set @Required to field 'sn' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("sts")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'sts' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("sts") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'Long' for field 'sts' in existing Realm file.");
        }
        if (!table.isColumnNullable(columnInfo.stsIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'sts' does not support null values in the existing Realm file. Either set @Required, use the primitive type for field 'sts' or migrate using io.realm.internal.Table.convertColumnToNullable().");
        }
        if (!columnTypes.containsKey("st")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'st' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("st") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'st' in existing Realm file.");
        }
        // Same primitive rule as broadcast: the st column must not allow null.
        if (table.isColumnNullable(columnInfo.stIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'st' does support null values in the existing Realm file. Use corresponding boxed type for field 'st' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("m")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'm' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("m") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 'm' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.mIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'm' does support null values in the existing Realm file. Use corresponding boxed type for field 'm' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("t")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 't' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("t") != RealmFieldType.INTEGER) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'int' for field 't' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.tIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 't' does support null values in the existing Realm file. Use corresponding boxed type for field 't' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        if (!columnTypes.containsKey("zipped")) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Missing field 'zipped' in existing Realm file. Either remove field or migrate using io.realm.internal.Table.addColumn().");
        }
        if (columnTypes.get("zipped") != RealmFieldType.BOOLEAN) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Invalid type 'boolean' for field 'zipped' in existing Realm file.");
        }
        if (table.isColumnNullable(columnInfo.zippedIndex)) {
            throw new RealmMigrationNeededException(transaction.getPath(), "Field 'zipped' does support null values in the existing Realm file. Use corresponding boxed type for field 'zipped' or migrate using io.realm.internal.Table.convertColumnToNotNullable().");
        }
        // Reached only when all fourteen properties have passed; this object is what the proxy
        // constructor expects.
        return columnInfo;
    }

    /**
     * Same name that initTable and validateTable use: the model name Snap with the "class_"
     * prefix.
     */
    public static String getTableName() {
        return "class_Snap";
    }

    /**
     * Returns the shared unmodifiable list itself, not a copy.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Always creates a fresh row through realm.createObject, then sets only the properties whose
     * keys appear in json. Absent keys leave the new row's initial values, and keys not listed
     * below are ignored. Properties are applied in this fixed order, whatever order the JSON holds
     * them in.
     */
    public static Snap createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        Snap obj = null;
        obj = realm.createObject(Snap.class);
        if (json.has("broadcast")) {
            // JSON null is accepted for nullable properties but rejected for a primitive. When
            // this throws, the row created above already exists, holding the properties set before
            // this one.
            if (json.isNull("broadcast")) {
                throw new IllegalArgumentException("Trying to set non-nullable field broadcast to null.");
            } else {
                // A value that org.json cannot convert to an int raises JSONException, again after
                // the row has been created.
                obj.setBroadcast((int) json.getInt("broadcast"));
            }
        }
        if (json.has("broadcast_hide_timer")) {
            if (json.isNull("broadcast_hide_timer")) {
                throw new IllegalArgumentException("Trying to set non-nullable field broadcast_hide_timer to null.");
            } else {
                obj.setBroadcast_hide_timer((boolean) json.getBoolean("broadcast_hide_timer"));
            }
        }
        // Nullable property: an explicit JSON null clears the cell instead of throwing.
        if (json.has("broadcast_media_url")) {
            if (json.isNull("broadcast_media_url")) {
                obj.setBroadcast_media_url(null);
            } else {
                obj.setBroadcast_media_url((String) json.getString("broadcast_media_url"));
            }
        }
        if (json.has("c_id")) {
            if (json.isNull("c_id")) {
                obj.setC_id(null);
            } else {
                obj.setC_id((String) json.getString("c_id"));
            }
        }
        if (json.has("id")) {
            if (json.isNull("id")) {
                obj.setId(null);
            } else {
                obj.setId((String) json.getString("id"));
            }
        }
        // For ts, a JSON null becomes a null Long and thus an empty cell; a number is read with
        // getLong, so the full 64-bit range is kept.
        if (json.has("ts")) {
            if (json.isNull("ts")) {
                obj.setTs(null);
            } else {
                obj.setTs((long) json.getLong("ts"));
            }
        }
        if (json.has("rp")) {
            if (json.isNull("rp")) {
                obj.setRp(null);
            } else {
                obj.setRp((String) json.getString("rp"));
            }
        }
        if (json.has("replayed")) {
            if (json.isNull("replayed")) {
                throw new IllegalArgumentException("Trying to set non-nullable field replayed to null.");
            } else {
                obj.setReplayed((boolean) json.getBoolean("replayed"));
            }
        }
        if (json.has("sn")) {
            if (json.isNull("sn")) {
                obj.setSn(null);
            } else {
                obj.setSn((String) json.getString("sn"));
            }
        }
        if (json.has("sts")) {
            if (json.isNull("sts")) {
                obj.setSts(null);
            } else {
                obj.setSts((long) json.getLong("sts"));
            }
        }
        // st, m and t follow the broadcast pattern: null throws, and numbers are read as int.
        if (json.has("st")) {
            if (json.isNull("st")) {
                throw new IllegalArgumentException("Trying to set non-nullable field st to null.");
            } else {
                obj.setSt((int) json.getInt("st"));
            }
        }
        if (json.has("m")) {
            if (json.isNull("m")) {
                throw new IllegalArgumentException("Trying to set non-nullable field m to null.");
            } else {
                obj.setM((int) json.getInt("m"));
            }
        }
        if (json.has("t")) {
            if (json.isNull("t")) {
                throw new IllegalArgumentException("Trying to set non-nullable field t to null.");
            } else {
                obj.setT((int) json.getInt("t"));
            }
        }
        if (json.has("zipped")) {
            if (json.isNull("zipped")) {
                throw new IllegalArgumentException("Trying to set non-nullable field zipped to null.");
            } else {
                obj.setZipped((boolean) json.getBoolean("zipped"));
            }
        }
        // The returned object is the managed proxy from createObject, so the setters above have
        // already written to the table.
        return obj;
    }

    /**
     * Reads one JSON object from the stream and writes each known property into a freshly created
     * row as it is met. Properties are therefore applied in stream order, and a repeated key
     * overwrites the earlier value. The reader must sit just before an object's opening brace and,
     * on normal return, sits just past its closing brace.
     */
    @SuppressWarnings("cast")
    public static Snap createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        Snap obj = null;
        obj = realm.createObject(Snap.class);
        reader.beginObject();
        // The loop ends when the object has no more name/value pairs; each pass must consume
        // exactly one value so that the next nextName call lines up.
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("broadcast")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before the exception is raised, but endObject is
                    // not reached, so the reader stays inside this object.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field broadcast to null.");
                } else {
                    obj.setBroadcast((int) reader.nextInt());
                }
            } else if (name.equals("broadcast_hide_timer")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field broadcast_hide_timer to null.");
                } else {
                    obj.setBroadcast_hide_timer((boolean) reader.nextBoolean());
                }
            } else if (name.equals("broadcast_media_url")) {
                // Nullable property: the null token is skipped and the cell cleared.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setBroadcast_media_url(null);
                } else {
                    obj.setBroadcast_media_url((String) reader.nextString());
                }
            } else if (name.equals("c_id")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setC_id(null);
                } else {
                    obj.setC_id((String) reader.nextString());
                }
            } else if (name.equals("id")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setId(null);
                } else {
                    obj.setId((String) reader.nextString());
                }
            } else if (name.equals("ts")) {
                // A null ts becomes an empty cell; otherwise nextLong reads the full 64-bit value.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setTs(null);
                } else {
                    obj.setTs((long) reader.nextLong());
                }
            } else if (name.equals("rp")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setRp(null);
                } else {
                    obj.setRp((String) reader.nextString());
                }
            } else if (name.equals("replayed")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field replayed to null.");
                } else {
                    obj.setReplayed((boolean) reader.nextBoolean());
                }
            } else if (name.equals("sn")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setSn(null);
                } else {
                    obj.setSn((String) reader.nextString());
                }
            } else if (name.equals("sts")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    obj.setSts(null);
                } else {
                    obj.setSts((long) reader.nextLong());
                }
            } else if (name.equals("st")) {
                // Same null rejection as broadcast; nextInt raises NumberFormatException for a
                // number it cannot represent exactly as an int instead of truncating it.
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field st to null.");
                } else {
                    obj.setSt((int) reader.nextInt());
                }
            } else if (name.equals("m")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field m to null.");
                } else {
                    obj.setM((int) reader.nextInt());
                }
            } else if (name.equals("t")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field t to null.");
                } else {
                    obj.setT((int) reader.nextInt());
                }
            } else if (name.equals("zipped")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field zipped to null.");
                } else {
                    obj.setZipped((boolean) reader.nextBoolean());
                }
            } else {
                // Values under unknown names are skipped whole, including nested objects or
                // arrays, which keeps the loop aligned on the next name.
                reader.skipValue();
            }
        }
        // Consumes the closing brace; without it the caller's reader would still be positioned
        // inside this object.
        reader.endObject();
        return obj;
    }

    /**
     * Returns the object unchanged when it is already managed by a Realm whose file path equals
     * this realm's path. Standalone objects (null realm) and objects from a Realm at another path
     * are copied into this one. Paths are compared as strings, so two instances opened on the same
     * file count as the same Realm.
     */
    public static Snap copyOrUpdate(Realm realm, Snap object, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        if (object.realm != null && object.realm.getPath().equals(realm.getPath())) {
            return object;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new row and copies every property from newObject through its getters, whether
     * newObject is standalone or managed elsewhere. The source-to-copy mapping goes into cache
     * before the fields are copied, and the cast relies on createObject returning an object that
     * implements RealmObjectProxy. Each call adds a row, so copying the same standalone object
     * twice yields two rows.
     */
    public static Snap copy(Realm realm, Snap newObject, boolean update, Map<RealmObject,RealmObjectProxy> cache) {
        Snap realmObject = realm.createObject(Snap.class);
        cache.put(newObject, (RealmObjectProxy) realmObject);
        realmObject.setBroadcast(newObject.getBroadcast());
        realmObject.setBroadcast_hide_timer(newObject.isBroadcast_hide_timer());
        realmObject.setBroadcast_media_url(newObject.getBroadcast_media_url());
        realmObject.setC_id(newObject.getC_id());
        realmObject.setId(newObject.getId());
        // Boxed values pass through as they are, so a null ts in the source stays null in the
        // copy.
        realmObject.setTs(newObject.getTs());
        realmObject.setRp(newObject.getRp());
        realmObject.setReplayed(newObject.isReplayed());
        realmObject.setSn(newObject.getSn());
        realmObject.setSts(newObject.getSts());
        realmObject.setSt(newObject.getSt());
        realmObject.setM(newObject.getM());
        realmObject.setT(newObject.getT());
        realmObject.setZipped(newObject.isZipped());
        return realmObject;
    }

    /**
     * Builds a plain Snap holding a snapshot of realmObject's values for use outside the Realm, or
     * returns null. The cache maps each source to its copy and the smallest depth at which it was
     * reached. Met again at the same or a deeper level, the cached copy is returned as is; met at
     * a shallower level, that copy is refilled and its depth lowered. Example: first reached at
     * depth 2 and later at depth 1, minDepth becomes 1 and the fields are copied again into the
     * existing object.
     */
    public static Snap createDetachedCopy(Snap realmObject, int currentDepth, int maxDepth, Map<RealmObject, RealmObjectProxy.CacheData<RealmObject>> cache) {
        Snap standaloneObject = null;
        // Null is returned when realmObject is null or the depth limit is passed: with
        // currentDepth 3 and maxDepth 2 the whole block is skipped.
        if (currentDepth <= maxDepth && realmObject != null) {
            RealmObjectProxy.CacheData<Snap> cachedObject = (RealmObjectProxy.CacheData) cache.get(realmObject);
            if (cachedObject != null) {
                // Reuse cached object or recreate it because it was encountered at a lower depth.
                if (currentDepth >= cachedObject.minDepth) {
                    return cachedObject.object;
                } else {
                    standaloneObject = cachedObject.object;
                    cachedObject.minDepth = currentDepth;
                }
            } else {
                standaloneObject = new Snap();
                // The new entry records the current depth so later visits can compare against it;
                // the fields are filled in the lines that follow, after the entry exists.
                cache.put(realmObject, new RealmObjectProxy.CacheData(currentDepth, standaloneObject));
            }
            ((Snap) standaloneObject).setBroadcast(realmObject.getBroadcast());
            ((Snap) standaloneObject).setBroadcast_hide_timer(realmObject.isBroadcast_hide_timer());
            ((Snap) standaloneObject).setBroadcast_media_url(realmObject.getBroadcast_media_url());
            ((Snap) standaloneObject).setC_id(realmObject.getC_id());
            ((Snap) standaloneObject).setId(realmObject.getId());
            ((Snap) standaloneObject).setTs(realmObject.getTs());
            ((Snap) standaloneObject).setRp(realmObject.getRp());
            ((Snap) standaloneObject).setReplayed(realmObject.isReplayed());
            ((Snap) standaloneObject).setSn(realmObject.getSn());
            ((Snap) standaloneObject).setSts(realmObject.getSts());
            ((Snap) standaloneObject).setSt(realmObject.getSt());
            ((Snap) standaloneObject).setM(realmObject.getM());
            ((Snap) standaloneObject).setT(realmObject.getT());
            ((Snap) standaloneObject).setZipped(realmObject.isZipped());
        }
        // Snap has no links to other objects, so depth only decides whether a copy is made or
        // reused.
        return standaloneObject;
    }

    /**
     * When isValid reports false, this returns a fixed text without reading the row. Otherwise, a
     * row with broadcast 3, broadcast_hide_timer false and no media URL gives output beginning
     * Snap = [{broadcast:3},{broadcast_hide_timer:false},{broadcast_media_url:null}.
     */
    @Override
    public String toString() {
        // isValid is checked first because every getter below calls realm.checkIfValid and reads
        // the row.
        if (!isValid()) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("Snap = [");
        stringBuilder.append("{broadcast:");
        stringBuilder.append(getBroadcast());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{broadcast_hide_timer:");
        stringBuilder.append(isBroadcast_hide_timer());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{broadcast_media_url:");
        // An empty string cell is printed as the word null; the getter is called twice, once for
        // the test and once for the value.
        stringBuilder.append(getBroadcast_media_url() != null ? getBroadcast_media_url() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{c_id:");
        stringBuilder.append(getC_id() != null ? getC_id() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{id:");
        stringBuilder.append(getId() != null ? getId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ts:");
        stringBuilder.append(getTs() != null ? getTs() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{rp:");
        stringBuilder.append(getRp() != null ? getRp() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{replayed:");
        stringBuilder.append(isReplayed());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sn:");
        stringBuilder.append(getSn() != null ? getSn() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{sts:");
        stringBuilder.append(getSts() != null ? getSts() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{st:");
        stringBuilder.append(getSt());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{m:");
        stringBuilder.append(getM());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{t:");
        stringBuilder.append(getT());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{zipped:");
        stringBuilder.append(isZipped());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Hashes the row's identity, not its contents: the Realm path, table name and row index are
     * combined with the usual 17/31 scheme. Two proxies for the same row hash alike, while two
     * rows holding identical values usually differ. It must stay consistent with equals, which
     * compares the same three parts.
     */
    @Override
    public int hashCode() {
        String realmName = realm.getPath();
        String tableName = row.getTable().getName();
        long rowIndex = row.getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits by XOR of its high and low halves; for index 5 the
        // high half is 0 and the term is 5.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Equal only when o is also a SnapRealmProxy for the same row index, in a table of the same
     * name, in a Realm with the same path. Property values are not compared, so a standalone Snap
     * holding the same values is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses a getClass comparison rather than instanceof, so a plain Snap or any other subclass
        // is rejected.
        if (o == null || getClass() != o.getClass()) return false;

        SnapRealmProxy aSnap = (SnapRealmProxy)o;

        String path = realm.getPath();
        String otherPath = aSnap.realm.getPath();
        // Null-tolerant comparison: two null paths count as equal, while one null and one non-null
        // path do not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = row.getTable().getName();
        String otherTableName = aSnap.row.getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Compared last, after path and table, since a row index identifies a row only within one
        // table.
        if (row.getIndex() != aSnap.row.getIndex()) return false;

        return true;
    }

}
