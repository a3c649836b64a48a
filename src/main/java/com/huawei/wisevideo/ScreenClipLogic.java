package com.huawei.wisevideo;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.hvi.foundation.concurrent.Cancelable;
import com.huawei.hvi.foundation.concurrent.WorkerThread;
import com.huawei.hvi.foundation.concurrent.WorkerThreadFactory;
import com.huawei.hvi.foundation.utils.StringUtils;
import com.huawei.wiseplayerimp.IMediaPlayer;
import com.huawei.wisevideo.util.log.Logger;

/**
 * Each instance owns one worker, keyed by this.toString(). Video info, clip and release tasks run
 * on it in the order they were posted.
 */
public class ScreenClipLogic {
    WorkerThread mWorkerThread;
    VideoInfoUtil videoInfoUtil;
    Bitmap mClipBitmap;
    String mClipPath;
    /**
     * Volatile because it is set from the player side and read by DoScreenClipTask on the worker.
     */
    volatile IMediaPlayer.ScreenShotListener screenShotListener = null;
    private Cancelable clipTask;
    private Cancelable releaseTask;

    /**
     *  createVideoInfoUtil
     *
     * @param filePath filePath
     * @param context context
     */
    public void createVideoInfo(String filePath, Context context) {
        Logger.i("ScreenClipLogic", "createVideoInfoUtil begin!");
        if (StringUtils.isEmpty(filePath) || filePath.endsWith("://")) {
            Logger.e("ScreenClipLogic", "path is invalid!");
            return;
        }

        // A release still queued would free the worker and the video info behind this task, so
        // they are kept for the new video instead.
        if (releaseTask != null) {
            releaseTask.cancel();
            releaseTask = null;
        }
        if (mWorkerThread == null) {
            mWorkerThread = WorkerThreadFactory.allocWorker(this.toString());

        }
        mWorkerThread.post(new CreateVideoInfoTask(this, context, filePath));
        Logger.i("ScreenClipLogic", "createVideoInfoUtil end!");
    }

    public void setScreenShotListener(IMediaPlayer.ScreenShotListener listener) {
        Logger.d("ScreenClipLogic", "setScreenShotListener start");
        this.screenShotListener = listener;
    }

    /**
     * do ScreenShot
     * @param position position
     * @param rotate rotate
     * @param mode mode
     * @param width width
     * @param height height
     */
    public void doScreenClip(long position, boolean rotate, int mode, int width, int height) {
        Logger.i("ScreenClipLogic", "doScreenClip begin! position=" + position + ", mode=" + mode);
        // Without an earlier createVideoInfo no worker exists. The request is then dropped and no
        // listener is called.
        if (mWorkerThread == null) {
            Logger.w("ScreenClipLogic", "doScreenClip failed for mWorkerThread not ready!");
            return;
        }
        // Only the latest posted clip is kept, so cancelClip can cancel only that one.
        clipTask = mWorkerThread.post(new DoScreenClipTask(this, position, rotate, mode, width, height));
    }

    public void cancelClip() {
        if (clipTask != null) {
            clipTask.cancel();
            clipTask = null;
        }
        if (mClipBitmap != null) {
            mClipBitmap.recycle();
            Logger.i("ScreenClipLogic", " mClipBitmap.recycle()");
        }
    }

    /**
     * Release screenclip resources
     */
    public void release() {
        // The cancel comes first. If a worker exists, the video info release and the worker's are
        // queued behind pending tasks, including a pending video info creation.
        cancelClip();
        if (videoInfoUtil != null || mWorkerThread != null) {
            if (mWorkerThread != null) {
                Logger.i("ScreenClipLogic", "stopVideoInfoUtil");
                releaseTask = mWorkerThread.post(new ReleaseWorkerTask(this));
            } else {
                Logger.w("ScreenClipLogic", "no possible case!");
            }
        } else {
            if (mWorkerThread != null) {
                Logger.w("ScreenClipLogic", "videoInfo null, releaseWorker");
                WorkerThreadFactory.releaseWorker(this.toString());
                mWorkerThread = null;
            } else {
                Logger.w("ScreenClipLogic", "videoInfo null and mWorkerThread null");
            }
        }
    }
}
