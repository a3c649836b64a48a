/*
 * Rate-limits per-service work by comparing the current time with the last time stored in shared
 * preferences under the service's key: three days for the config server and one day for the two
 * sync services. isCloudSyncTimeOk applies the one-day limit only while the phone is charging with
 * the screen off, and records a new time when the check passes.
 */
package com.huawei.gallery.util;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.distributeshare.utils.SharedPreferenceUtils;
import com.huawei.gallery.phonestatus.PhoneState;

public class TimeVerifyUtils {
    public static final String SERVICE_NAME_CONFIG_SERVER_TIMESTAMP =
            "service_name_config_server_timestamp";

    public static final String CLOUD_SYNC_SERVICE_TIMESTAMP = "cloud_sync_service_timestamp";

    public static final String DISTRIBUTED_SYNC_SERVICE_TIMESTAMP =
            "distributed_sync_service_timestamp";

    private static final String TAG = LogTags.getAppTag("TimeVerifyUtils");

    private static final long ONE_DAY_MILLISECONDS = 86400000L;

    private static final long THREE_DAY_MILLISECONDS = 259200000L;

    private TimeVerifyUtils() {
    }

    /**
     * Checks whether enough time has passed since the last verification of the given service.
     *
     * @param serviceType the timestamp key of the service.
     */
    public static boolean isTimeVerifyOk(String serviceType) {
        if (TextUtils.isEmpty(serviceType)) {
            // service type is empty.
            return false;
        }
        // Any key outside the three constants fails the check.
        switch (serviceType) {
            case SERVICE_NAME_CONFIG_SERVER_TIMESTAMP:
                return isTimeOk(serviceType, THREE_DAY_MILLISECONDS);
            case DISTRIBUTED_SYNC_SERVICE_TIMESTAMP:
            case CLOUD_SYNC_SERVICE_TIMESTAMP:
                return isTimeOk(serviceType, ONE_DAY_MILLISECONDS);
            default:
                return false;
        }
    }

    /**
     * Passes when at least dividingLine ms have elapsed; with a stored time of T and a one-day
     * line, now = T + 86400000 passes because the comparison is >=. A stored time in the future
     * gives a negative difference and fails.
     */
    private static boolean isTimeOk(String key, long dividingLine) {
        long lastVerifyTime = SharedPreferenceUtils.getPreferenceLongValue(key);
        GalleryLog.debug(TAG, "key is : " + key + "lastVerifyTime : " + lastVerifyTime);
        return System.currentTimeMillis() - lastVerifyTime >= dividingLine;
    }

    public static boolean isCloudSyncTimeOk() {
        // Outside the charging-and-screen-off state there is no limit and no timestamp is
        // recorded.
        if (!PhoneState.isChargeInAndScreenOff(GalleryUtils.getContext())) {
            return true;
        }
        if (!isTimeVerifyOk(TimeVerifyUtils.CLOUD_SYNC_SERVICE_TIMESTAMP)) {
            GalleryLog.error(TAG, "Time Verify Not Ok");
            return false;
        }
        // Written only on the passing path, which starts the next one-day window.
        SharedPreferenceUtils.setPreferenceValue(CLOUD_SYNC_SERVICE_TIMESTAMP,
                System.currentTimeMillis());
        return true;
    }
}
