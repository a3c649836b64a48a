package com.huawei.himovie.fastpreviewframe.abilityutils;

import java.text.NumberFormat;

/**
 * The util described format time.
 */
public final class TimeUtils {
    private static final String TAG = "TimeUtils";

    private static final int ONE_THOUSAND_MILLI_SECONDS = 1000;
    private static final int SIXTY_SECONDS = 60;

    private TimeUtils() {
    }

    /**
     * Format duration.
     *
     * @param duration duration time
     * @return String format duration.
     */
    public static String formatDuration(long duration) {
        // Hours are not wrapped, so long media can exceed two digits. Example: 3,725,000 ms gives
        // 3725 s, 62 min and 1 h, so "01:02:05".
        long totalSeconds = duration / ONE_THOUSAND_MILLI_SECONDS;
        long totalMinutes = totalSeconds / SIXTY_SECONDS;
        long totalHours = totalMinutes / SIXTY_SECONDS;
        long second = totalSeconds % SIXTY_SECONDS;
        long minute = totalMinutes % SIXTY_SECONDS;
        return StringUtils.formatByUSLocale("%02d:%02d:%02d", totalHours, minute, second);
    }

    /**
     * Format duration, no contain hour
     *
     * @param duration duration time
     * @return String format duration.
     */
    public static String formatDurationNoHour(long duration) {
        // Hours are dropped and minutes wrap at 60. Example: 3,725,000 ms gives "02:05".
        long totalSeconds = duration / ONE_THOUSAND_MILLI_SECONDS;
        long totalMinutes = totalSeconds / SIXTY_SECONDS;
        long second = totalSeconds % SIXTY_SECONDS;
        long minute = totalMinutes % SIXTY_SECONDS;
        return StringUtils.formatByUSLocale("%02d:%02d", minute, second);
    }

    /**
     * Translate string format local arabic numerals
     *
     * @param millisecond the format data
     * @return localTime
     */
    public static String localTime(long millisecond) {
        return localTime(formatDuration(millisecond));
    }

    /**
     * Translate string format local arabic numerals
     *
     * @param duration the format data
     * @return localTime
     */
    public static String localTime(String duration) {
        if (duration == null) {
            LoggerEx.e(TAG, "Invalid time value,please check");
            return null;
        }
        // The default locale's integer format is used only to find that locale's zero digit.
        NumberFormat numberFormat = NumberFormat.getIntegerInstance();
        numberFormat.setGroupingUsed(false);
        String zeroStr = numberFormat.format(0);
        char digitalZero = zeroStr.charAt(0);
        // An ASCII zero means the locale uses Latin digits, so the input is returned unchanged.
        if (digitalZero == '0') {
            return duration;
        }
        int length = duration.length();
        // Assumes the locale's digits are contiguous from its zero, so each ASCII digit shifts by
        // the same offset. Separators such as ':' are kept as they are.
        int offset = digitalZero - '0';
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            char time = duration.charAt(i);
            if (time >= '0' && time <= '9') {
                time = (char)(time + offset);
            }
            builder.append(time);
        }
        duration = builder.toString();
        return duration;
    }
}
