package io.realm;

import io.realm.internal.Table;

/** Stand-in for Realm 0.87's RealmQuery: findFirst over a class's table. */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public E findFirst() {
        Table table = realm.getTable(clazz);
        return table.size() == 0 ? null : realm.get(clazz, table.getUncheckedRow(0));
    }
}
