package com.ralnezo.qrcodescanner.db;

import android.content.Context;

import dao.CreateHistoryDao;
import dao.CreateHistoryDao_Impl;
import dao.ScanHistoryDao;
import dao.ScanHistoryDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import migration.AutoMigrationSpec;
import migration.Migration;
import room.DatabaseConfiguration;
import sqlite.FrameworkSQLiteOpenHelperFactory;
import w0.h_2;
import w0.n_2;

public final class  AppDatabase_Impl extends AppDatabase {
  public volatile ScanHistoryDao_Impl _scanHistoryDao;

  public volatile CreateHistoryDao_Impl _createHistoryDao;

  @Override
  public final a1.b_2 createOpenHelper(DatabaseConfiguration config) {
    // The creation callback makes both tables. The unique index on parseList and createList lets
    // each text value appear at most once per table.
    n_2 _openCallback = new n_2(config, new n_2.a_2() {
      @Override
      public final void a(b1.a_2 _db) {
        _db.c("CREATE TABLE IF NOT EXISTS `scanHistoryList` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parseList` TEXT, `rawList` TEXT)");
        _db.c("CREATE UNIQUE INDEX IF NOT EXISTS `index_scanHistoryList_parseList` ON `scanHistoryList` (`parseList`)");
        _db.c("CREATE TABLE IF NOT EXISTS `createHistoryList` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `createList` TEXT)");
        _db.c("CREATE UNIQUE INDEX IF NOT EXISTS `index_createHistoryList_createList` ON `createHistoryList` (`createList`)");
        _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores this schema's identity hash. Any change to the tables or indexes above
        // needs a new hash here.
        _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4d80bd57a4a4dddf44c3a807ef7ab02a')");
      }

      // Checks the tables on disk against the expected columns and indexes. The first table that
      // differs returns a result carrying the Expected and Found text with false. Only when both
      // tables match is true returned.
      @Override
      public final n_2.b_2 b(b1.a_2 _db) {
        final HashMap<String, y0.c_2.a_2> _columnsScanHistoryList = new HashMap<String, y0.c_2.a_2>(3);
        _columnsScanHistoryList.put("id", new y0.c_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsScanHistoryList.put("parseList", new y0.c_2.a_2("parseList", "TEXT", false, 0, null, 1));
        _columnsScanHistoryList.put("rawList", new y0.c_2.a_2("rawList", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysScanHistoryList = new HashSet(0);
        final HashSet<y0.c_2.d> _indicesScanHistoryList = new HashSet<y0.c_2.d>(1);
        _indicesScanHistoryList.add(new y0.c_2.d("index_scanHistoryList_parseList", true, Arrays.asList("parseList"), Arrays.asList("ASC")));
        final y0.c_2 _infoScanHistoryList = new y0.c_2("scanHistoryList", _columnsScanHistoryList, _foreignKeysScanHistoryList, _indicesScanHistoryList);
        final y0.c_2 _existingScanHistoryList = y0.c_2.a(_db, "scanHistoryList");
        // Both column and index sets take part in this comparison. A column renamed or an index
        // dropped on disk fails here.
        if (!_infoScanHistoryList.equals(_existingScanHistoryList)) {
          return new n_2.b_2("scanHistoryList(com.ralnezo.qrcodescanner.db.ScanHistoryList).\n"
                  + " Expected:\n" + _infoScanHistoryList + "\n"
                  + " Found:\n" + _existingScanHistoryList, false);
        }
        final HashMap<String, y0.c_2.a_2> _columnsCreateHistoryList = new HashMap<String, y0.c_2.a_2>(2);
        _columnsCreateHistoryList.put("id", new y0.c_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsCreateHistoryList.put("createList", new y0.c_2.a_2("createList", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysCreateHistoryList = new HashSet(0);
        final HashSet<y0.c_2.d> _indicesCreateHistoryList = new HashSet<y0.c_2.d>(1);
        _indicesCreateHistoryList.add(new y0.c_2.d("index_createHistoryList_createList", true, Arrays.asList("createList"), Arrays.asList("ASC")));
        final y0.c_2 _infoCreateHistoryList = new y0.c_2("createHistoryList", _columnsCreateHistoryList, _foreignKeysCreateHistoryList, _indicesCreateHistoryList);
        final y0.c_2 _existingCreateHistoryList = y0.c_2.a(_db, "createHistoryList");
        if (!_infoCreateHistoryList.equals(_existingCreateHistoryList)) {
          return new n_2.b_2("createHistoryList(com.ralnezo.qrcodescanner.db.CreateHistoryList).\n"
                  + " Expected:\n" + _infoCreateHistoryList + "\n"
                  + " Found:\n" + _existingCreateHistoryList, false);
        }
        return new n_2.b_2(null, true);
      }
    });
    final Context _context = config.context;
    // A null context is rejected before any open helper is built.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // fails fast when no open helper factory is set
    ((FrameworkSQLiteOpenHelperFactory) config.sqliteOpenHelperFactory).getClass();
    return new b1.b_2(_context, config.name, _openCallback, false);
  }

  @Override
  public final h_2 createInvalidationTracker() {
    final HashMap _columnsScanHistoryList = new HashMap(0);
    final HashMap _columnsCreateHistoryList = new HashMap(0);
    return new h_2(this, _columnsScanHistoryList, _columnsCreateHistoryList, "scanHistoryList", "createHistoryList");
  }

  @Override
  public final List<Migration> getAutoMigrations() {
    return Arrays.asList();
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CreateHistoryDao.class, Collections.emptyList());
    _typeConvertersMap.put(ScanHistoryDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  /**
   * Double-checked locking. The volatile field lets the unlocked first read see only a fully built
   * DAO. The re-check inside the lock ensures that one instance is ever created per database.
   */
  @Override
  public final ScanHistoryDao scanHistoryDao() {
    if (_scanHistoryDao != null) {
      return _scanHistoryDao;
    } else {
      synchronized(this) {
        if(_scanHistoryDao == null) {
          _scanHistoryDao = new ScanHistoryDao_Impl(this);
        }
        return _scanHistoryDao;
      }
    }
  }

  /**
   * Same double-checked pattern as scanHistoryDao, so there is a single CreateHistoryDao_Impl per
   * database.
   */
  @Override
  public final CreateHistoryDao createHistoryDao() {
    if (_createHistoryDao != null) {
      return _createHistoryDao;
    } else {
      synchronized(this) {
        if(_createHistoryDao == null) {
          _createHistoryDao = new CreateHistoryDao_Impl(this);
        }
        return _createHistoryDao;
      }
    }
  }
}
