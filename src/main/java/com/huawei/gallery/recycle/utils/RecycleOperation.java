/*
 * Tracks, in one shared instance, which recycle operations are in progress as a bitmask, and
 * restarts media sync once none are. Callers set a flag when an operation starts and clear it when
 * it ends; restartMediaSync starts MediaSyncerService only when sync was stopped, no bit remains
 * set and a context is given.
 */
package com.huawei.gallery.recycle.utils;

import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.MediaSyncerService;
import com.huawei.gallery.util.datautils.MediaSyncerHelper;
import com.huawei.gallery.util.logutils.MyPrinter;

public class RecycleOperation {

    /**
     * Each flag is a distinct bit, so several operations can be in progress at once.
     */
    public static final int RECYCLE_OPERATION_RECYCLE_FILE = 1 << 0;
    public static final int RECYCLE_OPERATION_RECYCLE_GALLERY_PROVIDER = 1 << 1;
    public static final int RECYCLE_OPERATION_RECYCLE_MEDIA_PROVIDER = 1 << 2;
    public static final int RECYCLE_OPERATION_HIDE_FILE = 1 << 3;
    public static final int MOVE_OPERATION_RECYCLE_MEDIA_PROVIDER = 1 << 4;

    private static final MyPrinter LOG = new MyPrinter(LogTags.getAppTag("RecycleOperation"));
    private static RecycleOperation sInstance = null;
    /**
     * volatile lets isInRecycleOperation read it without the lock that guards updates.
     */
    private volatile int mRecycleOperationFlag = 0;

    public static synchronized RecycleOperation getsInstance() {
        if (sInstance == null) {
            sInstance = new RecycleOperation();
        }
        return sInstance;
    }

    public synchronized void setRecycleOperationFlag(int operationFlag) {
        // ORs the bits in; e.g. setting 1 then 4 gives 5.
        mRecycleOperationFlag = mRecycleOperationFlag | operationFlag;
        LOG.i("set RecycleOperationFlag " + mRecycleOperationFlag + ",flag:" +operationFlag);
    }

    public synchronized void clearRecycleOperationFlag(int operationFlag) {
        // Clears only the given bits; clearing 1 from 5 leaves 4, so an operation is still in
        // progress.
        mRecycleOperationFlag = mRecycleOperationFlag & (~operationFlag);
        LOG.i("free RecycleOperationFlag " + mRecycleOperationFlag + ",flag:" +operationFlag);
    }

    public boolean isInRecycleOperation() {
        return mRecycleOperationFlag != 0;
    }

    public void restartMediaSync(Context context) {
        if (MediaSyncerHelper.isStopSync() && !isInRecycleOperation() && (context != null)) {
            MediaSyncerService.getInstance().startAsyncService(new Intent(context, MediaSyncerService.class));
            // The stop flag is reset only after the service start has been requested.
            MediaSyncerHelper.setIsStopSync(false);
            LOG.i("startAsyncService after release RecycleLock");
        }
    }
}
