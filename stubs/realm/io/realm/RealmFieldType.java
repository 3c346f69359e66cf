package io.realm;

/** Stand-in for Realm 0.87's RealmFieldType: the column types the proxies use. */
public enum RealmFieldType {
    INTEGER, BOOLEAN, STRING, LIST
}
