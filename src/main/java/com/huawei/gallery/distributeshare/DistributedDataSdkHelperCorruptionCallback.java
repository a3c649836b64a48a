/*
 * Handed to the distributed data client as its corruption hook. It holds the helper passed in, but
 * onCorruption uses only the helper's static LOG and the static reset in
 * DistributedDataSyncHelper.
 */
package com.huawei.gallery.distributeshare;

import com.huawei.distributed.data.client.CorruptionCallback;

class DistributedDataSdkHelperCorruptionCallback implements CorruptionCallback {
    final DistributedDataSdkHelper sdkHelper;

    DistributedDataSdkHelperCorruptionCallback(DistributedDataSdkHelper sdkHelper) {
        this.sdkHelper = sdkHelper;
    }

    /**
     * A corrupted distributed database triggers a reset of all distributed data.
     */
    public void onCorruption() {
        DistributedDataSdkHelper.LOG.i("Distributed DB onCorruption");
        DistributedDataSyncHelper.resetDistributedData();
    }
}
