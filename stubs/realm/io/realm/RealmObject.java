package io.realm;

import io.realm.internal.Row;

/** Stand-in for Realm 0.87's RealmObject: a managed object has its Realm and row set. */
public abstract class RealmObject {
    protected Realm realm;
    protected Row row;

    public boolean isValid() {
        return row != null;
    }
}
