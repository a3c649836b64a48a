/*
 * Holds the maximum slot columns for portrait and landscape, plus the gap between slots.
 * Subclasses such as FoldableDeviceSpec override the count getters, so counts should be read
 * through them.
 */
package com.huawei.gallery.view.config;

public class DeviceSpec {
    int maxLandSlotCount;
    int maxPortSlotCount;
    int slotGap;

    public DeviceSpec(int maxPortSlotCount, int maxLandSlotCount, int slotGap) {
        this.maxPortSlotCount = maxPortSlotCount;
        this.maxLandSlotCount = maxLandSlotCount;
        this.slotGap = slotGap;
    }

    public int getMaxPortSlotCount() {
        return this.maxPortSlotCount;
    }

    public int getMaxLandSlotCount() {
        return this.maxLandSlotCount;
    }

    public int getSlotGap() {
        return this.slotGap;
    }
}
