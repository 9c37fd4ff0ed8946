/*
 * Loads the saved scan history off the main thread and hands it to the fragment's list.
 * doInBackground builds the Room database by hand: it creates a configuration, instantiates the
 * generated implementation class by reflection, checks required auto migration specs and type
 * converters against that configuration, then reads the list from the history DAO's getAll and
 * closes the database. onPostExecute gets that list on the main thread, wraps it in a
 * ScanHistoryAdapter with a ShowHistoryDialog listener for the same fragment, and installs it on
 * the fragment's RecyclerView, so the fragment's view must exist by then.
 */
package app.history;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnezo.qrcodescanner.db.AppDatabase;

import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import adapter.ScanHistoryAdapter;
import androidx.arch.core.executor.ArchTaskExecutor;
import migration.AutoMigrationSpec;
import migration.Migration;
import room.AutoClosingRoomOpenHelper;
import room.RoomDatabase;
import room.SQLiteCopyOpenHelper;
import room.DatabaseConfiguration;
import sqlite.FrameworkSQLiteOpenHelperFactory;

/**
 * Raw AsyncTask: the argument array is never read, and the Object returned by doInBackground is
 * the history List that onPostExecute receives on the main thread.
 */
public final class HistoryLoader extends AsyncTask {

    /**
     * Read from the worker thread for its Context and from the main thread for recyclerView and
     * adapter, so the fragment must stay attached until the task finishes.
     */
    public final HistoryFragment2 fragment;

    public HistoryLoader(HistoryFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPostExecute(Object object) {
        List scanHistoryList = (List) object;
        super.onPostExecute(scanHistoryList);
        Objects.requireNonNull(scanHistoryList);
        ShowHistoryDialog listener = new ShowHistoryDialog(fragment);
        // The adapter is stored on the fragment and replaces any adapter set by an earlier resume;
        // the listener is given the same fragment.
        fragment.adapter = new ScanHistoryAdapter(scanHistoryList, listener);
        RecyclerView recyclerView = fragment.recyclerView;
        Objects.requireNonNull(recyclerView);
        // Setting the adapter swaps the list shown on screen; this happens on the main thread,
        // where view changes must run.
        recyclerView.setAdapter(fragment.adapter);
    }

    @Override
    public final Object doInBackground(Object[] voids) {
        Context context = this.fragment.getContext();
        // getContext returns null once the fragment is detached, and this check then throws on the
        // worker thread before any database work.
        Objects.requireNonNull(context);
        RoomDatabase.MigrationContainer migrationContainer = new RoomDatabase.MigrationContainer();
        // The same IO executor fills both executor parameters of the configuration; the query
        // executor is later copied onto the database.
        Executor executor = ArchTaskExecutor.getIOThreadExecutor();
        FrameworkSQLiteOpenHelperFactory factory = new FrameworkSQLiteOpenHelperFactory();
        String databaseName = "MyScanAndCreateList";
        // If no manager is returned, the lower journal mode is used.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Write-ahead logging unless the device reports low RAM
        int journalMode = activityManager != null && !activityManager.isLowRamDevice() ? 3 : 2;
        // Both configurations built in this method use the same database name, so both database
        // instances refer to one stored database.
        DatabaseConfiguration configuration = new DatabaseConfiguration(context, databaseName, factory, migrationContainer, journalMode,
                executor, executor);

        // The generated implementation is named <Name>_Impl in the same package
        String packageName = AppDatabase.class.getPackage().getName();
        String canonicalName = AppDatabase.class.getCanonicalName();
        // Example: with package com.ralnezo.qrcodescanner.db and canonical name
        // com.ralnezo.qrcodescanner.db.AppDatabase, this yields AppDatabase_Impl. A
        // nested Outer.Inner would give Outer_Inner_Impl.
        String implName = (!packageName.isEmpty() ? canonicalName.substring(packageName.length() + 1) : canonicalName)
                .replace('.', '_') + "_Impl";
        Object implInstance;
        try {
            // Loading initialises the class, and newInstance needs an accessible no-argument
            // constructor; each reflection failure becomes an unchecked RuntimeException, which
            // ends doInBackground so onPostExecute is not reached.
            implInstance = Class.forName(packageName.isEmpty() ? implName : packageName + "." + implName, true,
                    AppDatabase.class.getClassLoader()).newInstance();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("cannot find implementation for " + AppDatabase.class.getCanonicalName() + ". "
                    + implName + " does not exist");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot access the constructor" + AppDatabase.class.getCanonicalName());
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to create an instance of " + AppDatabase.class.getCanonicalName());
        }
        RoomDatabase roomDatabase = (RoomDatabase) implInstance;
        // The open helper is made from the configuration before the checks below, which compare
        // the database's required specs and converters with what the configuration holds.
        roomDatabase.mOpenHelper = roomDatabase.createOpenHelper(configuration);
        Set requiredAutoMigrationSpecs = roomDatabase.getRequiredAutoMigrationSpecs();
        BitSet usedSpecIndices = new BitSet();
        for (Object spec : requiredAutoMigrationSpecs) {
            Class requiredSpec = (Class) spec;
            int i;
            // Searches the configured specs from the last index down, so when several are
            // assignable to the required class the highest index wins and is marked in
            // usedSpecIndices; if none match, the loop ends with i at -1.
            for (i = configuration.autoMigrationSpecs.size() - 1; i >= 0; i--) {
                if (requiredSpec.isAssignableFrom(configuration.autoMigrationSpecs.get(i).getClass())) {
                    usedSpecIndices.set(i);
                    break;
                }
            }
            if (i < 0) {
                throw new IllegalArgumentException("A required auto migration spec (" + requiredSpec.getCanonicalName() + ") is missing in the database configuration.");
            }
            // mAutoMigrationSpecs ends with one entry per required spec class, pointing at the
            // configured instance found above.
            roomDatabase.mAutoMigrationSpecs.put(requiredSpec, (AutoMigrationSpec) configuration.autoMigrationSpecs.get(i));
        }
        // Every configured spec must be claimed by some required class. Example: configured specs
        // [A, B] and required {B} mark only index 1, so index 0 is clear and this loop throws.
        for (int i = configuration.autoMigrationSpecs.size() - 1; i >= 0; i--) {
            if (!usedSpecIndices.get(i)) {
                throw new IllegalArgumentException("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.");
            }
        }
        // Adds each auto migration unless one is already registered
        for (Migration migration : (List<Migration>) roomDatabase.getAutoMigrations()) {
            RoomDatabase.MigrationContainer container = configuration.migrationContainer;
            Map migrationsView = Collections.unmodifiableMap(container.mMigrations);
            Objects.requireNonNull(migration);
            // Both the start and end keys used below are 0, so once the first migration is stored,
            // key 0 exists and this test skips every later auto migration.
            if (!migrationsView.containsKey(0)) {
                HashMap<Integer, TreeMap<Integer, Migration>> migrationsByVersion = container.mMigrations;
                Integer from = 0;
                TreeMap<Integer, Migration> migrationsByEnd = migrationsByVersion.get(from);
                if (migrationsByEnd == null) {
                    migrationsByEnd = new TreeMap<>();
                    migrationsByVersion.put(from, migrationsByEnd);
                }
                // A migration already stored at end version 0 is replaced, with a warning logged
                // under the tag ROOM.
                Migration existing = migrationsByEnd.get(from);
                if (existing != null) {
                    Log.w("ROOM", "Overriding migration " + existing + " with " + migration);
                }
                migrationsByEnd.put(from, migration);
            }
        }
        // When unwrapOpenHelper finds an SQLiteCopyOpenHelper behind the open helper, that helper
        // is given this configuration.
        SQLiteCopyOpenHelper copyingHelper = RoomDatabase.unwrapOpenHelper(SQLiteCopyOpenHelper.class, roomDatabase.mOpenHelper);
        if (copyingHelper != null) {
            copyingHelper.mDatabaseConfiguration = configuration;
        }
        if (RoomDatabase.unwrapOpenHelper(AutoClosingRoomOpenHelper.class, roomDatabase.mOpenHelper) != null) {
            Objects.requireNonNull(roomDatabase.mInvalidationTracker);
            throw new NullPointerException();
        }
        // Mode 3 turns write-ahead logging on and mode 2 turns it off, so low-RAM devices, or a
        // missing ActivityManager, run without it.
        boolean walEnabled = configuration.journalMode == 3;
        roomDatabase.mOpenHelper.setWriteAheadLoggingEnabled(walEnabled);
        roomDatabase.mCallbacks = null;
        roomDatabase.mQueryExecutor = configuration.queryExecutor;
        // Main-thread queries stay disallowed, which is why the query runs here in doInBackground
        // rather than in onPostExecute.
        roomDatabase.mAllowMainThreadQueries = false;
        // Maps each DAO class to the list of converter classes it needs; each converter class is
        // matched against the configured converter instances.
        Map requiredTypeConverters = roomDatabase.getRequiredTypeConverters();
        BitSet usedTypeConverterIndices = new BitSet();
        for (Object item : requiredTypeConverters.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Class daoClass = (Class) entry.getKey();
            for (Class converterClass : (List<Class>) entry.getValue()) {
                int converterIndex;
                // Same backward search as for specs: the highest assignable index wins, and one
                // configured converter can satisfy several required classes while being marked
                // once.
                for (converterIndex = configuration.typeConverters.size() - 1; converterIndex >= 0; converterIndex--) {
                    if (converterClass.isAssignableFrom(configuration.typeConverters.get(converterIndex).getClass())) {
                        usedTypeConverterIndices.set(converterIndex);
                        break;
                    }
                }
                // converterIndex is -1 only when no configured converter fits; the message names
                // the DAO that needed it.
                if (converterIndex < 0) {
                    throw new IllegalArgumentException("A required type converter (" + converterClass + ") for " + daoClass.getCanonicalName() + " is missing in the database configuration.");
                }
                roomDatabase.mTypeConverters.put(converterClass, configuration.typeConverters.get(converterIndex));
            }
        }
        // Any configured converter left unmarked throws. If nothing is configured and nothing is
        // required, both loops do nothing and construction goes on.
        for (int i = configuration.typeConverters.size() - 1; i >= 0; i--) {
            if (!usedTypeConverterIndices.get(i)) {
                Object extraTypeConverter = configuration.typeConverters.get(i);
                throw new IllegalArgumentException("Unexpected type converter " + extraTypeConverter + ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.");
            }
        }

        // A second database is assembled below from a fresh Context lookup, factory, migration
        // container and configuration, repeating each step above; only this instance is cast to
        // AppDatabase and queried.
        Context context2 = this.fragment.getContext();
        Objects.requireNonNull(context2);
        RoomDatabase.MigrationContainer migrationContainer2 = new RoomDatabase.MigrationContainer();
        FrameworkSQLiteOpenHelperFactory factory2 = new FrameworkSQLiteOpenHelperFactory();
        ActivityManager activityManager2 = (ActivityManager) context2.getSystemService(Context.ACTIVITY_SERVICE);
        int journalMode2 = activityManager2 != null && !activityManager2.isLowRamDevice() ? 3 : 2;
        DatabaseConfiguration configuration2 = new DatabaseConfiguration(context2, databaseName, factory2, migrationContainer2, journalMode2,
                executor, executor);

        String packageName2 = AppDatabase.class.getPackage().getName();
        String canonicalName2 = AppDatabase.class.getCanonicalName();
        String implName2 = (!packageName2.isEmpty() ? canonicalName2.substring(packageName2.length() + 1) : canonicalName2)
                .replace('.', '_') + "_Impl";
        Object implInstance2;
        try {
            implInstance2 = Class.forName(packageName2.isEmpty() ? implName2 : packageName2 + "." + implName2, true,
                    AppDatabase.class.getClassLoader()).newInstance();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("cannot find implementation for " + AppDatabase.class.getCanonicalName() + ". "
                    + implName2 + " does not exist");
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Cannot access the constructor" + AppDatabase.class.getCanonicalName());
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to create an instance of " + AppDatabase.class.getCanonicalName());
        }
        RoomDatabase roomDatabase2 = (RoomDatabase) implInstance2;
        roomDatabase2.mOpenHelper = roomDatabase2.createOpenHelper(configuration2);
        Set requiredAutoMigrationSpecs2 = roomDatabase2.getRequiredAutoMigrationSpecs();
        BitSet usedSpecIndices2 = new BitSet();
        for (Object spec : requiredAutoMigrationSpecs2) {
            Class requiredSpec2 = (Class) spec;
            int i;
            for (i = configuration2.autoMigrationSpecs.size() - 1; i >= 0; i--) {
                if (requiredSpec2.isAssignableFrom(configuration2.autoMigrationSpecs.get(i).getClass())) {
                    usedSpecIndices2.set(i);
                    break;
                }
            }
            if (i < 0) {
                throw new IllegalArgumentException("A required auto migration spec (" + requiredSpec2.getCanonicalName() + ") is missing in the database configuration.");
            }
            roomDatabase2.mAutoMigrationSpecs.put(requiredSpec2, (AutoMigrationSpec) configuration2.autoMigrationSpecs.get(i));
        }
        for (int i = configuration2.autoMigrationSpecs.size() - 1; i >= 0; i--) {
            if (!usedSpecIndices2.get(i)) {
                throw new IllegalArgumentException("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.");
            }
        }
        // Same rule as before: only the first auto migration is stored in the new container, under
        // key 0.
        for (Migration migration2 : (List<Migration>) roomDatabase2.getAutoMigrations()) {
            RoomDatabase.MigrationContainer container2 = configuration2.migrationContainer;
            Map migrationsView2 = Collections.unmodifiableMap(container2.mMigrations);
            Objects.requireNonNull(migration2);
            if (!migrationsView2.containsKey(0)) {
                HashMap<Integer, TreeMap<Integer, Migration>> migrationsByVersion2 = container2.mMigrations;
                Integer from2 = 0;
                TreeMap<Integer, Migration> migrationsByEnd2 = migrationsByVersion2.get(from2);
                if (migrationsByEnd2 == null) {
                    migrationsByEnd2 = new TreeMap<>();
                    migrationsByVersion2.put(from2, migrationsByEnd2);
                }
                Migration existing2 = migrationsByEnd2.get(from2);
                if (existing2 != null) {
                    Log.w("ROOM", "Overriding migration " + existing2 + " with " + migration2);
                }
                migrationsByEnd2.put(from2, migration2);
            }
        }
        SQLiteCopyOpenHelper copyingHelper2 = RoomDatabase.unwrapOpenHelper(SQLiteCopyOpenHelper.class, roomDatabase2.mOpenHelper);
        if (copyingHelper2 != null) {
            copyingHelper2.mDatabaseConfiguration = configuration2;
        }
        if (RoomDatabase.unwrapOpenHelper(AutoClosingRoomOpenHelper.class, roomDatabase2.mOpenHelper) != null) {
            Objects.requireNonNull(roomDatabase2.mInvalidationTracker);
            throw new NullPointerException();
        }
        boolean walEnabled2 = configuration2.journalMode == 3;
        roomDatabase2.mOpenHelper.setWriteAheadLoggingEnabled(walEnabled2);
        roomDatabase2.mCallbacks = null;
        roomDatabase2.mQueryExecutor = configuration2.queryExecutor;
        roomDatabase2.mAllowMainThreadQueries = false;
        Map requiredTypeConverters2 = roomDatabase2.getRequiredTypeConverters();
        BitSet usedTypeConverterIndices2 = new BitSet();
        for (Object item : requiredTypeConverters2.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Class daoClass2 = (Class) entry.getKey();
            for (Class converterClass2 : (List<Class>) entry.getValue()) {
                int converterIndex2;
                for (converterIndex2 = configuration2.typeConverters.size() - 1; converterIndex2 >= 0; converterIndex2--) {
                    if (converterClass2.isAssignableFrom(configuration2.typeConverters.get(converterIndex2).getClass())) {
                        usedTypeConverterIndices2.set(converterIndex2);
                        break;
                    }
                }
                if (converterIndex2 < 0) {
                    throw new IllegalArgumentException("A required type converter (" + converterClass2 + ") for " + daoClass2.getCanonicalName() + " is missing in the database configuration.");
                }
                roomDatabase2.mTypeConverters.put(converterClass2, configuration2.typeConverters.get(converterIndex2));
            }
        }
        for (int i = configuration2.typeConverters.size() - 1; i >= 0; i--) {
            if (!usedTypeConverterIndices2.get(i)) {
                Object extraTypeConverter2 = configuration2.typeConverters.get(i);
                throw new IllegalArgumentException("Unexpected type converter " + extraTypeConverter2 + ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.");
            }
        }
        AppDatabase database = (AppDatabase) roomDatabase2;
        // The returned list goes to onPostExecute, which rejects null. The database is closed
        // once the list is read.
        try {
            return database.createHistoryDao().getAll();
        } finally {
            // If the query throws, this still closes the database and the exception leaves
            // doInBackground.
            database.close();
        }
    }
}
