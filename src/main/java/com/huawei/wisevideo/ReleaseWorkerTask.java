package com.huawei.wisevideo;

import com.huawei.hvi.foundation.concurrent.WorkerThreadFactory;
import com.huawei.wisevideo.util.log.Logger;

/**
 * Queued as the last step of release. It frees video info, then the worker under the same toString
 * key, so a later createVideoInfo allocates a fresh worker.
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
        WorkerThreadFactory.releaseWorker(owner.toString());
        owner.mWorkerThread = null;
        Logger.i("ScreenClipLogic", "releaseWorker end");
    }
}
