package com.huawei.gallery.view.ui;

import com.android.gallery3d.util.GalleryLog;

public class ScaleCalculator {
    private static final String TAG = ScaleCalculator.class.getSimpleName();

    private ScaleCalculator() {
    }

    /**
     * Calculate the scale value of the bitmap dimensions,In order to fill at the same time as the view and bitmap
     *
     * @param viewWidth     The width of the view.
     * @param viewHeight    The height of the view.
     * @param photoWidth    The width of the bitmap.
     * @param photoHeight   The height of the bitmap.
     * @param targetDegree  Bitmap to the specified angle,range of 0 - 360.
     * @return  Returns the calculated scale value.
     */
    public static float calculateScale(float viewWidth, float viewHeight, float photoWidth,
            float photoHeight, int targetDegree) {
        // Only multiples of 90 are handled. The absolute value folds -90 to 90. Any other angle
        // logs an error and yields 0.
        int degree = Math.abs(targetDegree % 360);
        float scale;
        // A square photo takes the else branch. Fitting to the width alone happens for landscape
        // at 0/180 and portrait at 90/270; the other cases compare aspect ratios.
        if (photoWidth > photoHeight) {
            switch (degree) {
                case 0:
                case 180:
                    scale = viewWidth / photoWidth;
                    break;
                case 90:
                case 270:
                    // This compares the rotated photo's aspect with the view's. For a 1080x1920
                    // view and a 4000x3000 photo, 0.75 > 0.5625, so scale = 1080 / 3000 = 0.36.
                    boolean scale2 = photoHeight / photoWidth > viewWidth / viewHeight;
                    if (scale2) {
                        scale = viewWidth / photoHeight;
                    } else {
                        scale = viewHeight / photoWidth;
                    }
                    break;
                default:
                    scale = 0.0f;
                    printErrorLog(targetDegree);
                    break;
            }
        } else {
            switch (degree) {
                case 0:
                case 180:
                    boolean scale1 = photoWidth / photoHeight > viewWidth / viewHeight;
                    if (scale1) {
                        scale = viewWidth / photoWidth;
                    } else {
                        scale = viewHeight / photoHeight;
                    }
                    break;
                case 90:
                case 270:
                    scale = viewWidth / photoHeight;
                    break;
                default:
                    scale = 0.0f;
                    printErrorLog(targetDegree);
                    break;
            }
        }
        return scale;
    }

    private static void printErrorLog(int targetDegree) {
        GalleryLog.error(TAG, "target degree is invalid, value is: " + targetDegree);
    }
}
