package io.realm.exceptions;

/** Stand-in for Realm 0.87's RealmMigrationNeededException: the stored schema differs from the class. */
public class RealmMigrationNeededException extends RuntimeException {
    private final String path;

    public RealmMigrationNeededException(String path, String message) {
        super(message);
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
