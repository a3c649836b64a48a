package com.huawei.gallery.util.datautils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.MediaSyncerService;

/**
 * Switches and clocks of the media syncer, which copies the system media store into the gallery
 * database: it can be terminated (while data is cleared or restored) and started again, local sync
 * stops while a recycle operation runs, and a sync gives way to the media scanner or when its
 * batches take too long.
 */
public final class MediaSyncerHelper {
    private static final String TAG = LogTags.getSyncTag("MediaSyncerHelper");
    private static final long MAX_BATCH_TIME_MS = 30 * 1000L;
    private static final long OPERATION_CHECK_INTERVAL_MS = 5 * 1000L;

    /**
     * Time spent in the batches of one sync run.
     */
    public static final TimeCost BATCH_TIME = new TimeCost(MAX_BATCH_TIME_MS);

    /**
     * Time since the last check for new photos while operations are replayed.
     */
    public static final TimeCost OPERATION_SYNC_CHECK_TIME = new TimeCost(OPERATION_CHECK_INTERVAL_MS);

    private static volatile boolean sIsTerminated = false;
    private static volatile boolean sIsStopSync = false;

    private MediaSyncerHelper() {
    }

    /**
     * Adds up time between start() and end() and tells when the sum, with a running interval,
     * passes its limit.
     */
    public static final class TimeCost {
        private final long mLimitMs;
        private long mTotalMs;
        private long mStartMs;
        private boolean mIsRunning;

        TimeCost(long limitMs) {
            mLimitMs = limitMs;
        }

        public synchronized void reset() {
            mTotalMs = 0;
            mStartMs = 0;
            mIsRunning = false;
        }

        public synchronized void start() {
            mStartMs = SystemClock.elapsedRealtime();
            mIsRunning = true;
        }

        public synchronized void end() {
            if (mIsRunning) {
                mTotalMs += SystemClock.elapsedRealtime() - mStartMs;
                mIsRunning = false;
            }
        }

        /**
         * True once the counted time passes the limit; a clock never started counts as over.
         */
        public synchronized boolean isOverTime() {
            long running = mIsRunning || mTotalMs == 0 ? SystemClock.elapsedRealtime() - mStartMs : 0;
            return mTotalMs + running > mLimitMs;
        }
    }

    public static boolean isMediaSyncerTerminated() {
        return sIsTerminated;
    }

    /**
     * Makes running and coming syncs stop at their next check.
     */
    public static void terminateMediaSyncerService() {
        sIsTerminated = true;
        GalleryLog.info(TAG, "media syncer terminated");
    }

    /**
     * Lets syncs run again and starts one.
     */
    public static void startMediaSyncerService(Context context) {
        sIsTerminated = false;
        if (context != null) {
            MediaSyncerService.getInstance().startAsyncService(
                    new Intent(context.getApplicationContext(), MediaSyncerService.class));
        }
    }

    public static boolean isStopSync() {
        return sIsStopSync;
    }

    public static void setIsStopSync(boolean isStopSync) {
        sIsStopSync = isStopSync;
    }

    /**
     * Local sync pauses while a recycle (delete) operation holds the sync stopped.
     */
    public static boolean isStopLocalSyncForDelete() {
        return sIsStopSync;
    }

    public static boolean isMediaSyncOverTime() {
        return BATCH_TIME.isOverTime();
    }

    /**
     * Whether the system media scanner is scanning a volume now.
     */
    @SuppressWarnings("deprecation")
    public static boolean isScanningMedia(ContentResolver resolver) {
        if (resolver == null) {
            return false;
        }
        try (Cursor cursor = resolver.query(MediaStore.getMediaScannerUri(),
                new String[] {MediaStore.MEDIA_SCANNER_VOLUME}, null, null, null)) {
            return cursor != null && cursor.moveToFirst();
        } catch (RuntimeException e) {
            GalleryLog.warning(TAG, "scanner state unknown: " + e.getClass().getSimpleName());
            return false;
        }
    }
}
