/*
 * Connection callback: once the distributed data service connects, it asks the helper's proxy to
 * rebuild the index and reports failures to the DFT reporter under the rebuild-fail event. A
 * SecurityException is reported with its own error code and ends the call. Otherwise
 * printErrorInfo turns the status into the code checked below. Disconnect only logs.
 */
package com.huawei.gallery.distributeshare;

import com.huawei.distributed.data.client.DistributedDataStatus;
import com.huawei.distributed.data.client.ServiceConnectCallback;
import com.huawei.gallery.distributeshare.dft.Constants;
import com.huawei.gallery.distributeshare.dft.DftUtils;
import com.huawei.gallery.distributeshare.dft.DistributedError;

/**
 * Rebuilds the distributed index for the group id captured at construction.
 */
class DistributedDataSdkHelperRebuildIndexCallback implements ServiceConnectCallback {
    final DistributedDataSdkHelper sdkHelper;
    final String groupId;

    DistributedDataSdkHelperRebuildIndexCallback(DistributedDataSdkHelper sdkHelper, String groupId) {
        this.sdkHelper = sdkHelper;
        this.groupId = groupId;
    }

    public void onConnect() {
        int statusErrCode;
        try {
            // Start time in milliseconds, used to log how long the rebuild took.
            long startTime = System.currentTimeMillis();
            DistributedDataStatus rebuildStatus = this.sdkHelper.getDistributedDataProxy().rebuildDistributeIndex(this.groupId, null);
            DistributedDataSdkHelper.LOG.i("Search onConnect rebuildDistributeIndex groupId:"
                    + this.groupId + ", cost " + (System.currentTimeMillis() - startTime));
            // The code returned here decides whether a report is sent below.
            statusErrCode = this.sdkHelper.printErrorInfo("rebuildDistributeIndex", rebuildStatus);
        } catch (SecurityException e) {
            DistributedDataSdkHelper.LOG.e("rebuildDistributeIndex SecurityException");
            DftUtils.getInstance().reportDataSyncError(new DistributedError(
                    Constants.EVENT_ID_REBUILD_ODMF_FAIL, Constants.ERROR_CODE_EXCEPTION_SECURITY));
            // Returning early keeps the security failure to one report, with nothing further from
            // the status check.
            return;
        }
        // Only a code above -1 from printErrorInfo is reported.
        if (statusErrCode > -1) {
            DftUtils.getInstance().reportDataSyncError(new DistributedError(
                    Constants.EVENT_ID_REBUILD_ODMF_FAIL, statusErrCode));
        }
    }

    public void onDisconnect() {
        DistributedDataSdkHelper.LOG.i("Search onDisconnect");
    }
}
