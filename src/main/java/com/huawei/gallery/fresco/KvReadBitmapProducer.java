/*
 * Looks up a ready bitmap thumbnail for a request in key-value storage. When
 * isGetBitmapFromLocalKey allows it, a bitmap is first read from the local SafeKVDatabase by the
 * request's local key, and a hit ends the lookup. Otherwise the bytes stored under the request's
 * key are fetched and decoded. Any lookup taking over 15 ms is logged, a cloud thumbnail may be
 * queued for deletion after the main lookup, and the bitmap, or null, is wrapped as a
 * CloseableImage.
 */
package com.huawei.gallery.fresco;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.android.gallery3d.data.SafeKVDatabase;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.gallery.photoshare.kvdb.KvParameter;
import com.huawei.gallery.photoshare.kvdb.KvWrapper;
import com.huawei.gallery.util.logutils.LogUtils;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.Executor;

class KvReadBitmapProducer extends GalleryReadProducer<CloseableReference<CloseableImage>> {

    private static final String TAG = LogTags.getAppTag(KvReadBitmapProducer.class.getSimpleName());
    /**
     * These thresholds apply to the preferred size: micro means both sides are at most 256, and
     * mini means both sides are under 512.
     */
    private static final int MICRO_SIZE_THRESHOLD = 256;
    private static final int MINI_SIZE_THRESHOLD = 512;
    public static final String PRODUCER_NAME = "KvReadBitmapProducer";

    KvReadBitmapProducer(Producer<CloseableReference<CloseableImage>> inputProducer, Executor executor) {
        super(inputProducer, executor);
    }

    @Override
    protected Optional<CloseableReference<CloseableImage>> getCloseableResult(ImageRequest request, ProducerContext context) {
        long localKvKey = request.getLocalKvKey();
        long startTime = GalleryProducerSequenceFactory.getStartTimeFromImageRequest(request);
        long time = SystemClock.uptimeMillis();
        boolean isGetBitmapFromLocalKey = isGetBitmapFromLocalKey(startTime, request);
        Bitmap bitmap = null;
        long timeGetLocalKey = 0;

        if (isGetBitmapFromLocalKey) {
            BitmapFactory.Options options = FrescoUtils.getDecodeDefaultOptions();
            bitmap = SafeKVDatabase.getInstance(GalleryUtils.getContext())
                    .getBitmap(localKvKey, options);
            timeGetLocalKey = SystemClock.uptimeMillis();
            // This measures only the local database read.
            long elapsedTime = timeGetLocalKey - time;
            if (elapsedTime > 15L) {
                GalleryLog.info(TAG, String.format(Locale.ENGLISH,
                        "get local key time cost abnormal: {requestId: %s, elapsedTime: %d ms, uri: %s}",
                        context.getId(), elapsedTime, LogUtils.garbleFileUri(request.getSourceUri())));
            }
            if (null != bitmap) {
                // A local hit returns before the main store is consulted and before the
                // cloud-thumbnail cleanup below.
                return Optional.ofNullable(FrescoUtils.buildCloseableImage(bitmap));
            }
        }

        byte[] data = FrescoUtils.getFromKv(request);
        ResizeOptions resizeOptions = request.getResizeOptions();
        String kvKey = FrescoUtils.generateKvKeyWithSize(request, resizeOptions.width, resizeOptions.height)
                .orElse(null);
        long timeGetKey = SystemClock.uptimeMillis();
        // When a local read was attempted, timing starts from its end, so each log reports only
        // its own lookup.
        long elapsedTime = isGetBitmapFromLocalKey ? timeGetKey - timeGetLocalKey : timeGetKey - time;
        if (elapsedTime > 15L) {
            GalleryLog.info(TAG, String.format(Locale.ENGLISH,
                    "get key time cost abnormal: {requestId: %s, elapsedTime: %d ms, uri: %s}",
                    context.getId(), elapsedTime, LogUtils.garbleFileUri(kvKey)));
        }
        // An empty array means nothing was stored, so the bitmap stays null.
        if (data.length > 0) {
            BitmapFactory.Options options = FrescoUtils.getDecodeDefaultOptions();
            options.outHeight = 101102;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }

        Object kvParameter = request.getParamMap().get("KvParameter");
        // Deletion is queued whether or not the lookup hit, but only when the parameter map holds
        // a KvParameter.
        if (FrescoUtils.shouldCleanCloudThumbnail(request) && kvParameter instanceof KvParameter) {
            KvWrapper.getInstance().deleteThumbnailAsync(request.getSourceUri().getPath(), (KvParameter) kvParameter);
        }

        if (bitmap == null) {
            GalleryLog.debug(TAG, String.format(Locale.ENGLISH, "key not hit: %s; %s", LogUtils.garbleFileUri(kvKey), kvParameter));
        }
        // A miss still reaches buildCloseableImage, with a null bitmap.
        return Optional.ofNullable(FrescoUtils.buildCloseableImage(bitmap));
    }

    /**
     * The local lookup is used only when the request has no positive start time, its preferred
     * size is above micro but within mini, and it is a local KV request. For example, 300x300
     * qualifies, 200x200 is micro, and 600x300 is too large for mini.
     */
    private boolean isGetBitmapFromLocalKey(long startTime, ImageRequest request) {
        int preferredHeight = request.getPreferredHeight();
        int preferredWidth = request.getPreferredWidth();
        boolean typeMicro = preferredHeight <= MICRO_SIZE_THRESHOLD && preferredWidth <= MICRO_SIZE_THRESHOLD;
        boolean typeMini = preferredHeight < MINI_SIZE_THRESHOLD && preferredWidth < MINI_SIZE_THRESHOLD;
        return startTime <= 0 && !typeMicro && typeMini && FrescoUtils.isLocalKvRequest(request);
    }

    @Override
    protected String getProducerName() {
        return PRODUCER_NAME;
    }
}
