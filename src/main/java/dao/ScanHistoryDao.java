/*
 * Data-access contract for creator history items: one call adds an item, the other reads them all.
 */
package dao;

import java.util.List;

import model.ScanHistoryItem;

/**
 * The creator history, kept in createHistoryList(createList). A text already stored is not stored
 * again; getAll lists the newest first.
 */
public interface ScanHistoryDao {
    void insert(ScanHistoryItem item);

    List<ScanHistoryItem> getAll();
}
