/*
 * Runs the scan history SQL directly on the database's writable handle and maps each row to a new
 * ScanRecord in query order.
 */
package dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import record.ScanRecord;
import room.RoomDatabase;

public final class CreateHistoryDao_Impl implements CreateHistoryDao {
    private final RoomDatabase __db;

    public CreateHistoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    public void insert(ScanRecord record) {
        // INSERT OR IGNORE drops a row that breaks a unique constraint, so storing an existing
        // display text again leaves the table unchanged and does not throw.
        __db.mOpenHelper.getWritableDatabase().execSQL(
                "INSERT OR IGNORE INTO `scanHistoryList` (`parseList`, `rawList`) VALUES (?, ?)",
                record.displayResult, record.scanText);
    }

    @Override
    public List<ScanRecord> getAll() {
        List<ScanRecord> records = new ArrayList<>();
        try (Cursor cursor = __db.mOpenHelper.getWritableDatabase()
                .query("SELECT `parseList`, `rawList` FROM `scanHistoryList` ORDER BY `id` DESC")) {
            // Column indexes 0 and 1 follow the SELECT list order; try-with-resources closes the
            // cursor even if a read fails, and an empty table yields an empty list.
            while (cursor.moveToNext()) {
                ScanRecord record = new ScanRecord();
                record.displayResult = cursor.getString(0);
                record.scanText = cursor.getString(1);
                records.add(record);
            }
        }
        return records;
    }
}
