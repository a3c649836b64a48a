/*
 * Fresco postprocessor that redraws a source bitmap into a new factory-allocated bitmap, turned by
 * the media item's rotation. When allowed, it carries the source color space over to the new
 * bitmap, and then it runs DisplayEngineProcessorUtils.processMicro on the result. The rotation
 * read in the constructor sets the output size, the canvas transform and the cache key.
 */
package com.huawei.gallery.fresco;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorSpace;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.wrapper.BitmapWrapper;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

import javax.annotation.Nullable;

/**
 * Rotates the bitmap according to the item's rotation
 * and applies display engine color processing.
 */
public class RotateProcessor extends BasePostprocessor {
    private static final String TAG = LogTags.getAppTag(RotateProcessor.class.getSimpleName());
    private static final int DEGREE_90 = 90;
    private static final int DEGREE_270 = 270;
    private static final int DEGREE_180 = 180;

    private MediaItem mMediaItem = null;
    private SimpleCacheKey mSimpleCacheKey = null;
    private int mRotation;
    private boolean mIsCloseSetColorSpace = false;

    /**
     * construct of RotateProcessor, init rotation
     *
     * @param item MediaItem
     */
    public RotateProcessor(MediaItem item) {
        // Delegates with color-space copying enabled.
        this(item, false);
    }

    /**
     * Passing true for isCloseSetColorSpace stops the source color space from being copied to the
     * output. With a null item, rotation stays 0 and the cache key stays null.
     */
    public RotateProcessor(MediaItem item, boolean isCloseSetColorSpace) {
        if (item == null) {
            return;
        }
        mRotation = item.getRotation();
        mSimpleCacheKey = new SimpleCacheKey(Integer.toString(mRotation));
        mMediaItem = item;
        mIsCloseSetColorSpace = isCloseSetColorSpace;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap source, PlatformBitmapFactory bitmapFactory) {
        if (source == null || bitmapFactory == null) {
            return null;
        }

        CloseableReference<Bitmap> bitmapRef = null;

        try {
            int width;
            int height;
            // Quarter turns swap the sides: a 400x300 source at 90 or 270 degrees needs a 300x400
            // target.
            if (mRotation == DEGREE_90 || mRotation == DEGREE_270) {
                width = source.getHeight();
                height = source.getWidth();
            } else {
                width = source.getWidth();
                height = source.getHeight();
            }
            bitmapRef = bitmapFactory.createBitmap(width, height, source.getConfig());
            Bitmap bitmap = bitmapRef.get();
            ColorSpace colorSpace = source.getColorSpace();
            if (isSetColorSpace(colorSpace, bitmap)) {
                BitmapWrapper.setColorSpace(bitmap, colorSpace);
            }
            final Canvas canvas = new Canvas(bitmap);
            // Each translation moves the origin so the rotated image lands inside the target. For
            // 90 degrees with a 300x400 target, translating by 300 and then rotating maps source
            // point (x, y) to (300 - y, x), so source corner (400, 300) lands at (0, 400).
            if (mRotation == DEGREE_90) {
                canvas.translate(width, 0);
            } else if (mRotation == DEGREE_270) {
                canvas.translate(0, height);
            } else if (mRotation == DEGREE_180) {
                canvas.translate(width, height);
            } else {
                // Any other rotation, 0 included, draws the source unshifted on the unswapped
                // target.
                canvas.translate(0, 0);
            }

            canvas.rotate(mRotation);
            // A null paint draws without filtering; for 0, 90, 180 and 270 degrees each source
            // pixel maps to exactly one target pixel.
            canvas.drawBitmap(source, 0, 0, null);

            // do display engine color processor
            DisplayEngineProcessorUtils.processMicro(bitmap, bitmap, mMediaItem);
            // cloneOrNull gives the caller its own reference and finally closes the local one, so
            // the new bitmap lives as long as the caller's reference; if createBitmap throws,
            // closeSafely receives null and does nothing.
            return CloseableReference.cloneOrNull(bitmapRef);
        } finally {
            CloseableReference.closeSafely(bitmapRef);
        }
    }

    @Nullable
    @Override
    public CacheKey getPostprocessorCacheKey() {
        return mSimpleCacheKey;
    }

    private boolean isSetColorSpace(ColorSpace colorSpace, Bitmap targetBp) {
        // Only copy a named color space (id != -1) that differs from the target's.
        return (colorSpace != null)
                && (targetBp != null)
                && (colorSpace.getId() != -1)
                && !mIsCloseSetColorSpace
                && !colorSpace.equals(targetBp.getColorSpace());
    }
}
