/*
 * Lets a call pass only when at least the set interval has elapsed, on the uptime clock, since the
 * last call that passed.
 */
package com.huawei.huava.util;

import android.os.SystemClock;

/**
 * 技术保障 Throttle
 */
public class Throttle {

    private final long mInterval;

    private long mLastPassTime;

    public Throttle(long minInterval) {
        // Negative intervals are clamped to 0, so every call passes.
        mInterval = Math.max(minInterval, 0);
    }

    /**
     * 节流器
     * 在两次调用间隔小于输入的间隔时间时，第二次调用会返回false
     *
     * @return 是否能通过
     */
    public synchronized boolean isPassable() {
        // mLastPassTime starts at 0, so the first call passes once uptime reaches the interval.
        if (SystemClock.uptimeMillis() - mLastPassTime < mInterval) {
            return false;
        }
        mLastPassTime = SystemClock.uptimeMillis();
        return true;
    }
}
