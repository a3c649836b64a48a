package com.huawei.distributed.data.client;

/**
 * P2P connection status change callback
 */
public interface P2PConnectionCallback {
    /**
     * Device process close normally.
     */
    int PROCESS_EXIT_CLOSE = 0;

    /**
     * Device proactively close a connection.
     */
    int ACTIVITY_CLOSE = 1;

    /**
     * Callback for connection
     *
     * @param deviceId p2p remote device identity
     */
    void onConnect(String deviceId);

    /**
     * Callback for disconnection
     *
     * @param deviceId   p2p remote device identity
     * @param closeMode  p2p disconnection reason
     */
    void onDisConnect(String deviceId, int closeMode);
}
