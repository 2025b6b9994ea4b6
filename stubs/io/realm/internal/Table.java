// Stands in for Realm's io.realm.internal.Table (Realm is not served by any registry).
package io.realm.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * A named table of typed columns. Rows are kept in insertion order and addressed by index.
 */
public class Table {
    private final String name;
    final List<String> columnNames = new ArrayList<String>();
    final List<ColumnType> columnTypes = new ArrayList<ColumnType>();
    final List<List<Object>> rows = new ArrayList<List<Object>>();

    Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Adds a column at the end and gives existing rows its empty value. Returns its index.
     */
    public long addColumn(ColumnType type, String columnName) {
        if (columnNames.contains(columnName)) {
            throw new IllegalArgumentException("Column '" + columnName + "' already exists in " + name);
        }
        columnNames.add(columnName);
        columnTypes.add(type);
        for (List<Object> cells : rows) {
            cells.add(emptyValue(type));
        }
        return columnNames.size() - 1;
    }

    public long getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(long columnIndex) {
        return columnNames.get((int) columnIndex);
    }

    public ColumnType getColumnType(long columnIndex) {
        return columnTypes.get((int) columnIndex);
    }

    /**
     * The index of the named column, or -1 if the table has no such column.
     */
    public long getColumnIndex(String columnName) {
        return columnNames.indexOf(columnName);
    }

    public long size() {
        return rows.size();
    }

    /**
     * Appends a row holding each column's empty value (0, "" or the epoch) and returns its index.
     */
    public long addEmptyRow() {
        List<Object> cells = new ArrayList<Object>(columnTypes.size());
        for (ColumnType type : columnTypes) {
            cells.add(emptyValue(type));
        }
        rows.add(cells);
        return rows.size() - 1;
    }

    public Row getRow(long index) {
        return new Row(this, rows.get((int) index));
    }

    /**
     * Removes the row at index; the rows after it move up by one.
     */
    public void remove(long index) {
        rows.remove((int) index);
    }

    long indexOf(List<Object> cells) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == cells) {
                return i;
            }
        }
        return -1;
    }

    private static Object emptyValue(ColumnType type) {
        switch (type) {
            case STRING:
                return "";
            default:
                return 0L;
        }
    }
}
