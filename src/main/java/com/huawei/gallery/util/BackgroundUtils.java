/*
 * Turns one gray color resource into a color value, either setting it as a view's background or
 * returning it. Null inputs log a warning and skip the work.
 */
package com.huawei.gallery.util;

import android.content.Context;
import android.view.View;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.photos.R;

public class BackgroundUtils {
    private static final int DEFAULT_COLOR_ID = R.color.default_background_gray;
    private static final String TAG = LogTags.getAppTag("BackgroundUtils");

    private BackgroundUtils() {
    }

    public static void setDefaultBackgroundColor(View bg) {
        if (bg == null) {
            GalleryLog.warning(TAG, "setBackgroundColor: view is null");
            return;
        }
        Context context = bg.getContext();
        if (context == null) {
            GalleryLog.warning(TAG, "setBackgroundColor: context is null");
            return;
        }
        bg.setBackgroundColor(context.getColor(DEFAULT_COLOR_ID));
    }

    /**
     * Returns the resolved color value, not the resource id. A null context gives 0, which as a
     * color is fully transparent.
     */
    public static int getDefaultBackgroundColorId(Context context) {
        if (context == null) {
            GalleryLog.warning(TAG, "getDefaultBackgroundColorId: context is null");
            return 0;
        }
        return context.getColor(DEFAULT_COLOR_ID);
    }
}
