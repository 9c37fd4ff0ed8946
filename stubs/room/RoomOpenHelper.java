// A small stand-in for Room/SQLite, written for this project: the open helper callback. A new
// database gets its tables from the delegate; every open has the delegate check the tables on
// disk, and a mismatch is refused with the delegate's Expected/Found text.
package room;

import sqlite.FrameworkSQLiteDatabase;

public class RoomOpenHelper {
    private final Delegate delegate;

    public RoomOpenHelper(DatabaseConfiguration configuration, Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Room also stores an identity hash here; this stub does not.
     */
    public void onCreate(FrameworkSQLiteDatabase db) {
        delegate.createAllTables(db);
    }

    /**
     * Room validates only when no identity hash is stored; here every open validates.
     */
    public void onOpen(FrameworkSQLiteDatabase db) {
        ValidationResult result = delegate.onValidateSchema(db);
        if (!result.isValid) {
            throw new IllegalStateException("The database has an invalid schema: " + result.expectedFoundMsg);
        }
    }

    /** What AppDatabase_Impl supplies: createAllTables makes the tables, onValidateSchema checks them. */
    public abstract static class Delegate {
        public abstract void createAllTables(FrameworkSQLiteDatabase db);

        public abstract ValidationResult onValidateSchema(FrameworkSQLiteDatabase db);
    }

    /** The outcome of a schema check. */
    public static class ValidationResult {
        public final boolean isValid;
        public final String expectedFoundMsg;

        public ValidationResult(String expectedFoundMsg, boolean isValid) {
            this.isValid = isValid;
            this.expectedFoundMsg = expectedFoundMsg;
        }
    }
}
