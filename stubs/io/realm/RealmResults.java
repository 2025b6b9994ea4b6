// Stands in for Realm's io.realm.RealmResults (Realm is not served by any registry).
package io.realm;

import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The objects a query found, as a list. Removing from it deletes the rows from the Realm, inside a
 * write transaction.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    public static final boolean SORT_ORDER_ASCENDING = true;
    public static final boolean SORT_ORDER_DESCENDING = false;

    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<Row> rows;

    RealmResults(Realm realm, Class<E> clazz, Table table, List<Row> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = table;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        realm.checkIfValid();
        return realm.get(clazz, rows.get(location));
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * Deletes all these rows from the Realm.
     */
    @Override
    public void clear() {
        realm.checkIfInTransaction();
        for (Row row : rows) {
            table.remove(row.getIndex());
        }
        rows.clear();
    }

    /**
     * A copy of these results ordered by the given field; equal values keep their order. A null
     * value sorts before any other.
     */
    public RealmResults<E> sort(String fieldName, final boolean sortAscending) {
        final long column = table.getColumnIndex(fieldName);
        if (column < 0) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + clazz.getSimpleName());
        }
        List<Row> sorted = new ArrayList<Row>(rows);
        Collections.sort(sorted, new Comparator<Row>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(Row a, Row b) {
                Comparable<Object> x = (Comparable<Object>) a.getValue(column);
                Comparable<Object> y = (Comparable<Object>) b.getValue(column);
                int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                return sortAscending ? order : -order;
            }
        });
        return new RealmResults<E>(realm, clazz, table, sorted);
    }
}
