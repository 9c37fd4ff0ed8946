// A small stand-in for Room/SQLite, written for this project: Room's AutoMigrationSpec. AppDatabase
// requires none, so only the type is needed.
package migration;

/**
 * Empty here, unlike Room's interface, which has an onPostMigrate hook.
 */
public interface AutoMigrationSpec {
}
