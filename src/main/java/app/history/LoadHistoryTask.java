/*
 * Reads all scan-history rows off the main thread and puts them into a HistoryFragment's list.
 * doInBackground builds an AppDatabase by hand. It creates a DatabaseConfiguration, loads the
 * generated implementation class by reflection and creates its open helper. It then matches
 * required auto-migration specs and type converters against those provided, registers
 * auto-migrations, sets journaling and executors, and queries the DAO. onPostExecute, on the main
 * thread, wraps the result in a HistoryAdapter and attaches it to the fragment's RecyclerView. The
 * fragment needs a context when the work starts and a created view when it ends.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import adapter.HistoryAdapter;
import androidx.arch.core.executor.ArchTaskExecutor;
import sqlite.FrameworkSQLiteOpenHelperFactory;
import kotlin.jvm.internal.Intrinsics;
import migration.AutoMigrationSpec;
import migration.Migration;
import model.ScanHistoryItem;
import room.AutoClosingRoomOpenHelper;
import room.DatabaseConfiguration;
import room.RoomDatabase;
import room.SQLiteCopyOpenHelper;

public final class LoadHistoryTask extends AsyncTask<Void, Void, List<? extends ScanHistoryItem>> {

    /**
     * Gives the worker its Context and receives the adapter on the main thread. The task keeps it
     * for its whole run.
     */
    public final HistoryFragment fragment;

    public LoadHistoryTask(HistoryFragment historyFragment) {
        Intrinsics.checkNotNullParameter(historyFragment, "this$0");
        this.fragment = historyFragment;
    }

    @Override
    public List<? extends ScanHistoryItem> doInBackground(Void... params) {
        Intrinsics.checkNotNullParameter(params, "params");
        Executor executor;
        // The database is built twice; this first instance is not used.
        {
            Context context = fragment.getContext();
            // getContext returns null once the fragment is detached. This check then throws on the
            // worker thread and no list is loaded.
            Intrinsics.checkNotNull(context);
            RoomDatabase.MigrationContainer migrationContainer = new RoomDatabase.MigrationContainer();
            // executor is assigned only here and reused by the second configuration below, so this
            // block has to run first.
            executor = ArchTaskExecutor.getIOThreadExecutor();
            FrameworkSQLiteOpenHelperFactory factory = new FrameworkSQLiteOpenHelperFactory();
            // A missing activity service is treated like a low-RAM device and gets journal mode 2.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // journal mode 3 turns on write-ahead logging below; low-RAM devices get 2
            DatabaseConfiguration configuration = new DatabaseConfiguration(context, "MyScanAndCreateList", factory, migrationContainer, activityManager != null && !activityManager.isLowRamDevice() ? 3 : 2, executor, executor);
            String packageName = AppDatabase.class.getPackage().getName();
            String canonicalName = AppDatabase.class.getCanonicalName();
            if (!packageName.isEmpty()) {
                // Worked example: package com.ralnezo.qrcodescanner.db and canonical name
                // com.ralnezo.qrcodescanner.db.AppDatabase leave AppDatabase once the package and
                // its dot are cut off. That gives AppDatabase_Impl below. A nested name such as
                // Outer.Inner would become Outer_Inner.
                canonicalName = canonicalName.substring(packageName.length() + 1);
            }
            String implName = canonicalName.replace('.', '_') + "_Impl";
            Object instance;
            try {
                String className = packageName.isEmpty() ? implName : packageName + "." + implName;
                // forName with true runs the class's static initializers, and newInstance calls
                // its no-argument constructor. Each reflective failure below becomes a
                // RuntimeException naming AppDatabase.
                instance = Class.forName(className, true, AppDatabase.class.getClassLoader()).newInstance();
            } catch (ClassNotFoundException unused) {
                throw new RuntimeException("cannot find implementation for " + AppDatabase.class.getCanonicalName() + ". " + implName + " does not exist");
            } catch (IllegalAccessException unused) {
                throw new RuntimeException("Cannot access the constructor" + AppDatabase.class.getCanonicalName());
            } catch (InstantiationException unused) {
                throw new RuntimeException("Failed to create an instance of " + AppDatabase.class.getCanonicalName());
            }
            RoomDatabase roomDatabase = (RoomDatabase) instance;
            roomDatabase.mOpenHelper = roomDatabase.createOpenHelper(configuration);
            Set requiredSpecs = roomDatabase.getRequiredAutoMigrationSpecs();
            BitSet usedSpecs = new BitSet();
            Iterator specIterator = requiredSpecs.iterator();
            while (true) {
                // index is reset for every required class, so a failed search leaves it at -1.
                int index = -1;
                if (!specIterator.hasNext()) {
                    break;
                }
                Class specClass = (Class) specIterator.next();
                List specs = configuration.autoMigrationSpecs;
                int position = specs.size() - 1;
                // The search runs from the last provided spec to the first, so the last assignable
                // one wins. Example: with specs [A, B] both assignable to required class R,
                // position 1 is picked and only bit 1 is set in usedSpecs.
                while (true) {
                    if (position >= 0) {
                        if (specClass.isAssignableFrom(specs.get(position).getClass())) {
                            usedSpecs.set(position);
                            index = position;
                            break;
                        }
                        position--;
                    } else {
                        break;
                    }
                }
                if (index < 0) {
                    throw new IllegalArgumentException("A required auto migration spec (" + specClass.getCanonicalName() + ") is missing in the database configuration.");
                }
                roomDatabase.mAutoMigrationSpecs.put(specClass, (AutoMigrationSpec) specs.get(index));
            }
            // Each provided spec must have been claimed by some required class. With [A, B] above,
            // bit 0 is clear and this throws.
            for (int position = configuration.autoMigrationSpecs.size() - 1; position >= 0; position--) {
                if (!usedSpecs.get(position)) {
                    throw new IllegalArgumentException("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.");
                }
            }
            for (Migration migration : (List<Migration>) roomDatabase.getAutoMigrations()) {
                RoomDatabase.MigrationContainer container = configuration.migrationContainer;
                // The unmodifiable view serves only the key check; inserts go through
                // container.mMigrations directly.
                Map migrations = Collections.unmodifiableMap(container.mMigrations);
                // Throws NullPointerException if the auto-migration list holds a null entry.
                migration.getClass();
                if (!migrations.containsKey(0)) {
                    // Migrations sit in a two-level map, from start version to a TreeMap keyed by
                    // end version. Here both keys are 0, and once key 0 exists, later
                    // auto-migrations skip this insert.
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
            SQLiteCopyOpenHelper copyOpenHelper = RoomDatabase.unwrapOpenHelper(SQLiteCopyOpenHelper.class, roomDatabase.mOpenHelper);
            if (copyOpenHelper != null) {
                // When unwrapOpenHelper finds an SQLiteCopyOpenHelper, that helper is handed this
                // configuration.
                copyOpenHelper.mDatabaseConfiguration = configuration;
            }
            if (RoomDatabase.unwrapOpenHelper(AutoClosingRoomOpenHelper.class, roomDatabase.mOpenHelper) != null) {
                roomDatabase.mInvalidationTracker.getClass();
                throw null;
            }
            boolean writeAheadLogging = configuration.journalMode == 3;
            roomDatabase.mOpenHelper.setWriteAheadLoggingEnabled(writeAheadLogging);
            // No open callbacks are kept, queries go to the configuration's IO executor, and
            // queries on the main thread are refused.
            roomDatabase.mCallbacks = null;
            roomDatabase.mQueryExecutor = configuration.queryExecutor;
            roomDatabase.mAllowMainThreadQueries = false;
            Map requiredConverters = roomDatabase.getRequiredTypeConverters();
            BitSet usedConverters = new BitSet();
            Iterator entryIterator = requiredConverters.entrySet().iterator();
            // Converters are matched like the migration specs. For each DAO class, every converter
            // class it needs is looked up from the last provided converter to the first, and the
            // match is stored under the needed class.
            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                Class daoClass = (Class) entry.getKey();
                // entry.getValue lists the converter classes that the DAO in entry.getKey
                // requires.
                for (Class converterClass : (List<Class>) entry.getValue()) {
                    List<Object> converters = configuration.typeConverters;
                    int index = -1;
                    int position = converters.size() - 1;
                    while (true) {
                        if (position >= 0) {
                            // isAssignableFrom lets an instance of a subclass satisfy the required
                            // converter class.
                            if (converterClass.isAssignableFrom(converters.get(position).getClass())) {
                                usedConverters.set(position);
                                index = position;
                                break;
                            }
                            position--;
                        } else {
                            break;
                        }
                    }
                    if (index < 0) {
                        // The message names the DAO whose converter is missing, not only the
                        // converter.
                        throw new IllegalArgumentException("A required type converter (" + converterClass + ") for " + daoClass.getCanonicalName() + " is missing in the database configuration.");
                    }
                    roomDatabase.mTypeConverters.put(converterClass, converters.get(index));
                }
            }
            List<Object> converters = configuration.typeConverters;
            // Any provided converter that no DAO needed throws, so the configuration may carry no
            // extras.
            for (int position = converters.size() - 1; position >= 0; position--) {
                if (!usedConverters.get(position)) {
                    Object converter = converters.get(position);
                    throw new IllegalArgumentException("Unexpected type converter " + converter + ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.");
                }
            }
        }
        // Only executor carries over from the block above. The context, container, factory and
        // configuration are all made anew.
        Context context = fragment.getContext();
        Intrinsics.checkNotNull(context);
        RoomDatabase.MigrationContainer migrationContainer = new RoomDatabase.MigrationContainer();
        FrameworkSQLiteOpenHelperFactory factory = new FrameworkSQLiteOpenHelperFactory();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        DatabaseConfiguration configuration = new DatabaseConfiguration(context, "MyScanAndCreateList", factory, migrationContainer, activityManager != null && !activityManager.isLowRamDevice() ? 3 : 2, executor, executor);
        String packageName = AppDatabase.class.getPackage().getName();
        String canonicalName = AppDatabase.class.getCanonicalName();
        if (!packageName.isEmpty()) {
            canonicalName = canonicalName.substring(packageName.length() + 1);
        }
        String implName = canonicalName.replace('.', '_') + "_Impl";
        Object instance;
        try {
            String className = packageName.isEmpty() ? implName : packageName + "." + implName;
            // The lookup and instantiation repeat exactly, and a failure here ends the task with
            // the same messages.
            instance = Class.forName(className, true, AppDatabase.class.getClassLoader()).newInstance();
        } catch (ClassNotFoundException unused) {
            throw new RuntimeException("cannot find implementation for " + AppDatabase.class.getCanonicalName() + ". " + implName + " does not exist");
        } catch (IllegalAccessException unused) {
            throw new RuntimeException("Cannot access the constructor" + AppDatabase.class.getCanonicalName());
        } catch (InstantiationException unused) {
            throw new RuntimeException("Failed to create an instance of " + AppDatabase.class.getCanonicalName());
        }
        RoomDatabase roomDatabase = (RoomDatabase) instance;
        // The value stored in mOpenHelper here is what the copy-helper lookup, the auto-closing check and
        // the write-ahead-logging call below all read. It must be set before them.
        roomDatabase.mOpenHelper = roomDatabase.createOpenHelper(configuration);
        Set requiredSpecs = roomDatabase.getRequiredAutoMigrationSpecs();
        BitSet usedSpecs = new BitSet();
        // The spec checks repeat against this configuration's own list and fill this instance's
        // mAutoMigrationSpecs.
        Iterator specIterator = requiredSpecs.iterator();
        while (true) {
            int index = -1;
            if (!specIterator.hasNext()) {
                break;
            }
            Class specClass = (Class) specIterator.next();
            List specs = configuration.autoMigrationSpecs;
            int position = specs.size() - 1;
            while (true) {
                if (position >= 0) {
                    if (specClass.isAssignableFrom(specs.get(position).getClass())) {
                        usedSpecs.set(position);
                        index = position;
                        break;
                    }
                    position--;
                } else {
                    break;
                }
            }
            if (index < 0) {
                throw new IllegalArgumentException("A required auto migration spec (" + specClass.getCanonicalName() + ") is missing in the database configuration.");
            }
            roomDatabase.mAutoMigrationSpecs.put(specClass, (AutoMigrationSpec) specs.get(index));
        }
        for (int position = configuration.autoMigrationSpecs.size() - 1; position >= 0; position--) {
            if (!usedSpecs.get(position)) {
                throw new IllegalArgumentException("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.");
            }
        }
        for (Migration migration : (List<Migration>) roomDatabase.getAutoMigrations()) {
            RoomDatabase.MigrationContainer container = configuration.migrationContainer;
            Map migrations = Collections.unmodifiableMap(container.mMigrations);
            migration.getClass();
            // Same migration registration as above, now into the fresh container.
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
        // The copy helper, if any, is tied to this configuration rather than the first.
        SQLiteCopyOpenHelper copyOpenHelper = RoomDatabase.unwrapOpenHelper(SQLiteCopyOpenHelper.class, roomDatabase.mOpenHelper);
        if (copyOpenHelper != null) {
            copyOpenHelper.mDatabaseConfiguration = configuration;
        }
        if (RoomDatabase.unwrapOpenHelper(AutoClosingRoomOpenHelper.class, roomDatabase.mOpenHelper) != null) {
            roomDatabase.mInvalidationTracker.getClass();
            throw null;
        }
        boolean writeAheadLogging = configuration.journalMode == 3;
        roomDatabase.mOpenHelper.setWriteAheadLoggingEnabled(writeAheadLogging);
        roomDatabase.mCallbacks = null;
        roomDatabase.mQueryExecutor = configuration.queryExecutor;
        // Main-thread queries are refused, which getAll below satisfies by running on the worker
        // thread.
        roomDatabase.mAllowMainThreadQueries = false;
        Map requiredConverters = roomDatabase.getRequiredTypeConverters();
        BitSet usedConverters = new BitSet();
        Iterator entryIterator = requiredConverters.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            Class daoClass = (Class) entry.getKey();
            for (Class converterClass : (List<Class>) entry.getValue()) {
                List<Object> converters = configuration.typeConverters;
                int index = -1;
                int position = converters.size() - 1;
                while (true) {
                    if (position >= 0) {
                        if (converterClass.isAssignableFrom(converters.get(position).getClass())) {
                            usedConverters.set(position);
                            index = position;
                            break;
                        }
                        position--;
                    } else {
                        break;
                    }
                }
                if (index < 0) {
                    throw new IllegalArgumentException("A required type converter (" + converterClass + ") for " + daoClass.getCanonicalName() + " is missing in the database configuration.");
                }
                roomDatabase.mTypeConverters.put(converterClass, converters.get(index));
            }
        }
        List<Object> converters = configuration.typeConverters;
        // The unused-converter check for the instance that is actually queried.
        for (int position = converters.size() - 1; position >= 0; position--) {
            if (!usedConverters.get(position)) {
                Object converter = converters.get(position);
                throw new IllegalArgumentException("Unexpected type converter " + converter + ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.");
            }
        }
        // The instance was created from AppDatabase's generated implementation class, so this cast
        // holds.
        AppDatabase database = (AppDatabase) roomDatabase;
        // The query runs on this worker thread, and its list is handed to onPostExecute. The
        // database is closed once the list is read.
        try {
            return database.scanHistoryDao().getAll();
        } finally {
            // finally closes the database even when getAll throws. onPostExecute is then not
            // reached.
            database.close();
        }
    }

    @Override
    public void onPostExecute(List<? extends ScanHistoryItem> scanHistoryList) {
        super.onPostExecute(scanHistoryList);
        // A null list from the query throws here on the main thread.
        Intrinsics.checkNotNull(scanHistoryList);
        // Each load builds a new adapter over the fresh list together with a ScanItemDialog for
        // this fragment, replacing the adapter stored earlier.
        fragment.adapter = new HistoryAdapter(scanHistoryList, new ScanItemDialog(fragment));
        RecyclerView recyclerView = fragment.recyclerView;
        // recyclerView is set in onCreateView, so the view must have been created before this
        // runs.
        Intrinsics.checkNotNull(recyclerView);
        recyclerView.setAdapter(fragment.adapter);
    }
}
