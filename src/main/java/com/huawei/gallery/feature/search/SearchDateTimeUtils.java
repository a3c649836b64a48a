/*
 * Turns time spans into holiday bit codes and holiday names, and tests yyyyMMdd date strings
 * against calendar ranges for search. getHolidayCode ORs together the codes each strategy in
 * HOLIDAY_STRATEGY_LIST reports; the decoding methods walk HOLIDAY_LIST in ascending bit order,
 * skip the weekend bits 64 and 128, and map set bits to title strings through
 * HOLIDAY_CODE_SATRING_MAP. The range tests build the range's first and last day from the current
 * Calendar as yyyyMMdd strings and compare the input against them as text.
 */
package com.huawei.gallery.feature.search;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.commonutils.StringHelper;
import com.huawei.gallery.util.holidayutils.HolidayStrategy;
import com.huawei.gallery.util.holidayutils.LogicHolidayStrategy;
import com.huawei.gallery.util.holidayutils.LunarHolidayStrategy;
import com.huawei.gallery.util.holidayutils.SolarHolidayStrategy;
import com.huawei.photos.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchDateTimeUtils {
    private static final String DATEFORMATE = "yyyyMMdd";
    private static final int DEFAULT_LIST_SIZE = 10;
    /**
     * Keys are single holiday bits, except the weekend entry, which is keyed by 192, the two bits
     * 64 and 128 combined.
     */
    private static final Map<Integer, Integer> HOLIDAY_CODE_SATRING_MAP = new HashMap<Integer, Integer>(17) {
        {
            put(1, R.string.story_album_title_new_year);
            put(2, R.string.story_album_title_valentine_day);
            put(4, R.string.story_album_title_labor_day);
            put(8, R.string.story_album_title_children_day);
            put(16, R.string.story_album_title_national_day);
            put(32, R.string.story_album_title_christmas_day);
            put(192, R.string.story_album_title_weekend);
            put(256, R.string.womens_day);
            put(512, R.string.ching_ming_festival);
            put(1024, R.string.mothers_day);
            put(2048, R.string.fathers_day);
            put(4096, R.string.chinese_new_year);
            put(8192, R.string.lantern_festival_new);
            put(16384, R.string.dragon_boat_festival);
            put(32768, R.string.chinese_valentine_day);
            put(65536, R.string.mid_autumn_festival);
            put(131072, R.string.chung_yeung_festival);
        }
    };
    /**
     * The 18 single-bit values from 1 to 131072 in ascending order, filled by the static block;
     * this order decides which holiday getSingleHolidayStringId picks and the order of names in
     * the joined strings.
     */
    private static List<Integer> HOLIDAY_LIST = new ArrayList(18);
    private static final int HOLIDAY_LIST_SIZE = 18;
    /**
     * Membership is fixed at class load: LunarHolidayStrategy is added only when
     * GalleryUtils.IS_CHINESE_VERSION is true, so other builds combine the solar and logic
     * strategies alone.
     */
    private static final List<HolidayStrategy> HOLIDAY_STRATEGY_LIST = new ArrayList<HolidayStrategy>(10) {
        {
            add(new SolarHolidayStrategy());
            add(new LogicHolidayStrategy());
            if (GalleryUtils.IS_CHINESE_VERSION) {
                add(new LunarHolidayStrategy());
            }
        }
    };
    private static final int HOLIDAY_STRING_LIST = 17;
    private static final String LOCALE = "en";
    private static final String LOGMESSAGE = "return false from the method as input string param is empty!";
    private static final int REMAINING_DAY_COUNT = 6;
    private static final int REMAINING_MONTH_COUNT = 11;
    private static final String TAG = LogTags.getSearchTag("SearchDateTimeUtils");
    private static final int WEEK_DAY_COUNT_LAST = -7;

    static {
        HOLIDAY_LIST.add(Integer.valueOf(1));
        HOLIDAY_LIST.add(Integer.valueOf(2));
        HOLIDAY_LIST.add(Integer.valueOf(4));
        HOLIDAY_LIST.add(Integer.valueOf(8));
        HOLIDAY_LIST.add(Integer.valueOf(16));
        HOLIDAY_LIST.add(Integer.valueOf(32));
        HOLIDAY_LIST.add(Integer.valueOf(64));
        HOLIDAY_LIST.add(Integer.valueOf(128));
        HOLIDAY_LIST.add(Integer.valueOf(256));
        HOLIDAY_LIST.add(Integer.valueOf(512));
        HOLIDAY_LIST.add(Integer.valueOf(1024));
        HOLIDAY_LIST.add(Integer.valueOf(2048));
        HOLIDAY_LIST.add(Integer.valueOf(4096));
        HOLIDAY_LIST.add(Integer.valueOf(8192));
        HOLIDAY_LIST.add(Integer.valueOf(16384));
        HOLIDAY_LIST.add(Integer.valueOf(32768));
        HOLIDAY_LIST.add(Integer.valueOf(65536));
        HOLIDAY_LIST.add(Integer.valueOf(131072));
    }

    private SearchDateTimeUtils() {
    }

    public static int getHolidayCode(long startTime, long endTime) {
        // If either bound fails LunarHolidayStrategy.checkInputValid, the result is 0, the same
        // value as a span with no holiday, so the decoders then produce no names.
        if (!LunarHolidayStrategy.checkInputValid(startTime) || !LunarHolidayStrategy.checkInputValid(endTime)) {
            return 0;
        }
        int holidayCode = 0;
        int size = HOLIDAY_STRATEGY_LIST.size();
        for (int i = 0; i < size; i++) {
            // Each strategy contributes its own bits; for example, 1 from one strategy and 64 from
            // another combine to 65.
            holidayCode |= HOLIDAY_STRATEGY_LIST.get(i).getHolidayCode(startTime, endTime);
        }
        return holidayCode;
    }

    public static String getSingleHoliday(int holidayCode, Context context) {
        int stringId = getSingleHolidayStringId(holidayCode);
        // An empty string stands for both a null context and a code with no named holiday.
        return context != null && stringId != 0 ? context.getResources().getString(stringId) : "";
    }

    /**
     * The title string of the holiday getSingleHoliday names; 0 on no match.
     */
    public static int getSingleHolidayStringId(int holidayCode) {
        int size = HOLIDAY_LIST.size();
        for (int i = 0; i < size; i++) {
            int holidayValue = HOLIDAY_LIST.get(i).intValue();
            // holidayValue & 192 equals holidayValue only for 64 and 128, so those weekend bits
            // are skipped. For code 65 the first entry, 1, passes all three tests and its title is
            // returned; the 64 bit is never reached.
            if (holidayValue != (holidayValue & 192) && holidayValue == (holidayCode & holidayValue) && HOLIDAY_CODE_SATRING_MAP.get(Integer.valueOf(holidayValue)) != null) {
                return HOLIDAY_CODE_SATRING_MAP.get(Integer.valueOf(holidayValue)).intValue();
            }
        }
        return 0;
    }

    public static String getHolidayStringByTime(Context context, long time) {
        if (context == null) {
            GalleryLog.debug(TAG, "getHolidayStringByTime invalid context!");
            return "";
        }
        // Passing the same instant as start and end asks for the holidays on that single moment.
        int holiday = getHolidayCode(time, time);
        if (holiday == 0) {
            return "";
        }
        StringBuilder holidayString = new StringBuilder();
        int size = HOLIDAY_LIST.size();
        for (int i = 0; i < size; i++) {
            int holidayvalue = HOLIDAY_LIST.get(i).intValue();
            if (holidayvalue != (holidayvalue & 192) && holidayvalue == (holiday & holidayvalue) && HOLIDAY_CODE_SATRING_MAP.get(Integer.valueOf(holidayvalue)) != null) {
                holidayString.append(context.getResources().getString(HOLIDAY_CODE_SATRING_MAP.get(Integer.valueOf(holidayvalue)).intValue()));
                // The separator is added after every match except the final list entry, 131072, so
                // the text can end in "|" (code 3 gives two names each followed by it); the return
                // statement passes "|" to StringHelper.trim for this.
                if (i < size - 1) {
                    holidayString.append("|");
                }
            }
        }
        return StringHelper.trim(holidayString.toString(), "|");
    }

    public static String getHolidayStringByCode(int holidayCode, Resources resources) {
        StringBuilder holidayStringList = new StringBuilder();
        // A null Resources gives an empty string rather than an exception.
        if (resources == null) {
            return holidayStringList.toString();
        }
        int size = HOLIDAY_LIST.size();
        for (int i = 0; i < size; i++) {
            int holidayValue = HOLIDAY_LIST.get(i).intValue();
            if (holidayValue != (holidayValue & 192) && holidayValue == (holidayCode & holidayValue) && HOLIDAY_CODE_SATRING_MAP.get(Integer.valueOf(holidayValue)) != null) {
                holidayStringList.append(resources.getString(HOLIDAY_CODE_SATRING_MAP.get(Integer.valueOf(holidayValue)).intValue()));
                // Unlike getHolidayStringByTime, the result is returned without trimming, so for
                // code 3 it is the two names each followed by "|".
                if (i < size - 1) {
                    holidayStringList.append("|");
                }
            }
        }
        return holidayStringList.toString();
    }

    public static boolean isLastWeek(String time) {
        if (TextUtils.isEmpty(time)) {
            GalleryLog.debug(TAG, LOGMESSAGE);
            return false;
        }
        // time must be yyyyMMdd. Fixed-width digits make string order match date order, and the
        // "en" locale keeps the formatted digits ASCII. Both bounds are inclusive, so the first
        // and last day of the range return true.
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMATE, new Locale(LOCALE));
        Calendar cal = Calendar.getInstance();
        // Field 5 is Calendar.DATE and 7 is DAY_OF_WEEK; value 2 is Calendar.MONDAY. Going back
        // seven days and setting Monday gives the start, computed with the locale's default first
        // weekday, because setFirstDayOfWeek is only called afterwards.
        cal.add(5, WEEK_DAY_COUNT_LAST);
        cal.set(7, 2);
        String firstDay = sdf.format(cal.getTime());
        cal.setFirstDayOfWeek(2);
        // With Monday as first weekday, the end bound is the day of week set to 2 + 6; this relies
        // on the calendar's default leniency for a value past 7.
        cal.set(7, cal.getFirstDayOfWeek() + REMAINING_DAY_COUNT);
        return time.compareTo(firstDay) >= 0 && time.compareTo(sdf.format(cal.getTime())) <= 0;
    }

    public static boolean isLastMonth(String time) {
        if (TextUtils.isEmpty(time)) {
            GalleryLog.debug(TAG, LOGMESSAGE);
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMATE, new Locale(LOCALE));
        Calendar cal = Calendar.getInstance();
        // Field 2 is Calendar.MONTH; stepping back one month in January moves to December of the
        // previous year, and setting DATE to 1 gives the first day.
        cal.add(2, -1);
        cal.set(5, 1);
        String firstDay = sdf.format(cal.getTime());
        // getActualMaximum reads the length of that month, so in March of a non-leap year the
        // range is the 1st to the 28th of February.
        cal.set(5, cal.getActualMaximum(5));
        return time.compareTo(firstDay) >= 0 && time.compareTo(sdf.format(cal.getTime())) <= 0;
    }

    public static boolean isThisYear(String time) {
        return isThisOrLastYear(time, 0);
    }

    /**
     * year is an offset from the current year: 0 from isThisYear and -1 from isLastYear, the only
     * callers of this private method.
     */
    private static boolean isThisOrLastYear(String time, int year) {
        if (TextUtils.isEmpty(time)) {
            GalleryLog.debug(TAG, LOGMESSAGE);
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMATE, new Locale(LOCALE));
        Calendar this_year = Calendar.getInstance();
        // Field 1 is Calendar.YEAR and month 0 is January, so the start bound is the first of
        // January of the shifted year.
        this_year.add(1, year);
        this_year.set(this_year.get(1), 0, 1);
        String firstDay = sdf.format(this_year.getTime());
        // getActualMaximum is read while the calendar is on January, giving 31, which is also
        // December's length; the bounds are yyyy0101 and yyyy1231, both inclusive.
        this_year.set(this_year.get(1), REMAINING_MONTH_COUNT, this_year.getActualMaximum(5));
        return time.compareTo(firstDay) >= 0 && time.compareTo(sdf.format(this_year.getTime())) <= 0;
    }

    public static boolean isLastYear(String time) {
        return isThisOrLastYear(time, -1);
    }
}
