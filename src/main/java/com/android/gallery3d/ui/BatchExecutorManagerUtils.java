package com.android.gallery3d.ui;

import com.android.gallery3d.R;
import com.huawei.gallery.recycle.app.BatchGalleryOperation;
import com.huawei.gallery.recycle.app.BatchRecycleOperation;

/**
 * Which batch executor a menu operation uses: deleting into the recycle bin gathers its items for
 * one recycle run; recovering and pasting gather theirs for one gallery run; other operations run
 * item by item (null).
 */
final class BatchExecutorManagerUtils {
    private BatchExecutorManagerUtils() {
    }

    static BatchExecutor<?> getBatchExecutor(int operation) {
        if (operation == R.id.action_delete || operation == R.string.delete) {
            return new BatchRecycleOperation();
        }
        if (operation == R.id.action_recovery || operation == R.id.action_paste) {
            return new BatchGalleryOperation();
        }
        return null;
    }
}
