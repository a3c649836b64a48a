/*
 * Reads an encoded image for a request from key-value storage. getCloseableResult times the main
 * lookup. Under some device and request conditions it falls back to a local store keyed by the
 * request's local KV key. It then passes the bytes to getEncodedImage, which builds the
 * EncodedImage in one of two ways, zeroes the rotation when rotation is disabled and may start an
 * asynchronous thumbnail delete. isSupported admits a request that has a source path, or one with
 * thumb kind 1 and a nonzero local key.
 */
package com.huawei.gallery.fresco;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.gallery3d.data.SafeKVDatabase;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.facebook.common.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.producers.Producer;
import com.facebook.imagepipeline.producers.ProducerContext;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.gallery.displayengine.DisplayEngine;
import com.huawei.gallery.photoshare.kvdb.KvParameter;
import com.huawei.gallery.photoshare.kvdb.KvWrapper;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.util.SystemPropertiesManager;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.Executor;

class KvReadProducer extends GalleryReadProducer<EncodedImage> {
    public static final String PRODUCER_NAME = "KvReadProducer";
    private static final String TAG = LogTags.getAppTag(KvReadProducer.class.getSimpleName());

    /**
     * Passed to FrescoUtils.buildEncodedImage only when KV decode optimization is off for the
     * request.
     */
    private final PooledByteBufferFactory mPooledByteBufferFactory;

    KvReadProducer(PooledByteBufferFactory pooledByteBufferFactory,
            Producer<EncodedImage> nextProducer, Executor executor) {
        super(nextProducer, executor);
        mPooledByteBufferFactory = pooledByteBufferFactory;
    }

    @Override
    protected Optional<EncodedImage> getCloseableResult(ImageRequest request,
            ProducerContext producerContext) {
        // The lookup needs a non-empty source URI string. A request that isSupported admitted only
        // through its local key gets an empty result here.
        if (!TextUtils.isEmpty(request.getSourceUri() == null
                ? null : request.getSourceUri().toString())) {
            // uptimeMillis is monotonic, so wall-clock changes cannot distort the measured cost.
            long elapsedTimeStart = SystemClock.uptimeMillis();
            byte[] data = FrescoUtils.getFromKv(request);
            long elapsedTime = SystemClock.uptimeMillis() - elapsedTimeStart;
            // Only lookups slower than 15 ms are logged, and the URI is garbled before it is
            // written.
            if (elapsedTime > 15L) {
                GalleryLog.info(TAG, String.format(Locale.ENGLISH,
                        "get key time cost abnormal: {requestId: %s, elapsedTime: %d ms, uri: %s}",
                        producerContext.getId(), elapsedTime,
                        LogUtils.garbleFileUri(request.getSourceUri() == null
                                ? null : request.getSourceUri().toString())));
            }

            // The key is used here and in getEncodedImage only for log messages. orElse("") keeps
            // those messages non-null when no key can be generated.
            String key = FrescoUtils.generateKvKeyWithSize(request,
                    request.getResizeOptions().width, request.getResizeOptions().height)
                    .orElse("");
            // The local store is tried only when all of these hold: year view is unsupported, the
            // first lookup returned zero bytes, the request is a local KV request, and wide color
            // gamut is unsupported.
            if (!SystemPropertiesManager.getInstance().isSupportYearView() && data.length == 0
                    && FrescoUtils.isLocalKvRequest(request)
                    && !DisplayEngine.isWideColorGamutSupported()) {
                GalleryLog.debug(TAG,
                        String.format(Locale.ENGLISH, "key not hit, try local key: %s; %s",
                                LogUtils.garbleFileUri(key),
                                request.getParamMap().get("KvParameter")));
                Context context = GalleryUtils.getContext();
                if (context != null) {
                    // Without a context, data stays the empty array from the first lookup.
                    data = SafeKVDatabase.getInstance(context).get(request.getLocalKvKey());
                }
                // This measures the local lookup alone. Example: start 1000, first lookup done at
                // 1020 (elapsed 20), local lookup done at 1030, so 1030 - 1000 - 20 = 10 ms, which
                // is not logged.
                elapsedTime = SystemClock.uptimeMillis() - elapsedTimeStart - elapsedTime;
                if (elapsedTime > 15L) {
                    GalleryLog.info(TAG, String.format(Locale.ENGLISH,
                            "get local key time cost abnormal: {requestId: %s, elapsedTime: %d ms, uri: %s}",
                            producerContext.getId(), elapsedTime, LogUtils.garbleFileUri(key)));
                }
            }

            // Found and empty data both go through the same builder. A miss shows up as an empty
            // Optional from there.
            return getEncodedImage(request, data, key);
        }
        return Optional.empty();
    }

    private Optional<EncodedImage> getEncodedImage(ImageRequest request,
            byte[] data, String key) {
        Optional<EncodedImage> encodedImage;
        // The time-bucket builder takes only the bytes. The other builder also takes the pooled
        // buffer factory.
        if (request.isKvDecodeOptimizeEnabled()) {
            encodedImage = Optional.ofNullable(FrescoUtils.buildEncodedImageForTimeBucket(data));
        } else {
            encodedImage = Optional.ofNullable(FrescoUtils.buildEncodedImage(data, mPooledByteBufferFactory));
        }

        // With rotation disabled, the angle is forced to 0 so that the image is treated as
        // unrotated.
        if (!request.getRotationOptions().rotationEnabled()) {
            encodedImage.ifPresent(image -> image.setRotationAngle(0));
        }
        Object param = request.getParamMap().get("KvParameter");
        // The delete is started whether or not an image was built. It needs a KvParameter in the
        // request's param map.
        if (FrescoUtils.shouldCleanCloudThumbnail(request) && param instanceof KvParameter) {
            KvWrapper.getInstance().deleteThumbnailAsync(request.getSourceUri().getPath(),
                    (KvParameter) param);
        }

        if (!encodedImage.isPresent()) {
            GalleryLog.debug(TAG,
                    String.format(Locale.ENGLISH, "key not hit: %s; %s",
                            LogUtils.garbleFileUri(key), param));
        }
        return encodedImage;
    }

    @Override
    protected boolean isSupported(ImageRequest request) {
        // MemCacheRequestLoader sets the local key to 0, so its requests never pass this branch
        // and need a source path instead.
        if (FrescoUtils.calculateThumbKind(request) == 1 && request.getLocalKvKey() != 0) {
            return true;
        }
        return !TextUtils.isEmpty(request.getSourceUri() == null
                ? null : request.getSourceUri().getPath());
    }

    @Override
    protected String getProducerName() {
        return PRODUCER_NAME;
    }
}
