/*
 * Stand-in for the device framework's WindowManagerEx (com.huawei.android.view) and its
 * LayoutParamsEx, which sets how a window uses the curved sides of the display. The platform's
 * nearest setting is the cutout mode of the window, used here.
 */

package com.huawei.android.view;

import android.view.WindowManager;

/**
 * Extra window settings of the device.
 */
public class WindowManagerEx {
    /**
     * Extra settings of one window's layout parameters.
     */
    public static class LayoutParamsEx {
        private final WindowManager.LayoutParams mParams;

        public LayoutParamsEx(WindowManager.LayoutParams params) {
            mParams = params;
        }

        /**
         * Mode 1 lays the window out into the display's side areas; 0 keeps it out of them.
         */
        public void setDisplaySideMode(int mode) {
            if (mParams != null) {
                mParams.layoutInDisplayCutoutMode = mode == 1
                        ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                        : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            }
        }
    }
}
