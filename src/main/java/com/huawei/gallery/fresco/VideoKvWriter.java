/*
 * Encodes decoded images into bytes and stores them through FrescoUtils.insertAsync, keyed by the
 * request and a size. handleResult clones each result reference and, on mExecutor, takes one of
 * two paths. When the request asks for at most 256 pixels on both sides, it encodes a 256-pixel
 * center crop at 256, 128 and 64 pixels. Otherwise it encodes the bitmap at its own size under the
 * requested width and height. Each encode finishes before its insert call, so bitmaps created here
 * can be recycled as soon as the inserts are issued.
 */
package com.huawei.gallery.fresco;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Optional;
import java.util.concurrent.Executor;

class VideoKvWriter extends GalleryWriteProducer<CloseableReference<CloseableImage>> {
    private static final String TAG = LogTags.getAppTag(VideoKvWriter.class.getSimpleName());
    private static final String PRODUCER_NAME = VideoKvWriter.class.getSimpleName();
    /**
     * Marker telling encodeToTargetSize to compress the bitmap as is.
     */
    private static final int NOT_SCALE_SIZE = -1;

    /**
     * Square sizes written for small requests, all derived from one 256-pixel crop.
     */
    private static final int[] DEFAULT = {256, 128, 64};

    VideoKvWriter(final Producer<CloseableReference<CloseableImage>> inputProducer, Executor executor) {
        super(inputProducer, executor);
    }

    @Override
    protected String getProducerName() {
        return PRODUCER_NAME;
    }

    @Override
    protected void handleResult(
            final CloseableReference<CloseableImage> closeableImage,
            final ImageRequest uri) {
        final ResizeOptions resizeOptions = uri.getResizeOptions();
        final int width = resizeOptions != null ? resizeOptions.width : 0;
        final int height = resizeOptions != null ? resizeOptions.height : 0;
        // Without resize options both sides are 0, so nothing is written.
        if (width == 0 || height == 0) {
            GalleryLog.error(TAG, "request width or height is invalid.");
            return;
        }
        // The clone keeps the image alive after the caller releases its own reference; the task
        // below closes it on every path.
        final CloseableReference<CloseableImage> reference = CloseableReference.cloneOrNull(closeableImage);
        mExecutor.execute(() -> {
            if (reference == null) {
                CloseableReference.closeSafely(reference);
                return;
            }
            try {
                Bitmap bitmap = getBitmapFromCloseableReference(reference).orElse(null);
                if (bitmap == null) {
                    return;
                }
                // Example: a 200x150 request writes three entries, at 256, 128 and 64; a 512x384
                // request writes one entry keyed 512x384, holding the bitmap at whatever size it
                // was decoded.
                if (width <= 256 && height <= 256) {
                    Bitmap centerCropped = resizeAndCropCenter(bitmap, 256);
                    for (int size : DEFAULT) {
                        FrescoUtils.insertAsync(uri, size, size, encodeToTargetSize(centerCropped, size));
                    }
                    // Every encode has already finished before its insert call, so the crop is no
                    // longer read when it is recycled.
                    centerCropped.recycle();
                } else {
                    FrescoUtils.insertAsync(uri, width, height, encodeToTargetSize(bitmap, NOT_SCALE_SIZE));
                }
            } finally {
                CloseableReference.closeSafely(reference);
            }
        });
    }

    private Optional<Bitmap> getBitmapFromCloseableReference(CloseableReference<CloseableImage> image) {
        // Invalid references and images that are not CloseableBitmap yield an empty result, and
        // the task writes nothing.
        if (!CloseableReference.isValid(image)) {
            return Optional.empty();
        }
        CloseableImage closeableImage = image.get();
        if (!(closeableImage instanceof CloseableBitmap)) {
            return Optional.empty();
        }
        return Optional.ofNullable(((CloseableBitmap) closeableImage).getUnderlyingBitmap());
    }

    private byte[] encodeToTargetSize(Bitmap source, int targetSize) {
        // The 256 pass over a 256x256 crop takes this branch and is compressed without rescaling.
        if ((targetSize == NOT_SCALE_SIZE) || (source.getWidth() == targetSize && source.getHeight() == targetSize)) {
            return BitmapUtils.compressToBytes(source);
        }
        // Each axis is scaled separately, so a non-square source would be stretched into a square;
        // from the 256 crop both factors are equal, e.g. 0.5 for 128.
        final float ws = targetSize / (float) source.getWidth();
        final float hs = targetSize / (float) source.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(ws, hs);
        Bitmap res = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        final byte[] bytes = BitmapUtils.compressToBytes(res);
        // The scaled copy is recycled once its bytes exist; the source stays with the caller.
        res.recycle();
        return bytes;
    }

    private Bitmap resizeAndCropCenter(Bitmap bitmap, int size) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Scale so the shorter side equals size: a 640x360 frame gives scale 256/360, about 0.711,
        // and is drawn at roughly 455x256. It is then shifted left by about 99.5 pixels so the
        // square holds its middle, and the canvas bounds cut off the edges.
        float minLength = w < h ? w : h;
        float scale = size / minLength;
        Bitmap.Config config = bitmap.getConfig();
        // getConfig can return null, in which case 32-bit ARGB is used.
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        Bitmap result = Bitmap.createBitmap(size, size, config, true, BitmapUtils.getColorSpace(bitmap));
        int width = Math.round(scale * w);
        int height = Math.round(scale * h);
        Canvas canvas = new Canvas(result);
        canvas.translate((size - width) * 0.5f, (size - height) * 0.5f);
        canvas.scale(scale, scale);
        // Filtering and dithering smooth the downscale.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
