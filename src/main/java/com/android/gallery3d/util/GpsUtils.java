/*
 * Tracks how often the GPS tip was refused and when it was last marked, in two preference keys, so
 * callers can decide whether to show it again. The count rises by one per refusal and can be reset
 * to zero; the timestamp is set to now and checked against a 30-day gap.
 */
package com.android.gallery3d.util;

import android.content.Context;

import com.android.gallery3d.common.Utils;
import com.huawei.gallery.util.logutils.MyPrinter;

public class GpsUtils {

    private static final String KEY_GPS_TIPS_REFUSE_TIMES = "key-gps-tips-refuse-times";
    private static final String KEY_GPS_TIPS_TIME_AT = "key-gps-tips-time-at";
    private static final int TIME_INTERVAL = 30;
    private static MyPrinter LOG = new MyPrinter(LogTags.getAppTag("GpsUtils"));

    public static void incrementGpsRefuseTime(Context context) {
        // Read, add one, write back; with no stored count, the first refusal stores 1.
        int currentCount = SharePreferenceUtils.getInt(context, KEY_GPS_TIPS_REFUSE_TIMES, 0);
        currentCount = currentCount + 1;
        LOG.d("incrementGpsRefuseTime currentCount is " + currentCount);
        SharePreferenceUtils.putInt(context, KEY_GPS_TIPS_REFUSE_TIMES, currentCount);
    }

    public static void clearGpsRefuseTime(Context context) {
        LOG.d("clearGpsRefuseTime");
        SharePreferenceUtils.putInt(context, KEY_GPS_TIPS_REFUSE_TIMES, 0);
    }

    public static int getGpsRefuseTime(Context context) {
        return SharePreferenceUtils.getInt(context, KEY_GPS_TIPS_REFUSE_TIMES, 0);
    }

    public static boolean isTimeIntervalEnough(Context context) {
        long savedTime = SharePreferenceUtils.getLong(context, KEY_GPS_TIPS_TIME_AT, 0);
        long currentTime = System.currentTimeMillis();

        int daycount = Utils.severalDaysFromNow(savedTime, currentTime, true);

        // Enough once at least TIME_INTERVAL days have passed, so a count of 29 gives false and 30
        // gives true.
        boolean isEnoughDay = daycount < TIME_INTERVAL ? false : true;

        if (!isEnoughDay) {
            LOG.d("time interval not enough, left day is " + daycount);
        }

        return isEnoughDay;
    }

    public static void setGpsTipsTimeAt(Context context) {
        long newlyValue = System.currentTimeMillis();
        LOG.d("tagTime update set value: " + newlyValue);
        SharePreferenceUtils.putLong(context, KEY_GPS_TIPS_TIME_AT, newlyValue);
    }

}
