/*
 * Reads a decoded bitmap for an image request from the image blob cache, as a step in the Fresco
 * producer chain built on GalleryReadProducer. It derives a cache key from the request, fetches
 * the stored bytes, decodes them with the shared default decode options and wraps the bitmap as a
 * closeable image. An empty Optional results whenever the wrapper returns null.
 */
package com.huawei.gallery.fresco;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.gallery3d.data.ImageCacheService;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Optional;
import java.util.concurrent.Executor;

class BlobCacheReadBitmapProducer extends
        GalleryReadProducer<CloseableReference<CloseableImage>> {
    private static final String PRODUCER_NAME = "BlobCacheReadBitmapProducer";
    private final ImageCacheService mCache;

    BlobCacheReadBitmapProducer(ImageCacheService cache,
                                Producer<CloseableReference<CloseableImage>> inputProducer,
                                Executor executor) {
        super(inputProducer, executor);
        this.mCache = cache;
    }

    @Override
    protected Optional<CloseableReference<CloseableImage>> getCloseableResult(
            ImageRequest imageRequest, ProducerContext producerContext) {
        long key = FrescoUtils.generateBlobCacheKey(imageRequest);
        // A key of 0 is treated as no key, so the cache is not queried and data stays null.
        byte[] data = key != 0L ? mCache.getImageData(key) : null;
        Bitmap bitmap = null;
        // Null or zero-length data skips decoding and leaves bitmap null, so the result then
        // depends on what buildCloseableImage makes of a null bitmap.
        if (data != null && data.length > 0) {
            BitmapFactory.Options options = FrescoUtils.getDecodeDefaultOptions();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
                    options);
        }
        return Optional.ofNullable(FrescoUtils.buildCloseableImage(bitmap));
    }

    @Override
    protected String getProducerName() {
        return PRODUCER_NAME;
    }
}
