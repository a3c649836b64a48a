/*
 * Stand-in for the HiAI vision kit's BitmapUtils (com.huawei.hiai.vision.visionkit.common, the
 * maker's SDK): NV21 camera frames to bitmaps, and resizing.
 */

package com.huawei.hiai.vision.visionkit.common;

import android.graphics.Bitmap;

/**
 * Bitmap helpers of the vision kit.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * Converts an NV21 frame (a full-size Y plane, then interleaved V/U at half size) to an
     * ARGB_8888 bitmap; null when the data is shorter than the size asks for.
     */
    public static Bitmap decodeNv21ToBitmap(byte[] data, int width, int height) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * 3 / 2) {
            return null;
        }
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int row = 0; row < height; row++) {
            int uvRow = frameSize + (row >> 1) * width;
            for (int col = 0; col < width; col++) {
                int y = Math.max((data[row * width + col] & 0xff) - 16, 0);
                int uvIndex = uvRow + (col & ~1);
                int v = (data[uvIndex] & 0xff) - 128;
                int u = (data[uvIndex + 1] & 0xff) - 128;
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[row * width + col] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00)
                        | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Scales the bitmap to the given size in the given config; the source is left as it is.
     */
    public static Bitmap resizeBitmap(Bitmap source, int width, int height, Bitmap.Config config) {
        if (source == null || width <= 0 || height <= 0) {
            return source;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        Bitmap.Config target = config == null ? Bitmap.Config.ARGB_8888 : config;
        if (scaled.getConfig() != target) {
            Bitmap copy = scaled.copy(target, true);
            if (scaled != source) {
                scaled.recycle();
            }
            return copy;
        }
        return scaled;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(value, 262143);
    }
}
