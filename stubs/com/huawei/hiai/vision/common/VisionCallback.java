/*
 * Stand-in for the HiAI vision client's VisionCallback (com.huawei.hiai.vision.common, the maker's
 * SDK): receives the typed result of an asynchronous detection.
 */

package com.huawei.hiai.vision.common;

/**
 * Result, error code and progress of an asynchronous detection.
 *
 * @param <T> type of the result
 */
public interface VisionCallback<T> {
    void onResult(T result);

    void onError(int errorCode);

    void onProcessing(float progress);
}
