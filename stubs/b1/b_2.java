// A small stand-in for Room/SQLite, written for this project: the framework open helper
// (FrameworkSQLiteOpenHelper) over Android's SQLiteOpenHelper. The file is opened on first use;
// a new file gets its tables through the callback, and every open has the callback check them.
package b1;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import w0.n_2;

public class b_2 implements a1.b_2 {
    private final SQLiteOpenHelper helper;

    public b_2(Context context, String name, final n_2 callback, boolean useNoBackupDirectory) {
        helper = new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                callback.onCreate(new a_2(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                callback.onOpen(new a_2(db));
            }
        };
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        helper.setWriteAheadLoggingEnabled(enabled);
    }

    @Override
    public a_2 getWritableDatabase() {
        return new a_2(helper.getWritableDatabase());
    }

    @Override
    public void close() {
        helper.close();
    }
}
