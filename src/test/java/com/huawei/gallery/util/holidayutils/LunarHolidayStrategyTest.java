/*
 * Checks LunarHolidayStrategy.getHolidayCode on spans of local time built by day(). It also checks
 * the date rules behind it: checkInputValid's range, and how CalendarUtil.lunarToSolar handles
 * leap months and day numbers. A code of 0 means no holiday.
 */
package com.huawei.gallery.util.holidayutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.util.CalendarUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LunarHolidayStrategyTest {
    /**
     * Builds local time in millis from a year, a zero-based Calendar month, a day and an hour.
     * clear drops the current time's seconds and milliseconds, so the same arguments always give
     * the same value.
     */
    private static long day(int year, int month, int dayOfMonth, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth, hour, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void spansInsideLunarHolidaysGetTheirCodes() {
        LunarHolidayStrategy strategy = new LunarHolidayStrategy();
        // Mid-Autumn Festival 2024 fell on September 17, Dragon Boat Festival on June 10.
        assertEquals(HolidayStrategy.MID_AUTUMN_FESTIVAL,
                strategy.getHolidayCode(day(2024, Calendar.SEPTEMBER, 17, 9), day(2024, Calendar.SEPTEMBER, 17, 20)));
        assertEquals(HolidayStrategy.DRAGON_BOAT_FESTIVAL,
                strategy.getHolidayCode(day(2024, Calendar.JUNE, 10, 8), day(2024, Calendar.JUNE, 10, 9)));
        // The Spring Festival of 2024 ran from New Year's Eve (February 9) to the seventh day
        // (February 16); a span leaving it is no holiday.
        assertEquals(HolidayStrategy.SPRING_FESTIVAL,
                strategy.getHolidayCode(day(2024, Calendar.FEBRUARY, 9, 18), day(2024, Calendar.FEBRUARY, 16, 18)));
        // This span runs into February 17, one day past the festival, so it gets 0.
        assertEquals(0, strategy.getHolidayCode(day(2024, Calendar.FEBRUARY, 9, 18), day(2024, Calendar.FEBRUARY, 17, 9)));
        // An end before the start gives 0, even on the day of the Dragon Boat Festival.
        assertEquals(0, strategy.getHolidayCode(day(2024, Calendar.JUNE, 10, 9), day(2024, Calendar.JUNE, 10, 8)));
    }

    @Test
    public void datesTheLunarCalendarDoesNotHaveAreRejected() {
        assertFalse(LunarHolidayStrategy.checkInputValid(day(1850, Calendar.MAY, 1, 0)));
        assertTrue(LunarHolidayStrategy.checkInputValid(day(2024, Calendar.MAY, 1, 0)));
        // 2023 had a leap second month, starting on March 22; 2024 had none.
        Calendar leapStart = CalendarUtil.lunarToSolar(new LunarHolidayStrategy.Lunar(2023, 2, 1), true).get();
        assertEquals(Calendar.MARCH, leapStart.get(Calendar.MONTH));
        assertEquals(22, leapStart.get(Calendar.DAY_OF_MONTH));
        // The same request for 2024 gives an empty result rather than a date in an ordinary month.
        assertFalse(CalendarUtil.lunarToSolar(new LunarHolidayStrategy.Lunar(2024, 2, 1), true).isPresent());
        // A day 31 is not accepted either, since lunar months have 29 or 30 days, so the result is
        // empty.
        assertFalse(CalendarUtil.lunarToSolar(new LunarHolidayStrategy.Lunar(2024, 1, 31), false).isPresent());
    }
}
