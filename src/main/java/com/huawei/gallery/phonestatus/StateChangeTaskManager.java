/*
 * Turns a phone-state trigger bit mask into a batch of background maintenance starts.
 * startStateChangeTask tests the mask against the charge-in, battery-changed and screen-sleep
 * bits. On any match, batteryChangedOrScreenSleepTask starts recycle clearing (main process only),
 * classify-data merging, system recycle recovery, the search service, the geo service and
 * photo-share KV clearing. It then starts distributed sync only if the phone is charging with the
 * screen off at that moment.
 */
package com.huawei.gallery.phonestatus;

import android.content.Context;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.media.GeoServiceUtil;
import com.huawei.gallery.media.RecycleClearService;
import com.huawei.gallery.media.SystemRecycleRecoverService;
import com.huawei.gallery.media.classifymerge.ClassifyDataMergeService;
import com.huawei.gallery.photoshare.kvdb.PhotoShareKvClearService;

public class StateChangeTaskManager {
    private static final String TAG = LogTags.getAppTag("StateChangeTaskManager");

    // 电量变化或屏幕变化的trigger type
    private static final int CHARGEIN_BATTERYCHANGE_SCREENSCLEEP = 1 << 3 | 1 << 2 | 1;

    public static final int TRIGER_DEFAULT = 0;
    public static final int TRIGGER_CHARGE_IN = 1;
    public static final int TRIGGER_CHARGE_OUT = 2;
    public static final int TRIGGER_BATTERY_CHANGED = 1 << 2;
    public static final int TRIGGER_SREEN_SLEEP = 1 << 3;

    /**
     * triggerType may combine bits. For example, 2 (charge out) & 13 = 0 starts nothing, while 6 &
     * 13 = 4 runs the task. A null context is only logged here, and the task method then returns
     * before starting anything.
     */
    public static void startStateChangeTask(Context context, int triggerType) {
        if (context == null) {
            GalleryLog.warning(TAG, "context is null");
        }

        GalleryLog.debug(TAG, "trigger id = " + triggerType);
        if ((CHARGEIN_BATTERYCHANGE_SCREENSCLEEP & triggerType) != 0) {
            batteryChangedOrScreenSleepTask(context);
        }
    }

    private static void batteryChangedOrScreenSleepTask(Context context) {
        if (context == null) {
            return;
        }

        GalleryLog.debug(TAG, "batteryChangedOrScreenSleepTask");
        // Recycle clearing starts only when the application context is a GalleryApp that reports
        // the main process; the steps below run in any process.
        if (checkIsMainProcess()) {
            RecycleClearService.startRecycleClearService(context, true);
        }

        ClassifyDataMergeService.start(context);
        SystemRecycleRecoverService.startSystemRecycleRecoverService(context);
        SearchFeatureWrapper.getInstanceInAppProcess(context).startServiceBackground(context);

        GeoServiceUtil.startGeoServiceDelay(context, true);
        PhotoShareKvClearService.startPhotoShareKvClearService(context);

        // Phone state is read again here rather than taken from the trigger type, so a
        // battery-changed trigger while charging with the screen off also starts sync.
        if (PhoneState.isChargeIn(context, false) && PhoneState.isScreenOff(context, false)) {
            GalleryLog.debug(TAG, "start DistributedSyncService By charge in and screen off");
            DistributeSharePolicy.getDistributeShareFeatureInstance().startDistributedSyncServiceByChargeIn(context);
        }
    }

    /**
     * Returns false whenever GalleryUtils.getContext() is not a GalleryApp, which includes null.
     */
    private static boolean checkIsMainProcess() {
        Context context = GalleryUtils.getContext();
        if (context instanceof GalleryApp) {
            return ((GalleryApp) context).isMainProcess();
        }
        return false;
    }
}
