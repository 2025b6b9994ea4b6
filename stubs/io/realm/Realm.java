// Stands in for Realm's io.realm.Realm (Realm is not served by any registry).
package io.realm;

import android.content.Context;

import io.realm.internal.ImplicitTransaction;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A store of model objects kept in the file "default.realm" in the app's files dir. Each model
 * class has a table, set up by its generated io.realm.&lt;Model&gt;RealmProxy. Changes are made
 * between beginTransaction and commitTransaction; the commit writes the file, so the data is there
 * again after the app's process restarts. All instances on the same file share one set of tables.
 */
public class Realm {
    public static final String DEFAULT_REALM_NAME = "default.realm";

    /**
     * Column indices by model class simple name and field name, read by the generated proxies.
     */
    static final Map<String, Map<String, Long>> columnIndices = new HashMap<String, Map<String, Long>>();

    private static final Map<String, ImplicitTransaction> openFiles = new HashMap<String, ImplicitTransaction>();

    private final String path;
    private final ImplicitTransaction transaction;

    private Realm(String path, ImplicitTransaction transaction) {
        this.path = path;
        this.transaction = transaction;
    }

    public static Realm getInstance(Context context) {
        File file = new File(context.getFilesDir(), DEFAULT_REALM_NAME);
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            path = file.getAbsolutePath();
        }
        synchronized (openFiles) {
            ImplicitTransaction transaction = openFiles.get(path);
            if (transaction == null) {
                transaction = new ImplicitTransaction(new File(path));
                openFiles.put(path, transaction);
            }
            return new Realm(path, transaction);
        }
    }

    public String getPath() {
        return path;
    }

    void checkIfValid() {
        if (transaction == null) {
            throw new IllegalStateException("This Realm instance has been closed");
        }
    }

    void checkIfInTransaction() {
        if (!transaction.isInWriteTransaction()) {
            throw new IllegalStateException("Changing a Realm is only allowed inside a write transaction");
        }
    }

    public void beginTransaction() {
        checkIfValid();
        transaction.promoteToWrite();
    }

    public void commitTransaction() {
        checkIfValid();
        transaction.commitAndContinueAsRead();
    }

    /**
     * Adds an empty row to the class's table and returns the object bound to it.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkIfInTransaction();
        Table table = getTable(clazz);
        return get(clazz, table.getRow(table.addEmptyRow()));
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<E>(this, clazz, getTable(clazz));
    }

    /**
     * The class's table, created through its proxy's initTable and checked by validateTable the
     * first time; also records its column indices for the proxy's accessors.
     */
    Table getTable(Class<? extends RealmObject> clazz) {
        String name = clazz.getSimpleName();
        synchronized (transaction) {
            Class<?> proxy = proxyClass(clazz);
            Table table;
            List<?> fieldNames;
            try {
                table = (Table) proxy.getMethod("initTable", ImplicitTransaction.class).invoke(null, transaction);
                proxy.getMethod("validateTable", ImplicitTransaction.class).invoke(null, transaction);
                fieldNames = (List<?>) proxy.getMethod("getFieldNames").invoke(null);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot set up the table of " + name, e);
            }
            Map<String, Long> indices = new HashMap<String, Long>();
            for (Object fieldName : fieldNames) {
                indices.put((String) fieldName, table.getColumnIndex((String) fieldName));
            }
            synchronized (columnIndices) {
                columnIndices.put(name, indices);
            }
            return table;
        }
    }

    /**
     * The object of the given class bound to a row: an instance of its generated proxy.
     */
    <E extends RealmObject> E get(Class<E> clazz, Row row) {
        try {
            E object = clazz.cast(proxyClass(clazz).getDeclaredConstructor().newInstance());
            object.realm = this;
            object.row = row;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create a " + clazz.getSimpleName() + " proxy", e);
        }
    }

    private static Class<?> proxyClass(Class<?> clazz) {
        try {
            return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(clazz.getName() + " has no RealmProxy class", e);
        }
    }
}
