/*
 * Room implementation of ShareDatabase. It opens share.db at schema version 8, creates the
 * selected-items and selected-albums tables, checks an existing file's schema against the expected
 * columns, and creates each DAO lazily. Room's open helper drives the delegate: createAllTables
 * runs on a new file, dropAllTables runs on a destructive migration, onOpen runs after every open
 * and onValidateSchema checks the tables. The invalidation tracker watches both tables so that
 * writes to them notify observers.
 */
package com.huawei.gallery.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.huawei.gallery.dao.SelectedAlbumDao;
import com.huawei.gallery.dao.SelectedAlbumDao_Impl;
import com.huawei.gallery.dao.SelectedItemDao;
import com.huawei.gallery.dao.SelectedItemDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class ShareDatabase_Impl extends ShareDatabase {
  /**
   * Volatile so that the unlocked fast path in the DAO getters sees a fully built DAO.
   */
  private volatile SelectedAlbumDao _selectedAlbumDao;

  private volatile SelectedItemDao _selectedItemDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 8 is the schema version. If the stored version differs and no migration is registered, the
    // fallback enabled in ShareDatabase drops and recreates both tables, and their rows are lost.
    // The first hash argument below must equal the one written into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each column's type, NOT NULL flag and primary-key position must match the TableInfo
        // built in onValidateSchema; changing one side without the other makes validation fail on
        // open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_selected_items` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `media_set_path` TEXT, `share_time` INTEGER NOT NULL, `uri` TEXT, `_data` TEXT, `_display_name` TEXT, `mime_type` TEXT, `orientation` INTEGER NOT NULL, `group_id` TEXT, `device_id` TEXT, `remote_file_path` TEXT, `size` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `date_taken` INTEGER NOT NULL, `duration` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_selected_albums` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `share_key` TEXT, `share_time` INTEGER NOT NULL, `media_set_path` TEXT, `album_name` TEXT)");
        // Room reads the identity hash stored here on open and compares it with the expected hash
        // to detect a schema change made without a version bump.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '06e465b5abf296ba4f2aa8aea63002b0')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `tbl_selected_items`");
        _db.execSQL("DROP TABLE IF EXISTS `tbl_selected_albums`");
        // mCallbacks holds callbacks registered on the builder and may be null when none were
        // added, hence the guard.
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
        // The connection is stored before the invalidation tracker is set up, because the tracker
        // works through this database.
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
        // Removes FTS sync triggers before any migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 17 matches the column count. In each Column, the fourth argument is the
        // primary-key position: 1 for id, 0 for every column outside the key.
        final HashMap<String, TableInfo.Column> _columnsTblSelectedItems = new HashMap<String, TableInfo.Column>(17);
        _columnsTblSelectedItems.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedItems.put("media_set_path", new TableInfo.Column("media_set_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedItems.put("share_time", new TableInfo.Column("share_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedItems.put("uri", new TableInfo.Column("uri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedItems.put("_data", new TableInfo.Column("_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedItems.put("_display_name", new TableInfo.Column("_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedItems.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedItems.put("orientation", new TableInfo.Column("orientation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedItems.put("group_id", new TableInfo.Column("group_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedItems.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedItems.put("remote_file_path", new TableInfo.Column("remote_file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedItems.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedItems.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedItems.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedItems.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedItems.put("date_taken", new TableInfo.Column("date_taken", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedItems.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblSelectedItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblSelectedItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblSelectedItems = new TableInfo("tbl_selected_items", _columnsTblSelectedItems, _foreignKeysTblSelectedItems, _indicesTblSelectedItems);
        // Reads the real schema from the SQLite file. Equality compares columns, foreign keys and
        // indices, so an extra index on disk also counts as a mismatch.
        final TableInfo _existingTblSelectedItems = TableInfo.read(_db, "tbl_selected_items");
        if (! _infoTblSelectedItems.equals(_existingTblSelectedItems)) {
          // A false result makes Room stop opening the database, with this expected-versus-found
          // text as the message.
          return new RoomOpenHelper.ValidationResult(false, "tbl_selected_items(com.huawei.gallery.data.SelectedItem).\n"
                  + " Expected:\n" + _infoTblSelectedItems + "\n"
                  + " Found:\n" + _existingTblSelectedItems);
        }
        final HashMap<String, TableInfo.Column> _columnsTblSelectedAlbums = new HashMap<String, TableInfo.Column>(5);
        _columnsTblSelectedAlbums.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedAlbums.put("share_key", new TableInfo.Column("share_key", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedAlbums.put("share_time", new TableInfo.Column("share_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedAlbums.put("media_set_path", new TableInfo.Column("media_set_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblSelectedAlbums.put("album_name", new TableInfo.Column("album_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblSelectedAlbums = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblSelectedAlbums = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblSelectedAlbums = new TableInfo("tbl_selected_albums", _columnsTblSelectedAlbums, _foreignKeysTblSelectedAlbums, _indicesTblSelectedAlbums);
        final TableInfo _existingTblSelectedAlbums = TableInfo.read(_db, "tbl_selected_albums");
        if (! _infoTblSelectedAlbums.equals(_existingTblSelectedAlbums)) {
          return new RoomOpenHelper.ValidationResult(false, "tbl_selected_albums(com.huawei.gallery.data.SelectedAlbum).\n"
                  + " Expected:\n" + _infoTblSelectedAlbums + "\n"
                  + " Found:\n" + _existingTblSelectedAlbums);
        }
        // Both tables matched, so the open continues.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "06e465b5abf296ba4f2aa8aea63002b0", "49dcc9ad6206ce28444ffb592b60a24b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the database configuration; the helper is returned unopened, and Room
    // opens it on first use.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the entity table names, or writes to a table would not trigger
    // invalidation for observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tbl_selected_items","tbl_selected_albums");
  }

  @Override
  public void clearAllTables() {
    // ShareDatabase's builder does not allow main-thread queries, so a call from the main thread
    // fails here before anything is deleted.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `tbl_selected_items`");
      _db.execSQL("DELETE FROM `tbl_selected_albums`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the changes into the main file.
      // VACUUM runs only outside a transaction because SQLite rejects it inside one, for example
      // when the caller still holds an outer transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SelectedItemDao selectedItemDao() {
    // Fast path without a lock once the DAO exists; the volatile read makes it safe to return.
    if (_selectedItemDao != null) {
      return _selectedItemDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so two threads that both saw null create only one DAO.
        if(_selectedItemDao == null) {
          _selectedItemDao = new SelectedItemDao_Impl(this);
        }
        return _selectedItemDao;
      }
    }
  }

  @Override
  public SelectedAlbumDao selectedAlbumDao() {
    if (_selectedAlbumDao != null) {
      return _selectedAlbumDao;
    } else {
      synchronized(this) {
        // Same double-checked creation as selectedItemDao, locking on this database object.
        if(_selectedAlbumDao == null) {
          _selectedAlbumDao = new SelectedAlbumDao_Impl(this);
        }
        return _selectedAlbumDao;
      }
    }
  }
}
