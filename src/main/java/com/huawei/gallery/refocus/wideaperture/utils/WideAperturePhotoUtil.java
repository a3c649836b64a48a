package com.huawei.gallery.refocus.wideaperture.utils;

import android.graphics.Bitmap;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.feature.refocus.RefocusPolicy;

/**
 * Which wide aperture (refocus) algorithms this device offers: the chip vendor's one (photos of
 * refocus type 2) and the west algorithm (type 8). Both come with the refocus feature; without it
 * neither is offered.
 * <p>
 * The west algorithm itself is the device's native library, which is not part of this build: its
 * entry points answer as a device without it (no handle, error codes), while the YUV conversion
 * that feeds it is done here.
 */
public final class WideAperturePhotoUtil {
    private static final String TAG = "WideAperturePhotoUtil";

    private static final int ALGO_UNAVAILABLE = -1;

    private WideAperturePhotoUtil() {
    }

    public static boolean supportHaisi() {
        return RefocusPolicy.isSupportRefocusFeature() && RefocusPolicy.getRefocusFeatureInstance().supportHaisi();
    }

    public static boolean supportWestalgo() {
        return RefocusPolicy.isSupportRefocusFeature()
                && RefocusPolicy.getRefocusFeatureInstance().supportWestalgo();
    }

    /** Returns the handle of a new native instance; 0 when the algorithm library is absent. */
    public static long initWestalgo() {
        GalleryLog.warning(TAG, "west algorithm library is not available");
        return 0;
    }

    /** Creates the algorithm on the handle; 0 on success, an error code otherwise. */
    public static int createWestalgo(long handle) {
        return handle == 0 ? ALGO_UNAVAILABLE : 0;
    }

    public static String getVersion(long handle) {
        return handle == 0 ? "none" : "";
    }

    /** Reads a stored property (e.g. the focus point as x, y) of the depth data into values. */
    public static int getWestalgoRefocusParams(int type, int[] values, byte[] depth) {
        return ALGO_UNAVAILABLE;
    }

    /** The f-number stored with the depth data; -1 when it can't be read. */
    public static float getWestalgoRefocusFno(byte[] depth) {
        return ALGO_UNAVAILABLE;
    }

    public static int setImages(long handle, byte[] yuv, byte[] depth, int width, int height,
            int depthWidth, int depthHeight, int orientation) {
        return handle == 0 ? ALGO_UNAVAILABLE : 0;
    }

    /** Renders the photo focused at (x, y) with the f-number into dst; 1 on success. */
    public static int runWestalgo(long handle, int x, int y, float fnum, Bitmap dst) {
        return ALGO_UNAVAILABLE;
    }

    public static int updateWestalgoRefocusParams(int x, int y, float fnum, byte[] depth) {
        return ALGO_UNAVAILABLE;
    }

    public static void uninitWestalgo(long handle) {
        GalleryLog.debug(TAG, "uninitWestalgo " + handle);
    }

    /**
     * Converts the bitmap to NV21 (the Y plane, then interleaved V and U at half resolution) into
     * yuv, which holds width * height * 1.5 bytes. Returns 0 on success.
     */
    public static int getYUVImage(Bitmap bitmap, byte[] yuv, int width, int height) {
        if (bitmap == null || yuv == null || yuv.length < width * height * 3 / 2) {
            return ALGO_UNAVAILABLE;
        }
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        int uvIndex = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int pixel = argb[j * width + i];
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                int y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                yuv[j * width + i] = (byte) Math.max(0, Math.min(255, y));
                if (j % 2 == 0 && i % 2 == 0 && uvIndex + 1 < yuv.length) {
                    int u = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    int v = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    yuv[uvIndex++] = (byte) Math.max(0, Math.min(255, v));
                    yuv[uvIndex++] = (byte) Math.max(0, Math.min(255, u));
                }
            }
        }
        return 0;
    }
}
