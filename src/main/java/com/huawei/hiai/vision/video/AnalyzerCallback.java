/*
 * Adapts the vision service's video-analysis callback for VideoAnalyzer: it keeps the flags and
 * parameters one analysis request needs and passes progress and errors on to an optional user
 * callback. Errors are also written into the shared resultCode array, so a caller that waited for
 * the service can read them afterwards. onResult is empty here and is left to subclasses.
 */
package com.huawei.hiai.vision.video;

import android.os.Bundle;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.vision.common.VisionCallback;
import com.huawei.hiai.vision.visionkit.video.VideoAnalyzeResult;

/**
 * Video Analysis Callback
 */
public abstract class AnalyzerCallback<T> implements VisionCallback<VideoAnalyzeResult> {
    private static final String TAG = "VideoAnalyzer";

    private boolean isAsync;

    private boolean isOnContinue;

    private Bundle videoParameter;

    /**
     * Owned by the caller. Slot 0 holds the latest error code: onError writes it and VideoAnalyzer
     * reads it after a call returns, so the array needs a length of at least 1.
     */
    private int[] resultCode;

    private VisionCallback<T> cb;

    private int videoType;

    public AnalyzerCallback(boolean isOnContinue, Bundle videoParameter, int[] resultCode, VisionCallback<T> cb) {
        // videoType defaults to 0. VideoAnalyzer sends it as "video_parsing_type".
        this(isOnContinue, videoParameter, resultCode, cb, 0);
    }

    public AnalyzerCallback(boolean isOnContinue,
        Bundle videoParameter, int[] resultCode, VisionCallback<T> cb, int videoType) {
        // The callback counts as asynchronous exactly when a delegate is given. Without one,
        // progress is dropped and errors reach only resultCode.
        isAsync = cb != null;
        this.isOnContinue = isOnContinue;
        this.videoParameter = videoParameter;
        this.resultCode = resultCode;
        this.cb = cb;
        this.videoType = videoType;
    }

    boolean getOnContinue() {
        return isOnContinue;
    }

    boolean getAsync() {
        return isAsync;
    }

    int[] getResultCode() {
        return resultCode;
    }

    int getVideoType() {
        return videoType;
    }

    Bundle getVideoParameter() {
        return videoParameter;
    }

    @Override
    public void onProcessing(float v) {
        if (isAsync) {
            cb.onProcessing(v);
        }
    }

    /**
     * onError
     *
     * @param errorCode errorCode
     */
    @Override
    public void onError(int errorCode) {
        HiAILog.e(TAG, "onError");
        resultCode[0] = errorCode;
        if (isAsync) {
            cb.onError(errorCode);
        }
    }

    @Override
    public void onResult(VideoAnalyzeResult result) {
    }
}
