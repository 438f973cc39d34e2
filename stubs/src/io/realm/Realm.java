// Stand-in for Realm (io.realm): in-memory replacement, since Realm's native library runs only on Android.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Objects live in memory, one store per realm name, shared by every instance opened on that name. */
public class Realm implements Closeable {
    private static final Map<String, Map<Class<?>, List<Object>>> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;
    private final Map<Class<?>, List<Object>> store;
    private boolean inTransaction;
    private Map<Class<?>, List<Object>> beforeTransaction;
    private boolean closed;

    private Realm(RealmConfiguration configuration) {
        synchronized (stores) {
            store = stores.computeIfAbsent(configuration.name, k -> new HashMap<>());
        }
    }

    public static void init(Context context) {
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("No default RealmConfiguration was set");
        // A new instance is made for each call, unlike the library, which hands back a cached,
        // reference-counted instance per thread.
        return new Realm(defaultConfiguration);
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction");
        inTransaction = true;
        synchronized (store) {
            beforeTransaction = new HashMap<>();
            // Only list membership is saved for cancelTransaction, so field values set on stored
            // objects stay changed; the library rolls them back, and it also refuses field writes
            // outside a transaction.
            store.forEach((k, v) -> beforeTransaction.put(k, new ArrayList<>(v)));
        }
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** Drops what this transaction added or deleted. */
    public void cancelTransaction() {
        checkWrite();
        inTransaction = false;
        synchronized (store) {
            store.clear();
            store.putAll(beforeTransaction);
        }
    }

    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("Changes cannot be committed outside a write transaction");
        inTransaction = false;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        return add(clazz, null);
    }

    /** The primary key is the object's id field; a value already stored in that class is refused. */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        if (where(clazz).matching("id", primaryKeyValue).findFirst() != null)
            throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        return add(clazz, primaryKeyValue);
    }

    /** Objects that outlive this instance; the stored ones are plain objects here, so they are listed as they are. */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        checkOpen();
        List<E> copy = new ArrayList<>();
        for (E e : realmObjects) copy.add(e);
        return copy;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkWrite();
        synchronized (store) {
            store.remove(clazz);
        }
    }

    @Override
    public void close() {
        closed = true;
    }

    private <E extends RealmModel> E add(Class<E> clazz, Object primaryKeyValue) {
        checkWrite();
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            if (primaryKeyValue != null) {
                Field id = RealmQuery.field(clazz, "id");
                id.set(object, convert(primaryKeyValue, id.getType()));
            }
            synchronized (store) {
                // The object goes into the shared store at once, so other instances on the same
                // name see it before commit, unlike the library, where a write shows elsewhere
                // only after commitTransaction.
                store.computeIfAbsent(clazz, k -> new ArrayList<>()).add(object);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + clazz.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) return value;
        Number n = (Number) value;
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == String.class) return String.valueOf(n);
        return n.longValue();
    }

    List<Object> snapshot(Class<?> clazz) {
        checkOpen();
        synchronized (store) {
            return new ArrayList<>(store.getOrDefault(clazz, new ArrayList<>()));
        }
    }

    private void checkWrite() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction");
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed");
    }
}
