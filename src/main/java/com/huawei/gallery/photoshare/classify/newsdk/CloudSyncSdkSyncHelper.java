/*
 * Decides when classify syncs may start and how they are deferred. Delayed requests go through a
 * main-looper handler that keeps a separate message per sync type. startClassifySync(boolean, int)
 * runs a chain of checks that may defer, queue or drop the request. When all checks pass, it marks
 * a sync as running and hands off to CloudSyncSdkHelper.startClassifySync(int). onClassifySyncStop
 * records success and ends the sync with the client. onClassifySyncEnd clears the running flag,
 * reschedules a queued request, and notifies the card manager when portrait data changed. The
 * running and pending flags change under the class lock; the face-sync flag has its own lock.
 */
package com.huawei.gallery.photoshare.classify.newsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.gallery3d.data.DataModifiedParams;
import com.android.gallery3d.gadget.FACardManager;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.phonestatus.PhoneState;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.media.CloudLocalSyncService;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncTriggerFilter;
import com.huawei.gallery.photoshare.powercontroll.GallerySyncLoadPolicy;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.TimeVerifyUtils;
import com.huawei.gallery.util.commonutils.MathUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CloudSyncSdkSyncHelper {
    private static final int HOUR_MULTI_VALUE = 100;

    private static final int INITIAL_CAPACITY = 2;

    private static final long MSG_START_SYNC_DELAY_TIME = 500L;

    /**
     * Message codes for sync types 1, 3 and 2; the handler below maps each code back to its type.
     */
    private static final int MSG_START_SYNC_GENERAL_DELAY = 1000;

    private static final int MSG_START_SYNC_GENERAL_FACE_ALBUM_DELAY = 1002;

    private static final int MSG_START_SYNC_GENERAL_FACE_DELAY = 1001;

    private static final Object FACE_SYNC_FLAG_LOCK = new Object();

    static final MyPrinter LOG = new MyPrinter(LogTags.getCloudFaceTag("CloudSyncSdkSyncHelper"));

    /**
     * True from beginSync until onClassifySyncEnd; while it is set, new start requests are only
     * marked as pending.
     */
    private static boolean sIsClassifySyncing = false;

    /**
     * Any number of requests that arrive during a sync collapse into one restart, which
     * onClassifySyncEnd schedules 10 s later.
     */
    private static boolean sIsClassifySyncPending = false;

    private static boolean sIsNeedFaceSync;

    /**
     * Set by onClassifySyncStop and cleared by the next start; the 15 s rate limit is applied only
     * while it is true.
     */
    private static boolean sIsSyncClassifySuccess = false;

    /**
     * Updated only when the rate check ran, because beginSync otherwise receives now = 0.
     */
    private static long sLastSyncClassifyTime = 0;

    /**
     * Every delayed message ends in startClassifySync(true, type), so deferred requests pass
     * through the full check chain again.
     */
    private static Handler sMainLoopHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                LOG.e("empty msg");
                return;
            }
            switch (msg.what) {
                case MSG_START_SYNC_GENERAL_FACE_ALBUM_DELAY:
                    startClassifySync(true, 2);
                    break;
                case MSG_START_SYNC_GENERAL_DELAY:
                    startClassifySync(true, 1);
                    break;
                case MSG_START_SYNC_GENERAL_FACE_DELAY:
                    startClassifySync(true, 3);
                    break;
                default:
                    break;
            }
        }
    };

    static {
        sIsNeedFaceSync = false;
    }

    private CloudSyncSdkSyncHelper() {
    }

    public static synchronized boolean isNewCloudSdkSyncWorking() {
        return sIsClassifySyncing;
    }

    public static void startClassifySyncDelay(long delay) {
        LOG.i("startClassifySyncDelay " + delay);
        // Removing the pending message first means repeated calls restart the timer, and only the
        // last delay counts. This path always runs type 1.
        sMainLoopHandler.removeMessages(MSG_START_SYNC_GENERAL_DELAY);
        sMainLoopHandler.sendEmptyMessageDelayed(MSG_START_SYNC_GENERAL_DELAY, delay);
    }

    /**
     * Unknown types fall back to type 1. Each type has its own message code, so a queued request
     * of one type does not cancel another type; requests of the same type within 500 ms collapse
     * into one.
     */
    public static void startClassifyAsync(int syncType) {
        LOG.i("startClassifyAsync type=" + syncType);
        int what;
        switch (syncType) {
            case 2:
                what = MSG_START_SYNC_GENERAL_FACE_ALBUM_DELAY;
                break;
            case 3:
                what = MSG_START_SYNC_GENERAL_FACE_DELAY;
                break;
            default:
                what = MSG_START_SYNC_GENERAL_DELAY;
                break;
        }
        sMainLoopHandler.removeMessages(what);
        sMainLoopHandler.sendEmptyMessageDelayed(what, MSG_START_SYNC_DELAY_TIME);
    }

    public static void startClassifySync(int syncType) {
        startClassifySync(true, syncType);
    }

    public static synchronized void startClassifySync(boolean needCheckValid, int syncType) {
        LOG.i("startClassifySync type=" + syncType);

        if (!PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            return;
        }

        if (CloudAlbumSdkHelper.isHiCloudVersionTooLow()) {
            LOG.i("face_transfer HiCloudVersionTooLow");
            return;
        }

        if (FullCloneUtils.isFullCloneRestoring()) {
            LOG.d("full clone is restoring, so no need startClassifySync!");
            return;
        }

        // When no transfer has happened yet, this asks for a smart album sync and drops the
        // classify request instead of deferring it.
        if (needCheckValid && !CloudAlbumSdkHelper.isAlreadyTransfer()) {
            LOG.i("startClassifySync need to download data first.");
            CloudAlbumSyncHelper.getsInstance().startSmartAlbumSync(40);
            return;
        }

        if (CloudLocalSyncService.isGeneralAlbumSyncDownloading()) {
            LOG.i("general album sync now,so startClassifySync pending");
            // The request is not queued here; only the face-sync flag is set for other code to
            // read.
            setNeedFaceSyncFlag(true);
            return;
        }

        if (CloudAlbumSyncHelper.getsInstance().getClearingCloudDataStatus()) {
            // The retry goes through startClassifySyncDelay, which always sends the type-1
            // message, whatever syncType was.
            startClassifySyncDelay(1000L);
            return;
        }

        if (sIsClassifySyncing) {
            LOG.i("startClassifySync pending ...");
            sIsClassifySyncPending = true;
            return;
        }

        long now = 0;
        // The rate check applies only after a successful stop. For example, with the last start at
        // 100000 ms and a request at 110000 ms, diff is 10000, which is under 15000, so the
        // request is pushed 15 s later as type 1.
        if (needCheckValid && sIsSyncClassifySuccess) {
            now = System.currentTimeMillis();
            if (isSyncTooOften()) {
                sMainLoopHandler.removeMessages(MSG_START_SYNC_GENERAL_DELAY);
                sMainLoopHandler.sendEmptyMessageDelayed(MSG_START_SYNC_GENERAL_DELAY, 15000L);
                return;
            }
        }

        if (isSkipSync("classifySyncService")) {
            return;
        }

        beginSync(syncType, now);
    }

    private static void beginSync(int syncType, long now) {
        // The flag is set before delegating, so isNewCloudSdkSyncWorking and later requests see
        // the sync as running.
        sIsClassifySyncing = true;
        CloudSyncSdkHelper.startClassifySync(syncType);
        resetVariable(now);
    }

    private static void resetVariable(long now) {
        sIsSyncClassifySuccess = false;
        if (now != 0) {
            sLastSyncClassifyTime = now;
        }
        LOG.i("startClassifySync end");
    }

    private static boolean isSkipSync(String serviceName) {
        // While the screen is on, only the block check applies. With the screen off, the load
        // policy, the rush-hour filter and the time check must all pass.
        if (CloudAlbumSyncHelper.getsInstance().isBlockSyncing()) {
            return true;
        }

        Context context = GalleryUtils.getContext();
        if (!PhoneState.isScreenOff(context)) {
            return false;
        }

        if (!GallerySyncLoadPolicy.getInstance().isMatchCloudSyncCondition(serviceName)) {
            LOG.i("isSkipSync stop ClassifySync by not match sync condition");
            return true;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Encodes the time as an HHMM integer, so 14:05 becomes 1405.
        int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * HOUR_MULTI_VALUE + calendar.get(Calendar.MINUTE);
        if (CloudSyncTriggerFilter.isRushHour(false, currentTime)) {
            LOG.i("out the screen, burr time skip face synchronization");
            return true;
        }

        if (!TimeVerifyUtils.isCloudSyncTimeOk()) {
            return true;
        }
        return false;
    }

    private static boolean isSyncTooOften() {
        long now = System.currentTimeMillis();
        long diff = now - sLastSyncClassifyTime;
        // diff must be positive, so a clock moved backwards or an equal time is not rate limited;
        // the first start, with the last time at 0, gives a large diff.
        if (diff < 15000L && diff > 0) {
            LOG.i("Sync classify too often");
            return true;
        }
        return false;
    }

    public static void onClassifySyncStop(List<String> dataTypeList, List<String> resultList) {
        if (dataTypeList == null || resultList == null) {
            LOG.e("in onClassifySyncStop : dataTypeList is null or resultList is null");
            return;
        }

        // The lists are copied so that later changes to the caller's lists do not reach logging or
        // endSync.
        List<String> dataTypeArray = new ArrayList<>(dataTypeList);
        List<String> resultArray = new ArrayList<>(resultList);
        LOG.i("=== onClassifySyncStop ===");
        // Logging pairs the two lists only up to the length of the shorter one.
        for (int i = 0; i < MathUtils.min(dataTypeArray.size(), resultArray.size()); i++) {
            LOG.i("onClassifySyncStop " + dataTypeArray.get(i) + " resultCode=" + resultArray.get(i));
        }
        // Success is recorded before endSync is called, so it stays set even if endSync throws.
        sIsSyncClassifySuccess = true;

        try {
            CloudSyncSdkHelper.stopClassifySync(dataTypeArray, resultArray);
        } catch (SecurityException e) {
            LOG.e("onClassifySyncStop SecurityException");
        } catch (Exception e) {
            LOG.e("onClassifySyncStop error");
        }
    }

    /**
     * Ends both data types with result code "0".
     */
    public static void stopClassifySync() {
        List<String> dataTypes = new ArrayList<>(INITIAL_CAPACITY);
        List<String> resultCodes = new ArrayList<>(INITIAL_CAPACITY);
        dataTypes.add("face");
        dataTypes.add("atlastag");
        resultCodes.add(Integer.toString(0));
        resultCodes.add(Integer.toString(0));
        onClassifySyncStop(dataTypes, resultCodes);
    }

    public static void onClassifySyncEnd() {
        LOG.i("=== onClassifySyncEnd ===");
        // This uses the same class lock as the synchronized static methods, so clearing the flags
        // cannot interleave with a start.
        synchronized (CloudSyncSdkSyncHelper.class) {
            sIsClassifySyncing = false;
            if (sIsClassifySyncPending) {
                sIsClassifySyncPending = false;
                LOG.i("restart classify sync delay for pending");
                startClassifySyncDelay(10000L);
            }
        }
        // Runs outside the lock and after the pending restart has been scheduled.
        checkPortraitDataModified();
    }

    /**
     * Merges the modified flags and group tags from both listeners; only the face listener
     * refreshes its group tags first. If either listener reports a change, this sends one
     * notification with type 9 and then resets both listeners.
     */
    private static void checkPortraitDataModified() {
        DispatchSyncOperation cloudSyncSdkCallback = DispatchSyncOperation.getInstance();
        Set<String> groupTags = new HashSet<>();
        // A one-element array lets the lambdas update the flag.
        boolean[] isPortraitModified = {false};

        cloudSyncSdkCallback.getSyncOperation("face").ifPresent(listener -> {
            isPortraitModified[0] = listener.mIsModifiedPortraitData;
            listener.queryAndSetGroupTags();
            groupTags.addAll(listener.mModifiedGroupTags);
        });

        cloudSyncSdkCallback.getSyncOperation("atlastag").ifPresent(listener -> {
            isPortraitModified[0] |= listener.mIsModifiedPortraitData;
            groupTags.addAll(listener.mModifiedGroupTags);
        });

        if (isPortraitModified[0]) {
            LOG.d("portrait data have been modified by cloud sync process.");
            DataModifiedParams params = new DataModifiedParams().buildOperationAlbums(new ArrayList<>(groupTags));
            FACardManager.getInstance().notifyDataModified(9, params);
            cloudSyncSdkCallback.getSyncOperation("face").ifPresent(listener -> {
                listener.mIsModifiedPortraitData = false;
                listener.mModifiedGroupTags.clear();
            });
            cloudSyncSdkCallback.getSyncOperation("atlastag").ifPresent(listener -> {
                listener.mIsModifiedPortraitData = false;
                listener.mModifiedGroupTags.clear();
            });
        }
    }

    public static boolean getNeedFaceSyncFlag() {
        // This lock is separate from the class lock, so reading the flag never waits on a running
        // start check.
        synchronized (FACE_SYNC_FLAG_LOCK) {
            return sIsNeedFaceSync;
        }
    }

    public static void setNeedFaceSyncFlag(boolean flag) {
        synchronized (FACE_SYNC_FLAG_LOCK) {
            sIsNeedFaceSync = flag;
        }
    }
}
