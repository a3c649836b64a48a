package com.huawei.wisevideo;

import com.huawei.hvi.foundation.concurrent.WorkerThreadFactory;
import com.huawei.wisevideo.util.log.Logger;

/**
 * Queued as the last step of release. It frees video info and forgets its path, then the worker
 * under the same toString key, so a later createVideoInfo allocates a fresh worker and opens the
 * video again.
 */
class ReleaseWorkerTask implements Runnable {
    final ScreenClipLogic owner;

    ReleaseWorkerTask(ScreenClipLogic owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Logger.i("ScreenClipLogic", "releaseWorker begin");
        owner.videoInfoUtil.release();
        owner.videoInfoUtil = null;
        owner.mClipPath = null;
        WorkerThreadFactory.releaseWorker(owner.toString());
        owner.mWorkerThread = null;
        Logger.i("ScreenClipLogic", "releaseWorker end");
    }
}
