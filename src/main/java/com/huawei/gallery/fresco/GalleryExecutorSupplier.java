/*
 * Supplies the thread pools that Fresco and the gallery run image work on, with one pool per kind
 * of work. Local reads and thumbnail production share one pool. Writes, decode, background,
 * lightweight, disk-cache write, video decode and HEIF decode each have their own. Read, decode
 * and background pools are sized from the processor count, and the rest are fixed. The
 * ThreadPoolExecutors use unbounded queues, so extra tasks wait instead of being rejected.
 * getExecutorInfo reports pool state for logging.
 */
package com.huawei.gallery.fresco;

import android.os.Process;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.PriorityThreadFactory;
import com.google.gson.JsonObject;
import com.huawei.gallery.util.logutils.LogUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Gallery Executor Supplier.
 *
 */
public class GalleryExecutorSupplier implements ExecutorSupplier {
    private static final String TAG = LogTags.getAppTag(GalleryExecutorSupplier.class.getSimpleName());

    private static final int NUM_LIGHTWEIGHT_THREADS = 1;
    private static final int NUM_GALLERY_FRESCO_THREADS = 2;
    private static final int NUM_IO_WRITE_THREADS = 2;
    private static final int NUM_GALLERY_VIDEO_DECODE_THREADS = 4;
    private static final int HEIF_DECODE_MAX_THREAD_COUNT = 4;

    /**
     * Read once, when the class loads.
     */
    private static final int DEFAULT_MAX_NUM_THREADS =  Runtime.getRuntime().availableProcessors();

    /**
     * Example: on 8 cores, read and decode get ceil(8/2)=4 threads each and background gets 8; on
     * 5 cores, ceil(2.5)=3; on 1 core, 1.
     */
    private static final int IO_READ_MAX_THREAD_NUM =  (int) Math.ceil(DEFAULT_MAX_NUM_THREADS / 2f);
    private static final int DECODE_MAX_THREAD_NUM =  (int) Math.ceil(DEFAULT_MAX_NUM_THREADS / 2f);
    private static final int BACKGROUND_MAX_THREAD_NUM =  DEFAULT_MAX_NUM_THREADS;

    /**
     * Measured in seconds for the pools built with TimeUnit.SECONDS. Because core and maximum
     * sizes are equal, it retires threads only in pools that allow core time-out.
     */
    private static final long KEEP_ALIVE_TIME = 10;

    private final Executor mIoReadExecutor;
    private final Executor mIoWriteExecutor;
    private final Executor mDecodeExecutor;
    private final Executor mBackgroundExecutor;
    private final Executor mLightWeightBackgroundExecutor;
    private final Executor mGalleryFrescoExecutor;
    private final Executor mGalleryVideoDecodeExecutor;
    private final Executor mHeifDecodeExecutor;
    /**
     * Not final: scheduledExecutorServiceForBackgroundTasks creates it on first use, under the
     * object lock.
     */
    private ScheduledExecutorService mScheduledBackgroundExecutor;


    public GalleryExecutorSupplier() {
        // Two fixed threads for local writes; they may exit after 10 idle seconds and are started
        // again when new work arrives.
        ThreadPoolExecutor localStorageIoWriteExecutor = new ThreadPoolExecutor(
                NUM_IO_WRITE_THREADS,
                NUM_IO_WRITE_THREADS,
                KEEP_ALIVE_TIME,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND, "FrescoIoReadExecutor", true));
        localStorageIoWriteExecutor.allowCoreThreadTimeOut(true);
        // Combined across the pools that enable core time-out, and used only for the debug log at
        // the end.
        boolean allowsCoreThreadTimeOut = localStorageIoWriteExecutor.allowsCoreThreadTimeOut();
        mIoWriteExecutor = localStorageIoWriteExecutor;

        // The read and decode pools do not enable core time-out, so their threads stay alive once
        // started.
        mIoReadExecutor =
                new ThreadPoolExecutor(
                        IO_READ_MAX_THREAD_NUM,
                        IO_READ_MAX_THREAD_NUM,
                        KEEP_ALIVE_TIME,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(),
                        new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND, "FrescoIoReadExecutor", true));

        mDecodeExecutor =
                new ThreadPoolExecutor(
                        DECODE_MAX_THREAD_NUM,
                        DECODE_MAX_THREAD_NUM,
                        KEEP_ALIVE_TIME,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(),
                        new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND, "FrescoDecodeExecutor", true));

        // One thread per processor, allowed to time out when idle.
        ThreadPoolExecutor backgroundExecutor =
                new ThreadPoolExecutor(
                        BACKGROUND_MAX_THREAD_NUM,
                        BACKGROUND_MAX_THREAD_NUM,
                        KEEP_ALIVE_TIME,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<>(),
                        new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND, "FrescoBackgroundExecutor", true));
        backgroundExecutor.allowCoreThreadTimeOut(true);
        allowsCoreThreadTimeOut = allowsCoreThreadTimeOut && backgroundExecutor.allowsCoreThreadTimeOut();
        mBackgroundExecutor = backgroundExecutor;

        // A single thread that does not time out, so lightweight tasks run one at a time in
        // submission order.
        mLightWeightBackgroundExecutor =
                Executors.newFixedThreadPool(
                        NUM_LIGHTWEIGHT_THREADS,
                        new PriorityThreadFactory(
                                Process.THREAD_PRIORITY_BACKGROUND, "FrescoLightWeightBackgroundExecutor", true));
        // Zero keep-alive and no core time-out: once started, these two threads and the four video
        // threads below stay for the life of the supplier.
        mGalleryFrescoExecutor =
                new ThreadPoolExecutor(
                        NUM_GALLERY_FRESCO_THREADS,
                        NUM_GALLERY_FRESCO_THREADS,
                        0L,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        new PriorityThreadFactory(
                                Process.THREAD_PRIORITY_BACKGROUND, "GalleryFrescoExecutor", true));
        mGalleryVideoDecodeExecutor =
                new ThreadPoolExecutor(
                        NUM_GALLERY_VIDEO_DECODE_THREADS,
                        NUM_GALLERY_VIDEO_DECODE_THREADS,
                        0L,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        new PriorityThreadFactory(
                                Process.THREAD_PRIORITY_BACKGROUND, "GalleryVideoDecodeExecutor", true));

        // Four HEIF decode threads that exit after 10 idle seconds.
        ThreadPoolExecutor heifDecodeExecutor =
                new ThreadPoolExecutor(
                        HEIF_DECODE_MAX_THREAD_COUNT,
                        HEIF_DECODE_MAX_THREAD_COUNT,
                        KEEP_ALIVE_TIME,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        new PriorityThreadFactory(
                                Process.THREAD_PRIORITY_BACKGROUND, "GalleryHeifDecode", true));
        heifDecodeExecutor.allowCoreThreadTimeOut(true);
        allowsCoreThreadTimeOut = allowsCoreThreadTimeOut && heifDecodeExecutor.allowsCoreThreadTimeOut();
        mHeifDecodeExecutor = heifDecodeExecutor;
        GalleryLog.debug(TAG, "allowsCoreThreadTimeOut: " + allowsCoreThreadTimeOut);
    }

    @Override
    public Executor forLocalStorageRead() {
        return mIoReadExecutor;
    }

    @Override
    public Executor forLocalStorageWrite() {
        return mIoWriteExecutor;
    }

    @Override
    public Executor forDecode() {
        return mDecodeExecutor;
    }

    @Override
    public Executor forBackgroundTasks() {
        return mBackgroundExecutor;
    }

    @Override
    public Executor forLightweightBackgroundTasks() {
        return mLightWeightBackgroundExecutor;
    }

    /**
     * Fresco schedules delayed requests here; the single thread is started on first use.
     */
    @Override
    public synchronized ScheduledExecutorService scheduledExecutorServiceForBackgroundTasks() {
        // The method is synchronized, so two concurrent first calls cannot create two schedulers.
        if (mScheduledBackgroundExecutor == null) {
            mScheduledBackgroundExecutor = Executors.newSingleThreadScheduledExecutor(new PriorityThreadFactory(
                    Process.THREAD_PRIORITY_BACKGROUND, "FrescoBackgroundScheduledExecutor", true));
        }
        return mScheduledBackgroundExecutor;
    }

    /**
     * Thumbnail work shares the local read pool, so the two compete for the same threads.
     */
    @Override
    public Executor forThumbnailProducer() {
        return mIoReadExecutor;
    }

    public Executor forDiskCacheWrite() {
        return mGalleryFrescoExecutor;
    }

    /**
     * Supply an executor for video decoding.
     *
     * @return Executor for video decode.
     */
    public Executor forVideoDecode() {
        return mGalleryVideoDecodeExecutor;
    }

    /**
     * A pool separate from the general decode pool, so HEIF work and other decodes do not take
     * each other's threads.
     */
    public Executor forHeifDecode() {
        return mHeifDecodeExecutor;
    }

    /**
     * Returns a JSON string that maps a name to LogUtils' state for each pool; the write pool and
     * the scheduled executor are not included.
     */
    public String getExecutorInfo() {
        JsonObject executorInfo = new JsonObject();
        executorInfo.add("io_read", LogUtils.parseExecutorState(mIoReadExecutor));
        executorInfo.add("decode", LogUtils.parseExecutorState(mDecodeExecutor));
        executorInfo.add("video_decode", LogUtils.parseExecutorState(mGalleryVideoDecodeExecutor));
        executorInfo.add("heif_decode", LogUtils.parseExecutorState(mHeifDecodeExecutor));
        executorInfo.add("background", LogUtils.parseExecutorState(mBackgroundExecutor));
        executorInfo.add("kv_preprocess", LogUtils.parseExecutorState(mGalleryFrescoExecutor));
        executorInfo.add("light", LogUtils.parseExecutorState(mLightWeightBackgroundExecutor));
        return executorInfo.toString();
    }

}
