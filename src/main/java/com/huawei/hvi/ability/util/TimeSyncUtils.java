package com.huawei.hvi.ability.util;

/**
 * The current time for the framework's timing records.
 */
public final class TimeSyncUtils {
    private static final TimeSyncUtils INSTANCE = new TimeSyncUtils();

    private TimeSyncUtils() {
    }

    public static TimeSyncUtils getInstance() {
        return INSTANCE;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
