// A small stand-in for Room/SQLite, written for this project: Room's helper that copies a
// pre-packaged database. This project ships none, so no open helper is ever one of these.
package room;

public class SQLiteCopyOpenHelper {
    /**
     * Copies nothing here, unlike Room's, which copies the packaged database before opening.
     */
    public DatabaseConfiguration mDatabaseConfiguration;
}
