/*
 * Runs one single-video detection off the caller's thread. It first waits for the HiAi service,
 * restarting the vision service up to three times with five-second pauses. If the service never
 * connects, it reports a timeout through SingleVideoDetector. Once the service is connected, it
 * deletes data already stored for the video's hash and path and moves the file manager's pending
 * task into processing. It then hands the video and callback to the detector, whose results reach
 * the callback.
 */
package com.huawei.vision.server.classify.processor.singlevideodetect;

import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.GalleryVisionPolicy;
import com.huawei.hiai.vision.video.VideoMultiDetector;
import com.huawei.hiai.vision.visionkit.common.Video;
import com.huawei.vision.server.VisionService;
import com.huawei.vision.server.common.processor.ProcessorRunState;
import com.huawei.vision.utils.GalleryVisionUtils;

public class SingleVideoDetectThread extends Thread {
    private static final String TAG = LogTags.getAppTag("SingleVideoDetectThread");
    private Context mContext;
    private VideoMultiDetector mVideoMultiDetector;
    private SingleVideoDetectCallback mVideoDetectCallback;
    private Video mVideo;
    private SingleVideoDetectTask mInfo;

    SingleVideoDetectThread(
            Context context,
            VideoMultiDetector videoMultiDetector,
            SingleVideoDetectCallback videoDetectCallback,
            Video mVideo,
            SingleVideoDetectTask mInfo) {
        mContext = context;
        mVideoMultiDetector = videoMultiDetector;
        mVideoDetectCallback = videoDetectCallback;
        this.mVideo = mVideo;
        this.mInfo = mInfo;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.putExtra("task", "retryVideoDetectStart");
        intent.setClass(mContext, VisionService.class);
        // This is the retry budget. Each loop pass decrements it before sleeping, so there are at
        // most three start attempts and about 15 seconds of waiting. An interrupt during the sleep
        // is only logged, and the loop goes on.
        int time = 3;
        while (!ProcessorRunState.getInstance().isHiAiServiceConnected() && time > 0) {
            try {
                GalleryVisionPolicy.startVisionService(mContext, intent);
                --time;
                Thread.sleep(5000);
                GalleryLog.d(TAG, "detect HiAiService is not connected");
            } catch (InterruptedException e) {
                GalleryLog.d(TAG, "wait time : " + e.getMessage());
            }
        }
        // The timeout is reported only when the retries are spent, a task exists and the service
        // is still down. With a null task the thread goes on to the detector steps below.
        if (time <= 0 && mInfo != null && !ProcessorRunState.getInstance().isHiAiServiceConnected()) {
            GalleryLog.d(TAG, "vision service not connect ");
            SingleVideoDetector.getInstance().videoAnalyzeTimeOut(mInfo.getProcessListener(), false);
            return;
        }
        if (mInfo != null) {
            String hash = mInfo.getHash();
            String filePath = mInfo.getFilePath();
            // Stored results for this hash and path are removed before the new detection writes
            // its own.
            GalleryVisionUtils.deleteDirtyData(mContext, hash, filePath);
        }

        GalleryLog.d(TAG, "mVideoMultiDetector is:" + mVideoMultiDetector);
        if (mVideoMultiDetector != null) {
            GalleryLog.d(TAG, "before yibu detect");
            // The pending task is marked as processing just before detect is called. If the
            // detector is null, the task stays pending.
            SingleVideoDetectFileManager.getInstance().switchPendingToProcess();
            mVideoMultiDetector.detect(mVideo, mVideoDetectCallback);
        }

    }
}
