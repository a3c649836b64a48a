package com.huawei.gallery.distributeshare;

import com.huawei.distributed.data.client.DistributedDataStatus;
import com.huawei.distributed.data.client.ServiceConnectCallback;
import com.huawei.gallery.distributeshare.dft.DftUtils;
import com.huawei.gallery.distributeshare.dft.DistributedError;

/**
 * Rebuilds the distributed index for the group id captured at construction.
 */
class DistributedDataSdkHelper$7 implements ServiceConnectCallback {
    final /* synthetic */ DistributedDataSdkHelper this$0;
    final /* synthetic */ String val$groupId;

    DistributedDataSdkHelper$7(DistributedDataSdkHelper this$0, String str) {
        this.this$0 = this$0;
        this.val$groupId = str;
    }

    public void onConnect() {
        int statusErrCode;
        try {
            long startTime = System.currentTimeMillis();
            DistributedDataStatus rebuildStatus = this.this$0.getDistributedDataProxy().rebuildDistributeIndex(this.val$groupId, null);
            DistributedDataSdkHelper.LOG.i("Search onConnect rebuildDistributeIndex groupId:"
                    + this.val$groupId + ", cost " + (System.currentTimeMillis() - startTime));
            statusErrCode = this.this$0.printErrorInfo("rebuildDistributeIndex", rebuildStatus);
        } catch (SecurityException e) {
            DistributedDataSdkHelper.LOG.e("rebuildDistributeIndex SecurityException");
            DftUtils.getInstance().reportDataSyncError(new DistributedError(950013009, 1000));
            return;
        }
        // Only a code above -1 from printErrorInfo is reported.
        if (statusErrCode > -1) {
            DftUtils.getInstance().reportDataSyncError(new DistributedError(950013009, statusErrCode));
        }
    }

    public void onDisconnect() {
        DistributedDataSdkHelper.LOG.i("Search onDisconnect");
    }
}
