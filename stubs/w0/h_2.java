// A small stand-in for Room/SQLite, written for this project: Room's InvalidationTracker. Nothing
// here observes tables, so only its constructor is needed.
package w0;

import java.util.Map;

import room.RoomDatabase;

public class h_2 {
    public h_2(RoomDatabase database, Map<String, String> shadowTablesMap, Map<String, ?> viewTables,
            String... tableNames) {
    }
}
