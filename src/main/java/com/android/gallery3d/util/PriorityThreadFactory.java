package com.android.gallery3d.util;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named after a prefix and a running number that run at the given Android thread
 * priority (android.os.Process.THREAD_PRIORITY_...).
 */
public class PriorityThreadFactory implements ThreadFactory {
    private final AtomicInteger mNumber = new AtomicInteger();

    private final String mName;

    private final int mPriority;

    public PriorityThreadFactory(String name, int priority) {
        mName = name;
        mPriority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(() -> {
            Process.setThreadPriority(mPriority);
            runnable.run();
        }, mName + '-' + mNumber.getAndIncrement());
    }
}
