package com.huawei.gallery.util.holidayutils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.DateUtils;
import com.huawei.util.CalendarUtil;

import java.util.Calendar;
import java.util.Optional;

/**
 * The holidays of the Chinese lunar calendar: the Spring Festival (from New Year's Eve to the
 * seventh day), the Lantern Festival, the Dragon Boat Festival, the Chinese Valentine's Day, the
 * Mid-Autumn Festival and the Double Ninth Festival. A span matches a holiday only when it lies
 * wholly inside that holiday's days.
 */
public class LunarHolidayStrategy implements HolidayStrategy {
    private static final String TAG = LogTags.getAppTag("LunarHolidayStrategy");

    /**
     * The solar years the lunar calendar is worked out for.
     */
    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private static final int LAST_LUNAR_MONTH = 12;
    private static final int LONG_MONTH_DAYS = 30;
    private static final int SPRING_FESTIVAL_LAST_DAY = 7;

    /**
     * A date of the lunar calendar. The year is the solar year in which the lunar year begins.
     */
    public static class Lunar {
        private final int mYear;
        private final int mMonth;
        private final int mDay;

        public Lunar(int year, int month, int day) {
            mYear = year;
            mMonth = month;
            mDay = day;
        }

        public int getYear() {
            return mYear;
        }

        public int getMonth() {
            return mMonth;
        }

        public int getDay() {
            return mDay;
        }

        @Override
        public String toString() {
            return "Lunar{" + mYear + "-" + mMonth + "-" + mDay + "}";
        }
    }

    /**
     * Whether a time falls into the years the lunar calendar is worked out for.
     */
    public static boolean checkInputValid(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        boolean isValid = year >= MIN_YEAR && year <= MAX_YEAR;
        if (!isValid) {
            GalleryLog.info(TAG, "time out of the lunar calendar: " + year);
        }
        return isValid;
    }

    @Override
    public int getHolidayCode(long begin, long end) {
        if (begin > end || !checkInputValid(begin) || !checkInputValid(end)) {
            return 0;
        }
        Calendar beginDate = Calendar.getInstance();
        beginDate.setTimeInMillis(begin);
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(end);
        int code = 0;
        // A lunar year begins in January or February, so the lunar year before the begin's solar
        // year may still run at its start.
        for (int year = beginDate.get(Calendar.YEAR) - 1; year <= endDate.get(Calendar.YEAR); year++) {
            code |= matchDay(beginDate, endDate, new Lunar(year, 1, 15), LANTERN_FESTIVAL);
            code |= matchDay(beginDate, endDate, new Lunar(year, 5, 5), DRAGON_BOAT_FESTIVAL);
            code |= matchDay(beginDate, endDate, new Lunar(year, 7, 7), CHINESE_VALENTINE_DAY);
            code |= matchDay(beginDate, endDate, new Lunar(year, 8, 15), MID_AUTUMN_FESTIVAL);
            code |= matchDay(beginDate, endDate, new Lunar(year, 9, 9), DOUBLE_NINTH_FESTIVAL);
            Optional<Calendar> eve = getNewYearsEve(year);
            Optional<Calendar> lastDay = CalendarUtil.lunarToSolar(new Lunar(year + 1, 1, SPRING_FESTIVAL_LAST_DAY),
                    false);
            if (eve.isPresent() && lastDay.isPresent()
                    && isInside(beginDate, endDate, eve.get(), lastDay.get())) {
                code |= SPRING_FESTIVAL;
            }
        }
        return code;
    }

    /**
     * The last day of the twelfth month of a lunar year: its 30th, or its 29th in a short month.
     */
    private static Optional<Calendar> getNewYearsEve(int year) {
        Optional<Calendar> eve = CalendarUtil.lunarToSolar(new Lunar(year, LAST_LUNAR_MONTH, LONG_MONTH_DAYS), false);
        if (eve.isPresent()) {
            return eve;
        }
        return CalendarUtil.lunarToSolar(new Lunar(year, LAST_LUNAR_MONTH, LONG_MONTH_DAYS - 1), false);
    }

    private static int matchDay(Calendar beginDate, Calendar endDate, Lunar lunar, int holiday) {
        Optional<Calendar> day = CalendarUtil.lunarToSolar(lunar, false);
        return day.isPresent() && isInside(beginDate, endDate, day.get(), day.get()) ? holiday : 0;
    }

    private static boolean isInside(Calendar beginDate, Calendar endDate, Calendar first, Calendar last) {
        return DateUtils.dateCompare(beginDate, first) >= 0 && DateUtils.dateCompare(endDate, last) <= 0;
    }
}
