// A small stand-in for Room/SQLite, written for this project: Room's auto-closing open helper.
// This project never asks for auto-closing, so no open helper is ever one of these.
package room;

/**
 * Implements no open helper interface here, unlike Room's, which wraps one.
 */
public class AutoClosingRoomOpenHelper {
}
