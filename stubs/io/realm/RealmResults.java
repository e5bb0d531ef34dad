// Stands in for Realm's io.realm.RealmResults: the stored objects a query found.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    private final Realm realm;

    RealmResults(Realm realm) {
        this.realm = realm;
    }

    public E first() {
        return get(0);
    }

    /**
     * Sorts in place, unlike Realm, whose sort returns new results and leaves these unchanged.
     */
    public RealmResults<E> sort(String fieldName, final Sort sortOrder) {
        if (!isEmpty()) {
            final Field field = Realm.field(get(0).getClass(), fieldName);
            Collections.sort(this, new Comparator<E>() {
                @Override
                public int compare(E a, E b) {
                    int c = Realm.compare(Realm.get(field, a), Realm.get(field, b));
                    return sortOrder == Sort.ASCENDING ? c : -c;
                }
            });
        }
        return this;
    }

    public boolean deleteAllFromRealm() {
        realm.remove(this);
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
