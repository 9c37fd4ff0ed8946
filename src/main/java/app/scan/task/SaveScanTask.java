package app.scan.task;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralnezo.qrcodescanner.activity.ScanResult;
import com.ralnezo.qrcodescanner.db.AppDatabase;

import com.google.zxing.client.result.ParsedResult;

import java.util.ArrayDeque;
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
 * Background task that builds a ScanRecord from the activity's current scan and inserts it through
 * the database's scanDao; the record's fields are filled before any database work starts.
 */
public final class SaveScanTask extends AsyncTask<Void, Void, Void> {

    public final ScanResult scanResult;

    public SaveScanTask(
            ScanResult scanResult) {
        super();
        this.scanResult = (scanResult);
    }

    @Override
    public final Void doInBackground(Void[] voids) {
        // The record gets the parsed result's display text and the raw scan text, both read from
        // the same ScanResult.
        ScanRecord scanRecord = new ScanRecord();
        ScanResult thisNew = this.scanResult;
        ResultHandler resultHandler = thisNew.resultHandler;
        Intrinsics.checkNotNull(resultHandler);
        ParsedResult parsedResult = resultHandler.parseResult;
        Intrinsics.checkNotNull(parsedResult);
        String s = parsedResult.getDisplayResult();
        scanRecord.displayResult = s;
        String scanText = thisNew.scanText;
        Intrinsics.checkNotNull(scanText);
        scanRecord.scanText = scanText;
        // The application context is used instead of the activity itself, so the database does not
        // hold a reference to an activity.
        Context context = thisNew.getApplicationContext();

        // Inlined Room database build; this first instance is only type-checked and not used further.
        RoomDatabase.MigrationContainer migrationContainer = new RoomDatabase.MigrationContainer();
        Executor appExecutor = ArchTaskExecutor.getIOThreadExecutor();
        FrameworkSQLiteOpenHelperFactory openHelperFactory = new FrameworkSQLiteOpenHelperFactory();
        // Journal mode starts at 2 and becomes 3 only when an ActivityManager is available and the
        // device does not report itself as low-RAM.
        int journalMode = 2;
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        if (activityManager != null && !activityManager.isLowRamDevice()) {
            journalMode = 3;
        }
        DatabaseConfiguration configuration = new DatabaseConfiguration(context, "MyScanAndCreateList", openHelperFactory, migrationContainer,
                journalMode, appExecutor, appExecutor);
        // The generated class name is the canonical name with the package stripped, dots replaced
        // by underscores and "_Impl" appended. For example, AppDatabase in package p loads
        // p.AppDatabase_Impl, and a nested Outer.Db would give Outer_Db_Impl.
        String className = AppDatabase.class.getPackage().getName();
        String canonicalName = AppDatabase.class.getCanonicalName();
        String implName = (!className.isEmpty() ? canonicalName.substring(className.length() + 1) : canonicalName)
                .replace('.', '_') + "_Impl";
        Object instance;
        // forName with initialize set to true runs the class's static initializers. Each
        // reflection failure is rethrown as an unchecked RuntimeException that names AppDatabase.
        try {
            String postfix = className.isEmpty() ? implName : className + "." + implName;
            Class clazz = Class.forName(postfix, true, AppDatabase.class.getClassLoader());
            instance = clazz.newInstance();
        } catch (ClassNotFoundException cause) {
            throw new RuntimeException("cannot find implementation for " + AppDatabase.class.getCanonicalName() + ". "
                    + implName + " does not exist");
        } catch (IllegalAccessException cause) {
            throw new RuntimeException("Cannot access the constructor" + AppDatabase.class.getCanonicalName());
        } catch (InstantiationException cause) {
            throw new RuntimeException("Failed to create an instance of " + AppDatabase.class.getCanonicalName());
        }
        RoomDatabase mT = (RoomDatabase) instance;
        mT.mOpenHelper = mT.createOpenHelper(configuration);
        Set requiredAutoMigrationSpecs = mT.getRequiredAutoMigrationSpecs();
        // Bit i is set when provided spec i has been claimed by a required spec class, so
        // unclaimed entries can be found afterwards.
        BitSet usedAutoMigrationSpecs = new BitSet();
        Iterator specIterator = requiredAutoMigrationSpecs.iterator();
        while (specIterator.hasNext()) {
            Class specClass = (Class) specIterator.next();
            List providedAutoMigrationSpecs = configuration.autoMigrationSpecs;
            // The scan runs from the end of the list, so when several provided instances fit one
            // class, the last one added wins.
            int foundIndex = providedAutoMigrationSpecs.size() - 1;
            while (foundIndex >= 0) {
                if (specClass.isAssignableFrom(providedAutoMigrationSpecs.get(foundIndex).getClass())) {
                    usedAutoMigrationSpecs.set(foundIndex);
                    break;
                }
                --foundIndex;
            }
            // A required spec class with no assignable instance stops the build.
            if (foundIndex < 0) {
                throw new IllegalArgumentException("A required auto migration spec (" + specClass.getCanonicalName()
                        + ") is missing in the database configuration.");
            }
            // Stores the matched instance keyed by the required class.
            HashMap specs = mT.mAutoMigrationSpecs;
            specs.put(specClass, (AutoMigrationSpec) providedAutoMigrationSpecs.get(foundIndex));
        }
        // Every provided spec must have been claimed; an empty list passes, and a single extra
        // instance fails the build.
        List autoMigrationSpecs = configuration.autoMigrationSpecs;
        for (int index = autoMigrationSpecs.size() - 1; index >= 0; --index) {
            if (!usedAutoMigrationSpecs.get(index)) {
                throw new IllegalArgumentException("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.");
            }
        }
        for (Migration autoMigration : (List<Migration>) mT.getAutoMigrations()) {
            RoomDatabase.MigrationContainer callback = configuration.migrationContainer;
            Map autoMigrationSpecs2 = Collections.unmodifiableMap(callback.mMigrations);
            autoMigration.getClass();
            // Auto migrations are stored under key 0 only while that key is absent, so once the
            // first one is stored, later ones skip this block.
            if (!autoMigrationSpecs2.containsKey(0)) {
                HashMap<Integer, TreeMap<Integer, Migration>> migrations2 = callback.mMigrations;
                Integer version = 0;
                TreeMap<Integer, Migration> targetMap2 = migrations2.get(version);
                if (targetMap2 == null) {
                    targetMap2 = new TreeMap<>();
                    migrations2.put(version, targetMap2);
                }
                Migration existing = targetMap2.get(version);
                if (existing != null) {
                    Log.w("ROOM", "Overriding migration " + existing + " with " + autoMigration);
                }
                targetMap2.put(version, autoMigration);
            }
        }
        SQLiteCopyOpenHelper openHelper = (SQLiteCopyOpenHelper) RoomDatabase.unwrapOpenHelper(SQLiteCopyOpenHelper.class, mT.mOpenHelper);
        if (openHelper != null) {
            openHelper.mDatabaseConfiguration = configuration;
        }
        if ((AutoClosingRoomOpenHelper) RoomDatabase.unwrapOpenHelper(AutoClosingRoomOpenHelper.class, mT.mOpenHelper) != null) {
            mT.mInvalidationTracker.getClass();
            throw null;
        }
        // Write-ahead logging is turned on only when the configuration's mode field equals 3; any
        // other value turns it off.
        boolean openHelper3 = configuration.journalMode == 3;
        mT.mOpenHelper.setWriteAheadLoggingEnabled(openHelper3);
        mT.mCallbacks = null;
        mT.mQueryExecutor = configuration.queryExecutor;
        new ArrayDeque<>();
        mT.mAllowMainThreadQueries = false;
        Map converters = mT.getRequiredTypeConverters();
        // The same claiming scheme as the migration specs: bit i marks provided converter i as
        // used.
        BitSet usedTypeConverts = new BitSet();
        Iterator entryIterator = converters.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            Class key2 = (Class) entry.getKey();
            for (Class clazz2 : (List<Class>) entry.getValue()) {
                List<Object> typeConverters = configuration.typeConverters;
                // Searching backwards means the most recently added instance that fits each
                // required converter class is the one chosen.
                int index = typeConverters.size() - 1;
                while (index >= 0) {
                    if (clazz2.isAssignableFrom(typeConverters.get(index).getClass())) {
                        usedTypeConverts.set(index);
                        break;
                    }
                    --index;
                }
                // A required converter with no provided instance fails with both the converter
                // class and the class that needs it in the message.
                if (index < 0) {
                    throw new IllegalArgumentException("A required type converter (" + clazz2 + ") for "
                            + key2.getCanonicalName() + " is missing in the database configuration.");
                }
                // Stores the resolved instance keyed by the converter class it satisfies.
                mT.mTypeConverters.put(clazz2, typeConverters.get(index));
            }
        }
        // A provided converter that no entry required is rejected, which keeps the builder list
        // and the requirements in step.
        List<Object> typeConverters = configuration.typeConverters;
        for (int index2 = typeConverters.size() - 1; index2 >= 0; --index2) {
            if (!usedTypeConverts.get(index2)) {
                Object converter = typeConverters.get(index2);
                throw new IllegalArgumentException("Unexpected type converter " + converter
                        + ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.");
            }
        }
        AppDatabase firstDatabase = (AppDatabase) mT;

        // Second inlined Room database build; this instance receives the insert.
        Context context2 = thisNew.getApplicationContext();
        AppDatabase database;
        try {
            // Context is read again here, and this second build uses its own configuration, helper
            // factory and migration container.
            Intrinsics.checkNotNull(context2);
            RoomDatabase.MigrationContainer migrationContainer2 = new RoomDatabase.MigrationContainer();
            FrameworkSQLiteOpenHelperFactory openHelperFactory2 = new FrameworkSQLiteOpenHelperFactory();
            int journalMode2 = 2;
            ActivityManager activityManager2 = (ActivityManager) context2.getSystemService("activity");
            if (activityManager2 != null && !activityManager2.isLowRamDevice()) {
                journalMode2 = 3;
            }
            DatabaseConfiguration configuration2 = new DatabaseConfiguration(context2, "MyScanAndCreateList", openHelperFactory2,
                    migrationContainer2, journalMode2, appExecutor, appExecutor);
            String className2 = AppDatabase.class.getPackage().getName();
            String canonicalName2 = AppDatabase.class.getCanonicalName();
            String implName2 = (!className2.isEmpty() ? canonicalName2.substring(className2.length() + 1)
                    : canonicalName2).replace('.', '_') + "_Impl";
            Object instance2;
            try {
                String postfix2 = className2.isEmpty() ? implName2 : className2 + "." + implName2;
                Class clazz3 = Class.forName(postfix2, true, AppDatabase.class.getClassLoader());
                instance2 = clazz3.newInstance();
            } catch (ClassNotFoundException cause) {
                throw new RuntimeException("cannot find implementation for " + AppDatabase.class.getCanonicalName()
                        + ". " + implName2 + " does not exist");
            } catch (IllegalAccessException cause) {
                throw new RuntimeException("Cannot access the constructor" + AppDatabase.class.getCanonicalName());
            } catch (InstantiationException cause) {
                throw new RuntimeException("Failed to create an instance of " + AppDatabase.class.getCanonicalName());
            }
            RoomDatabase mT2 = (RoomDatabase) instance2;
            mT2.mOpenHelper = mT2.createOpenHelper(configuration2);
            Set requiredAutoMigrationSpecs2 = mT2.getRequiredAutoMigrationSpecs();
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
                HashMap specs2 = mT2.mAutoMigrationSpecs;
                specs2.put(specClass2, (AutoMigrationSpec) providedAutoMigrationSpecs2.get(foundIndex2));
            }
            List autoMigrationSpecs3 = configuration2.autoMigrationSpecs;
            for (int index3 = autoMigrationSpecs3.size() - 1; index3 >= 0; --index3) {
                if (!usedAutoMigrationSpecs2.get(index3)) {
                    throw new IllegalArgumentException("Unexpected auto migration specs found. Annotate AutoMigrationSpec implementation with @ProvidedAutoMigrationSpec annotation or remove this spec from the builder.");
                }
            }
            for (Migration autoMigration2 : (List<Migration>) mT2.getAutoMigrations()) {
                RoomDatabase.MigrationContainer callback2 = configuration2.migrationContainer;
                Map autoMigrationSpecs4 = Collections.unmodifiableMap(callback2.mMigrations);
                autoMigration2.getClass();
                if (!autoMigrationSpecs4.containsKey(0)) {
                    HashMap<Integer, TreeMap<Integer, Migration>> migrations3 = callback2.mMigrations;
                    Integer version2 = 0;
                    TreeMap<Integer, Migration> targetMap3 = migrations3.get(version2);
                    if (targetMap3 == null) {
                        targetMap3 = new TreeMap<>();
                        migrations3.put(version2, targetMap3);
                    }
                    Migration existing2 = targetMap3.get(version2);
                    if (existing2 != null) {
                        Log.w("ROOM", "Overriding migration " + existing2 + " with " + autoMigration2);
                    }
                    targetMap3.put(version2, autoMigration2);
                }
            }
            SQLiteCopyOpenHelper openHelper4 = (SQLiteCopyOpenHelper) RoomDatabase.unwrapOpenHelper(SQLiteCopyOpenHelper.class, mT2.mOpenHelper);
            if (openHelper4 != null) {
                openHelper4.mDatabaseConfiguration = configuration2;
            }
            if ((AutoClosingRoomOpenHelper) RoomDatabase.unwrapOpenHelper(AutoClosingRoomOpenHelper.class, mT2.mOpenHelper) != null) {
                mT2.mInvalidationTracker.getClass();
                throw null;
            }
            boolean openHelper5 = configuration2.journalMode == 3;
            mT2.mOpenHelper.setWriteAheadLoggingEnabled(openHelper5);
            mT2.mCallbacks = null;
            mT2.mQueryExecutor = configuration2.queryExecutor;
            new ArrayDeque<>();
            mT2.mAllowMainThreadQueries = false;
            Map converters2 = mT2.getRequiredTypeConverters();
            BitSet usedTypeConverts2 = new BitSet();
            Iterator entryIterator2 = converters2.entrySet().iterator();
            while (entryIterator2.hasNext()) {
                Map.Entry entry2 = (Map.Entry) entryIterator2.next();
                Class key3 = (Class) entry2.getKey();
                for (Class clazz4 : (List<Class>) entry2.getValue()) {
                    List<Object> typeConverters2 = configuration2.typeConverters;
                    int index4 = typeConverters2.size() - 1;
                    while (index4 >= 0) {
                        if (clazz4.isAssignableFrom(typeConverters2.get(index4).getClass())) {
                            usedTypeConverts2.set(index4);
                            break;
                        }
                        --index4;
                    }
                    if (index4 < 0) {
                        throw new IllegalArgumentException("A required type converter (" + clazz4 + ") for "
                                + key3.getCanonicalName() + " is missing in the database configuration.");
                    }
                    mT2.mTypeConverters.put(clazz4, typeConverters2.get(index4));
                }
            }
            List<Object> typeConverters3 = configuration2.typeConverters;
            for (int index5 = typeConverters3.size() - 1; index5 >= 0; --index5) {
                if (!usedTypeConverts2.get(index5)) {
                    Object converter2 = typeConverters3.get(index5);
                    throw new IllegalArgumentException("Unexpected type converter " + converter2
                            + ". Annotate TypeConverter class with @ProvidedTypeConverter annotation or remove this converter from the builder.");
                }
            }
            database = (AppDatabase) mT2;
        } catch (Throwable cause) {
            throw cause;
        }
        // The insert runs on the AsyncTask's worker thread, against the instance built in the
        // second block, which is then closed.
        try {
            database.createHistoryDao().insert(scanRecord);
        } finally {
            database.close();
        }
        // Void result; nothing is handed back to the UI thread after the insert.
        return null;
    }
}
