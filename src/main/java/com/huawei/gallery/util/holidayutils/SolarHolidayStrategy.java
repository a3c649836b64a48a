/*
 * Maps a start and end time to a bitmask of fixed-date solar holidays that contain the interval. A
 * static table keys each holiday by a distinct power of two and maps it to a DateRange whose
 * calendars hold only a month and day. prepareHolidays writes a year into those shared calendars
 * in place. getHolidayCodeInMap then ORs together the key of every range that holds both ends.
 * getHolidayCode calls the two in pairs, so each check must run right after the prepareHolidays
 * call for its year, because the next call overwrites the years.
 */
package com.huawei.gallery.util.holidayutils;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.util.DateUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SolarHolidayStrategy implements HolidayStrategy {
    /**
     * Inclusive span of holiday dates; the instances in the table are shared, and prepareHolidays
     * changes them.
     */
    public static class DateRange {
        private Calendar begin;
        private Calendar end;

        DateRange(Calendar begin, Calendar end) {
            this.begin = begin;
            this.end = end;
        }

        public Calendar getBegin() {
            return begin;
        }

        public Calendar getEnd() {
            return end;
        }

        public void setBegin(Calendar begin) {
            this.begin = begin;
        }

        public void setEnd(Calendar end) {
            this.end = end;
        }

        @Override
        public String toString() {
            // Calendar months are zero-based, so one is added to each month for display.
            return "DateRange{begin=" + this.begin.get(Calendar.YEAR) + "-"
                    + (this.begin.get(Calendar.MONTH) + 1) + "-" + this.begin.get(Calendar.DAY_OF_MONTH)
                    + ", end=" + this.end.get(Calendar.YEAR) + "-" + (this.end.get(Calendar.MONTH) + 1)
                    + "-" + this.end.get(Calendar.DAY_OF_MONTH) + "}";
        }
    }

    /**
     * Keys are single bits, so codes from several ranges can be ORed together and still told
     * apart; one-day ranges use the same Calendar for begin and end.
     */
    private static final Map<Integer, DateRange> S_HOLIDAY_RANGE_MAP;
    static {
        S_HOLIDAY_RANGE_MAP = new HashMap<Integer, DateRange>();
        // The year is a placeholder; prepareHolidays fills in the real one.
        Calendar festival_day = Calendar.getInstance();
        festival_day.set(0, Calendar.DECEMBER, 31);
        Calendar festival_day1 = Calendar.getInstance();
        festival_day1.set(0, Calendar.JANUARY, 3);
        Calendar festival_day2 = Calendar.getInstance();
        festival_day2.set(0, Calendar.FEBRUARY, 14);
        Calendar festival_day3 = Calendar.getInstance();
        festival_day3.set(0, Calendar.MARCH, 8);
        Calendar festival_day4 = Calendar.getInstance();
        festival_day4.set(0, Calendar.APRIL, 4);
        Calendar festival_day5 = Calendar.getInstance();
        festival_day5.set(0, Calendar.APRIL, 5);
        Calendar festival_day6 = Calendar.getInstance();
        festival_day6.set(0, Calendar.APRIL, 30);
        Calendar festival_day7 = Calendar.getInstance();
        festival_day7.set(0, Calendar.MAY, 3);
        Calendar festival_day8 = Calendar.getInstance();
        festival_day8.set(0, Calendar.JUNE, 1);
        Calendar festival_day9 = Calendar.getInstance();
        festival_day9.set(0, Calendar.SEPTEMBER, 30);
        Calendar festival_day10 = Calendar.getInstance();
        festival_day10.set(0, Calendar.OCTOBER, 7);
        Calendar festival_day11 = Calendar.getInstance();
        festival_day11.set(0, Calendar.DECEMBER, 25);
        // The New Year range starts in the previous year; prepareHolidays gives its begin the year
        // minus one so the span crosses the year boundary.
        S_HOLIDAY_RANGE_MAP.put(1, new DateRange(festival_day, festival_day1));
        S_HOLIDAY_RANGE_MAP.put(2, new DateRange(festival_day2, festival_day2));
        S_HOLIDAY_RANGE_MAP.put(256, new DateRange(festival_day3, festival_day3));
        // Two ranges are added only when GalleryUtils.IS_CHINESE_VERSION is set, so their bits are
        // never returned otherwise.
        if (GalleryUtils.IS_CHINESE_VERSION) {
            S_HOLIDAY_RANGE_MAP.put(512, new DateRange(festival_day4, festival_day5));
        }
        S_HOLIDAY_RANGE_MAP.put(4, new DateRange(festival_day6, festival_day7));
        S_HOLIDAY_RANGE_MAP.put(8, new DateRange(festival_day8, festival_day8));
        if (GalleryUtils.IS_CHINESE_VERSION) {
            S_HOLIDAY_RANGE_MAP.put(16, new DateRange(festival_day9, festival_day10));
        }
        S_HOLIDAY_RANGE_MAP.put(32, new DateRange(festival_day11, festival_day11));
    }

    /**
     * Returns 0 when both ends are null, when DateUtils.dateCompare puts the start after the end,
     * or when the map is null or empty. Otherwise it ORs each key whose range holds both start and
     * end; for example, Apr 30 to May 2 lies inside the range keyed 4 and yields 4.
     */
    private static int getHolidayCodeInMap(
            Calendar startDate, Calendar endDate, Map<Integer, DateRange> holidayRangeMap) {
        if (startDate == null && endDate == null) {
            return 0;
        }
        if (DateUtils.dateCompare(startDate, endDate) > 0) {
            return 0;
        } else if (holidayRangeMap == null || holidayRangeMap.size() == 0){
            return 0;
        } else {
            int holidayCode = 0;
            for (Map.Entry<Integer, DateRange> item: holidayRangeMap.entrySet()) {
                if (DateUtils.dateCompare(startDate, holidayRangeMap.get(item.getKey()).getBegin()) >= 0
                        && DateUtils.dateCompare(startDate, holidayRangeMap.get(item.getKey()).getEnd()) <= 0
                        && DateUtils.dateCompare(endDate, holidayRangeMap.get(item.getKey()).getBegin()) >= 0
                        && DateUtils.dateCompare(endDate, holidayRangeMap.get(item.getKey()).getEnd()) <= 0) {
                    holidayCode |= item.getKey();
                }
            }
            return holidayCode;
        }
    }

    /**
     * Writes the year into every shared calendar in place and returns the same static map, so a
     * map returned by an earlier call changes too. Key 1 gets the year minus one on its begin:
     * year 2021 gives Dec 31 2020 to Jan 3 2021.
     */
    public static Map<Integer, DateRange> prepareHolidays(int year) {
        for (Map.Entry<Integer, DateRange> range: S_HOLIDAY_RANGE_MAP.entrySet()) {
            Calendar begin = range.getValue().getBegin();
            Calendar end = range.getValue().getEnd();
            begin.set(Calendar.YEAR, (range.getKey().intValue() == 1) ? (year - 1) : year);
            end.set(Calendar.YEAR, year);
        }
        return S_HOLIDAY_RANGE_MAP;
    }

    @Override
    public int getHolidayCode(long startTofday, long endTofday) {
        Calendar beginDate = Calendar.getInstance();
        beginDate.setTimeInMillis(startTofday);
        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(endTofday);
        int holidayCode = 0;

        // A same-year interval is also checked against the next year's table, because only there
        // does the New Year range begin on Dec 31 of this year. Dec 31 2020 misses the 2020 range
        // that starts Dec 31 2019 but falls inside the 2021 range, giving 1.
        if (beginDate.get(Calendar.YEAR) == endDate.get(Calendar.YEAR)) {
            holidayCode |= SolarHolidayStrategy.getHolidayCodeInMap(beginDate, endDate,
                    SolarHolidayStrategy.prepareHolidays(beginDate.get(Calendar.YEAR)));
            holidayCode |= SolarHolidayStrategy.getHolidayCodeInMap(beginDate, endDate,
                    SolarHolidayStrategy.prepareHolidays(beginDate.get(Calendar.YEAR) + 1));
        } else {
            // An interval that spans years checks its start only against its own year's table and
            // its end only against the end year's table. The other end is passed as null, and
            // DateUtils.dateCompare decides how that null compares.
            holidayCode |= SolarHolidayStrategy.getHolidayCodeInMap(beginDate, null,
                    SolarHolidayStrategy.prepareHolidays(beginDate.get(Calendar.YEAR)));
            holidayCode |= SolarHolidayStrategy.getHolidayCodeInMap(null, endDate,
                    SolarHolidayStrategy.prepareHolidays(endDate.get(Calendar.YEAR)));
        }

        return holidayCode;
    }
}
