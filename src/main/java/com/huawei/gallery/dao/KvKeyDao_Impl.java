/*
 * Runs the tbl_keys operations against a Room database. Writes go through a reusable insertion
 * adapter or a shared delete statement inside their own transaction. Reads run a pooled query, map
 * each cursor row into a new KvKey, and always close the cursor and release the query. Each method
 * first asserts that it is not called from inside a suspending transaction. The two helper
 * statements are built once in the constructor and kept for the life of this object.
 */
package com.huawei.gallery.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.huawei.gallery.data.KvKey;

import java.util.ArrayList;
import java.util.List;

public final class KvKeyDao_Impl implements KvKeyDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<KvKey> __insertionAdapterOfKvKey;
    /**
     * Holds the single-key delete statement, which is handed out by acquire and returned by
     * release so calls can reuse it.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public KvKeyDao_Impl(RoomDatabase roomDatabase) {
        this.__db = roomDatabase;
        this.__insertionAdapterOfKvKey =
                new KvKeyInsertionAdapter(this, roomDatabase);
        this.__preparedStmtOfDelete = new KvKeyDeleteStatement(this, roomDatabase);
    }

    @Override
    public long insert(KvKey kvKey) {
        this.__db.assertNotSuspendingTransaction();
        // Marking the transaction successful before endTransaction commits the row. An exception
        // skips that mark, so endTransaction rolls the insert back and the exception reaches the
        // caller. The returned value is the rowid of the inserted row.
        this.__db.beginTransaction();
        try {
            long insertAndReturnId = this.__insertionAdapterOfKvKey.insertAndReturnId(kvKey);
            this.__db.setTransactionSuccessful();
            return insertAndReturnId;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public int delete(String key) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__preparedStmtOfDelete.acquire();
        // bindString does not take null, so a null key is bound as SQL NULL. Because kv_key=NULL
        // is never true in SQL, that call deletes nothing and returns 0.
        if (key == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, key);
        }
        this.__db.beginTransaction();
        try {
            int executeUpdateDelete = acquire.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.__db.endTransaction();
            // The statement is released after the transaction ends, even on failure, so the next
            // delete can acquire it again.
            this.__preparedStmtOfDelete.release(acquire);
        }
    }

    @Override
    public int getKeyCount() {
        int i;
        // COUNT(*) always yields exactly one row. The fallback to 0 only covers a cursor that has
        // no first row.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM tbl_keys", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            if (query.moveToFirst()) {
                i = query.getInt(0);
            } else {
                i = 0;
            }
            return i;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public List<KvKey> getKeys(int offset, int limit) {
        // SQLite reads LIMIT a,b as offset a and count b. For example, offset 20 with limit 10
        // returns the 21st to 30th rows in ascending id order. SQLite treats a negative count as
        // no upper bound.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM tbl_keys ORDER BY id ASC LIMIT ?,?", 2);
        acquire.bindLong(1, offset);
        acquire.bindLong(2, limit);
        this.__db.assertNotSuspendingTransaction();
        Cursor query = DBUtil.query(this.__db, acquire, false, null);
        try {
            // Columns are looked up by name, so a missing column throws instead of reading from a
            // wrong index.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "kv_key");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "info");
            // The list is sized from the cursor's row count, so adding the rows never makes it
            // grow.
            ArrayList<KvKey> arrayList = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                KvKey kvKey = new KvKey();
                kvKey.id = query.getInt(columnIndexOrThrow);
                kvKey.key = query.getString(columnIndexOrThrow2);
                kvKey.info = query.getString(columnIndexOrThrow3);
                arrayList.add(kvKey);
            }
            return arrayList;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public int delete(String[] keys) {
        this.__db.assertNotSuspendingTransaction();
        // One placeholder is built per key, so three keys give IN (?,?,?). The keys are then bound
        // in array order starting at index 1. The SQL text depends on the array length, so this
        // statement is compiled on each call instead of being shared. A null array throws at
        // keys.length.
        StringBuilder newStringBuilder = StringUtil.newStringBuilder();
        newStringBuilder.append("DELETE FROM tbl_keys WHERE kv_key IN (");
        StringUtil.appendPlaceholders(newStringBuilder, keys.length);
        newStringBuilder.append(")");
        SupportSQLiteStatement compileStatement = this.__db.compileStatement(newStringBuilder.toString());
        int i = 1;
        for (String key : keys) {
            if (key == null) {
                compileStatement.bindNull(i);
            } else {
                compileStatement.bindString(i, key);
            }
            i++;
        }
        this.__db.beginTransaction();
        try {
            // Returns the total number of rows removed across all keys that matched.
            int executeUpdateDelete = compileStatement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            this.__db.endTransaction();
        }
    }
}
