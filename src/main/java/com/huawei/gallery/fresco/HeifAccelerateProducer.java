/*
 * Produces an encoded thumbnail for HEIC/HEIF files. It asks the platform thumbnail utility for a
 * bitmap at the request's resize size, rotates it by the EXIF orientation and wraps it as a pooled
 * EncodedImage. isSupported filters requests by the extension of the source URI, and
 * getCloseableResult decodes only when resize options are present. Each stage runs inside its own
 * trace section. One info line per decode logs the total time, bitmap size, EXIF parse time and a
 * garbled URI.
 */
package com.huawei.gallery.fresco;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Size;
import android.webkit.MimeTypeMap;

import com.android.gallery3d.exif.ExifParser;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.gallery.util.logutils.LogUtils;

import java.io.IOException;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.Executor;

class HeifAccelerateProducer extends GalleryReadProducer<EncodedImage> {

    static final String PRODUCER_NAME = "HeifAccelerateProducer";
    private static final String TAG = LogTags.getAppTag(HeifAccelerateProducer.class.getSimpleName());

    /**
     * These are compared for exact equality against the lowercased URI extension, so only these
     * two spellings pass.
     */
    private static final String[] EXTENSIONS = new String[]{"heic", "heif"};

    private final PooledByteBufferFactory mPooledByteBufferFactory;

    HeifAccelerateProducer(PooledByteBufferFactory pooledByteBufferFactory,
                           Producer<EncodedImage> inputProducer, Executor executor) {
        super(inputProducer, executor);
        mPooledByteBufferFactory = pooledByteBufferFactory;
    }

    @Override
    protected boolean isSupported(ImageRequest request) {
        Uri uri = request.getSourceUri();
        String path = null == uri ? null : uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // The extension is taken from the full URI string, while the emptiness check above looks
        // only at the path. It is lowercased with a fixed locale, so an uppercase extension such
        // as HEIC also matches, whatever the device locale.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(null == uri ? "" : uri.toString())
                .toLowerCase(Locale.ENGLISH);
        return isSupportedFileType(fileExtension);
    }

    private boolean isSupportedFileType(String fileExtension) {
        for (String type : EXTENSIONS) {
            if (type.equals(fileExtension)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Optional<EncodedImage> getCloseableResult(ImageRequest request, ProducerContext context) {
        // Without a target size no thumbnail is built, and the result is empty.
        if (null == request.getResizeOptions()) {
            return Optional.empty();
        }

        ResizeOptions resizeOptions = request.getResizeOptions();
        int width = resizeOptions.width;
        int height = resizeOptions.height;
        if (width == 256 && height == 256) {
            // extend size of bitmap from 256 to 320
            width = 320;
            height = 320;
        }
        try {
            long start = SystemClock.uptimeMillis();
            TraceControllerUtils.beginSection("heif_decode");
            // The thumbnail call may throw IOException, which the catch below logs and turns into
            // an empty result.
            Bitmap bitmap = ThumbnailUtils.createImageThumbnail(request.getSourceFile(),
                    new Size(width, height), null);
            TraceControllerUtils.endSection();

            TraceControllerUtils.beginSection("parseOrientation");
            long exifParseStart = SystemClock.uptimeMillis();
            int orientation = ExifParser.parseOrientation(request.getSourceFile().getPath());
            long exifParseCost = SystemClock.uptimeMillis() - exifParseStart;
            TraceControllerUtils.endSection();

            // Rotation is skipped for orientation 0 or a null bitmap. Otherwise the bitmap is
            // rotated by the negated orientation, in degrees, about its centre, so a value of 90
            // turns a 400x300 bitmap into a 300x400 one.
            if (orientation != 0 && null != bitmap) {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                Matrix m = new Matrix();
                m.setRotate(-orientation, (float) w * 0.5F, (float) h * 0.5F);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, m, false);
            }
            TraceControllerUtils.beginSection("heif_build_img");
            // A null bitmap is still passed to the builder, and the Optional is empty only if the
            // builder returns null.
            Optional<EncodedImage> result = Optional.ofNullable(FrescoUtils.buildEncodedImage(bitmap, mPooledByteBufferFactory));
            TraceControllerUtils.endSection();
            String uri = LogUtils.garbleFileUri(request.getSourceUri());
            // Bitmap dimensions are logged as 0 when decoding gave no bitmap.
            GalleryLog.info(TAG, String.format("time cost: %s, bitmap: (%s, %s), exif_parse: %s, %s", SystemClock.uptimeMillis() - start,
                    null == bitmap ? 0 : bitmap.getWidth(), null == bitmap ? 0 : bitmap.getHeight(), exifParseCost, uri));
            return result;
        } catch (IOException e) {
            GalleryLog.error(TAG, e.getMessage());
            return Optional.empty();
        }
    }

    @Override
    protected String getProducerName() {
        return PRODUCER_NAME;
    }
}
