/*
 * Lets a caller ask whether network tips show, and their display value.
 */
package com.huawei.gallery.app.timebucket.normal;

public interface NetworkTipsDisplayListener {
    int getNetworkTipsDisplay();

    boolean isNetworkTipsDisplay();
}
