package com.huawei.gallery.fresco;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.InputStream;

/**
 * Robolectric's legacy graphics decode the real pixels of an image but ignore
 * {@link BitmapFactory.Options#inBitmap}; a device decodes into that bitmap, and the image
 * pipeline, which always hands one from its pool, fails otherwise. This shadow decodes as the
 * legacy graphics do and copies the pixels into the given bitmap, so tests of the thumbnail
 * pipeline run on every machine, native graphics or not.
 */
@Implements(BitmapFactory.class)
public class ReusingBitmapFactoryShadow extends ShadowBitmapFactory {
    @Implementation
    protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        Bitmap decoded = ShadowBitmapFactory.decodeStream(is, outPadding, opts);
        if (decoded == null || opts == null || opts.inBitmap == null || opts.inJustDecodeBounds) {
            return decoded;
        }
        int width = decoded.getWidth();
        int height = decoded.getHeight();
        int[] pixels = new int[width * height];
        decoded.getPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap reused = opts.inBitmap;
        reused.reconfigure(width, height, decoded.getConfig());
        reused.setPixels(pixels, 0, width, 0, 0, width, height);
        return reused;
    }
}
