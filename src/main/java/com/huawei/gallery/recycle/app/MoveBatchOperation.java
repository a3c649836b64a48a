/*
 * Removes media-store rows for files that a move has relocated, then clears the on-disk records
 * kept for resuming an interrupted move. submitOperation copies the caller's paths into an array,
 * queues the work on the parent's single-thread executor, and empties the caller's list at once.
 * The queued task deletes the rows and removes this batch's record file under the move data
 * directory. When the bundle's batch_notify is "2", it also removes the whole move recovery
 * directory, and then it decrements the recycle action count.
 */
package com.huawei.gallery.recycle.app;

import android.content.ContentResolver;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.gallery3d.ui.MenuMediaOperation;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.recycle.utils.MoveUtils;
import com.huawei.gallery.recycle.utils.RecycleOperation;
import com.huawei.gallery.util.File;
import com.huawei.util.DataUtils;
import com.huawei.util.GalleryFileUtils;

import java.util.Collections;
import java.util.List;

public class MoveBatchOperation extends PasteBatchOperation {
    private static final String TAG = LogTags.getMapTag(MoveBatchOperation.class.getSimpleName());

    @Override
    public <T> void submitOperation(final ContentResolver resolver, final Bundle data,
                                    final String key, List<T> localPathList) {
        // A null list returns before the recycle flag is set, so no task is queued and nothing is
        // decremented.
        if (localPathList == null) {
            return;
        }
        RecycleOperation.getsInstance().setRecycleOperationFlag(
                RecycleOperation.MOVE_OPERATION_RECYCLE_MEDIA_PROVIDER);
        // The array copy is required because the list is cleared before the background task runs.
        final String[] localPaths = localPathList.toArray(new String[0]);
        mExecutor.execute(() -> {
            batchDeleteMediaStoreRecord(resolver, data, key, localPaths);
            MenuMediaOperation.decreaseRecycleAction(GalleryUtils.getContext(),
                    RecycleOperation.MOVE_OPERATION_RECYCLE_MEDIA_PROVIDER);
        });
        localPathList.clear();
    }

    private void batchDeleteMediaStoreRecord(ContentResolver resolver, Bundle data,
                                             String key, String[] localPaths) {
        // One placeholder per path, e.g. three paths give "_data IN ( ?,?,? )", with the paths
        // bound in order.
        String where = "_data IN ( "
                + TextUtils.join(",", Collections.nCopies(localPaths.length, "?")) + " )";
        int count = GalleryDatabaseUtils.delete(resolver,
                DataUtils.EXTERNAL_MEDIA_FILE_DELETE_URI, where, localPaths);
        GalleryLog.debug(TAG, "count = " + count);
        File sourceFile = new File(MoveUtils.MOVE_DATA_PATH, key);
        if (sourceFile.exists()) {
            sourceFile.delete();
        }
        String batchNum = null;
        if (data != null) {
            batchNum = data.getString("batch_notify", null);
        }
        if ("2".equals(batchNum)) {
            File targetFile = new File(MoveUtils.MOVE_SELF_RECOVER_PATH);
            GalleryFileUtils.deleteDir(targetFile);
        }
    }
}
