/*
 * Writes pipeline results back into the key-value thumbnail store. handleResult skips unknown
 * formats and requests without resize options, then hands a clone of the image to an InsertJob on
 * the executor, so the write runs off the calling thread. The job stores bytes at the requested
 * size, transcoding first when the image size differs. For targets no larger than 256 on each
 * side, it also stores 128 and 64 square versions when month or year view is enabled on the
 * device.
 */
package com.huawei.gallery.fresco;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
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
import com.huawei.util.SystemPropertiesManager;

import java.io.IOException;
import java.util.concurrent.Executor;

class ImageKvWriter extends GalleryWriteProducer<EncodedImage> {

    private static final String TAG = LogTags.getAppTag(ImageKvWriter.class.getSimpleName());
    private static final String PRODUCER_NAME = ImageKvWriter.class.getSimpleName();

    private final PooledByteBufferFactory mPooledByteBufferFactory;
    private final ImageTranscoderFactory mImageTranscoderFactory;
    /**
     * These flags are read once per writer from system properties and gate the extra 128 (month)
     * and 64 (year) entries.
     */
    private final boolean mIsYearSupported = SystemPropertiesManager.getInstance().isSupportYearView();
    private final boolean mIsMonthSupported = SystemPropertiesManager.getInstance().isSupportMonthView();

    ImageKvWriter(Producer<EncodedImage> inputProducer, Executor executor,
                  PooledByteBufferFactory pooledByteBufferFactory,
                  ImageTranscoderFactory imageTranscoderFactory) {
        super(inputProducer, executor);
        mPooledByteBufferFactory = pooledByteBufferFactory;
        mImageTranscoderFactory = imageTranscoderFactory;
    }

    @Override
    protected String getProducerName() {
        return PRODUCER_NAME;
    }

    @Override
    protected boolean isSupported(ImageRequest request) {
        Uri uri = request.getSourceUri();
        return uri != null && !TextUtils.isEmpty(uri.getPath());
    }

    @Override
    protected void handleResult(EncodedImage encodedImage, ImageRequest imageRequest) {
        if (encodedImage.getImageFormat() == ImageFormat.UNKNOWN || imageRequest.getResizeOptions() == null) {
            return;
        }

        Uri uri = imageRequest.getSourceUri();
        String path = null == uri ? null : uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            // The clone holds the image independently of the caller's reference, and the job
            // closes it in its finally block. A null clone makes the job return at once.
            mExecutor.execute(new InsertJob(EncodedImage.cloneOrNull(encodedImage), imageRequest));
        }
    }

    private class InsertJob implements Runnable {

        private final EncodedImage mEncodedImage;
        private final ImageRequest mRequest;

        InsertJob(EncodedImage encodedImage, ImageRequest imageRequest) {
            mEncodedImage = encodedImage;
            mRequest = imageRequest;
        }

        @Override
        public void run() {
            try {
                // The finally block still closes the image on these early returns.
                if (mEncodedImage == null || mRequest == null || mRequest.getResizeOptions() == null) {
                    return;
                }
                ResizeOptions resizeOptions = mRequest.getResizeOptions();
                int encodedImageWidth = mEncodedImage.getWidth();
                int encodedImageHeight = mEncodedImage.getHeight();
                int targetWidth = resizeOptions.width;
                int targetHeight = resizeOptions.height;
                GalleryLog.debug(TAG, "encodedImage: " + encodedImageWidth + ", " + encodedImageHeight);
                // If the encoded image already matches the target box exactly, its bytes are
                // stored unchanged. Otherwise they are transcoded down to the resize options, and
                // a failed transcode yields an empty array that is still passed to insertAsync.
                byte[] data = encodedImageWidth == targetWidth && encodedImageHeight == targetHeight ?
                        FrescoUtils.parseEncodedImage(mEncodedImage) : downSample(mEncodedImage, resizeOptions);
                FrescoUtils.insertAsync(mRequest, targetWidth, targetHeight, data);

                // Worked cases with both views enabled: a 200x200 target gives a 128 entry without
                // centre crop and a 64 entry with centre crop. A 100x100 target gives only the 64
                // entry. A 320x320 target counts as large and gives neither.
                boolean isNeedCacheMonth = isNeedCacheMonth(resizeOptions);
                boolean isNeedCacheYear = isNeedCacheYear(resizeOptions);
                if (!isNeedCacheMonth && !isNeedCacheYear) {
                    return;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inJustDecodeBounds = false;
                options.outHeight = 101102;
                options.inMutable = true;
                // The extra sizes are derived from the bytes just stored, decoded again into a
                // bitmap.
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

                if (isNeedCacheMonth) {
                    // Centre crop is requested for the 128 entry only when no 64 entry follows.
                    cache(bitmap, 128, !isNeedCacheYear);
                }
                if (isNeedCacheYear) {
                    cache(bitmap, 64, true);
                }
            } finally {
                EncodedImage.closeSafely(mEncodedImage);
            }
        }

        /**
         * Uses the transcoder chosen for the image's format, with rotation disabled, the request's
         * resize options, no explicit output format and quality 90. Every failure path logs and
         * returns an empty array instead of throwing.
         */
        private byte[] downSample(EncodedImage encodedImage, ResizeOptions resizeOptions) {
            if (!EncodedImage.isValid(encodedImage)) {
                GalleryLog.error(TAG, "encodedImage is invalid.");
                return new byte[0];
            }

            ImageTranscoder imageTranscoder = mImageTranscoderFactory.createImageTranscoder(
                    encodedImage.getImageFormat(), true);
            if (imageTranscoder == null) {
                GalleryLog.error(TAG, "transcoder is null.");
                return new byte[0];
            }

            // try-with-resources closes the pooled output stream once its buffer has been
            // converted to bytes, including on the exception paths.
            try (PooledByteBufferOutputStream outputStream = mPooledByteBufferFactory.newOutputStream()) {
                imageTranscoder.transcode(encodedImage, outputStream, RotationOptions.disableRotation(), resizeOptions,
                        null, 90);
                return FrescoUtils.parsePooledByteBuffer(outputStream.toByteBuffer());
            } catch (IOException e) {
                GalleryLog.error(TAG, "resize IOException.");
                return new byte[0];
            } catch (BasePool.PoolSizeViolationException e) {
                GalleryLog.error(TAG, "resize BasePool.PoolSizeViolationException.");
                return new byte[0];
            }
        }

        private boolean isNeedCacheMonth(ResizeOptions resizeOptions) {
            if (isLargeImage(resizeOptions)) {
                return false;
            }
            return mIsMonthSupported && resizeOptions.height > 128
                    && resizeOptions.width > 128;
        }

        private boolean isNeedCacheYear(ResizeOptions resizeOptions) {
            if (isLargeImage(resizeOptions)) {
                return false;
            }
            return mIsYearSupported && resizeOptions.height > 64
                    && resizeOptions.width > 64;
        }

        /**
         * Any side above 256 counts as large, which rules out both extra cache sizes.
         */
        private boolean isLargeImage(ResizeOptions resizeOptions) {
            int targetWidth = resizeOptions.width;
            int targetHeight = resizeOptions.height;
            return targetWidth > 256 || targetHeight > 256;
        }

        /**
         * If resizeAndCropCenter produces nothing, no entry is written. Otherwise the result is
         * compressed and stored for the same request, with width and height both set to size.
         */
        private void cache(Bitmap bitmap, int size, boolean cropCenter) {
            BitmapUtils.resizeAndCropCenter(bitmap, size, cropCenter)
                    .ifPresent(target -> FrescoUtils.insertAsync(mRequest, size, size, BitmapUtils.compressToBytes(target)));
        }
    }
}
