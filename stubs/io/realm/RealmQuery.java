// Stands in for Realm's io.realm.RealmQuery: conditions on stored fields, added in place.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private RealmQuery<E> add(String fieldName, Object value, int sign) {
        Realm.field(clazz, fieldName);
        conditions.add(new Object[]{fieldName, value, sign});
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, value, 0);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, value, 0);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, value, 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return add(fieldName, value, 1);
    }

    /**
     * Filters the stored objects once per call into a plain list, unlike Realm, whose findAll
     * results stay live and update as the data changes.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>(realm);
        for (E object : realm.stored(clazz)) {
            if (matches(object)) {
                results.add(object);
            }
        }
        return results;
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAll().sort(fieldName, sortOrder);
    }

    private boolean matches(E object) {
        for (Object[] condition : conditions) {
            Object value = Realm.get(Realm.field(clazz, (String) condition[0]), object);
            int sign = (Integer) condition[2];
            if (sign == 0 ? Realm.compare(value, condition[1]) != 0
                    : value == null || Realm.compare(value, condition[1]) <= 0) {
                return false;
            }
        }
        return true;
    }
}
