/*
 * Holds two day intervals, one for the space-full tip and one for the cloud card tip, which the
 * setters parse from strings and updateData writes to shared preferences under
 * "gallery_show_time_interval" and "gallery_cloud_card_time_interval". Call the setters before
 * updateData. Any interval that is still zero or negative when updateData runs is replaced by its
 * default first, so an instance whose setters were never called stores 14 and 30.
 */
package com.huawei.android.hwalbumfilter;

import android.content.Context;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.SharePreferenceUtils;

public class ConfigEntry {
    public static final int DEFAULT_NORMAL_CARD_TIP_INTERVAL_DAY_INT = 30;
    public static final int DEFAULT_NORMAL_INTERVAL_DAY_INT = 14;
    public static final int DEFAULT_PRE_CARD_TIP_INTERVAL_DAY_INT = 7;
    public static final int DEFAULT_PRE_CARD_TIP_TIME = 3;
    public static final int DEFAULT_PRE_INTERVAL_DAY_INT = 7;
    public static final int DEFAULT_PRE_SPACE_FULL_TIME = 3;
    private int mFullTipTimeInterval;
    private int mGalleryCloudCardTimeInterval;

    public void setFullTipTimeInterval(String timeInterval) {
        // The fallback passed here, 14, is the same default that updateFullTipIntervalTime applies
        // to non-positive values.
        this.mFullTipTimeInterval = Utils.parseIntSafely(timeInterval, 14);
    }

    public void setCloudCardTipTimeInterval(String timeInterval) {
        this.mGalleryCloudCardTimeInterval = Utils.parseIntSafely(timeInterval, 30);
    }

    public void updateData() {
        updateFullTipIntervalTime();
        updateCloudCardTipDays();
    }

    private void updateFullTipIntervalTime() {
        Context context = GalleryUtils.getContext();
        // Without a context nothing is stored and the field keeps its unchecked value.
        if (context != null) {
            // A parsed "0" or "-5" becomes 14 here, and the corrected value also stays in the
            // field.
            if (this.mFullTipTimeInterval <= 0) {
                this.mFullTipTimeInterval = 14;
            }
            SharePreferenceUtils.putInt(context, "gallery_show_time_interval", this.mFullTipTimeInterval);
        }
    }

    private void updateCloudCardTipDays() {
        Context context = GalleryUtils.getContext();
        if (context != null) {
            if (this.mGalleryCloudCardTimeInterval <= 0) {
                this.mGalleryCloudCardTimeInterval = 30;
            }
            SharePreferenceUtils.putInt(context, "gallery_cloud_card_time_interval", this.mGalleryCloudCardTimeInterval);
        }
    }
}
