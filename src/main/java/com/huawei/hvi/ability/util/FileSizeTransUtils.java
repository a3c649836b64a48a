/*
 * Picks the largest binary unit (1024 steps) that the value reaches and formats it with two
 * decimals. Locale.US keeps '.' as the decimal separator on every device.
 */
package com.huawei.hvi.ability.util;

import java.util.Locale;

/**
 * Writes byte counts as readable sizes: "0B", "512B", "1.50KB", "2.00MB", "1.00GB".
 */
public final class FileSizeTransUtils {
    private static final double KB = 1024;

    /**
     * Equals 1048576 bytes; GB is 1073741824.
     */
    private static final double MB = KB * 1024;

    private static final double GB = MB * 1024;

    private FileSizeTransUtils() {
    }

    /**
     * Negative counts read "0B".
     */
    public static String parseFileSizeWithDefault(double bytes) {
        // Zero and negative values stop here, before any division.
        if (bytes <= 0) {
            return "0B";
        }
        if (bytes < KB) {
            // Fractions are cut off by the cast to long, so 0.5 gives "0B" and 1023.9 gives
            // "1023B".
            return String.format(Locale.US, "%dB", (long) bytes);
        }
        if (bytes < MB) {
            // For example, 1536 / 1024 = 1.5, which is written as "1.50KB".
            return String.format(Locale.US, "%.2fKB", bytes / KB);
        }
        if (bytes < GB) {
            return String.format(Locale.US, "%.2fMB", bytes / MB);
        }
        // Everything from 1024 MB upward is written in GB, with no larger unit.
        return String.format(Locale.US, "%.2fGB", bytes / GB);
    }
}
