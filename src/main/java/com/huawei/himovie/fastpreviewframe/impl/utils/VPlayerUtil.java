/*
 * Builds a rotate-then-scale matrix for video frames and reports a device hardware name from
 * system properties.
 */
package com.huawei.himovie.fastpreviewframe.impl.utils;

import android.graphics.Matrix;
import android.text.TextUtils;

import com.huawei.hvi.foundation.utils.SystemPropertiesInvoke;

public final class VPlayerUtil {
    private VPlayerUtil() {
    }

    private static final String DEFAULT_DEVICE_TYPE = "unknown";

    /**
     * 产生用于矫正视频画面的矩阵。
     *
     * @param videoW 原视频宽度
     * @param videoH 原视频高度
     * @param rotationDegree 角度
     * @return Matrix 矩阵
     */
    public static Matrix createMatrix(int videoW, int videoH, int rotationDegree) {
        // A zero height would divide by zero below, so the identity matrix is returned instead.
        if (videoH == 0) {
            return new Matrix();
        }
        Matrix mtx = new Matrix();

        // Zero or negative angles skip rotation. The rotation is applied before the scale.
        if (rotationDegree > 0) {
            mtx.postRotate(rotationDegree);
        }

        // The same factor is used on both axes: for example, 1920x1080 gives 1.777 on each.
        float scale = ((float) videoW) / videoH;
        mtx.postScale(scale, scale);
        return mtx;
    }

    /**
     * 获取当前设备type
     *
     * @return 设备type
     */
    public static String getDeviceType() {
        // Lookup order: ro.hardware, then ro.board.platform, then "unknown" when both are empty.
        String type = SystemPropertiesInvoke.getString("ro.hardware", "");
        if (!TextUtils.isEmpty(type)) {
            return type;
        }

        type = SystemPropertiesInvoke.getString("ro.board.platform", "");
        if (!TextUtils.isEmpty(type)) {
            return type;
        }

        return DEFAULT_DEVICE_TYPE;
    }
}
