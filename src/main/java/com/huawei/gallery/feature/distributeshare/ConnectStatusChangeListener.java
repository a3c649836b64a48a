/*
 * Callbacks for a connection to a device by id: success, failure, conflict on a channel and task,
 * and disconnection with a close type.
 */
package com.huawei.gallery.feature.distributeshare;

public interface ConnectStatusChangeListener {
    void onConnectSuccessCallback(String deviceId);

    void onConnectFailCallback(String deviceId);

    void onConnectConflictCallback(String deviceId, int channel, int taskId);

    void onDisConnectChanged(int closeType, String deviceId);
}
