/*
 * Adapts a vision callback for video semantic analysis so that a waiting thread can pick up the
 * outcome. onResult and onError each record a status and a result under the lock the caller
 * supplied, then wake every waiter on the supplied condition. hasCallBack and getResult then
 * report what arrived.
 */
package com.huawei.vision.server.classify.callback;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.video.VideoSemantic;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public class VideoSemanticCallBack implements VisionCallback<VideoSemantic> {
    private static final String TAG = LogTags.getAppTag(VideoSemanticCallBack.class.getSimpleName());

    private static final int DETECT_RESULT_DEFAULT = -1;

    private static final int DETECT_RESULT_SUCCEED = 0;

    private static final int DETECT_RESULT_ERROR = 1;

    /**
     * Stays at the default until either callback fires; hasCallBack checks only against the
     * default, so both success and error count as arrived.
     */
    private int mDetectStatus = DETECT_RESULT_DEFAULT;

    private VideoSemantic mResult ;

    private Condition mCondition;

    private Lock mLock;


    public VideoSemanticCallBack(Lock lock, Condition condition) {
        mLock = lock;
        mCondition = condition;
    }

    @Override
    public void onProcessing(float v) {

    }

    @Override
    public void onResult(VideoSemantic videoSemantic) {
        GalleryLog.debug(TAG, "Callback Succeed.");
        signalAll(DETECT_RESULT_SUCCEED, videoSemantic);
    }

    @Override
    public void onError(int errorCode) {
        GalleryLog.error(TAG, "Callback Error code: " + errorCode);
        // An error stores a null result, so getResult returns null while hasCallBack returns true.
        signalAll(DETECT_RESULT_ERROR, null);
    }

    public VideoSemantic getResult() {
        return mResult;
    }

    public boolean hasCallBack() {
        return mDetectStatus != DETECT_RESULT_DEFAULT;
    }

    private void signalAll(int detectStatus, VideoSemantic videoSemantic) {
        // Without a lock or a condition, nothing is recorded and no one is woken, so hasCallBack
        // stays false.
        if (mLock == null || mCondition == null) {
            GalleryLog.error(TAG, "signalAll with null");
            return;
        }
        mLock.lock();
        try {
            mDetectStatus = detectStatus;
            mResult = videoSemantic;
            mCondition.signalAll();
        } finally {
            mLock.unlock();
        }
    }
}
