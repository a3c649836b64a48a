/*
 * Stand-in for the device framework's KeyEventEx (com.huawei.android.view), which names the key
 * codes of the fingerprint sensor's swipes. The platform sends those swipes as its system
 * navigation keys.
 */

package com.huawei.android.view;

import android.view.KeyEvent;

/**
 * Key codes of fingerprint swipes.
 */
public class KeyEventEx {
    public static int getKeycodeFingerprintLeft() {
        return KeyEvent.KEYCODE_SYSTEM_NAVIGATION_LEFT;
    }

    public static int getKeycodeFingerprintRight() {
        return KeyEvent.KEYCODE_SYSTEM_NAVIGATION_RIGHT;
    }
}
