package com.huawei.watermark.wmutil;

import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Screen state of the watermark views.
 */
public final class WMUIUtil {
    private WMUIUtil() {
    }

    /**
     * True when the display is turned away from its natural orientation.
     */
    public static boolean isMainViewRotated(Context context) {
        WindowManager wm = context.getSystemService(WindowManager.class);
        if (wm == null) {
            return false;
        }
        int rotation = wm.getDefaultDisplay().getRotation();
        return rotation != Surface.ROTATION_0;
    }
}
