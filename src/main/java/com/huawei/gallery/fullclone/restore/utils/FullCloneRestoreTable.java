/*
 * Copies one table's rows from the clone backup database into the live gallery through its content
 * URI, in batches. processRestoreTable runs a guarded sequence: it skips if the table's done flag
 * is set in preferences, otherwise it clears the target, copies, then sets the flag;
 * processRestoreComplete clears the flag again. Only columns present in both databases are copied.
 * Subclasses change behaviour through the protected hooks needClearTable,
 * refreshDataBeforeRestore, batchInsert and isNeedStorageStartId; the last turns on persisting the
 * batch offset, so the next run starts from the saved position.
 */
package com.huawei.gallery.fullclone.restore.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.provider.GalleryDatabaseHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FullCloneRestoreTable {
    private static final String TAG = LogTags.getGalleryFullCloneTag(FullCloneRestoreTable.class
                    .getSimpleName());

    private static final String RESTORE_DONE_SUFFIX = "_restore_done";
    private static final String RESTORE_START_ID_SUFFIX = "_start_id";

    /**
     * Offset of the next backup row to read. It is loaded by getStartId when a copy starts,
     * advanced by each batch size, and reset by processRestoreComplete.
     */
    private int mStartId = 0;

    protected String mTableName;
    protected Uri mUri;
    protected final Context mContext;

    public FullCloneRestoreTable(Context context, String tableName, Uri uri) {
        mContext = context;
        mTableName = tableName;
        mUri = uri;
    }

    /**
     * By default deletes every row behind mUri, since a null selection matches all rows.
     */
    protected void processBeforeRestoreTable() {
        if (needClearTable()) {
            GalleryDatabaseUtils.delete(mContext.getContentResolver(), mUri, null, null);
        }
    }

    /**
     * The done flag is set even when restoreTable returned early because the backup database or
     * the shared columns were missing, so such a table is not retried until
     * processRestoreComplete.
     */
    public void processRestoreTable() {
        GalleryLog.debug(TAG, "start restoreTable table :" + mTableName);
        if (hasRestoredTable()) {
            GalleryLog.debug(TAG, "no need restoreTable table :" + mTableName);
            return;
        }
        processBeforeRestoreTable();
        restoreTable();
        processAfterRestoreTable();
        GalleryLog.debug(TAG, "restoreTable table complete:" + mTableName);
    }

    /**
     * The loop ends only on an empty batch. For example, with 1200 rows and batches of 500 read
     * from offset 0, mStartId goes to 500, 1000 and 1200, and the fourth query returns nothing.
     */
    protected void restoreTable() {
        if (!FullCloneDbUtils.getCloneReadableDatabase(mContext).isPresent()) {
            GalleryLog.debug(TAG, " restoreTable " + mTableName
                    + "failed! mContext is null");
            return;
        }
        SQLiteDatabase backupDb = FullCloneDbUtils.getCloneReadableDatabase(mContext).get();

        List<FullCloneDbUtils.ColumnObject> columns =
                getColumnObjectInfo(backupDb, mTableName);
        if (columns.size() == 0) {
            return;
        }
        mStartId = getStartId();
        while (true) {
            ContentValues[] values =
                    FullCloneDbUtils.batchQueryContentValues(backupDb, mTableName,
                            mStartId, columns);
            int count = values.length;
            GalleryLog.debug(TAG, "restore " + mTableName + " start:" + mStartId +
                    " size:" + count);
            if (count == 0) {
                break;
            }
            // The offset advances by the raw batch size before refreshDataBeforeRestore runs, so
            // rows a subclass drops or adds do not shift the next query.
            mStartId += count;
            values = refreshDataBeforeRestore(values);
            batchInsert(values);
            // Saved only after the insert, so a stored offset never skips rows that were not yet
            // inserted.
            storageStartId(mStartId);
        }
    }

    /**
     * Hook for subclasses to rewrite rows before insertion; the default passes them through
     * unchanged.
     */
    protected ContentValues[] refreshDataBeforeRestore(ContentValues[] values) {
        return values;
    }

    /**
     * Rows still to copy are the backup total minus the in-memory offset, which is zero until
     * restoreTable has run in this instance. Returns zero once the table is marked done.
     */
    public int getRestoreRowNum() {
        if (!FullCloneDbUtils.getCloneReadableDatabase(mContext).isPresent()) {
            GalleryLog.debug(TAG, " getRestoreRowNum " + mTableName
                    + "failed! mContext is null");
            return 0;
        }
        if (hasRestoredTable()) {
            GalleryLog.debug(TAG, "no restore num. table :" + mTableName);
            return 0;
        }
        SQLiteDatabase backupDb = FullCloneDbUtils.getCloneReadableDatabase(mContext).get();
        int count = GalleryDatabaseUtils.queryCount(backupDb, mTableName, null, null);
        GalleryLog.debug(TAG, "table:" + mTableName + " count:" + count);
        return count - mStartId;
    }

    private List<String> getColumnNameList(SQLiteDatabase database, String tableName) {
        List<String> name = new ArrayList<String>();
        String cmd = "pragma table_info(" + tableName + ")";
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(database, cmd, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    name.add(cursor.getString(columnIndex));
                }
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return name;
    }

    /**
     * If the gallery database cannot be opened, the backup columns are returned unfiltered. If the
     * live table has no columns, an empty list makes restoreTable stop. Otherwise backup columns
     * absent from the live table are removed in place through the iterator, so inserts only name
     * columns the target has.
     */
    private List<FullCloneDbUtils.ColumnObject> getColumnObjectInfo(
            SQLiteDatabase database, String tableName) {
        List<FullCloneDbUtils.ColumnObject> columns =
                FullCloneDbUtils.getColumnObjectInfo(database, tableName);
        if (!FullCloneDbUtils.getGalleryDataBase(mContext).isPresent()) {
            GalleryLog.warning(TAG, "getColumnObjectInfo get db failed!");
            return columns;
        }

        SQLiteDatabase galleryDb =
                FullCloneDbUtils.getGalleryDataBase(mContext).get().getReadableDatabase();
        List<String> tableName1 = getColumnNameList(galleryDb, tableName);
        if (tableName1.size() == 0) {
            GalleryLog.warning(TAG, "getColumnObjectInfo get tableName failed!" + tableName);
            return new ArrayList<FullCloneDbUtils.ColumnObject>();
        }
        for (Iterator<FullCloneDbUtils.ColumnObject> itr = columns.iterator(); itr.hasNext();) {
            FullCloneDbUtils.ColumnObject columnObject = itr.next();
            if (!tableName1.contains(columnObject.getColumnName())) {
                GalleryLog.debug(TAG, "remove column name:"
                                + columnObject.getColumnName());
                itr.remove();
            }
        }
        return columns;
    }

    /**
     * Resets the offset in memory and, when isNeedStorageStartId is true, in preferences. It also
     * removes the done flag, so a later clone restores the table again.
     */
    public void processRestoreComplete() {
        storageStartId(0);
        mStartId = 0;
        SharePreferenceUtils.remove(mContext, getRestoreDoneFlag());
        GalleryLog.debug(TAG, "clear flag:" + getRestoreDoneFlag());
    }

    protected boolean hasRestoredTable() {
        if (FullCloneUtils.getPreferenceBooleanValue(mContext, getRestoreDoneFlag())) {
            return true;
        }
        return false;
    }

    protected void processAfterRestoreTable() {
        FullCloneUtils.setPreferenceBooleanValue(mContext, getRestoreDoneFlag(), true);
    }

    protected void batchInsert(ContentValues[] values) {
        // The inserted count is only logged; a short insert does not stop the batch loop.
        int count = GalleryDatabaseUtils.bulkInsert(mContext.getContentResolver(), mUri, values);
        GalleryLog.debug(TAG, "batchInsert insert " + count + "success!");
    }

    /**
     * Returning false keeps the existing rows in the target table.
     */
    protected boolean needClearTable() {
        return true;
    }

    /**
     * Per-table preference key: table t gives t_restore_done, and getRestoreStartId likewise gives
     * t_start_id.
     */
    private String getRestoreDoneFlag() {
        return mTableName + RESTORE_DONE_SUFFIX;
    }

    private String getRestoreStartId() {
        return mTableName + RESTORE_START_ID_SUFFIX;
    }

    private void storageStartId(int position) {
        if (!isNeedStorageStartId()) {
            return;
        }
        SharePreferenceUtils.putInt(mContext, getRestoreStartId(), position);
    }

    /**
     * Without persistence, every copy starts at row zero.
     */
    protected int getStartId() {
        if (!isNeedStorageStartId()) {
            return 0;
        }
        return SharePreferenceUtils.getInt(mContext, getRestoreStartId(), 0);
    }

    protected boolean isNeedStorageStartId() {
        return false;
    }
}
