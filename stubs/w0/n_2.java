// A small stand-in for Room/SQLite, written for this project: Room's RoomOpenHelper, the open
// helper callback. A new database gets its tables from the delegate; every open has the delegate
// check the tables on disk, and a mismatch is refused with the delegate's Expected/Found text.
package w0;

import room.DatabaseConfiguration;

public class n_2 {
    private final a_2 delegate;

    public n_2(DatabaseConfiguration configuration, a_2 delegate) {
        this.delegate = delegate;
    }

    public void onCreate(b1.a_2 db) {
        delegate.a(db);
    }

    public void onOpen(b1.a_2 db) {
        b_2 result = delegate.b(db);
        if (!result.isValid) {
            throw new IllegalStateException("The database has an invalid schema: " + result.expectedFoundMsg);
        }
    }

    /** What AppDatabase_Impl supplies: a() makes the tables, b() checks them. */
    public abstract static class a_2 {
        public abstract void a(b1.a_2 db);

        public abstract b_2 b(b1.a_2 db);
    }

    /** The outcome of a schema check. */
    public static class b_2 {
        public final boolean isValid;
        public final String expectedFoundMsg;

        public b_2(String expectedFoundMsg, boolean isValid) {
            this.isValid = isValid;
            this.expectedFoundMsg = expectedFoundMsg;
        }
    }
}
