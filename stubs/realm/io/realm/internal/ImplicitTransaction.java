package io.realm.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for Realm 0.87's ImplicitTransaction: the tables of one Realm path, kept in memory and shared in the process. */
public class ImplicitTransaction {
    private static final Map<String, Map<String, Table>> STORES = new ConcurrentHashMap<>();
    private final String path;
    private final Map<String, Table> tables;

    public ImplicitTransaction(String path) {
        this.path = path;
        tables = STORES.computeIfAbsent(path, p -> new ConcurrentHashMap<>());
    }

    public String getPath() {
        return path;
    }

    public boolean hasTable(String name) {
        return tables.containsKey(name);
    }

    /** Makes the table when it is missing. */
    public Table getTable(String name) {
        return tables.computeIfAbsent(name, Table::new);
    }
}
