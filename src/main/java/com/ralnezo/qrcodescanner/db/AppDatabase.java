/*
 * Declares the database type that hands out the two history DAOs, one for scanned codes and one
 * for created codes.
 */
package com.ralnezo.qrcodescanner.db;

import dao.CreateHistoryDao;
import dao.ScanHistoryDao;

import room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract ScanHistoryDao scanHistoryDao();
    public abstract CreateHistoryDao createHistoryDao();
}
