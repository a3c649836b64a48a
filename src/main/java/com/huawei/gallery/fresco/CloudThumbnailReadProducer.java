/*
 * Serves cloud thumbnail or LCD files from the key-value store as encoded images while the media
 * library is enabled. isSupported accepts only thumbnail or LCD paths. getCloseableResult then
 * needs a KvParameter and a true is_cacheable flag in the request's parameter map, reads the bytes
 * with readAndDeleteCloudThumbnail and wraps non-empty data with the pooled buffer factory.
 */
package com.huawei.gallery.fresco;

import android.net.Uri;

import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.gallery.photoshare.kvdb.KvFactory;
import com.huawei.gallery.photoshare.kvdb.KvParameter;
import com.huawei.gallery.photoshare.kvdb.KvUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import java.util.Optional;
import java.util.concurrent.Executor;

/**
 *  cloud thumbnail read producer
 */
public class CloudThumbnailReadProducer extends GalleryReadProducer<EncodedImage> {

    public static final String PRODUCER_NAME = "CloudThumbnailReadProducer";

    private final PooledByteBufferFactory mPooledByteBufferFactory;

    public CloudThumbnailReadProducer(PooledByteBufferFactory pooledByteBufferFactory, Producer<EncodedImage> inputProducer, Executor executor) {
        super(inputProducer, executor);
        this.mPooledByteBufferFactory = pooledByteBufferFactory;
    }

    @Override
    protected boolean isSupported(ImageRequest imageRequest) {
        // With the media library disabled, no request is supported, whatever its path.
        if (!KvFactory.isMediaLibraryEnabled()) {
            return false;
        }
        Uri uri = imageRequest.getSourceUri();
        // A null URI becomes an empty path, so the path check always receives a string.
        String path = uri == null ? "" : uri.getPath();
        return PhotoShareUtils.isThumbOrLcdFilePath(path);
    }

    @Override
    protected String getProducerName() {
        // Returns the simple class name, which matches PRODUCER_NAME.
        return CloudThumbnailReadProducer.class.getSimpleName();
    }

    @Override
    protected Optional<EncodedImage> getCloseableResult(ImageRequest imageRequest, ProducerContext context) {
        Object param = imageRequest.getParamMap().get("KvParameter");
        Object cache = imageRequest.getParamMap().get("is_cacheable");
        // Both entries are required: a missing or wrongly typed KvParameter, a missing or
        // non-Boolean is_cacheable, or is_cacheable false all return empty without touching the
        // store.
        if (!(param instanceof KvParameter) || !(cache instanceof Boolean) || !((Boolean) cache)) {
            return Optional.empty();
        }
        byte[] data = KvUtils.readAndDeleteCloudThumbnail(imageRequest.getSourceUri().getPath(), (KvParameter) param);
        // A zero-length array returns empty before any image is built, and a null image from
        // buildEncodedImage also ends as empty.
        return data.length > 0 ? Optional.ofNullable(FrescoUtils.buildEncodedImage(data, mPooledByteBufferFactory)) : Optional.empty();
    }
}
