/*
 * Reads the two daily power budgets from shared preferences, refilling each to its maximum and
 * stamping the current time when its stored update time is before the start of today.
 */
package com.huawei.gallery.photoshare.powercontroll;

import android.content.Context;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.util.commonutils.TimeUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

/**
 * Data Sync Power Utils.
 */
public class DataSyncPowerUtils {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudTag("DataSyncPowerUtils"));
    /**
     * Daily size budget, 200 * 1024 * 1024 = 209715200, restored at the first read of a new day.
     */
    private static final long MAX_POWER_SIZE = 200 * 1024 * 1024;
    /**
     * Daily time budget of 6 * 60 = 360, in the same units as the usedUploadTime reports
     * subtracted from it.
     */
    private static final int MAX_AVAILABLE_TIME = 6 * 60;
    private static final String REMAIN_POWER_SIZE = "remain_power_size";
    private static final String POWER_UPDATED_TIME = "power_updated_time";
    private static final String REMAIN_AVAILABLE_TIME = "remain_available_time";
    private static final String AVAILABLE_TIME_UPDATED_TIME = "available_time_updated_time";

    private DataSyncPowerUtils() {
    }

    public static long getRemainPowerSize() {
        Context context = GalleryUtils.getContext();
        // With no stored time the default is now, so a first read counts as today and returns the
        // stored size or the maximum without writing.
        long lastUpdatedTime = SharePreferenceUtils.getLong(context, POWER_UPDATED_TIME, System.currentTimeMillis());
        if (lastUpdatedTime < TimeUtils.getDayBegin()) {
            LOG.info("update new day power size");
            // The refill writes both the value and a new timestamp, so later reads on the same day
            // return the stored value.
            SharePreferenceUtils.putLong(context, REMAIN_POWER_SIZE, MAX_POWER_SIZE);
            SharePreferenceUtils.putLong(context, POWER_UPDATED_TIME, System.currentTimeMillis());
            return MAX_POWER_SIZE;
        } else {
            return SharePreferenceUtils.getLong(context, REMAIN_POWER_SIZE, MAX_POWER_SIZE);
        }
    }

    /**
     * Same daily refill as getRemainPowerSize, applied to the time budget with its own timestamp
     * key.
     */
    public static int getRemainAvailableTime() {
        Context context = GalleryUtils.getContext();
        long lastUpdatedTime = SharePreferenceUtils.getLong(context, AVAILABLE_TIME_UPDATED_TIME,
                System.currentTimeMillis());
        if (lastUpdatedTime < TimeUtils.getDayBegin()) {
            LOG.info("update new day available time");
            SharePreferenceUtils.putInt(context, REMAIN_AVAILABLE_TIME, MAX_AVAILABLE_TIME);
            SharePreferenceUtils.putLong(context, AVAILABLE_TIME_UPDATED_TIME, System.currentTimeMillis());
            return MAX_AVAILABLE_TIME;
        } else {
            return SharePreferenceUtils.getInt(context, REMAIN_AVAILABLE_TIME, MAX_AVAILABLE_TIME);
        }
    }
}
