/*
 * Supplies the HDC-specific hooks of AbsDataSyncPowerController, going through the HdcSdkProxy
 * singleton. Starting a sync builds a Bundle tagged with a controlType: duration control carries
 * only a time budget, and data-flow control also carries a power budget and two weights.
 * updateUnReportedUsage reads the SDK's usage Bundle back and routes it to DataSyncPowerManager
 * according to that same controlType. A failure with reason 7 counts the HDC photos still waiting
 * to upload and, if any remain, marks power as exhausted and may switch the sync prompt state.
 */
package com.huawei.gallery.photoshare.powercontroll;

import android.app.Application;
import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.photoshare.homestorage.HdcSdkProxy;
import com.huawei.gallery.photoshare.homestorage.HdcSyncStateUtils;
import com.huawei.nemo.sdk.vo.HdcSyncState;

import java.util.Optional;

public class HdcSyncPowerController extends AbsDataSyncPowerController {
    private static final String TAG = LogTags.getHdcTag("HdcSyncPowerController");
    public static final int DATA_FLOW_CONTROL = 1;
    /**
     * Written into the start Bundle under "controlType" and read back from the usage Bundle to
     * choose which DataSyncPowerManager update runs.
     */
    public static final int DURATION_CONTROL = 2;

    @Override
    protected void syncFail(int reason) {
        // Other reasons are ignored here.
        if (reason == 7) {
            GalleryLog.info(TAG, "hdc sync fail due to power exhausted");
            // get left number of waiting upload photos
            int leftUpload = getUploadCount();
            if (leftUpload <= 0) {
                GalleryLog.info(TAG, "no upload files");
                return;
            }
            updatePowerExhaustedState(leftUpload);
        }
    }

    @Override
    protected int sdkStartSyncWithIgnorePower(int direction, int availableTime) {
        Bundle bundle = new Bundle();
        bundle.putInt("controlType", DURATION_CONTROL);
        bundle.putInt("availableTime", availableTime);
        GalleryLog.info(TAG, "hdc start sync with power control");
        return HdcSdkProxy.getInstance().startSyncWithPowerControl(direction, bundle);
    }

    @Override
    protected int sdkStartSyncWithPowerControl(int direction, long originPowerSize, int availableTime) {
        Bundle bundle = new Bundle();
        bundle.putInt("controlType", DATA_FLOW_CONTROL);
        bundle.putLong("availablePower", originPowerSize);
        bundle.putDouble("discountWifi", 0.4);
        bundle.putDouble("discountMobile", 1.0);
        bundle.putInt("availableTime", availableTime);
        GalleryLog.info(TAG, "hdc start startSyncGeneralWithPowerControl");
        return HdcSdkProxy.getInstance().startSyncWithPowerControl(direction, bundle);
    }

    @Override
    protected void updatePowerControlPolicy(boolean isOpen) {
        HdcSdkProxy.getInstance().updatePowerControlPolicy(isOpen);
    }

    @Override
    protected Optional<Bundle> getUnReportedUsage() {
        return HdcSdkProxy.getInstance().getUsedPower();
    }

    @Override
    protected void updateUnReportedUsage() {
        // orElse(null) turns an empty Optional into null, so one check covers both a missing state
        // and state 1.
        HdcSyncState syncState = HdcSdkProxy.getInstance().getSyncState().orElse(null);
        // skip when there is no sync state or the state is 1
        if (syncState == null || syncState.getState() == 1) {
            GalleryLog.info(TAG, "no need get usage not reported");
            return;
        }

        Bundle bundle = getUnReportedUsage().orElse(null);
        if (bundle == null) {
            GalleryLog.info(TAG, "usage is null");
            return;
        }
        // Any other value, including a missing key (Bundle.getInt yields 0), takes the power and
        // time branch.
        boolean isDurationControl = bundle.getInt("controlType") == HdcSyncPowerController.DURATION_CONTROL;
        if (isDurationControl) {
            GalleryLog.info(TAG, "update unreported duration usage");
            DataSyncPowerManager.getInstance().updateIgnorePowerState();
        } else {
            GalleryLog.info(TAG, "update unreported power size or available time usage");
            // The same startTime is passed to both the power and the time update.
            long syncStartTime = bundle.getLong("startTime");
            long powerSize = bundle.getLong("normalizedUsage");
            DataSyncPowerManager.getInstance().updateRemainPowerSize(powerSize, syncStartTime);

            int timeUsage = bundle.getInt("usedUploadTime");
            DataSyncPowerManager.getInstance().updateRemainAvailableTime(timeUsage, syncStartTime);
        }
    }

    @Override
    protected int getUploadCount() {
        return GalleryMediaUtils.queryHdcWaitUploadCount();
    }

    @Override
    public void updatePowerExhaustedState(int leftUpload) {
        DataSyncPowerManager.getInstance().notifyPowerExhausted(leftUpload);
        // Outside an Application context only the manager is notified and the prompt state is left
        // unchanged.
        if (!(GalleryUtils.getContext() instanceof Application)) {
            return;
        }
        // switch the sync prompt state to 7 from the listed states
        int syncState = HdcSyncStateUtils.getSyncState();
        GalleryLog.info(TAG, "current sync prompt: " + syncState);
        // Example: state 103 becomes 7, while states 0 or 7 stay as they are.
        boolean isNeedUpdateState = syncState == 101
                || syncState == 103
                || syncState == 100
                || syncState == -1;

        // 105 is also switched to 7, along with the states checked above.
        if (isNeedUpdateState || syncState == 105) {
            HdcSyncStateUtils.setSyncState(7);
        }
    }
}
