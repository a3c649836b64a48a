/*
 * Serves thumbnails for camera photos whose original file is absent or marked as zero-sized. It
 * decodes a thumbnail from a cache path derived from the file path and re-encodes it as a pooled
 * EncodedImage. isSupported accepts a request only when the file's parent folder is the camera
 * directory and the cache file exists. getCloseableResult repeats the path-to-cache lookup and
 * returns empty when any step yields nothing.
 */
package com.huawei.gallery.fresco;

import android.graphics.Bitmap;
import android.net.Uri;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.data.utils.DecodeUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.MediaSetUtils;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.gallery.util.File;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executor;

public class HwCameraThumbnailProducer extends GalleryReadProducer<EncodedImage> {

    public static final String PRODUCER_NAME = "HwCameraThumbnailProducer";

    private final PooledByteBufferFactory mPooledByteBufferFactory;

    HwCameraThumbnailProducer(PooledByteBufferFactory pooledByteBufferFactory,
                              Producer<EncodedImage> inputProducer, Executor executor) {
        super(inputProducer, executor);
        mPooledByteBufferFactory = pooledByteBufferFactory;
    }

    @Override
    protected Optional<EncodedImage> getCloseableResult(ImageRequest request, ProducerContext context) {
        Uri uri = request.getSourceUri();
        String path = null == uri ? null : uri.getPath();
        if (path == null) {
            return Optional.empty();
        }

        String cachedPath = DecodeUtils.getCachePath(uri.getPath()).orElse(null);
        if (cachedPath == null) {
            return Optional.empty();
        }

        // If no thumbnail is decoded, null bytes are handed to the builder instead of compressed
        // data.
        Bitmap bitmap = DecodeUtils.decodeThumbnailFromCache(cachedPath).orElse(null);

        return Optional.ofNullable(FrescoUtils.buildEncodedImage(bitmap == null ? null :
                BitmapUtils.compressToBytes(bitmap), mPooledByteBufferFactory));
    }

    @Override
    protected boolean isSupported(ImageRequest request) {
        if (request == null) {
            return false;
        }

        Uri uri = request.getSourceUri();
        if (uri == null) {
            return false;
        }

        String path = uri.getPath();
        if (path == null) {
            return false;
        }

        File file = new File(path);
        boolean invalid = false;
        Map<String, Object> paramMap = request.getParamMap();
        // A FileSize entry of zero or less marks the file as invalid, so it is treated as missing
        // even when it is on disk. For example, FileSize 0 on an existing file in the camera
        // folder still goes on to the cache check.
        if (null != paramMap && paramMap.containsKey("FileSize") && (long) paramMap.get("FileSize") <= 0) {
            GalleryLog.error("HwCameraThumbnailProducer", "file size <= 0");
            invalid = true;
        }

        // An existing original with a valid size is rejected. Otherwise the parent directory must
        // match the camera directory, ignoring case.
        if (file.exists() && !invalid) {
            return false;
        } else if (!file.getParentFile().toString().equalsIgnoreCase(MediaSetUtils.getCameraDir().toString())) {
            return false;
        }

        // The request is accepted only when a cache path can be derived and that file exists.
        String cachePath = DecodeUtils.getCachePath(path).orElse(null);
        return cachePath != null && new File(cachePath).exists();
    }

    @Override
    protected String getProducerName() {
        return PRODUCER_NAME;
    }
}
