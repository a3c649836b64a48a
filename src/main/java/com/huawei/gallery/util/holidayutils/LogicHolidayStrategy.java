/*
 * Sets the Mother's Day and Father's Day bits for a time span; these days are found by counting
 * Sundays, not by fixed dates. Dates are packed as month × 100 + day with zero-based months, so
 * May 10 becomes 410, and integer comparison orders dates within a year.
 */
package com.huawei.gallery.util.holidayutils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.Calendar;

public class LogicHolidayStrategy implements HolidayStrategy {
    private static final String TAG = LogTags.getMapTag("LogicHolidayStrategy");
    private static final int MONTH_UNIT = 100;

    public LogicHolidayStrategy() {
    }

    /**
     * Steps through May 1 to 31 and returns the day of month of the second Sunday, always 8 to 14;
     * the loop breaks with the calendar still on that Sunday.
     */
    public static int getMotherDay(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, Calendar.MAY);
        int times = 0;
        // Second Sunday of May
        for (int day = 1; day <= 31; ++day) {
            calendar.set(Calendar.DAY_OF_MONTH, day);
            if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                continue;
            }
            times++;
            if (times == 2) {
                break;
            }
        }
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Same walk over June 1 to 30 for the third Sunday, which always falls on 15 to 21.
     */
    public static int getFatherDay(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, Calendar.JUNE);

        int times = 0;
        // Third Sunday of June
        for (int day = 1; day <= 30; ++day) {
            calendar.set(Calendar.DAY_OF_MONTH, day);
            if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                continue;
            }
            times++;
            if (times == 3) {
                break;
            }
        }
        return calendar.get(Calendar.DAY_OF_MONTH);
    }


    @Override
    public int getHolidayCode(long start, long end) {
        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(start);
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(end);

        int startYear = startDate.get(Calendar.YEAR);
        int endYear = endDate.get(Calendar.YEAR);
        int ret = 0;
        int monthMotherDay = Calendar.MAY * MONTH_UNIT;
        int monthFatherDay = Calendar.JUNE * MONTH_UNIT;
        // Target days come from the end year; the start year's days are used only in the
        // cross-year branch.
        int mMotherDayDelta = getMotherDay(endYear) + monthMotherDay;
        int mFatherDayDelta = getFatherDay(endYear) + monthFatherDay;
        int startDateDelta = startDate.get(Calendar.MONTH) * MONTH_UNIT + startDate.get(Calendar.DAY_OF_MONTH);
        int endDateDelta = endDate.get(Calendar.MONTH) * MONTH_UNIT + endDate.get(Calendar.DAY_OF_MONTH);

        boolean startLegal = false;
        boolean endLegal = false;

        // Mother's Day and Father's Day
            if (startYear == endYear) {
                // startLegal carries Mother's Day and endLegal Father's Day; a span packed 405 to
                // 412 covers a Mother's Day of 410 inclusively.
                startLegal =  (startDateDelta <= mMotherDayDelta && endDateDelta >= mMotherDayDelta);
                endLegal = (startDateDelta <= mFatherDayDelta && endDateDelta >= mFatherDayDelta);
            } else if (startYear < endYear) {
                // Across years the day is missed only if the range starts after it and ends before it
                startLegal = !(endDateDelta < mMotherDayDelta &&
                        startDateDelta > getMotherDay(startYear) + monthMotherDay);
                // Example: a span from December 1 (1101) to March 1 (201) of the next year ends
                // before Mother's Day and starts after the prior one, so neither bit is set;
                // ending June 30 (530) sets both.
                endLegal = !(endDateDelta < mFatherDayDelta &&
                        startDateDelta > getFatherDay(startYear) + monthFatherDay);
            } else {
                // A start year after the end year leaves both flags false, so 0 is returned.
                GalleryLog.debug(TAG, "beginYear > endYear");
            }
            if (startLegal) {
                ret |= HolidayStrategy.MOTHER_DAY;
            }
            if (endLegal) {
                ret |=  HolidayStrategy.FATHER_DAY;
            }
        return ret;
    }
}
