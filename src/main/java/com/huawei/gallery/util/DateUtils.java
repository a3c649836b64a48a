package com.huawei.gallery.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.data.DateRange;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.photos.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Static helpers that turn date tokens ("yyyyMMdd", optionally followed by "-" and more) into
 * display labels, and split a time span into week, month or year DateRange lists.
 * Calendar.getInstance() and SimpleDateFormat use the device's default time zone and locale.
 */
public class DateUtils {
    public static final int LIST_INDEX_ONE = 1;
    public static final int LIST_INDEX_TWO = 2;
    public static final int LIST_INDEX_ZERO = 0;
    public static final int LIST_SIZE_THREE = 3;
    private static final String EMPTY_STRING = "";
    private static final long ONE_DAY_MILLISECONDS = 86400000;
    private static final long ONE_WEEK_MILLISECONDS = 86400000 * 7;
    private static final String ORIGIN_FORMAT = "yyyy-MM-dd";
    private static final String TAG = LogTags.getAppTag(DateUtils.class.getSimpleName());
    private static final String TARGET_FORMAT = "yyyy.MM.dd";

    private DateUtils() {
    }

    /**
     * Get month date token by time.
     *
     * @param context
     *            context
     * @param ts
     *            ts
     * @return text
     */
    public static String getMonthDateTakenText(Context context, String ts) {
        String defaultTitle = "UNKOWN";
        if (context == null || ts == null) {
            return defaultTitle;
        }
        // Only the part before the first "-" is parsed, e.g. "20161225-3" uses "20161225". A token
        // with two or more "-" splits into three or more parts and gets the default title.
        String[] tokenStr = ts.split("-");
        if (tokenStr.length != 1 && tokenStr.length != 2) {
            GalleryLog.debug(TAG, "ts invalid ts.length " + tokenStr.length + " defaultTitle " + ts);
            return defaultTitle;
        }
        Date date = formatStringToDate(tokenStr[0]);
        if (date == null) {
            return defaultTitle;
        }
        // Month and year without the day, e.g. "December 2016" in an English locale.
        defaultTitle = android.text.format.DateUtils.formatDateTime(context, date.getTime(),
                android.text.format.DateUtils.FORMAT_SHOW_YEAR | android.text.format.DateUtils.FORMAT_NO_MONTH_DAY);
        return defaultTitle;
    }

    /**
     * A new formatter per call means no SimpleDateFormat instance is shared between threads.
     * Parsing is lenient by default, so "20161332" rolls over into the next month rather than
     * failing. Returns null when the input cannot be parsed.
     */
    private static Date formatStringToDate(String dateString) {
        Date date = null;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            date = format.parse(dateString);
        } catch (ParseException e) {
            // unparsable input yields null
        }
        return date;
    }

    /**
     * Get year date token by time.
     *
     * @param context
     *            context
     * @param ts
     *            ts
     * @return text
     */
    public static String getYearDateTakenText(Context context, String ts) {
        String defaultTitle = "UNKOWN";
        if (context == null || ts == null) {
            return defaultTitle;
        }
        String[] tokenStr = ts.split("-");
        if (tokenStr.length != 1 && tokenStr.length != 2) {
            GalleryLog.debug(TAG, "ts invalid ts.length " + tokenStr.length + " defaultTitle " + ts);
            return defaultTitle;
        }
        Date date = formatStringToDate(tokenStr[0]);
        if (date == null) {
            return defaultTitle;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        defaultTitle = context.getString(R.string.stick_label_text_year, cal.get(Calendar.YEAR));
        return defaultTitle;
    }

    /**
     * Get scroller label.
     *
     * @param context
     *            context
     * @param timestamp
     *            timestamp
     * @param mode
     *            mode
     * @return text
     */
    public static String getScrollerLabel(Context context, String timestamp, TimeBucketPageViewMode mode) {
        // Any other mode, including null, gets the month label.
        if (mode == TimeBucketPageViewMode.YEAR) {
            return getYearDateTakenText(context, timestamp);
        }
        return getMonthDateTakenText(context, timestamp);
    }

    /**
     * Get the group date by day.
     *
     * @param token
     *            token
     * @return group date
     */
    public static long getGroupDate(String token) {
        // 0 is the "no date" result for empty or unparsable tokens; otherwise the result is local
        // midnight of the token's day.
        if (TextUtils.isEmpty(token)) {
            return 0;
        }
        String[] tokenStr = token.split("-");
        // "-".split("-") yields an empty array because trailing empty strings are dropped, so this
        // check is reachable.
        if (tokenStr.length == 0) {
            return 0;
        }
        Date date = formatStringToDate(tokenStr[0]);
        if (date == null) {
            return 0;
        }
        return date.getTime();
    }

    /**
     * Get date taken text by token.
     *
     * @param context
     *            context
     * @param token
     *            token
     * @return text
     */
    public static String getDateTakenText(Context context, String token) {
        if (context == null || token == null) {
            return "";
        }
        String[] tokenStr = token.split("-");
        // Same empty-array case as "-"; callers get "" rather than an exception.
        if (tokenStr.length == 0) {
            return "";
        }
        Date date = formatStringToDate(tokenStr[0]);
        if (date == null) {
            return "";
        }
        return getLocalizedTime(context, date.getTime(), TimeBucketPageViewMode.DAY);
    }

    /**
     * Get localized time.
     *
     * @param context
     *            context
     * @param timeStamp
     *            timeStamp
     * @param stickyMode
     *            stickyMode
     * @return text
     */
    public static String getLocalizedTime(Context context, long timeStamp, TimeBucketPageViewMode stickyMode) {
        if (context == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStamp);
        // stickyMode must not be null; switching on a null enum throws NullPointerException.
        switch (stickyMode) {
            case YEAR:
                return context.getString(R.string.stick_label_text_year, c.get(Calendar.YEAR));
            case MONTH:
                return android.text.format.DateUtils.formatDateTime(context, timeStamp,
                        android.text.format.DateUtils.FORMAT_SHOW_YEAR | android.text.format.DateUtils.FORMAT_NO_MONTH_DAY);
            default:
                Calendar n = Calendar.getInstance();
                Calendar yesterday = Calendar.getInstance();
                yesterday.setTimeInMillis((new Date()).getTime() - ONE_DAY_MILLISECONDS);
                // Year and day-of-year are compared, so any time on the current calendar day
                // counts as today.
                if (c.get(Calendar.YEAR) == n.get(Calendar.YEAR)
                        && c.get(Calendar.DAY_OF_YEAR) == n.get(Calendar.DAY_OF_YEAR)) {
                    return context.getString(R.string.today);
                } else if (c.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                        && c.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
                    return context.getString(R.string.yesterday);
                } else {
                    return android.text.format.DateUtils.formatDateTime(context, timeStamp,
                            android.text.format.DateUtils.FORMAT_SHOW_YEAR | android.text.format.DateUtils.FORMAT_SHOW_DATE);
                }
        }
    }

    /**
     * Month with year, year, and short month name.
     *
     * @param context
     *            context
     * @param time
     *            time
     * @return text
     */
    public static String[] getSummaryStoryDataTakenString(Context context, long time) {
        // The three slots are: month with year, the year, and the short month name. With a null
        // context all three stay null, unlike getDateTakenStrings, which returns empty strings.
        String[] dateTexts = new String[3];
        if (context == null) {
            return dateTexts;
        }
        String pattern = "MMM";
        Date date = new Date(time);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // get date like "December 2016"
        dateTexts[0] = android.text.format.DateUtils.formatDateTime(context, date.getTime(),
                android.text.format.DateUtils.FORMAT_SHOW_YEAR | android.text.format.DateUtils.FORMAT_NO_MONTH_DAY);
        SimpleDateFormat formatMonth = new SimpleDateFormat(pattern, Locale.getDefault());
        String month = formatMonth.format(date);

        // get year ,like "2016"
        SimpleDateFormat formatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
        String uniYear = formatYear.format(date);
        dateTexts[1] = uniYear;
        dateTexts[2] = month;
        return dateTexts;
    }

    /**
     * Get the date taken.
     *
     * @param context
     *            context
     * @param token
     *            token
     * @return string array
     */
    public static String[] getDateTakenStrings(Context context, String token) {
        String[] dateTexts = new String[] {"", "", ""};
        if (context == null || TextUtils.isEmpty(token)) {
            return dateTexts;
        }
        String[] tokenStr = token.split("-");
        if (tokenStr.length == 0) {
            return dateTexts;
        }
        Date date = formatStringToDate(tokenStr[0]);
        if (date == null) {
            return dateTexts;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        // Date.getYear() counts from 1900, so 116 becomes "2016".
        dateTexts[0] = String.valueOf(date.getYear() + 1900);
        String yearTemp = "";
        // Puts " / " after every digit, e.g. "2016" becomes "2 / 0 / 1 / 6 / ".
        for (int i = 0, len = dateTexts[0].length(); i < len; ++i) {
            yearTemp = yearTemp.concat(String.valueOf(dateTexts[0].charAt(i))).concat(" / ");
        }
        // Drops the trailing " / " (3 characters). The year always has at least one digit, so the
        // length never goes below 3.
        dateTexts[0] = yearTemp.substring(0, yearTemp.length() - 3);

        // Wrapped in dashes, e.g. "- December 25 -"; the month slot becomes "- Dec -".
        dateTexts[1] = "- " + android.text.format.DateUtils.formatDateTime(context, date.getTime(),
               android.text.format.DateUtils.FORMAT_NO_YEAR) + " -";

        SimpleDateFormat formatMonth = new SimpleDateFormat("MMM", Locale.getDefault());
        dateTexts[2] = "- " + formatMonth.format(date) + " -";

        return dateTexts;
    }

    /**
     * Get the parsed date based on the specified format and input date string.
     *
     * @param simpleDateFormat
     *            The date format specifier.
     * @param dateStr
     *            The string containing a date.
     * @return The parsed date.
     */
    public static Date parseTime(SimpleDateFormat simpleDateFormat, String dateStr) {
        // With a null format or unparsable text, callers get the current time rather than null.
        Date date = new Date();
        if (simpleDateFormat == null) {
            return date;
        }
        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            GalleryLog.warning(TAG, " parse date exception e =");
        }
        return date;
    }

    /**
     * format Date.
     *
     * @param from
     *            from
     * @param to
     *            to
     * @param sFromDate
     *            sFromDate
     * @return date
     */
    public static String formatDate(SimpleDateFormat from, SimpleDateFormat to, String sFromDate) {
        // On invalid arguments or a parse failure the input string is returned unchanged. For
        // example, formatToOdmfDate("2016-12-25") gives "2016.12.25", while
        // formatToOdmfDate("bad") gives "bad".
        if (from == null || to == null || TextUtils.isEmpty(sFromDate)) {
            GalleryLog.debug(TAG, "formatDate invalid from, to or fromDateString.");
            return sFromDate;
        }
        String sToDate = sFromDate;
        try {
            sToDate = to.format(from.parse(sFromDate));
        } catch (ParseException e) {
            GalleryLog.debug(TAG, "getQueryCount parseException:" + e.toString());
        }
        return sToDate;
    }

    /**
     * format String Date from fromPattern to toPattern
     */
    public static String formatDate(String fromPattern, String toPattern, String pendingFormatDate) {
        if (TextUtils.isEmpty(fromPattern) || TextUtils.isEmpty(toPattern)
            || TextUtils.isEmpty(pendingFormatDate)) {
            GalleryLog.debug(TAG, "formatDate invalid fromPattern, toPattern or pendingFormatDate.");
            return pendingFormatDate;
        }
        // Both formatters use the default locale.
        SimpleDateFormat from = new SimpleDateFormat(fromPattern);
        SimpleDateFormat to = new SimpleDateFormat(toPattern);
        return formatDate(from, to, pendingFormatDate);
    }

    /**
     * format from YYYY-MM-dd to YYYY.MM.dd.
     * @param time pending format.
     * @return formatted string.
     */
    public static String formatToOdmfDate(String time) {
        return formatDate(ORIGIN_FORMAT, TARGET_FORMAT, time);
    }

    /**
     * format unix timestamp into "YYYY-MM-DD hh:MM:ss".
     * @param timestamp The time
     * @return string formatted time
     */
    public static String formatDate(long timestamp) {
        // HH is the 24-hour clock; the Long is accepted because DateFormat.format(Object) formats
        // Numbers as epoch milliseconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(timestamp);
    }

    /**
     * return the previous year
     * @return year
     */
    public static String getLastYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
    }

    /**
     * return the unix timestamp of the start of last year
     * @return startTime
     */
    public static Long getLastYearStartTime() {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, so after setting only the year the result is Jan 1,
        // 00:00:00.000 of that year.
        c.clear();
        c.set(Calendar.YEAR, now.get(Calendar.YEAR) - 1);
        return c.getTimeInMillis();
    }

    /**
     * return the unix timestamp of the last day of last year
     * @return endTime
     */
    public static Long getLastYearEndTime() {
        Calendar now = Calendar.getInstance();
        Calendar lastYear = Calendar.getInstance();
        lastYear.clear();
        lastYear.set(Calendar.YEAR, now.get(Calendar.YEAR) - 1);
        // roll() wraps within the year without changing it, so Jan 1 becomes Dec 31 00:00 of the
        // same year, not the last millisecond of that year.
        lastYear.roll(Calendar.DAY_OF_YEAR, -1);
        return lastYear.getTimeInMillis();
    }

    /**
     * last of data range optional
     * @param dateRanges List of DateRange
     * @return Optional<DateRange> dr
     */
    public static Optional<DateRange> lastDateRange(List<DateRange> dateRanges) {
        if (ListUtil.isEmpty(dateRanges) || ListUtil.size(dateRanges) == 0) {
            return Optional.empty();
        }
        return Optional.of(dateRanges.get(ListUtil.size(dateRanges) - 1));
    }

    /**
     * Split to weeks
     * @param start start
     * @param end end
     * @return list of range
     */
    public static List<DateRange> splitToWeeks(long start, long end) {
        // There is always at least one range, even when end is before start. The first range
        // starts exactly at start, not at a week boundary.
        List<DateRange> ranges = new ArrayList<>();
        DateRange first = DateRange.create(start);
        ranges.add(first);
        long endTime = endOfWeek(end);
        long firstDay = start;
        long nwTime = firstDay + ONE_WEEK_MILLISECONDS;
        // Steps one week at a time from start until the step passes endOfWeek(end). Each step
        // opens a range at the Monday of that week and closes the previous range 24 hours earlier.
        // Time of day is carried over from start.
        while (nwTime - endTime <= 0) {
            long beginInWeek = beginOfWeek(nwTime);
            ListUtil.last(ranges).ifPresent(dr -> {
                long friday = beginInWeek - ONE_DAY_MILLISECONDS;
                dr.end(friday);
            });
            DateRange wtr = DateRange.create(beginInWeek);
            ranges.add(wtr);
            nwTime += ONE_WEEK_MILLISECONDS;
        }
        // The last range always ends exactly at end.
        lastDateRange(ranges).ifPresent(dr -> {
            dr.end(end);
        });
        return ranges;
    }

    /**
     * Split to montths
     * @param start start
     * @param end end
     * @return list of range
     */
    public static List<DateRange> splitToMonths(long start, long end) {
        // At least one range is always returned; the first begins exactly at start.
        List<DateRange> ranges = new ArrayList<>();
        DateRange first = DateRange.create(start);
        ranges.add(first);
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(start);
        // Calendar months are added rather than fixed milliseconds, stepping from day 1 of the
        // month.
        target.set(Calendar.DAY_OF_MONTH, 1);
        target.add(Calendar.MONTH, 1);
        // Bounding by endOfMonth(end) gives the month containing end its own range.
        long endTime = endOfMonth(end);
        while (target.getTimeInMillis() <= endTime) {
            long begin = beginOfMonth(target.getTimeInMillis());
            lastDateRange(ranges).ifPresent(dr -> {
                // The previous range ends 24 hours before day 1 of the new month, at the same time
                // of day.
                dr.end(begin - ONE_DAY_MILLISECONDS);
            });
            DateRange dr = DateRange.create(begin);
            ranges.add(dr);
            target.add(Calendar.MONTH, 1);
        }
        lastDateRange(ranges).ifPresent(dr -> dr.end(end));
        return ranges;
    }

    /**
     * Split to years
     * @param start start
     * @param end end
     * @return list of range
     */
    public static List<DateRange> splitToYears(long start, long end) {
        List<DateRange> ranges = new ArrayList<>();
        DateRange first = DateRange.create(start);
        ranges.add(first);
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(start);
        // Calendar years are added, stepping from Jan 1 of the year.
        target.set(Calendar.DAY_OF_YEAR, 1);
        target.add(Calendar.YEAR, 1);
        long endTime = endOfYear(end);
        while (target.getTimeInMillis() <= endTime) {
            long begin = beginOfYear(target.getTimeInMillis());
            lastDateRange(ranges).ifPresent(dr -> {
                // beginOfYear is Jan 1 00:00, so the previous range ends 24 hours earlier, at Dec
                // 31 00:00.
                dr.end(begin - ONE_DAY_MILLISECONDS);
            });
            DateRange dr = DateRange.create(begin);
            ranges.add(dr);
            target.add(Calendar.YEAR, 1);
        }
        lastDateRange(ranges).ifPresent(dr -> dr.end(end));
        return ranges;
    }

    /**
     * Begin of week.
     * @param timestamp timestamp
     * @return mon
     */
    public static long beginOfWeek(long timestamp) {
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timestamp);
        target.add(Calendar.WEEK_OF_MONTH, 0);
        // Setting DAY_OF_WEEK keeps the time of day and stays inside the calendar's current week.
        // Which Monday that is depends on the locale's first day of week: where weeks start on
        // Sunday, a Sunday maps to the following day.
        target.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return target.getTimeInMillis();
    }

    /**
     * End of week.
     * @param timestamp timestamp
     * @return sunday
     */
    public static long endOfWeek(long timestamp) {
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timestamp);
        // getActualMaximum(DAY_OF_WEEK) is Saturday (7). Adding one day gives the Sunday after
        // that Saturday, with the time of day kept.
        target.set(Calendar.DAY_OF_WEEK, target.getActualMaximum(Calendar.DAY_OF_WEEK));
        target.add(Calendar.DAY_OF_WEEK, 1);
        return target.getTimeInMillis();
    }

    /**
     * Begin of month.
     * @param timestamp Timestamp
     * @return start of timemillis
     */
    public static long beginOfMonth(long timestamp) {
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timestamp);
        target.add(Calendar.MONTH, 0);
        // Moves to day 1 of the same month and keeps the time of day.
        target.set(Calendar.DAY_OF_MONTH, 1);
        return target.getTimeInMillis();
    }

    /**
     * End of month.
     * @param timestamp timestamp
     * @return Timestamp
     */
    public static long endOfMonth(long timestamp) {
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timestamp);
        // Keeps the time of day, e.g. Feb 10 2016 15:00 gives Feb 29 2016 15:00.
        target.set(Calendar.DAY_OF_MONTH, target.getActualMaximum(Calendar.DAY_OF_MONTH));
        return target.getTimeInMillis();
    }

    public static long beginOfYear(long timestamp) {
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timestamp);
        return getYearFirst(target.get(Calendar.YEAR));
    }

    public static long getYearFirst(int year) {
        Calendar calendar = Calendar.getInstance();
        // Clearing the fields yields Jan 1, 00:00:00.000 of the year in the default time zone.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        return calendar.getTimeInMillis();
    }

    public static long endOfYear(long timestamp) {
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(timestamp);
        return getYearLast(target.get(Calendar.YEAR));
    }

    public static long getYearLast(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // roll() wraps to Dec 31 00:00 of the same year, e.g. 2016 gives Dec 31 2016 00:00.
        calendar.roll(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTimeInMillis();
    }

    /**
     * compare date.
     * @param beginDate Calendar of start date
     * @param endDate Calendar of end date
     * @return positive:beginDate > endDate  0:beginDate == endDate  negative:beginDate < endDate
     */
    public static int dateCompare(Calendar beginDate, Calendar endDate) {
        // A null argument compares as equal.
        if (beginDate == null || endDate == null) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String beginTimeStr = format.format(beginDate.getTimeInMillis());
        String endTimeStr = format.format(endDate.getTimeInMillis());
        // return value: positive:beginTime > endTime 0:beginTime == endTime
        // negative:beginTime < endTime
        return beginTimeStr.compareTo(endTimeStr);
    }
}
