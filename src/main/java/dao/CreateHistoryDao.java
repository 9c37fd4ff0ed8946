/*
 * Data-access contract for scan records: one call adds a record, the other reads them all.
 */
package dao;

import java.util.List;

import record.ScanRecord;

/**
 * The scan history, kept in scanHistoryList(parseList = displayResult, rawList = scanText). A
 * display text already stored is not stored again; getAll lists the newest first.
 */
public interface CreateHistoryDao {
    void insert(ScanRecord record);

    List<ScanRecord> getAll();
}
