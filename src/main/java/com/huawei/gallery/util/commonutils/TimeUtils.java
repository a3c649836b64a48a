/*
 * Time helpers built on the default-timezone Calendar: day, month and year boundaries, month and
 * day differences, and readable labels for a sync time or a story's time span.
 * formatSyncTimeForMainPage chains the boundary helpers with getTime and the private formatters to
 * choose between a full date, "yesterday", a clock time, "just now" or minutes ago. The duration
 * constants are fixed millisecond counts, so a month here is 30 days and a year 365 days, whatever
 * the calendar says.
 */
package com.huawei.gallery.util.commonutils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.android.gallery3d.util.LogTags;
import com.huawei.photos.R;
import com.huawei.util.LanguageUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    private static final String DATE_LINK_CHARACTER_YEAR_AND_YEAR = "~";
    public static final int MILLISECOND_GAP = 999;
    public static final int MILLISECOND_PER_SECOND = 1000;
    public static final long MINUTE = 60000;
    public static final int MONTH_COUNT = 12;
    public static final long ONE_DAY = 86400000;
    public static final long ONE_HOUR = 3600000;
    /**
     * 30 days. SIX_MONTH is 180 days, TWO_MONTH 60 days and THREE_YEAR 3 × 365 days.
     */
    public static final long ONE_MONTH = 2592000000L;
    public static final long ONE_WEEK = 604800000;
    public static final long ONE_YEAR = 31536000000L;
    public static final long SIX_MONTH = 15552000000L;
    private static final String TAG = LogTags.getAppTag("TimeUtils");
    public static final long THREE_YEAR = 94608000000L;
    private static final String TIME_FORMAT_DATE = "yyyy/MM/dd";
    private static final String TIME_FORMAT_YEAR = "yyyy";
    private static final String TIME_FORMAT_YEAR_AND_MONTH = "yyyy/MM";
    public static final long TWO_MONTH = 5184000000L;
    public static final int UNITSECOND_PER_MILLISECOND = 1000;

    private TimeUtils() {
    }

    public static int getYearFromTimeMillies(long timeMillis) {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(timeMillis);
        return instance.get(Calendar.YEAR);
    }

    /**
     * Returns null for a zero time or a null context. A time outside the current year, or inside
     * it but neither yesterday nor today, gets a full locale date. Yesterday gets a fixed string,
     * and today falls through to getTime with the time elapsed since endTime.
     */
    public static String formatSyncTimeForMainPage(Context context, long endTime) {
        if (endTime == 0 || context == null) {
            return null;
        }
        Date dateTime = new Date(endTime);
        long now = System.currentTimeMillis();
        // Offset from this year's first midnight; at or beyond getYearMillis (365 or 366 days) the
        // time lies past this year.
        long interval = endTime - getFirstDayOfYearMillis();
        // Measured from yesterday's midnight, so a value in (0, 2 days) means yesterday or today;
        // the next check separates the two.
        long intervalYesterday = endTime - (getDayBegin() - ONE_DAY);
        long intervalToday = endTime - getDayBegin();
        if (interval <= 0 || interval >= getYearMillis()) {
            return context.getString(R.string.message_time_update, getYearFormatTime(dateTime));
        }
        if (intervalYesterday <= 0 || intervalYesterday >= ONE_DAY * 2) {
            return context.getString(R.string.message_time_update, getYearFormatTime(dateTime));
        }
        if (intervalToday <= 0 || intervalToday >= ONE_DAY) {
            return context.getString(R.string.message_update_yesterday);
        }
        // A time later today than now gives a negative difference, which getTime shows as a clock
        // time.
        return getTime(context, now - endTime, dateTime);
    }

    public static boolean isDateWithInOneMonth(long dataTime) {
        // Future times give a negative difference and so also count as within the month.
        if (System.currentTimeMillis() - dataTime < ONE_MONTH) {
            return true;
        }
        return false;
    }

    private static String getTime(Context context, long timeInterval, Date dateTime) {
        // Under a minute gives "just now", a minute up to an hour gives whole minutes, and
        // anything else the clock time.
        if (timeInterval <= 0 || timeInterval >= ONE_HOUR) {
            return context.getString(R.string.message_time_update, getTodayFormatTime(context, dateTime));
        }
        if (timeInterval < MINUTE) {
            return context.getString(R.string.message_update_just_now);
        }
        // Integer division truncates; for example, 150000 ms gives 2 minutes.
        int interval = (int) (timeInterval / MINUTE);
        return context.getResources().getQuantityString(R.plurals.message_update_minutes_ago, interval, String.format(Locale.ROOT, "%d", Integer.valueOf(interval)));
    }

    private static String getTodayFormatTime(Context context, Date dateTime) {
        // The 24-hour setting wins. Otherwise Chinese puts the AM/PM marker before the time and
        // other languages put it after.
        if (DateFormat.is24HourFormat(context)) {
            return (String) DateFormat.format("HH:mm", dateTime);
        }
        if (LanguageUtils.isChineseLanguage()) {
            return (String) DateFormat.format("a hh:mm", dateTime);
        }
        return (String) DateFormat.format("hh:mm a", dateTime);
    }

    private static String getYearFormatTime(Date dateTime) {
        if (LanguageUtils.isChineseLanguage()) {
            return (String) DateFormat.format("yyyy/M/d", dateTime);
        }
        if (LanguageUtils.isGermanyLanguage()) {
            return (String) DateFormat.format("dd.MM.yyyy", dateTime);
        }
        return (String) DateFormat.format("dd/MM/yyyy", dateTime);
    }

    public static long getDayBegin() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    public static long getDayEnd() {
        // Adds a fixed 24 hours to today's midnight and takes one millisecond off, giving the last
        // instant isTodayTime counts as today.
        return (getDayBegin() + ONE_DAY) - 1;
    }

    public static boolean isTodayTime(long createdTime) {
        return getDayBegin() <= createdTime && createdTime <= getDayEnd();
    }

    public static long getMonthBeginTime(long createdTime) {
        return getMonthBeginOrEndTime(createdTime, 0);
    }

    public static long getMonthEndTime(long createdTime) {
        return getMonthBeginOrEndTime(createdTime, 1);
    }

    // Start of the month shifted by diffMonth; for the end time one millisecond is taken off the next month's start
    private static long getMonthBeginOrEndTime(long createdTime, int diffMonth) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(createdTime);
        // The month shift happens before the day is reset to 1, and Calendar clamps an overflowing
        // day (the 31st plus one month into a 30-day month), so the shift still lands in the
        // intended month.
        c.add(Calendar.MONTH, diffMonth);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // For diffMonth 1 this subtracts one millisecond: a time in March gives 1 April 00:00
        // minus 1 ms, the last instant of March.
        return c.getTimeInMillis() - ((long) diffMonth);
    }

    /**
     * Counts calendar-month boundaries and ignores days, and argument order does not matter.
     * November to the next February gives 12 + (1 - 10) = 3, since MONTH is zero-based.
     */
    public static int getMonthDiff(long start, long end) {
        long smallTime = Math.min(start, end);
        long bigTime = Math.max(start, end);
        Calendar instance = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        instance.setTimeInMillis(smallTime);
        calendar.setTimeInMillis(bigTime);
        return ((calendar.get(Calendar.YEAR) - instance.get(Calendar.YEAR)) * MONTH_COUNT) + (calendar.get(Calendar.MONTH) - instance.get(Calendar.MONTH));
    }

    public static long getFirstDayOfYearMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    public static long getFirstDayOfYearMillis(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getEndDayOfYearMillis() {
        Calendar calendar = Calendar.getInstance();
        Calendar lastCalendar = Calendar.getInstance();
        // clear empties every field, so after only the year is set the calendar stands at midnight
        // on the first of January. Rolling DAY_OF_YEAR back by one wraps to the year's last day
        // without changing the year. The result is midnight at the start of that last day.
        lastCalendar.clear();
        lastCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        lastCalendar.roll(Calendar.DAY_OF_YEAR, -1);
        return lastCalendar.getTimeInMillis();
    }

    private static long getYearMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Field 6 is Calendar.DAY_OF_YEAR, so this is the 365 or 366 days of the current year in
        // milliseconds.
        return ((long) calendar.getActualMaximum(6)) * ONE_DAY;
    }

    /**
     * PeopleGrowingCluster shows only the end's year and month. Other types are labelled by the
     * absolute span. Over 180 days gives the start year, with "~" and the end year appended when
     * the years differ. Up to 7 days gives the start date, and over 7 up to 30 days the start's
     * year and month. Over 30 up to 180 days gives start and end year/month joined by "~".
     */
    public static String getTitleForSummaryStory(long startTime, long endTime, String clusterType) {
        String timeReadable;
        if (TextUtils.equals(clusterType, "PeopleGrowingCluster")) {
            timeReadable = getDateFromMillis(endTime, TIME_FORMAT_YEAR_AND_MONTH);
        } else {
            long timeDiff = Math.abs(endTime - startTime);
            if (timeDiff > SIX_MONTH) {
                timeReadable = getDateFromMillis(startTime, TIME_FORMAT_YEAR);
                String endYear = getDateFromMillis(endTime, TIME_FORMAT_YEAR);
                if (!TextUtils.isEmpty(timeReadable) && !timeReadable.equals(endYear)) {
                    timeReadable = timeReadable + DATE_LINK_CHARACTER_YEAR_AND_YEAR + endYear;
                }
            } else if (timeDiff <= ONE_MONTH || timeDiff > SIX_MONTH) {
                if (timeDiff <= ONE_WEEK || timeDiff > ONE_MONTH) {
                    timeReadable = getDateFromMillis(startTime, TIME_FORMAT_DATE);
                } else {
                    timeReadable = getDateFromMillis(startTime, TIME_FORMAT_YEAR_AND_MONTH);
                }
            } else {
                timeReadable = getDateFromMillis(startTime, TIME_FORMAT_YEAR_AND_MONTH) + DATE_LINK_CHARACTER_YEAR_AND_YEAR + getDateFromMillis(endTime, TIME_FORMAT_YEAR_AND_MONTH);
            }
        }
        return timeReadable;
    }

    private static String getDateFromMillis(long times, String format) {
        // A new formatter is built on each call in the default locale and time zone.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(times));
    }

    public static boolean isSameYear(long startTime, long endTime) {
        return getYearFromTimeMillies(startTime) == getYearFromTimeMillies(endTime);
    }

    /**
     * Compares only the day of the month, so the 5th of one month matches the 5th of any other
     * month or year.
     */
    public static boolean isSameDayOfMonth(long startTime, long endTime) {
        Calendar startTimeCalendar = Calendar.getInstance();
        startTimeCalendar.setTimeInMillis(startTime);
        int startDayOfMonth = startTimeCalendar.get(Calendar.DAY_OF_MONTH);
        Calendar endTimeCalendar = Calendar.getInstance();
        endTimeCalendar.setTimeInMillis(endTime);
        if (startDayOfMonth == endTimeCalendar.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        return false;
    }

    /**
     * Both the year and the day of year must match, so true means the same calendar day.
     */
    public static boolean isSameDayOfYear(long startTime, long endTime) {
        Calendar startTimeCalendar = Calendar.getInstance();
        startTimeCalendar.setTimeInMillis(startTime);
        int startDayOfYear = startTimeCalendar.get(Calendar.DAY_OF_YEAR);
        Calendar endTimeCalendar = Calendar.getInstance();
        endTimeCalendar.setTimeInMillis(endTime);
        int endDayOfYear = endTimeCalendar.get(Calendar.DAY_OF_YEAR);
        if (isSameYear(startTime, endTime) && startDayOfYear == endDayOfYear) {
            return true;
        }
        return false;
    }

    public static int intervalDays(long startTime, long endTime) {
        // 8.64E7 is milliseconds per day, and the absolute gap is rounded up: 25 hours gives 2
        // days, exactly 24 hours gives 1, and zero gives 0.
        return Double.valueOf(Math.ceil(((double) Math.abs(endTime - startTime)) / 8.64E7d)).intValue();
    }
}
