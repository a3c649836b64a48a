/*
 * Checks SolarHolidayStrategy.getHolidayCode on spans of local time built by day(). A span wholly
 * inside a fixed-date holiday gets that holiday's code, and one reaching outside it gets 0.
 */
package com.huawei.gallery.util.holidayutils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SolarHolidayStrategyTest {
    /**
     * Months are zero-based Calendar constants. clear runs first so the current time's seconds and
     * milliseconds are not carried into the result.
     */
    private static long day(int year, int month, int dayOfMonth, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth, hour, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The New Year runs from December 31 to January 3: New Year's Eve belongs to it as well as the
     * first days of the year.
     */
    @Test
    public void newYearsEveAndTheFirstDaysAreTheNewYear() {
        SolarHolidayStrategy strategy = new SolarHolidayStrategy();
        assertEquals(HolidayStrategy.NEW_YAER,
                strategy.getHolidayCode(day(2024, Calendar.DECEMBER, 31, 9), day(2024, Calendar.DECEMBER, 31, 22)));
        // This span starts on January 2 and ends on January 3, so it stays inside the New Year.
        assertEquals(HolidayStrategy.NEW_YAER,
                strategy.getHolidayCode(day(2025, Calendar.JANUARY, 2, 9), day(2025, Calendar.JANUARY, 3, 9)));
        assertEquals(HolidayStrategy.CHRISTMAS_DAY,
                strategy.getHolidayCode(day(2024, Calendar.DECEMBER, 25, 9), day(2024, Calendar.DECEMBER, 25, 20)));
        // Starting on December 30, the day before the New Year begins, puts the span partly
        // outside, so it gets 0.
        assertEquals(0, strategy.getHolidayCode(day(2024, Calendar.DECEMBER, 30, 9), day(2024, Calendar.DECEMBER, 31, 9)));
    }
}
