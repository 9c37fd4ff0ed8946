// A small stand-in for Room/SQLite, written for this project: Room's Migration. AppDatabase has
// none, so only the type is needed.
package migration;

/**
 * No versions or migrate method here, unlike Room's Migration, which has both.
 */
public abstract class Migration {
}
