/*
 * Logs elapsed milliseconds between checkpoints: init sets the start, and each recordTime logs the
 * time since the previous checkpoint, then moves the start forward.
 */
package com.huawei.hiai.aiengine.utils;

import android.util.Log;

/**
 * 统计时间工具
 *
 */
public class TimeRecordUtils {
    private static String TAG = "TimeRecordUtils";

    private static volatile long startTime;

    public static void init() {
        Log.d(TAG, "init.");
        startTime = System.currentTimeMillis();
    }

    /**
     * Before init runs, startTime is 0.
     */
    public static synchronized void recordTime(String info) {
        long endTime = System.currentTimeMillis();
        Log.d(TAG, info + " Time cost: " + (endTime - startTime));
        startTime = endTime;
    }
}
