/*
 * Postprocesses a decoded bitmap in the Fresco pipeline by cropping it around the faces stored for
 * the item's hash and rotation. For styled story albums it then scales the crop to the view width
 * and draws the story's foreground image into the story's photo bound. process checks its inputs,
 * wraps the work in a trace section, runs drawForegroundToBitmap and hands the result to the
 * pipeline's bitmap factory. setViewWidth and setScale must be called before processing for their
 * values to take effect; mViewWidth starts at 0. The cache key combines only hash, rotation and
 * loader key.
 */
package com.huawei.gallery.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.util.StoryAlbumStyleUtils;

import java.util.List;
import java.util.Optional;

public class FaceCropProcessor extends BasePostprocessor {
    /**
     * Default frame ratio passed to clipBitmapAndFace when mScale is left at 0.
     */
    private static final float SCALE = 0.75f;
    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1440;
    private static final String TAG = LogTags.getAppTag(FaceCropProcessor.class.getSimpleName());
    private Context mContext;
    private MediaItem mMediaItem;
    private String mHash;
    /**
     * Rotation and hash are read from the item once, at construction, and used for face lookup and
     * the cache key.
     */
    private int mRotation;
    /**
     * Frame ratio used when clipping around faces; SCALE is used when this is 0.
     */
    private float mScale = 0.0f;
    private int mViewWidth;
    private String mStoryCode;
    private boolean mIsStyled;
    private final PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0,
        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Extra part of the postprocessor cache key.
     */
    private String mImageLoaderKey;

    public FaceCropProcessor(Context context, GalleryMediaItem mediaItem) {
        // Uses an empty story code, an unstyled result and an empty loader key, so
        // drawForegroundToBitmap returns the face crop without scaling or a foreground.
        this(context, mediaItem, "", false, "");
    }

    public FaceCropProcessor(Context context, GalleryMediaItem mediaItem, String storyCode, boolean isStyled,
        String imageLoaderKey) {
        mContext = context;
        mMediaItem = mediaItem;
        mRotation = mediaItem.getRotation();
        mStoryCode = storyCode;
        mIsStyled = isStyled;
        mHash = mediaItem.getHash();
        mImageLoaderKey = imageLoaderKey;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap,
                                              PlatformBitmapFactory bitmapFactory) {
        if (sourceBitmap == null) {
            GalleryLog.debug(TAG, "sourceBitmap is null");
            return null;
        }
        if (bitmapFactory == null) {
            GalleryLog.debug(TAG, "bitmapFactory is null");
            return null;
        }
        // Each exit after this point calls traceEnd, so the trace section is always closed.
        TraceControllerUtils.traceBegin(TAG + "FaceCropProcessor.process" + mHash);
        Optional<Bitmap> result = drawForegroundToBitmap(sourceBitmap, true);
        if (!result.isPresent()) {
            GalleryLog.debug(TAG, "process result bitmap is null");
            TraceControllerUtils.traceEnd();
            return null;
        }
        TraceControllerUtils.traceEnd();
        // The pipeline gets a bitmap created by its own factory from the processed result.
        return bitmapFactory.createBitmap(result.get());
    }

    /**
     * Also callable outside the pipeline; isScaleBitmap chooses whether the crop is rescaled to
     * mViewWidth before the foreground is drawn.
     */
    public Optional<Bitmap> drawForegroundToBitmap(Bitmap sourceBitmap, boolean isScaleBitmap) {
        Bitmap destFaceBitmap = cropFaceBitmap(sourceBitmap).orElse(null);
        // A missing or zero-sized crop gives an empty result, which process turns into null.
        if (destFaceBitmap == null || destFaceBitmap.getWidth() == 0 || destFaceBitmap.getHeight() == 0) {
            GalleryLog.debug(TAG, "drawForegroundToBitmap result bitmap is null");
            return Optional.empty();
        }
        if (!mIsStyled) {
            return Optional.of(destFaceBitmap);
        }
        int bgWidth = StoryAlbumStyleUtils.getStyleBgWidthPixel(mContext);
        // A non-positive background width means there is no style geometry, so the plain crop is
        // returned.
        if (bgWidth <= 0) {
            return Optional.of(destFaceBitmap);
        }
        if (isScaleBitmap) {
            // Width and height use the same factor to keep the aspect ratio; for example, view
            // width 540 and crop width 1080 give 0.5, a crop 540 wide.
            float scaleWidth = (float) mViewWidth / destFaceBitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleWidth);
            destFaceBitmap = Bitmap.createBitmap(destFaceBitmap, 0, 0, destFaceBitmap.getWidth(),
                destFaceBitmap.getHeight(), matrix, false);
        }
        Optional<Bitmap> foregroundOpt = StoryAlbumStyleUtils.getBitmapFromCacheDir(mContext, mStoryCode);
        if (foregroundOpt.isPresent()) {
            Optional<Rect> photoBound = StoryAlbumStyleUtils.getPhotoBound(mContext, mStoryCode);
            if (photoBound.isPresent()) {
                // The foreground is drawn only when both the cached foreground image and its photo
                // bound exist; otherwise the scaled crop is returned without it.
                drawFrontBitmap(destFaceBitmap, foregroundOpt.get(), photoBound.get(), bgWidth);
            }
        } else {
            GalleryLog.debug(TAG, "drawForegroundToBitmap foreground is null");
        }
        return Optional.of(destFaceBitmap);
    }

    private Optional<Bitmap> cropFaceBitmap(Bitmap sourceBitmap) {
        List<RectF> faceRectsList = GalleryFace.getFacesRectf(mContext, mHash, mRotation);
        // The array has one slot per face rectangle in the list and is passed along with the list.
        RectF[] faceRects = new RectF[faceRectsList.size()];
        // A scale of 0 means unset, so the SCALE default applies.
        float outFrameRatio = mScale != 0.0f ? mScale : SCALE;
        return StoryAlbumStyleUtils.clipBitmapAndFace(mMediaItem, sourceBitmap, faceRectsList, faceRects, outFrameRatio);
    }

    private void drawFrontBitmap(Bitmap backgroundBitmap, Bitmap foreground, Rect photoRect, int bgWidth) {
        try {
            // The Canvas constructor throws IllegalStateException for an immutable bitmap; the
            // catch below logs it and the bitmap is returned without the foreground.
            Canvas canvas = new Canvas(backgroundBitmap);
            canvas.setDrawFilter(mDrawFilter);
            canvas.drawBitmap(backgroundBitmap, 0, 0, mPaint);
            // Maps the photo bound from background-width coordinates to this bitmap; for example,
            // bitmap width 540 and bgWidth 1080 give 0.5, so a bound left edge of 100 becomes 50.
            float scale = (float) backgroundBitmap.getWidth() / bgWidth;
            Rect photoDestRect = new Rect((int) (scale * photoRect.left),
                (int) (scale * photoRect.top),
                (int) (scale * photoRect.right),
                (int) (scale * photoRect.bottom));
            canvas.drawBitmap(foreground, null, photoDestRect, mPaint);
            GalleryLog.debug(TAG, "drawFrontBitmap dstRect:" + photoDestRect);
        } catch (IllegalStateException e) {
            GalleryLog.warning(TAG, "Immutable bitmap passed to Canvas constructor " + mHash);
        }
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        GalleryLog.debug(TAG, "getPostprocessorCacheKey mStoryCode=" + mStoryCode + ", mHash=" + mHash + ", mRotation="
            + mRotation + ", mImageLoaderKey=" + mImageLoaderKey);
        // The key is plain string concatenation, for example hash "abc", rotation 90 and an empty
        // loader key give "abc90". Story code and the styled flag are not part of it.
        return new SimpleCacheKey(mHash + mRotation + mImageLoaderKey);
    }

    /**
     * Target width used when drawForegroundToBitmap scales the crop.
     */
    public void setViewWidth(int viewWidth) {
        mViewWidth = viewWidth;
    }

    /**
     * Frame ratio for the face crop; 0 falls back to SCALE.
     */
    public void setScale(float scale) {
        mScale = scale;
    }
}
