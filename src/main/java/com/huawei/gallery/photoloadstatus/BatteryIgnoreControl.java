/*
 * Maps the boolean from HdcSyncStateUtils.clearCacheControlState(2) to 1 for true and 0 for false.
 */
package com.huawei.gallery.photoloadstatus;

import com.huawei.gallery.photoshare.homestorage.HdcSyncStateUtils;

class BatteryIgnoreControl implements IgnoreControlInterface {
    BatteryIgnoreControl() {
    }

    public int onContinue() {
        return HdcSyncStateUtils.clearCacheControlState(2) ? 1 : 0;
    }
}
