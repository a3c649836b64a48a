package com.huawei.util;

import android.icu.util.ChineseCalendar;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.holidayutils.LunarHolidayStrategy;

import java.util.Calendar;
import java.util.Optional;
import java.util.TimeZone;

/**
 * Conversions between the Chinese lunar calendar and the solar (Gregorian) one, done by the
 * platform's ChineseCalendar.
 */
public final class CalendarUtil {
    private static final String TAG = LogTags.getAppTag("CalendarUtil");

    /**
     * ChineseCalendar counts its extended years from 2637 BC: the lunar year that begins in
     * solar year Y is extended year Y + 2637.
     */
    private static final int EXTENDED_YEAR_OFFSET = 2637;

    private static final android.icu.util.TimeZone UTC = android.icu.util.TimeZone.getTimeZone("UTC");

    private CalendarUtil() {
    }

    /**
     * The solar day of a lunar date, at the current time of day; empty when the lunar year has no
     * such day (e.g. the 30th of a short month, or a leap month the year does not have).
     *
     * @param lunar the lunar date; its year is the solar year in which that lunar year begins
     * @param isLeapMonth whether the month is the leap month following month lunar.month
     */
    public static Optional<Calendar> lunarToSolar(LunarHolidayStrategy.Lunar lunar, boolean isLeapMonth) {
        if (lunar == null) {
            return Optional.empty();
        }
        ChineseCalendar chinese = new ChineseCalendar(UTC);
        chinese.clear();
        chinese.set(ChineseCalendar.EXTENDED_YEAR, lunar.getYear() + EXTENDED_YEAR_OFFSET);
        chinese.set(ChineseCalendar.MONTH, lunar.getMonth() - 1);
        chinese.set(ChineseCalendar.IS_LEAP_MONTH, isLeapMonth ? 1 : 0);
        chinese.set(ChineseCalendar.DAY_OF_MONTH, lunar.getDay());
        long millis = chinese.getTimeInMillis();
        // A day the month does not have rolls over into the next month: that date doesn't exist.
        if (chinese.get(ChineseCalendar.MONTH) != lunar.getMonth() - 1
                || chinese.get(ChineseCalendar.IS_LEAP_MONTH) != (isLeapMonth ? 1 : 0)
                || chinese.get(ChineseCalendar.DAY_OF_MONTH) != lunar.getDay()) {
            GalleryLog.debug(TAG, "no such lunar date: " + lunar);
            return Optional.empty();
        }
        Calendar day = Calendar.getInstance();
        Calendar solar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        solar.setTimeInMillis(millis);
        day.set(solar.get(Calendar.YEAR), solar.get(Calendar.MONTH), solar.get(Calendar.DAY_OF_MONTH));
        return Optional.of(day);
    }
}
