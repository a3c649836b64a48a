/*
 * Stand-in for the device framework's HiTraceId (com.huawei.android.app): the id of a trace that
 * HiTrace.begin opened.
 */

package com.huawei.android.app;

/**
 * A trace's name and number.
 */
public final class HiTraceId {
    final String mName;
    final int mChainId;

    HiTraceId(String name, int chainId) {
        mName = name;
        mChainId = chainId;
    }
}
