// Stands in for Realm's io.realm.internal.Row (Realm is not served by any registry).
package io.realm.internal;

import java.util.Date;
import java.util.List;

/**
 * One row of a Table. It stays bound to the same row while other rows are added or removed, so
 * its index follows the row; once the row itself is removed every access throws.
 */
public class Row {
    private final Table table;
    private final List<Object> cells;

    Row(Table table, List<Object> cells) {
        this.table = table;
        this.cells = cells;
    }

    public Table getTable() {
        return table;
    }

    /**
     * The current position of this row in its table, or -1 once the row has been removed.
     */
    public long getIndex() {
        return table.indexOf(cells);
    }

    public boolean isAttached() {
        return getIndex() >= 0;
    }

    public long getLong(long columnIndex) {
        return (Long) cell(columnIndex, ColumnType.INTEGER);
    }

    public void setLong(long columnIndex, long value) {
        set(columnIndex, ColumnType.INTEGER, value);
    }

    public String getString(long columnIndex) {
        return (String) cell(columnIndex, ColumnType.STRING);
    }

    public void setString(long columnIndex, String value) {
        set(columnIndex, ColumnType.STRING, value);
    }

    public Date getDate(long columnIndex) {
        Long millis = (Long) cell(columnIndex, ColumnType.DATE);
        return millis == null ? null : new Date(millis);
    }

    public void setDate(long columnIndex, Date value) {
        set(columnIndex, ColumnType.DATE, value == null ? null : value.getTime());
    }

    /**
     * The stored value of a column as a Comparable (Long for INTEGER and DATE, String for STRING),
     * for queries and sorting.
     */
    public Object getValue(long columnIndex) {
        return cell(columnIndex, table.getColumnType(columnIndex));
    }

    private Object cell(long columnIndex, ColumnType type) {
        checkColumn(columnIndex, type);
        return cells.get((int) columnIndex);
    }

    private void set(long columnIndex, ColumnType type, Object value) {
        checkColumn(columnIndex, type);
        cells.set((int) columnIndex, value);
    }

    private void checkColumn(long columnIndex, ColumnType type) {
        if (!isAttached()) {
            throw new IllegalStateException("Row has been removed from table " + table.getName());
        }
        if (table.getColumnType(columnIndex) != type) {
            throw new IllegalArgumentException("Column '" + table.getColumnName(columnIndex)
                    + "' is of type " + table.getColumnType(columnIndex) + ", not " + type);
        }
    }
}
