package com.huawei.gallery.distributeshare;

import com.huawei.distributed.data.client.ServiceConnectCallback;

class DistributedDataSdkHelper$2 implements ServiceConnectCallback {
    final /* synthetic */ DistributedDataSdkHelper this$0;

    DistributedDataSdkHelper$2(DistributedDataSdkHelper this$0) {
        this.this$0 = this$0;
    }

    /**
     * Only forwards connect and disconnect to the trigger singleton, with no state of its own.
     */
    public void onConnect() {
        DistributedInterfaceTrigger.getsInstance().triggerDataServiceConnected();
    }

    public void onDisconnect() {
        DistributedInterfaceTrigger.getsInstance().triggerDataServiceDisconnected();
    }
}
