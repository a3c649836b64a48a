/*
 * Stand-in for the device search service client (com.huawei.nb.searchmanager): the callback of
 * SearchServiceProxy.connect.
 */

package com.huawei.nb.searchmanager.client.connect;

/**
 * Told when the search service is bound and when it goes away.
 */
public interface ServiceConnectCallback {
    void onConnect();

    void onDisconnect();
}
