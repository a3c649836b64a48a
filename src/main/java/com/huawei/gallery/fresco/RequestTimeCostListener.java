/*
 * Measures how long Fresco image requests and selected pipeline producers take, and logs only the
 * slow ones. Start callbacks record a SystemClock uptime stamp in one of two maps. The matching
 * finish, failure, cancellation or ultimate-producer callback removes that stamp, subtracts it
 * from the current time and compares the result with a per-producer threshold or the whole-request
 * limit. Every callback that touches the maps is synchronized on the listener, so callbacks
 * arriving on different threads see consistent maps. Producer failures are logged whatever their
 * duration, and every log line ends with the executor info from the supplied
 * GalleryExecutorSupplier.
 */
package com.huawei.gallery.fresco;

import android.os.SystemClock;
import android.util.Pair;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.gallery.fresco.utils.FrescoConstants;
import com.huawei.util.ProductShape;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

public class RequestTimeCostListener implements RequestListener {
    private static final String TAG = LogTags.getAppTag(RequestTimeCostListener.class.getSimpleName());

    private static final long INVALID = -1L;

    /**
     * Whole-request limit in milliseconds: 2000 when ProductShape.isPremiumMobileProduct() is
     * true, otherwise 4000; requests at or below it are not logged.
     */
    private static final long REQUEST_COST = ProductShape.isPremiumMobileProduct() ? 2000L : 4000L;

    /**
     * Only producers named here get start stamps recorded; names are compared with equals, so they
     * must match the producerName strings the pipeline reports exactly.
     */
    private static final String[] MONITORED_PRODUCERS = new String[]{
            "DecodeProducer",
            "HwCameraThumbnailProducer",
            "DistributeReadProducer",
            "DistributeReadVideoProducer",
            "MtpReadProducer",
            "KvReadProducer",
            "KvReadBitmapProducer",
            "LocalExifThumbnailProducer",
            "LocalFileFetchProducer"
    };

    /**
     * Per-producer limits in milliseconds; a finished producer is logged only when its elapsed
     * time is strictly greater than its entry, e.g. KvReadProducer taking 50 ms is silent while 51
     * ms is logged.
     */
    private static final Map<String, Long> COST_THRESHOLDS = new HashMap<String, Long>() {{
        put("DecodeProducer", 200L);
        put("HwCameraThumbnailProducer", 200L);
        put("DistributeReadProducer", 200L);
        put("DistributeReadVideoProducer", 200L);
        put("MtpReadProducer", 2000L);
        put("KvReadProducer", 50L);
        put("KvReadBitmapProducer", 50L);
        put("LocalExifThumbnailProducer", 200L);
        put("LocalFileFetchProducer", FrescoConstants.LOCAL_FILE_FETCH_COST);
    }};

    /**
     * Start stamps keyed by the pair (requestId, producerName), so the same producer in two
     * requests, or two producers in one request, keep separate entries.
     */
    private final Map<Pair<String, String>, Long> mProducerStartTimeMap = new HashMap<>();
    /**
     * Request start stamps keyed by requestId; a repeated start for the same id overwrites the
     * earlier stamp.
     */
    private final Map<String, Long> mRequestStartTimeMap = new HashMap<>();
    private final GalleryExecutorSupplier mExecutorSupplier;

    RequestTimeCostListener(GalleryExecutorSupplier executorSupplier) {
        mExecutorSupplier = executorSupplier;
    }

    @Override
    public synchronized void onRequestStart(
            ImageRequest request, Object callerContext, String requestId, boolean isPrefetch) {
        mRequestStartTimeMap.put(requestId, getTime());
    }

    @Override
    public synchronized void onProducerStart(String requestId, String producerName) {
        // Unmonitored producers get no stamp; their finish callbacks return early on the same
        // check.
        if (!isMonitoredProducer(producerName)) {
            return;
        }
        final Pair<String, String> key = Pair.create(requestId, producerName);
        mProducerStartTimeMap.put(key, getTime());
    }

    /**
     * Linear scan over the nine names; a null producer never matches because equals is called on
     * the table entry.
     */
    private boolean isMonitoredProducer(String producer) {
        for (String monitoredProducer : MONITORED_PRODUCERS) {
            if (monitoredProducer.equals(producer)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void onProducerEvent(
            String requestId, String producerName, String producerEventName) {
        // Left blank intentionally.
    }

    @Override
    public synchronized void onProducerFinishWithSuccess(
            String requestId, String producerName, @Nullable Map<String, String> extraMap) {
        // Both tables are checked so that COST_THRESHOLDS.get below cannot return null and fail on
        // unboxing, even if a name is monitored without a threshold.
        if (!isMonitoredProducer(producerName) || !COST_THRESHOLDS.containsKey(producerName)) {
            return;
        }
        final Pair<String, String> key = Pair.create(requestId, producerName);
        // remove both reads and clears the stamp, so a second callback for the same key sees null
        // and gets INVALID (-1), below every threshold. Example: a DecodeProducer start at uptime
        // 10000 and a finish at 10250 gives 250 > 200, which is logged.
        final long elapsedTime = getElapsedTime(mProducerStartTimeMap.remove(key), getTime());
        if (elapsedTime > COST_THRESHOLDS.get(producerName)) {
            GalleryLog.info(TAG, String.format(Locale.ENGLISH, "onProducerFinishWithSuccess: " +
                            "{requestId: %s, producer: %s, elapsedTime: %d ms, extraMap: %s, %s}",
                    requestId, producerName, elapsedTime, extraMap, mExecutorSupplier.getExecutorInfo()));
        }
    }

    @Override
    public synchronized void onProducerFinishWithFailure(
            String requestId, String producerName, Throwable t, @Nullable Map<String, String> extraMap) {
        if (!isMonitoredProducer(producerName) || !COST_THRESHOLDS.containsKey(producerName)) {
            return;
        }
        final Pair<String, String> key = Pair.create(requestId, producerName);
        final long elapsedTime = getElapsedTime(mProducerStartTimeMap.remove(key), getTime());
        // Failures skip the threshold check, so an elapsed time of -1 can appear here when no
        // start stamp was recorded.
        GalleryLog.info(TAG, String.format(Locale.ENGLISH, "onProducerFinishWithFailure: " +
                        "{requestId: %s, producer: %s, elapsedTime: %d ms, extraMap: %s, throwable, %s, %s}",
                requestId, producerName, elapsedTime, extraMap, t, mExecutorSupplier.getExecutorInfo()));
    }

    @Override
    public synchronized void onProducerFinishWithCancellation(
            String requestId, String producerName, @Nullable Map<String, String> extraMap) {
        if (!isMonitoredProducer(producerName) || !COST_THRESHOLDS.containsKey(producerName)) {
            return;
        }
        final Pair<String, String> key = Pair.create(requestId, producerName);
        final long elapsedTime = getElapsedTime(mProducerStartTimeMap.remove(key), getTime());

        if (elapsedTime > COST_THRESHOLDS.get(producerName)) {
            GalleryLog.info(TAG, String.format(Locale.ENGLISH, "onProducerFinishWithCancellation: " +
                            "{requestId: %s, producer: %s, elapsedTime: %d ms, extraMap: %s, %s}",
                    requestId, producerName, elapsedTime, extraMap, mExecutorSupplier.getExecutorInfo()));
        }
    }

    @Override
    public synchronized void onUltimateProducerReached(
            String requestId, String producerName, boolean successful) {
        if (!isMonitoredProducer(producerName) || !COST_THRESHOLDS.containsKey(producerName)) {
            return;
        }
        final Pair<String, String> key = Pair.create(requestId, producerName);
        // This callback also consumes the stamp, so any later finish callback for the same
        // producer and request computes INVALID.
        final long elapsedTime = getElapsedTime(mProducerStartTimeMap.remove(key), getTime());
        if (elapsedTime > COST_THRESHOLDS.get(producerName)) {
            GalleryLog.info(TAG, String.format(Locale.ENGLISH, "onUltimateProducerReached: " +
                            "{requestId: %s, producer: %s, elapsedTime: %d ms, success: %s, %s}",
                    requestId, producerName, elapsedTime, successful, mExecutorSupplier.getExecutorInfo()));
        }
    }

    /**
     * Not synchronized because it reads no shared state. Returning false reports that no extra
     * maps are needed, so the extraMap values logged above may be null, which String.format prints
     * as null.
     */
    @Override
    public boolean requiresExtraMap(String requestId) {
        return false;
    }

    @Override
    public synchronized void onRequestSuccess(
            ImageRequest request, String requestId, boolean isPrefetch) {
        // Example: a request started at uptime 5000 and succeeding at 9500 gives 4500 ms, which is
        // logged under either limit; a request with no recorded start gives -1 and is never
        // logged.
        final long elapsedTime = getElapsedTime(mRequestStartTimeMap.remove(requestId), getTime());
        if (elapsedTime > REQUEST_COST) {
            GalleryLog.info(TAG, String.format(Locale.ENGLISH,
                    "onRequestSuccess: {requestId: %s, elapsedTime: %d ms, %s}",
                    requestId, elapsedTime, mExecutorSupplier.getExecutorInfo()));
        }
    }

    @Override
    public synchronized void onRequestFailure(
            ImageRequest request, String requestId, Throwable throwable, boolean isPrefetch) {
        final long elapsedTime = getElapsedTime(mRequestStartTimeMap.remove(requestId), getTime());
        if (elapsedTime > REQUEST_COST) {
            GalleryLog.info(TAG, String.format(Locale.ENGLISH,
                    "onRequestFailure: {requestId: %s, elapsedTime: %d ms, %s}",
                    requestId, elapsedTime, mExecutorSupplier.getExecutorInfo()));
        }
    }

    @Override
    public synchronized void onRequestCancellation(String requestId) {
        final long elapsedTime = getElapsedTime(mRequestStartTimeMap.remove(requestId), getTime());
        if (elapsedTime > REQUEST_COST) {
            GalleryLog.info(TAG, String.format(Locale.ENGLISH,
                    "onRequestCancellation: {requestId: %s, elapsedTime: %d ms, %s}",
                    requestId, elapsedTime, mExecutorSupplier.getExecutorInfo()));
        }
    }

    /**
     * Returns INVALID when no start stamp exists; since every threshold is positive, -1 never
     * passes a greater-than check.
     */
    private static long getElapsedTime(@Nullable Long start, long end) {
        return (start != null) ? (end - start) : INVALID;
    }

    /**
     * SystemClock.uptimeMillis is monotonic and stops during deep sleep, so time asleep is not
     * counted in any elapsed value.
     */
    private static long getTime() {
        return SystemClock.uptimeMillis();
    }
}
