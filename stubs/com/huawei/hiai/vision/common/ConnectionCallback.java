/*
 * Stand-in for the HiAI vision client's ConnectionCallback (com.huawei.hiai.vision.common, the
 * maker's SDK): tells the app whether the vision engine service is connected.
 */

package com.huawei.hiai.vision.common;

/**
 * Connection state of the vision engine service.
 */
public interface ConnectionCallback {
    void onServiceConnect();

    void onServiceDisconnect();
}
