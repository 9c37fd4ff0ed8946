// A small stand-in for Room/SQLite, written for this project: Room's InvalidationTracker. Nothing
// here observes tables, so only its constructor is needed.
package room;

import java.util.Map;

public class InvalidationTracker {
    /**
     * Arguments are ignored here; Room's tracker keeps the database and table names.
     */
    public InvalidationTracker(RoomDatabase database, Map<String, String> shadowTablesMap, Map<String, ?> viewTables,
            String... tableNames) {
    }
}
