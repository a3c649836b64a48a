/*
 * Stand-in for the device-to-device SDK's IPublishCallback (com.huawei.hwddmp.discover), a callback the app
 * hands to the discovery service; with no such service it is never called.
 */

package com.huawei.hwddmp.discover;

import android.os.IInterface;

/**
 * Callback of the discovery service.
 */
public interface IPublishCallback extends IInterface {
}
