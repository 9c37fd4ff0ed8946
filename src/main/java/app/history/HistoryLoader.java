package app.history;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.ralnezo.qrcodescanner.db.AppDatabase;

import java.util.ArrayDeque;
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
 * Loads the scan history off the main thread and shows it in the fragment's list. doInBackground
 * builds the database and returns the DAO's rows. onPostExecute, which AsyncTask runs on the main
 * thread, wraps those rows in a new adapter.
 */
public final class HistoryLoader extends AsyncTask {

    public final HistoryFragment2 fragment;

    public HistoryLoader(HistoryFragment2 history_fragment2) {
        this.fragment = history_fragment2;
    }

    @Override
    public final void onPostExecute(Object object) {
        List scanHistoryList = (List) object;
        super.onPostExecute(scanHistoryList);
        // A null result from the DAO fails here, before any adapter is built.
        Objects.requireNonNull(scanHistoryList);
        HistoryFragment2 fragment2 = this.fragment;
        ShowHistoryDialog listener = new ShowHistoryDialog(fragment2);
        // Each finished load replaces the previous adapter, so rows are never merged with an
        // earlier load.
        fragment2.adapter = new ScanHistoryAdapter(scanHistoryList, listener);
        RecyclerView view = fragment2.recyclerView;
        // Fails if recyclerView has not been set by the time the load finishes.
        Objects.requireNonNull(view);
        view.setAdapter(fragment2.adapter);
    }

    @Override
    public final Object doInBackground(Object[] voids) {
        Context context = this.fragment.getContext();
        Objects.requireNonNull(context);
        RoomDatabase.MigrationContainer migrationRegistry = new RoomDatabase.MigrationContainer();
        Executor executor = ArchTaskExecutor.getIOThreadExecutor();
        FrameworkSQLiteOpenHelperFactory factory = new FrameworkSQLiteOpenHelperFactory();
        String str = "MyScanAndCreateList";
        // "activity" is the ActivityManager service name. If no manager is returned, the lower
        // journal mode is used.
        ActivityManager manager = (ActivityManager) context.getSystemService("activity");
        // Write-ahead logging unless the device reports low RAM
        int journalMode = manager != null && !manager.isLowRamDevice() ? 3 : 2;
        DatabaseConfiguration configuration = new DatabaseConfiguration(context, str, factory, migrationRegistry, journalMode,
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
            // Because the class is loaded by name, a missing or non-instantiable generated class
            // only fails at run time. Each such case is rethrown as a RuntimeException that names
            // AppDatabase.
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
        RoomDatabase delegate = (RoomDatabase) implInstance;
        // The open helper is created first so that its wrapper chain can be searched further down.
        delegate.mOpenHelper = delegate.createOpenHelper(configuration);
        Set requiredAutoMigrationSpecs = delegate.getRequiredAutoMigrationSpecs();
        BitSet usedSpecIndices = new BitSet();
        // Every spec class the database requires must match a provided instance. The search runs
        // from the end, so the last assignable instance wins. Example: if indices 0 and 1 both
        // match, index 1 is used and marked.
        for (Object spec : requiredAutoMigrationSpecs) {
            Class requiredSpec = (Class) spec;
            int i;
            for (i = configuration.autoMigrationSpecs.size() - 1; i >= 0; i--) {
                if (requiredSpec.isAssignableFrom(configuration.autoMigrationSpecs.get(i).getClass())) {
                    usedSpecIndices.set(i);
                    break;
                }
            }
            if (i < 0) {
                throw new IllegalArgumentException("A required auto migration spec (" + requiredSpec.getCanonicalName() + ") is missing in the database configuration.");
            }
            delegate.mAutoMigrationSpecs.put(requiredSpec, (AutoMigrationSpec) configuration.autoMigrationSpecs.get(i));
        }
        // This is the reverse check. Every provided spec must have been claimed by a requirement,
        // so an extra spec is rejected just like a missing one.
        for (int i = configuration.autoMigrationSpecs.size() - 1; i >= 0; i--) {
            if (!usedSpecIndices.get(i)) {
                throw new IllegalArgumentException("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.");
            }
        }
        // Adds each auto migration unless one is already registered
        for (Migration migration : (List<Migration>) delegate.getAutoMigrations()) {
            RoomDatabase.MigrationContainer registry = configuration.migrationContainer;
            Map migrationsView = Collections.unmodifiableMap(registry.mMigrations);
            Objects.requireNonNull(migration);
            if (!migrationsView.containsKey(0)) {
                HashMap<Integer, TreeMap<Integer, Migration>> migrationsByVersion = registry.mMigrations;
                // Every migration is filed under start and end version 0. Once the first is
                // stored, the containsKey(0) check skips all later ones.
                Integer from = 0;
                TreeMap<Integer, Migration> treeMap = migrationsByVersion.get(from);
                if (treeMap == null) {
                    treeMap = new TreeMap<>();
                    migrationsByVersion.put(from, treeMap);
                }
                Migration existing = treeMap.get(from);
                if (existing != null) {
                    Log.w("ROOM", "Overriding migration " + existing + " with " + migration);
                }
                treeMap.put(from, migration);
            }
        }
        // A copying helper found in the chain is given the full configuration after creation.
        SQLiteCopyOpenHelper copyingHelper = (SQLiteCopyOpenHelper) RoomDatabase.unwrapOpenHelper(SQLiteCopyOpenHelper.class, delegate.mOpenHelper);
        if (copyingHelper != null) {
            copyingHelper.mDatabaseConfiguration = configuration;
        }
        if ((AutoClosingRoomOpenHelper) RoomDatabase.unwrapOpenHelper(AutoClosingRoomOpenHelper.class, delegate.mOpenHelper) != null) {
            Objects.requireNonNull(delegate.mInvalidationTracker);
            throw new NullPointerException();
        }
        // Write-ahead logging is enabled only for mode 3, which is chosen above when the device is
        // not low on RAM.
        boolean walEnabled = configuration.journalMode == 3;
        delegate.mOpenHelper.setWriteAheadLoggingEnabled(walEnabled);
        delegate.mCallbacks = null;
        delegate.mQueryExecutor = configuration.queryExecutor;
        new ArrayDeque<>();
        delegate.mAllowMainThreadQueries = false;
        Map helper = delegate.getRequiredTypeConverters();
        BitSet usedTypeConverterIndices = new BitSet();
        // This uses the same two-way matching as the migration specs. Each converter listed for a
        // class must be found among the provided ones, with the last match winning, and each
        // provided converter must be used.
        for (Object item : helper.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Class cls = (Class) entry.getKey();
            for (Class converter : (List<Class>) entry.getValue()) {
                int satisfiedTypeConverterIndices;
                for (satisfiedTypeConverterIndices = configuration.typeConverters.size() - 1; satisfiedTypeConverterIndices >= 0; satisfiedTypeConverterIndices--) {
                    if (converter.isAssignableFrom(configuration.typeConverters.get(satisfiedTypeConverterIndices).getClass())) {
                        usedTypeConverterIndices.set(satisfiedTypeConverterIndices);
                        break;
                    }
                }
                if (satisfiedTypeConverterIndices < 0) {
                    throw new IllegalArgumentException("A required type converter (" + converter + ") for " + cls.getCanonicalName() + " is missing in the database configuration.");
                }
                delegate.mTypeConverters.put(converter, configuration.typeConverters.get(satisfiedTypeConverterIndices));
            }
        }
        for (int i = configuration.typeConverters.size() - 1; i >= 0; i--) {
            if (!usedTypeConverterIndices.get(i)) {
                Object extraTypeConverter = configuration.typeConverters.get(i);
                throw new IllegalArgumentException("Unexpected type converter " + extraTypeConverter + ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.");
            }
        }
        AppDatabase machineDb = (AppDatabase) delegate;

        // A second instance is built the same way, from a fresh registry and factory but the same
        // name and executors. The history query at the end runs on this instance.
        Context context2 = this.fragment.getContext();
        Objects.requireNonNull(context2);
        RoomDatabase.MigrationContainer migrationRegistry2 = new RoomDatabase.MigrationContainer();
        FrameworkSQLiteOpenHelperFactory factory2 = new FrameworkSQLiteOpenHelperFactory();
        ActivityManager manager2 = (ActivityManager) context2.getSystemService("activity");
        int journalMode2 = manager2 != null && !manager2.isLowRamDevice() ? 3 : 2;
        DatabaseConfiguration config = new DatabaseConfiguration(context2, str, factory2, migrationRegistry2, journalMode2,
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
        RoomDatabase db = (RoomDatabase) implInstance2;
        db.mOpenHelper = db.createOpenHelper(config);
        Set localAutoMigrationSpecs = db.getRequiredAutoMigrationSpecs();
        BitSet currentIndicesUsed = new BitSet();
        for (Object spec : localAutoMigrationSpecs) {
            Class requiredSpec2 = (Class) spec;
            int i;
            for (i = config.autoMigrationSpecs.size() - 1; i >= 0; i--) {
                if (requiredSpec2.isAssignableFrom(config.autoMigrationSpecs.get(i).getClass())) {
                    currentIndicesUsed.set(i);
                    break;
                }
            }
            if (i < 0) {
                throw new IllegalArgumentException("A required auto migration spec (" + requiredSpec2.getCanonicalName() + ") is missing in the database configuration.");
            }
            db.mAutoMigrationSpecs.put(requiredSpec2, (AutoMigrationSpec) config.autoMigrationSpecs.get(i));
        }
        for (int i = config.autoMigrationSpecs.size() - 1; i >= 0; i--) {
            if (!currentIndicesUsed.get(i)) {
                throw new IllegalArgumentException("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.");
            }
        }
        for (Migration migration2 : (List<Migration>) db.getAutoMigrations()) {
            RoomDatabase.MigrationContainer registry2 = config.migrationContainer;
            Map migrationsView2 = Collections.unmodifiableMap(registry2.mMigrations);
            Objects.requireNonNull(migration2);
            if (!migrationsView2.containsKey(0)) {
                HashMap<Integer, TreeMap<Integer, Migration>> migrationsByVersion2 = registry2.mMigrations;
                Integer from2 = 0;
                TreeMap<Integer, Migration> treeMap2 = migrationsByVersion2.get(from2);
                if (treeMap2 == null) {
                    treeMap2 = new TreeMap<>();
                    migrationsByVersion2.put(from2, treeMap2);
                }
                Migration existing2 = treeMap2.get(from2);
                if (existing2 != null) {
                    Log.w("ROOM", "Overriding migration " + existing2 + " with " + migration2);
                }
                treeMap2.put(from2, migration2);
            }
        }
        SQLiteCopyOpenHelper copyingHelper2 = (SQLiteCopyOpenHelper) RoomDatabase.unwrapOpenHelper(SQLiteCopyOpenHelper.class, db.mOpenHelper);
        if (copyingHelper2 != null) {
            copyingHelper2.mDatabaseConfiguration = config;
        }
        if ((AutoClosingRoomOpenHelper) RoomDatabase.unwrapOpenHelper(AutoClosingRoomOpenHelper.class, db.mOpenHelper) != null) {
            Objects.requireNonNull(db.mInvalidationTracker);
            throw new NullPointerException();
        }
        boolean walEnabled2 = config.journalMode == 3;
        db.mOpenHelper.setWriteAheadLoggingEnabled(walEnabled2);
        db.mCallbacks = null;
        db.mQueryExecutor = config.queryExecutor;
        new ArrayDeque<>();
        db.mAllowMainThreadQueries = false;
        Map helper2 = db.getRequiredTypeConverters();
        BitSet usedTypeConverterIndices2 = new BitSet();
        for (Object item : helper2.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Class cls4 = (Class) entry.getKey();
            for (Class converter2 : (List<Class>) entry.getValue()) {
                int satisfiedTypeConverterIndices2;
                for (satisfiedTypeConverterIndices2 = config.typeConverters.size() - 1; satisfiedTypeConverterIndices2 >= 0; satisfiedTypeConverterIndices2--) {
                    if (converter2.isAssignableFrom(config.typeConverters.get(satisfiedTypeConverterIndices2).getClass())) {
                        usedTypeConverterIndices2.set(satisfiedTypeConverterIndices2);
                        break;
                    }
                }
                if (satisfiedTypeConverterIndices2 < 0) {
                    throw new IllegalArgumentException("A required type converter (" + converter2 + ") for " + cls4.getCanonicalName() + " is missing in the database configuration.");
                }
                db.mTypeConverters.put(converter2, config.typeConverters.get(satisfiedTypeConverterIndices2));
            }
        }
        for (int i = config.typeConverters.size() - 1; i >= 0; i--) {
            if (!usedTypeConverterIndices2.get(i)) {
                Object extraTypeConverter2 = config.typeConverters.get(i);
                throw new IllegalArgumentException("Unexpected type converter " + extraTypeConverter2 + ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.");
            }
        }
        AppDatabase database = (AppDatabase) db;
        // The returned list goes to onPostExecute, which rejects null. The database is closed
        // once the list is read.
        try {
            return database.createHistoryDao().getAll();
        } finally {
            database.close();
        }
    }
}
