package com.huawei.gallery.distributeshare;

import com.huawei.distributed.data.client.CorruptionCallback;

class DistributedDataSdkHelper$4 implements CorruptionCallback {
    final /* synthetic */ DistributedDataSdkHelper this$0;

    DistributedDataSdkHelper$4(DistributedDataSdkHelper this$0) {
        this.this$0 = this$0;
    }

    /**
     * A corrupted distributed database triggers a reset of all distributed data.
     */
    public void onCorruption() {
        DistributedDataSdkHelper.LOG.i("Distributed DB onCorruption");
        DistributedDataSyncHelper.resetDistributedData();
    }
}
