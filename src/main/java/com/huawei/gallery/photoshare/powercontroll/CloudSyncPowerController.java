/*
 * Cloud album side of the power-controlled sync. It passes the budget to the cloud album SDK as a
 * Bundle holding a control type and limits. It also reads used power back from the remote service
 * to update DataSyncPowerManager before each controlled start. When the budget runs out with
 * uploads waiting, it notifies the manager and, in an application context, moves the sync prompt
 * status to 914. The waiting-upload count comes from GalleryMediaUtils.
 */
package com.huawei.gallery.photoshare.powercontroll;

import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.sdk.ICloudAlbumSdk;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncState;

import java.util.Optional;

public class CloudSyncPowerController extends AbsDataSyncPowerController {
    private static final String TAG = LogTags.getCloudTag("CloudSyncPowerController");

    @Override
    protected void syncFail(int syncScene) {
        // Only scene 37 is handled; failures of other scenes are ignored.
        if (syncScene != 37) {
            return;
        }
        GalleryLog.info(TAG, "cloud sync fail due to power exhausted");
        int uploadCount = getUploadCount();
        // Nothing is waiting to upload, so no exhaustion state is reported.
        if (uploadCount <= 0) {
            GalleryLog.info(TAG, "no upload files");
            return;
        }
        updatePowerExhaustedState(uploadCount);
    }

    @Override
    public int sdkStartSyncWithIgnorePower(int syncScene, int availableTime) {
        Bundle params = new Bundle();
        // control type 2: limited by duration only
        params.putInt("controlType", 2);
        params.putInt("availableTime", availableTime);
        GalleryLog.info(TAG, "cloud start sync with power control");
        return CloudAlbumSdkHelper.startSyncGeneralWithPowerControl(syncScene, params);
    }

    @Override
    protected int sdkStartSyncWithPowerControl(int syncScene, long availablePower, int availableTime) {
        // Sends the remaining power as a long together with both discount factors and the
        // remaining time.
        Bundle params = new Bundle();
        // control type 1: limited by power and upload time
        params.putInt("controlType", 1);
        params.putLong("availablePower", availablePower);
        params.putDouble("discountWifi", WIFI_RATIO);
        params.putDouble("discountMobile", CELLULAR_RATIO);
        params.putInt("availableTime", availableTime);
        GalleryLog.info(TAG, "cloud start startSyncGeneralWithPowerControl");
        return CloudAlbumSdkHelper.startSyncGeneralWithPowerControl(syncScene, params);
    }

    @Override
    protected void updatePowerControlPolicy(boolean isSupported) {
        // Forwarded to the sync helper singleton; the base class calls it with false while the app
        // is in the foreground.
        CloudAlbumSyncHelper.getsInstance().updatePowerControlPolicy(isSupported);
    }

    @Override
    protected Optional<Bundle> getUnReportedUsage() {
        Optional<ICloudAlbumSdk> cloudAlbumSdk = CloudAlbumSdkHelper.getCloudAlbumSdk();
        // Without a connected SDK service, no usage is returned and the caller skips the update.
        ICloudAlbumSdk remoteService = cloudAlbumSdk.orElse(null);
        if (remoteService == null) {
            GalleryLog.info(TAG, "cloud album sdk get failed");
            return Optional.empty();
        }
        Bundle usage = null;
        try {
            GalleryLog.info(TAG, "get used power");
            usage = remoteService.getUsedPower();
        } catch (RemoteException e) {
            GalleryLog.warning(TAG, "sdk updatePowerControlPolicy remote exception");
        }
        // ofNullable also turns a RemoteException, or a null result from getUsedPower, into an
        // empty Optional.
        return Optional.ofNullable(usage);
    }

    @Override
    protected void updateUnReportedUsage() {
        Optional<Bundle> usage = getUnReportedUsage();
        Bundle params = usage.orElse(null);
        if (params == null) {
            GalleryLog.info(TAG, "usage is null");
            return;
        }
        // Bundle.getInt returns 0 for a missing key, so a bundle without controlType takes the
        // else branch.
        int controlType = params.getInt("controlType");
        if (controlType == 2) {
            GalleryLog.info(TAG, "update unreported duration usage");
            // Usage under control type 2 only updates the ignore-power state, not the power or
            // time budget.
            DataSyncPowerManager.getInstance().updateIgnorePowerState();
        } else {
            GalleryLog.info(TAG, "update unreported power size or available time usage");
            // Both budget updates take the same startTime from the bundle, and any missing key
            // reads as 0.
            long startTime = params.getLong("startTime");
            long normalizedUsage = params.getLong("normalizedUsage");
            DataSyncPowerManager.getInstance().updateRemainPowerSize(normalizedUsage, startTime);
            int usedUploadTime = params.getInt("usedUploadTime");
            DataSyncPowerManager.getInstance().updateRemainAvailableTime(usedUploadTime, startTime);
        }
    }

    @Override
    protected int getUploadCount() {
        return GalleryMediaUtils.queryWaitUploadCount();
    }

    @Override
    public void updatePowerExhaustedState(int count) {
        // The manager is notified first, whatever the context is.
        DataSyncPowerManager.getInstance().notifyPowerExhausted(count);
        // The prompt status is only changed when the context is an Application instance; otherwise
        // the method returns after notifying.
        if (!(GalleryUtils.getContext() instanceof Application)) {
            return;
        }
        int state = CloudSyncState.getSyncPromptStatus();
        GalleryLog.info(TAG, "current sync prompt: " + state);
        // Only these four statuses are replaced by 914; any other status is left as it is.
        if (state == 902 || state == 903 || state == 910 || state == -1) {
            CloudSyncState.updateSyncPromptStatus(914);
        }
    }
}
