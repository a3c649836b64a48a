/*
 * Formats a sync timestamp as a short label for the main page. It chooses among "just now",
 * minutes ago, today's clock time, "yesterday" and a full date by comparing the timestamp with the
 * current time, the start of today and the start of this year. Private helpers compute those
 * boundaries from a Calendar in the default time zone and pick date patterns by language.
 */
package com.huawei.gallery.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.util.LanguageUtils;
import com.android.gallery3d.util.LogTags;
import com.fyusion.sdk.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    private static final String TAG = LogTags.getAppTag("TimeUtils");

    public static int getYearFromTimeMillies(long tm) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(tm);
        int year = calendar.get(Calendar.YEAR);
        GalleryLog.d(TAG, "getYearFromTimeMillies year:" + year);
        return year;
    }

    public static String formatSyncTimeForMainPage(Context context, long syncTime) {
        // A zero timestamp, like a missing context, gives null rather than a label.
        if (syncTime == 0 || context == null) {
            return null;
        }
        String updateTime;
        Date savePoint = new Date(syncTime);
        long mCurrentTime = System.currentTimeMillis();
        long diffBeginOfYear = syncTime - getFirstDayOfYearMillis();
        long diffYesterday = syncTime - (getDayBegin() - 24 * 60 * 60 * 1000);
        long diffToday = syncTime - getDayBegin();
        long diffCurrent = mCurrentTime - syncTime;
        // The time must fall within the current calendar year, measured as the year's length from
        // its first millisecond. Anything earlier, including exactly midnight on the first day,
        // gets the full date.
        if (diffBeginOfYear > 0 && diffBeginOfYear < getYearMillis()) {
            // diffYesterday is measured from 24 hours before today's start, so this window spans
            // yesterday and today. Example: a sync at 23:00 yesterday gives 23 hours, passes here,
            // fails the today check and shows "yesterday".
            if (diffYesterday > 0 && diffYesterday < (24 * 60 * 60 * 1000 * 2)) {
                // A sync exactly at midnight today has diffToday 0 and is labelled yesterday.
                if (diffToday > 0 && diffToday < 24 * 60 * 60 * 1000) {
                    // A sync within the last hour shows "just now" if it is under one minute old,
                    // otherwise whole minutes, so 150000 ms gives 2. A sync later than now, or
                    // earlier today, shows the clock time instead.
                    if (diffCurrent > 0 && diffCurrent < 60 * 60 * 1000) {
                        if (diffCurrent < 60 * 1000) {
                            updateTime = context.getString(R.string.message_update_just_now);
                        } else {
                            int minutes = (int) (diffCurrent / (60 * 1000));
                            // Locale.ROOT keeps the minute count in plain ASCII digits whatever
                            // the user's locale.
                            updateTime = context.getResources().getQuantityString(
                                    R.plurals.message_update_minutes_ago, minutes,
                                    String.format(Locale.ROOT, "%d", minutes));
                        }
                    } else {
                        updateTime = context.getString(R.string.message_time_update,
                                getTodayFormatTime(context, savePoint));
                    }
                } else {
                    updateTime = context.getString(R.string.message_update_yesterday);
                }
            } else {
                updateTime = context.getString(R.string.message_time_update,
                        getYearFormatTime(savePoint));
            }
        } else {
            updateTime = context.getString(R.string.message_time_update,
                    getYearFormatTime(savePoint));
        }
        return updateTime;
    }

    private static String getTodayFormatTime(Context context, Date date) {
        String time;
        if (DateFormat.is24HourFormat(context)) {
            time = (String) DateFormat.format("HH:mm", date);
        } else {
            // In the Chinese 12-hour format, the AM/PM marker comes before the time.
            if (LanguageUtils.isChineseLanguage()) {
                time = (String) DateFormat.format("a hh:mm", date);
            } else {
                time = (String) DateFormat.format("hh:mm a", date);
            }
        }
        return time;
    }

    private static String getYearFormatTime(Date date) {
        String time;
        if (LanguageUtils.isChineseLanguage()) {
            time = (String) DateFormat.format("yyyy/M/d", date);
        } else if (LanguageUtils.isGermanyLanguage()) {
            time = (String) DateFormat.format("dd.MM.yyyy", date);
        } else {
            time = (String) DateFormat.format("dd/MM/yyyy", date);
        }
        return time;
    }

    private static long getDayBegin() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime().getTime();
    }

    private static long getFirstDayOfYearMillis() {
        Calendar cal = Calendar.getInstance();
        long firstDayOfYearMillis;
        cal.set(Calendar.DAY_OF_YEAR, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        firstDayOfYearMillis = cal.getTime().getTime();
        return firstDayOfYearMillis;
    }

    private static long getYearMillis() {
        Calendar cal = Calendar.getInstance();
        long yearMillis;
        cal.setTime(new Date());
        // The day count is 365 or 366 for the current year. The final multiplication by 1000L
        // widens to long, so 366 days gives 31622400000 without overflowing int.
        yearMillis = cal.getActualMaximum(Calendar.DAY_OF_YEAR) * 24 * 3600 * 1000L;
        return yearMillis;
    }
}
