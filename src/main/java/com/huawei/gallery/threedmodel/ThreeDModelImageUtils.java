package com.huawei.gallery.threedmodel;

import com.android.gallery3d.util.ConstantUtils;

/**
 * Tells 3D model photos (made by the camera's 3D creator mode) and whether this device can show
 * their models. Showing a model takes the device's native 3D model renderer, which is not part of
 * this app and not present here, so there is no native support.
 */
public final class ThreeDModelImageUtils {
    private ThreeDModelImageUtils() {
    }

    public static boolean isThreeDModelImageNativeSupport() {
        return false;
    }

    public static boolean is3DModelImageSpecialFileType(int fileType) {
        return fileType == ConstantUtils.SPECIAL_FILE_TYPE_3D_MODEL;
    }
}
