/*
 * Stand-in for the video SDK's startup callback (com.huawei.wiseplayerimp.OnStartupListener).
 */

package com.huawei.wiseplayerimp;

/**
 * Told the result of the SDK's startup.
 */
public interface OnStartupListener {
    void onResult(int result, String message, int extra);
}
