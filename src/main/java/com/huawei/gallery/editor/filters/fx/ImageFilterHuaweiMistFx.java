package com.huawei.gallery.editor.filters.fx;

import android.graphics.Bitmap;

import com.huawei.gallery.editor.filters.SimpleImageFilter;

/**
 * Mist removal filter: a misty picture holds its colours in a narrow, bright band, so each colour
 * channel is stretched from its darkest to its brightest value over the whole range.
 */
public class ImageFilterHuaweiMistFx extends SimpleImageFilter {
    private static final int MAX_CHANNEL = 255;

    public ImageFilterHuaweiMistFx() {
        mName = "Mist";
    }

    /**
     * Changes the pixels of the bitmap in place and returns the same bitmap.
     */
    public Bitmap directApply(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] low = {MAX_CHANNEL, MAX_CHANNEL, MAX_CHANNEL};
        int[] high = {0, 0, 0};
        for (int p : pixels) {
            for (int c = 0; c < 3; c++) {
                int v = (p >> (16 - 8 * c)) & 0xFF;
                low[c] = Math.min(low[c], v);
                high[c] = Math.max(high[c], v);
            }
        }
        for (int i = 0; i < pixels.length; i++) {
            int out = pixels[i] & 0xFF000000;
            for (int c = 0; c < 3; c++) {
                int v = (pixels[i] >> (16 - 8 * c)) & 0xFF;
                int range = high[c] - low[c];
                int stretched = range == 0 ? v : (v - low[c]) * MAX_CHANNEL / range;
                out |= stretched << (16 - 8 * c);
            }
            pixels[i] = out;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
