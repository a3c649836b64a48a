/*
 * Passes data-service connection events straight to the shared DistributedInterfaceTrigger
 * instance: a connect fires its connected trigger, and a disconnect fires its disconnected
 * trigger.
 */
package com.huawei.gallery.distributeshare;

import com.huawei.distributed.data.client.ServiceConnectCallback;

class DistributedDataSdkHelperServiceConnectCallback implements ServiceConnectCallback {
    final DistributedDataSdkHelper sdkHelper;

    DistributedDataSdkHelperServiceConnectCallback(DistributedDataSdkHelper sdkHelper) {
        this.sdkHelper = sdkHelper;
    }

    public void onConnect() {
        DistributedInterfaceTrigger.getsInstance().triggerDataServiceConnected();
    }

    public void onDisconnect() {
        DistributedInterfaceTrigger.getsInstance().triggerDataServiceDisconnected();
    }
}
