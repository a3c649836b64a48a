package com.huawei.watermark.manager.parse.util;

import java.util.Calendar;

/**
 * Dates of the watermark module.
 */
public final class WMDateUtil {
    private WMDateUtil() {
    }

    /**
     * A calendar at the given time in milliseconds.
     */
    public static Calendar getCalendarWithDateTime(long dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime);
        return calendar;
    }
}
