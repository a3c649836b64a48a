/*
 * Receives sync, upload, download and sync-strategy callbacks from the HDC SDK and passes them on
 * to gallery state. Sync and upload events write fixed state codes through HdcSyncStateUtils and
 * report result codes and durations to big-data reporting. Connection events go to the HdcSdkProxy
 * singleton, and per-file download events go to HdcSdkCallbackUtils. Each start callback stores a
 * timestamp that the matching success or failure callback subtracts from the current time, so a
 * start is expected before its end. PowerGenie is told to start only when a sync starts during the
 * first upload, and to stop when a sync ends or an upload starts outside the first upload.
 */
package com.huawei.gallery.photoshare.homestorage;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.huawei.gallery.media.classifymerge.ClassifyDataMergeService;
import com.huawei.gallery.photoloadstatus.HdcSyncControlPolicy;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.photoshare.utils.HdcUtils;
import com.huawei.nemo.sdk.IHdcSyncCallback;
import com.huawei.nemo.sdk.vo.HdcFileData;

public class HdcSdkCallback implements IHdcSyncCallback {
    private static final String TAG = LogTags.getHdcTag("HdcSdkCallback");
    private static final int SUCCESS_CODE = 0;
    /**
     * Written by onSyncStart and read by onSyncSuccess and onSyncFailure to get the elapsed sync
     * time in milliseconds; it holds 0 until onSyncStart first runs.
     */
    private long mStartSyncTime;
    /**
     * Upload counterpart of mStartSyncTime: set in onUploadStart and read by onUploadSuccess and
     * onUploadFailure.
     */
    private long mStartUploadTime;

    @Override
    public void onServiceConnected() {
        GalleryLog.info(TAG, "onServiceConnected");
        HdcSdkProxy.getInstance().onServiceConnected();
    }

    @Override
    public void onServiceDisconnected() {
        GalleryLog.info(TAG, "onServiceDisconnected");
        HdcSdkProxy.getInstance().onServiceDisconnected();
    }

    @Override
    public void onSyncStart() {
        GalleryLog.info(TAG, "onSyncStart");
        // Writes the started-sync state code; onSyncSuccess writes 102, onUploadStart 103 and
        // onUploadSuccess 104.
        HdcSyncStateUtils.setSyncState(101);
        if (HdcUtils.isHdcFirstUpload()) {
            GalleryLog.info(TAG, "onSyncStart first sync");
            HdcSdkProxyHelper.tellPowerGenieStartSync();
        }
        // Taken after the PowerGenie notice, so the reported duration excludes that call.
        mStartSyncTime = System.currentTimeMillis();
    }

    @Override
    public void onSyncFailure(int errorCode) {
        GalleryLog.info(TAG, "onSyncFailure reason: " + errorCode);
        HdcSyncStateUtils.setFailureState(errorCode);
        // Two reports go out: the error code with the elapsed sync time, then the state as it
        // stands after setFailureState.
        ReportToBigDataUtils.reportHdcSyncResult(errorCode, System.currentTimeMillis() - mStartSyncTime);
        ReportToBigDataUtils.reportHdcSyncResult(HdcSyncStateUtils.getSyncState());
        // PowerGenie is stopped only if it is active and this is not the first upload, so during
        // the first upload it keeps running past the end of the sync.
        if (HdcSdkProxyHelper.isPowerGenieDoing() && !HdcUtils.isHdcFirstUpload()) {
            HdcSdkProxyHelper.tellPowerGenieStopSync();
        }
    }

    @Override
    public void onSyncSuccess() {
        GalleryLog.info(TAG, "onSyncSuccess");
        ReportToBigDataUtils.reportHdcSyncResult(SUCCESS_CODE);
        ReportToBigDataUtils.reportHdcSyncResult(SUCCESS_CODE, System.currentTimeMillis() - mStartSyncTime);
        HdcSyncStateUtils.setSyncState(102);
        // Writes -1 as the syncing trigger type after a successful sync; onUploadSuccess writes
        // the same value.
        HdcSyncControlPolicy.getInstance().setSyncingTriggerType(-1);
        HdcSyncStateUtils.updateUpdatedTime(System.currentTimeMillis());
        if (HdcSdkProxyHelper.isPowerGenieDoing() && !HdcUtils.isHdcFirstUpload()) {
            HdcSdkProxyHelper.tellPowerGenieStopSync();
        }

        Context context = GalleryUtils.getContext();
        // Marks general data as downloaded for ClassifyDataMergeService, using the application
        // context from GalleryUtils.
        ClassifyDataMergeService.setGeneralDataDownloaded(context);
    }

    @Override
    public void onDownloadGeneralFileSuccess(HdcFileData fileData, int photoType) {
        GalleryLog.info(
                TAG,
                String.format("downloaded uid->%s type->%s", fileData.getUniqueId(),
                        photoType));
        HdcSdkCallbackUtils.onDownloadSuccess(fileData, photoType);
        // Only photoType 0 changes the proxy's pending download count and is reported per file;
        // other types are only handed to HdcSdkCallbackUtils.
        if (photoType == 0) {
            // Passes true on success; the failure callback passes false.
            HdcSdkProxy.getInstance().decreaseDownloadFileCount(true);
            ReportToBigDataUtils.reportDownloadFileResult(true, "success");
        }
    }

    @Override
    public void onDownloadGeneralFileFail(HdcFileData fileData, int photoType, int errorCode) {
        GalleryLog.info(
                TAG,
                String.format("failed uid->%s type->%s code->%s", fileData.getUniqueId(),
                        photoType, errorCode));
        HdcSdkCallbackUtils.onDownloadFail(fileData, photoType, errorCode);
        if (photoType == 0) {
            HdcSdkProxy.getInstance().decreaseDownloadFileCount(false);
            ReportToBigDataUtils.reportDownloadFileResult(true, "failed");
        }
    }

    @Override
    public void onDownloadGeneralFileProgress(HdcFileData fileData, int photoType, long fileSize, long downloadedSize) {
        // Progress is forwarded without logging or counting.
        HdcSdkCallbackUtils.onDownloadProgress(fileData, photoType, fileSize, downloadedSize);
    }

    @Override
    public void onUploadStart() {
        GalleryLog.info(TAG, "onUploadStart");
        HdcSyncStateUtils.setSyncState(103);
        // An upload start stops PowerGenie under the same condition that ends it after a sync.
        if (HdcSdkProxyHelper.isPowerGenieDoing() && !HdcUtils.isHdcFirstUpload()) {
            HdcSdkProxyHelper.tellPowerGenieStopSync();
        }
        mStartUploadTime = System.currentTimeMillis();
    }

    @Override
    public void onUploadFailure(int errorCode) {
        GalleryLog.info(TAG, "onUploadFailure errorCode: " + errorCode);
        // Reports in the opposite order to onSyncFailure: the state first, then the error code
        // with the elapsed upload time.
        HdcSyncStateUtils.setFailureState(errorCode);
        ReportToBigDataUtils.reportHdcSyncResult(HdcSyncStateUtils.getSyncState());
        ReportToBigDataUtils.reportHdcSyncResult(errorCode, System.currentTimeMillis() - mStartUploadTime);
    }

    @Override
    public void onUploadSuccess() {
        GalleryLog.info(TAG, "onUploadSuccess");
        ReportToBigDataUtils.reportHdcSyncResult(SUCCESS_CODE);
        ReportToBigDataUtils.reportHdcSyncResult(SUCCESS_CODE, System.currentTimeMillis() - mStartUploadTime);
        HdcSyncStateUtils.setSyncState(104);
        HdcSyncControlPolicy.getInstance().setSyncingTriggerType(-1);
        HdcSyncStateUtils.updateUpdatedTime(System.currentTimeMillis());
    }

    @Override
    public void onSyncStrategyStateChanged(int syncStrategyState, int errorCode) {
        GalleryLog.info(TAG,
                String.format("onSyncStrategyStateChanged syncState->%s errorCode->%s",
                        syncStrategyState, errorCode));
        // Error codes 2 and 10 trigger a cloud state change in DownLoadContext before the strategy
        // state and update time are stored.
        if (errorCode == 2 || errorCode == 10) {
            DownLoadContext.getInstance().dealCloudStateChange(1, 1, false);
        }
        HdcSyncStateUtils.updateSyncStrategyState(syncStrategyState, errorCode);
        HdcSyncStateUtils.updateUpdatedTime(System.currentTimeMillis());
    }
}
