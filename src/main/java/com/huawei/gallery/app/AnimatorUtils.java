/*
 * Provides shared animation helpers: two spring interpolators built once when the class loads,
 * factories for a scale-dependent spring and a dynamic-rate curve, and a Rect evaluator that
 * animates bounds edge by edge. PendingRequest wraps a runnable and records that it has run, so a
 * caller can later ask whether a deferred step has finished. EnterAnimationSetter runs on a worker
 * thread to get a thumbnail for the enter animation. It tries the bitmap already held in the
 * direct-show info first, then the memory cache, and finally a decode followed by rotation and
 * display-engine processing. When its future completes, onFutureDone hands the result to the
 * enter-animation runnable and posts that runnable to the main thread.
 */
package com.huawei.gallery.app;

import android.animation.TypeEvaluator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.DisplayEngineProcessUtils;
import com.android.gallery3d.util.Future;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ThreadPool;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.animation.physical.interpolator.SpringInterpolator;
import com.huawei.animation.physical.util.DynamicCurveRate;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.fresco.FrescoImageRequest;
import com.huawei.gallery.fresco.MemCacheRequestLoader;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.DirectShowInfo;
import com.huawei.util.GalleryFileUtils;
import com.huawei.util.ProductShape;

import java.util.Optional;

/**
 * Several common variable/function for animator
 *
 */
public class AnimatorUtils {
    public static final float DEFAULT_STIFFNESS = 228;
    public static final float DEFAULT_DAMPING = 30;
    private static final float SMALL_STIFFNESS = 410;
    private static final float SMALL_DAMPING = 38;
    private static final float SMALL_VELOCITY = 1.0f;
    private static final float SMALL_END_POS = 0.1f;
    private static final float SMALL_VALUE_THRESHOLD = 0.002f;
    private static final float DEFAULT_END_POS = 0.050000012f;
    private static final float DYNAMIC_COEFF = 3.55f;
    private static final float MIN_SCALE = 0f;
    private static final float MAX_SCALE = 1.0f;

    /**
     * A single instance built at class load; every caller of getDefaultSpringInterpolator receives
     * this same object rather than a new one.
     */
    private static SpringInterpolator sDefaultSpringInterpolator = new SpringInterpolator(DEFAULT_STIFFNESS,
            DEFAULT_DAMPING);
    private static SpringInterpolator sSmallSpringInterpolator = new SpringInterpolator(SMALL_STIFFNESS,
            SMALL_DAMPING, SMALL_END_POS, SMALL_VELOCITY, SMALL_VALUE_THRESHOLD);

    /**
     * Interpolates each edge separately as start + (end - start) * fraction, with the product cast
     * to int and so truncated toward zero. For example, left going from 0 to 100 at fraction 0.25
     * gives 25, and 0 to 10 at fraction 0.33 gives 3.3, truncated to 3. A new Rect is returned for
     * every frame.
     */
    public static final TypeEvaluator<Rect> RECT_EVALUATOR = (fraction, startValue, endValue) -> {
        Rect rectEvaluate = new Rect();

        rectEvaluate.left = startValue.left + (int) ((endValue.left - startValue.left) * fraction);
        rectEvaluate.top = startValue.top + (int) ((endValue.top - startValue.top) * fraction);
        rectEvaluate.bottom = startValue.bottom + (int) ((endValue.bottom - startValue.bottom) * fraction);
        rectEvaluate.right = startValue.right + (int) ((endValue.right - startValue.right) * fraction);

        return rectEvaluate;
    };

    private AnimatorUtils() {
        // unused
    }

    /**
     * get default spring interpolator
     *
     * @return the sDefaultSpringInterpolator util
     */
    public static SpringInterpolator getDefaultSpringInterpolator() {
        return sDefaultSpringInterpolator;
    }

    /**
     * get small spring interpolator
     *
     * @return the SmallSpringInterpolator
     */
    public static SpringInterpolator getSmallSpringInterpolator() {
        return sSmallSpringInterpolator;
    }

    /**
     * get small spring interpolator
     *
     * @param initialPos the initialPos of current picture scale
     * @return the SmallSpringInterpolator
     */
    public static SpringInterpolator getSmallSpringInterpolator(float initialPos) {
        // Clamps initialPos into the range 0 to 1, so the distance computed below also stays
        // between 0 and 1.
        if (initialPos > 1.0f) {
            initialPos = MAX_SCALE;
        } else if (initialPos < 0) {
            initialPos = MIN_SCALE;
        }

        // The remaining distance to full scale; for example, initialPos 0.6 gives an endPos of
        // 0.4.
        float endPos = Math.abs(1.0f - initialPos);
        // At initialPos 1 the distance is zero, so DEFAULT_END_POS is used in its place; the
        // multiplication by 1f does not change the value.
        endPos = (endPos == 0) ? (DEFAULT_END_POS * 1f) : endPos;
        // Unlike the shared instances above, each call builds a fresh interpolator for the given
        // scale.
        return new SpringInterpolator(SMALL_STIFFNESS, SMALL_DAMPING, endPos, SMALL_VELOCITY, SMALL_VALUE_THRESHOLD);
    }

    /**
     * get dynamic rate interpolator
     *
     * @param endRate ratio of velocity at end point
     * @return the DynamicCurveRate interpolator
     */
    public static DynamicCurveRate getDynamicCurveRate(float endRate) {
        return new DynamicCurveRate(endRate, DYNAMIC_COEFF);
    }

    /**
     * get small spring duration
     *
     * @return the small spring duration
     */
    public static long getSmallSpringDuration() {
        // The interpolator's duration is truncated to a whole long by the cast.
        return (long) sSmallSpringInterpolator.getDuration();
    }

    /**
     * When do animation, sometimes the bitmap has not get, we should wait the
     * request to be done.
     *
     */
    public static class PendingRequest implements Runnable {
        private final Runnable mRunnable;
        private boolean mIsDone = false;

        /**
         * Init PendingRequest.
         *
         * @param runnable the runnable of pending request
         */
        public PendingRequest(Runnable runnable) {
            mRunnable = runnable;
        }

        @Override
        public void run() {
            // A null runnable is tolerated, and the request is still marked done.
            Optional.ofNullable(mRunnable).ifPresent(Runnable::run);
            // Set only after the runnable returns, so isDone stays false if the runnable throws.
            mIsDone = true;
        }

        public boolean isDone() {
            return mIsDone;
        }
    }

    /**
     * When click the photo to play, we should run the animation and then show
     * the photo page. Then run the animation.
     *
     */
    public static class EnterAnimationSetter extends BaseJob<Bitmap> implements FutureListener<Bitmap> {
        private static final String TAG = "EnterAnimationSetter";
        private MediaItem mItem;
        private AbsPhotoBrowser.RunnableForEnterAnimation mRunnable;
        private Bitmap mBitmap;
        private Handler mMyHandler;
        private ImageRequest mImageRequest;
        private DirectShowInfo mDirectShowInfo;

        public EnterAnimationSetter(MediaItem item, AbsPhotoBrowser.RunnableForEnterAnimation runnable,
                DirectShowInfo directShowInfo) {
            super();
            // Bound to the main looper, so the runnable posted in onFutureDone runs on the main
            // thread whichever thread completes the future.
            mMyHandler = new Handler(Looper.getMainLooper());
            mItem = item;
            mRunnable = runnable;
            mDirectShowInfo = directShowInfo;
        }

        public void setImageRequest(ImageRequest imageRequest) {
            mImageRequest = imageRequest;
        }

        /**
         * Counts as special when the display name marks a DNG file or the item is a HEIF image.
         */
        private boolean isSpecialType() {
            return GalleryFileUtils.isDngFile(mItem.getDisplayName()) || GalleryUtils.isHeifImage(mItem);
        }

        @Override
        public Bitmap run(ThreadPool.JobContext jobContext) {
            GalleryLog.debug(TAG, "run animation for enter job ");
            // Reuses the direct-show bitmap only when its path equals this item's path string.
            // That bitmap is returned without rotation, display-engine processing or cancellation
            // checks.
            if (mDirectShowInfo != null && (mDirectShowInfo.getBitmap() != null)
                    && (mItem.getPath().toString()).equals(mDirectShowInfo.getPath())) {
                return mDirectShowInfo.getBitmap();
            }

            long time = System.currentTimeMillis();
            Bitmap bitmap = null;
            // Reads from the memory cache only on HomeVision products or special types, and only
            // when an image request has been set and the item is not a RemoteMedia.
            if ((ProductShape.isHomeVision() || isSpecialType()) && mImageRequest != null
                    && !(mItem instanceof RemoteMedia)) {
                // by fresco, returned as it is from the memory cache
                ResizeOptions ro = mImageRequest.getResizeOptions();
                // Falls back to 512 by 512 when the image request carries no resize options.
                int width = ro != null ? ro.width : 512;
                int height = ro != null ? ro.height : 512;
                FrescoImageRequest frescoImageRequest = new FrescoImageRequest.Builder(mItem,
                        new FrescoImageRequest.Options(width, height).setSmall(true)
                                .setFilePath(mItem.getFilePath())).build();
                MemCacheRequestLoader loader = new MemCacheRequestLoader();
                loader.load(frescoImageRequest);
                // Yields null on a cache miss. This branch returns straight away, so the bitmap
                // skips rotation, display-engine processing and the cancellation checks below.
                bitmap = loader.getResult().orElse(null);
                GalleryLog.debug(TAG, "fetchImage cost time " + (System.currentTimeMillis() - time));
                return bitmap;
            } else {
                // by old method
                time = System.currentTimeMillis();
                // Decodes synchronously with the stub job context, so the decode itself cannot be
                // cancelled through jobContext; cancellation is checked only after it returns.
                bitmap = mItem.requestImage(1).run(ThreadPool.JOB_CONTEXT_STUB);
                GalleryLog.debug(TAG, "decode bitmap cost time " + (System.currentTimeMillis() - time));
            }

            // A null job context is treated the same as a cancelled one.
            if (jobContext == null || jobContext.isCancelled()) {
                GalleryLog.debug(TAG, "enter job is canceled by jc null");
                return null;
            }
            // Applies the item's stored rotation before the display-engine step.
            Bitmap rotateBitmap = BitmapUtils.rotateBitmap(bitmap, mItem.getRotation(), false);
            if (jobContext.isCancelled()) {
                GalleryLog.debug(TAG, "enter job is canceled");
                return null;
            }
            DisplayEngineProcessUtils.processBitmapByDisplayEngine(
                    DisplayEngine.ThumbnailType.ANIMATION, rotateBitmap, rotateBitmap, mItem);
            if (jobContext.isCancelled()) {
                GalleryLog.debug(TAG, "enter job is canceled");
                return null;
            }
            return rotateBitmap;
        }

        @Override
        public void onFutureDone(Future<Bitmap> future) {
            // With a null future the runnable is never given a bitmap and is never posted.
            if (future == null) {
                return;
            }
            // A null result from a cancelled job or a cache miss is still passed to the runnable,
            // and the runnable is still posted.
            mBitmap = future.get();
            GalleryLog.debug(TAG, "enter job is done " + mBitmap);
            mRunnable.setBitmap(mBitmap);
            mMyHandler.post(mRunnable);
        }

        @Override
        public String workContent() {
            return "decode thumb for enter animation";
        }
    }
}
