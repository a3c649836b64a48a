/*
 * Supplies thumbnails for distributed-share video items as a read producer in the Fresco image
 * pipeline. isSupported accepts a request only when its source URI is a distribute URI.
 * getCloseableResult looks up the item's content values from that URI, asks the distribute-share
 * feature for thumbnail bytes, decodes them into a bitmap and wraps it as a closeable image. It
 * returns an empty result when the URI is null, no content values are found, or no thumbnail bytes
 * come back.
 */
package com.huawei.gallery.fresco;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.util.logutils.LogUtils;

import java.util.Optional;
import java.util.concurrent.Executor;

public class DistributeReadVideoProducer extends GalleryReadProducer<CloseableReference<CloseableImage>> {
    public static final String PRODUCER_NAME = "DistributeReadVideoProducer";
    private static final String TAG = LogTags.getDistributeSearchTag(DistributeReadVideoProducer.class.getSimpleName());
    private GalleryApp mApp;

    /**
     * Package-private; the app is kept only to supply the Android context that getThumb needs.
     */
    DistributeReadVideoProducer(GalleryApp app, Producer<CloseableReference<CloseableImage>> producer, Executor exec) {
        super(producer, exec);
        mApp = app;
    }

    @Override
    protected Optional<CloseableReference<CloseableImage>> getCloseableResult(ImageRequest request,
            ProducerContext context) {
        Uri uri = request.getSourceUri();
        if (uri == null) {
            return Optional.empty();
        }
        // Without content values there is nothing to pass to getThumb, so the request ends here
        // with an empty result.
        Optional<ContentValues> itemValuesOpt = DistributeProducerUtil.getDistributedContentValues(uri);
        if (!itemValuesOpt.isPresent()) {
            return Optional.empty();
        }
        ContentValues values = itemValuesOpt.get();
        // The path is logged only when the values carry one, and it passes through garbleFilePath
        // first.
        if (values.containsKey("path")) {
            GalleryLog.debug(TAG, "before video getThumb:" + LogUtils.garbleFilePath(values.getAsString("path")));
        }
        byte[] data = DistributeSharePolicy.getDistributeShareFeatureInstance().getThumb(mApp.getAndroidContext(),
                values, 2);
        if (data != null) {
            BitmapFactory.Options options = BitmapUtils.getDefaultOptions();
            options.outHeight = 101102;
            Bitmap displayBmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode; ofNullable
            // turns a null image from buildCloseableImage into an empty result.
            return Optional.ofNullable(FrescoUtils.buildCloseableImage(displayBmp));
        }
        // Reached when getThumb returned null bytes.
        GalleryLog.debug(TAG, "Invalid thumb.");
        return Optional.empty();
    }

    @Override
    protected boolean isSupported(ImageRequest imageRequest) {
        if (imageRequest == null) {
            return false;
        }
        boolean isSupport = GalleryUtils.isDistributeUri(imageRequest.getSourceUri());
        // The URI string is logged only when it is non-null, so toString is never called on null.
        if (imageRequest.getSourceUri() == null) {
            GalleryLog.debug(TAG, "uri: null ,support:" + isSupport);
        } else {
            GalleryLog.debug(TAG, "uri:" + LogUtils.garbleFilePath(imageRequest.getSourceUri().toString()) + " support:"
                    + isSupport);
        }
        return GalleryUtils.isDistributeUri(imageRequest.getSourceUri());
    }

    @Override
    protected String getProducerName() {
        // Name reported to the pipeline for this producer; it is the same public constant other
        // code can compare against.
        return PRODUCER_NAME;
    }
}
