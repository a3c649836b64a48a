/*
 * Exposes a top frame height; PlayerRvView hands implementations to its play handler.
 */
package com.huawei.huava.ui.playrv;

public interface GlobalViewAdapter {
    int getTopFrameHeight();
}
