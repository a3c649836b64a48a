package com.huawei.gallery.distributeshare;

import com.huawei.distributed.data.client.IDataSyncListener;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;

import java.util.Map;

class DistributedDataSdkHelper$5 implements IDataSyncListener {
    final /* synthetic */ DistributedDataSdkHelper this$0;

    DistributedDataSdkHelper$5(DistributedDataSdkHelper this$0) {
        this.this$0 = this$0;
    }

    public void syncCompleted(Map<String, Integer> result) {
        if (DistributeSharePolicy.IS_SUPPORT_DISTRIBUTED_LOG_OUTPUT) {
            DistributedDataSdkHelper.LOG.i("syncCompleted " + result);
        }
        // Every completed sync notifies listeners with code 16 and empty strings, whatever the
        // result map holds.
        this.this$0.mListenerHolder.onDataChanged(16, "", "");
    }
}
