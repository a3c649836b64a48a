/*
 * Reports a change of timeline view mode (day, month or year) to the big-data reporter as event
 * 850, with a message naming the mode before and after.
 */
package com.huawei.gallery.app.timeline.utils;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.ReportToBigDataUtils;

import java.util.Locale;

public class TimelineReportUtils {
    private static final int MODE_CHANGE_EVENT_ID = 850;
    private static final String MODE_CHANGE_EVENT_MSG = "{mode_before:%s,mode_after:%s}";
    private static final String MODE_DAY = "day";
    private static final String MODE_MONTH = "month";
    private static final String MODE_YEAR = "year";

    private TimelineReportUtils() {
    }

    public static void report(TimeBucketPageViewMode before, TimeBucketPageViewMode after) {
        // Nothing is reported if either mode is null, which also keeps the switch in parseModeName
        // from receiving null.
        if (before != null && after != null) {
            // Example: switching from MONTH to DAY sends "{mode_before:month,mode_after:day}".
            // Locale.ENGLISH makes the formatting independent of the device locale.
            ReportToBigDataUtils.report(850, String.format(Locale.ENGLISH, MODE_CHANGE_EVENT_MSG, parseModeName(before), parseModeName(after)));
        }
    }

    private static String parseModeName(TimeBucketPageViewMode viewMode) {
        switch (viewMode) {
            case DAY:
                return MODE_DAY;
            case MONTH:
                return MODE_MONTH;
            case YEAR:
                return MODE_YEAR;
            default:
                // Any other mode gives an empty name in the message.
                return "";
        }
    }
}
