/*
 * Fresco postprocessor for media items. It applies the item's rotation; for blurred output it also
 * halves the size, runs a stack blur with radius 80 and lays half-transparent black over the
 * result. Both paths then pass through DisplayEngineProcessorUtils.processMicro. The constructor
 * captures rotation, blur flag and context from the item, and the rotation and blur flag together
 * form the postprocessor cache key.
 */
package com.huawei.gallery.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.huawei.gallery.ui.stackblur.StackBlurUtils;

import javax.annotation.Nullable;

/**
 * Rotates the bitmap according to the item's rotation,
 * blurs and darkens it if isNeedBlur is true.
 */
public class RotateAndBlurProcessor extends BasePostprocessor {
    private static final String TAG = LogTags.getDistributeSharedTag("TVRotateAndBlurProcessor");

    private static final int BLUR_RADIUS = 80;
    private static final int ALPHA = 128;
    private static final int DOUBLE = 2;
    private MediaItem mMediaItem = null;
    private SimpleCacheKey mSimpleCacheKey = null;
    private Context mContext;
    private boolean mIsNeedBlur = false;
    private int mRotation;

    /**
     * construct of RotateAndBlurProcessor, init rotation and blur flag
     *
     * @param context Context
     * @param item MediaItem
     * @param isNeedBlur whether to blur the bitmap
     */
    public RotateAndBlurProcessor(Context context, MediaItem item, boolean isNeedBlur) {
        // With a null item every field keeps its default: rotation 0, no blur, null context, and a
        // null cache key from getPostprocessorCacheKey.
        if (item == null) {
            return;
        }
        GalleryLog.debug(TAG, "create process. blur " + isNeedBlur);
        mContext = context;
        mRotation = item.getRotation();
        mIsNeedBlur = isNeedBlur;
        // Rotation and flag are concatenated, e.g. 90 with blur gives the key 90true, so blurred
        // and plain variants of one rotation are cached apart.
        mSimpleCacheKey = new SimpleCacheKey(Integer.toString(mRotation) + mIsNeedBlur);
        mMediaItem = item;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap source, PlatformBitmapFactory bitmapFactory) {
        if (source == null || bitmapFactory == null) {
            return null;
        }

        final Matrix matrix = new Matrix();
        matrix.setRotate(mRotation);
        int width = source.getWidth();
        int height = source.getHeight();

        // halve the target size if blur is needed
        if (mIsNeedBlur && height > DOUBLE && width > DOUBLE) {
            // Scaling follows the rotation, so a 1000x600 source rotated 90 degrees becomes
            // 300x500; if either side is 2 or less, no scaling is applied.
            matrix.postScale(1f / DOUBLE, 1f / DOUBLE);
        }
        // The last argument enables filtering while the matrix is applied; this reference is
        // closed once its content has been handed to the factory below.
        CloseableReference<Bitmap> bitmapRef = bitmapFactory.createBitmap(source, 0, 0,
                width, height, matrix, true);
        CloseableReference<Bitmap> closeableReference = null;
        try {
            Bitmap bitmap = bitmapRef.get();
            // An empty reference is returned unchanged, passing its ownership to the caller.
            if (bitmap == null) {
                return bitmapRef;
            }
            // do blur
            GalleryLog.debug(TAG, "distribute need blur " + mIsNeedBlur);
            if (mIsNeedBlur) {
                // bitmap may now refer to the object returned by the blur helper; every later step
                // works on that object.
                bitmap = StackBlurUtils.getBlurBitmap(mContext, bitmap, BLUR_RADIUS);
            }

            // do display engine color processor
            DisplayEngineProcessorUtils.processMicro(bitmap, bitmap, mMediaItem);

            // blur draw black
            if (mIsNeedBlur) {
                Paint paint = new Paint();
                paint.setColor(Color.BLACK);
                // Alpha 128 of 255 draws black at about half opacity, darkening the blurred image.
                paint.setAlpha(ALPHA);
                paint.setStyle(Paint.Style.FILL);
                Canvas bitmapCanvas = new Canvas(bitmap);
                bitmapCanvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
                // Detaching ends the canvas's hold on the bitmap before it is passed to the
                // factory.
                bitmapCanvas.setBitmap(null);
            }
            // The intermediate reference is closed once the factory reference exists; cloneOrNull
            // gives the caller its own reference and finally closes the local one, so only the
            // returned reference stays open.
            closeableReference = bitmapFactory.createBitmap(bitmap);
            CloseableReference.closeSafely(bitmapRef);
            return CloseableReference.cloneOrNull(closeableReference);
        } finally {
            CloseableReference.closeSafely(closeableReference);
        }
    }

    @Nullable
    @Override
    public CacheKey getPostprocessorCacheKey() {
        return mSimpleCacheKey;
    }
}
