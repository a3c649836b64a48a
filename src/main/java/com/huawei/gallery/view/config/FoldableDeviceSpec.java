/*
 * A device spec whose column limits depend on the current display. When the full display is in use
 * and the app is not in a suspension window, the unfolded counts replace the constructor values.
 * These counts default to 2 and are public and writable.
 */
package com.huawei.gallery.view.config;

import com.android.gallery3d.util.MultiWindowStatusHolder;
import com.huawei.util.ProductShape;

public class FoldableDeviceSpec extends DeviceSpec {
    public int maxUnfoldLandSlotCount = 2;
    public int maxUnfoldPortSlotCount = 2;

    public FoldableDeviceSpec(int maxPortSlotCount, int maxLandSlotCount, int slotGap) {
        super(maxPortSlotCount, maxLandSlotCount, slotGap);
    }

    public int getMaxPortSlotCount() {
        if (!ProductShape.isFullDisplay() || MultiWindowStatusHolder.isInSuspensionWindowMode()) {
            return super.getMaxPortSlotCount();
        }
        return this.maxUnfoldPortSlotCount;
    }

    public int getMaxLandSlotCount() {
        if (!ProductShape.isFullDisplay() || MultiWindowStatusHolder.isInSuspensionWindowMode()) {
            return super.getMaxLandSlotCount();
        }
        return this.maxUnfoldLandSlotCount;
    }
}
