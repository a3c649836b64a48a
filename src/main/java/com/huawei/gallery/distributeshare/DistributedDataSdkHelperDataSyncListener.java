/*
 * Sync listener for the distributed data client that turns each completed sync into one change
 * notification through the helper's listener holder. It logs the per-device result map only when
 * the distributed log policy flag is on.
 */
package com.huawei.gallery.distributeshare;

import com.huawei.distributed.data.client.IDataSyncListener;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;

import java.util.Map;

class DistributedDataSdkHelperDataSyncListener implements IDataSyncListener {
    final DistributedDataSdkHelper sdkHelper;

    DistributedDataSdkHelperDataSyncListener(DistributedDataSdkHelper sdkHelper) {
        this.sdkHelper = sdkHelper;
    }

    public void syncCompleted(Map<String, Integer> result) {
        if (DistributeSharePolicy.IS_SUPPORT_DISTRIBUTED_LOG_OUTPUT) {
            DistributedDataSdkHelper.LOG.i("syncCompleted " + result);
        }
        // Every completed sync notifies listeners with code 16 and empty strings, whatever the
        // result map holds.
        this.sdkHelper.mListenerHolder.onDataChanged(DistributedConstant.DATA_CHANGE_ALL_COMPLETE, "", "");
    }
}
