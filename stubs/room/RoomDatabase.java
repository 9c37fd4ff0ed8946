// A small stand-in for Room/SQLite, written for this project: the members of Room's RoomDatabase
// that the history tasks set and call while they build AppDatabase.
package room;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import migration.AutoMigrationSpec;
import migration.Migration;
import sqlite.SupportSQLiteOpenHelper;

public abstract class RoomDatabase {
    public volatile SupportSQLiteOpenHelper mOpenHelper;
    public final HashMap<Class<?>, AutoMigrationSpec> mAutoMigrationSpecs = new HashMap<>();
    public final InvalidationTracker mInvalidationTracker;
    public List<Object> mCallbacks;
    public Executor mQueryExecutor;
    public boolean mAllowMainThreadQueries;
    public final Map<Class<?>, Object> mTypeConverters = new HashMap<>();

    public RoomDatabase() {
        mInvalidationTracker = createInvalidationTracker();
    }

    public abstract SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config);

    public abstract InvalidationTracker createInvalidationTracker();

    public abstract List<Migration> getAutoMigrations();

    public abstract Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs();

    public abstract Map<Class<?>, List<Class<?>>> getRequiredTypeConverters();

    /** Closes the database: its open helper and connection. */
    public void close() {
        // Only closes the helper here; Room also checks the database is open and stops
        // invalidation first.
        mOpenHelper.close();
    }

    /** The helper itself when it is of the asked class, else null (no helper here wraps another). */
    public static <T> T unwrapOpenHelper(Class<T> klass, SupportSQLiteOpenHelper openHelper) {
        return klass.isInstance(openHelper) ? klass.cast(openHelper) : null;
    }

    /** Migrations by start version, then by end version. */
    public static class MigrationContainer {
        /**
         * Only the map here; Room's container also adds migrations and finds paths between
         * versions.
         */
        public final HashMap<Integer, TreeMap<Integer, Migration>> mMigrations = new HashMap<>();
    }
}
