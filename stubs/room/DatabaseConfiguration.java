// A small stand-in for Room/SQLite, written for this project: Room's DatabaseConfiguration, the
// settings a database is built from.
package room;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import migration.AutoMigrationSpec;
import sqlite.FrameworkSQLiteOpenHelperFactory;

public class DatabaseConfiguration {
    public final Context context;
    public final String name;
    public final FrameworkSQLiteOpenHelperFactory sqliteOpenHelperFactory;
    public final RoomDatabase.MigrationContainer migrationContainer;
    /**
     * Always empty lists here, whereas Room fills both from the builder.
     */
    public final List<Object> typeConverters = Collections.emptyList();
    public final List<AutoMigrationSpec> autoMigrationSpecs = Collections.emptyList();
    public final int journalMode;
    public final Executor queryExecutor;

    /**
     * transactionExecutor is ignored, unlike Room, which keeps it as a field.
     */
    public DatabaseConfiguration(Context context, String name, FrameworkSQLiteOpenHelperFactory sqliteOpenHelperFactory,
            RoomDatabase.MigrationContainer migrationContainer, int journalMode, Executor queryExecutor,
            Executor transactionExecutor) {
        this.context = context;
        this.name = name;
        this.sqliteOpenHelperFactory = sqliteOpenHelperFactory;
        this.migrationContainer = migrationContainer;
        this.journalMode = journalMode;
        this.queryExecutor = queryExecutor;
    }
}
