/*
 * Decides whether and how a data sync may start under a power and time budget, and leaves the
 * actual SDK calls to subclasses. startGeneralSync first checks for an open ignore-power window in
 * DataSyncPowerManager and, if there is one, starts a sync limited only by the seconds left.
 * Otherwise it has the subclass refresh unreported usage, reads the remaining power and time, and
 * pauses the sync when the budget is spent, uploads are pending and the phone is not charging.
 * onSyncFail repeats that budget check to choose between the subclass's failure handling and a
 * restart.
 */
package com.huawei.gallery.photoshare.powercontroll;

import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.phonestatus.PhoneState;

import java.util.Optional;

public abstract class AbsDataSyncPowerController {
    /**
     * Passed by subclasses to the SDK as the Wi-Fi and mobile discount factors.
     */
    protected static final double WIFI_RATIO = 0.4;

    protected static final double CELLULAR_RATIO = 1.0;

    private static final String TAG = LogTags.getAppTag("AbsDataSyncPowerController");

    /**
     * Scene codes reported to big data when a sync is paused, chosen at the point where the pause
     * is decided.
     */
    private static final int POWER_SIZE_EXHAUSTED = 1;

    private static final int AVAILABLE_TIME_EXHAUSTED = 2;

    /**
     * Returned instead of an SDK result when the sync is withheld for lack of budget.
     */
    private static final int PAUSED_BY_POWER_CONTROL = -100;

    public static final int PAUSED_BY_THERMAL_CONTROL = -101;

    protected abstract int sdkStartSyncWithPowerControl(int type, long availablePower, int availableTime);

    protected abstract int sdkStartSyncWithIgnorePower(int type, int availableTime);

    protected abstract void updatePowerControlPolicy(boolean isSupported);

    protected abstract void updateUnReportedUsage();

    protected abstract Optional<Bundle> getUnReportedUsage();

    public abstract void updatePowerExhaustedState(int count);

    protected abstract int getUploadCount();

    protected abstract void syncFail(int syncScene);

    /**
     * The returned code comes from the controlled start; being in the foreground only turns the
     * power policy off afterwards.
     */
    public int startGeneralSync(int syncScene) {
        int code = startSyncWithPowerControl(syncScene);
        boolean isInForeground = DataSyncPowerManager.getInstance().isForeground();
        if (isInForeground) {
            GalleryLog.info(TAG, "sync without power control foreground");
            // power control cloud policy is invalid in foreground
            updatePowerControlPolicy(false);
        }
        return code;
    }

    public int startSyncWithPowerIgnore(int syncScene, int availableTime) {
        // Records the ignore-power end time before asking the SDK to start.
        DataSyncPowerManager.getInstance().setIgnorePowerEndTime();
        return sdkStartSyncWithIgnorePower(syncScene, availableTime);
    }

    private int startSyncWithPowerControl(int syncScene) {
        int ignoreEndTime = DataSyncPowerManager.getInstance().getIgnorePowerEndTime();
        // Seconds since the epoch, the same unit as ignoreEndTime; for example an end time of 1000
        // at a current time of 940 starts a sync limited to 60 seconds.
        int currentTime = (int) (System.currentTimeMillis() / 1000L);
        GalleryLog.info(TAG, "ignoreEndTime: " + ignoreEndTime + ", currentTime: " + currentTime);
        if (ignoreEndTime > currentTime) {
            return startSyncWithPowerIgnore(syncScene, ignoreEndTime - currentTime);
        }
        // Refreshes the stored budget with usage the SDK has not yet reported, before the
        // remaining values are read.
        updateUnReportedUsage();
        long availablePower = DataSyncPowerUtils.getRemainPowerSize();
        int availableTime = DataSyncPowerUtils.getRemainAvailableTime();
        int uploadCount = getUploadCount();
        // The budget counts as spent when either power or time is at or below zero.
        boolean isExhausted = availablePower <= 0 || availableTime <= 0;
        boolean isCharging = PhoneState.isChargeIn(GalleryUtils.getContext());
        // Pausing needs all three conditions; with no pending uploads, or while charging, the sync
        // starts with the budget as it is, even at zero.
        if (isExhausted && uploadCount > 0 && !isCharging) {
            // low battery trigger scenes
            boolean isDataSync = (syncScene == 33 || syncScene == 45);
            if (isDataSync) {
                GalleryLog.info(TAG, "low battery trigger type : " + syncScene);
                return DataSyncPowerManager.getInstance().resumeSyncIgnoringPowerUse(syncScene);
            }
            GalleryLog.info(TAG, "power or available time exhausted");
            updatePowerExhaustedState(uploadCount);
            // For example, power 500 with time 0 reports AVAILABLE_TIME_EXHAUSTED (2), while power
            // 0 reports POWER_SIZE_EXHAUSTED (1) whatever the time.
            int scene = availablePower > 0 ? AVAILABLE_TIME_EXHAUSTED : POWER_SIZE_EXHAUSTED;
            ReportToBigDataUtils.reportToBigForDataSyncPower(scene);
            return PAUSED_BY_POWER_CONTROL;
        } else {
            return sdkStartSyncWithPowerControl(syncScene, availablePower, availableTime);
        }
    }

    protected void onSyncFail(int syncScene) {
        GalleryLog.info(TAG, "sync fail when power or available time exhausted");
        long availablePower = DataSyncPowerUtils.getRemainPowerSize();
        int availableTime = DataSyncPowerUtils.getRemainAvailableTime();
        int ignoreEndTime = DataSyncPowerManager.getInstance().getIgnorePowerEndTime();
        int currentTime = (int) (System.currentTimeMillis() / 1000L);
        // True when the budget is spent, that is, power or time is at or below zero.
        boolean isValid = availablePower <= 0 || availableTime <= 0;
        boolean ignorePowerUse = ignoreEndTime > currentTime;
        // With the budget spent and no ignore window open, the subclass handles the failure; in
        // every other case the sync is restarted.
        if (isValid && !ignorePowerUse) {
            syncFail(syncScene);
            return;
        }
        GalleryLog.info(TAG, "go on syncing because power remain: " + availablePower + ", available time remain: " + availableTime
                + ",ignore power: " + ignorePowerUse);
        // The restart under scene 50 goes through the same ignore-window and budget checks as any
        // other start.
        startGeneralSync(50);
    }
}
