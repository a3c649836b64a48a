/*
 * Stand-in for the maker's HDR brightening engine (a native model, com.huawei.huaweihdr): plain
 * Java that lifts the dark tones of the picture with a gamma curve instead of running the model.
 */

package com.huawei.huaweihdr;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

/**
 * Brightens a picture given as ARGB pixels.
 */
public final class HuaweiHdr {
    private static final double GAMMA = 0.7d;
    private static final int MAX_CHANNEL = 255;
    private static int sModelWidth;
    private static int sModelHeight;

    private HuaweiHdr() {
    }

    /**
     * The stand-in has no native library to load.
     *
     * @return true
     */
    public static boolean loadJNISo() {
        return true;
    }

    /**
     * The stand-in needs no model data from the assets.
     *
     * @param assetManager the assets of the app
     */
    public static void readDataFromFile(AssetManager assetManager) {
    }

    /**
     * Reads the pixels of a bitmap.
     *
     * @return the ARGB pixels, row by row
     */
    public static int[] bitmapToInt(Bitmap bitmap, int width, int height) {
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    /**
     * Brightens the pixels in place.
     *
     * @return 0 when done, -1 when the pixels don't match the size
     */
    public static int runModel(int[] pixels, int width, int height) {
        if (pixels == null || pixels.length != width * height) {
            return -1;
        }
        sModelWidth = width;
        sModelHeight = height;
        int[] curve = new int[MAX_CHANNEL + 1];
        for (int i = 0; i <= MAX_CHANNEL; i++) {
            curve[i] = (int) Math.round(Math.pow(i / (double) MAX_CHANNEL, GAMMA) * MAX_CHANNEL);
        }
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xFF000000) | (curve[(p >> 16) & 0xFF] << 16)
                    | (curve[(p >> 8) & 0xFF] << 8) | curve[p & 0xFF];
        }
        return 0;
    }

    /**
     * Makes the pixels of the last run, of the model's size, into a bitmap of the given size.
     */
    public static Bitmap postProcess(int[] pixels, int width, int height) {
        Bitmap model = Bitmap.createBitmap(pixels, sModelWidth, sModelHeight, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(model, width, height, true);
    }
}
