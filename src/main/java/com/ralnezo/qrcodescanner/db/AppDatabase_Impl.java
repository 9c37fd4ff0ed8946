/*
 * Concrete database: it builds the open helper that creates and validates two tables,
 * scanHistoryList and createHistoryList, each with a unique index on its text column.
 * createOpenHelper wires a delegate: createAllTables builds the tables on a new database, and
 * onValidateSchema compares the expected layout with what is on disk. The invalidation tracker
 * watches the same two tables. Each DAO getter builds its instance once, under the instance lock,
 * and caches it in a volatile field.
 */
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
import room.InvalidationTracker;
import room.RoomOpenHelper;
import room.TableInfo;
import sqlite.FrameworkSQLiteDatabase;
import sqlite.FrameworkSQLiteOpenHelper;
import sqlite.FrameworkSQLiteOpenHelperFactory;
import sqlite.SupportSQLiteOpenHelper;

public final class  AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that a DAO assigned inside the synchronized block is seen by threads that read
   * this field on the unlocked fast path.
   */
  public volatile ScanHistoryDao_Impl _scanHistoryDao;

  public volatile CreateHistoryDao_Impl _createHistoryDao;

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate() {
      @Override
      public final void createAllTables(FrameworkSQLiteDatabase _db) {
        // The unique index rejects a second row with the same parseList unless the insert names a
        // conflict strategy; several rows with a null parseList are still allowed, because SQLite
        // treats NULLs as distinct in a unique index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `scanHistoryList` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parseList` TEXT, `rawList` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_scanHistoryList_parseList` ON `scanHistoryList` (`parseList`)");
        // createList follows the same rule: one row per distinct non-null value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `createHistoryList` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `createList` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_createHistoryList_createList` ON `createHistoryList` (`createList`)");
        // The schema identity hash is kept in a single row with a fixed id, so INSERT OR REPLACE
        // overwrites it rather than adding rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4d80bd57a4a4dddf44c3a807ef7ab02a')");
      }

      @Override
      public final RoomOpenHelper.ValidationResult onValidateSchema(FrameworkSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsScanHistoryList = new HashMap<String, TableInfo.Column>(3);
        // id is described with true and position 1, and the text columns with false and 0,
        // matching the NOT NULL primary key and the nullable columns in the CREATE statements.
        _columnsScanHistoryList.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsScanHistoryList.put("parseList", new TableInfo.Column("parseList", "TEXT", false, 0, null, 1));
        _columnsScanHistoryList.put("rawList", new TableInfo.Column("rawList", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysScanHistoryList = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesScanHistoryList = new HashSet<TableInfo.Index>(1);
        _indicesScanHistoryList.add(new TableInfo.Index("index_scanHistoryList_parseList", true, Arrays.asList("parseList"), Arrays.asList("ASC")));
        final TableInfo _infoScanHistoryList = new TableInfo("scanHistoryList", _columnsScanHistoryList, _foreignKeysScanHistoryList, _indicesScanHistoryList);
        // Reads the table as it exists on disk. Any difference in columns, foreign keys or indices
        // returns a failed result whose message shows both layouts, and the second table is then
        // not checked.
        final TableInfo _existingScanHistoryList = TableInfo.read(_db, "scanHistoryList");
        if (!_infoScanHistoryList.equals(_existingScanHistoryList)) {
          return new RoomOpenHelper.ValidationResult("scanHistoryList(com.ralnezo.qrcodescanner.db.ScanHistoryList).\n"
                  + " Expected:\n" + _infoScanHistoryList + "\n"
                  + " Found:\n" + _existingScanHistoryList, false);
        }
        final HashMap<String, TableInfo.Column> _columnsCreateHistoryList = new HashMap<String, TableInfo.Column>(2);
        _columnsCreateHistoryList.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCreateHistoryList.put("createList", new TableInfo.Column("createList", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysCreateHistoryList = new HashSet(0);
        final HashSet<TableInfo.Index> _indicesCreateHistoryList = new HashSet<TableInfo.Index>(1);
        _indicesCreateHistoryList.add(new TableInfo.Index("index_createHistoryList_createList", true, Arrays.asList("createList"), Arrays.asList("ASC")));
        final TableInfo _infoCreateHistoryList = new TableInfo("createHistoryList", _columnsCreateHistoryList, _foreignKeysCreateHistoryList, _indicesCreateHistoryList);
        final TableInfo _existingCreateHistoryList = TableInfo.read(_db, "createHistoryList");
        if (!_infoCreateHistoryList.equals(_existingCreateHistoryList)) {
          return new RoomOpenHelper.ValidationResult("createHistoryList(com.ralnezo.qrcodescanner.db.CreateHistoryList).\n"
                  + " Expected:\n" + _infoCreateHistoryList + "\n"
                  + " Found:\n" + _existingCreateHistoryList, false);
        }
        // Reached only when both tables match their expected layouts.
        return new RoomOpenHelper.ValidationResult(null, true);
      }
    });
    final Context _context = config.context;
    // The helper needs a context, so a missing one throws before any database is opened.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // fails fast when no open helper factory is set
    config.sqliteOpenHelperFactory.getClass();
    return new FrameworkSQLiteOpenHelper(_context, config.name, _openCallback, false);
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // With empty shadow and view maps, only the two named base tables are tracked for change
    // notifications.
    final HashMap _shadowTablesMap = new HashMap(0);
    final HashMap _viewTables = new HashMap(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "scanHistoryList", "createHistoryList");
  }

  @Override
  public final List<Migration> getAutoMigrations() {
    // No automatic migrations are declared, so the list is empty.
    return Arrays.asList();
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Both DAOs are registered with empty lists, so neither requires a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CreateHistoryDao.class, Collections.emptyList());
    _typeConvertersMap.put(ScanHistoryDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final ScanHistoryDao scanHistoryDao() {
    // The fast path returns the cached DAO without locking. On first use the lock is taken and the
    // null check repeated, so two threads racing here still build only one instance.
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

  @Override
  public final CreateHistoryDao createHistoryDao() {
    // Same double-checked creation as scanHistoryDao, guarded by the same instance lock.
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
