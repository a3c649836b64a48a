/*
 * Builds a map from holiday bit codes to date ranges for one year and reports which holidays
 * wholly contain a time span. The constructor rebuilds the map from the calendar provider, through
 * HolidayRecessUtils, when the year's last refresh is more than thirty days old. Otherwise it
 * decodes the JSON cached in shared preferences. A rebuild groups consecutive free days into runs
 * and codes each run by its first day whose name is known. It then moves the New Year run's begin
 * back into the prior December, adds fixed single-day holidays and caches the map. getHolidayCode
 * ORs the codes of every range that holds both ends of the span.
 */
package com.huawei.gallery.util.holidayutils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.google.gson.reflect.TypeToken;
import com.huawei.distributed.data.kvstore.common.TextUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.util.DateUtils;
import com.huawei.gallery.util.commonutils.GsonUtil;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.huava.util.GalleryMapUtils;
import com.huawei.util.CalendarUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class CalendarHolidayStrategy implements HolidayStrategy {
    /**
     * Returned by getHolidayCode when no ranges are loaded, so callers can tell it apart from 0,
     * which means no range matched.
     */
    private static final int CALENDAR_STRATEGY_IS_EMPTY_HOLIDAY_CODE = -1;
    /**
     * Thirty days in milliseconds: 30 × 86400000 = 2592000000; cached ranges older than this are
     * rebuilt from the provider.
     */
    private static final long ONE_MONTH_TIME_INTERVAL = 2592000000L;
    private static final String TAG = LogTags.getAppTag("CalendarHolidayStrategy");

    /**
     * Holiday names compared against the string that HolidayRecessUtils.getHoliday returns for a
     * date.
     */
    private static final String NEW_YEARS_DATE = "元旦";
    private static final String SPRING_FESTIVAL_DATE = "春节";
    private static final String LABOR_DAY_DATE = "劳动节";
    private static final String QINGMING_FESTIVAL_DATE = "清明节";
    private static final String NATIONAL_DAY_DATE = "国庆节";
    private static final String DRAGON_BOAT_FESTIVAL_DATE = "端午节";
    private static final String MID_AUTUMN_FESTIVAL_DATE = "中秋节";

    /**
     * Static and shared by all instances; only New Year and Labor Day are mapped unless
     * GalleryUtils.IS_CHINESE_VERSION is set, and any name missing from the map yields code 0.
     */
    private static Map<String, Integer> mHolidayCodeMap = new HashMap<>();
    /**
     * Keyed by a single holiday bit, so a later range under the same key replaces an earlier one;
     * runs whose name never matched are stored under key 0, which adds nothing when ORed.
     */
    private Map<Integer, SolarHolidayStrategy.DateRange> mHolidayRangeMap = new HashMap<>();

    static {
        mHolidayCodeMap.put(NEW_YEARS_DATE, NEW_YAER);
        mHolidayCodeMap.put(LABOR_DAY_DATE, LABOR_DAY);
        if (GalleryUtils.IS_CHINESE_VERSION) {
            mHolidayCodeMap.put(QINGMING_FESTIVAL_DATE, QINGMING_FESTIVAL);
            mHolidayCodeMap.put(NATIONAL_DAY_DATE, NATIONAL_DAY);
            mHolidayCodeMap.put(SPRING_FESTIVAL_DATE, SPRING_FESTIVAL);
            mHolidayCodeMap.put(DRAGON_BOAT_FESTIVAL_DATE, DRAGON_BOAT_FESTIVAL);
            mHolidayCodeMap.put(MID_AUTUMN_FESTIVAL_DATE, MID_AUTUMN_FESTIVAL);
        }
    }

    public CalendarHolidayStrategy(int year) {
        String strHoliday = HolidayRecessUtils.getHolidaySharedPreferences(year);
        long nowTime = System.currentTimeMillis();
        long updateTime = HolidayRecessUtils.getLastUpdateTime(String.valueOf(year));
        GalleryLog.info(TAG, "year : " + year + ", lastUpdateTime : " + updateTime);
        // The stored time defaults to 0, so the first construction for a year always queries the
        // provider; a refresh 10 days ago gives 864000000 ms, under the threshold, so the cache is
        // used.
        if (nowTime - updateTime > ONE_MONTH_TIME_INTERVAL) {
            initHolidayRange(year);
            HolidayRecessUtils.setLastUpdateTime(String.valueOf(year), nowTime);
            GalleryLog.info(TAG, "get HolidayRangeMap from Calendar.");
        } else if (!TextUtils.isEmpty(strHoliday)) {
            GalleryLog.info(TAG, "get HolidayRangeMap from sharedPreferences.");
            // The anonymous TypeToken keeps the Integer key and DateRange value types for Gson; if
            // no value is produced the map stays empty.
            GsonUtil.convertToObject(new TypeToken<Map<Integer, SolarHolidayStrategy.DateRange>>() {}, strHoliday)
                    .ifPresent(map -> mHolidayRangeMap = map);
        } else {
            // Reached when the provider was queried within thirty days but nothing was cached, for
            // example because the free-day list was empty; the map stays empty and getHolidayCode
            // returns -1 until the interval passes.
            GalleryLog.info(TAG, year + " holiday information obtained from the calendar is empty, " +
            " and the time is less than one month.");
        }
    }

    @Override
    public int getHolidayCode(long start, long end) {
        // A reversed span returns 0, not the empty-map code.
        if (start > end) {
            GalleryLog.info(TAG, "start time is greater than end time.");
            return 0;
        }
        if (GalleryMapUtils.isEmpty(mHolidayRangeMap)) {
            GalleryLog.info(TAG, "mHolidayRangeMap is empty.");
            return CALENDAR_STRATEGY_IS_EMPTY_HOLIDAY_CODE;
        }
        Calendar date1 = Calendar.getInstance();
        date1.setTimeInMillis(start);
        Calendar date2 = Calendar.getInstance();
        date2.setTimeInMillis(end);

        int ret = 0;
        // A range counts only if both ends fall inside it, inclusive, by DateUtils.dateCompare; a
        // span from October 2 to 4 inside a range keyed 16 gives 16, and if a range keyed 1 also
        // held it the result would be 17.
        for (Map.Entry<Integer, SolarHolidayStrategy.DateRange> entry : mHolidayRangeMap.entrySet()) {
            int holidayIndex = entry.getKey();
            Optional<SolarHolidayStrategy.DateRange> value = GalleryMapUtils.getValue(mHolidayRangeMap, holidayIndex);
            if (!value.isPresent()) {
                continue;
            }
            GalleryLog.info(TAG, "holidayIndex : " + holidayIndex + ", HolidayRange: " + value.get().toString());
            Calendar begin = value.get().getBegin();
            Calendar end1 = value.get().getEnd();
            if (DateUtils.dateCompare(date1, begin) >= 0 && DateUtils.dateCompare(date1, end1) <= 0 &&
                    DateUtils.dateCompare(date2, begin) >= 0 && DateUtils.dateCompare(date2, end1) <= 0) {
                ret = ret | holidayIndex;
            }
        }
        return ret;
    }

    private void initHolidayRange(int targetYear) {
        List<Integer> yearHolidayList = HolidayRecessUtils.getTargetYearHoliday(GalleryDatabaseUtils.
                getContentResolver(), targetYear);
        // An empty list returns before anything is cached or any fixed-date holiday is added.
        if (ListUtil.isEmpty(yearHolidayList)) {
            return;
        }
        GalleryLog.info(TAG, "targetYear : " + targetYear + ", yearHolidayList: " + yearHolidayList);
        int count = ListUtil.size(yearHolidayList);
        int holidayCode = 0;
        boolean firstFlag = true;
        Calendar tempBegin = null;
        Calendar tempCalender;
        for (int index = 0; index < count; index++) {
            int dayOfYear = ListUtil.getElement(yearHolidayList, index).orElse(0);
            // A new Calendar is made for each day because the run's begin keeps a reference to the
            // first day's object.
            tempCalender = Calendar.getInstance();
            tempCalender.set(Calendar.YEAR, targetYear);
            // Provider numbers are read as zero-based, so entry 0 becomes January 1; the
            // zero-based Calendar.MONTH is passed on to getHoliday unchanged.
            tempCalender.set(Calendar.DAY_OF_YEAR, dayOfYear + 1);
            String holiday = HolidayRecessUtils.getHoliday(tempCalender.get(Calendar.YEAR),
                    tempCalender.get(Calendar.MONTH), tempCalender.get(Calendar.DAY_OF_MONTH),
                    GalleryDatabaseUtils.getContentResolver());
            GalleryLog.info(TAG, "holiday: " + holiday);
            // Only the first day in a run whose name maps to a known code sets the run's code;
            // later names are ignored until the run closes.
            if (!TextUtils.isEmpty(holiday) && holidayCode == 0) {
                holidayCode = matchHolidayCode(holiday);
            }
            // firstFlag marks the first day of a new run, whose Calendar becomes the range begin.
            if (firstFlag) {
                tempBegin = tempCalender;
            }

            // The list is walked in order, comparing each entry with the next. With entries 0, 1,
            // 2, 9: 0 and 1 continue the run, and 2 closes the range January 1 to 3 and resets the
            // code. Entry 9 is last and does not follow 8, so it forms no range.
            if (index < count - 1 && dayOfYear + 1 == (ListUtil.getElement(yearHolidayList, index + 1).orElse(0))) {
                // Scenario 1: not the last day in the list, and the next day continues the run
                firstFlag = false;
            } else if (index < count - 1 && (dayOfYear + 1) < (ListUtil.getElement(yearHolidayList, index + 1)
                    .orElse(0))) {
                // Scenario 2: not the last day in the list, and the run ends here
                mHolidayRangeMap.put(holidayCode, new SolarHolidayStrategy.DateRange(tempBegin, tempCalender));
                firstFlag = true;
                holidayCode = 0;
            } else  if (index == count - 1 && (dayOfYear - 1) == (ListUtil.getElement(yearHolidayList
                    , index -1).orElse(0))) {
                // Scenario 3: the last day in the list continues the run of the previous day
                mHolidayRangeMap.put(holidayCode, new SolarHolidayStrategy.DateRange(tempBegin, tempCalender));
            }else {
                GalleryLog.doNothing();
            }
        }

        // Runs after the loop so that the New Year range exists before its begin is moved.
        GalleryMapUtils.getValue(mHolidayRangeMap, HolidayStrategy.NEW_YAER).ifPresent(
                range -> dealNewYearsHoliday(targetYear, range));

        // The fixed-date entries are added before caching, so the stored JSON includes them.
        initNoVacationHolidayRange(targetYear);
        HolidayRecessUtils.setHolidaySharedPreferences(targetYear, mHolidayRangeMap);
    }

    /**
     * Walks the prior year's free days in list order and takes the first one in December as the
     * New Year begin. In a non-leap prior year, entry 363 becomes December 30.
     */
    private void dealNewYearsHoliday(int targetYear, SolarHolidayStrategy.DateRange range) {
        List<Integer> yearHolidayList = HolidayRecessUtils.getTargetYearHoliday(
                GalleryDatabaseUtils.getContentResolver(), targetYear - 1);
        if (ListUtil.isEmpty(yearHolidayList)) {
            return;
        }

        int count = ListUtil.size(yearHolidayList);
        for (int index = 0; index < count; index++) {
            int dayOfYear = ListUtil.getElement(yearHolidayList, index).orElse(0);
            Calendar tempCalender = Calendar.getInstance();
            tempCalender.set(Calendar.YEAR, targetYear - 1);
            tempCalender.set(Calendar.DAY_OF_YEAR, dayOfYear + 1);
            if (tempCalender.get(Calendar.MONTH) == Calendar.DECEMBER) {
                range.setBegin(tempCalender);
                mHolidayRangeMap.put(HolidayStrategy.NEW_YAER, range);
                break;
            }
        }
    }

    /**
     * Adds single-day ranges whose begin equals end. Four solar dates are always added, and three
     * lunar dates are added when IS_CHINESE_VERSION is set. The lunar dates are converted with
     * CalendarUtil.lunarToSolar, and a conversion that yields no value leaves that key out.
     */
    private void initNoVacationHolidayRange(int targetYear) {
        Calendar validDay = Calendar.getInstance();
        validDay.set(targetYear, Calendar.FEBRUARY, 14);
        Calendar womenDay = Calendar.getInstance();
        womenDay.set(targetYear, Calendar.MARCH, 8);
        Calendar childrenDay = Calendar.getInstance();
        childrenDay.set(targetYear, Calendar.JUNE, 1);
        Calendar christmasDayDate = Calendar.getInstance();
        christmasDayDate.set(targetYear, Calendar.DECEMBER, 25);
        mHolidayRangeMap.put(HolidayStrategy.VALENTINE_DAY, new SolarHolidayStrategy.DateRange(validDay, validDay));
        mHolidayRangeMap.put(HolidayStrategy.WOMEN_DAY, new SolarHolidayStrategy.DateRange(womenDay, womenDay));
        mHolidayRangeMap.put(HolidayStrategy.CHILDREN_DAY,
                new SolarHolidayStrategy.DateRange(childrenDay, childrenDay));
        mHolidayRangeMap.put(HolidayStrategy.CHRISTMAS_DAY,
                new SolarHolidayStrategy.DateRange(christmasDayDate, christmasDayDate));
        if (GalleryUtils.IS_CHINESE_VERSION) {
            CalendarUtil.lunarToSolar(new LunarHolidayStrategy.Lunar(targetYear, 1, 15), false).ifPresent(
                    calendar -> mHolidayRangeMap.put(HolidayStrategy.LANTERN_FESTIVAL,
                            new SolarHolidayStrategy.DateRange(calendar, calendar)));
            CalendarUtil.lunarToSolar(new LunarHolidayStrategy.Lunar(targetYear, 7, 7), false).ifPresent(
                    calendar -> mHolidayRangeMap.put(HolidayStrategy.CHINESE_VALENTINE_DAY,
                            new SolarHolidayStrategy.DateRange(calendar, calendar)));
            CalendarUtil.lunarToSolar(new LunarHolidayStrategy.Lunar(targetYear, 9, 9), false).ifPresent(
                    calendar -> mHolidayRangeMap.put(HolidayStrategy.DOUBLE_NINTH_FESTIVAL,
                            new SolarHolidayStrategy.DateRange(calendar, calendar)));
        }
    }

    /**
     * Returns 0 for an empty or unknown name, which the caller treats as still unmatched and
     * retries on the run's next day.
     */
    private int matchHolidayCode(String holiday) {
        if (TextUtils.isEmpty(holiday)) {
            return 0;
        }
        Integer holidayCode = mHolidayCodeMap.get(holiday);
        return (holidayCode == null) ? 0 : holidayCode;
    }
}
