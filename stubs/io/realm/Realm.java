// Stands in for Realm's io.realm.Realm: an in-memory object store per configuration name, kept for the
// life of the process. Queries return the stored objects; one write transaction at a time, undone on cancel.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Keeps each configuration name's objects in memory for the life of the process, unlike Realm,
 * which by default writes them to a file. No call checks which thread it runs on, whereas Realm
 * throws when an instance is used off the thread that opened it.
 */
public class Realm {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    private final Store store;
    private boolean closed;
    private Map<Class<?>, List<Object>> savedTables;
    private Map<Object, Object[]> savedValues;

    private static class Store {
        final ReentrantLock writeLock = new ReentrantLock();
        final Map<Class<?>, List<Object>> tables = new HashMap<>();

        List<Object> table(Class<?> clazz) {
            List<Object> table = tables.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                tables.put(clazz, table);
            }
            return table;
        }
    }

    private Realm(Store store) {
        this.store = store;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call setDefaultConfiguration() first");
        }
        Store store = STORES.get(defaultConfiguration.name);
        if (store == null) {
            store = new Store();
            STORES.put(defaultConfiguration.name, store);
        }
        return new Realm(store);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public void beginTransaction() {
        checkOpen();
        if (isInTransaction()) {
            throw new IllegalStateException("Already in a write transaction");
        }
        store.writeLock.lock();
        synchronized (store) {
            savedTables = new HashMap<>();
            savedValues = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<Object>> entry : store.tables.entrySet()) {
                savedTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (Object object : entry.getValue()) {
                    List<Field> fields = fields(object.getClass());
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = get(fields.get(i), object);
                    }
                    savedValues.put(object, values);
                }
            }
        }
    }

    public void commitTransaction() {
        checkInTransaction();
        endTransaction();
    }

    public void cancelTransaction() {
        checkInTransaction();
        synchronized (store) {
            store.tables.clear();
            store.tables.putAll(savedTables);
            for (Map.Entry<Object, Object[]> entry : savedValues.entrySet()) {
                List<Field> fields = fields(entry.getKey().getClass());
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), entry.getKey(), entry.getValue()[i]);
                }
            }
        }
        endTransaction();
    }

    public boolean isInTransaction() {
        return savedTables != null;
    }

    public void close() {
        if (isInTransaction()) {
            cancelTransaction();
        }
        closed = true;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        Field key = null;
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                key = field;
            }
        }
        if (key == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no primary key");
        }
        synchronized (store) {
            List<Object> table = store.table(object.getClass());
            for (Object stored : table) {
                if (stored == object) {
                    return object;
                }
                if (Objects.equals(get(key, stored), get(key, object))) {
                    copyFields(object, stored);
                    return (E) stored;
                }
            }
            // Stores and returns a plain copy. Its RealmList items are copied but not added to
            // their own tables, and its fields can later be changed outside a transaction, where
            // Realm would throw.
            E stored = copy(object);
            table.add(stored);
            return stored;
        }
    }

    /**
     * Copies any object, stored or not, and checks nothing, whereas Realm throws
     * IllegalArgumentException for an object it does not manage.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        return copy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copy(object));
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> stored(Class<E> clazz) {
        synchronized (store) {
            return new ArrayList<>((List<E>) (List<?>) store.table(clazz));
        }
    }

    void remove(List<? extends RealmObject> objects) {
        checkInTransaction();
        synchronized (store) {
            for (RealmObject object : objects) {
                List<Object> table = store.table(object.getClass());
                for (int i = table.size() - 1; i >= 0; i--) {
                    if (table.get(i) == object) {
                        table.remove(i);
                    }
                }
            }
        }
    }

    private void endTransaction() {
        savedTables = null;
        savedValues = null;
        store.writeLock.unlock();
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void copyFields(Object from, Object to) {
        for (Field field : fields(from.getClass())) {
            Object value = get(field, from);
            if (value == null && field.isAnnotationPresent(Required.class)) {
                throw new IllegalArgumentException("Field " + field.getName() + " is required");
            }
            if (value instanceof RealmList) {
                RealmList<RealmObject> list = new RealmList<>();
                for (RealmObject item : (RealmList<RealmObject>) value) {
                    list.add(item == null ? null : copy(item));
                }
                value = list;
            }
            set(field, to, value);
        }
    }

    static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                            && !field.isAnnotationPresent(Ignore.class) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
