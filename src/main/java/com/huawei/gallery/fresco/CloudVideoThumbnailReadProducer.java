/*
 * Serves cloud thumbnail or LCD files from the key-value store as decoded bitmaps rather than
 * encoded bytes. It accepts thumbnail or LCD paths only while the media library is enabled. It
 * then requires a KvParameter and a true is_cacheable flag in the request parameters, reads the
 * bytes, decodes them with the default options plus a preset outHeight, and wraps the bitmap as a
 * closeable image.
 */
package com.huawei.gallery.fresco;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.gallery.photoshare.kvdb.KvFactory;
import com.huawei.gallery.photoshare.kvdb.KvParameter;
import com.huawei.gallery.photoshare.kvdb.KvUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import java.util.Optional;
import java.util.concurrent.Executor;

public class CloudVideoThumbnailReadProducer extends GalleryReadProducer<CloseableReference<CloseableImage>> {

    public static final String PRODUCER_NAME = "CloudVideoThumbnailReadProducer";

    public CloudVideoThumbnailReadProducer(Producer<CloseableReference<CloseableImage>> inputProducer, Executor executor) {
        super(inputProducer, executor);
    }

    @Override
    protected boolean isSupported(ImageRequest imageRequest) {
        if (!KvFactory.isMediaLibraryEnabled()) {
            return false;
        }
        Uri uri = imageRequest.getSourceUri();
        // A null URI maps to an empty path for the path check.
        String path = uri == null ? "" : uri.getPath();
        return PhotoShareUtils.isThumbOrLcdFilePath(path);
    }

    @Override
    protected String getProducerName() {
        return CloudVideoThumbnailReadProducer.class.getSimpleName();
    }

    @Override
    protected Optional<CloseableReference<CloseableImage>> getCloseableResult(ImageRequest imageRequest, ProducerContext producerContext) {
        Object param = imageRequest.getParamMap().get("KvParameter");
        Object cache = imageRequest.getParamMap().get("is_cacheable");
        // Any missing or mistyped parameter, or a false cache flag, returns empty with no store
        // read.
        if (!(param instanceof KvParameter) || !(cache instanceof Boolean) || !((Boolean) cache)) {
            return Optional.empty();
        }
        byte[] data = KvUtils.readAndDeleteCloudThumbnail(imageRequest.getSourceUri().getPath(),
                (KvParameter) param);
        Bitmap bitmap = null;
        // Empty data skips decoding and leaves bitmap null for buildCloseableImage, whose null
        // result becomes an empty Optional.
        if (data.length > 0) {
            BitmapFactory.Options options = FrescoUtils.getDecodeDefaultOptions();
            options.outHeight = 101102;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        return Optional.ofNullable(FrescoUtils.buildCloseableImage(bitmap));
    }

}
