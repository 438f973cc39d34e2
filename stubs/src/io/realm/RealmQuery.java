// Stand-in for Realm (io.realm): in-memory replacement, since Realm's native library runs only on Android.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Conditions on an object's fields, read by reflection when the query runs. */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return matching(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return matching(fieldName, value);
    }

    public E findFirst() {
        List<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (Object o : realm.snapshot(clazz)) {
            if (matches(o)) found.add((E) o);
        }
        // The returned list is fixed when the query runs, whereas the library's results are live
        // and follow later writes.
        return new RealmResults<>(found);
    }

    RealmQuery<E> matching(String fieldName, Object value) {
        conditions.add(new Object[]{field(clazz, fieldName), value});
        return this;
    }

    private boolean matches(Object o) {
        try {
            for (Object[] c : conditions) {
                Object v = ((Field) c[0]).get(o);
                boolean same = v instanceof Number && c[1] instanceof Number
                        ? ((Number) v).longValue() == ((Number) c[1]).longValue() : Objects.equals(v, c[1]);
                if (!same) return false;
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                // Dotted link paths such as a.b are not followed here, unlike the library, so they
                // fail as unknown fields.
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'");
    }
}
