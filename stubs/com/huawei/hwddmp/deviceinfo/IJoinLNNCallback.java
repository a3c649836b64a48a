/*
 * Stand-in for the device-to-device SDK's IJoinLNNCallback (com.huawei.hwddmp.deviceinfo), a callback that the
 * app hands to the device monitor service; with no such service it is never called.
 */

package com.huawei.hwddmp.deviceinfo;

import android.os.IInterface;

/**
 * Callback of the device monitor service.
 */
public interface IJoinLNNCallback extends IInterface {
}
