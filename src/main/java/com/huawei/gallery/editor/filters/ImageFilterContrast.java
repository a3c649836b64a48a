package com.huawei.gallery.editor.filters;

import android.graphics.Bitmap;

/**
 * Contrast filter: spreads the colour values away from the middle grey, or draws them to it for a
 * negative value. The value runs from -100 to 100, and 0 leaves the picture as it is.
 */
public class ImageFilterContrast extends SimpleImageFilter {
    private static final float MAX_VALUE = 100f;
    private static final int MIDDLE = 128;

    public ImageFilterContrast() {
        mName = "Contrast";
    }

    /**
     * Changes the pixels of the bitmap in place and returns the same bitmap.
     */
    public Bitmap directApply(Bitmap bitmap, float value) {
        float scale = 1f + value / MAX_VALUE;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xFF000000) | (stretch((p >> 16) & 0xFF, scale) << 16)
                    | (stretch((p >> 8) & 0xFF, scale) << 8) | stretch(p & 0xFF, scale);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static int stretch(int channel, float scale) {
        return Math.max(0, Math.min(255, Math.round((channel - MIDDLE) * scale + MIDDLE)));
    }
}
