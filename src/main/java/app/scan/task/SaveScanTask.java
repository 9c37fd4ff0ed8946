/*
 * Saves one scan to the local history database off the main thread. doInBackground copies the
 * display text and raw scan text from the ScanResult activity into a new ScanRecord, builds a Room
 * database for AppDatabase step by step, inserts the record through the history DAO and closes the
 * database. The build sequence appears twice with the same steps: pick a journal mode from the
 * device's RAM class, load the generated implementation class by name, attach an open helper,
 * match required auto migration specs and type converters against the configuration, then apply
 * settings. The ScanResult must already hold its result handler, parsed result and scan text when
 * the task runs.
 */
package app.scan.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralnezo.qrcodescanner.activity.ScanResult;
import com.ralnezo.qrcodescanner.db.AppDatabase;

import com.google.zxing.client.result.ParsedResult;

import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import androidx.arch.core.executor.ArchTaskExecutor;
import kotlin.jvm.internal.Intrinsics;
import migration.AutoMigrationSpec;
import migration.Migration;
import record.ScanRecord;

import result.ResultHandler;

import room.RoomDatabase;
import room.SQLiteCopyOpenHelper;
import room.AutoClosingRoomOpenHelper;
import room.DatabaseConfiguration;
import sqlite.FrameworkSQLiteOpenHelperFactory;

/**
 * Takes no parameters and yields null. Every input is read from the ScanResult field when
 * doInBackground runs, not when the task is constructed.
 */
public final class SaveScanTask extends AsyncTask<Void, Void, Void> {

    /**
     * Supplies the result handler, scan text and application context; the task only reads from it.
     */
    public final ScanResult scanResult;

    public SaveScanTask(
            ScanResult scanResult) {
        super();
        this.scanResult = scanResult;
    }

    /**
     * Runs on the AsyncTask worker thread, so the database work stays off the main thread. Any
     * exception from the null checks, either build or the insert leaves this method uncaught.
     */
    @Override
    public final Void doInBackground(Void[] voids) {
        ScanRecord scanRecord = new ScanRecord();
        ResultHandler resultHandler = scanResult.resultHandler;
        // Kotlin's checkNotNull throws NullPointerException if the activity has no result handler
        // yet. The parsed result and the scan text are checked the same way, all before any
        // database work starts.
        Intrinsics.checkNotNull(resultHandler);
        ParsedResult parsedResult = resultHandler.parseResult;
        Intrinsics.checkNotNull(parsedResult);
        // The record receives both the parsed result's display text and the raw scanned text.
        scanRecord.displayResult = parsedResult.getDisplayResult();
        String scanText = scanResult.scanText;
        Intrinsics.checkNotNull(scanText);
        scanRecord.scanText = scanText;
        Context context = scanResult.getApplicationContext();

        // Inlined Room database build; this first instance is not used further.
        RoomDatabase.MigrationContainer migrationContainer = new RoomDatabase.MigrationContainer();
        // This executor fills both executor positions of each configuration, including the second
        // configuration built further down.
        Executor appExecutor = ArchTaskExecutor.getIOThreadExecutor();
        FrameworkSQLiteOpenHelperFactory openHelperFactory = new FrameworkSQLiteOpenHelperFactory();
        // Journal mode 3 is the value that later turns write-ahead logging on. It is chosen only
        // when an ActivityManager exists and reports a device that is not low on RAM; otherwise 2
        // stays and logging is left off.
        int journalMode = 2;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null && !activityManager.isLowRamDevice()) {
            journalMode = 3;
        }
        // Both configurations pass the same name string together with a fresh helper factory and
        // migration container, so each build starts from identical settings.
        DatabaseConfiguration configuration = new DatabaseConfiguration(context, "MyScanAndCreateList", openHelperFactory, migrationContainer,
                journalMode, appExecutor, appExecutor);
        String packageName = AppDatabase.class.getPackage().getName();
        String canonicalName = AppDatabase.class.getCanonicalName();
        // The generated class name is the canonical name minus its package, with the dots of any
        // nested names turned into underscores, plus _Impl. For
        // com.ralnezo.qrcodescanner.db.AppDatabase this gives AppDatabase_Impl, and a nested
        // Outer.Db would give Outer_Db_Impl.
        String implName = (!packageName.isEmpty() ? canonicalName.substring(packageName.length() + 1) : canonicalName)
                .replace('.', '_') + "_Impl";
        Object instance;
        try {
            // In the default package the bare name is loaded; otherwise the package is put back in
            // front. forName initializes the class through AppDatabase's own class loader.
            String className = packageName.isEmpty() ? implName : packageName + "." + implName;
            Class implClass = Class.forName(className, true, AppDatabase.class.getClassLoader());
            // newInstance needs an accessible no-argument constructor. Each of the three
            // reflection failures becomes a RuntimeException naming AppDatabase, so a missing
            // generated class stops the task.
            instance = implClass.newInstance();
        } catch (ClassNotFoundException cause) {
            throw new RuntimeException("cannot find implementation for " + AppDatabase.class.getCanonicalName() + ". "
                    + implName + " does not exist");
        } catch (IllegalAccessException cause) {
            throw new RuntimeException("Cannot access the constructor" + AppDatabase.class.getCanonicalName());
        } catch (InstantiationException cause) {
            throw new RuntimeException("Failed to create an instance of " + AppDatabase.class.getCanonicalName());
        }
        RoomDatabase roomDatabase = (RoomDatabase) instance;
        // The open helper must exist before the unwrapping checks and the write-ahead logging call
        // further down, because all of them read mOpenHelper.
        roomDatabase.mOpenHelper = roomDatabase.createOpenHelper(configuration);
        Set requiredAutoMigrationSpecs = roomDatabase.getRequiredAutoMigrationSpecs();
        BitSet usedAutoMigrationSpecs = new BitSet();
        // Each required spec class is matched against the configured spec objects from the last
        // index down, and the first assignable object wins and is marked in the bitset. With
        // configured specs [A, B] where both fit, index 1 (B) is chosen and index 0 stays
        // unmarked.
        Iterator specIterator = requiredAutoMigrationSpecs.iterator();
        while (specIterator.hasNext()) {
            Class specClass = (Class) specIterator.next();
            List providedAutoMigrationSpecs = configuration.autoMigrationSpecs;
            int foundIndex = providedAutoMigrationSpecs.size() - 1;
            while (foundIndex >= 0) {
                if (specClass.isAssignableFrom(providedAutoMigrationSpecs.get(foundIndex).getClass())) {
                    usedAutoMigrationSpecs.set(foundIndex);
                    break;
                }
                --foundIndex;
            }
            // The inner loop ends with a negative index only when no configured object fits, which
            // fails the build here.
            if (foundIndex < 0) {
                throw new IllegalArgumentException("A required auto migration spec (" + specClass.getCanonicalName()
                        + ") is missing in the database configuration.");
            }
            roomDatabase.mAutoMigrationSpecs.put(specClass, (AutoMigrationSpec) providedAutoMigrationSpecs.get(foundIndex));
        }
        List autoMigrationSpecs = configuration.autoMigrationSpecs;
        // This reverse check rejects any configured spec that no required class claimed. In the
        // example above index 0 is still unmarked, so the build throws; an empty list passes
        // without looping.
        for (int index = autoMigrationSpecs.size() - 1; index >= 0; --index) {
            if (!usedAutoMigrationSpecs.get(index)) {
                throw new IllegalArgumentException("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.");
            }
        }
        for (Migration autoMigration : (List<Migration>) roomDatabase.getAutoMigrations()) {
            RoomDatabase.MigrationContainer container = configuration.migrationContainer;
            Map migrations = Collections.unmodifiableMap(container.mMigrations);
            // Calling getClass dereferences the element, so a null entry throws
            // NullPointerException here.
            autoMigration.getClass();
            // Every auto migration is stored under start version 0 and end version 0, and only
            // while the container has no key 0. After the first one is put, the unmodifiable view
            // taken on the next pass contains 0, so later auto migrations in this loop are not
            // added.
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
                    Log.w("ROOM", "Overriding migration " + existing + " with " + autoMigration);
                }
                migrationsByEnd.put(version, autoMigration);
            }
        }
        // When the helper chain wraps a copy helper, that helper is given this configuration.
        SQLiteCopyOpenHelper copyOpenHelper = RoomDatabase.unwrapOpenHelper(SQLiteCopyOpenHelper.class, roomDatabase.mOpenHelper);
        if (copyOpenHelper != null) {
            copyOpenHelper.mDatabaseConfiguration = configuration;
        }
        if (RoomDatabase.unwrapOpenHelper(AutoClosingRoomOpenHelper.class, roomDatabase.mOpenHelper) != null) {
            roomDatabase.mInvalidationTracker.getClass();
            throw null;
        }
        // Write-ahead logging is on exactly when the journal mode chosen above is 3.
        boolean writeAheadLogging = configuration.journalMode == 3;
        roomDatabase.mOpenHelper.setWriteAheadLoggingEnabled(writeAheadLogging);
        roomDatabase.mCallbacks = null;
        // Callbacks are cleared, queries go to the configuration's query executor, and main-thread
        // queries stay disallowed. This task satisfies that rule by running on its worker thread.
        roomDatabase.mQueryExecutor = configuration.queryExecutor;
        roomDatabase.mAllowMainThreadQueries = false;
        Map requiredConverters = roomDatabase.getRequiredTypeConverters();
        BitSet usedTypeConverters = new BitSet();
        // Required converters are grouped by DAO class. Each converter class is matched against
        // the configured converter objects from the last index down, just like the specs above,
        // and a miss throws an error naming both the converter and the DAO.
        Iterator entryIterator = requiredConverters.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            Class daoClass = (Class) entry.getKey();
            for (Class converterClass : (List<Class>) entry.getValue()) {
                List<Object> typeConverters = configuration.typeConverters;
                int index = typeConverters.size() - 1;
                while (index >= 0) {
                    if (converterClass.isAssignableFrom(typeConverters.get(index).getClass())) {
                        usedTypeConverters.set(index);
                        break;
                    }
                    --index;
                }
                if (index < 0) {
                    throw new IllegalArgumentException("A required type converter (" + converterClass + ") for "
                            + daoClass.getCanonicalName() + " is missing in the database configuration.");
                }
                roomDatabase.mTypeConverters.put(converterClass, typeConverters.get(index));
            }
        }
        List<Object> typeConverters = configuration.typeConverters;
        // Any configured converter still unmarked after every DAO is served fails the build; an
        // empty converter list passes.
        for (int index = typeConverters.size() - 1; index >= 0; --index) {
            if (!usedTypeConverters.get(index)) {
                Object converter = typeConverters.get(index);
                throw new IllegalArgumentException("Unexpected type converter " + converter
                        + ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.");
            }
        }

        // Second inlined Room database build; this instance receives the insert.
        Context context2 = scanResult.getApplicationContext();
        AppDatabase database;
        try {
            // The context taken from the ScanResult must be non-null before it is used for the
            // second configuration.
            Intrinsics.checkNotNull(context2);
            RoomDatabase.MigrationContainer migrationContainer2 = new RoomDatabase.MigrationContainer();
            FrameworkSQLiteOpenHelperFactory openHelperFactory2 = new FrameworkSQLiteOpenHelperFactory();
            int journalMode2 = 2;
            ActivityManager activityManager2 = (ActivityManager) context2.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager2 != null && !activityManager2.isLowRamDevice()) {
                journalMode2 = 3;
            }
            DatabaseConfiguration configuration2 = new DatabaseConfiguration(context2, "MyScanAndCreateList", openHelperFactory2,
                    migrationContainer2, journalMode2, appExecutor, appExecutor);
            String packageName2 = AppDatabase.class.getPackage().getName();
            String canonicalName2 = AppDatabase.class.getCanonicalName();
            String implName2 = (!packageName2.isEmpty() ? canonicalName2.substring(packageName2.length() + 1)
                    : canonicalName2).replace('.', '_') + "_Impl";
            Object instance2;
            try {
                String className2 = packageName2.isEmpty() ? implName2 : packageName2 + "." + implName2;
                Class implClass2 = Class.forName(className2, true, AppDatabase.class.getClassLoader());
                instance2 = implClass2.newInstance();
            } catch (ClassNotFoundException cause) {
                throw new RuntimeException("cannot find implementation for " + AppDatabase.class.getCanonicalName()
                        + ". " + implName2 + " does not exist");
            } catch (IllegalAccessException cause) {
                throw new RuntimeException("Cannot access the constructor" + AppDatabase.class.getCanonicalName());
            } catch (InstantiationException cause) {
                throw new RuntimeException("Failed to create an instance of " + AppDatabase.class.getCanonicalName());
            }
            RoomDatabase roomDatabase2 = (RoomDatabase) instance2;
            roomDatabase2.mOpenHelper = roomDatabase2.createOpenHelper(configuration2);
            Set requiredAutoMigrationSpecs2 = roomDatabase2.getRequiredAutoMigrationSpecs();
            BitSet usedAutoMigrationSpecs2 = new BitSet();
            Iterator specIterator2 = requiredAutoMigrationSpecs2.iterator();
            while (specIterator2.hasNext()) {
                Class specClass2 = (Class) specIterator2.next();
                List providedAutoMigrationSpecs2 = configuration2.autoMigrationSpecs;
                int foundIndex2 = providedAutoMigrationSpecs2.size() - 1;
                while (foundIndex2 >= 0) {
                    if (specClass2.isAssignableFrom(providedAutoMigrationSpecs2.get(foundIndex2).getClass())) {
                        usedAutoMigrationSpecs2.set(foundIndex2);
                        break;
                    }
                    --foundIndex2;
                }
                if (foundIndex2 < 0) {
                    throw new IllegalArgumentException("A required auto migration spec ("
                            + specClass2.getCanonicalName() + ") is missing in the database configuration.");
                }
                roomDatabase2.mAutoMigrationSpecs.put(specClass2, (AutoMigrationSpec) providedAutoMigrationSpecs2.get(foundIndex2));
            }
            List autoMigrationSpecs3 = configuration2.autoMigrationSpecs;
            for (int index = autoMigrationSpecs3.size() - 1; index >= 0; --index) {
                if (!usedAutoMigrationSpecs2.get(index)) {
                    throw new IllegalArgumentException("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.");
                }
            }
            for (Migration autoMigration2 : (List<Migration>) roomDatabase2.getAutoMigrations()) {
                RoomDatabase.MigrationContainer container2 = configuration2.migrationContainer;
                Map migrations2 = Collections.unmodifiableMap(container2.mMigrations);
                autoMigration2.getClass();
                if (!migrations2.containsKey(0)) {
                    HashMap<Integer, TreeMap<Integer, Migration>> migrationsByStart2 = container2.mMigrations;
                    Integer version2 = 0;
                    TreeMap<Integer, Migration> migrationsByEnd2 = migrationsByStart2.get(version2);
                    if (migrationsByEnd2 == null) {
                        migrationsByEnd2 = new TreeMap<>();
                        migrationsByStart2.put(version2, migrationsByEnd2);
                    }
                    Migration existing2 = migrationsByEnd2.get(version2);
                    if (existing2 != null) {
                        Log.w("ROOM", "Overriding migration " + existing2 + " with " + autoMigration2);
                    }
                    migrationsByEnd2.put(version2, autoMigration2);
                }
            }
            SQLiteCopyOpenHelper copyOpenHelper2 = RoomDatabase.unwrapOpenHelper(SQLiteCopyOpenHelper.class, roomDatabase2.mOpenHelper);
            if (copyOpenHelper2 != null) {
                copyOpenHelper2.mDatabaseConfiguration = configuration2;
            }
            if (RoomDatabase.unwrapOpenHelper(AutoClosingRoomOpenHelper.class, roomDatabase2.mOpenHelper) != null) {
                roomDatabase2.mInvalidationTracker.getClass();
                throw null;
            }
            boolean writeAheadLogging2 = configuration2.journalMode == 3;
            roomDatabase2.mOpenHelper.setWriteAheadLoggingEnabled(writeAheadLogging2);
            roomDatabase2.mCallbacks = null;
            roomDatabase2.mQueryExecutor = configuration2.queryExecutor;
            roomDatabase2.mAllowMainThreadQueries = false;
            Map requiredConverters2 = roomDatabase2.getRequiredTypeConverters();
            BitSet usedTypeConverters2 = new BitSet();
            Iterator entryIterator2 = requiredConverters2.entrySet().iterator();
            while (entryIterator2.hasNext()) {
                Map.Entry entry2 = (Map.Entry) entryIterator2.next();
                Class daoClass2 = (Class) entry2.getKey();
                for (Class converterClass2 : (List<Class>) entry2.getValue()) {
                    List<Object> typeConverters2 = configuration2.typeConverters;
                    int index = typeConverters2.size() - 1;
                    while (index >= 0) {
                        if (converterClass2.isAssignableFrom(typeConverters2.get(index).getClass())) {
                            usedTypeConverters2.set(index);
                            break;
                        }
                        --index;
                    }
                    if (index < 0) {
                        throw new IllegalArgumentException("A required type converter (" + converterClass2 + ") for "
                                + daoClass2.getCanonicalName() + " is missing in the database configuration.");
                    }
                    roomDatabase2.mTypeConverters.put(converterClass2, typeConverters2.get(index));
                }
            }
            List<Object> typeConverters3 = configuration2.typeConverters;
            for (int index = typeConverters3.size() - 1; index >= 0; --index) {
                if (!usedTypeConverters2.get(index)) {
                    Object converter2 = typeConverters3.get(index);
                    throw new IllegalArgumentException("Unexpected type converter " + converter2
                            + ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.");
                }
            }
            // The built instance is cast to AppDatabase for the insert only after every check has
            // passed.
            database = (AppDatabase) roomDatabase2;
        } catch (Throwable cause) {
            throw cause;
        }
        // The insert runs on the AsyncTask's worker thread, against the instance built in the
        // second block, which is then closed.
        try {
            database.createHistoryDao().insert(scanRecord);
        } finally {
            // Closing in finally releases the database even when the insert throws, and the
            // exception still propagates.
            database.close();
        }
        return null;
    }
}
