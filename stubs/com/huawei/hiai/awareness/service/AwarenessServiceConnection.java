/*
 * Stand-in for the device's awareness service client (com.huawei.hiai.awareness.service), which
 * reports context events such as the direction of the user's face. The device service is not
 * rebuilt: the platform has none, so no connection is ever made and no event arrives.
 */

package com.huawei.hiai.awareness.service;

/**
 * Told when the connection to the awareness service comes up or goes down.
 */
public interface AwarenessServiceConnection {
    void onServiceConnected();

    void onServiceDisconnected();
}
