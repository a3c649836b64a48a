package com.huawei.hvi.ability.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times with a pattern.
 */
public final class TimeUtils {
    private TimeUtils() {
    }

    /**
     * The time in the default locale.
     */
    public static String getCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * The current time with US digits and names, whatever the device locale.
     */
    public static String getCurrentTimeByUS(String pattern) {
        return formatTimeByUS(System.currentTimeMillis(), pattern);
    }

    public static String formatTimeByUS(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(timeMillis));
    }
}
