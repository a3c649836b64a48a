/*
 * Fetches thumbnails for distributed-media URIs through the distribute-share feature and returns
 * them as encoded images. isSupported accepts only URIs that GalleryUtils recognises as
 * distributed. getCloseableResult turns the URI's query parameters into ContentValues via
 * DistributeProducerUtil, asks the feature for thumbnail bytes using the app's Android context,
 * and wraps them with the pooled buffer factory.
 */
package com.huawei.gallery.fresco;

import android.content.ContentValues;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.util.logutils.LogUtils;

import java.util.Optional;
import java.util.concurrent.Executor;

public class DistributeReadProducer extends GalleryReadProducer<EncodedImage> {
    private static final String TAG = LogTags.getDistributeSearchTag("DistributeReadProducer");
    public static final String PRODUCER_NAME = "DistributeReadProducer";
    private final PooledByteBufferFactory mPooledByteBufferFactory;
    private GalleryApp mApp;

    DistributeReadProducer(GalleryApp app,
                           PooledByteBufferFactory pooledByteBufferFactory,
                           Producer<EncodedImage> inputProducer,
                           Executor executor) {
        super(inputProducer, executor);
        this.mApp = app;
        this.mPooledByteBufferFactory = pooledByteBufferFactory;
    }

    @Override
    protected boolean isSupported(ImageRequest imageRequest) {
        if (imageRequest == null) {
            return false;
        }
        return GalleryUtils.isDistributeUri(imageRequest.getSourceUri());
    }

    @Override
    protected Optional<EncodedImage> getCloseableResult(ImageRequest imageRequest,
                                                        ProducerContext context) {
        Uri sourceUri = imageRequest.getSourceUri();
        // The URI is checked here as well, so a null URI returns empty before any parameters are
        // read.
        if (sourceUri == null) {
            return Optional.empty();
        }

        Optional<ContentValues> values = DistributeProducerUtil.getDistributedContentValues(sourceUri);
        if (!values.isPresent()) {
            return Optional.empty();
        }

        ContentValues contentValues = values.get();
        if (contentValues.containsKey("path")) {
            // The path is garbled by LogUtils before it is logged, so the full file path is not
            // written to the log.
            GalleryLog.debug(TAG, "before getThumb:" + LogUtils.garbleFilePath(contentValues.getAsString("path")));
        }
        byte[] data = DistributeSharePolicy.getDistributeShareFeatureInstance().getThumb(
                mApp.getAndroidContext(), contentValues, 2);
        GalleryLog.debug(TAG, "after getThumb");
        // A null result is only logged; it still flows into buildEncodedImage, and a null image
        // from there becomes empty.
        if (data == null) {
            GalleryLog.debug(TAG, "get thumb null.");
        }
        return Optional.ofNullable(FrescoUtils.buildEncodedImage(data, mPooledByteBufferFactory));
    }

    @Override
    protected String getProducerName() {
        return PRODUCER_NAME;
    }
}
