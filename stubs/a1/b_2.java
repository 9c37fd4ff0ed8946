// A small stand-in for Room/SQLite, written for this project: the open helper type
// (SupportSQLiteOpenHelper) that AppDatabase_Impl returns and RoomDatabase keeps in mOpenHelper.
package a1;

public interface b_2 {
    void setWriteAheadLoggingEnabled(boolean enabled);

    /** Opens the database on first use (making and checking the tables through the callback). */
    b1.a_2 getWritableDatabase();

    /** Closes the database file if it is open. */
    void close();
}
