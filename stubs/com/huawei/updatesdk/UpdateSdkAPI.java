/*
 * Stand-in for the app store's update SDK (com.huawei.updatesdk): there is no app store here, so
 * every check answers at once that there is no newer version.
 */

package com.huawei.updatesdk;

import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

/**
 * Checks the app store for a newer version of the app.
 */
public final class UpdateSdkAPI {
    /**
     * The "status" of a check that found no newer version.
     */
    public static final int STATUS_NO_UPGRADE = 3;

    private static CheckUpdateCallBack sCallBack;

    private UpdateSdkAPI() {
    }

    /**
     * Checks for a newer version; the callback hears that there is none.
     */
    public static void checkClientOTAUpdate(Context context, CheckUpdateCallBack callBack, boolean isForceExit,
            int installNoNotify, boolean isShowTips) {
        sCallBack = callBack;
        if (callBack != null) {
            callBack.onUpdateInfo(new Intent().putExtra("status", STATUS_NO_UPGRADE));
        }
    }

    /**
     * Forgets the callback of the last check.
     */
    public static void releaseCallBack() {
        sCallBack = null;
    }
}
