package com.huawei.gallery.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.android.os.SystemPropertiesEx;

/**
 * Lights the screen fully while a gallery page is in front, on devices configured to show the
 * whole gallery at full brightness, and gives the brightness back when the page pauses.
 */
public class ScreenController {
    private static final String PROP_ALL_GALLERY_BRIGHTNESS = "ro.config.gallery_full_brightness";

    private final Activity mActivity;

    public ScreenController(Activity activity) {
        mActivity = activity;
    }

    public static boolean isSetAllGalleryScreenBrightness() {
        return SystemPropertiesEx.getBoolean(PROP_ALL_GALLERY_BRIGHTNESS, false);
    }

    public void onResume() {
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
    }

    public void onPause() {
        setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
    }

    private void setBrightness(float brightness) {
        Window window = mActivity == null ? null : mActivity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.screenBrightness = brightness;
        window.setAttributes(params);
    }
}
