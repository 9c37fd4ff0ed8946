// A small stand-in for Room/SQLite, written for this project: the open helper type that
// AppDatabase_Impl returns and RoomDatabase keeps in mOpenHelper.
package sqlite;

/**
 * Room's interface also has getDatabaseName and getReadableDatabase, which this stub lacks.
 */
public interface SupportSQLiteOpenHelper {
    void setWriteAheadLoggingEnabled(boolean enabled);

    /** Opens the database on first use (making and checking the tables through the callback). */
    FrameworkSQLiteDatabase getWritableDatabase();

    /** Closes the database file if it is open. */
    void close();
}
