package com.android.gallery3d.common;

import android.os.Build;
import android.provider.MediaStore;
import android.view.WindowManager;

/**
 * What the platform offers, found once from the SDK level and the platform's own classes.
 */
public final class ApiHelper {
    /**
     * Windows can be laid out into the display cutout (notch).
     */
    public static final boolean HAS_LAYOUT_IN_DISPLAY_CUTOUT_MODE =
            hasField(WindowManager.LayoutParams.class, "layoutInDisplayCutoutMode");

    public static final boolean IS_HAVA_LAYOUT_IN_DISPLAY_CUTOUT_MODE = HAS_LAYOUT_IN_DISPLAY_CUTOUT_MODE;

    /**
     * The media store marks burst photos in an is_hw_burst column.
     */
    public static final boolean HAS_MEDIA_COLUMNS_IS_HW_BURST =
            hasField(MediaStore.Images.ImageColumns.class, "IS_HW_BURST");

    public static final boolean IS_HAVA_MEDIA_COLUMNS_IS_HW_BURST = HAS_MEDIA_COLUMNS_IS_HW_BURST;

    /**
     * Each user has storage of their own.
     */
    public static final boolean HAS_MULTI_USER_STORAGE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;

    private ApiHelper() {
    }

    /**
     * The media store keeps favourites and trashed (recycled) items itself (Android 11 on).
     */
    public static boolean isSupportSystemFavoriteAndRecycle() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    private static boolean hasField(Class<?> cls, String fieldName) {
        try {
            cls.getField(fieldName);
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }
}
