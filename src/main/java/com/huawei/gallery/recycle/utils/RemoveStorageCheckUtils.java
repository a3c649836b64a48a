/*
 * Deletes gallery media rows in batches when they sit on a storage id outside the excluded list
 * and have local_media_id 0 or -4. removeStorageCheck builds one where-clause with
 * getQueryCondition, reads at most 300 matching rows through queryAllSdMedia, deletes each one and
 * queries again. Rows under the thumb path, and rows whose delete returns a negative value, go
 * into the shared static ProcessFailedId. Their ids are appended as an exclusion so later batches
 * skip them, and the list is cleared when the loop ends.
 */
package com.huawei.gallery.recycle.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaConstants;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;

import java.util.ArrayList;
import java.util.List;

public class RemoveStorageCheckUtils {
    // local_media_id = 0 or -4 stand for media of sdcard
    private static final int BATCH_PROCESS_MAX_NUM = 300;
    /**
     * The parenthesis is left open on purpose: getQueryCondition appends the outer storage ids and
     * then the closing bracket.
     */
    private static final String NOT_INTERNAL_STORAGE = "storage_id NOT IN (0,65537";
    private static final String THUMB_DATA_PATH = "/storage/emulated/0/.photoShare/thumb";
    private static final String TAG = LogTags.getRecycle("RemoveStorageCheckUtils");
    /**
     * This is static, so collected ids stay across batches until removeStorageCheck clears them at
     * the end of a run.
     */
    private static ProcessFailedId sFailedIdList = new ProcessFailedId();
    private RemoveStorageCheckUtils() {
    }

    /**
     * For outer storages 5 and 7 this returns "storage_id NOT IN (0,65537,5,7) AND (local_media_id
     * = 0 OR local_media_id = -4)".
     */
    private static String getQueryCondition() {
        StringBuilder storageIds = new StringBuilder(NOT_INTERNAL_STORAGE);
        GalleryStorageManager manager = GalleryStorageManager.getInstance();
        for (GalleryStorage storage : manager.getOuterGalleryStorageList()) {
            storageIds.append("," + storage.getStorageId());
        }
        storageIds.append(")");
        // combine local_media_id = 0(sdcard) with local_media_id = -4
        storageIds.append(" AND ").append("(local_media_id = 0 OR local_media_id = -4)");
        return storageIds.toString();
    }

    private static List<GalleryMedia> queryAllSdMedia(ContentResolver resolver, String where) {
        List<GalleryMedia> mediaList = new ArrayList<>(BATCH_PROCESS_MAX_NUM);
        Cursor cursor = null;
        try {
            cursor = resolver.query(GalleryMedia.URI, GalleryMediaConstants.getProjections(), where, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Reading stops after 300 rows so each batch stays bounded; the next batch
                    // comes from a fresh query after the deletions.
                    if (mediaList.size() < BATCH_PROCESS_MAX_NUM) {
                        mediaList.add(new GalleryMedia(cursor));
                    } else {
                        break;
                    }
                }
            }
        } catch (SQLiteException e) {
            // A SQLite failure is only logged, and the rows read so far are returned; an empty
            // list ends the caller's loop.
            GalleryLog.error(TAG, "query gallery media SQLite exception ");
        } finally {
            Utils.closeSilently(cursor);
        }
        return mediaList;
    }

    public static void removeStorageCheck(ContentResolver resolver) {
        if (resolver == null) {
            GalleryLog.debug(TAG, "resolver is null");
            return;
        }
        String condition = getQueryCondition();
        String where = condition;
        List<GalleryMedia> mediaList = queryAllSdMedia(resolver, where);
        // The loop repeats until a query returns no rows; skipped and failed rows are kept out of
        // later queries by the exclusion list.
        while (mediaList.size() > 0) {
            GalleryLog.debug(TAG, " removeStorageCheck size:" + mediaList.size());
            for (GalleryMedia media : mediaList) {
                String path = media.getLocalValues().getAsString("_data");
                int id = media.getValues().getAsInteger("_id");
                GalleryLog.debug(TAG, "removeStorageCheck:" + path + " id:" + id);
                // Thumbnails under this path are never deleted; their ids are recorded only to
                // keep them out of the next query.
                if (path != null && path.startsWith(THUMB_DATA_PATH)) {
                    sFailedIdList.addFailedList(id);
                    continue;
                }
                if (media.delete(resolver) < 0) {
                    sFailedIdList.addFailedList(id);
                }
            }
            where = condition + sFailedIdList.getExcludeList();
            GalleryLog.debug(TAG, "removeStorageCheck query:" + where);
            mediaList = queryAllSdMedia(resolver, where);
        }
        // Clearing here lets the next run start with no exclusions.
        sFailedIdList.clearFailedList();
    }

    private static class ProcessFailedId {
        private List<Integer> mFailedIdList;

        public ProcessFailedId() {
            mFailedIdList = new ArrayList<>(1);
        }

        public void addFailedList(int id) {
            mFailedIdList.add(Integer.valueOf(id));
        }

        public void clearFailedList() {
            mFailedIdList.clear();
        }

        /**
         * The trailing comma is removed before the bracket is closed; with no ids the result is "
         * AND _id NOT IN ()".
         */
        public String getExcludeList() {
            StringBuilder builder = new StringBuilder(" AND _id NOT IN (");
            for (Integer id : mFailedIdList) {
                builder.append(id).append(",");
            }
            if (mFailedIdList.size() != 0) {
                builder.deleteCharAt(builder.length() - 1).append(")");
            } else {
                builder.append(")");
            }
            return builder.toString();
        }
    }
}
