// A small stand-in for Room/SQLite, written for this project: a table's columns, foreign keys and
// indices, either as AppDatabase_Impl expects them or as read() reads them from disk.
package room;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import sqlite.FrameworkSQLiteDatabase;

public class TableInfo {
    public final String name;
    public final Map<String, Column> columns;
    public final Set<?> foreignKeys;
    public final Set<Index> indices;

    public TableInfo(String name, Map<String, Column> columns, Set<?> foreignKeys, Set<Index> indices) {
        this.name = name;
        this.columns = columns;
        this.foreignKeys = foreignKeys;
        this.indices = indices;
    }

    /**
     * Reads the table as it stands in the database: its columns and the indices made with CREATE
     * INDEX. Foreign keys are not read (this schema declares none). A missing table has no columns.
     */
    public static TableInfo read(FrameworkSQLiteDatabase db, String tableName) {
        Map<String, Column> columns = new HashMap<>();
        try (Cursor cursor = db.query("SELECT name, type, \"notnull\", dflt_value, pk FROM pragma_table_info(?)",
                tableName)) {
            while (cursor.moveToNext()) {
                String column = cursor.getString(0);
                columns.put(column, new Column(column, cursor.getString(1), cursor.getInt(2) != 0, cursor.getInt(4),
                        cursor.getString(3), 2));
            }
        }
        Set<Index> indices = new HashSet<>();
        try (Cursor cursor = db.query("SELECT name, \"unique\" FROM pragma_index_list(?) WHERE origin = 'c'",
                tableName)) {
            while (cursor.moveToNext()) {
                String index = cursor.getString(0);
                List<String> indexColumns = new ArrayList<>();
                List<String> orders = new ArrayList<>();
                try (Cursor info = db.query(
                        "SELECT name, \"desc\" FROM pragma_index_xinfo(?) WHERE \"key\" = 1 ORDER BY seqno", index)) {
                    while (info.moveToNext()) {
                        indexColumns.add(info.getString(0));
                        orders.add(info.getInt(1) != 0 ? "DESC" : "ASC");
                    }
                }
                indices.add(new Index(index, cursor.getInt(1) != 0, indexColumns, orders));
            }
        }
        return new TableInfo(tableName, columns, new HashSet<>(), indices);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TableInfo)) {
            return false;
        }
        TableInfo other = (TableInfo) o;
        // Room compares indices only when both sides are non-null; this stub always compares them.
        return name.equals(other.name) && columns.equals(other.columns) && foreignKeys.equals(other.foreignKeys)
                && indices.equals(other.indices);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, columns, foreignKeys, indices);
    }

    @Override
    public String toString() {
        return "TableInfo{name='" + name + "', columns=" + columns + ", foreignKeys=" + foreignKeys + ", indices="
                + indices + "}";
    }

    /** A column. createdFrom tells where it was described (1 the entity, 2 the database). */
    public static class Column {
        public final String name;
        public final String type;
        public final boolean notNull;
        public final int primaryKeyPosition;
        public final String defaultValue;

        public Column(String name, String type, boolean notNull, int primaryKeyPosition, String defaultValue,
                int createdFrom) {
            this.name = name;
            this.type = type;
            this.notNull = notNull;
            this.primaryKeyPosition = primaryKeyPosition;
            this.defaultValue = defaultValue;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Column)) {
                return false;
            }
            Column other = (Column) o;
            // Compares the type text ignoring case and ignores defaultValue and createdFrom; Room
            // compares the type's affinity, so INT and INTEGER match there but not here, and it
            // also checks default values.
            return name.equals(other.name) && type.equalsIgnoreCase(other.type) && notNull == other.notNull
                    && primaryKeyPosition == other.primaryKeyPosition;
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return "Column{name='" + name + "', type='" + type + "', notNull=" + notNull + ", primaryKeyPosition="
                    + primaryKeyPosition + ", defaultValue='" + defaultValue + "'}";
        }
    }

    /** An index: its name, whether it is unique, its columns and their orders ("ASC"/"DESC"). */
    public static class Index {
        public final String name;
        public final boolean unique;
        public final List<String> columns;
        public final List<String> orders;

        public Index(String name, boolean unique, List<String> columns, List<String> orders) {
            this.name = name;
            this.unique = unique;
            this.columns = columns;
            this.orders = orders;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Index)) {
                return false;
            }
            Index other = (Index) o;
            // Names must match exactly here; Room treats any two names starting with index_ as
            // equal.
            return name.equals(other.name) && unique == other.unique && columns.equals(other.columns)
                    && orders.equals(other.orders);
        }

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public String toString() {
            return "Index{name='" + name + "', unique=" + unique + ", columns=" + columns + ", orders=" + orders + "}";
        }
    }
}
