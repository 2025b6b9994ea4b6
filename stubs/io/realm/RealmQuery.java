// Stands in for Realm's io.realm.RealmQuery (Realm is not served by any registry).
package io.realm;

import io.realm.internal.Row;
import io.realm.internal.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects rows of one model class's table. Conditions are joined with AND.
 */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final Table table;
    private final List<Long> columns = new ArrayList<Long>();
    private final List<Object> values = new ArrayList<Object>();

    RealmQuery(Realm realm, Class<E> clazz, Table table) {
        this.realm = realm;
        this.clazz = clazz;
        this.table = table;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        long column = table.getColumnIndex(fieldName);
        if (column < 0) {
            throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + clazz.getSimpleName());
        }
        columns.add(column);
        values.add(value);
        return this;
    }

    private boolean matches(Row row) {
        for (int i = 0; i < columns.size(); i++) {
            Object value = row.getValue(columns.get(i));
            if (value == null ? values.get(i) != null : !value.equals(values.get(i))) {
                return false;
            }
        }
        return true;
    }

    public RealmResults<E> findAll() {
        List<Row> rows = new ArrayList<Row>();
        // Each query here walks every row of the table in Java and tests each condition in turn,
        // unlike Realm, which runs queries in its native core.
        for (long i = 0; i < table.size(); i++) {
            Row row = table.getRow(i);
            if (matches(row)) {
                rows.add(row);
            }
        }
        return new RealmResults<E>(realm, clazz, table, rows);
    }

    /**
     * The first matching object in table order, or null when none matches.
     */
    public E findFirst() {
        for (long i = 0; i < table.size(); i++) {
            Row row = table.getRow(i);
            if (matches(row)) {
                return realm.get(clazz, row);
            }
        }
        return null;
    }

    public long count() {
        return findAll().size();
    }
}
