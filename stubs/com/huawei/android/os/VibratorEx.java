/*
 * Stand-in for the device framework's VibratorEx (com.huawei.android.os), which plays the
 * device's named haptic effects. The platform knows none of these effects.
 */

package com.huawei.android.os;

/**
 * Named haptic effects of the device.
 */
public class VibratorEx {
    public boolean isSupportHwVibrator(String type) {
        return false;
    }

    public void setHwVibrator(String type) {
        // No named effect to play.
    }
}
