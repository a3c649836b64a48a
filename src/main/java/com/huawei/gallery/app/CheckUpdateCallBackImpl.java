/*
 * Starts a client over-the-air update check through the update SDK and registers this object as
 * the callback, so results arrive through the on* methods. onUpdateInfo keeps the reported status
 * in mStatus and logs the failure details, while the other callbacks only log. onDestroy asks the
 * SDK to release its callback.
 */
package com.huawei.gallery.app;

import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.updatesdk.UpdateSdkAPI;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

/**
 *callback of checking for updates using OTA
 *
 */
public class CheckUpdateCallBackImpl implements CheckUpdateCallBack {
    private static final String TAG = LogTags.getAppTag("CheckUpdateCallBackImpl");
    /**
     * Default for any missing extra, so absent values are logged as -99.
     */
    private static final int WRONG_NUMBER = -99;
    /**
     * Status from the most recent onUpdateInfo intent that was not null.
     */
    private int mStatus;

    /**
     * check update using sdk
     *
     * @param context context
     * @param forceExit flag of force exit
     * @param installNoNotify noFlag of notify when install
     * @param showTips flag of show tips
     */
    public void checkClientOverTheAirUpdate(Context context, boolean forceExit,
                                            int installNoNotify, boolean showTips) {
        // Passing this object as the callback routes the SDK's results into the methods below.
        UpdateSdkAPI.checkClientOTAUpdate(context, this, forceExit, installNoNotify,
                                          showTips);
        GalleryLog.verbose(TAG, "checkClientOTAUpdate is running");
    }

    @Override
    public void onUpdateInfo(Intent intent) {
        // A null intent is ignored, leaving mStatus unchanged.
        if (intent != null) {
            SafeIntent safeIntent = new SafeIntent(intent);
            mStatus = safeIntent.getIntExtra("status", WRONG_NUMBER);
            int rtnCode = safeIntent.getIntExtra("failcause", WRONG_NUMBER);
            String rtnInfor = safeIntent.getStringExtra("failreason");
            String sign = safeIntent.getStringExtra("requestsign");
            GalleryLog.error(TAG, "rtnCode:" + rtnCode + "reason:" + rtnInfor + "onUpdateInfo status: "
                        + mStatus + ",failcode: " + rtnCode + ",failReason: " + rtnInfor + ",sign:" + sign);
        }
    }

    @Override
    public void onMarketInstallInfo(Intent intent) {
        // A null intent is ignored; otherwise the three install values are read only to be logged.
        if (intent != null) {
            SafeIntent safeIntent = new SafeIntent(intent);
            int downLoadCode = safeIntent.getIntExtra("downloadStatus", WRONG_NUMBER);
            int installState = safeIntent.getIntExtra("installState", WRONG_NUMBER);
            int installType = safeIntent.getIntExtra("installType", WRONG_NUMBER);
            GalleryLog.warning(TAG, "onMarketInstallInfo installState: " + installState
                    + ",installType: " + installType + ",downloadCode: "
                    + downLoadCode);
        }
    }

    @Override
    public void onMarketStoreError(int responseCode) {
        GalleryLog.error(TAG, "onMarketStoreError responseCode: " + responseCode);
    }

    @Override
    public void onUpdateStoreError(int responseCode) {
        GalleryLog.error(TAG, "onUpdateStoreError responseCode: " + responseCode);
    }

    public void onDestroy() {
        UpdateSdkAPI.releaseCallBack();
    }
}
