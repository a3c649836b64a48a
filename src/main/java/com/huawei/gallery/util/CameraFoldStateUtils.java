/*
 * Keeps two boolean flags as extras on the intent of an HwCameraPhotoActivity: whether the camera
 * was half-folded, and whether the fold state has changed since. init records the current
 * half-fold state. recordPhotoFoldState sets the changed flag, after which update always writes
 * false for half-folded. With any other kind of context, writes are dropped and reads return
 * false. Because the flags live in the activity's intent, they go away with that intent.
 */
package com.huawei.gallery.util;

import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.HwCameraPhotoActivity;
import com.huawei.util.ProductShape;

public class CameraFoldStateUtils {
    private static final String IS_CAMERA_HALF_FOLDED = "camera-half-folded";
    private static final String IS_FOLD_STATE_CHANGED = "fold-state-changed";
    private static final String TAG = LogTags.getAppTag(CameraFoldStateUtils.class.getSimpleName());

    public static void init(Context context) {
        setCameraHalfFolded(context, isHalfFolded(context));
    }

    public static void update(Context context) {
        // Once the changed flag is set, this stores false even if the device is still half-folded.
        boolean isHalfFolded = isHalfFolded(context) && !isFoldStateChanged(context);
        setCameraHalfFolded(context, isHalfFolded);
    }

    public static void recordPhotoFoldState(Context context) {
        setFoldStateChange(context, true);
    }

    public static boolean isCameraHalfFolded(Context context) {
        return retrieveExtraDataFromIntent(context, IS_CAMERA_HALF_FOLDED);
    }

    private static boolean isFoldStateChanged(Context context) {
        return retrieveExtraDataFromIntent(context, IS_FOLD_STATE_CHANGED);
    }

    /**
     * Returns false, meaning do not skip, only when all three hold: the product check passes, the
     * given foldState is half-folded, and the stored camera flag is true. Otherwise it returns
     * true.
     */
    public static boolean isShouldSkip(Context context, int foldState) {
        return !ProductShape.isBaliProduct() || !FoldStateManager.isHalfFolded(foldState)
                || !isCameraHalfFolded(context);
    }

    private static boolean isHalfFolded(Context context) {
        // Landscape layout, a fold state other than half-folded, or a failed product check each
        // make the result false.
        if (LayoutHelper.isLand(context) || !FoldStateManager.getInstance().isHalfFolded()
                || !ProductShape.isBaliProduct()) {
            GalleryLog.debug(TAG, "IsCameraHalfFolded is false");
            return false;
        }
        GalleryLog.debug(TAG, "IsCameraHalfFolded is true");
        return true;
    }

    private static void setCameraHalfFolded(Context context, boolean isCameraHalfFolded) {
        addExtraDataToIntent(context, IS_CAMERA_HALF_FOLDED, isCameraHalfFolded);
    }

    private static void setFoldStateChange(Context context, boolean isFoldStateChange) {
        addExtraDataToIntent(context, IS_FOLD_STATE_CHANGED, isFoldStateChange);
    }

    /**
     * Other context types are ignored, so the flag is not stored and later reads fall back to
     * false.
     */
    private static void addExtraDataToIntent(Context context, String key, boolean extraKey) {
        if (context instanceof HwCameraPhotoActivity) {
            Intent intent = ((HwCameraPhotoActivity) context).getIntent();
            SafeIntent safeIntent = new SafeIntent(intent);
            GalleryLog.debug(TAG, "addExtraDataToIntent " + key + " " + extraKey);
            safeIntent.putExtra(key, extraKey);
        }
    }

    private static boolean retrieveExtraDataFromIntent(Context context, String key) {
        if (!(context instanceof HwCameraPhotoActivity)) {
            return false;
        }
        Intent intent = ((HwCameraPhotoActivity) context).getIntent();
        SafeIntent safeIntent = new SafeIntent(intent);
        // A missing extra reads as false.
        return safeIntent.getBooleanExtra(key, false);
    }
}
