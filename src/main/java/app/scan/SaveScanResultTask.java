/*
 * Stores one scan result as a history row, on a background worker thread. doInBackground wraps the
 * text in a ScanHistoryItem and then builds a Room database for the file MyScanAndCreateList
 * twice. Each build picks a journal mode from the device's memory class and loads the generated
 * implementation class by reflection. It then checks the required auto-migration specs and type
 * converters against the configuration's lists and fails on a missing or surplus entry. The insert
 * goes through the second instance's DAO, and a finally block closes that instance whether the
 * insert succeeds or throws.
 */
package app.scan;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.arch.core.executor.ArchTaskExecutor;

import com.ralnezo.qrcodescanner.db.AppDatabase;

import model.ScanHistoryItem;

import kotlin.jvm.internal.Intrinsics;

import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import migration.AutoMigrationSpec;
import migration.Migration;
import room.AutoClosingRoomOpenHelper;
import room.DatabaseConfiguration;
import room.RoomDatabase;
import room.SQLiteCopyOpenHelper;
import sqlite.FrameworkSQLiteOpenHelperFactory;

/**
 * A task that takes no parameters and returns no result; nothing here publishes progress. Both
 * fields are set once in the constructor and read only in doInBackground.
 */
public final class SaveScanResultTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Becomes the history item's text; it is checked for null only when the task runs, not when
     * the task is built.
     */
    public final String scanResult;
    /**
     * Used to look up the activity service and passed as the context of both database
     * configurations.
     */
    public final Context context;

    /**
     * Stores both arguments without checking them, so a null argument fails later at the
     * Intrinsics checks in doInBackground rather than here.
     */
    public SaveScanResultTask(Context context, String scanResult) {
        this.scanResult = scanResult;
        this.context = context;
    }

    /**
     * The params array must be non-null but is otherwise ignored. Any exception thrown while
     * building either database or while inserting propagates out of this method.
     */
    @Override
    public final Void doInBackground(Void[] params) {
        Intrinsics.checkNotNullParameter(params, "params");
        ScanHistoryItem scanHistoryItem = new ScanHistoryItem();
        Intrinsics.checkNotNullParameter(scanResult, "scanResult");
        scanHistoryItem.text = scanResult;

        Intrinsics.checkNotNullParameter(context, "context");
        RoomDatabase.MigrationContainer migrationContainer = new RoomDatabase.MigrationContainer();
        // The same IO executor is passed for both executor arguments of both configurations, and
        // it is later read back from the configuration as the query executor.
        Executor executor = ArchTaskExecutor.getIOThreadExecutor();
        FrameworkSQLiteOpenHelperFactory factory = new FrameworkSQLiteOpenHelperFactory();
        int defaultJournalMode = 2;
        Object systemService = context.getSystemService(Context.ACTIVITY_SERVICE);
        // Starting at true means that when no activity service is returned, the default mode 2 is
        // kept and write-ahead logging is not chosen.
        boolean lowRam = true;
        if (systemService != null) {
            ActivityManager activityManager = (ActivityManager) systemService;
            lowRam = activityManager.isLowRamDevice();
        }
        // write-ahead logging (3) unless the device is low on memory
        int journalMode = lowRam ? defaultJournalMode : 3;
        // Both configurations name the same database file, so the two instances refer to one
        // on-disk database.
        DatabaseConfiguration configuration = new DatabaseConfiguration(context, "MyScanAndCreateList", factory,
                migrationContainer, journalMode, executor, executor);
        Class databaseClass = AppDatabase.class;

        String packageName = databaseClass.getPackage().getName();
        String canonicalName = databaseClass.getCanonicalName();
        // The package prefix and its dot are stripped and inner dots become underscores. For
        // com.ralnezo.qrcodescanner.db.AppDatabase this gives AppDatabase, then AppDatabase_Impl;
        // a nested Outer.Inner would give Outer_Inner_Impl.
        String relativeName = !packageName.isEmpty() ? canonicalName.substring(packageName.length() + 1) : canonicalName;
        String implName = relativeName.replace('.', '_') + "_Impl";
        Object instance;
        try {
            // Loads and initializes the generated class with AppDatabase's own class loader and
            // calls its no-argument constructor. Each reflective failure is rethrown as an
            // unchecked RuntimeException that names AppDatabase.
            instance = Class.forName(packageName.isEmpty() ? implName : packageName + "." + implName, true, databaseClass.getClassLoader())
                    .newInstance();
        } catch (ClassNotFoundException unused) {
            throw new RuntimeException("cannot find implementation for " + databaseClass.getCanonicalName() + ". " + implName
                    + " does not exist");
        } catch (IllegalAccessException unused2) {
            throw new RuntimeException("Cannot access the constructor" + databaseClass.getCanonicalName());
        } catch (InstantiationException unused3) {
            throw new RuntimeException("Failed to create an instance of " + databaseClass.getCanonicalName());
        }
        RoomDatabase database = (RoomDatabase) instance;
        // The helper is set before validation because the unwrap checks further down inspect it.
        database.mOpenHelper = database.createOpenHelper(configuration);
        Set requiredSpecs = database.getRequiredAutoMigrationSpecs();
        BitSet usedSpecs = new BitSet();
        Iterator specIterator = requiredSpecs.iterator();
        while (specIterator.hasNext()) {
            List autoMigrationSpecs = configuration.autoMigrationSpecs;
            Class specClass = (Class) specIterator.next();
            int found = -1;
            // Each required spec class is matched against the configured spec objects from the
            // last index down. When two configured objects fit, the later one wins, and its index
            // is marked as used.
            for (int j = autoMigrationSpecs.size() - 1; j >= 0; j--) {
                if (specClass.isAssignableFrom(autoMigrationSpecs.get(j).getClass())) {
                    usedSpecs.set(j);
                    found = j;
                    break;
                }
            }
            // A required spec with no assignable configured object aborts the build with
            // IllegalArgumentException.
            if (found < 0) {
                throw new IllegalArgumentException("A required auto migration spec (" + specClass.getCanonicalName()
                        + ") is missing in the database configuration.");
            }
            database.mAutoMigrationSpecs.put(specClass, (AutoMigrationSpec) autoMigrationSpecs.get(found));
        }
        // Every configured spec must have matched some required class, so an unmarked index means
        // a surplus spec. With no required specs and an empty configured list, both loops do
        // nothing.
        for (int j = configuration.autoMigrationSpecs.size() - 1; j >= 0; j--) {
            if (!usedSpecs.get(j)) {
                throw new IllegalArgumentException("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.");
            }
        }

        for (Migration migration : (List<Migration>) database.getAutoMigrations()) {
            RoomDatabase.MigrationContainer container = configuration.migrationContainer;
            Map migrations = Collections.unmodifiableMap(container.mMigrations);
            if (!migrations.containsKey(0)) {
                HashMap<Integer, TreeMap<Integer, Migration>> migrationsByStart = container.mMigrations;
                Integer version = 0;
                TreeMap<Integer, Migration> migrationsByEnd = migrationsByStart.get(version);
                if (migrationsByEnd == null) {
                    migrationsByEnd = new TreeMap<>();
                    migrationsByStart.put(version, migrationsByEnd);
                }
                Migration existing = migrationsByEnd.get(version);
                if (existing != null) {
                    Log.w("ROOM", "Overriding migration " + existing + " with " + migration);
                }
                migrationsByEnd.put(version, migration);
            }
        }

        SQLiteCopyOpenHelper copyOpenHelper = RoomDatabase.unwrapOpenHelper(
                SQLiteCopyOpenHelper.class, database.mOpenHelper);
        // A null result means the helper chain holds no copy helper, and nothing is assigned.
        if (copyOpenHelper != null) {
            copyOpenHelper.mDatabaseConfiguration = configuration;
        }

        if (RoomDatabase.unwrapOpenHelper(AutoClosingRoomOpenHelper.class,
                database.mOpenHelper) != null) {
            database.mInvalidationTracker.getClass();
            throw null;
        }

        // Write-ahead logging is enabled exactly when mode 3 was chosen above, so it stays off on
        // a low-RAM device or when the activity service is unavailable.
        boolean wal = configuration.journalMode == 3;
        database.mOpenHelper.setWriteAheadLoggingEnabled(wal);
        database.mCallbacks = null;
        database.mQueryExecutor = configuration.queryExecutor;

        // With main-thread queries disallowed, Room's main-thread check applies; doInBackground
        // meets it because it runs on a worker thread.
        database.mAllowMainThreadQueries = false;
        Map requiredConverters = database.getRequiredTypeConverters();
        BitSet usedConverters = new BitSet();
        Iterator entryIterator = requiredConverters.entrySet().iterator();
        while (entryIterator.hasNext()) {
            List<Object> typeConverters = configuration.typeConverters;
            Map.Entry entry = (Map.Entry) entryIterator.next();
            Class daoClass = (Class) entry.getKey();
            // Each DAO class maps to the converter classes it needs, and each one is searched for
            // from the last configured index down, as with the specs. Matching only marks an index
            // and removes nothing, so one configured converter can serve several DAO classes.
            for (Class converterClass : (List<Class>) entry.getValue()) {
                int found = -1;
                for (int j = typeConverters.size() - 1; j >= 0; j--) {
                    if (converterClass.isAssignableFrom(typeConverters.get(j).getClass())) {
                        usedConverters.set(j);
                        found = j;
                        break;
                    }
                }
                // A converter that no configured object satisfies aborts the build, naming both
                // the converter class and the DAO class.
                if (found < 0) {
                    throw new IllegalArgumentException("A required type converter (" + converterClass + ") for "
                            + daoClass.getCanonicalName() + " is missing in the database configuration.");
                }
                // The map is keyed by the required class, so a converter needed by two DAO classes
                // is stored once. The second put writes the same object again, because the
                // downward search finds the same index.
                database.mTypeConverters.put(converterClass, typeConverters.get(found));
            }
        }

        // A converter supplied in the configuration but required by no DAO class is rejected, even
        // when every required converter was found.
        for (int j = configuration.typeConverters.size() - 1; j >= 0; j--) {
            if (!usedConverters.get(j)) {
                Object converter = configuration.typeConverters.get(j);
                throw new IllegalArgumentException("Unexpected type converter " + converter
                        + ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.");
            }
        }

        // A second, separate instance is built the same way and used for the insert.
        RoomDatabase.MigrationContainer migrationContainer2 = new RoomDatabase.MigrationContainer();
        FrameworkSQLiteOpenHelperFactory factory2 = new FrameworkSQLiteOpenHelperFactory();
        ActivityManager activityManager2 = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Here a null activity service leads straight to the default mode, which is the same
        // choice the first build makes for the same device.
        int journalMode2 = activityManager2 != null && !activityManager2.isLowRamDevice() ? 3 : defaultJournalMode;
        DatabaseConfiguration configuration2 = new DatabaseConfiguration(context, "MyScanAndCreateList", factory2,
                migrationContainer2, journalMode2, executor, executor);
        String packageName2 = AppDatabase.class.getPackage().getName();
        String canonicalName2 = AppDatabase.class.getCanonicalName();
        // Uses the same naming rule as the first build, written as one expression; for AppDatabase
        // it again yields AppDatabase_Impl in its own package.
        String implName2 = (!packageName2.isEmpty() ? canonicalName2.substring(packageName2.length() + 1) : canonicalName2)
                .replace('.', '_') + "_Impl";
        Object instance2;
        try {
            instance2 = Class.forName(packageName2.isEmpty() ? implName2 : packageName2 + "." + implName2, true,
                    AppDatabase.class.getClassLoader()).newInstance();
        } catch (ClassNotFoundException unused) {
            throw new RuntimeException("cannot find implementation for " + AppDatabase.class.getCanonicalName() + ". "
                    + implName2 + " does not exist");
        } catch (IllegalAccessException unused2) {
            throw new RuntimeException("Cannot access the constructor" + AppDatabase.class.getCanonicalName());
        } catch (InstantiationException unused3) {
            throw new RuntimeException("Failed to create an instance of " + AppDatabase.class.getCanonicalName());
        }
        RoomDatabase database2 = (RoomDatabase) instance2;
        database2.mOpenHelper = database2.createOpenHelper(configuration2);
        Set requiredSpecs2 = database2.getRequiredAutoMigrationSpecs();
        // A fresh BitSet is used so that marks from the first instance's validation do not count
        // toward this configuration's specs.
        BitSet usedSpecs2 = new BitSet();
        Iterator specIterator2 = requiredSpecs2.iterator();
        while (specIterator2.hasNext()) {
            List autoMigrationSpecs = configuration2.autoMigrationSpecs;
            Class specClass = (Class) specIterator2.next();
            int found = -1;
            for (int j = autoMigrationSpecs.size() - 1; j >= 0; j--) {
                if (specClass.isAssignableFrom(autoMigrationSpecs.get(j).getClass())) {
                    usedSpecs2.set(j);
                    found = j;
                    break;
                }
            }
            if (found < 0) {
                throw new IllegalArgumentException("A required auto migration spec (" + specClass.getCanonicalName()
                        + ") is missing in the database configuration.");
            }
            database2.mAutoMigrationSpecs.put(specClass, (AutoMigrationSpec) autoMigrationSpecs.get(found));
        }
        // A surplus spec in the second configuration is rejected just as in the first.
        for (int j = configuration2.autoMigrationSpecs.size() - 1; j >= 0; j--) {
            if (!usedSpecs2.get(j)) {
                throw new IllegalArgumentException("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.");
            }
        }

        for (Migration migration : (List<Migration>) database2.getAutoMigrations()) {
            RoomDatabase.MigrationContainer container = configuration2.migrationContainer;
            Map migrations = Collections.unmodifiableMap(container.mMigrations);
            if (!migrations.containsKey(0)) {
                HashMap<Integer, TreeMap<Integer, Migration>> migrationsByStart = container.mMigrations;
                Integer version = 0;
                TreeMap<Integer, Migration> migrationsByEnd = migrationsByStart.get(version);
                if (migrationsByEnd == null) {
                    migrationsByEnd = new TreeMap<>();
                    migrationsByStart.put(version, migrationsByEnd);
                }
                Migration existing = migrationsByEnd.get(version);
                if (existing != null) {
                    Log.w("ROOM", "Overriding migration " + existing + " with " + migration);
                }
                migrationsByEnd.put(version, migration);
            }
        }

        SQLiteCopyOpenHelper copyOpenHelper2 = RoomDatabase.unwrapOpenHelper(
                SQLiteCopyOpenHelper.class, database2.mOpenHelper);
        if (copyOpenHelper2 != null) {
            copyOpenHelper2.mDatabaseConfiguration = configuration2;
        }

        if (RoomDatabase.unwrapOpenHelper(AutoClosingRoomOpenHelper.class,
                database2.mOpenHelper) != null) {
            database2.mInvalidationTracker.getClass();
            throw null;
        }

        boolean wal2 = configuration2.journalMode == 3;
        // Write-ahead logging on this instance again follows whether mode 3 was chosen for
        // configuration2.
        database2.mOpenHelper.setWriteAheadLoggingEnabled(wal2);
        database2.mCallbacks = null;
        database2.mQueryExecutor = configuration2.queryExecutor;

        database2.mAllowMainThreadQueries = false;
        Map requiredConverters2 = database2.getRequiredTypeConverters();
        // Converter matching is repeated against configuration2 with its own BitSet, so the same
        // missing-converter and surplus-converter rules hold for this instance.
        BitSet usedConverters2 = new BitSet();
        Iterator entryIterator2 = requiredConverters2.entrySet().iterator();
        while (entryIterator2.hasNext()) {
            List<Object> typeConverters = configuration2.typeConverters;
            Map.Entry entry = (Map.Entry) entryIterator2.next();
            Class daoClass = (Class) entry.getKey();
            for (Class converterClass : (List<Class>) entry.getValue()) {
                int found = -1;
                for (int j = typeConverters.size() - 1; j >= 0; j--) {
                    if (converterClass.isAssignableFrom(typeConverters.get(j).getClass())) {
                        usedConverters2.set(j);
                        found = j;
                        break;
                    }
                }
                if (found < 0) {
                    throw new IllegalArgumentException("A required type converter (" + converterClass + ") for "
                            + daoClass.getCanonicalName() + " is missing in the database configuration.");
                }
                database2.mTypeConverters.put(converterClass, typeConverters.get(found));
            }
        }

        // Any converter in configuration2 that no DAO class required is rejected, just as in the
        // first configuration.
        for (int j = configuration2.typeConverters.size() - 1; j >= 0; j--) {
            if (!usedConverters2.get(j)) {
                Object converter = configuration2.typeConverters.get(j);
                throw new IllegalArgumentException("Unexpected type converter " + converter
                        + ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.");
            }
        }

        // The cast relies on the generated implementation class extending AppDatabase; if it did
        // not, this line would throw ClassCastException.
        AppDatabase appDatabase = (AppDatabase) database2;
        // The item holds only the scan result. It is inserted through the second instance, after
        // that instance's specs and converters were validated, which is then closed. The first
        // instance never opens its database.
        try {
            // If the insert throws, the exception still passes through the finally block and then
            // leaves doInBackground.
            appDatabase.scanHistoryDao().insert(scanHistoryItem);
        } finally {
            // Closing in finally releases this instance on both the success path and the failure
            // path of the insert.
            appDatabase.close();
        }
        // Null is the only value a Void result can take.
        return null;
    }
}
