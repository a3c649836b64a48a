/*
 * Pushes local album, media and device records from the gallery database into a distributed
 * shared-data store, in batches, and notifies peers after each change. The static starter checks
 * network, charging, load-control and time gates before it sends an intent. onStartCommand records
 * start flags and a task timestamp, then admits one job at a time through mHasJob. handleMessage
 * runs on the service thread: it repeats executeSyncTaskQueue until local data reports synced, a
 * two-minute budget runs out or a stop is requested, then may run verification and either restarts
 * the service or stops it. The start flags are read and written through getInstance(), so they
 * live on that object rather than on this.
 */
package com.huawei.gallery.distributeshare;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ResumedActivity;
import com.huawei.distributed.data.client.DistributedDataStatus;
import com.huawei.distributed.data.client.OperationType;
import com.huawei.distributed.data.client.SharedData;
import com.huawei.distributed.data.client.SharedDataWindow;
import com.huawei.gallery.distributeshare.device.DistributedDeviceFactory;
import com.huawei.gallery.distributeshare.utils.DistributedDataUtils;
import com.huawei.gallery.distributeshare.utils.DistributedGallerySupportUtils;
import com.huawei.gallery.distributeshare.utils.DistributedShareSwitchUtils;
import com.huawei.gallery.distributeshare.utils.SharedPreferenceUtils;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.media.DistributedAlbum;
import com.huawei.gallery.media.DistributedDevice;
import com.huawei.gallery.media.DistributedMedia;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.photoloadstatus.BackupServicesManager;
import com.huawei.gallery.photoloadstatus.GalleryLoadControlManager;
import com.huawei.gallery.service.AsyncService;
import com.huawei.gallery.util.TimeVerifyUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.commonutils.MathUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class DistributedDataSyncService extends AsyncService {
    private static final MyPrinter LOG = new MyPrinter(LogTags
            .getDistributeSharedTag("Data_SyncService"));

    /**
     * Action for FIRST_ONLINE_START; onStartCommand compares it case-insensitively and sets
     * mIsFirstOnline.
     */
    private static final String FIRST_ONLINE_ACTION = "first_online";

    /**
     * Action for CHARGING_START; onStartCommand compares it case-insensitively and sets
     * mIsStartByCharging.
     */
    private static final String CHARGING_ACTION = "charging_call";

    /**
     * Start type for which startDistributedSyncService sets no action.
     */
    private static final int NORMAL_START = 0;

    public static final int FIRST_ONLINE_START = 1;

    public static final int CHARGING_START = 2;

    /**
     * 120000 ms. Caps the sync loop in handleMessage, and lets handleDataVerify tell whether the
     * round ran out of time.
     */
    private static final long SYNC_MAX_TIME = 2 * 60 * 1000;

    /**
     * 2000 ms single wait in waitConnection; there is no retry after it.
     */
    private static final long SLEEP_TIME = 2 * 1000;

    private static final String ALBUM_STRING = " albums";

    private static final String MEDIA_STRING = " medias";

    /**
     * One-shot flag. The getter clears it with compareAndSet, so each set is seen as true by at
     * most one caller.
     */
    private static AtomicBoolean isNeedToSyncAfterDeleted = new AtomicBoolean(false);

    private static AtomicBoolean isNeedToSyncAfterInserted = new AtomicBoolean(false);

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static DistributedDataSyncService sInstance;

    /**
     * Written in onStartCommand and read by the worker loop, hence volatile. A value newer than
     * the start of a round forces one more round.
     */
    private volatile long mNewTaskTimeStamp;

    private boolean mIsFirstOnline = false;

    private boolean mIsStartByCharging = false;

    private boolean mIsJustSwitchOn = false;

    /**
     * Count of first-run verifications in a row that failed. It is passed to dataVerify and reset
     * to 0 on success.
     */
    private int mHalfCheckCount = 0;

    /**
     * Set by onDestroy and cleared on each start that is accepted. The loop and every batch method
     * poll it between batches and return early.
     */
    private boolean mIsForceStop = false;

    public static void setIsNeedToSyncAfterDeleted(boolean isNeed) {
        isNeedToSyncAfterDeleted.set(isNeed);
    }

    public static boolean isNeedToSyncAfterDeleted() {
        // Reads and clears the flag in one step, so if two callers race, only one of them gets
        // true.
        return isNeedToSyncAfterDeleted.compareAndSet(true, false);
    }

    public static void setIsNeedToSyncAfterInserted(boolean isNeed) {
        isNeedToSyncAfterInserted.set(isNeed);
    }

    public static boolean isNeedToSyncAfterInserted() {
        return isNeedToSyncAfterInserted.compareAndSet(true, false);
    }

    public static void startDistributedSyncService(Context context) {
        startDistributedSyncService(context, NORMAL_START);
    }

    public static void startDistributedSyncService(Context context, int type) {
        // A null context falls back to the application context; with neither, nothing starts.
        Context cxt = context == null ? GalleryUtils.getContext() : context;
        if (cxt == null) {
            return;
        }

        // The service starts only when the distributed network is ready, or when
        // isChargingAndScreenOff allows it anyway.
        if (!DistributedDataSdkHelper.getsInstance().isDistributedNetworkReady()
                && !isChargingAndScreenOff(context)) {
            return;
        }

        // Under load control the start is dropped, and the service name is recorded in the
        // stopped-services set instead.
        if (GalleryLoadControlManager.getInstance().isNeedToStop(context)) {
            BackupServicesManager.getInstance().addToStoppedServicesSet("DistributedDataSyncService");
            GalleryLog.debug("startService", "services top: DistributedDataSyncService");
            return;
        } else if (PhoneState.isChargeInAndScreenOff(context)) {
            // A start while charging with the screen off goes on only if the stored timestamp
            // passes the time check. On success the timestamp is reset to now.
            if (TimeVerifyUtils.isTimeVerifyOk("distributed_sync_service_timestamp")) {
                SharedPreferenceUtils.setPreferenceValue("distributed_sync_service_timestamp",
                        System.currentTimeMillis());
            } else {
                LOG.e("Time Verify Not Ok");
                return;
            }
        }

        Intent intent = new Intent();
        intent.setClass(cxt, DistributedDataSyncService.class);
        // An unknown type falls to default and gets a null action, which onStartCommand treats as
        // a normal start.
        switch (type) {
            case FIRST_ONLINE_START:
                intent.setAction(FIRST_ONLINE_ACTION);
                break;
            case CHARGING_START:
                intent.setAction(CHARGING_ACTION);
                break;
            default:
                intent.setAction(null);
        }
        getInstance().startAsyncService(intent);
    }

    public static boolean isChargingAndScreenOff(Context context) {
        // && binds tighter than ||, so this is true when charging with the screen off, or whenever
        // the switch was just turned on, charging or not.
        return PhoneState.isChargeIn(context) && PhoneState.isScreenOff(context) ||
                getInstance().mIsJustSwitchOn;
    }

    public static synchronized DistributedDataSyncService getInstance() {
        if (sInstance == null) {
            sInstance = new DistributedDataSyncService();
        }
        return sInstance;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both flags are set before the mHasJob check, so a start that arrives during a running
        // job still leaves its flag for the next job.
        if (intent != null && FIRST_ONLINE_ACTION.equalsIgnoreCase(intent.getAction())) {
            getInstance().mIsFirstOnline = true;
        }
        if (intent != null && CHARGING_ACTION.equalsIgnoreCase(intent.getAction())) {
            getInstance().mIsStartByCharging = true;
        }
        // Only normal starts bump the timestamp. While either flag is still set, even from an
        // earlier start that was never consumed, no extra round is forced.
        if (!getInstance().mIsFirstOnline && !getInstance().mIsStartByCharging) {
            mNewTaskTimeStamp = System.currentTimeMillis();
        }
        // A start during a running job is dropped here. The running loop still sees the timestamp
        // set above through isForceDealRemaining.
        if (mHasJob.get()) {
            return START_NOT_STICKY;
        }
        mHasJob.set(true);
        // Clears a stop left over from an earlier onDestroy so the new job can run its batches.
        getInstance().mIsForceStop = false;
        LOG.i("--schedule-- [onStartCommand] start distributed sync service.");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LOG.i("--schedule-- distributed sync service onDestroy");
        // Running loops see this flag at their next check and stop without finishing their
        // batches.
        getInstance().mIsForceStop = true;
        super.onDestroy();
    }

    @Override
    protected String getServiceTag() {
        return "distributed sync thread";
    }

    @Override
    protected void decorateMsg(Message msg, Intent intent, int startId) {
        // handleMessage does not read what or obj; it decides only from the flags and database
        // state.
        msg.what = startId;
        msg.obj = intent;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A charging start with album and media already synced ends here. isNeedSyncData has
        // already cleared mHasJob, and the service is not stopped.
        if (!isNeedSyncData()) {
            return true;
        }

        if (!DistributedShareSwitchUtils.isSwitchOn()) {
            LOG.i("distributed switch is off");
            mHasJob.set(false);
            handleServiceEnd(false);
            return true;
        }

        // Waits at most once, and goes on whether or not the connection came up.
        waitConnection();
        // Without a group id the job ends with mHasJob cleared, but handleServiceEnd is not
        // called.
        if (!checkGroupId()) {
            return true;
        }
        initDistributedSupportData();

        // True while the default marker album exists. Such a run skips the sync loop and goes
        // straight to verification.
        boolean isRunFirst = isDataVerify();
        if (isRunFirst) {
            LOG.i("first run service after upgrade or device found");
        }

        long startTime = System.currentTimeMillis();
        if (!isRunFirst) {
            boolean isForceDealRemaining = false;
            // Rounds repeat while not stopped and under two minutes, and while either data is
            // unsynced or a task came in during the last round. Example: a round starts at
            // dataStamp 1000 and onStartCommand stores 1500 mid-round; 1500 > 1000, so one more
            // round runs even if everything is synced.
            while (!getInstance().mIsForceStop
                    && System.currentTimeMillis() - startTime < SYNC_MAX_TIME
                    && (!isDistributedDataSyncDone() || isForceDealRemaining)) {
                // Losing the network outside the charging exemption abandons the job at once,
                // without cleanup or service stop.
                if (!DistributedDataSdkHelper.getsInstance().isDistributedNetworkReady()
                        && !isChargingAndScreenOff(DistributedDataSyncService.this)) {
                    mHasJob.set(false);
                    return true;
                }

                // If the marker appears mid-loop, the job is released and started again, so the
                // new job takes the first-run path.
                if (isDataVerify()) {
                    mHasJob.set(false);
                    startDistributedSyncService(DistributedDataSyncService.this);
                    return true;
                }

                long dataStamp = System.currentTimeMillis();
                DistributedDataSyncHelper.updateDistributedAlbum();
                executeSyncTaskQueue();
                // a task requested during this round forces one more round
                isForceDealRemaining = mNewTaskTimeStamp > dataStamp;
            }
            // Reached after a timeout, a stop or a finished sync, but not after the early returns
            // above.
            deleteKvSearchData();
        }

        boolean needStartAgain = false;
        // Verification needs the network and no pending stop; otherwise needStartAgain stays
        // false.
        if (DistributedDataSdkHelper.getsInstance().isDistributedNetworkReady()
                && !getInstance().mIsForceStop) {
            needStartAgain = handleDataVerify(startTime, isRunFirst);
        }

        // mHasJob is cleared before handleServiceEnd, because a restart that reached
        // onStartCommand while it was still set would be dropped.
        mHasJob.set(false);
        // Ends the switch-on exemption in isChargingAndScreenOff once a full job has run.
        getInstance().mIsJustSwitchOn = false;
        handleServiceEnd(needStartAgain);
        return true;
    }

    public void syncKvAlbum(OperationType optType, DistributedDataPackage notify) {
        if (optType == null) {
            LOG.e("syncKvAlbum() invalid operationType");
            return;
        }

        // The insert and update helpers add to the running count; delete starts its own count.
        int updateCount = 0;
        switch (optType) {
            case INSERT:
                updateCount = insertKvAlbum(updateCount);
                break;
            case UPDATE:
                updateCount = updateKvAlbum(updateCount);
                break;
            case DELETE:
                updateCount = deleteKvAlbum();
                break;
            default:
                LOG.e("syncKvAlbum() unknown operation type: " + optType);
                break;
        }

        LOG.i("sharedDataSyncTask syncKvAlbum() operation: " + optType
                + " syncCount: " + updateCount);
        // Peers get the album notification only when at least one record was counted by
        // handleUpdateResult.
        if (updateCount > 0) {
            DistributedDataPackage pkg = DistributedDataPackage.getNotifyUpdatePackage("album_");
            DistributedDataSdkHelper.getsInstance().pushSharedData(pkg);
        }
    }

    public void syncKvMedia(OperationType optType, DistributedDataPackage notify) {
        if (optType == null) {
            LOG.e("syncKvMedia() invalid operationType");
            return;
        }

        // The media helpers push a file notification after each chunk themselves, so there is no
        // count-based push here.
        switch (optType) {
            case INSERT:
                insertKvMedia(this);
                break;
            case UPDATE:
                updateKvMedia();
                break;
            case DELETE:
                deleteKvMedia();
                break;
            default:
                LOG.e("syncKvMedia() unknown operation type: " + optType);
                return;
        }

        LOG.i("sharedDataSyncTask syncKvMedia() operation: " + optType);
        // After a media update, the device record is refreshed and every album is re-sent through
        // forceUpdateKvAlbum.
        if (optType.equals(OperationType.UPDATE)) {
            syncDistributedDeviceInfo();
            forceUpdateKvAlbum();
        }
    }

    /**
     * The order is fixed. updateSharedData aborts media INSERT batches while media deletes are
     * unsynced, and UPDATE batches while inserts or deletes are unsynced, so deletes run before
     * inserts and updates run last.
     */
    public void executeSyncTaskQueue() {
        syncDistributedDeviceInfo();

        executeAlbumSyncTask(OperationType.INSERT);

        executeAlbumSyncTask(OperationType.UPDATE);

        executeMediaSyncTask(OperationType.DELETE);

        executeMediaSyncTask(OperationType.INSERT);

        executeAlbumSyncTask(OperationType.DELETE);

        executeMediaSyncTask(OperationType.UPDATE);
    }

    /**
     * Each task checks the stop flag once before it starts; the batch loops inside check it again.
     */
    private void executeMediaSyncTask(OperationType operationType) {
        if (getInstance().mIsForceStop) {
            LOG.i("force stop : " + operationType);
            return;
        }
        syncKvMedia(operationType, null);
    }

    private void executeAlbumSyncTask(OperationType operationType) {
        if (getInstance().mIsForceStop) {
            LOG.i("force stop : " + operationType);
            return;
        }
        syncKvAlbum(operationType, null);
    }

    /**
     * Interruption is only logged, and the caller goes on either way.
     */
    private void waitConnection() {
        if (DistributedDataSdkHelper.getsInstance().checkConnection()) {
            return;
        }

        LOG.w("distributed service not connected");
        try {
            Thread.sleep(SLEEP_TIME);
        } catch (InterruptedException e) {
            LOG.w("sleep " + SLEEP_TIME + "L exception:" + e.getMessage());
        }
    }

    private boolean checkGroupId() {
        // TextUtils.isEmpty treats null and "" alike, so both end the job.
        if (!TextUtils.isEmpty(DistributedDataSdkHelper.getsInstance().getCurrentGroupId())) {
            return true;
        }

        LOG.i("distributed service exit by no group id");
        mHasJob.set(false);
        return false;
    }

    public void stopSyncService() {
        // With needStart false the service may stop itself here. Unbinding follows, and mHasJob is
        // cleared last.
        handleServiceEnd(false);
        unbindAsyncService();
        mHasJob.set(false);
    }

    private void handleServiceEnd(boolean needStart) {
        // A restart goes through the full start checks again, using the application context.
        if (needStart) {
            startDistributedSyncService(GalleryUtils.getContext());
        } else {
            // While an activity is resumed, the service and the data connection stay up, and
            // nothing is stopped.
            if (ResumedActivity.getInstance().getActivity() == null) {
                LOG.i("distributed data sync done ...");
                DistributeSharePolicy.getDistributeShareFeatureInstance().disconnectDataService();
                stopSelf();
            }
        }
    }

    private boolean isNeedSyncData() {
        // Only charging starts can be skipped. The flag is used up here whatever the outcome.
        if (!getInstance().mIsStartByCharging) {
            return true;
        }
        getInstance().mIsStartByCharging = false;
        if (!isSyncStateDone()) {
            return true;
        }
        mHasJob.set(false);
        return false;
    }

    private void initDistributedSupportData() {
        // First-online init runs once per flag; the flag is cleared before the init call.
        if (!getInstance().mIsFirstOnline) {
            return;
        }

        LOG.i("init support data by first online broadcast");
        getInstance().mIsFirstOnline = false;
        DistributedGallerySupportUtils.initGallerySupportData();
    }

    /**
     * Returns needStartAgain. A timed-out run that isEnableRunning rejects returns false, and so
     * does a normal run at a time isAbleToStartVerify rejects. A normal run verifies and returns
     * false. A first run always returns true so the service restarts. On success it resets
     * mHalfCheckCount and hard-deletes the default marker, which makes the next run normal. On
     * failure it increments the count: after two failures, 2 is passed to the next dataVerify.
     */
    private boolean handleDataVerify(long startTime, boolean isFirstRun) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - startTime >= SYNC_MAX_TIME
                && !DistributedDataVerifyHelper.isEnableRunning(this, !isFirstRun)) {
            LOG.i("distributed data sync over time, stop running");
            return false;
        }

        if (!isFirstRun && !DistributedDataVerifyHelper.isAbleToStartVerify(nowTime)) {
            LOG.i("Inappropriate time to start verification");
            return false;
        }

        boolean ret = DistributedDataVerifyHelper.dataVerify(getApplicationContext(), !isFirstRun, mHalfCheckCount);
        if (!isFirstRun) {
            return false;
        }

        if (ret) {
            mHalfCheckCount = 0;
            int deleteRow = DistributedAlbum.hardDeleteRecord("default");
            LOG.i("delete first run service flag:" + deleteRow);
        } else {
            mHalfCheckCount++;
        }
        return true;
    }

    private boolean isSyncStateDone() {
        // Covers album and media only; isDistributedDataSyncDone also requires the device record.
        return DistributedAlbum.isDistributedAlbumSyncDone(this)
                && DistributedMedia.isDistributedMediaSyncDone(this);
    }

    private boolean isDistributedDataSyncDone() {
        // The sync loop keeps running until the local device record is present too, even if album
        // and media are synced.
        return isSyncStateDone() && DistributedDevice.isDistributedDevicePresent();
    }

    private int insertKvAlbum(int updateCount) {
        // One timestamp for all batches, so every record in this pass gets the same update time.
        long updateTime = System.currentTimeMillis();
        List<SharedData> shareDataList = DistributedDataSyncHelper.getDistributedAlbumShareData(
                1, OperationType.INSERT);
        if (shareDataList.isEmpty()) {
            return updateCount;
        }

        LOG.i("insertKvAlbum:insert " + shareDataList.size() + "" + ALBUM_STRING);
        // Sends records in batches of 100. With 250 records, maxLoop is 250/100+1 = 3, giving
        // [0,100), [100,200) and [200,250). With 200 records the third batch has start 200 >= 200
        // and is skipped.
        for (int i = 0, maxLoop = shareDataList.size() / 100 + 1;
             i < maxLoop; ++i) {
            if (getInstance().mIsForceStop) {
                LOG.i("force stop insertKvAlbum");
                return updateCount;
            }

            // skip an empty last batch
            int start = i * 100;
            int remaining = MathUtils.min(100 * (i + 1),
                    shareDataList.size());
            if (start >= remaining) {
                continue;
            }

            List<SharedData> subSharedDataList = shareDataList.subList(start, remaining);
            // An empty Optional from the SDK becomes a null map, which handleUpdateResult receives
            // as it is.
            Map<SharedData, DistributedDataStatus> resultMap = DistributedDataSdkHelper.getsInstance().updateSharedData(
                    subSharedDataList, OperationType.INSERT).orElse(null);
            updateCount += DistributedAlbum.handleUpdateResult(subSharedDataList,
                    resultMap, OperationType.INSERT, updateTime);
        }
        return updateCount;
    }

    public void syncDistributedDeviceInfo() {
        // Looks up this device's existing device_ entry. An empty result means INSERT, and
        // anything found means UPDATE.
        final String curDeviceId = DistributedDeviceFactory.getInstance().getLocalDeviceId();
        List<SharedData> queryList = DistributedDataSdkHelper.getsInstance().querySharedData(curDeviceId, "device_");
        OperationType operationType = ListUtil.isEmpty(queryList)
                ? OperationType.INSERT : OperationType.UPDATE;
        LOG.i("sharedDataSyncTask operationType: " + operationType);
        Optional<SharedData> judgeOptional = DistributedDevice.generateDeviceSharedData(this);
        if (!judgeOptional.isPresent()) {
            LOG.e("generateDeviceSharedData fail!");
            return;
        }

        List<SharedData> shareDataList = new ArrayList<SharedData>();
        shareDataList.add(judgeOptional.get());
        LOG.i("syncDistributedDeviceInfo operationType : " + operationType);
        // The result of this write is not checked. The push below depends only on network
        // readiness.
        DistributedDataSdkHelper.getsInstance().updateSharedData(
                shareDataList, operationType);
        if (DistributedDataSdkHelper.getsInstance().isDistributedNetworkReady()) {
            DistributedDataPackage pkg = DistributedDataPackage.getNotifyUpdatePackage("device_");
            DistributedDataSdkHelper.getsInstance().pushSharedData(pkg);
        }
    }

    private int updateKvAlbum(int updateCount) {
        // Dirty state 2 is the selection used for ordinary album updates.
        return updateKvAlbum(updateCount, 2);
    }

    private int updateKvAlbum(int updateCount, int dirtyState) {
        long updateTime = System.currentTimeMillis();
        List<SharedData> shareDataList = DistributedDataSyncHelper.getDistributedAlbumShareData(
                dirtyState, OperationType.UPDATE);
        if (shareDataList.isEmpty()) {
            return updateCount;
        }

        LOG.i("updateKvAlbum:update " + shareDataList.size() + "" + ALBUM_STRING);
        for (int i = 0, maxLoop = shareDataList.size() / 100 + 1;
             i < maxLoop; ++i) {
            if (getInstance().mIsForceStop) {
                LOG.i("force stop updateKvAlbum");
                return updateCount;
            }

            // skip an empty last batch
            int start = i * 100;
            int remaining = MathUtils.min(100 * (i + 1),
                    shareDataList.size());
            if (start >= remaining) {
                continue;
            }

            List<SharedData> subSharedDataList = shareDataList.subList(start, remaining);
            Map<SharedData, DistributedDataStatus> resultMap = DistributedDataSdkHelper.getsInstance().updateSharedData(
                    subSharedDataList, OperationType.UPDATE).orElse(null);
            updateCount += DistributedAlbum.handleUpdateResult(subSharedDataList,
                    resultMap, OperationType.UPDATE, updateTime);
        }
        return updateCount;
    }

    private void forceUpdateKvAlbum() {
        // Re-sends albums selected by dirty state 0 instead of 2. The album notification is pushed
        // whatever the count.
        updateKvAlbum(0, 0);
        DistributedDataPackage pkg = DistributedDataPackage.getNotifyUpdatePackage("album_");
        DistributedDataSdkHelper.getsInstance().pushSharedData(pkg);
    }

    private int deleteKvAlbum() {
        // Dirty state 4 selects albums to delete. The update time passed below is Long.MAX_VALUE,
        // not the current time.
        List<SharedData> shareDataList = DistributedDataSyncHelper.getDistributedAlbumShareData(
                4, OperationType.DELETE);
        if (shareDataList.isEmpty()) {
            return 0;
        }

        int updateCount = 0;
        LOG.i("delete " + shareDataList.size() + "" + ALBUM_STRING);
        for (int i = 0, maxLoop = shareDataList.size() / 100 + 1;
             i < maxLoop; ++i) {
            if (getInstance().mIsForceStop) {
                LOG.i("force stop deleteKvAlbum");
                return updateCount;
            }

            // skip an empty last batch
            int start = i * 100;
            int remaining = MathUtils.min(100 * (i + 1),
                    shareDataList.size());
            if (start >= remaining) {
                continue;
            }

            List<SharedData> subSharedDataList = shareDataList.subList(start, remaining);
            Map<SharedData, DistributedDataStatus> resultMap = DistributedDataSdkHelper.getsInstance().updateSharedData(
                    subSharedDataList, OperationType.DELETE).orElse(null);
            updateCount += DistributedAlbum.handleUpdateResult(subSharedDataList,
                    resultMap, OperationType.DELETE, Long.MAX_VALUE);
        }
        return updateCount;
    }

    private void insertKvMedia(Context context) {
        // Invalid keys are first marked with state 4. Media DELETE runs before INSERT in
        // executeSyncTaskQueue, so marked rows are deleted in the next round.
        deleteInvalidDistributedMedia(context);
        correctDistributedKey(context);

        long updateTime = System.currentTimeMillis();
        List<DistributedMedia> mediaList = DistributedMedia.getDistributedMediaList(1);
        if (mediaList.isEmpty()) {
            return;
        }

        int totalNumber = mediaList.size();
        LOG.i("insertKvMedia " + totalNumber);
        // Media are converted in chunks of 1000. Each chunk is sent by updateSharedData in
        // sub-batches of 100, and a file notification is pushed after each chunk that completes.
        for (int i = 0, maxLoop = totalNumber / 1000 + 1;
             i < maxLoop; ++i) {
            if (getInstance().mIsForceStop) {
                LOG.i("force stop insertKvMedia");
                return;
            }

            int start = i * 1000;
            int remaining = MathUtils.min(1000 * (i + 1),
                    totalNumber);
            if (start >= remaining) {
                continue;
            }

            List<SharedData> shareDataList = DistributedDataSyncHelper.getDistributedMediaShareData(
                    this, mediaList.subList(start, remaining), OperationType.INSERT);
            if (shareDataList.isEmpty()) {
                continue;
            }

            // A true result stops the whole pass, and no notification is pushed for that chunk.
            if (updateSharedData(OperationType.INSERT, shareDataList, updateTime)) {
                return;
            }
            DistributedDataPackage pkg = DistributedDataPackage.getNotifyUpdatePackage("file_");
            DistributedDataSdkHelper.getsInstance().pushSharedData(pkg);
        }
    }

    private void updateKvMedia() {
        long updateTime = System.currentTimeMillis();
        List<DistributedMedia> mediaList = DistributedMedia.getDistributedMediaList(2);
        if (mediaList.isEmpty()) {
            return;
        }

        LOG.i("updateKvMedia " + mediaList.size());
        // Same chunking as insertKvMedia, with state 2. updateSharedData then uses sub-batches of
        // 50.
        for (int i = 0, maxLoop = mediaList.size() / 1000 + 1;
             i < maxLoop; ++i) {
            if (getInstance().mIsForceStop) {
                LOG.i("force stop updateKvMedia");
                return;
            }

            int start = i * 1000;
            int remaining = MathUtils.min(1000 * (i + 1),
                    mediaList.size());
            if (start >= remaining) {
                continue;
            }

            List<SharedData> shareDataList = DistributedDataSyncHelper.getDistributedMediaShareData(
                    this, mediaList.subList(start, remaining), OperationType.UPDATE);
            if (shareDataList.isEmpty()) {
                continue;
            }

            if (updateSharedData(OperationType.UPDATE, shareDataList, updateTime)) {
                return;
            }
            DistributedDataPackage pkg = DistributedDataPackage.getNotifyUpdatePackage("file_");
            DistributedDataSdkHelper.getsInstance().pushSharedData(pkg);
        }
    }

    private void deleteKvMedia() {
        // Same chunking with state 4, using Long.MAX_VALUE as the update time.
        List<DistributedMedia> mediaList = DistributedMedia.getDistributedMediaList(4);
        if (mediaList.isEmpty()) {
            return;
        }

        LOG.i("deleteKvMedia " + mediaList.size());
        for (int i = 0, maxLoop = mediaList.size() / 1000 + 1;
             i < maxLoop; ++i) {
            if (getInstance().mIsForceStop) {
                LOG.i("force stop deleteKvMedia");
                return;
            }

            int start = i * 1000;
            int remaining = MathUtils.min(1000 * (i + 1),
                    mediaList.size());
            if (start >= remaining) {
                continue;
            }

            List<SharedData> shareDataList = DistributedDataSyncHelper.getDistributedMediaShareData(
                    this, mediaList.subList(start, remaining), OperationType.DELETE);
            if (shareDataList.isEmpty()) {
                continue;
            }

            if (updateSharedData(OperationType.DELETE, shareDataList, Long.MAX_VALUE)) {
                return;
            }
            DistributedDataPackage pkg = DistributedDataPackage.getNotifyUpdatePackage("file_");
            DistributedDataSdkHelper.getsInstance().pushSharedData(pkg);
        }
    }

    /**
     * Enables the exemption in isChargingAndScreenOff until handleMessage finishes a job.
     */
    public void setIsJustSwitchOn(boolean isJustSwitchOn) {
        mIsJustSwitchOn = isJustSwitchOn;
    }

    private boolean updateSharedData(OperationType opType,
                                     List<SharedData> sharedDataList, long updateTime) {
        LOG.i(opType + " " + sharedDataList.size() + MEDIA_STRING);
        // 100 records per call for INSERT and DELETE, 50 for UPDATE. Example: 120 updates gives
        // maxLoop 3, with batches [0,50), [50,100) and [100,120).
        int maxLimit = (opType == OperationType.INSERT || opType == OperationType.DELETE)
                ? 100
                : 50;
        for (int i = 0, maxLoop = sharedDataList.size() / maxLimit + 1;
             i < maxLoop; ++i) {
            int start = i * maxLimit;
            int remaining = MathUtils.min(maxLimit * (i + 1), sharedDataList.size());
            if (start >= remaining) {
                continue;
            }

            List<SharedData> subList = sharedDataList.subList(start, remaining);
            Map<SharedData, DistributedDataStatus> resultMap = DistributedDataSdkHelper.getsInstance().updateSharedData(
                    subList, opType).orElse(null);
            DistributedMedia.handleUpdateResult(subList, resultMap, opType, updateTime);

            // The checks run after each sub-batch is sent, so at least one sub-batch always goes
            // out before an abort.
            if (opType == OperationType.INSERT
                    && !DistributedMedia.isDistributedMediaDeleteSyncDone(this)) {
                LOG.i("exit " + OperationType.INSERT + " media by delete media unsync done");
                return true;
            }
            if (opType == OperationType.UPDATE
                    && !DistributedMedia.isDistributedMediaInsertAndDeleteSyncDone(this)) {
                LOG.i("exit " + OperationType.UPDATE + " media by insert/delete media unsync done");
                return true;
            }
            // A true result tells the caller to stop its whole pass, not just this chunk.
            if (!DistributedDataSdkHelper.getsInstance().isDistributedNetworkReady()
                    && !isChargingAndScreenOff(this)) {
                return true;
            }
        }
        return false;
    }

    private static void deleteInvalidDistributedMedia(Context context) {
        Set<String> rkeySet = DistributedMedia.getInvalidDistributedData(context);
        if (rkeySet.isEmpty()) {
            return;
        }

        LOG.i("deleteInvalidDistributedMedia " + rkeySet.size());
        // Keys are joined as ,'a','b' and sent in groups of 500. With 1200 keys, the groups are
        // 500, 500 and 200; the last group fires because lastIndex equals the set size.
        int limit = 500;
        int count = 0;
        int lastIndex = 0;
        StringBuffer ids = new StringBuffer(0);
        for (String rkey : rkeySet) {
            ids.append(",").append("'").append(rkey).append("'");
            ++count;
            ++lastIndex;

            if (count >= limit || lastIndex == rkeySet.size()) {
                // substring(1) drops the leading comma. Matching rows are set to state 4 through
                // updateRecord on distributed_key.
                if (ids.length() > 1) {
                    int deleteRows = DistributedMedia.updateRecord("distributed_key",
                            ids.substring(1), 4);
                    LOG.i(deleteRows + " distributed media set to delete by invalid check");
                }
                ids.setLength(0);
                count = 0;
            }
        }
    }

    private static void deleteKvSearchData() {
        SharedDataWindow window = null;
        try {
            // Opens a window over every entry for this device, using an empty prefix, and deletes
            // it page by page, 50 at a time.
            window = DistributedDataBatchQueryHelper.getInstance().initSearchDataWindow(
                    DistributedDeviceFactory.getInstance().getLocalDeviceId(), "");
            int totalNumber = DistributedDataBatchQueryHelper.getInstance().getDataCount(window);
            for (int start = 0; start < totalNumber; start += 50) {
                List<SharedData> sharedDataList = DistributedDataSdkHelper.getsInstance().getSharedData(
                        window, start, 50);

                Map<SharedData, DistributedDataStatus> resultMap = DistributedDataSdkHelper.getsInstance().updateSharedData(
                        sharedDataList, OperationType.DELETE).orElse(null);
                // Entries left in the result map count as failures. A null map counts the whole
                // page as failed.
                int failCount = resultMap == null ? sharedDataList.size() : resultMap.size();
                int successCount = sharedDataList.size() - failCount;
                LOG.i("deleteKvSearchData success " + successCount + ", fail " + failCount);
            }
        } finally {
            // The window is released even if a query or delete throws.
            DistributedDataBatchQueryHelper.getInstance().unInitDataWindow(window);
        }
    }

    private static void correctDistributedKey(Context context) {
        // Same grouping as deleteInvalidDistributedMedia: quoted ids in groups of 500, with a
        // flush at the last element. An empty set does nothing.
        Set<String> waitingIds = DistributedDataUtils.getMismatchDateTokenId(context);
        int limit = 500;
        int count = 0;
        int lastIndex = 0;
        StringBuffer ids = new StringBuffer(0);
        for (String id : waitingIds) {
            ids.append(",").append("'").append(id).append("'");
            ++count;
            ++lastIndex;
            if (count >= limit || lastIndex == waitingIds.size()) {
                List<ContentValues> cvList = new ArrayList<ContentValues>(0);
                if (ids.length() > 1) {
                    cvList = DistributedDataUtils.queryDistributedKeyInfo(context,
                            ids.substring(1));
                }

                int successCount = 0;
                // Rebuilds each row's distributed key from its queried values and writes it back.
                // successCount adds up the values updateDistributedKey returns.
                for (ContentValues cv : cvList) {
                    String distributedKey = DistributedMedia.generateDistributedKey(cv);
                    successCount += DistributedMedia.updateDistributedKey(
                            cv.getAsString("_id"), distributedKey);
                }

                ids.setLength(0);
                LOG.i(successCount + " distributed media updated distributed key");
                count = 0;
            }
        }
    }

    private static boolean isDataVerify() {
        // True while at least one album record with relative_bucket_id default exists.
        // handleDataVerify deletes that marker after a successful first-run verification.
        return DistributedAlbum.getDistributedAlbumList("relative_bucket_id",
                "default", false).size() > 0;
    }
}
