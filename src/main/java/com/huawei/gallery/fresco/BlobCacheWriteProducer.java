/*
 * Writes resized copies of encoded images into the image cache for requests whose source path is
 * non-empty and outside the photo-share thumbnail prefix, the complement of KvWriteProducer's
 * check. handleResult skips missing or unknown-format images, clones the image and hands the work
 * to the executor. There a key is derived from the request, resize transcodes the clone, and the
 * bytes go to the cache. The clone is closed in a finally block whatever the outcome, so its data
 * is released even on a zero key or a failed transcode.
 */
package com.huawei.gallery.fresco;

import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.data.ImageCacheService;
import com.android.gallery3d.util.GalleryLog;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.common.memory.PooledByteBufferOutputStream;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.memory.BasePool;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.transcoder.ImageTranscoder;
import com.facebook.imagepipeline.transcoder.ImageTranscoderFactory;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Write resized EncodedImage to BlobCache
 *
 */
class BlobCacheWriteProducer extends GalleryWriteProducer<EncodedImage> {
    private final ImageCacheService mCache;
    /**
     * Supplies the pooled output stream that receives the transcoded bytes.
     */
    private final PooledByteBufferFactory mPooledByteBufferFactory;
    /**
     * Provides a transcoder matching the image's format.
     */
    private final ImageTranscoderFactory mImageTranscoderFactory;

    BlobCacheWriteProducer(ImageCacheService cache,
            PooledByteBufferFactory pooledByteBufferFactory,
            ImageTranscoderFactory imageTranscoderFactory,
            Producer<EncodedImage> inputProducer, Executor executor) {
        super(inputProducer, executor);
        mCache = cache;
        mPooledByteBufferFactory = pooledByteBufferFactory;
        mImageTranscoderFactory = imageTranscoderFactory;
    }

    @Override
    protected boolean isSupported(ImageRequest requestToCheck) {
        if (requestToCheck == null) {
            return false;
        }
        Uri sourceUri = requestToCheck.getSourceUri();
        String path = sourceUri == null ? null : sourceUri.getPath();
        // A null request, a null URI or an empty path is rejected; a path starting with the
        // thumbnail prefix goes to KvWriteProducer instead.
        return !TextUtils.isEmpty(path) && !path.startsWith(PhotoShareUtils.PHOTOSHARE_THUMB_PATH);
    }

    @Override
    protected void handleResult(EncodedImage encodedImage, ImageRequest request) {
        if (encodedImage == null || encodedImage.getImageFormat() == ImageFormat.UNKNOWN) {
            return;
        }
        // The task runs later on the executor, so it works on its own clone, which it owns and
        // closes, rather than on the caller's image.
        final EncodedImage backup = EncodedImage.cloneOrNull(encodedImage);
        mExecutor.execute(() -> {
            try {
                long key = FrescoUtils.generateBlobCacheKey(request);
                if (key == 0L) {
                    GalleryLog.e("BlobCacheWriteProducer", "key is 0.");
                    return;
                }
                byte[] bitmapBufferx = resize(backup, request);
                mCache.putImageData(key, bitmapBufferx);
            } finally {
                EncodedImage.closeSafely(backup);
            }
        });
    }

    private byte[] resize(EncodedImage encodedImage,
            ImageRequest imageRequest) {
        if (!EncodedImage.isValid(encodedImage)) {
            GalleryLog.e("BlobCacheWriteProducer", "encodedImage is invalid.");
            return new byte[0];
        }
        ImageTranscoder transcoder = mImageTranscoderFactory.createImageTranscoder(
            encodedImage.getImageFormat(), true);
        // Without a transcoder for this format nothing can be resized, so an empty array is
        // returned.
        if (transcoder == null) {
            GalleryLog.e("BlobCacheWriteProducer", "transcoder is null.");
            return new byte[0];
        }

        int thumbKind = FrescoUtils.calculateThumbKind(imageRequest);
        ResizeOptions resizeOptions = getResizeOptions(thumbKind);
        boolean error = false;
        try (PooledByteBufferOutputStream outputStream = mPooledByteBufferFactory.newOutputStream()) {
            byte[] bytes;
            // Rotation is disabled, no output format is forced, and 85 is passed as the quality
            // argument.
            transcoder.transcode(encodedImage, outputStream, RotationOptions.disableRotation(),
                    resizeOptions, null, 85);
            // The pooled buffer is turned into a byte array before try-with-resources closes the
            // stream.
            bytes = FrescoUtils.parsePooledByteBuffer(outputStream.toByteBuffer());
            return bytes;
        } catch (IOException e) {
            GalleryLog.e("BlobCacheWriteProducer", "resize IOException.");
            error = true;
        } catch (BasePool.PoolSizeViolationException e) {
            GalleryLog.e("BlobCacheWriteProducer", "resize BasePool.PoolSizeViolationException.");
            error = true;
        } finally {
            if (error) {
                return new byte[0];
            }
        }
        return new byte[0];
    }

    /**
     * For example thumbKind 2 returns forSquareSize(1920), while 0, 1 or any other value returns
     * forSquareSize(350).
     */
    private static ResizeOptions getResizeOptions(int thumbKind) {
        if (thumbKind == 2) {
            return ResizeOptions.forSquareSize(1920);
        }
        return ResizeOptions.forSquareSize(350);
    }

    @Override
    protected String getProducerName() {
        return BlobCacheWriteProducer.class.getSimpleName();
    }
}
