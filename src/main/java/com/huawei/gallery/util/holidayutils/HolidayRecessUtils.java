/*
 * Calls the calendar's Recess content provider and keeps per-year holiday data in shared
 * preferences. getHoliday asks for one date's holiday name, and getTargetYearHoliday fetches all
 * years' free-day JSON and picks out the target year's day list. Both provider calls first check
 * the URI with SafetyVerifyUtils. They turn a null resolver, a rejected URI,
 * IllegalArgumentException, SecurityException or a null reply into an empty result. The preference
 * helpers store the serialized range map under the year and the refresh time under a prefixed key,
 * both in the same file.
 */
package com.huawei.gallery.util.holidayutils;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.google.gson.Gson;
import com.huawei.distributed.data.kvstore.common.TextUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.commonutils.SafetyVerifyUtils;
import com.huawei.huava.util.GalleryMapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolidayRecessUtils {
    private static final String TAG = LogTags.getAppTag("HolidayRecessUtils");
    /**
     * Method names passed to ContentResolver.call, each paired with the Bundle key under which its
     * reply carries a string list.
     */
    private static final String GET_HOLIDAY_INFO = "getHolidayInfo";
    private static final String RECESS_INFO_METHOD = "recessInfo";
    private static final String GET_HOLIDAY_INFO_KEY = "getHolidayInfoKey";
    private static final String RECESS_INFO_KEY = "recessinfokey";
    private static final String URI_CALENDAR_EXTRA_PROVIDER = "content://com.android.calendar.Recess";
    /**
     * Bundle keys for the date sent with getHolidayInfo; the month is passed as the caller gives
     * it, zero-based from CalendarHolidayStrategy.
     */
    private static final String SOLAR_YEAR = "solarYear";
    private static final String SOLAR_MONTH = "solarMonth";
    private static final String SOLAR_DAY = "solarDay";
    /**
     * One preferences file holds both the per-year JSON, keyed by the year string, and the
     * per-year update time, keyed by this prefix plus the year.
     */
    private static final String SUBSCRIPTION_CALENDAR_HOLIDAY_PREFERENCES = "subscription_calendar_holiday_preferences";
    private static final String HOLIDAY_PREFERENCES_LAST_UPDATE_TIME = "holiday_preferences_last_update_time";

    private HolidayRecessUtils() {
    }

    /**
     * Returns the first name in the reply's list, or an empty string when any step fails.
     */
    public static String getHoliday(int year, int month, int day, ContentResolver contentResolver) {
        GalleryLog.info(TAG, "getHoliday() call");
        if (contentResolver == null) {
            GalleryLog.debug(TAG, "getHoliday() contentResolver is null.");
            return "";
        }
        Bundle extras = new Bundle();
        extras.putInt(SOLAR_YEAR, year);
        extras.putInt(SOLAR_MONTH, month);
        extras.putInt(SOLAR_DAY, day);
        Bundle bundle;
        try {
            Uri uri = Uri.parse(URI_CALENDAR_EXTRA_PROVIDER);
            if (!SafetyVerifyUtils.isProviderUriLegal(uri, GalleryUtils.getContext())) {
                GalleryLog.error(TAG, "getHoliday() calendar Recess URI not legal.");
                return "";
            }
            // The arg parameter is null; the date travels only in extras.
            bundle = contentResolver.call(uri, GET_HOLIDAY_INFO, null, extras);
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "getHoliday() failed to call the method.");
            return "";
        } catch (SecurityException e) {
            GalleryLog.error(TAG, "getHoliday() SecurityException.");
            return "";
        }
        if (bundle == null) {
            GalleryLog.error(TAG, "get holiday info is null.");
            return "";
        }
        return ListUtil.getElement(getStringArrayList(bundle, GET_HOLIDAY_INFO_KEY), 0).orElse("");
    }

    /**
     * Returns the free-day numbers of the first JSON entry whose "year" equals targetYear. For
     * example, {"year":Y,"freeday":["0","1"]} gives [0, 1], and non-numeric items become 0. An
     * entry that fails to parse or lacks a key is logged and skipped, so later entries are still
     * tried.
     */
    public static List<Integer> getTargetYearHoliday(ContentResolver cr, int targetYear) {
        List<Integer> ret = new ArrayList<>();
        List<String> holidayInfoList = getAllFreedayInfo(cr);
        if (ListUtil.isEmpty(holidayInfoList)) {
            return ret;
        }
        int size = holidayInfoList.size();
        for (int index = 0; index < size; index++) {
            String yearHoliday = holidayInfoList.get(index);
            // Empty strings are skipped before parsing, since they cannot form a JSONObject.
            if (TextUtils.isEmpty(yearHoliday)) {
                continue;
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(yearHoliday);
                if (jsonObject.getInt("year") == targetYear) {
                    JSONArray freeday = jsonObject.getJSONArray("freeday");
                    int length = freeday.length();
                    for (int i = 0; i < length; i++) {
                        ret.add(Utils.parseIntSafely(freeday.getString(i), 0));
                    }
                    // Stops at the first matching year, so duplicate entries for that year are not
                    // merged.
                    return ret;
                }
            } catch (JSONException e) {
                GalleryLog.error(TAG, "parse json fail, JSONException.");
            }
        }
        return ret;
    }

    /**
     * Calls recessInfo with no arguments; each failure path returns a new empty list rather than
     * null.
     */
    private static List<String> getAllFreedayInfo(ContentResolver contentResolver) {
        GalleryLog.info(TAG, "getAllFreedayInfo() call");
        if (contentResolver == null) {
            GalleryLog.debug(TAG, "getAllFreedayInfo() contentResolver is null.");
            return new ArrayList<>();
        }
        Bundle bundle;
        try {
            Uri uri = Uri.parse(URI_CALENDAR_EXTRA_PROVIDER);
            if (!SafetyVerifyUtils.isProviderUriLegal(uri, GalleryUtils.getContext())) {
                GalleryLog.error(TAG, "getAllFreedayInfo() URI not legal.");
                return new ArrayList<>();
            }
            bundle = contentResolver.call(uri, RECESS_INFO_METHOD, null, null);
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "getAllFreedayInfo() failed to call the method.");
            return new ArrayList<>();
        } catch (SecurityException e) {
            GalleryLog.error(TAG, "getAllFreedayInfo() SecurityException.");
            return new ArrayList<>();
        }

        if (bundle == null) {
            GalleryLog.error(TAG, "getAllFreedayInfo() get all freeday info is null.");
            return new ArrayList<>();
        }
        return getStringArrayList(bundle, RECESS_INFO_KEY);
    }

    /**
     * Unparcelling can throw when the Bundle is first read, so BadParcelableException and any
     * other exception both map to an empty list; an absent key yields Bundle.getStringArrayList's
     * null.
     */
    private static ArrayList<String> getStringArrayList(Bundle bundle, String tag) {
        if (bundle == null) {
            GalleryLog.error(TAG, "getStringArrayList, bundle is null.");
            return new ArrayList<>();
        }
        try {
            return bundle.getStringArrayList(tag);
        } catch (BadParcelableException e) {
            GalleryLog.error(TAG, "getStringArrayList has BadParcelableException, key is:" + tag);
        } catch (Exception e) {
            GalleryLog.error(TAG, "getStringArrayList has exception, tag is:" + tag);
        }
        return new ArrayList<>();
    }

    /**
     * An empty map is not written, so it never overwrites an earlier cached value; Gson writes the
     * Integer map keys as JSON strings, which the TypeToken read converts back.
     */
    public static void setHolidaySharedPreferences(int holidayYear,
            Map<Integer, SolarHolidayStrategy.DateRange> holidayRange) {
        if (GalleryMapUtils.isEmpty(holidayRange)) {
            return;
        }
        Gson gson = new Gson();
        String strHoliday = gson.toJson(holidayRange);
        GalleryLog.info("CalenderHolidayStrategy", "set holidayRange : " + strHoliday);
        SharePreferenceUtils.putString(GalleryUtils.getContext(), SUBSCRIPTION_CALENDAR_HOLIDAY_PREFERENCES,
                String.valueOf(holidayYear), strHoliday);
    }

    /**
     * Returns an empty string when nothing is cached for the year.
     */
    public static String getHolidaySharedPreferences(int holidayYear) {
        return SharePreferenceUtils.getString(GalleryUtils.getContext(), SUBSCRIPTION_CALENDAR_HOLIDAY_PREFERENCES,
                String.valueOf(holidayYear), "");
    }

    /**
     * Returns 0 when unset, which makes any current time exceed the refresh interval.
     */
    public static long getLastUpdateTime(String targetYear) {
        return SharePreferenceUtils.getLong(GalleryUtils.getContext(), SUBSCRIPTION_CALENDAR_HOLIDAY_PREFERENCES,
                HOLIDAY_PREFERENCES_LAST_UPDATE_TIME + targetYear, 0L);
    }

    /**
     * An empty year string is ignored and no key is written.
     */
    public static void setLastUpdateTime(String targetYear, long currentTime) {
        if (TextUtils.isEmpty(targetYear)) {
            return;
        }
        SharePreferenceUtils.putLong(GalleryUtils.getContext(), SUBSCRIPTION_CALENDAR_HOLIDAY_PREFERENCES,
                HOLIDAY_PREFERENCES_LAST_UPDATE_TIME + targetYear, currentTime);
    }
}
