/*
 * Pairs a VisionCallback with a result of the same type T so both travel as one object; neither is
 * set until its setter runs, so both start null.
 */
package com.huawei.hiai.vision.common;

public class InputParametersForVisionCallback<T> {
    private T asyncMangerResult;

    private VisionCallback<T> mVisionCallback;

    public void setVisionCallBack(VisionCallback<T> visionCallback) {
        mVisionCallback = visionCallback;
    }

    public void setAsyncResult(T value) {
        asyncMangerResult = value;
    }

    public VisionCallback<T> getVisionCallBack() {
        return mVisionCallback;
    }

    public T getAsyncResult() {
        return asyncMangerResult;
    }
}
