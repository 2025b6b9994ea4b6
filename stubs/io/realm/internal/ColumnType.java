// Stands in for Realm's io.realm.internal.ColumnType (Realm is not served by any registry).
package io.realm.internal;

/**
 * The types a table column can hold. INTEGER holds a long, STRING a String, DATE a point in time
 * (kept as milliseconds).
 */
public enum ColumnType {
    INTEGER,
    STRING,
    DATE
}
