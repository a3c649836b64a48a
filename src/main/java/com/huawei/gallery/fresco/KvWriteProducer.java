/*
 * Stores encoded photo-share thumbnails in the photo-share key-value store. isSupported accepts
 * only requests whose source path begins with the photo-share thumbnail prefix. handleResult
 * converts the encoded image to bytes and passes them, together with the path, to
 * PhotoShareKvManager for a background insert.
 */
package com.huawei.gallery.fresco;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.gallery.photoshare.kvdb.PhotoShareKvManager;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import java.util.concurrent.Executor;

/**
 * Write EncodedImage to Kv
 *
 */
class KvWriteProducer extends GalleryWriteProducer<EncodedImage> {
    KvWriteProducer(Producer<EncodedImage> inputProducer, Executor executor) {
        super(inputProducer, executor);
    }

    @Override
    protected boolean isSupported(ImageRequest requestToCheck) {
        if (requestToCheck == null) {
            return false;
        }
        Uri sourceUri = requestToCheck.getSourceUri();
        String path = sourceUri == null ? null : sourceUri.getPath();
        return isThumbPath(path);
    }

    @Override
    protected void handleResult(EncodedImage encodedImage, ImageRequest imageRequest) {
        // Null inputs and images of unknown format are skipped.
        if (imageRequest == null || encodedImage == null
                || encodedImage.getImageFormat() == ImageFormat.UNKNOWN) {
            return;
        }
        Uri sourceUri = imageRequest.getSourceUri();
        byte[] imageData = FrescoUtils.parseEncodedImage(encodedImage);
        // An empty byte array or a missing URI means nothing is inserted; otherwise the source
        // path is passed along with the data.
        if (imageData.length > 0 && sourceUri != null) {
            PhotoShareKvManager.getInstance().insertBackground(sourceUri.getPath(), imageData);
        }
    }

    private boolean isThumbPath(String path) {
        // Null or empty paths return false before the prefix check is reached.
        return !TextUtils.isEmpty(path) && path.startsWith(PhotoShareUtils.PHOTOSHARE_THUMB_PATH);
    }

    @Override
    protected String getProducerName() {
        return KvWriteProducer.class.getSimpleName();
    }
}
