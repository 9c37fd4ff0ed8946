/*
 * Runs the creator history SQL directly on the writable database handle and builds one
 * ScanHistoryItem per row.
 */
package dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import model.ScanHistoryItem;
import room.RoomDatabase;

public final class ScanHistoryDao_Impl implements ScanHistoryDao {
    private final RoomDatabase __db;

    public ScanHistoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public void insert(ScanHistoryItem item) {
        // The text goes in as a bound argument, not joined into the SQL, so quotes in it need no
        // escaping; a duplicate is ignored rather than thrown.
        __db.mOpenHelper.getWritableDatabase()
                .execSQL("INSERT OR IGNORE INTO `createHistoryList` (`createList`) VALUES (?)", item.text);
    }

    @Override
    public List<ScanHistoryItem> getAll() {
        List<ScanHistoryItem> items = new ArrayList<>();
        // The cursor is closed by try-with-resources even if a read throws; an empty table yields
        // an empty list.
        try (Cursor cursor = __db.mOpenHelper.getWritableDatabase()
                .query("SELECT `createList` FROM `createHistoryList` ORDER BY `id` DESC")) {
            while (cursor.moveToNext()) {
                ScanHistoryItem item = new ScanHistoryItem();
                item.text = cursor.getString(0);
                items.add(item);
            }
        }
        return items;
    }
}
