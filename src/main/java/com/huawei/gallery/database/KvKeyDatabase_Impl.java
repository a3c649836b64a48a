/*
 * Room database with one table, tbl_keys, which holds an autoincrement id and the text columns
 * kv_key and info. createOpenHelper supplies a RoomOpenHelper delegate at version 1 that creates,
 * drops, validates and opens that schema, and stamps IDENTITY_HASH into room_master_table. The
 * invalidation tracker watches tbl_keys. kvKeyDao lazily builds one DAO instance shared by all
 * callers.
 */
package com.huawei.gallery.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.huawei.gallery.dao.KvKeyDao;
import com.huawei.gallery.dao.KvKeyDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database for schema version 1 with the table tbl_keys; Room.databaseBuilder finds it
 * by the name KvKeyDatabase_Impl.
 */
public final class KvKeyDatabase_Impl extends KvKeyDatabase {
  /**
   * Stored in room_master_table at creation and passed below as both the identity and legacy hash,
   * which RoomOpenHelper compares on each open.
   */
  private static final String IDENTITY_HASH = "d838b550e5a1d6d5135e7000e21c9210";

  /**
   * Volatile, so the unlocked first read in kvKeyDao sees a fully built DAO.
   */
  private volatile KvKeyDao _kvKeyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_keys` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `kv_key` TEXT, `info` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The master row uses a fixed id, and INSERT OR REPLACE keeps it as a single row holding
        // the hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tbl_keys`");
        // The callback list may be null when none were added; each callback is told only after
        // tbl_keys is dropped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the tracker starts and callbacks run, so both work on
        // it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Room's FTS sync triggers are dropped before any migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The columns must match createAllTables, or an existing file is refused.
        final HashMap<String, TableInfo.Column> _columnsTblKeys = new HashMap<String, TableInfo.Column>(3);
        // Arguments are name, type, notNull, primary-key position (1 for id, 0 otherwise) and no
        // default value.
        _columnsTblKeys.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblKeys.put("kv_key", new TableInfo.Column("kv_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblKeys.put("info", new TableInfo.Column("info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblKeys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblKeys = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblKeys = new TableInfo("tbl_keys", _columnsTblKeys, _foreignKeysTblKeys, _indicesTblKeys);
        final TableInfo _existingTblKeys = TableInfo.read(_db, "tbl_keys");
        // On a mismatch Room rejects the open with this message, which names the entity class and
        // shows expected and found table info.
        if (! _infoTblKeys.equals(_existingTblKeys)) {
          return new RoomOpenHelper.ValidationResult(false, "tbl_keys(com.huawei.gallery.data.KvKey).\n"
                  + " Expected:\n" + _infoTblKeys + "\n"
                  + " Found:\n" + _existingTblKeys);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The helper opens the file named in the configuration and routes its lifecycle to the
    // callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so only tbl_keys is tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tbl_keys");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tbl_keys`");
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally, so a failed DELETE still ends the transaction, rolled back because it was
      // never marked successful. VACUUM then runs only when no outer transaction is open.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public KvKeyDao kvKeyDao() {
    // Double-checked locking: the lock is taken only while the DAO is still null.
    if (_kvKeyDao != null) {
      return _kvKeyDao;
    } else {
      synchronized(this) {
        if(_kvKeyDao == null) {
          _kvKeyDao = new KvKeyDao_Impl(this);
        }
        return _kvKeyDao;
      }
    }
  }
}
