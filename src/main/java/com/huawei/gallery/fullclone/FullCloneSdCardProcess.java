/*
 * Rewrites gallery_media rows after a full clone so that paths pointing at the old phone's SD card
 * point at this phone's storage, or deletes those rows when this phone has no SD path.
 * newPhoneSdPathProcess calls initSdCardProcess, which loads three path prefixes into the shared
 * singleton. It then either pages through matching rows and updates each by id, or pages through
 * them and deletes them. Rows whose update or delete fails are kept in mFailedIdList and excluded
 * from later queries so that each loop can end, and the list is cleared when a scan finishes.
 */
package com.huawei.gallery.fullclone;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.fullclone.restore.utils.FullCloneDbUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaConstants;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.util.DataUtils;
import com.huawei.util.GalleryFileUtils;
import com.huawei.vision.server.common.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * full clone sdcard paths process.
 */
public class FullCloneSdCardProcess {
    private static final String TAG = LogTags.getGalleryFullCloneTag(FullCloneSdCardProcess.class.getSimpleName());

    /**
     * Opens a SQL LIKE clause; callers append a path prefix and "%'" so it matches values that
     * start with that prefix.
     */
    private static final String LIKE = " like '";

    /**
     * SD prefix on the source phone; when it is empty, initSdCardProcess returns false and nothing
     * is processed.
     */
    private String mOldPhoneSdPath = "";

    /**
     * SD prefix on this phone; when it is empty, newPhoneSdPathProcess takes the delete branch and
     * batchRefreshSdPath skips duplicate removal.
     */
    private String mNewPhoneSdPath = "";

    /**
     * Prefix swapped in for mNewPhoneSdPath to locate a duplicate copy; when it is set, a scan
     * still runs even if the old and new prefixes are equal.
     */
    private String mNewSdClonePath = "";

    private Context mContext;

    /**
     * Ids whose update or delete failed during the current scan; they are appended to each query's
     * filter so a failing row is not fetched again and again.
     */
    private ProcessFailedId mFailedIdList = new ProcessFailedId();

    private static FullCloneSdCardProcess sInstance;

    /**
     * Creates one shared instance on first use; synchronized so that concurrent first calls do not
     * build two. The path fields live on this instance, so initSdCardProcess must run before any
     * scan.
     */
    public synchronized static FullCloneSdCardProcess getInstance() {
        if (sInstance == null) {
            sInstance = new FullCloneSdCardProcess();
        }
        return sInstance;
    }

    /**
     * Stores the context and loads the prefixes; returns false without loading the other two when
     * no old SD path is recorded.
     */
    public boolean initSdCardProcess(Context context) {
        mContext = context;
        mOldPhoneSdPath = FullCloneConstant.getOldSdPath(context);
        if (TextUtils.isEmpty(mOldPhoneSdPath)) {
            return false;
        }
        mNewPhoneSdPath = FullCloneConstant.getNewSdPath(context);
        mNewSdClonePath = FullCloneConstant.getNewSdClonePath(context);
        GalleryLog.debug(TAG, "mOldPhoneSdPath:" + mOldPhoneSdPath + " mNewPhoneSdPath:" + mNewPhoneSdPath + " sdClone:"
                + mNewSdClonePath);
        return true;
    }

    /**
     * Takes a row path under the new SD prefix, finds its counterpart under the clone prefix, and
     * deletes that file and its media store row. Example: with SD prefix /storage/A and clone
     * prefix /storage/C, /storage/A/DCIM/1.jpg maps to /storage/C/DCIM/1.jpg. Returns that path,
     * or an empty string when no file exists at the given path, in which case the caller queues no
     * gallery delete.
     */
    private String delExistFileFromInternalStorage(String oldFilePath) {
        File oldFile = new File(oldFilePath);
        if (!oldFile.exists()) {
            return "";
        }
        String duplicatedFilePath = oldFilePath.replace(mNewPhoneSdPath, mNewSdClonePath);
        GalleryFileUtils.deleteFile(new File(duplicatedFilePath));
        GalleryDatabaseUtils.delete(mContext.getContentResolver(), DataUtils.EXTERNAL_MEDIA_FILE_DELETE_URI,
                "_data" + " = ?", new String[] {
                    duplicatedFilePath
                });
        GalleryLog.debug(TAG, " del suc!" + LogUtils.garbleFilePath(duplicatedFilePath));
        return duplicatedFilePath;
    }

    /**
     * Strips the marker key added by FullCloneUtils.refreshSdCopyToNewPath so that it is not sent
     * to the update as a column.
     */
    private void updateSdPathRefreshCount(ContentValues values) {
        if (!values.containsKey(FullCloneUtils.UPDATE_SD_PATH_TYPE)) {
            return;
        }
        values.remove(FullCloneUtils.UPDATE_SD_PATH_TYPE);
    }

    /**
     * Handles one page of rows. When the prefixes differ, it rewrites each row's paths and updates
     * the row by _id, recording ids whose update changed nothing. Then, if both the new SD prefix
     * and the clone prefix are set, it removes the clone duplicate of the row's _data and queues a
     * gallery_media delete for it. All queued deletes are applied as one batch at the end.
     */
    private void batchRefreshSdPath(ContentValues[] values, String old, String now) {
        int size = values.length;
        int count = 0;
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(size);
        for (ContentValues value : values) {
            if (value == null) {
                continue;
            }
            if (!old.equals(now)) {
                FullCloneUtils.refreshSdCopyToNewPath(value, old, now);
                updateSdPathRefreshCount(value);
                // The id is read before _id and local_media_id are removed, so those keys only
                // select the row and are not written back.
                int id = value.getAsInteger("_id");
                value.remove("_id");
                value.remove("local_media_id");
                String updateWhere = "_id" + " = '" + id + "'";
                int rv = GalleryDatabaseUtils.update(GalleryMedia.URI, value, updateWhere, null);
                if (rv <= 0) {
                    mFailedIdList.addFailedList(id);
                }
                // Counts update attempts, failed ones included, for the log line.
                count++;
            }

            if (TextUtils.isEmpty(mNewPhoneSdPath) || TextUtils.isEmpty(mNewSdClonePath)) {
                continue;
            }

            // Read after the rewrite above, so the lookup uses the new-phone path.
            String oldFilePath = value.getAsString("_data");
            String duplicatedFilePath = delExistFileFromInternalStorage(oldFilePath);
            if (TextUtils.isEmpty(duplicatedFilePath)) {
                continue;
            }
            String where = "_data" + " = ?";
            ops.add(ContentProviderOperation.newDelete(GalleryMedia.URI)
                    .withSelection(where, new String[] {
                        duplicatedFilePath
                    }).build());
        }

        if (ops.size() != 0) {
            DbUtils.applyBatch(mContext, ops);
        }
        GalleryLog.debug(TAG, "processSdPathReplace refresh new sd path total:" + count);
    }

    /**
     * Pages through rows whose _data or sourcePath starts with oldPath and passes each page to
     * batchRefreshSdPath until a query returns nothing.
     */
    private void processSdPathReplace(String oldPath, String newPath) {
        int exceptionCount = 0;
        boolean isSdCloneSpace = false;
        // Equal prefixes need no rewrite, but a scan still runs when a clone prefix exists, so
        // that only duplicate copies are removed.
        if (newPath.equals(oldPath)) {
            if (TextUtils.isEmpty(mNewSdClonePath)) {
                GalleryLog.debug(TAG, " sd path equal, no need replace:" + mOldPhoneSdPath);
                return;
            } else {
                isSdCloneSpace = true;
            }
        }
        if (!FullCloneDbUtils.getGalleryDataBase(mContext).isPresent()) {
            GalleryLog.debug(TAG, " restoreTable gallery_mediafailed! mContext is null");
            return;
        }
        String[] projections = {
                "_id", "_data", "local_media_id", "sourcePath"
        };
        SQLiteDatabase database = FullCloneDbUtils.getGalleryDataBase(mContext).get().getReadableDatabase();
        List columns = FullCloneDbUtils.getColumnObjectInfo(database, "gallery_media", projections);
        // All four projected columns must resolve in the table; otherwise the scan is skipped.
        if (columns.size() != 4) {
            return;
        }
        String where = "(" + "_data" + LIKE + oldPath + "%'" + " OR "
                + "sourcePath" + LIKE + oldPath + "%')";
        while (true) {
            // When the prefixes differ, each pass restarts at offset 0, since rewritten rows leave
            // the prefix filter and failed ones are excluded by id. When the prefixes are equal,
            // rows keep matching, so the offset advances by the total already read.
            int offset = isSdCloneSpace ? exceptionCount : 0;
            ContentValues[] values = FullCloneDbUtils.batchQueryContentValues(database, projections, where
                    + mFailedIdList.getExcludeList(), offset, columns);
            int size = values.length;
            // Running count of rows read, also used as the next offset in the equal-prefix case;
            // for example, pages of 3 and 2 rows give offsets 0, 3 and 5.
            exceptionCount += size;
            GalleryLog.debug(TAG, "processSdPathReplace data size:" + size);
            if (size == 0) {
                GalleryLog.debug(TAG, "processSdPathReplace data all cnt:" + exceptionCount + " fail:"
                        + mFailedIdList.getFailedListCount());
                mFailedIdList.clearFailedList();
                return;
            }
            batchRefreshSdPath(values, oldPath, newPath);
        }
    }

    /**
     * Entry point: does nothing when no old SD path is stored; otherwise it rewrites or deletes
     * the rows, then clears the stored SD copy path value.
     */
    public void newPhoneSdPathProcess(Context context) {
        if (!initSdCardProcess(context)) {
            GalleryLog.debug(TAG, " no need refresh sd path!");
            return;
        }
        if (!TextUtils.isEmpty(mNewPhoneSdPath)) {
            GalleryLog.debug(TAG, " refreshAfterInsertSdCard enter>>");
            refreshAfterInsertSdCard();
        } else {
            GalleryLog.debug(TAG, " refreshWithoutInsertSdCard enter>>");
            refreshWithoutInsertSdCard();
        }
        FullCloneConstant.clearSdCopyPathValue(context);
        GalleryLog.debug(TAG, "newPhoneSdPathProcess out!");
    }

    private void refreshAfterInsertSdCard() {
        processSdPathReplace(mOldPhoneSdPath, mNewPhoneSdPath);
    }

    private void refreshWithoutInsertSdCard() {
        clearSdPathTable(mOldPhoneSdPath);
    }

    /**
     * Reads up to 100 rows starting at row start; a SQLite error is logged and the rows read so
     * far, possibly none, are returned.
     */
    private ArrayList<GalleryMedia> queryGalleryMedia(SQLiteDatabase database, String where, int start) {
        String limits = start + ",100";
        ArrayList<GalleryMedia> records = new ArrayList<GalleryMedia>(100);
        Cursor cursor = null;
        try {
            cursor = database.query("gallery_media", GalleryMediaConstants.getProjections(), where,
                    null, null, null, null, limits);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    records.add(new GalleryMedia(cursor));
                }
            }
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "queryGalleryMedia query SQLite exception start:" + start);
        } finally {
            Utils.closeSilently(cursor);
        }
        return records;
    }

    /**
     * Deletes gallery rows whose _data starts with the old SD prefix, in pages of up to 100.
     */
    private void clearSdPathTable(String oldSdPath) {
        String where = "_data" + LIKE + oldSdPath + "%'";
        int exceptionCount = 0;
        if (!FullCloneDbUtils.getGalleryDataBase(mContext).isPresent()) {
            GalleryLog.debug(TAG, " clearSdPathTable mContext is null");
            return;
        }
        SQLiteDatabase database = FullCloneDbUtils.getGalleryDataBase(mContext).get().getReadableDatabase();
        while (true) {
            String temp = where + mFailedIdList.getExcludeList();
            // Always reads from offset 0: deleted rows drop out of the result and failed ones are
            // excluded by id, so each page starts fresh. An empty page, including one caused by a
            // query error, ends the loop.
            ArrayList<GalleryMedia> records = queryGalleryMedia(database, temp, 0);
            int size = records.size();
            if (size == 0) {
                GalleryLog.debug(TAG, "clearSdPathTable suc size:" + exceptionCount + " failed:"
                        + mFailedIdList.getFailedListCount());
                mFailedIdList.clearFailedList();
                return;
            }
            exceptionCount += size;
            GalleryLog.debug(TAG, "clearSdPathTable" + " size:" + size + " where:" + temp);

            for (GalleryMedia media : records) {
                if (media.delete(mContext.getContentResolver()) <= 0) {
                    mFailedIdList.addFailedList(media.getValues().getAsInteger("_id"));
                }
            }
        }
    }

    /**
     * Collects failing ids and renders them as an SQL exclusion clause that is appended to a WHERE
     * string.
     */
    private static class ProcessFailedId {
        private List<Integer> mFailedIdList = new ArrayList<Integer>(1);

        public int getFailedListCount() {
            return mFailedIdList.size();
        }

        public void addFailedList(int id) {
            mFailedIdList.add(id);
        }

        public void clearFailedList() {
            mFailedIdList.clear();
        }

        /**
         * Builds " AND _id NOT IN (...)" from the ids, trimming the trailing comma; ids 5 and 9
         * give " AND _id NOT IN (5,9)", and an empty list gives empty parentheses.
         */
        public String getExcludeList() {
            StringBuilder sb = new StringBuilder(" AND _id NOT IN (");
            for (Integer id : mFailedIdList) {
                sb.append(id).append(",");
            }
            if (mFailedIdList.size() != 0) {
                sb.deleteCharAt(sb.length() - 1).append(")");
            } else {
                sb.append(")");
            }
            return sb.toString();
        }
    }
}
