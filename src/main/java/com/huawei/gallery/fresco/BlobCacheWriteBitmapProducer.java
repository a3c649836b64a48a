/*
 * Copies each decoded image result into the image cache as compressed bytes, on a background
 * executor. handleResult takes an extra reference to the image so it stays open after the caller
 * releases its own, and the task closes that reference when it ends. The cache key comes from the
 * request, and encode turns the underlying bitmap into bytes.
 */
package com.huawei.gallery.fresco;

import android.graphics.Bitmap;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.ImageCacheService;
import com.android.gallery3d.util.GalleryLog;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.concurrent.Executor;

/**
 * Write bitmap to BlobCache
 *
 */
class BlobCacheWriteBitmapProducer
        extends GalleryWriteProducer<CloseableReference<CloseableImage>> {
    private final ImageCacheService mCache;

    BlobCacheWriteBitmapProducer(ImageCacheService cache,
             Producer<CloseableReference<CloseableImage>> inputProducer, Executor executor) {
        super(inputProducer, executor);
        mCache = cache;
    }

    @Override
    protected void handleResult(CloseableReference<CloseableImage> imageRef, ImageRequest imageRequest) {
        // cloneOrNull gives null for an invalid reference, and encode then yields an empty array.
        final CloseableReference<CloseableImage> backup = CloseableReference.cloneOrNull(imageRef);
        mExecutor.execute(() -> {
            try {
                long key = FrescoUtils.generateBlobCacheKey(imageRequest);
                // A zero key is rejected and nothing is written, but the finally block still
                // closes the clone.
                if (key == 0L) {
                    GalleryLog.e("BlobCacheWriteBitmapProducer", "key is 0.");
                    return;
                }
                byte[] bitmapBuffer = encode(backup);
                mCache.putImageData(key, bitmapBuffer);
            } finally {
                CloseableReference.closeSafely(backup);
            }
        });
    }

    /**
     * Returns an empty array when the reference is invalid, holds a non-bitmap image or has no
     * underlying bitmap; otherwise BitmapUtils compresses the bitmap.
     */
    private static byte[] encode(CloseableReference<CloseableImage> image) {
        if (!CloseableReference.isValid(image)) {
            return new byte[0];
        }
        CloseableImage closeableImage = image.get();
        if (!(closeableImage instanceof CloseableBitmap)) {
            return new byte[0];
        }
        Bitmap internalBitmap = ((CloseableBitmap) closeableImage).getUnderlyingBitmap();
        if (internalBitmap == null) {
            return new byte[0];
        }
        return BitmapUtils.compressToBytes(internalBitmap);
    }

    @Override
    protected String getProducerName() {
        return BlobCacheWriteBitmapProducer.class.getSimpleName();
    }
}
