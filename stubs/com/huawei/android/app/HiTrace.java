/*
 * Stand-in for the device framework's HiTrace (com.huawei.android.app), which traces work across
 * processes and devices. Here a trace is an asynchronous section of the platform's system trace.
 */

package com.huawei.android.app;

import android.os.Trace;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Begins and ends traces.
 */
public final class HiTrace {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private HiTrace() {
    }

    public static HiTraceId begin(String name, int flags) {
        HiTraceId id = new HiTraceId(name, NEXT_ID.getAndIncrement());
        Trace.beginAsyncSection(name, id.mChainId);
        return id;
    }

    public static void end(HiTraceId id) {
        if (id != null) {
            Trace.endAsyncSection(id.mName, id.mChainId);
        }
    }
}
