// A small stand-in for Room/SQLite, written for this project: the factory Room is configured with.
// AppDatabase_Impl builds its open helper (b1.b_2) directly, so nothing is made through it.
package sqlite;

public class FrameworkSQLiteOpenHelperFactory {
}
