/*
 * Stores, removes, counts and reads SelectedItem rows in the SQLite table tbl_selected_items
 * through Room, grouping rows by their media_set_path value. The constructor builds one insertion
 * adapter and two shared delete statements on the given RoomDatabase, and every call reuses them.
 * Writes run inside a begin, mark-successful, end transaction, so a failure part-way leaves the
 * table unchanged. Reads bind the path to a pooled RoomSQLiteQuery, walk the cursor, and close the
 * cursor and release the query in finally blocks. Rows are returned in ascending id order, either
 * all at once or as one page.
 */
package com.huawei.gallery.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.huawei.gallery.data.SelectedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Each method asserts it is not inside a suspending transaction before it touches the database.
 */
public final class SelectedItemDao_Impl implements SelectedItemDao {
  /**
   * All statements, queries and transactions of this DAO go through this single database.
   */
  private final RoomDatabase __db;

  /**
   * Turns each SelectedItem into one INSERT, binding its 17 fields in the column order of the SQL
   * text.
   */
  private final EntityInsertionAdapter<SelectedItem> __insertionAdapterOfSelectedItem;

  /**
   * Delete by media set path; acquire hands out a statement and release returns it for the next
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Delete by both media set path and uri, pooled the same way as the single-key delete.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete_1;

  public SelectedItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSelectedItem = new EntityInsertionAdapter<SelectedItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL in place of an id of 0, so an unset id is not written as a
        // literal 0 key. OR ABORT makes a constraint conflict, such as a duplicate id, throw
        // rather than replace or skip the row.
        return "INSERT OR ABORT INTO `tbl_selected_items` (`id`,`media_set_path`,`share_time`,`uri`,`_data`,`_display_name`,`mime_type`,`orientation`,`group_id`,`device_id`,`remote_file_path`,`size`,`date_modified`,`latitude`,`longitude`,`date_taken`,`duration`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SelectedItem value) {
        // Placeholder 1 is id, and the numbers that follow must keep matching the column list in
        // createQuery.
        stmt.bindLong(1, value.id);
        // Each nullable string takes the bindNull branch when absent, so it is stored as SQL NULL.
        if (value.mediaSetPath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mediaSetPath);
        }
        stmt.bindLong(3, value.shareTime);
        if (value.uri == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.uri);
        }
        if (value.path == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.path);
        }
        if (value.displayName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.displayName);
        }
        if (value.mimeType == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.mimeType);
        }
        // Primitive fields are bound directly and are never null.
        stmt.bindLong(8, value.orientation);
        if (value.groupId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.groupId);
        }
        if (value.deviceId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.deviceId);
        }
        if (value.remoteFilePath == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.remoteFilePath);
        }
        stmt.bindLong(12, value.size);
        stmt.bindLong(13, value.dateModified);
        // Latitude and longitude keep their double precision through bindDouble.
        stmt.bindDouble(14, value.latitude);
        stmt.bindDouble(15, value.longitude);
        // Date taken and duration are read through getters, unlike the public fields above.
        stmt.bindLong(16, value.getDateTaken());
        stmt.bindLong(17, value.getDuration());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A NULL path never matches here, because media_set_path=NULL is not true in SQL.
        return "DELETE FROM tbl_selected_items WHERE media_set_path=?";
      }
    };
    this.__preparedStmtOfDelete_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both keys must match, so only entries for that uri under that media set are removed.
        return "DELETE FROM tbl_selected_items WHERE media_set_path=? AND uri=?";
      }
    };
  }

  @Override
  public List<Long> insert(final List<SelectedItem> selectedItems) {
    // Room throws here if called from within a suspending transaction on this thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row ids in the same order as the input list; an empty list inserts nothing
      // and yields an empty list.
      List<Long> _result = __insertionAdapterOfSelectedItem.insertAndReturnIdsList(selectedItems);
      // Reached only when every insert succeeded. An exception skips it, and endTransaction then
      // rolls back the whole batch, so no item in it is stored.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows were removed; a path with no rows returns 0.
   */
  @Override
  public int delete(final String mediaSetPath) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null path binds NULL, which matches no row, so the call returns 0 without error.
    if (mediaSetPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mediaSetPath);
    }
    // The statement is bound before the transaction starts; only execution is inside it.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, so the statement is not handed out again while still
      // in use.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public int delete(final String mediaSetPath, final String uri) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete_1.acquire();
    int _argIndex = 1;
    if (mediaSetPath == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mediaSetPath);
    }
    // Index 2 is the uri placeholder, the second ? in the query.
    _argIndex = 2;
    if (uri == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uri);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Same release order as the single-key delete: end the transaction first, then return the
      // statement.
      __preparedStmtOfDelete_1.release(_stmt);
    }
  }

  @Override
  public int getSelectedItemsCount(final String mediaSetPath) {
    // COUNT(*) gives one row even when nothing matches, e.g. 0 for an unknown path.
    final String _sql = "SELECT COUNT(*) FROM tbl_selected_items WHERE media_set_path=?";
    // Takes a query object from Room's pool sized for one argument; release in finally returns it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mediaSetPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mediaSetPath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The fallback of 0 covers a cursor with no first row, so the method never reads past an
      // empty cursor.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SelectedItem> getSelectedItems(final String mediaSetPath) {
    // ORDER BY id gives a stable order that the paged variant below shares.
    final String _sql = "SELECT * FROM tbl_selected_items WHERE media_set_path=? ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mediaSetPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mediaSetPath);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once, before the loop; a missing column throws instead of
      // reading a wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMediaSetPath = CursorUtil.getColumnIndexOrThrow(_cursor, "media_set_path");
      final int _cursorIndexOfShareTime = CursorUtil.getColumnIndexOrThrow(_cursor, "share_time");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "_data");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "_display_name");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfRemoteFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_file_path");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfDateTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "date_taken");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      // Pre-sizes the list to the row count; no matching rows give an empty list, not null.
      final List<SelectedItem> _result = new ArrayList<SelectedItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SelectedItem _item;
        _item = new SelectedItem();
        // Rows map field by field; string columns stored as NULL come back as null.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.mediaSetPath = _cursor.getString(_cursorIndexOfMediaSetPath);
        _item.shareTime = _cursor.getLong(_cursorIndexOfShareTime);
        _item.uri = _cursor.getString(_cursorIndexOfUri);
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _item.displayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.orientation = _cursor.getInt(_cursorIndexOfOrientation);
        _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.remoteFilePath = _cursor.getString(_cursorIndexOfRemoteFilePath);
        _item.size = _cursor.getLong(_cursorIndexOfSize);
        _item.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        // Date taken and duration are set through setters, mirroring the getters used when
        // binding.
        final long _tmpDateTaken;
        _tmpDateTaken = _cursor.getLong(_cursorIndexOfDateTaken);
        _item.setDateTaken(_tmpDateTaken);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query also run when a lookup above throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SelectedItem> getSelectedItems(final String mediaSetPath, final int offset,
      final int limit) {
    // LIMIT ?,? takes the offset first and then the count: offset 20 with limit 10 returns rows 21
    // to 30 in id order, and an offset past the end returns an empty list.
    final String _sql = "SELECT * FROM tbl_selected_items WHERE media_set_path=? ORDER BY id ASC LIMIT ?,?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (mediaSetPath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mediaSetPath);
    }
    _argIndex = 2;
    // Offset and limit are bound as longs to placeholders 2 and 3, after the path at 1.
    _statement.bindLong(_argIndex, offset);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The same column lookup as the unpaged read, so both methods fill items identically.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMediaSetPath = CursorUtil.getColumnIndexOrThrow(_cursor, "media_set_path");
      final int _cursorIndexOfShareTime = CursorUtil.getColumnIndexOrThrow(_cursor, "share_time");
      final int _cursorIndexOfUri = CursorUtil.getColumnIndexOrThrow(_cursor, "uri");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "_data");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "_display_name");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "group_id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfRemoteFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "remote_file_path");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfDateTaken = CursorUtil.getColumnIndexOrThrow(_cursor, "date_taken");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      // The capacity is at most limit, because the cursor holds only the requested page.
      final List<SelectedItem> _result = new ArrayList<SelectedItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SelectedItem _item;
        _item = new SelectedItem();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.mediaSetPath = _cursor.getString(_cursorIndexOfMediaSetPath);
        _item.shareTime = _cursor.getLong(_cursorIndexOfShareTime);
        _item.uri = _cursor.getString(_cursorIndexOfUri);
        _item.path = _cursor.getString(_cursorIndexOfPath);
        _item.displayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.orientation = _cursor.getInt(_cursorIndexOfOrientation);
        _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
        _item.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
        _item.remoteFilePath = _cursor.getString(_cursorIndexOfRemoteFilePath);
        _item.size = _cursor.getLong(_cursorIndexOfSize);
        _item.dateModified = _cursor.getLong(_cursorIndexOfDateModified);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final long _tmpDateTaken;
        _tmpDateTaken = _cursor.getLong(_cursorIndexOfDateTaken);
        // Date taken and duration again go through setters rather than direct field writes.
        _item.setDateTaken(_tmpDateTaken);
        final int _tmpDuration;
        _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and pooled query are freed here whether the read finishes or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
