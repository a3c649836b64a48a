/*
 * Runs the selected-album operations against a Room database. Batch inserts go through a reusable
 * insertion adapter, and share deletes go through a shared statement; both run inside their own
 * transaction. Both queries filter by share key, sort by id, map each cursor row into a new
 * SelectedAlbum, and close the cursor and release the query in finally. Each method asserts that
 * it is not called from inside a suspending transaction.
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

import com.huawei.gallery.data.SelectedAlbum;

import java.util.ArrayList;
import java.util.List;

public final class SelectedAlbumDao_Impl implements SelectedAlbumDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<SelectedAlbum> __insertionAdapterOfSelectedAlbum;
    /**
     * Holds the delete-by-share-key statement, which is handed out by acquire and returned by
     * release so calls can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public SelectedAlbumDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfSelectedAlbum =
                new SelectedAlbumInsertionAdapter(this, roomDatabase);
        this.__preparedStmtOfDelete = new SelectedAlbumDeleteStatement(this, roomDatabase);
    }

    @Override
    public List<Long> insert(List<SelectedAlbum> list) {
        this.__db.assertNotSuspendingTransaction();
        // The whole list is inserted in one transaction. If any record aborts on a conflict, the
        // exception skips setTransactionSuccessful and the entire batch is rolled back. The
        // returned ids follow the order of the input list, and an empty list returns an empty
        // list.
        this.__db.beginTransaction();
        try {
            List<Long> insertAndReturnIdsList = this.__insertionAdapterOfSelectedAlbum.insertAndReturnIdsList(list);
            this.__db.setTransactionSuccessful();
            return insertAndReturnIdsList;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int delete(String shareKey) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__preparedStmtOfDelete.acquire();
        // A null share key is bound as SQL NULL. Because share_key=NULL never matches, nothing is
        // deleted and 0 is returned.
        if (shareKey == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, shareKey);
        }
        this.__db.beginTransaction();
        try {
            int executeUpdateDelete = acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.__db.endTransaction();
            // The statement is released after endTransaction, even when the delete throws, so it
            // stays available to the next caller.
            this.__preparedStmtOfDelete.release(acquire);
        }
    }

    @Override
    public List<SelectedAlbum> getSelectedAlbums(String shareKey) {
        // Returns every album of the share, ordered by id, with no paging. A null share key
        // matches no rows and returns an empty list.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM tbl_selected_albums WHERE share_key=? ORDER BY id ASC", 1);
        if (shareKey == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, shareKey);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            // Columns are found by name, so a schema without one of these five columns throws
            // before any row is read.
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "share_key");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "share_time");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "media_set_path");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "album_name");
            // The list is pre-sized to the cursor's row count.
            ArrayList<SelectedAlbum> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                SelectedAlbum selectedAlbum = new SelectedAlbum();
                selectedAlbum.id = query.getInt(columnIndexOrThrow);
                selectedAlbum.shareKey = query.getString(columnIndexOrThrow2);
                // share_time is read as a long, matching the long value the insertion adapter
                // binds.
                selectedAlbum.shareTime = query.getLong(columnIndexOrThrow3);
                selectedAlbum.mediaSetPath = query.getString(columnIndexOrThrow4);
                selectedAlbum.albumName = query.getString(columnIndexOrThrow5);
                arrayList.add(selectedAlbum);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public List<SelectedAlbum> getSelectedAlbums(String shareKey, int offset, int limit) {
        // Placeholders are bound in the order they appear: share key at 1, then offset at 2 and
        // count at 3. For example, offset 5 with limit 5 returns the 6th to 10th albums of that
        // share in ascending id order.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM tbl_selected_albums WHERE share_key=? ORDER BY id ASC LIMIT ?,?", 3);
        if (shareKey == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, shareKey);
        }
        acquire.bindLong(2, offset);
        acquire.bindLong(3, limit);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "share_key");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "share_time");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "media_set_path");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "album_name");
            // Each matching row becomes one SelectedAlbum, filled field by field from the indexes
            // found above.
            ArrayList<SelectedAlbum> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                SelectedAlbum selectedAlbum = new SelectedAlbum();
                selectedAlbum.id = query.getInt(columnIndexOrThrow);
                selectedAlbum.shareKey = query.getString(columnIndexOrThrow2);
                selectedAlbum.shareTime = query.getLong(columnIndexOrThrow3);
                selectedAlbum.mediaSetPath = query.getString(columnIndexOrThrow4);
                selectedAlbum.albumName = query.getString(columnIndexOrThrow5);
                arrayList.add(selectedAlbum);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }
}
