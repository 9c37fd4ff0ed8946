package com.ralnezo.qrcodescanner.db;

import dao.CreateHistoryDao;
import dao.ScanHistoryDao;

import w0.m_2;

/**
 * Declares the two DAOs; AppDatabase_Impl supplies both.
 */
public abstract class AppDatabase extends m_2 {
    public abstract ScanHistoryDao scanHistoryDao();
    public abstract CreateHistoryDao createHistoryDao();
}
