/*
 * Inserts a batch of copied media rows into the gallery media table on the executor inherited from
 * PasteBatchOperation, then removes the batch's source file under the copy directory. The insert
 * URI carries the bundle's batch_notify value, and when that value is "2" the whole copy directory
 * is removed afterwards.
 */
package com.huawei.gallery.recycle.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.File;
import com.huawei.util.GalleryFileUtils;

import java.util.List;

public class CopyBatchOperation extends PasteBatchOperation {
    private static final String TAG = LogTags.getAppTag("CopyBatchOperation");

    /**
     * Every element of values must be a ContentValues, since they are copied into a ContentValues
     * array. When RecycleUtils.isBatchEnd accepts batch_notify it is forwarded as is; any other
     * non-empty value is sent as "1"; a null or empty value leaves the plain URI.
     */
    public <T> void submitOperation(ContentResolver resolver, Bundle data, String batchNumber,
            final List<T> values) {
        mExecutor.execute(() -> {
            try {
                Uri pasteUri = GalleryMedia.URI;
                String batchNotify = "";
                if (data != null) {
                    batchNotify = data.getString("batch_notify", null);
                }
                if (RecycleUtils.isBatchEnd(batchNotify)) {
                    pasteUri = GalleryMedia.URI.buildUpon()
                            .appendQueryParameter("batch_notify", batchNotify)
                            .build();
                } else if (!TextUtils.isEmpty(batchNotify)) {
                    pasteUri = GalleryMedia.URI.buildUpon()
                            .appendQueryParameter("batch_notify", "1")
                            .build();
                }
                ContentValues[] cvs = new ContentValues[values.size()];
                values.toArray(cvs);
                GalleryDatabaseUtils.bulkInsert(resolver, pasteUri, cvs);
                GalleryLog.debug(TAG, "batchNumber = " + batchNumber);
            } catch (IllegalArgumentException e) {
                GalleryLog.error(TAG, "cloudBulkInsert IllegalArgumentException");
                // Returning here skips file cleanup, so the batch's source file stays on disk.
                return;
            }
            deleteRecoverFileAfterInsert(data, batchNumber);
        });
    }

    /**
     * Removes the file named by batchNumber under copy/source. The copy directory is deleted only
     * when batch_notify is "2"; a null bundle gives "" and keeps it.
     */
    private void deleteRecoverFileAfterInsert(Bundle data, String batchNumber) {
        File appendFile = new File("/storage/emulated/0/pictures/.Gallery2/copy/source", batchNumber);
        if (appendFile.exists()) {
            appendFile.delete();
        }

        String batchNotify = data != null ? data.getString("batch_notify", null) : "";
        if ("2".equals(batchNotify)) {
            File deleteDir = new File("/storage/emulated/0/pictures/.Gallery2/copy");
            GalleryFileUtils.deleteDir(deleteDir);
        }
    }
}
