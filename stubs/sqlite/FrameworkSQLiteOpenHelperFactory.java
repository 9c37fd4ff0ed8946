// A small stand-in for Room/SQLite, written for this project: the factory Room is configured with.
// AppDatabase_Impl builds its FrameworkSQLiteOpenHelper directly, so nothing is made through it.
package sqlite;

/**
 * No create method here, unlike Room's factory, which builds open helpers.
 */
public class FrameworkSQLiteOpenHelperFactory {
}
