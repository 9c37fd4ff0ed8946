// A small stand-in for Room/SQLite, written for this project: the database handle
// (FrameworkSQLiteDatabase) over Android's SQLiteDatabase.
package b1;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class a_2 {
    public final SQLiteDatabase database;

    public a_2(SQLiteDatabase database) {
        this.database = database;
    }

    /** Runs one SQL statement; values go in as bound parameters. */
    public void c(String sql, Object... bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    public Cursor query(String sql, String... selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }
}
