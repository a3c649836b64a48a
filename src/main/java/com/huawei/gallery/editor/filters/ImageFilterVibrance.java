package com.huawei.gallery.editor.filters;

import android.graphics.Bitmap;

/**
 * Vibrance filter: raises the saturation of dull colours more than that of vivid ones, or lowers
 * it for a negative value. The value runs from -100 to 100, and 0 leaves the picture as it is.
 */
public class ImageFilterVibrance extends SimpleImageFilter {
    private static final float MAX_VALUE = 100f;

    public ImageFilterVibrance() {
        mName = "Vibrance";
    }

    /**
     * Changes the pixels of the bitmap in place and returns the same bitmap.
     */
    public Bitmap directApply(Bitmap bitmap, float value) {
        float amount = value / MAX_VALUE;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xFF;
            int g = (p >> 8) & 0xFF;
            int b = p & 0xFF;
            int max = Math.max(r, Math.max(g, b));
            int min = Math.min(r, Math.min(g, b));
            float saturation = max == 0 ? 0f : (max - min) / (float) max;
            // Dull colours move most; fully saturated ones keep their saturation.
            float scale = 1f + amount * (1f - saturation);
            float grey = (r + g + b) / 3f;
            pixels[i] = (p & 0xFF000000) | (toChannel(grey + (r - grey) * scale) << 16)
                    | (toChannel(grey + (g - grey) * scale) << 8) | toChannel(grey + (b - grey) * scale);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static int toChannel(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
