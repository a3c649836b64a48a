/*
 * Computes the physical diagonal of the device's real display in inches and caches it in one
 * lazily created shared instance. getDeviceSize returns the cached value once a calculation has
 * succeeded. Until then each call recomputes, and each computation also passes the real pixel
 * width and height to PhotoShareDataUtils.
 */
package com.huawei.gallery.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;

public class ScreenSizeUtils {
    private static final int DEVICE_SIZE_INITIALIZE = -1;
    private static final int POWER_NUMBER_FOR_DEVICESS_SIZE = 2;
    private static ScreenSizeUtils sScreenSizeUtils;
    /**
     * -1 means "not yet computed". A failed calculation returns -1 without storing anything, so
     * the next call tries again.
     */
    private double mDeviceSize = DEVICE_SIZE_INITIALIZE;

    public static synchronized ScreenSizeUtils newInstance() {
        ScreenSizeUtils screenSizeUtils;
        synchronized (ScreenSizeUtils.class) {
            if (sScreenSizeUtils == null) {
                sScreenSizeUtils = new ScreenSizeUtils();
            }
            screenSizeUtils = sScreenSizeUtils;
        }
        return screenSizeUtils;
    }

    private double calculateDeviceSize(Context context) {
        if (context == null) {
            return -1.0d;
        }
        Object manager = context.getSystemService("window");
        if (!(manager instanceof WindowManager)) {
            return -1.0d;
        }
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) manager;
        windowManager.getDefaultDisplay().getRealMetrics(metric);
        PhotoShareDataUtils.setScreenSize(metric.widthPixels, metric.heightPixels);
        // Dividing pixels by dots per inch gives inches on each axis. For example, 1080x2340 at
        // 400 dpi gives 2.7 and 5.85 inches, and a diagonal of sqrt(7.29 + 34.22), about 6.44.
        this.mDeviceSize = Math
                .sqrt(Math.pow(metric.widthPixels / metric.xdpi, 2.0d)
                        + Math.pow(metric.heightPixels / metric.ydpi, 2.0d));
        return this.mDeviceSize;
    }

    public double getDeviceSize(Context context) {
        if (this.mDeviceSize == -1.0d) {
            return calculateDeviceSize(context);
        }
        return this.mDeviceSize;
    }
}
