/*
 * Builds a Fresco producer-sequence factory that inserts gallery read and write stages into the
 * pipelines for encoded images and local video thumbnails. One process-wide instance is created by
 * initialize and returned by getInstance, which hands back the pipeline's own factory until
 * initialize has run. Each chain is built from the innermost stage outward, so the producer
 * returned last is the first to see a request, and each stage receives the next inner one as its
 * input. GalleryLocalVideoThumbnailProducer extends Fresco's local video thumbnail producer. When
 * the request URI carries a positive frame time, it decodes the frame at that time from the
 * video's file path; otherwise it defers to the inherited behaviour.
 */
package com.huawei.gallery.fresco;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.BitmapUtils;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.TraceControllerUtils;
import com.facebook.common.internal.ImmutableMap;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.common.webp.WebpSupportStatus;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ProducerSequenceFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.OriginalEncodedImageInfo;
import com.facebook.imagepipeline.producers.BaseProducerContextCallbacks;
import com.facebook.imagepipeline.producers.Consumer;
import com.facebook.imagepipeline.producers.LocalVideoThumbnailProducer;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.producers.ProducerListener2;
import com.facebook.imagepipeline.producers.StatefulProducerRunnable;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.transcoder.ImageTranscoderFactory;
import com.facebook.imagepipeline.transcoder.SimpleImageTranscoderFactory;

import java.util.Map;
import java.util.concurrent.Executor;

public class GalleryProducerSequenceFactory extends ProducerSequenceFactory {
    /**
     * Name of the source-URI query parameter that holds a frame time. getClosableResult multiplies
     * that value by 1000 before passing it on as a timestamp.
     */
    public static final String SPECIFY_FRAME_TAG = "specify_frame_tag_2";

    private static final String TAG = "GalleryProducerSequenceFactory";

    /**
     * Guards every read and write of singleton, so initialize and getInstance can be called from
     * different threads.
     */
    private static final Object LOCK = new Object();
    /**
     * Stays null until initialize runs.
     */
    private static ProducerSequenceFactory singleton;
    private final GalleryExecutorSupplier mExecutorSupplier;
    private final PooledByteBufferFactory mPooledByteBufferFactory;
    private final ImageTranscoderFactory mImageTranscoderFactory;
    private final GalleryApp mApp;

    private GalleryProducerSequenceFactory(ImagePipelineConfig imagePipelineConfig, GalleryApp app,
            GalleryExecutorSupplier executorSupplier) {
        // Wraps the pipeline's existing factory, so Fresco must already be initialized before
        // initialize is called, or this call has no pipeline to read from.
        super(Fresco.getImagePipeline().getProducerSequenceFactory());
        this.mExecutorSupplier = executorSupplier;
        this.mPooledByteBufferFactory = imagePipelineConfig.getPoolFactory().getPooledByteBufferFactory();

        // When the config supplies no transcoder factory, a SimpleImageTranscoderFactory is built,
        // bounded by the experiments' max bitmap size.
        ImageTranscoderFactory imageTranscoderFactory = imagePipelineConfig.getImageTranscoderFactory();
        if (imageTranscoderFactory == null) {
            imageTranscoderFactory = new SimpleImageTranscoderFactory(imagePipelineConfig.getExperiments()
                    .getMaxBitmapSize());
        }
        this.mImageTranscoderFactory = imageTranscoderFactory;
        this.mApp = app;
    }

    /**
     * Each call replaces any earlier instance. Sequences built from a previous instance keep that
     * instance's app and executors.
     */
    public static void initialize(ImagePipelineConfig imagePipelineConfig, GalleryApp app,
            GalleryExecutorSupplier executorSupplier) {
        synchronized (LOCK) {
            singleton = new GalleryProducerSequenceFactory(imagePipelineConfig, app, executorSupplier);
        }
    }

    /**
     * Before initialize, callers get Fresco's stock factory, so the gallery stages are simply
     * absent rather than failing.
     */
    public static ProducerSequenceFactory getInstance() {
        synchronized (LOCK) {
            if (singleton == null) {
                return Fresco.getImagePipeline().getProducerSequenceFactory();
            }
            return singleton;
        }
    }

    /**
     * Returns -1 for a null request, and -1 is also the default given to parseLongSafely for a
     * missing parameter. For example, a URI ending in specify_frame_tag_2=1500 yields 1500.
     */
    public static long getStartTimeFromImageRequest(ImageRequest imageRequest) {
        if (imageRequest == null) {
            return -1L;
        }
        return Utils.parseLongSafely(Utils.getSafeUriParameter(
                imageRequest.getSourceUri(), SPECIFY_FRAME_TAG), -1L);
    }

    @Override
    protected Producer<EncodedImage> newEncodedCacheMultiplexToTranscodeSequence(
            Producer<EncodedImage> inputProducer) {
        // A WebP transcode stage is added only when the platform needs WebP help and either WebP
        // support is disabled or no WebP bitmap factory is registered.
        if (WebpSupportStatus.sIsWebpSupportRequired
                && (!mWebpSupportEnabled || WebpSupportStatus.sWebpBitmapFactory == null)) {
            inputProducer = mProducerFactory.newWebpTranscodeProducer(inputProducer);
        }

        // Requests sharing an encoded cache key are multiplexed onto one run of the inner
        // sequence.
        return mProducerFactory.newEncodedCacheKeyMultiplexProducer(inputProducer);
    }

    @Override
    protected Producer<CloseableReference<CloseableImage>> newBitmapCacheGetToDecodeSequence(
            Producer<EncodedImage> inputProducer) {
        // With the disk cache disabled, the gallery read and write stages are skipped entirely and
        // decoding reads straight from the input.
        if (mDiskCacheEnabled) {
            inputProducer = newDiskCacheSequence(inputProducer);
        }
        Producer<CloseableReference<CloseableImage>> decodeProducer = mProducerFactory.newDecodeProducer(inputProducer);
        return newBitmapCacheGetToBitmapCacheSequence(decodeProducer);
    }

    @Override
    protected Producer<EncodedImage> newDiskCacheSequence(Producer<EncodedImage> inputProducer) {
        GalleryLog.debug(TAG, "newDiskCacheSequence");
        TraceControllerUtils.beginSection("newDiskCacheSequence with kv");

        // Innermost stage, wrapping the caller's input, so HEIF handling sits closest to the
        // original source and runs on its own HEIF executor.
        HeifAccelerateProducer heifAccelerateProducer = new HeifAccelerateProducer(
                mPooledByteBufferFactory, inputProducer, mExecutorSupplier.forHeifDecode());

        inputProducer = new CloudThumbnailReadProducer(mPooledByteBufferFactory, heifAccelerateProducer,
                mExecutorSupplier.forDiskCacheWrite());
        // Placed below the blob-cache and KV readers, so only results produced beneath it (cloud,
        // HEIF or the original input) pass up through it.
        ImageKvWriter imageKvWriter = new ImageKvWriter(
                inputProducer, mExecutorSupplier.forDiskCacheWrite(), mPooledByteBufferFactory, mImageTranscoderFactory);
        BlobCacheReadProducer blobCacheReadProducer = new BlobCacheReadProducer(mApp.getImageCacheService(),
                mPooledByteBufferFactory, imageKvWriter, mExecutorSupplier.forLocalStorageRead());
        KvReadProducer kvReadProducer =
                new KvReadProducer(mPooledByteBufferFactory, blobCacheReadProducer, mExecutorSupplier.forLocalStorageRead());
        // The read stages are stacked outward in this order. A request reaches
        // HwCameraThumbnailProducer first, then distributed, MTP, KV and blob-cache reads in turn.
        MtpReadProducer mtpReadProducer = new MtpReadProducer(mApp,
                mPooledByteBufferFactory, kvReadProducer, mExecutorSupplier.forLocalStorageRead());
        DistributeReadProducer distributeProducer =
                new DistributeReadProducer(mApp, mPooledByteBufferFactory, mtpReadProducer,
                        mExecutorSupplier.forLocalStorageRead());
        HwCameraThumbnailProducer hwCameraThumbnailLoader = new HwCameraThumbnailProducer(
                mPooledByteBufferFactory, distributeProducer, mExecutorSupplier.forLocalStorageRead());

        // Closes the trace section opened at the start of this method; the two calls must stay
        // paired.
        TraceControllerUtils.endSection();
        return hwCameraThumbnailLoader;
    }

    @Override
    protected Producer<CloseableReference<CloseableImage>> newLocalVideoThumbnailSequence() {
        GalleryLog.debug(TAG, "newLocalVideoThumbnailSequence");
        // Built inside-out like the encoded chain. Requests pass through distributed read, KV
        // bitmap read and blob-cache bitmap read, then VideoKvWriter and cloud video read, before
        // local frame extraction.
        TraceControllerUtils.beginSection("newLocalVideoThumbnailSequence with kv");
        Producer<CloseableReference<CloseableImage>> galleryLocalVideoThumbnailProducer
                = new GalleryLocalVideoThumbnailProducer(
                mExecutorSupplier.forVideoDecode(), mApp.getContentResolver());
        CloudVideoThumbnailReadProducer cloudVideoThumbnailReadProducer =
                new CloudVideoThumbnailReadProducer(galleryLocalVideoThumbnailProducer,
                        mExecutorSupplier.forDiskCacheWrite());
        VideoKvWriter videoKvWriter = new VideoKvWriter(cloudVideoThumbnailReadProducer,
                        mExecutorSupplier.forDiskCacheWrite());

        BlobCacheReadBitmapProducer blobCacheReadBitmapProducer =
                new BlobCacheReadBitmapProducer(mApp.getImageCacheService(), videoKvWriter,
                        mExecutorSupplier.forDecode());

        KvReadBitmapProducer kvReadBitmapProducer = new KvReadBitmapProducer(blobCacheReadBitmapProducer,
                mExecutorSupplier.forLocalStorageRead());

        DistributeReadVideoProducer distributeReadVideoProducer =
                new DistributeReadVideoProducer(mApp, kvReadBitmapProducer, mExecutorSupplier.forLocalStorageRead());

        TraceControllerUtils.endSection();
        return distributeReadVideoProducer;
    }

    static class GalleryLocalVideoThumbnailProducer extends LocalVideoThumbnailProducer {
        /**
         * API level 19 is where DocumentsContract is available, so document-provider URIs are
         * resolved only from that level on.
         */
        private static final int SDK_VERSION = 19;
        private static final String PRODUCER_NAME = "GalleryLocalVideoThumbnailProducer";

        /**
         * Kept here because produceSpecifyFrameBmp schedules its own runnable on the same executor
         * the superclass received.
         */
        private final Executor mGalleryLocalExecutor;
        private final ContentResolver mGalleryLocalResolver;

        GalleryLocalVideoThumbnailProducer(Executor executor, ContentResolver contentResolver) {
            super(executor, contentResolver);
            mGalleryLocalExecutor = executor;
            mGalleryLocalResolver = contentResolver;
        }

        @Override
        public void produceResults(
                Consumer<CloseableReference<CloseableImage>> consumer, ProducerContext producerContext) {
            if (producerContext == null) {
                GalleryLog.error(TAG, "produceResults invalid producerContext");
                return;
            }

            ImageRequest imageRequest = producerContext.getImageRequest();
            // The default here is 0, not the -1 used by getStartTimeFromImageRequest. A missing,
            // zero or negative value all fall back to the stock thumbnail path, while a value such
            // as 2500 takes the specific-frame path.
            long startTime = Utils.parseLongSafely(Utils.getSafeUriParameter(
                            imageRequest.getSourceUri(), SPECIFY_FRAME_TAG), 0L);
            if (startTime <= 0) {
                super.produceResults(consumer, producerContext);
                return;
            }
            produceSpecifyFrameBmp(consumer, producerContext, imageRequest, startTime);
        }

        @Override
        protected int calculateKind(ImageRequest imageRequest) {
            return FrescoUtils.calculateThumbKind(imageRequest);
        }

        /**
         * Runs getClosableResult on mGalleryLocalExecutor inside a cancellable runnable and
         * reports the outcome to the producer listener.
         */
        private void produceSpecifyFrameBmp(final Consumer<CloseableReference<CloseableImage>> consumer,
                final ProducerContext producerContext, final ImageRequest imageRequest, final long startTime) {
            final ProducerListener2 listener = producerContext.getProducerListener();

            final StatefulProducerRunnable<CloseableReference<CloseableImage>> cancellableProducerRunnable =
                    new StatefulProducerRunnable<CloseableReference<CloseableImage>>(consumer, listener,
                            producerContext, PRODUCER_NAME) {
                @Override
                protected void onSuccess(CloseableReference<CloseableImage> closeableImage) {
                    // Reports success to the listener only when a bitmap was actually built. In
                    // both outcomes the origin is tagged "local".
                    super.onSuccess(closeableImage);
                    listener.onUltimateProducerReached(
                            producerContext, PRODUCER_NAME, closeableImage != null);
                    producerContext.putOriginExtra("local");
                }

                @Override
                protected void onFailure(Exception e) {
                    super.onFailure(e);
                    listener.onUltimateProducerReached(producerContext, PRODUCER_NAME, false);
                    producerContext.putOriginExtra("local");
                }

                @Override
                protected CloseableReference<CloseableImage> getResult() throws Exception {
                    return getClosableResult(producerContext, imageRequest, startTime);
                }

                @Override
                protected Map<String, String> getExtraMapOnSuccess(CloseableReference<CloseableImage> closeableImage) {
                    return ImmutableMap.of("createdThumbnail", String.valueOf(closeableImage != null));
                }

                // Releases the reference once the runnable has finished with it.
                @Override
                protected void disposeResult(CloseableReference<CloseableImage> closeableImage) {
                    CloseableReference.closeSafely(closeableImage);
                }
            };
            // Cancelling the request cancels the runnable, so a queued frame extraction may never
            // run.
            producerContext.addCallbacks(new BaseProducerContextCallbacks() {
                @Override
                public void onCancellationRequested() {
                    cancellableProducerRunnable.cancel();
                }
            });
            mGalleryLocalExecutor.execute(cancellableProducerRunnable);
        }

        /**
         * Resolves the video's file path. A file URI uses the request's source file directly. A
         * content URI is looked up in the DATA column. On API 19+, a media-documents URI is
         * redirected to the external video table: for a document id "video:42" the query is _id=?
         * with "42". The result is "" for other schemes, when no row is found, or when the query
         * throws.
         */
        private String getLocalFilePath(ImageRequest imageRequest) {
            String filePath = "";
            Uri uri = imageRequest.getSourceUri();
            if (UriUtil.isLocalFileUri(uri)) {
                filePath = imageRequest.getSourceFile().getPath();
            } else if (UriUtil.isLocalContentUri(uri)) {
                Uri contentUri = uri;
                String selection = null;
                String[] selectionArgs = null;
                if (Build.VERSION.SDK_INT >= SDK_VERSION
                        && "com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String documentId = DocumentsContract.getDocumentId(uri);
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    selection = "_id=?";
                    selectionArgs = new String[]{documentId.split(":")[1]};
                }
                Cursor cursor = null;
                try {
                    cursor = mGalleryLocalResolver
                            .query(contentUri, new String[]{MediaStore.Video.VideoColumns.DATA},
                                    selection, selectionArgs, null);

                    // Only the first matching row is read.
                    if (cursor != null && cursor.moveToFirst()) {
                        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
                        filePath = cursor.getString(dataColumn);
                    }
                } catch (SQLiteException ex) {
                    GalleryLog.error(TAG, "file name get sql exception happens.");
                    return filePath;
                } catch (Exception ex) {
                    GalleryLog.error(TAG, "file name get sql exception happens.");
                    return filePath;
                } finally {
                    // Runs on every path, including the early returns in the catch blocks, so the
                    // cursor is always closed.
                    Utils.closeSilently(cursor);
                }
            }
            return filePath;
        }

        /**
         * Extracts the frame at startTime times 1000, scaled to MINI_SIZE; startTime 2500 becomes
         * 2500000. A missing bitmap yields null instead of an exception. Otherwise the bitmap is
         * wrapped as a full-quality static image with rotation 0, and the request's source URI and
         * origin are attached.
         */
        final CloseableReference<CloseableImage> getClosableResult(ProducerContext producerContext,
                ImageRequest imageRequest, long startTime) {
            String localFilePath = null;
            try {
                // DocumentsContract.getDocumentId can throw IllegalArgumentException. In that case
                // localFilePath stays null and is still passed to the thumbnail call.
                localFilePath = getLocalFilePath(imageRequest);
            } catch (IllegalArgumentException ex) {
                // do nothing
            }
            Bitmap bmp = BitmapUtils.getVideoThumbnailWithTimestamp(localFilePath,
                    startTime * 1000L, ConstantUtils.ThumbnailConstants.MINI_SIZE.x,
                    ConstantUtils.ThumbnailConstants.MINI_SIZE.y).orElse(null);
            if (bmp == null) {
                GalleryLog.error(TAG, "thumbnailBmp is null");
                return null;
            }

            CloseableStaticBitmap closeableStaticBitmap = new CloseableStaticBitmap(bmp,
                    SimpleBitmapReleaser.getInstance(), ImmutableQualityInfo.FULL_QUALITY, 0);
            closeableStaticBitmap.setOriginalEncodedImageInfo(new OriginalEncodedImageInfo(
                    producerContext.getImageRequest().getSourceUri(),
                    producerContext.getEncodedImageOrigin(), producerContext.getCallerContext(), 0, 0, 0));
            return CloseableReference.of(closeableStaticBitmap);
        }
    }
}
