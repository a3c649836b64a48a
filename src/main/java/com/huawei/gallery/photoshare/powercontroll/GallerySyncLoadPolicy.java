/*
 * Decides whether a cloud or HDC sync may run by combining the phone's charging state, a
 * load-control stop check and a per-source bitmask of start flags. One lazily created instance
 * holds the bitmask. onActivityResume sets both bits unless the resumed activity is the camera
 * one, and each update method sets its own bit. While charging, the check passes at once.
 * Otherwise, a stop request records the service type with the backup manager and fails the check,
 * and in every other case the source's bit decides.
 */
package com.huawei.gallery.photoshare.powercontroll;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.photoloadstatus.BackupServicesManager;
import com.huawei.gallery.photoloadstatus.GalleryLoadControlManager;

public class GallerySyncLoadPolicy {
    private static final String TAG = LogTags.getAppTag("GalleryLoadPolicy");
    private static final int FLAG_CLOUD_START = 1;
    private static final int FLAG_HDC_START = 2;
    /**
     * Equals 3, both bits set; onActivityResume returns early once the mask reaches this value.
     */
    private static final int FLAG_START_ALL = FLAG_CLOUD_START | FLAG_HDC_START;
    /**
     * Starts at 0, so outside charging neither source passes until a flag is set; volatile makes
     * writes from one thread visible to readers on others.
     */
    private volatile int mStartSourceFlag = 0;
    public static final String KEY_FORCE_REQUIRE_SYNC = "key_force_require_sync";

    private static GallerySyncLoadPolicy sInstance;

    /**
     * Synchronized so concurrent first calls still create exactly one instance.
     */
    public synchronized static GallerySyncLoadPolicy getInstance() {
        if (sInstance == null) {
            sInstance = new GallerySyncLoadPolicy();
        }
        return sInstance;
    }

    public boolean isMatchCloudSyncCondition(String servicesType) {
        return isMatchSyncCondition(servicesType, FLAG_CLOUD_START);
    }

    public boolean isMatchHdcSyncCondition(String servicesType, int state, boolean isForceRequireSync) {
        // a forced request or state 54 skips the phone condition check
        return (isForceRequireSync || state == 54)
                || isMatchSyncCondition(servicesType, FLAG_HDC_START);
    }

    private boolean isMatchSyncCondition(String servicesType, int type) {

        if (PhoneState.isChargeIn(GalleryUtils.getContext())) {
            return true;
        }

        if (GalleryLoadControlManager.getInstance().isNeedToStop(GalleryUtils.getContext())) {
            // store this service to be resumed again
            BackupServicesManager.getInstance().addToStoppedServicesSet(servicesType);
            GalleryLog.debug(TAG, "stop service: servicesType = " + servicesType);
            return false;
        }

        // Example: mask 1 (cloud only) checked with type 2 gives 1 & 2 = 0, so HDC sync is refused
        // while cloud sync passes.
        return (mStartSourceFlag & type) != 0;
    }

    public void onActivityResume(boolean isCameraActivity) {
        if (mStartSourceFlag == FLAG_START_ALL) {
            return;
        }
        if (!isCameraActivity) {
            // allow all start
            mStartSourceFlag = FLAG_START_ALL;
            GalleryLog.debug(TAG, "allow all sync");
        } else {
            GalleryLog.debug(TAG, "camera activity resume");
        }
    }

    public void updateCloudSyncFlag() {
        GalleryLog.debug(TAG, "updateCloudSyncFlag");
        // Bits are only ever added, never cleared, in this class.
        mStartSourceFlag |= FLAG_CLOUD_START;
    }

    public void updateHdcSyncFlag() {
        GalleryLog.debug(TAG, "updateHdcSyncFlag");
        mStartSourceFlag |= FLAG_HDC_START;
    }
}
