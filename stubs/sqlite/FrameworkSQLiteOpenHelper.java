// A small stand-in for Room/SQLite, written for this project: the framework open helper over
// Android's SQLiteOpenHelper. The file is opened on first use; a new file gets its tables through
// the callback, and every open has the callback check them.
package sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import room.RoomOpenHelper;

public class FrameworkSQLiteOpenHelper implements SupportSQLiteOpenHelper {
    private final SQLiteOpenHelper helper;

    public FrameworkSQLiteOpenHelper(Context context, String name, final RoomOpenHelper callback, boolean useNoBackupDirectory) {
        // Version fixed at 1 and useNoBackupDirectory ignored; Room takes both from its
        // configuration.
        helper = new SQLiteOpenHelper(context, name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                callback.onCreate(new FrameworkSQLiteDatabase(db));
            }

            // Empty, unlike Room, which passes upgrades to the callback.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                callback.onOpen(new FrameworkSQLiteDatabase(db));
            }
        };
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        helper.setWriteAheadLoggingEnabled(enabled);
    }

    @Override
    public FrameworkSQLiteDatabase getWritableDatabase() {
        return new FrameworkSQLiteDatabase(helper.getWritableDatabase());
    }

    @Override
    public void close() {
        helper.close();
    }
}
