/*
 * Callback pair reporting when a service connects and disconnects.
 */
package com.huawei.distributed.data.client;

public interface ServiceConnectCallback {
    void onConnect();
    void onDisconnect();
}
