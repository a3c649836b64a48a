/*
 * Stand-in for the app store's update SDK (com.huawei.updatesdk): told what a check for a newer
 * version of the app found.
 */

package com.huawei.updatesdk.service.otaupdate;

import android.content.Intent;

/**
 * Answers of a check for an update of the app.
 */
public interface CheckUpdateCallBack {
    /**
     * What the check found: "status" and, on a failure, "failcause" and "failreason".
     */
    void onUpdateInfo(Intent intent);

    void onMarketInstallInfo(Intent intent);

    void onMarketStoreError(int responseCode);

    void onUpdateStoreError(int responseCode);
}
