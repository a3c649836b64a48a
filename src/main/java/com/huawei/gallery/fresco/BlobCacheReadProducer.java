/*
 * Fetches the still-encoded bytes for an image request from the blob cache and wraps them as a
 * Fresco EncodedImage backed by the pooled buffer factory. isSupported limits it to requests whose
 * source URI has a non-empty path outside the photo-share thumbnail directory. getCloseableResult
 * then keys the cache from the request and returns whatever encoded image FrescoUtils builds, or
 * empty if it builds none.
 */
package com.huawei.gallery.fresco;

import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.data.ImageCacheService;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import java.util.Optional;
import java.util.concurrent.Executor;

class BlobCacheReadProducer extends GalleryReadProducer<EncodedImage> {
    private static final String PRODUCER_NAME = "BlobCacheReadProducer";
    private final ImageCacheService mCache;
    private final PooledByteBufferFactory mPooledByteBufferFactory;

    BlobCacheReadProducer(ImageCacheService cache,
                          PooledByteBufferFactory pooledByteBufferFactory,
                          Producer<EncodedImage> inputProducer,
                          Executor executor) {
        super(inputProducer, executor);
        this.mCache = cache;
        this.mPooledByteBufferFactory = pooledByteBufferFactory;
    }

    @Override
    protected boolean isSupported(ImageRequest imageRequest) {
        if (imageRequest == null) {
            return false;
        }
        Uri uri = imageRequest.getSourceUri();
        String path = uri == null ? null : uri.getPath();
        // A null request, a null URI or an empty path returns false, and so does any path that
        // begins with the photo-share thumb path.
        return !TextUtils.isEmpty(path) && !path.startsWith(PhotoShareUtils.getPhotoShareThumbPath());
    }

    @Override
    protected Optional<EncodedImage> getCloseableResult(ImageRequest imageRequest,
                                                        ProducerContext context) {
        long key = FrescoUtils.generateBlobCacheKey(imageRequest);
        // A key of 0 means no cache lookup, and the null data is then handed to buildEncodedImage.
        byte[] data = key != 0L ? mCache.getImageData(key) : null;
        return Optional.ofNullable(FrescoUtils.buildEncodedImage(data, mPooledByteBufferFactory));
    }

    @Override
    protected String getProducerName() {
        return PRODUCER_NAME;
    }

}
