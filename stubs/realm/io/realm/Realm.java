/*
 * Keeps one reference-counted Realm per thread and path, and builds managed objects by reflection
 * on the generated proxy classes, whose static methods do the JSON, copy and schema work.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.internal.ColumnInfo;
import io.realm.internal.ImplicitTransaction;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Stand-in for the Realm 0.87 library, whose native core can't run on a JVM: tables live in memory per
 * Realm path, shared by every instance of that path in the process; one instance per path and thread.
 * A class's proxy io.realm.NameRealmProxy is found by name; its initTable and validateTable run when
 * the class is first used in an instance.
 */
public final class Realm {
    private static final ThreadLocal<Map<String, Realm>> INSTANCES = ThreadLocal.withInitial(HashMap::new);
    private static final Map<String, ReentrantLock> WRITE_LOCKS = new ConcurrentHashMap<>();

    private final String path;
    private int references;
    private final ImplicitTransaction transaction;
    final Schema schema = new Schema();

    private Realm(String path) {
        this.path = path;
        transaction = new ImplicitTransaction(path);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        Realm realm = INSTANCES.get().computeIfAbsent(configuration.getPath(), Realm::new);
        realm.references++;
        return realm;
    }

    /** Each getInstance needs a close on its thread; the last one ends that thread's instance. */
    public void close() {
        if (--references == 0) {
            INSTANCES.get().remove(path);
        }
    }

    public String getPath() {
        return path;
    }

    /**
     * Empty here, whereas the real Realm throws IllegalStateException when an instance is closed
     * or is used from another thread.
     */
    void checkIfValid() {
    }

    /** Only one write transaction at a time per path. */
    public void beginTransaction() {
        WRITE_LOCKS.computeIfAbsent(path, p -> new ReentrantLock()).lock();
    }

    public void commitTransaction() {
        // This only releases the lock, because writes already went straight into the shared tables
        // and other threads saw them before the commit; in the real Realm other threads see writes
        // only once they are committed, and a transaction can be cancelled.
        WRITE_LOCKS.get(path).unlock();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public Table getTable(Class<? extends RealmObject> clazz) {
        schema.getColumnInfo(clazz);
        return transaction.getTable("class_" + clazz.getSimpleName());
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        Table table = getTable(clazz);
        return get(clazz, table.getUncheckedRow(table.addEmptyRow()));
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        Table table = getTable(clazz);
        long index;
        synchronized (table) {
            if (primaryKeyValue != null && table.findFirstString(table.getPrimaryKey(), (String) primaryKeyValue) != -1) {
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
            }
            index = table.addEmptyRow();
            if (primaryKeyValue != null) {
                table.getUncheckedRow(index).setString(table.getPrimaryKey(), (String) primaryKeyValue);
            }
        }
        return get(clazz, table.getUncheckedRow(index));
    }

    public <E extends RealmObject> E createObjectFromJson(Class<E> clazz, JSONObject json) {
        return clazz.cast(call(clazz, "createOrUpdateUsingJsonObject", this, json, false));
    }

    public <E extends RealmObject> E createObjectFromJson(Class<E> clazz, InputStream inputStream) throws IOException {
        try (JsonReader reader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            return clazz.cast(call(clazz, "createUsingJsonStream", this, reader));
        }
    }

    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        return clazz.cast(call(clazz, "createOrUpdateUsingJsonObject", this, json, true));
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        return copy(object, false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return copy(object, true);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copy(E object, boolean update) {
        return (E) call(modelClass(object), "copyOrUpdate", this, object, update, new HashMap<RealmObject, RealmObjectProxy>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E realmObject, int maxDepth) {
        return (E) call(modelClass(realmObject), "createDetachedCopy", realmObject, 0, maxDepth,
                new HashMap<RealmObject, RealmObjectProxy.CacheData<RealmObject>>());
    }

    /** A managed object of the class over the row. */
    <E extends RealmObject> E get(Class<E> clazz, Row row) {
        try {
            E object = clazz.cast(proxyClass(clazz).getDeclaredConstructor(ColumnInfo.class).newInstance(schema.getColumnInfo(clazz)));
            object.realm = this;
            object.row = row;
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> modelClass(RealmObject object) {
        return object instanceof RealmObjectProxy ? object.getClass().getSuperclass() : object.getClass();
    }

    private static Class<?> proxyClass(Class<?> clazz) throws ClassNotFoundException {
        return Class.forName("io.realm." + clazz.getSimpleName() + "RealmProxy");
    }

    /** Calls the proxy's static method of that name and arity; its exceptions pass through unwrapped. */
    private static Object call(Class<?> clazz, String name, Object... args) {
        try {
            for (Method method : proxyClass(clazz).getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    return method.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(clazz.getSimpleName() + "RealmProxy." + name);
        } catch (InvocationTargetException e) {
            throw Realm.<RuntimeException>rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /** The column indices of each class used in this instance, checked by its proxy's validateTable. */
    final class Schema {
        private final Map<Class<?>, ColumnInfo> columnInfos = new HashMap<>();

        ColumnInfo getColumnInfo(Class<? extends RealmObject> clazz) {
            synchronized (Realm.class) {
                ColumnInfo info = columnInfos.get(clazz);
                if (info == null) {
                    call(clazz, "initTable", transaction);
                    info = (ColumnInfo) call(clazz, "validateTable", transaction);
                    columnInfos.put(clazz, info);
                }
                return info;
            }
        }
    }
}
