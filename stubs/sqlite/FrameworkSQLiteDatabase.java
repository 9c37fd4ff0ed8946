// A small stand-in for Room/SQLite, written for this project: the database handle over Android's
// SQLiteDatabase.
package sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Room keeps the SQLiteDatabase private; here it is a public field.
 */
public class FrameworkSQLiteDatabase {
    public final SQLiteDatabase database;

    public FrameworkSQLiteDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    /** Runs one SQL statement; values go in as bound parameters. */
    public void execSQL(String sql, Object... bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    public Cursor query(String sql, String... selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }
}
