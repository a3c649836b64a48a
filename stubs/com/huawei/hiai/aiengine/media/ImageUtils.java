/*
 * Stand-in for the HiAI engine's ImageUtils (com.huawei.hiai.aiengine.media, the maker's SDK): image
 * rotation from EXIF, bytes per pixel, and rotating and scaling bitmaps.
 */

package com.huawei.hiai.aiengine.media;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/**
 * Image helpers of the engine.
 */
public final class ImageUtils {
    private static final String TAG = "ImageUtils";

    private ImageUtils() {
    }

    /**
     * The clockwise rotation (0, 90, 180, 270) that the image's EXIF orientation asks for; 0 when
     * it has none or cannot be read.
     */
    public static int getImageRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Log.e(TAG, "read exif failed");
            return 0;
        }
    }

    /**
     * Bytes per pixel of the bitmap's config.
     */
    public static int getBitmapBytesEachPixel(Bitmap bitmap) {
        if (bitmap == null || bitmap.getConfig() == null) {
            return 4;
        }
        switch (bitmap.getConfig()) {
            case ALPHA_8:
                return 1;
            case RGB_565:
            case ARGB_4444:
                return 2;
            case RGBA_F16:
                return 8;
            default:
                return 4;
        }
    }

    /**
     * The bitmap turned clockwise by angle degrees and scaled; the source itself when nothing
     * changes.
     */
    public static Bitmap convertBitmap(Bitmap bitmap, int angle, float scaleX, float scaleY) {
        if (bitmap == null || (angle % 360 == 0 && scaleX == 1.0f && scaleY == 1.0f)) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
