/*
 * A producer stage that serves requests whose path starts with "/mtp". It resolves the path to a
 * media object through the app's DataManager. If that object is an MtpImage, it runs the image
 * request job synchronously and turns the bitmap into an EncodedImage using the pooled buffer
 * factory. In every other case the Optional is empty.
 */
package com.huawei.gallery.fresco;

import android.graphics.Bitmap;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.MtpImage;
import com.android.gallery3d.util.ThreadPool;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.Optional;
import java.util.concurrent.Executor;

public class MtpReadProducer extends GalleryReadProducer<EncodedImage> {
    public static final String PRODUCER_NAME = "MtpReadProducer";

    private final PooledByteBufferFactory mPooledByteBufferFactory;

    private GalleryApp mApp;

    MtpReadProducer(GalleryApp app, PooledByteBufferFactory pooledByteBufferFactory,
            Producer<EncodedImage> nextProducer, Executor executor) {
        super(nextProducer, executor);
        mApp = app;
        mPooledByteBufferFactory = pooledByteBufferFactory;
    }

    @Override
    protected Optional<EncodedImage> getCloseableResult(ImageRequest request,
            ProducerContext producerContext) {
        // Checked again here so that a null URI or path never reaches getPath or Path.fromString
        // below.
        if (!isSupported(request)) {
            return Optional.empty();
        }
        String path = request.getSourceUri().getPath();
        Optional<MediaObject> mediaObjects =
                mApp.getDataManager().getMediaObject(Path.fromString(path));
        final Bitmap[] bitmap = new Bitmap[1];
        bitmap[0] = null;
        if (mediaObjects.isPresent()) {
            MediaObject object = mediaObjects.get();
            if (object instanceof MtpImage) {
                MtpImage mtpImage = (MtpImage) object;
                // The job runs directly on the calling thread with the stub job context, so this
                // call blocks until the bitmap is produced.
                bitmap[0] = mtpImage.requestImage(2).run(ThreadPool.JOB_CONTEXT_STUB);
            }
        }

        // ofNullable turns a null from the builder into an empty result rather than a null
        // Optional.
        return Optional.ofNullable(FrescoUtils.buildEncodedImage(bitmap[0], mPooledByteBufferFactory));
    }

    @Override
    protected boolean isSupported(ImageRequest request) {
        if (request.getSourceUri() == null) {
            return false;
        }
        String path = request.getSourceUri().getPath();
        if (path == null) {
            return false;
        }
        // Example: "/mtp/..." is accepted, while "/local/..." or a URI without a path is rejected.
        return path.startsWith("/mtp");
    }

    @Override
    protected String getProducerName() {
        return PRODUCER_NAME;
    }
}
