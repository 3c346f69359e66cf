package io.realm.internal;

import io.realm.RealmObject;

/** Stand-in for Realm 0.87's RealmObjectProxy, implemented by the generated io.realm proxies. */
public interface RealmObjectProxy {

    /** A detached copy and the smallest depth it was filled at. */
    class CacheData<E extends RealmObject> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
