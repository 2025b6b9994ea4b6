// Stands in for Realm's io.realm.RealmObject (Realm is not served by any registry).
package io.realm;

import io.realm.internal.Row;

/**
 * Base class of the models kept in a Realm. A plain instance just holds its fields; an instance
 * handed out by a Realm is a generated *RealmProxy subclass whose accessors use realm and row.
 */
public abstract class RealmObject {
    protected Row row;
    protected Realm realm;

    /**
     * Deletes the row behind this object. Only for objects handed out by a Realm, inside a write
     * transaction.
     */
    public void removeFromRealm() {
        if (row == null) {
            throw new IllegalStateException("Object is not managed by a Realm");
        }
        realm.checkIfInTransaction();
        row.getTable().remove(row.getIndex());
    }
}
