/*
 * Implements the cloud album SDK's callback interface for the gallery. The SDK calls in to read
 * local state (stored versions, resume preconditions, and dirty albums and files to create, copy,
 * modify or delete) and to hand back downloaded album, file, tag and share data along with the
 * results of uploads, downloads and account requests. General file batches arrive on the SDK's
 * thread and are processed on a shared four-thread pool. An offset queue and a wait set persist
 * resume cursors in arrival order, and a Phaser makes the download-success callback wait for every
 * batch before it commits the new version. Per-sync success flags are reset by the matching start
 * callbacks and read when the download finishes. Share and share-group callbacks are forwarded to
 * their singleton handlers, while tag callbacks write the tag tables directly.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.android.gallery3d.app.FaImageDownloadManager;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.dft.CloudDftUtil;
import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.android.hicloud.album.sdk.ICloudAlbumSdkCallback;
import com.huawei.android.hicloud.album.sdk.vo.CreateBatchData;
import com.huawei.android.hicloud.album.sdk.vo.DeletedShareFiles;
import com.huawei.android.hicloud.album.sdk.vo.SyncPrecondition;
import com.huawei.android.hicloud.album.service.vo.AccountCheckResult;
import com.huawei.android.hicloud.album.service.vo.AlbumUpdatedResult;
import com.huawei.android.hicloud.album.service.vo.AvatarInfo;
import com.huawei.android.hicloud.album.service.vo.CloudAlbumVersion;
import com.huawei.android.hicloud.album.service.vo.CreateBatchResponse;
import com.huawei.android.hicloud.album.service.vo.DeviceInfo;
import com.huawei.android.hicloud.album.service.vo.FailRet;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadProgress;
import com.huawei.android.hicloud.album.service.vo.FileDownloadStatus;
import com.huawei.android.hicloud.album.service.vo.FileUpdatedResult;
import com.huawei.android.hicloud.album.service.vo.FileUploadProgress;
import com.huawei.android.hicloud.album.service.vo.GeneralAlbumData;
import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareFileUpdatedResult;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.android.hicloud.album.service.vo.SimplifyInfo;
import com.huawei.android.hicloud.album.service.vo.SmartAlbumData;
import com.huawei.android.hicloud.album.service.vo.SmartFileData;
import com.huawei.android.hicloud.album.service.vo.SmartTagData;
import com.huawei.android.hicloud.album.service.vo.Stat;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.fullclone.FullCloneRestoreManager;
import com.huawei.gallery.media.CloudLocalSyncService;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryCategoryInfo;
import com.huawei.gallery.media.GalleryCloudAlbumVersion;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.GalleryTagFileInfo;
import com.huawei.gallery.media.GalleryTagInfo;
import com.huawei.gallery.media.GalleryTagVersion;
import com.huawei.gallery.media.GalleryTvShareUtils;
import com.huawei.gallery.media.classifymerge.ClassifyDataMergeService;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkHelper;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadUtils;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.photoshare.download.DownloadProgress;
import com.huawei.gallery.photoshare.powercontroll.DataSyncPowerManager;
import com.huawei.gallery.photoshare.uploadservice.UploadService;
import com.huawei.gallery.photoshare.utils.CloudDisableManager;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.photoshare.utils.PlayCloudVideo;
import com.huawei.gallery.photoshare.utils.PrintInfoUtils;
import com.huawei.gallery.powerthermalkit.DownloadPowerControl;
import com.huawei.gallery.powerthermalkit.FirstSyncPowerControl;
import com.huawei.gallery.powerthermalkit.UploadPowerControl;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Phaser;

/**
 * Each instance holds the per-sync flags and cursor queues below. The executor is static, so it is
 * shared by every instance and also by the share callback, which receives it as a parameter for
 * its own download work.
 */
public class CloudAlbumSdkCallback implements ICloudAlbumSdkCallback {
    protected static final String SDK_CALLBACK = "SdkCallback";
    private static final MyPrinter LOG = new MyPrinter(LogTags.getCloudTag(SDK_CALLBACK));
    private static final MyPrinter LOG_GENERAL = new MyPrinter(LogTags.getCloudGeneralTag(SDK_CALLBACK));
    private static final MyPrinter LOG_SHARE = new MyPrinter(LogTags.getCloudShareTag(SDK_CALLBACK));
    private static final MyPrinter LOG_SMART = new MyPrinter(LogTags.getCloudSmartTag(SDK_CALLBACK));
    private static final MyPrinter DOWNLOAD_LOG = new MyPrinter(LogTags.getCloudDownloadTag(SDK_CALLBACK));
    private static final MyPrinter LOG_FACE = new MyPrinter(LogTags.getCloudFaceTag(SDK_CALLBACK));
    private static final int FIXED_THREAD_SIZE = 4;
    /**
     * Four worker threads run general file batches, download-success runners and download-complete
     * runners. Batches can finish in any order, which is why cursor writes go through updateCursor
     * instead of being written directly by each worker.
     */
    private static ExecutorService sExecutor = Executors.newFixedThreadPool(FIXED_THREAD_SIZE);

    /**
     * Set true in getCreatedGeneralFiles when it hands files to the SDK, and cleared in
     * handleSyncComplete. While it is true, the download callbacks skip their 902 prompt update,
     * so the 903 upload prompt set during upload is not replaced mid-sync.
     */
    private boolean mIsProcessUploading = false;

    /**
     * Filled with the uniqueIds of synced local media by onSyncAllFileStart or
     * onStartSyncSimplifyInfo. Each id seen in cloud data is removed from the set. The ids left at
     * the end of the download are passed to clearCloudDataNotExist, and onSyncGeneralCompleted
     * empties the set.
     */
    private Set<String> mAllUniqueIds = new HashSet<>(0);
    /**
     * Reset to false at each file-info start and set true only by onSyncAllFileStart on a
     * never-synced device. It is one of the three flags passed to isUpdateCloudVersion.
     */
    private boolean mIsSyncAll = false;
    /**
     * Reset to true by onDownloadGeneralAlbumInfoStart and overwritten by each non-empty album
     * list. It is read when deciding whether to commit the new cloud version.
     */
    private boolean mIsSyncAlbumSuccess = true;
    /**
     * Reset to true at each file-info start. Any batch that fails to be handled sets it to false,
     * and nothing sets it back until the next start.
     */
    private boolean mIsSyncFileSuccess = true;
    /**
     * Set true only by a successful lock result (code 0). It is forced false when a modify result
     * fails. While it is false, getDeletedGeneralAlbums skips updateEmptyAlbums.
     */
    private boolean mIsModifySuccess = true;
    /**
     * Reset to true at the start of a snapshot sync and ANDed with each detail batch's failure
     * check. It is returned as-is by isDetailedInfoSuccess.
     */
    private boolean mIsQuerySnapshotSuccess = true;
    /**
     * True when getGeneralVersion found no stored version row. It is reported with the sync result
     * in onSyncGeneralCompleted.
     */
    private boolean isSyncFirst = false;

    /**
     * Holds one entry per non-empty file batch, queued on the SDK thread in the order the batches
     * were delivered. Each entry carries the batch's recycle flag, offset and cursor. The head is
     * the only batch whose cursor may be persisted next.
     */
    private Queue<Pair<Boolean, SyncPrecondition>> mAsyncOffsetQueue = new ConcurrentLinkedQueue<>();
    /**
     * Holds the offsets of batches whose workers finished while an earlier batch was still at the
     * queue head. The set is sorted ascending, so first() is the smallest waiting offset; equal
     * offsets collapse into one entry.
     */
    private TreeSet<Integer> mWaitQueue = new TreeSet<>();
    /**
     * Guards the offset queue, the wait set and mAllUniqueIds, all of which several executor
     * workers touch at the same time.
     */
    private final Object mLock = new Object();
    /**
     * The SDK's sync thread is one party, and each batch handed to sExecutor is another until it
     * has been handled, so onDownloadSyncGeneralSuccess waits for the batches delivered before it.
     */
    private final Phaser mPendingBatches = new Phaser(1);

    @Override
    public void onBindServiceResult(boolean result) {
        // Stores the bind result in CloudAlbumSdkHelper before anything else, so other code sees
        // the new binding state before the follow-up work below runs.
        LOG.i("onBindServiceResult result:" + result);
        CloudAlbumSdkHelper.setBindServiceResult(result);
        if (result) {
            // Records the time of a successful connection so CloudAlbumSyncRetryHelper can time
            // its retries from it.
            CloudAlbumSyncRetryHelper.setServiceConnectTime();
            // if there are image download tasks not executable when it's down, execute again
            FaImageDownloadManager.getInstance().checkDownloadTask();
        } else {
            // service connection failed
            CloudDftUtil.getInstance().report(5, 500, "ret=" + result);
        }
    }

    @Override
    public void onServiceDisconnected() {
        LOG.i("onServiceDisconnected");
        // Clears the binding, tells the retry helper, auto-pauses downloading files, resets the
        // sync SDK helper and resets the prompt state, so a later bind starts again from a clean
        // state.
        CloudAlbumSdkHelper.resetCloudBindService();
        CloudAlbumSyncRetryHelper.handleServiceDisconnect();
        CloudMediaDownloadUtils.updateFilesForAutoPause(true);
        CloudSyncSdkHelper.reset();
        CloudSyncState.resetSyncPromptState();
    }

    @Override
    public void onSyncStrategyStateChanged(int netWork, int cloudState) {
        LOG.i("onSyncStrategyStateChanged syncState=" + netWork + " state=" + cloudState);
        CloudSyncState.updateSyncStrategyState(cloudState);
        // The download context only reacts to the new network and cloud state when memory
        // optimization is not supported.
        if (!PhotoShareUtils.isMemoryOptimizeSupport()) {
            DownLoadContext.getInstance().dealCloudStateChange(netWork, cloudState, true);
        }
    }

    /**
     * stop download task with the given cloud state
     *
     * @param cloudState cloud state
     */
    @Override
    public void stopDownloadTask(int cloudState) {
        // Uses the same handler as onSyncStrategyStateChanged but with a fixed network value of 1,
        // and it runs whether or not memory optimization is supported.
        DownLoadContext.getInstance().dealCloudStateChange(1, cloudState, true);
    }

    @Override
    public void onDisableStateChanged(int netWorkConnected, long leftTime, int isCloudUserBlocked) {
        LOG.d("CloudDisableManager on disable state changed");
        CloudDisableManager.getInstance().updateCloudDisableState(null, netWorkConnected, leftTime, isCloudUserBlocked);
    }

    @Override
    public void onQueryDisableStateFailed(int code) {
        LOG.i("onQueryDisableStateFailed code=" + code);
    }

    @Override
    public void onCloudDataCleared(String tempVersion) {
        LOG.i("onCloudDataCleared clearVersion=" + tempVersion);
        // Clearing runs asynchronously in ClearCloudDataService, started with the CLEAR_DATA
        // action. Any cloud thumbnail restore in progress is stopped as well. The temp version is
        // only logged.
        Intent clearServiceState = new Intent("com.huawei.gallery.photoshare.action.CLEAR_DATA");
        clearServiceState.setClass(GalleryUtils.getContext(), ClearCloudDataService.class);
        ClearCloudDataService.getInstance().startAsyncService(clearServiceState);
        FullCloneRestoreManager.getInstance().stopCloudThumbRestore(GalleryUtils.getContext());
    }

    @Override
    public void onSyncUserConfirm(int type) {
        LOG.i("onSyncUserConfirm confirmType=" + type);
        // Type 0 retries the sync or upload. Type 1 first marks the upload to continue and then
        // resumes. Any other value is only logged.
        switch (type) {
            case 0:
                CloudSyncState.retrySyncOrUpload();
                break;
            case 1:
                CloudSyncState.setUploadContinue(true);
                CloudSyncState.continueSyncOrUpload();
                break;
            default:
                LOG_GENERAL.w("wrong sync confirm type " + type);
        }
    }

    /**
     * Record album download info when start sync.
     *
     * @return the album's download status, cursor, tempVersion info.
     */
    @Override
    public SyncPrecondition getSyncPrecondition() {
        // When isCloudNormandyVersion is true the transfer is always treated as complete.
        // Otherwise the value comes from the preference that onFileTransferStatusUpdate writes.
        boolean isFileTransferComplete = !PhotoShareUtils.isCloudNormandyVersion()
                ? CloudAlbumSdkCallbackUtils.getPreferenceValue("cloud_state", "transfer_state") : true;
        // Marks the general sync state as 0 for the run that is starting. onSyncGeneralCompleted
        // later sets it to 1 on success or 2 on failure.
        CloudAlbumSdkCallbackUtils.setGeneralCloudSyncState(0);
        Optional<SyncPrecondition> dataOptional = CloudAlbumSdkCallbackUtils.getCloudSyncTempData();
        // With no saved temp data the SDK gets empty version and cursors and zero offsets, so the
        // download starts from the beginning.
        if (!dataOptional.isPresent()) {
            LOG_GENERAL.i("getSyncPrecondition return init data, transferState=" + isFileTransferComplete);
            return new SyncPrecondition(isFileTransferComplete, "", 0, 0, "", "");
        }
        SyncPrecondition data = dataOptional.get();
        // Saved temp data keeps its temp version, cursors and offsets so the SDK can resume. Only
        // the transfer flag is replaced with the current value.
        data.setFileTransferComplete(isFileTransferComplete);

        LOG_GENERAL.i("getSyncPrecondition transfer state:" + data.isFileTransferComplete() + ", tempVersion="
                + data.getTempVersion() + ", cursor=" + data.getCursor()
                + ", recycleCursor=" + data.getRecycleCursor() + ", offset=" + data.getOffset()
                + ", recycleOffset=" + data.getRecycleOffset());
        return data;
    }

    /**
     * called when status of whether sync is completed or not is updated
     *
     * @param isTransferComplete true if the file transfer is completed
     */
    @Override
    public void onFileTransferStatusUpdate(boolean isTransferComplete) {
        // Persisted so the next getSyncPrecondition can report it. An incomplete transfer also
        // notifies the sync helper that a transfer is in progress.
        CloudAlbumSdkCallbackUtils.setPreferenceValue("cloud_state", "transfer_state", isTransferComplete);
        LOG_GENERAL.i("onFileTransferStatusUpdate state:" + isTransferComplete);
        if (!isTransferComplete) {
            CloudAlbumSyncHelper.getsInstance().onTransferDoing();
        }
    }

    /**
     * get version of general album and file data
     *
     * @return cloud version
     */
    @Override
    public CloudAlbumVersion getGeneralVersion() {
        CloudAlbumVersion cloudVersion;
        // A missing version row means the device has never stored a general version, so this
        // counts as a first sync.
        Optional<GalleryCloudAlbumVersion> versionOptional = GalleryCloudAlbumVersion.query();
        if (!versionOptional.isPresent()) {
            isSyncFirst = true;
            // The placeholder version has empty strings and -1, which tells the SDK there is no
            // local version.
            cloudVersion = new CloudAlbumVersion("", "", -1, "");
        } else {
            isSyncFirst = false;
            cloudVersion = CloudDataConverter.getCloudAlbumVersion(versionOptional.get().getValues());
        }
        LOG_GENERAL.i("getGeneralVersion " + cloudVersion);
        // An empty album version means a first sync or a reset. The reset flag is cleared and
        // power genie is told a sync is starting. The matching stop call is made in
        // onDownloadSyncGeneralSuccess or onSyncGeneralCompleted once an album version exists.
        if (TextUtils.isEmpty(cloudVersion.getAlbumVersion())) {
            LOG.i("set KEY_RESET_CLOUD_VERSION false when getGeneralVersion empty");
            SharePreferenceUtils.putBoolean(GalleryUtils.getContext(),
                    "reset_cloud_version", false);
            CloudAlbumSyncHelper.getsInstance().tellPowergenieStartSync();
        }
        // Sets synchronize_key to true for the duration of the sync; onSyncGeneralCompleted sets
        // it back to false. The start time recorded here is used for the duration reported at
        // completion.
        CloudAlbumSdkCallbackUtils.setPreferenceValue("cloud_state", "synchronize_key", true);
        CloudAlbumSdkCallbackUtils.setStartSyncTime();
        return cloudVersion;
    }

    /**
     * called when start to download general album info from cloud,
     * used to reset mIsSyncAlbumSuccess
     */
    @Override
    public void onDownloadGeneralAlbumInfoStart() {
        LOG_GENERAL.i("onDownloadGeneralAlbumInfoStart");
        mIsSyncAlbumSuccess = true;
    }

    /**
     * called when download general album info from cloud
     *
     * @param albumList general album data list
     */
    @Override
    public void onGeneralAlbumListUpdated(List<GeneralAlbumData> albumList) {
        // An empty or null list returns before the flag is touched, so it keeps the value from the
        // last non-empty list or from the start callback.
        if (albumList == null || 0 == albumList.size()) {
            LOG_GENERAL.e("onGeneralAlbumListUpdated with null list");
            return;
        }

        // Shows the 902 prompt only when no upload is running, so an upload prompt stays on
        // screen.
        if (!mIsProcessUploading) {
            CloudSyncState.updateSyncPromptStatus(902);
        }
        LOG_GENERAL.i("onGeneralAlbumListUpdated albumList size:" + albumList.size());

        // print each item info in album list
        for (GeneralAlbumData info : albumList) {
            LOG_GENERAL.i("GeneralAlbumData " + PrintInfoUtils.printAlbumDataSafely(info));
        }

        // The flag is assigned, not combined. If several album lists arrive in one sync, the value
        // comes from the last one handled.
        mIsSyncAlbumSuccess = CloudDataDownloadHandlerUtils.handleCloudAlbumDataDownload(albumList);
        if (!mIsSyncAlbumSuccess) {
            LOG_GENERAL.e("onGeneralAlbumListUpdated FAIL");
        }
    }

    /**
     * get all general albums in local cloud album db,
     * this data will be returned to cloud sdk, which determine in cloud what albums should delete
     *
     * @return all general album ids
     */
    @Override
    public List<String> getAllGeneralAlbums() {
        // The SDK compares these ids with the cloud side to decide which albums to delete.
        List<String> albumIds = CloudAlbumSdkCallbackUtils.getAllGeneralAlbumsId();
        LOG_GENERAL.i("getAllGeneralAlbums albumIds =" + albumIds);
        return albumIds;
    }

    /**
     * called when start to download general album's file info from cloud
     */
    @Override
    public void onDownloadGeneralFileInfoStart(String sessionId, String version) {
        LOG_GENERAL.i("onDownloadGeneralFileInfoStart sessionId=" + sessionId + ", cloudVersion=" + version);
        // save download session id
        CloudAlbumSdkCallbackUtils.setGeneralSession(sessionId);
        CloudLocalSyncService.onDownloadSyncGeneralDataStart();
        if (TextUtils.isEmpty(version)) {
            LOG_GENERAL.w("cloud temp version is empty when start download general file info");
        }

        // when sync file data, reset sync flags
        mIsSyncAll = false;
        mIsSyncFileSuccess = true;
        // Reads the temp version saved by an earlier, possibly interrupted, session so it can be
        // compared with the one the cloud reports now.
        Optional<SyncPrecondition>  dataOptional = CloudAlbumSdkCallbackUtils.getCloudSyncTempData();
        String lastTempVersion = "";
        if (dataOptional.isPresent()) {
            SyncPrecondition data = dataOptional.get();
            lastTempVersion = data.getTempVersion();
        }
        // A non-empty version that differs from the saved one (compared ignoring case) is written
        // through updateCloudSyncTempData with type 3, offset 0 and an empty cursor. When the
        // version matches, the saved cursors are left untouched.
        if (!TextUtils.isEmpty(version) && !version.equalsIgnoreCase(lastTempVersion)) {
            CloudAlbumSdkCallbackUtils.updateCloudSyncTempData(version, 3, 0, "");
        }
        // clean queue
        mAsyncOffsetQueue.clear();
        // Clearing both structures discards batch entries from an earlier session, so their
        // offsets cannot hold back cursor writes for the new one.
        mWaitQueue.clear();
    }

    /**
     * called when sync all data of a album
     */
    @Override
    public void onSyncAllFileStart() {
        // Only a device that has never synchronized takes the full-sync path. On later syncs the
        // uniqueId set stays as it is.
        if (!PhotoShareUtils.hasNeverSynchronizedCloudData()) {
            LOG_GENERAL.w("onSyncAllFileStart but not first sync");
            return;
        }
        LOG_GENERAL.i("onSyncAllFileStart");
        // Takes a snapshot of every synced local uniqueId. Batches remove the ids they deliver,
        // and the remaining ids are handed to clearCloudDataNotExist when the download succeeds.
        mAllUniqueIds = GalleryMediaUtils.queryGalleryMediaValues(PhotoShareUtils.SYNCED_ITEM_CLAUSE, "uniqueId");
        mIsSyncAll = true;
    }

    /**
     * called when download general album's file info from cloud
     * multi-thread
     * @param fileList     file data list
     * @param total        count for sync all
     * @param offset       next offset
     * @param cursor       next cursor
     * @param isRecycle    mark it is in recycle bin or not
     * @param current      current count for sync all
     */
    @Override
    public void onGeneralFilesUpdated(List<FileData> fileList, long current, long total,
            boolean isRecycle, int offset, String cursor) {
        // An empty batch returns before it is queued or registered, so it can neither block cursor
        // ordering nor delay the wait in onDownloadSyncGeneralSuccess.
        if (fileList == null || fileList.size() == 0) {
            LOG_GENERAL.e("onGeneralFilesUpdated fileList size=0");
            return;
        }
        // The entry is queued on the SDK's thread before the task is submitted, so queue order
        // matches delivery order regardless of which worker finishes first.
        mAsyncOffsetQueue.add(new Pair<>(isRecycle, new SyncPrecondition(false, null, offset, 0, cursor, null)));
        // Registering before execute ensures the Phaser already counts this batch if
        // onDownloadSyncGeneralSuccess starts waiting while the task is still queued.
        mPendingBatches.register();
        sExecutor.execute(() -> {
            if (!mIsProcessUploading) {
                CloudSyncState.updateSyncPromptStatus(902);
            }
            LOG_GENERAL.i("onGeneralFilesUpdated fileList size=" + fileList.size() +
                    ", " + current + "/" + total + ", isRecycle=" + isRecycle + ", offset="
                    + offset + ":" + cursor);

            if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
                int index = 0;
                for (FileData fileInfo : fileList) {
                    LOG_GENERAL.i(index++ + ":" + PrintInfoUtils.getPrintInfo(fileInfo));
                }
            }
            // Removes the batch's ids from the set of ids about to be cleared before the files
            // themselves are written.
            clearCloudExistedUniqueId(fileList);

            // A single failing batch makes the whole file download count as failed. Later
            // successes do not restore the flag.
            boolean isFileSuccess = CloudDataDownloadHandlerUtils.handleCloudFileDataDownload(fileList, isRecycle);
            if (!isFileSuccess) {
                mIsSyncFileSuccess = false;
                LOG_GENERAL.e("onGeneralFilesUpdated FAIL");
            }
            // The cursor is saved only after the batch's data has been handled, so a persisted
            // resume point never lies past data that was not written.
            updateCursor(isRecycle, offset, cursor);
            updateHideValues(fileList);
            // Reports this part as done and lets first-sync power control recheck its usage after
            // each batch.
            CloudAlbumSdkCallbackUtils.onDownloadSyncGeneralPartDone();
            FirstSyncPowerControl.getInstance().checkIfNeedPowerUsing();
            // Arrives last, after all the batch's work, so the waiting success callback sees every
            // file, flag and id change from this batch.
            mPendingBatches.arriveAndDeregister();
        });
    }

    // update offset&cursor
    private void updateCursor(boolean isRecycle, int offset, String cursor) {
        // Example: batches with offsets 100, 200 and 300 are queued in that order. If 300 finishes
        // first, the head is 100, so 300 goes into the wait set. When 100 finishes, its cursor is
        // written and polled; the loop then sees head 200, which is not 300, and stops. When 200
        // finishes, it is written, and the loop finds head 300 equal to the smallest waiting
        // offset, writes 300's queued cursor and removes it from both structures.
        synchronized (mLock) {
            // The queue is empty after a new session has cleared it, so a worker that is still
            // finishing from an old session writes nothing.
            if (mAsyncOffsetQueue == null || mAsyncOffsetQueue.isEmpty()) {
                return;
            }
            // when peek offset equal to parameter offset, update cursor, else wait so cursors are written in order
            if (mAsyncOffsetQueue.peek().second.getOffset() != offset) {
                mWaitQueue.add(offset);
                return;
            }
            // Type 2 is written for a recycle-bin batch and type 1 for a normal batch, together
            // with this batch's offset and cursor.
            CloudAlbumSdkCallbackUtils.updateCloudSyncTempData("",
                    (isRecycle ? 2 : 1), offset, cursor);
            mAsyncOffsetQueue.poll();
            while (!mWaitQueue.isEmpty() && !mAsyncOffsetQueue.isEmpty()) {
                // The TreeSet yields the smallest waiting offset, which is compared with the queue
                // head. A worker can only be drained here if its offset is next in delivery order.
                int waitOffset = mWaitQueue.first();
                Pair<Boolean, SyncPrecondition> precondition = mAsyncOffsetQueue.peek();
                int peekOffset = precondition.second.getOffset();
                if (waitOffset != peekOffset) {
                    break;
                }
                // A waiting batch's own parameters are gone, so its recycle flag and cursor are
                // taken from the queued entry recorded when it arrived.
                Boolean waitRecycleSign = precondition.first;
                CloudAlbumSdkCallbackUtils.updateCloudSyncTempData("", (waitRecycleSign
                                ? 2 : 1), peekOffset,
                        precondition.second.getCursor());
                mAsyncOffsetQueue.poll();
                mWaitQueue.pollFirst();
            }
        }
    }

    // update hidden recovery values of media in the hidden album
    private void updateHideValues(List<FileData> fileList) {
        // Collects uniqueIds only while the hidden-album cancel state is set, and only for files
        // whose album id is default-album-4. Files with an empty album id are skipped.
        List<String> uniqueIdList = new ArrayList<>();
        for (FileData file : fileList) {
            if (TextUtils.isEmpty(file.getAlbumId())) {
                LOG.d("uniqueId is null");
                continue;
            }
            boolean isShare = HideUtils.getInstance().isHiddenAlbumCancel() && "default-album-4".equals(
                    file.getAlbumId());
            if (isShare) {
                uniqueIdList.add(file.getUniqueId());
            }
        }
        if (!uniqueIdList.isEmpty()) {
            // The ids are matched with an IN clause, and the media rows found are handed to
            // HideUtils to update their hidden recovery values.
            List<GalleryMedia> list = GalleryMediaUtils.query(getWhereClause(uniqueIdList), null, null);
            HideUtils.getInstance().updateHiddenRecoveryValues(list);
        }
    }

    private static String getWhereClause(List<String> uniqueIdList) {
        // Example: ids a and o'b produce uniqueId in ('a','o''b') followed by a space. An empty
        // list returns an empty string, but updateHideValues never calls this with an empty list.
        int size = uniqueIdList.size();
        if (size == 0) {
            LOG.d("uniqueIdList isEmpty");
            return "";
        }
        StringBuffer sbfSql = new StringBuffer("uniqueId");
        sbfSql.append(" in (");
        for (int i = 0; i < size; i++) {
            // escape quotes so the id stays a single SQL string literal
            sbfSql.append("'").append(uniqueIdList.get(i).replace("'", "''")).append("'");
            // The last id closes the parenthesis; every other id is followed by a comma.
            if (i == size - 1) {
                sbfSql.append(") ");
            } else {
                sbfSql.append(",");
            }
        }
        return sbfSql.toString();
    }

    private void clearCloudExistedUniqueId(List<FileData> fileList) {
        // Runs under mLock because several batch workers remove ids from the shared HashSet at
        // once.
        synchronized (mLock) {
            // The set is empty outside the full-sync and snapshot paths, so there is nothing to
            // remove.
            if (mAllUniqueIds.size() <= 0) {
                return;
            }

            for (FileData fileInfo : fileList) {
                String uniqueId = fileInfo.getUniqueId();
                if (TextUtils.isEmpty(uniqueId)) {
                    continue;
                }
                mAllUniqueIds.remove(uniqueId);
            }
        }
    }

    /**
     * called when succeed in downloading all general album and file data
     *
     * @param version new version
     */
    @Override
    public void onDownloadSyncGeneralSuccess(CloudAlbumVersion version) {
        // The batches' workers may still be queued: their files, results and ids come first.
        mPendingBatches.arriveAndAwaitAdvance();
        // A null version skips the version commit and the temp-data clearing. The cleanup that
        // follows still runs either way.
        if (version == null) {
            LOG_GENERAL.e("onDownloadSyncGeneralSuccess same version");
        } else {
            // The new version is stored only when isUpdateCloudVersion accepts the full-sync,
            // album and file flags gathered during this download.
            if (CloudAlbumSdkCallbackUtils.isUpdateCloudVersion(mIsSyncAll, mIsSyncAlbumSuccess, mIsSyncFileSuccess)) {
                LOG_GENERAL.i("onDownloadSyncGeneralSuccess new version=" + version);
                CloudAlbumSdkCallbackUtils.onCloudVersionUpdated(version);
            } else {
                LOG_GENERAL.e("onDownloadSyncGeneralSuccess sync fail to update version");
            }
            // Once a non-empty album version arrives, the power genie sync started in
            // getGeneralVersion is ended and the general data is marked downloaded for the
            // classify merge service.
            if (!TextUtils.isEmpty(version.getAlbumVersion())) {
                CloudAlbumSyncHelper.getsInstance().tellPowergenieStopSync();
                ClassifyDataMergeService.setGeneralDataDownloaded(GalleryUtils.getContext());
            }
            // The temp data is cleared even when the version was not committed, so the next
            // getSyncPrecondition starts without resume cursors.
            CloudAlbumSdkCallbackUtils.clearCloudSyncTempData();
        }
        if (HideUtils.getInstance().isNeedMoveToHiddenAlbum()) {
            // A pending move into the hidden album is advanced to state 2, and the hidden-album
            // cancel flag is cleared for the next sync.
            HideUtils.getInstance().setMoveToHiddenAlbumState(2);
        }
        HideUtils.getInstance().setHiddenAlbumCancel(false);
        CloudSyncErrorManager.getInstance().clearDownloadThumbFailCount(3);
        // Removes local data whose ids never showed up in the cloud download. The set is empty
        // unless the full-sync or snapshot path filled it.
        CloudAlbumSdkCallbackUtils.clearCloudDataNotExist(mAllUniqueIds);
        CloudAlbumSdkCallbackUtils.onDownloadSyncGeneralDone();
        CloudLocalSyncService.onDownloadSyncGeneralDataEnd();
        CloudAlbumSyncHelper.getsInstance().onDownloadSyncGeneralSuccess();
        CloudAlbumSdkCallbackUtils.deleteRedundantFiles();
        CloudDataDownloadHandlerUtils.handleEmptylPathAlbumFiles();
    }

    /**
     * called when count file in cloud
     *
     * @param stat stat
     */
    @Override
    public void onStatCloud(Stat stat) {
        if (stat == null) {
            LOG.e("in onStatCloud : stat is null");
            return;
        }
        // Fills the SDK's Stat object in place with local counts of cloud normal and recycle
        // files.
        int normalCount = CloudAlbumSdkCallbackUtils.getCloudNormalFileCount();
        int recycleFileCount = CloudAlbumSdkCallbackUtils.getCloudRecycleFileCount();
        stat.setCloudNormal(normalCount);
        stat.setCloudRecycle(recycleFileCount);
        LOG_GENERAL.i(String.format(Locale.ROOT,
                "onStatCloud cloudNormalFileCount=: %s ,cloudRecycleFileCount=: %s ",
                normalCount, recycleFileCount));
    }

    /**
     * called when count file in local
     *
     * @param stat stat
     */
    @Override
    public void onStatLocal(Stat stat) {
        if (stat == null) {
            LOG.e("in onStatLocal : stat is null");
            return;
        }
        int localAddedCount = CloudAlbumSdkCallbackUtils.getLocalAddedCount();
        int localUpdatedCount = CloudAlbumSdkCallbackUtils.getLocalUpdatedCount();
        int localDeletedCount = CloudAlbumSdkCallbackUtils.getLocalDeletedCount();
        LOG_GENERAL.i(String.format(Locale.ROOT, "onStatLocal localAddedCount=: %s "
                        + ",localUpdatedCount=: %s ,localDeletedCount=: %s ", localAddedCount,
                localUpdatedCount, localDeletedCount));
        // The local deleted count is stored in the Stat's recycle-updated field.
        stat.setLocalAdded(localAddedCount);
        stat.setLocalUpdated(localUpdatedCount);
        stat.setLocalRecycleUpdated(localDeletedCount);
    }

    /**
     * called at end of a sync data task, to determine whether to continue sync
     *
     * @return true if album or file has data to upload or delete in local
     */
    @Override
    public boolean needSyncUploadGeneral() {
        // Counts albums whose dirty value is not 0, that are cloud or upload-enabled, and that are
        // either marked 4 or contain at least one media row whose recycleFlag is null or outside
        // the listed values. The bound arguments are 0 and 4, in that order.
        int dirtyAlbumCount = GalleryAlbum.queryCount("dirty !=?"
                + " AND (" + "cloud = 1" + " OR " + "uploadStatus = 1" + ")" + " AND "
                + "(dirty =? OR EXISTS (SELECT 1 FROM gallery_media WHERE relative_bucket_id = relativeBucketId"
                + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)))",
                new String[]{String.valueOf(0), String.valueOf(4)});
        if (dirtyAlbumCount > 0) {
            LOG_GENERAL.i(dirtyAlbumCount + " albums need upload");
            return true;
        }

        // A file needs work if any of these holds: dirty is 1 or 32 inside an upload album; dirty
        // is neither 0 nor 1 inside a cloud album whose dirty is 0 or 2; recycleFlag is -1 to -4;
        // or dirty is 64.
        int dirtyFileCount = GalleryMediaUtils.queryCount(
                "((dirty =? OR dirty =? )" + " AND " + PhotoShareUtils.INCLUDE_UPLOAD_ALBUM_CLAUSE + ")" + " OR "
                        + "(dirty!= ? AND dirty != ? AND relative_bucket_id IN (SELECT relativeBucketId FROM gallery_album WHERE cloud = 1 AND dirty IN (0,2)))" + " OR "
                        + "(recycleFlag IN (-1, -2, -3, -4))" + " OR "
                        + "(dirty = ?" + ")",
                new String[]{String.valueOf(1), String.valueOf(32),
                        String.valueOf(0), String.valueOf(1),
                        String.valueOf(64)});

        // Albums are checked first, so the method returns true without the file query when any
        // album is pending.
        if (dirtyFileCount > 0) {
            LOG_GENERAL.i(dirtyFileCount + " files need upload");
            return true;
        }

        LOG_GENERAL.i("no files need upload");
        return false;
    }

    /**
     * called when operation delete or update has result
     *
     * @param code 0: success, other: fail
     */
    @Override
    public void onLockResult(int code) {
        LOG_GENERAL.i("onLockResult result=" + code);
        // Only success sets the flag. A failure code leaves it as it was.
        if (code == 0) {
            mIsModifySuccess = true;
        }
    }

    /**
     * get added album info list, the info is required to create a cloud album
     *
     * @param limit max album count
     * @return general album info list
     */
    @Override
    public List<GeneralAlbumData> getCreatedGeneralAlbums(int limit) {
        // Selects albums with dirty 1 that are upload-enabled, cloud, or hold media with dirty 64,
        // and that also contain at least one media row not excluded by the recycleFlag list.
        String where = "dirty = ?"
                + " AND (uploadStatus = 1"
                + " OR cloud = 1 OR "
                + "EXISTS (SELECT 1 FROM gallery_media WHERE relative_bucket_id = relativeBucketId AND dirty = ?)" + ")";

        where += " AND EXISTS (SELECT 1 FROM gallery_media WHERE relative_bucket_id = relativeBucketId"
                + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL))";

        // Albums that failed to be created earlier in this sync are excluded until
        // handleSyncComplete clears the buffer. The buffer text is placed directly into the NOT IN
        // list.
        if (CloudSyncErrorManager.getInstance().getCreateAlbumFailBuffer().length() > 0) {
            where += " AND albumId NOT IN (" + CloudSyncErrorManager
                    .getInstance().getCreateAlbumFailBuffer() + ")";
        }
        String[] whereArgs = {String.valueOf(1),
                String.valueOf(64)};
        List<GeneralAlbumData> albumDatas = CloudAlbumSdkCallbackUtils.getGeneralAlbums(
                where, whereArgs, limit);
        List<GeneralAlbumData> filteredAlbums = new ArrayList<>(0);
        List<GeneralAlbumData> systemAlbums = new ArrayList<>(0);
        List<GeneralAlbumData> invalidAlbums = new ArrayList<>(0);

        // The limit applies to the query, so after invalid albums are dropped fewer than limit
        // albums may be returned. Invalid albums go to handleInvalidAlbums instead of the SDK.
        for (GeneralAlbumData data : albumDatas) {
            if (CloudAlbumSdkCallbackUtils.isAlbumDataInvalidForUpload(data)) {
                invalidAlbums.add(data);
                continue;
            }

            // Albums that isCloudSystemAlbum accepts are placed first. The rest, gathered in
            // systemAlbums, are appended after them, each group keeping its query order.
            if (PhotoShareDataUtils.isCloudSystemAlbum(data.getAlbumId())) {
                filteredAlbums.add(data);
            } else {
                systemAlbums.add(data);
            }
        }
        if (systemAlbums.size() > 0) {
            filteredAlbums.addAll(systemAlbums);
        }

        CloudAlbumSdkCallbackUtils.handleInvalidAlbums(invalidAlbums);
        LOG_GENERAL.i("getCreatedGeneralAlbums albumData size = " + filteredAlbums.size());
        for (GeneralAlbumData data : filteredAlbums) {
            LOG_GENERAL.i(PrintInfoUtils.printAlbumDataSafely(data));
        }
        if (filteredAlbums.size() > 0) {
            CloudSyncState.updateSyncPromptStatus(902);
        }
        return filteredAlbums;
    }

    /**
     * called when collecting of album created or rename or share is finished
     *
     * @param limit max album count
     * @return album info list
     */
    @Override
    public List<GeneralAlbumData> getModifiedGeneralAlbums(int limit) {
        // With the bound argument 2, the dirty = ? and dirty IN (0,2) terms together select only
        // cloud albums whose dirty value is 2.
        String where = "dirty = ?" + " AND " + "cloud = 1";
        where += " AND dirty IN (0,2)";
        // Albums whose modification already failed in this sync are skipped until the buffer is
        // cleared at sync completion.
        if (CloudSyncErrorManager.getInstance().getModifyAlbumFailBuffer().length() > 0) {
            where += " AND albumId NOT IN (" + CloudSyncErrorManager
                    .getInstance().getModifyAlbumFailBuffer() + ")";
        }
        String[] whereArgs = { String.valueOf(2), };
        List<GeneralAlbumData> albumDatas = CloudAlbumSdkCallbackUtils.getGeneralAlbums(where,
                whereArgs, limit);

        LOG_GENERAL.i("getModifiedGeneralAlbums albumDatas size = " + albumDatas.size());
        for (GeneralAlbumData data : albumDatas) {
            LOG_GENERAL.i("album info " + PrintInfoUtils.printAlbumDataSafely(data));
            // The album type is cleared on each returned album before it is handed to the SDK for
            // the modify request.
            data.setAlbumType(null);
        }
        if (albumDatas.size() > 0) {
            CloudSyncState.updateSyncPromptStatus(902);
        }
        return albumDatas;
    }

    /**
     * called when someone album deleted
     *
     * @param limit max album count
     * @return album ids
     */
    @Override
    public List<String> getDeletedGeneralAlbums(int limit) {
        // Empty albums are updated only when no file modify result has failed since the last
        // successful lock result.
        if (mIsModifySuccess) {
            CloudAlbumSdkCallbackUtils.updateEmptyAlbums();
        }
        // An album marked 4 in the cloud is offered for deletion only after none of its synced
        // media has a non-zero dirty value, so deletion waits for its pending file changes.
        String where = "dirty = ?" + " AND " + "cloud = 1"
                + " AND NOT EXISTS (SELECT 1 FROM gallery_media"
                + " WHERE relative_bucket_id"
                + " = relativeBucketId"
                + " AND dirty != 0 AND " + PhotoShareUtils.SYNCED_ITEM_CLAUSE + ")";

        if (CloudSyncErrorManager.getInstance().getDeleteAlbumFailBuffer().length() > 0) {
            where += " AND albumId NOT IN (" + CloudSyncErrorManager
                    .getInstance().getDeleteAlbumFailBuffer() + ")";
        }
        String[] whereArgs = {String.valueOf(4), };
        List<GeneralAlbumData> albumDatas = CloudAlbumSdkCallbackUtils.getGeneralAlbums(where, whereArgs, limit);

        LOG_GENERAL.i("getDeletedGeneralAlbums albumData size = " + albumDatas.size());
        List<String> albumIds = new ArrayList<>(0);

        for (GeneralAlbumData data : albumDatas) {
            // Null entries are skipped, so the returned ids can be fewer than the albums queried.
            if (data == null) {
                continue;
            }

            albumIds.add(data.getAlbumId());
            LOG_GENERAL.i("album id: " + PrintInfoUtils.printAlbumDataSafely(data));
        }
        if (albumDatas.size() > 0) {
            CloudSyncState.updateSyncPromptStatus(902);
        }
        return albumIds;
    }

    /**
     * called when operation album created or rename or delete finished
     *
     * @param result result
     * @param type   operation type: 0: create, 1: rename, 2: delete
     */
    @Override
    public void onGeneralAlbumUpdateResult(List<AlbumUpdatedResult> result, int type) {
        if (result == null || result.size() == 0) {
            LOG_GENERAL.e("onGeneralAlbumUpdateResult with empty result");
            return;
        }

        LOG_GENERAL.i("onGeneralAlbumUpdateResult size=" + result.size() + ", type=" + type);

        List<AlbumUpdatedResult> success = new ArrayList<>(0);
        List<AlbumUpdatedResult> fail = new ArrayList<>(0);
        // Splits the results by isSuccess. Type 0 goes to the create handler, 1 to the update
        // handler and 2 to the delete handler; any other type is only logged.
        for (AlbumUpdatedResult singleResult : result) {
            if (singleResult.isSuccess()) {
                success.add(singleResult);
                continue;
            }
            fail.add(singleResult);
            LOG_GENERAL.i("album update fail:" + PrintInfoUtils.printAlbumUpdateResult(singleResult));
        }
        LOG_GENERAL.i("success num: " + success.size() + ", fail num: " + fail.size());
        switch (type) {
            case 0:
                CloudResultHandlerUtils.handleGeneralAlbumCreateResult(success, fail);
                break;
            case 1:
                CloudResultHandlerUtils.handleGeneralAlbumUpdateResult(success, fail);
                break;
            case 2:
                CloudResultHandlerUtils.handleGeneralAlbumDeleteResult(success, fail);
                break;
            default:
                LOG.e("error operation type of onGeneralAlbumUpdateResult");
                break;
        }
    }

    /**
     * called when new file is created in local
     *
     * @param limit file count
     * @return file data list
     */
    @Override
    public List<FileData> getCreatedGeneralFiles(int limit) {
        // A disabled cloud or full cloud space returns an empty list, so the SDK uploads nothing
        // in this round.
        if (CloudDisableManager.getInstance().isCloudDisabled()) {
            LOG_GENERAL.i("cloud disable, no upload ...");
            return Collections.emptyList();
        }
        if (CloudSyncState.isCloudSpaceFull()) {
            LOG_GENERAL.i("cloud space full, no upload");
            return Collections.emptyList();
        }
        // The space-full cache is cleared once the space check has passed. The copy path does the
        // same.
        CloudSyncState.setCloudSpaceFullCacheState(false);
        UploadService uploadService = new UploadService();
        List<FileData> fileInfos = uploadService.getUploadFiles(limit).getFileInfoList();

        LOG_GENERAL.i("getCreatedGeneralFiles fileInfos size = " + fileInfos.size());
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            int index = 0;
            for (FileData info : fileInfos) {
                info.setOtype(String.valueOf(0));
                LOG_GENERAL.i(index++ + " : " + PrintInfoUtils.getPrintInfo(info));
            }
        }

        // The power checks run only when files were found. Either one can still return an empty
        // list after the query has run.
        if (fileInfos.size() > 0) {
            if (!CloudSyncPowerSavingUtils.isAllowUploading()) {
                LOG_GENERAL.i("power save, no upload");
                return Collections.emptyList();
            }
            if (DataSyncPowerManager.getInstance().isPowerExhausted()) {
                LOG_GENERAL.i("today power exhausted, no upload");
                return Collections.emptyList();
            }
            // Switches the prompt to 903 when it is not already 903, and marks the upload as
            // running so download callbacks leave the prompt alone.
            if (CloudSyncState.getSyncPromptStatus() != 903) {
                LOG_GENERAL.i("update state upload");
                CloudSyncState.updateSyncPromptStatus(903);
            }
            mIsProcessUploading = true;
            UploadPowerControl.getInstance().beginOperation();
        } else {
            // With nothing to upload, the upload-continue flag set by onSyncUserConfirm type 1 is
            // cleared.
            CloudSyncState.setUploadContinue(false);
        }
        return fileInfos;
    }

    /**
     * called when new cloud copy file data is created in local
     *
     * @param limit file count
     * @return file data list
     */
    @Override
    public List<FileData> getCopiedGeneralFiles(int limit) {
        if (CloudDisableManager.getInstance().isCloudDisabled()) {
            LOG_GENERAL.i("cloud disable, no copy ...");
            return Collections.emptyList();
        }
        if (CloudSyncState.isCloudSpaceFull()) {
            LOG_GENERAL.i("cloud space full, no cloud copy");
            return Collections.emptyList();
        }
        CloudSyncState.setCloudSpaceFullCacheState(false);

        // Selects synced files with dirty 8 and a valid album id that are smaller than the cloud's
        // remaining space and belong to a cloud album whose dirty is 0, 2 or 4.
        String where = "dirty = ?" + " AND " + PhotoShareUtils.SYNCED_ITEM_CLAUSE + " AND "
                + PhotoShareUtils.ALBUM_ID_VALID_CLAUSE + " AND _size < ? AND "
                + "relative_bucket_id IN (SELECT relativeBucketId FROM gallery_album WHERE cloud = 1 AND dirty IN (0,2,4))";

        if (CloudSyncErrorManager.getInstance().getCopyFileFailBuffer().length() > 0) {
            where += " AND _id NOT IN (" + CloudSyncErrorManager
                    .getInstance().getCopyFileFailBuffer() + ")";
        }
        String[] whereArgs = {String.valueOf(8),
                String.valueOf(CloudSyncState.getCloudLeftSpace())};

        // The value 3 selects the copy variant of getGeneralFiles, matching 1 for modify and 2 for
        // delete in the methods below.
        List<FileData> fileInfos = CloudAlbumSdkCallbackUtils.getGeneralFiles(where,
                whereArgs, 3, limit);

        LOG_GENERAL.i("getCopiedGeneralFiles size = " + fileInfos.size());
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            int index = 0;
            for (FileData info : fileInfos) {
                LOG_GENERAL.i(index++ + " : " + PrintInfoUtils.getPrintInfo(info));
            }
        }

        if (fileInfos.size() > 0) {
            CloudSyncState.updateSyncPromptStatus(902);
        } else {
            // When nothing fits and the left space is any value other than Long.MAX_VALUE, the
            // full-space prompt is shown.
            long leftSpace = CloudSyncState.getCloudLeftSpace();
            LOG.w("no cloud copy left space: " + leftSpace);
            if (leftSpace != Long.MAX_VALUE) {
                CloudSyncState.updateCloudFullSpacePrompt();
            }
        }
        return fileInfos;
    }

    /**
     * called when file modified in local, representing move, rename or tag edit
     *
     * @param limit file count
     * @return file data list
     */
    @Override
    public List<FileData> getModifiedGeneralFiles(int limit) {
        // Selects synced files with dirty 2 and a valid album id that are either in a cloud album
        // whose dirty is 0 or 2, or in one of the three listed default album ids.
        String where = "dirty = ?" + " AND " + PhotoShareUtils.SYNCED_ITEM_CLAUSE + " AND "
                + PhotoShareUtils.ALBUM_ID_VALID_CLAUSE
                + " AND (" + "relative_bucket_id IN (SELECT relativeBucketId FROM gallery_album WHERE cloud = 1 AND dirty IN (0,2))"
                + " OR albumId = '"
                + "default-album-9999999999" + "' OR albumId = '"
                + "default-album-3" + "' OR albumId = '"
                + "default-album-4" + "')";

        if (CloudSyncErrorManager.getInstance().getModifyFileFailBuffer().length() > 0) {
            where += " AND uniqueId NOT IN (" + CloudSyncErrorManager
                    .getInstance().getModifyFileFailBuffer() + ")";
        }
        String[] whereArgs = {String.valueOf(2), };

        List<FileData> updateList = CloudAlbumSdkCallbackUtils.getGeneralFiles(where,
                whereArgs, 1, limit);

        LOG_GENERAL.i("getModifiedGeneralFiles size = " + updateList.size());
        int count = 0;
        // With debug logging on, every file is printed. Otherwise the count only covers files in
        // default-album-3 and is used for the log line alone.
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            for (FileData info : updateList) {
                LOG_GENERAL.i(count++ + " : " + PrintInfoUtils.getPrintInfo(info));
            }
        } else {
            for (FileData info : updateList) {
                if ("default-album-3".equalsIgnoreCase(info.getAlbumId())) {
                    count++;
                }
            }
            LOG_GENERAL.i(count + " files move to recycle");
        }

        if (updateList.size() > 0) {
            CloudSyncState.updateSyncPromptStatus(902);
        }
        return updateList;
    }

    /**
     * called when file deleted in local
     */
    @Override
    public List<FileData> getDeletedGeneralFiles(int limit) {
        // Selects synced files with recycleFlag -2 or -4. Files are left out while another row
        // with the same uniqueId still has dirty 8, which is the state getCopiedGeneralFiles picks
        // up.
        String where = "(recycleFlag = ? OR recycleFlag = ?)" + " AND "
                + PhotoShareUtils.SYNCED_ITEM_CLAUSE + " AND " + PhotoShareUtils.ALBUM_ID_VALID_CLAUSE
                + " AND NOT EXISTS (SELECT 1 FROM gallery_media"
                + " AS t2 WHERE t2.dirty = 8 AND t2.uniqueId = gallery_media.uniqueId)";
        // Files whose delete already failed in this sync are excluded by uniqueId until the file
        // fail buffer is cleared.
        if (CloudSyncErrorManager.getInstance().getDeleteFileFailBuffer().length() > 0) {
            where += " AND uniqueId NOT IN (" + CloudSyncErrorManager
                    .getInstance().getDeleteFileFailBuffer() + ")";
        }
        String[] whereArgs = {String.valueOf(-2), String.valueOf(-4)};

        List<FileData> deleteList = CloudAlbumSdkCallbackUtils.getGeneralFiles(where,
                whereArgs, 2, limit);

        LOG_GENERAL.i("getDeletedGeneralFiles fileInfos size = " + deleteList.size());
        int index = 0;
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            for (FileData info : deleteList) {
                LOG_GENERAL.i(index++ + " : " + PrintInfoUtils.getPrintInfo(info));
            }
        }

        if (deleteList.size() > 0) {
            CloudSyncState.updateSyncPromptStatus(902);
        }
        return deleteList;
    }

    /**
     * called when operation upload, modify, delete is done
     *
     * @param result file updated result list
     * @param type   operation type: 0: upload, 1: modify, 2: delete
     */
    @Override
    public void onGeneralFileUpdateResult(List<FileUpdatedResult> result, int type) {
        if (result == null || result.size() == 0) {
            LOG_GENERAL.e("onGeneralFileUpdateResult with empty result");
            return;
        }

        LOG_GENERAL.i("onGeneralFileUpdateResult result size=" + result.size() + ", type=" + type);

        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            for (FileUpdatedResult info : result) {
                LOG_GENERAL.i("result " + PrintInfoUtils.printFileUpdateResult(info));
            }
        }

        switch (type) {
            case 0:
                CloudResultHandlerUtils.handleGeneralFileCreateResult(result);
                break;
            case 1:
                // A failed modify result forces the flag to false. A successful one keeps the
                // current value, so a success cannot undo an earlier failure.
                mIsModifySuccess = !CloudResultHandlerUtils
                        .handleGeneralFileModifyResult(result) ? false : mIsModifySuccess;
                break;
            case 2:
                CloudResultHandlerUtils.handleGeneralFileDeleteResult(result);
                break;
            default:
                LOG_GENERAL.e("error type of onGeneralFileUpdateResult");
                break;
        }
    }

    /**
     * called when file copy to cloud is done
     *
     * @param result file updated result list
     * @param type   operation type
     */
    @Override
    public void onGeneralFileCopyResult(List<FileUpdatedResult> result, int type) {
        if (result == null || result.size() == 0) {
            LOG_GENERAL.e("onGeneralFileCopyResult with empty result");
            return;
        }

        LOG_GENERAL.i("onGeneralFileCopyResult result size=" + result.size() + ", type=" + type);

        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            for (FileUpdatedResult info : result) {
                LOG_GENERAL.i("result " + PrintInfoUtils.printFileUpdateResult(info));
            }
        }

        // Every copy result goes to one handler. The type is only logged.
        CloudResultHandlerUtils.handleGeneralFileCopyResult(result);
    }

    /**
     * called when cloud general data sync complete and there is data uploaded successfully.
     */
    @Override
    public void onUploadSyncGeneralSuccess() {
        LOG_GENERAL.i("onUploadSyncGeneralSuccess");
    }

    /**
     * called when complete a cloud sync task
     *
     * @param result sync completed result
     */
    @Override
    public void onSyncGeneralCompleted(int result) {
        LOG_GENERAL.i("-- onSyncGeneralCompleted code=" + result + " --");
        // Empties the id set so a later sync cannot clear files based on ids from this one.
        mAllUniqueIds.clear();
        // Records 1 for result 0 and 2 for any other code, completing the state set to 0 in
        // getSyncPrecondition.
        CloudAlbumSdkCallbackUtils.setGeneralCloudSyncState((result == 0) ? 1 : 2);
        CloudAlbumSdkCallbackUtils.deleteLocalEmptyAlbums();
        // Buffers and prompts are settled before synchronize_key is cleared and the sync helper is
        // told the general sync stopped.
        handleSyncComplete(result);
        CloudAlbumSdkCallbackUtils.setPreferenceValue("cloud_state", "synchronize_key", false);
        CloudAlbumSyncHelper.getsInstance().onGeneralAlbumSyncStop(result);

        boolean isCloudNormal = false;
        // The stored album version is read again, because onDownloadSyncGeneralSuccess may have
        // committed a new one.
        Optional<GalleryCloudAlbumVersion> versionOptional = GalleryCloudAlbumVersion.query();
        if (versionOptional.isPresent()) {
            CloudAlbumVersion cloudVersion = CloudDataConverter.getCloudAlbumVersion(versionOptional.get().getValues());
            isCloudNormal = !TextUtils.isEmpty(cloudVersion.getAlbumVersion());
        }
        // Power genie is told the sync stopped only when the result is 0 and a non-empty album
        // version is stored.
        if (result == 0 && isCloudNormal) {
            CloudAlbumSyncHelper.getsInstance().tellPowergenieStopSync();
        }
        CloudDftUtil.getInstance().immediateReport();
        long syncStartTime = CloudAlbumSdkCallbackUtils.getStartSyncTime();
        // Reports only when a start time was recorded. Duration is the current time minus that
        // start; for example, a start 5000 ms earlier reports 5000.
        if (syncStartTime > 0) {
            ReportToBigDataUtils.reportSyncResult(1, isSyncFirst,
                    getSyncResultType(result), System.currentTimeMillis() - syncStartTime);
        }
        DataSyncPowerManager.getInstance().startHdcDataSyncAfterCloudSync();
    }

    private void handleSyncComplete(int result) {
        mIsProcessUploading = false;
        // Clearing the fail buffers lets items excluded from the get* queries during this sync be
        // offered again next time.
        CloudSyncErrorManager.getInstance().clearAlbumFailBuffer();
        CloudSyncErrorManager.getInstance().clearFileFailBuffer();
        CloudSyncErrorManager.getInstance().clearThumbAndLCDFailedBuffer();
        CloudSyncErrorManager.getInstance().cleanUploadFileFailWithAttachmentTooLargeErrorCount();
        CloudSyncState.resetCloudLeftSpace();
        // On result 0 or 159, a disabled cloud that has not yet finished a general sync is marked
        // as synced and its media files are checked and downloaded, which happens once because of
        // the flag.
        if ((result == 0
                || result == 159)
                && CloudDisableManager.getInstance().isCloudDisabled()
                && !CloudDisableManager.getInstance().hasGeneralSynced()) {
            LOG.d("CallbackSdkConstants.Result.SDK_SUCCESS start download ");
            CloudDisableManager.getInstance().setGeneralSynced(true);
            CloudDisableManager.getInstance().checkMediaFilesAndDownload(null);
        }

        int netState = CloudSyncState.getSyncStrategyState();
        handleSyncCompleteError(result, netState);
        // Reads the prompt status after the error handling, so a status set there decides the
        // final state chosen in updateSyncState.
        updateSyncState(result, CloudSyncState.getSyncPromptStatus(), netState);
    }

    private void handleSyncCompleteError(int result, int netState) {
        // The error prompts are skipped entirely when isSyncState accepts the current strategy
        // state.
        if (CloudSyncState.isSyncState(netState)) {
            return;
        }
        switch (result) {
            case 33:
                // For code 33, the full-space prompt is shown only when the space-full cache flag
                // is set.
                if (CloudSyncState.getCloudSpaceFullCacheState()) {
                    CloudSyncState.updateCloudFullSpacePrompt();
                }
                break;
            case 107:
            case 1007:
                // For codes 107 and 1007, the prompt is 913 when mobile data sync is supported and
                // enabled in settings, otherwise 901.
                boolean isMobileOn = (CloudStateUtils.isSupportMobileDataSync())
                        && GallerySettings.getBoolean(GalleryUtils.getContext(), "key-mobile-data-sync", false);
                if (isMobileOn) {
                    CloudSyncState.updateSyncPromptStatus(913);
                } else {
                    CloudSyncState.updateSyncPromptStatus(901);
                }
                break;
            case 105:
                CloudSyncState.updateSyncPromptStatus(911);
                // For code 105, the prompt becomes 911. If the cloud is disabled, the
                // save-original status is also updated with the count from queryAnotherFilesCount.
                if (CloudDisableManager.getInstance().isCloudDisabled()) {
                    CloudDisableManager.getInstance().updateSaveOriginalStatus(0,
                            CloudDisableManager.getInstance().queryAnotherFilesCount(null), 0);
                }
                break;
            case 113:
                CloudSyncState.updateCloudFullSpacePrompt();
                break;
            case 37:
                // For code 37, prompt 914 is shown only when some files are still waiting to
                // upload.
                if (GalleryMediaUtils.queryWaitUploadCount() > 0) {
                    CloudSyncState.updateSyncPromptStatus(914);
                }
                break;
            default:
        }
    }

    private void updateSyncState(int result, int statusState, int netState) {
        // Result 155 leaves the prompt unchanged. The first-sync check below runs for every
        // result.
        if (result != 155) {
            boolean hasFileToUpLoad = GalleryMediaUtils.queryWaitUploadCount() > 0;
            boolean isSyncMetedStatus = CloudSyncState.isSyncPromptState(statusState, netState);
            boolean isBatteryPauseUpload = CloudSyncState.isBatteryPauseUploadState();
            boolean isCloudSpaceFull = CloudSyncState.getCloudSpaceFullCacheState();
            // Only prompt states accepted by isSyncPromptState are replaced. A battery pause with
            // files waiting wins first. Next is full space with files waiting to upload or to be
            // cloud-copied. Otherwise the prompt falls back to 910.
            if (isSyncMetedStatus) {
                if (hasFileToUpLoad && isBatteryPauseUpload) {
                    CloudSyncState.updateSyncPromptStatus(904);
                    LOG_GENERAL.d("update to SYNC_STATE_PAUSE_FOR_BATTERY");
                } else if (isCloudSpaceFull
                        && (hasFileToUpLoad
                        || (GalleryMediaUtils.queryWaitCloudCopyCount() > 0))) {
                    CloudSyncState.updateSyncPromptStatus(905);
                    LOG_GENERAL.d("update to SYNC_STATE_PAUSE_FOR_SPACE_TOO_LOW");
                } else {
                    // update from upload to default
                    LOG_GENERAL.d("update to SYNC_STATE_DEFAULT isFileWaitUpLoad = "
                            + hasFileToUpLoad + " isBatteryPauseUploadState = " + isBatteryPauseUpload);
                    CloudSyncState.updateSyncPromptStatus(910);
                }
            }
        }
        // The first-sync flag is cleared only after a successful sync with the cloud photo switch
        // on and cloud data already synchronized.
        if (result == 0
                && PhotoShareUtils.isCloudPhotoSwitchOpen()
                && !PhotoShareUtils.hasNeverSynchronizedCloudData()
                && CloudSyncState.isFirstSync()) {
            CloudSyncState.setFirstSync(false);
        }
    }

    @Override
    public int getLocalFileDataCount() {
        // Counts the synced local media rows for the SDK.
        int count =  GalleryMediaUtils.queryCount(PhotoShareUtils.SYNCED_ITEM_CLAUSE, null);
        LOG_GENERAL.i("getLocalFileDataCount:"+ count);
        return count;
    }

    @Override
    public void onStartSyncSimplifyInfo(boolean isNotify) {
        LOG_GENERAL.i("onStartSyncSimplifyInfo " + isNotify);
        // Starts a snapshot comparison: resets the detail flag and snapshots every synced
        // uniqueId, so ids missing from the cloud snapshots can be cleared later.
        mIsQuerySnapshotSuccess = true;
        mAllUniqueIds = GalleryMediaUtils.queryGalleryMediaValues(PhotoShareUtils.SYNCED_ITEM_CLAUSE, "uniqueId");
    }

    @Override
    public ArrayList<SimplifyInfo> onSimplifyInfoResult(ArrayList<SimplifyInfo> simplifyInfoList) {
        ArrayList<SimplifyInfo> detailedSnapshot = new ArrayList<>(0);
        // An empty or null snapshot list returns an empty list, so no detail is requested.
        if (simplifyInfoList == null || simplifyInfoList.isEmpty()) {
            LOG_GENERAL.w("onSimplifyInfoResult simplifyInfoList size 0");
            return detailedSnapshot;
        }
        LOG_GENERAL.i("onSimplifyInfoResult simplify list size:" + simplifyInfoList.size());
        // get all uniqueId for sample list
        StringBuffer allUniqueIds = new StringBuffer(0);
        for (SimplifyInfo info : simplifyInfoList) {
            String uniqueId = info.getUniqueId();
            if (TextUtils.isEmpty(uniqueId)) {
                LOG_GENERAL.e("null uniqueId in onSimplifyInfoResult");
                continue;
            }
            // removed all snapshots in cloud
            mAllUniqueIds.remove(uniqueId);
            // escape quotes so the id stays a single SQL string literal
            allUniqueIds.append(",").append("'").append(uniqueId.replace("'", "''")).append("'");
        }
        // get local database's SimplifyInfo map which is according to cloud list
        Map<String, SimplifyInfo> simplifyInfoMap = CloudAlbumSdkCallbackUtils.getGeneralSyncedFiles(
                "uniqueId IN (" + allUniqueIds.substring(1) + ")");
        // select simplify info which need request new detail
        List<SimplifyInfo> cloudOnlySimplifies = new ArrayList<>(0);
        // Ids with no local row need full detail. For ids with a local row, detail is requested
        // only when the cloud sdsmtime is present and differs, ignoring case, from the local one.
        for (SimplifyInfo snapshotInfo : simplifyInfoList) {
            String uniqueId = snapshotInfo.getUniqueId();
            if (!simplifyInfoMap.containsKey(uniqueId)) {
                cloudOnlySimplifies.add(snapshotInfo);
                continue;
            }
            String sdsmtime = snapshotInfo.getSdsmtime();
            if (TextUtils.isEmpty(sdsmtime)) {
                continue;
            }
            // need get new file detail when modify time is not same
            if (!sdsmtime.equalsIgnoreCase(simplifyInfoMap.get(uniqueId).getSdsmtime())) {
                detailedSnapshot.add(snapshotInfo);
                LOG_GENERAL.i("diff time snapshot, cloud: " + snapshotInfo + ", local: " + simplifyInfoMap.get(uniqueId));
            }
        }
        LOG_GENERAL.i("cloud only " + cloudOnlySimplifies.size() + " files, cloud new "
                + detailedSnapshot.size() + " files need get new detail");
        // The returned list holds the changed files first, followed by the cloud-only files.
        detailedSnapshot.addAll(cloudOnlySimplifies);
        return detailedSnapshot;
    }

    @Override
    public void onDetailedInfoResult(HttpResult httpResult, List<FileData> fileDataList, List<FailRet> failRetList) {
        LOG_GENERAL.w("onDetailedInfoResult httpResult:" + httpResult);
        // The failure check runs before the empty-list return, so a batch holding only failures
        // still marks the detail query as failed. Because of the AND, one failed batch keeps the
        // flag false until onStartSyncSimplifyInfo sets it back to true.
        mIsQuerySnapshotSuccess = CloudAlbumSdkCallbackUtils.printSnapshotResult(failRetList) && mIsQuerySnapshotSuccess;
        if (fileDataList == null || fileDataList.isEmpty()) {
            LOG_GENERAL.w("onDetailedInfoResult fileDataList empty");
            return;
        }
        LOG_GENERAL.i("onDetailedInfoResult fileDataList size:" + fileDataList.size()
                + ", failRetList size:" + (failRetList == null ? 0 : failRetList.size()));
        List<FileData> cloudNomalFileData = new ArrayList<>(0);
        List<FileData> cloudRecycleFileData = new ArrayList<>(0);
        // Splits the detailed files by RecycleUtils.isCloudRecycleFile, so normal and recycle
        // files are each written with the matching recycle flag. Unlike the batch path, the
        // handlers' return values do not affect any flag here.
        for (FileData fileData : fileDataList) {
            boolean isReceycle = RecycleUtils.isCloudRecycleFile(fileData);
            if (isReceycle) {
                cloudRecycleFileData.add(fileData);
            } else {
                cloudNomalFileData.add(fileData);
            }
        }
        if (!cloudNomalFileData.isEmpty()) {
            CloudDataDownloadHandlerUtils.handleCloudFileDataDownload(cloudNomalFileData, false);
        }
        if (!cloudRecycleFileData.isEmpty()) {
            CloudDataDownloadHandlerUtils.handleCloudFileDataDownload(cloudRecycleFileData, true);
        }
    }

    @Override
    public boolean isDetailedInfoSuccess(String cursor) {
        // Returns the flag accumulated since onStartSyncSimplifyInfo. The cursor is only logged.
        LOG_GENERAL.i("isDetailedInfoSuccess " + cursor + "/" + mIsQuerySnapshotSuccess);
        return mIsQuerySnapshotSuccess;
    }

    @Override
    public String getShareVersion() {
        String version = "";
        Optional<GalleryCloudAlbumVersion> versionOptional = GalleryCloudAlbumVersion.query();
        if (versionOptional.isPresent()) {
            // Reads the shareVersion column of the stored version row. A missing row or a null
            // value both give an empty string.
            version = versionOptional.get().getValues().getAsString("shareVersion");
        }
        LOG_SHARE.i("getShareVersion: " + version);
        return version != null ? version : "";
    }

    @Override
    public void onDownloadShareAlbumInfoStart() {
        LOG_SHARE.i("onDownloadShareAlbumInfoStart");
    }

    @Override
    public void onShareAlbumListUpdated(List<ShareAlbumData> shareList, int ret) {
        // This overload forwards without any result check. The overload below drops the list when
        // the HTTP result is null or failed.
        CloudShareAlbumSdkCallback.getsInstance().shareAlbumListUpdated(shareList, ret);
    }

    @Override
    public void onShareAlbumListUpdated(HttpResult httpResult,
            List<ShareAlbumData> shareList, int ret) {
        if (httpResult == null || !httpResult.isSuccess()) {
            return;
        }
        CloudShareAlbumSdkCallback.getsInstance().shareAlbumListUpdated(shareList, ret);
    }

    @Override
    public void onDownloadShareFileInfoStart(String shareCloudVersion) {
        LOG_SHARE.i("onDownloadShareFileInfoStart " + shareCloudVersion);
        CloudAlbumSdkCallbackUtils.setShareSession(shareCloudVersion);
    }

    @Override
    public ShareAlbumData getShareAlbumInfo(String shareId) {
        // The handler returns an Optional, which is turned into null for the SDK when no album is
        // found. The other Optional-returning share methods below do the same.
        return CloudShareAlbumSdkCallback.getsInstance().getShareAlbumInfo(shareId).orElse(null);
    }

    @Override
    public void onShareFilesUpdatedForSyncAll(String albumId, List<FileData> fileList) {
        CloudShareAlbumSdkCallback.getsInstance().shareFilesUpdatedForSyncAll(albumId, fileList);
    }

    @Override
    public void onShareFilesUpdatedForSyncChange(String albumId, List<FileData> fileList) {
        CloudShareAlbumSdkCallback.getsInstance().shareFilesUpdatedForSyncChange(albumId, fileList);
    }

    @Override
    public void onShareAlbumVersionUpdate(String albumId, long shareAlbumVersion) {
        CloudShareAlbumSdkCallback.getsInstance().shareAlbumVersionUpdate(albumId, shareAlbumVersion);
    }

    @Override
    public void onDownloadSyncShareSuccess(String shareVersion) {
        CloudShareAlbumSdkCallback.getsInstance().downloadSyncShareSuccess(shareVersion);
    }

    @Override
    public boolean needSyncUploadShare() {
        return CloudShareAlbumSdkCallback.getsInstance().needSyncUploadShare();
    }

    @Override
    public ShareAlbumData getModifiedShareAlbum() {
        return CloudShareAlbumSdkCallback.getsInstance().getModifiedShareAlbum().orElse(null);
    }

    @Override
    public ShareAlbumData getDeletedShareAlbum() {
        return CloudShareAlbumSdkCallback.getsInstance().getDeletedShareAlbum().orElse(null);
    }

    @Override
    public void onShareAlbumUpdateResult(ShareAlbumData shareInfo, int requestType, int ret) {
        CloudShareAlbumSdkCallback.getsInstance().shareAlbumUpdateResult(shareInfo, requestType, ret);
    }

    @Override
    public List<FileData> getCreatedShareFiles() {
        return CloudShareAlbumSdkCallback.getsInstance().getCreatedShareFiles();
    }

    @Override
    public DeletedShareFiles getDeletedShareFiles(int maxCount) {
        return CloudShareAlbumSdkCallback.getsInstance().getDeletedShareFiles(maxCount);
    }

    @Override
    public void onShareFileUpdateResult(List<ShareFileUpdatedResult> result, int type) {
        CloudShareAlbumSdkCallback.getsInstance().shareFileUpdateResult(result, type);
    }

    @Override
    public CreateBatchData getCreatedBatch() {
        return CloudShareAlbumSdkCallback.getsInstance().getCreatedBatch().orElse(null);
    }

    @Override
    public void onCreateBatchResult(CreateBatchResponse httpResult) {
        CloudShareAlbumSdkCallback.getsInstance().createBatchResult(httpResult);
    }

    @Override
    public void onUploadSyncShareSuccess() {
        CloudShareAlbumSdkCallback.getsInstance().uploadSyncShareSuccess();
    }

    @Override
    public void onSyncShareCompleted(int ret) {
        CloudShareAlbumSdkCallback.getsInstance().syncShareCompleted(ret);
    }

    @Override
    public void onShareAlbumCreated(HttpResult result, ShareAlbumData shareAlbum) {
        CloudShareAlbumGroupSdkCallback.getsInstance().shareAlbumCreated(result, shareAlbum);
    }

    @Override
    public void onShareReceiverAdded(HttpResult result, ShareAlbumData shareAlbum,
            List<ShareReceiverData> shareReceivers) {
        CloudShareAlbumGroupSdkCallback.getsInstance().shareReceiverAdded(result, shareAlbum, shareReceivers);
    }

    @Override
    public void onShareReceiverRemoved(HttpResult result, ShareAlbumData shareAlbum,
            List<ShareReceiverData> removedShareReceivers) {
        CloudShareAlbumGroupSdkCallback.getsInstance().shareReceiverRemoved(result, shareAlbum, removedShareReceivers);
    }

    @Override
    public void onShareResultConfirmed(HttpResult result, String ownerAccountId,
            String shareId, int confirmResult) {
        CloudShareAlbumGroupSdkCallback.getsInstance().shareResultConfirmed(result, ownerAccountId, shareId,
                confirmResult);
    }

    @Override
    public void onReceivedShareCanceled(HttpResult result, ShareAlbumData shareAlbum) {
        CloudShareAlbumGroupSdkCallback.getsInstance().receivedShareCanceled(result, shareAlbum);
    }

    @Override
    public void onShortLinkCreated(HttpResult result, String linkUrl, String shareId) {
        CloudShareAlbumGroupSdkCallback.getsInstance().shortLinkCreated(result, linkUrl, shareId);
    }

    @Override
    public void onShareAlbumPrivilegeModified(HttpResult result, String reveiverAccountID, int privilege) {
        CloudShareAlbumGroupSdkCallback.getsInstance().shareAlbumPrivilegeModified(result, reveiverAccountID,
                privilege);
    }

    @Override
    public void onAvatarInfoResult(HttpResult result, String accountId, List<AvatarInfo> queryResults) {
        CloudShareAlbumGroupSdkCallback.getsInstance().avatarInfoResult(result, accountId, queryResults);
    }

    @Override
    public void onDownloadAvatarResult(int result, final ShareReceiverData receiverData) {
        CloudShareAlbumGroupSdkCallback.getsInstance().downloadAvatarResult(result, receiverData);
    }

    @Override
    public void onAccountCheckResult(HttpResult result, List<String> accountids,
			List<AccountCheckResult> queryResults) {
		CloudShareAlbumGroupSdkCallback.getsInstance().accountCheckResult(result,accountids, queryResults);
    }

    @Override
    public void onUploadGeneralFileSuccess(FileData fileInfo) {
        if (fileInfo == null) {
            LOG_GENERAL.e("onUploadGeneralFileSuccess with null fileInfo");
            return;
        }

        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            LOG_GENERAL.i("onUploadGeneralFileSuccess fileInfo=" + PrintInfoUtils.getPrintInfo(fileInfo));
        }

        // A file with a uniqueId is taken off the upload fail list by its local id. A file without
        // one is added to it.
        if (!TextUtils.isEmpty(fileInfo.getUniqueId())) {
            CloudSyncErrorManager.getInstance().removeUploadFailList(fileInfo.getLocalId());
        } else {
            LOG_GENERAL.e("onUploadGeneralFileSuccess file no uniqueId");
            CloudSyncErrorManager.getInstance().addUploadFailList(fileInfo.getLocalId());
        }
        // The update time and the thumbnail rename happen before the result handler runs. If the
        // handler reports failure, the file is put back on the fail list.
        CloudSyncState.updateUpdatedTime(System.currentTimeMillis());
        CloudAlbumSdkCallbackUtils.renameUploadedThumbFile(fileInfo);
        UploadPowerControl.getInstance().checkIfNeedPowerUsing();
        if (!CloudResultHandlerUtils.handleFileUploadSuccessResult(fileInfo)) {
            CloudSyncErrorManager.getInstance().addUploadFailList(fileInfo.getLocalId());
        }
    }

    @Override
    public void onUploadGeneralFileFail(FileData fileInfo, int code) {
        if (fileInfo == null) {
            LOG_GENERAL.e("onUploadGeneralFileFail with null fileInfo");
            return;
        }

        LOG_GENERAL.i("onUploadGeneralFileFail " + PrintInfoUtils.getPrintInfo(fileInfo)
                + ", errorCode=" + code);
        // The failure is handled and reported with hash, album id and code, and the local id is
        // always added to the upload fail list.
        CloudResultHandlerUtils.handleFileUploadFailResult(fileInfo, code);
        UploadPowerControl.getInstance().checkIfNeedPowerUsing();
        CloudDftUtil.getInstance().report(2, 201, "hash=" + fileInfo.getHash()
                + "|" + fileInfo.getAlbumId() + "|" + code);
        CloudSyncErrorManager.getInstance().addUploadFailList(fileInfo.getLocalId());
    }

    @Override
    public void onUploadGeneralFileProgress(FileUploadProgress progress) {
        if (progress == null) {
            LOG_GENERAL.e("onUploadGeneralFileProgress with null progress");
            return;
        }

        LOG_GENERAL.i("onUploadGeneralFileProgress progress=" + progress.toString());
    }

    @Override
    public void onUploadShareFileSuccess(FileData fileInfo) {
        CloudShareAlbumSdkCallback.getsInstance().uploadShareFileSuccess(fileInfo);
    }

    @Override
    public void onUploadShareFileFail(FileData fileInfo, int code) {
        CloudShareAlbumSdkCallback.getsInstance().uploadShareFileFail(fileInfo, code);
    }

    @Override
    public void onUploadShareFileProgress(FileUploadProgress progress) {
        CloudShareAlbumSdkCallback.getsInstance().uploadShareFileProgress(progress);
    }

    /**
     * handle the download result on the executor
     */
    @Override
    public void onDownloadGeneralFileSuccess(final FileData fileInfo, final int photoType) {
        // The thumbnail fail count for this photo type is cleared on the SDK's thread, while the
        // result itself is processed on the executor. Only type 0 is reported as a downloaded
        // file.
        CloudSyncErrorManager.getInstance().clearDownloadThumbFailCount(photoType);
        sExecutor.execute(new GeneralFilesDownloadResultRunner(fileInfo, photoType));
        if (photoType == 0) {
            ReportToBigDataUtils.reportDownloadFileResult(false, "success");
        }
    }

    @Override
    public void onDownloadGeneralFileFail(FileData fileInfo, int photoType, int errorCode) {
        if (fileInfo == null) {
            DOWNLOAD_LOG.e("onDownloadGeneralFileFail with null fileInfo");
            return;
        }

        CloudSyncErrorManager.getInstance().increaseDownloadThumbFailCount(photoType);
        DOWNLOAD_LOG.i("onDownloadGeneralFileFail fileInfo=" + PrintInfoUtils.getPrintInfo(fileInfo)
                + ", photoType=" + photoType + ", errorCode=" + errorCode);

        // Type 2 failures go to the thumbnail fail list and type 1 to the LCD fail list, both
        // keyed by uniqueId. Type 0 goes to DownLoadContext. Other types only update the counter.
        switch (photoType) {
            case 2:
                CloudSyncErrorManager.getInstance().addDownloadThumbFailList(fileInfo.getUniqueId(), errorCode);
                break;
            case 1:
                CloudSyncErrorManager.getInstance().addDownloadLCDFailList(fileInfo.getUniqueId(), errorCode);
                break;
            case 0:
                DownLoadContext.getInstance().updateDownloadFailMedia(fileInfo, errorCode, true);
                break;
            default:
                break;
        }

        // Every non-null listener hears about the failure whatever the photo type. Only type 0
        // then goes on to power control, notifications, the status bar and reporting.
        for (DownloadUtils.DownLoadProgressListener listener : DownloadUtils.getDownloadListener()) {
            if (null == listener) {
                continue;
            }
            listener.downloadFinish(fileInfo, photoType, errorCode);
        }

        if (photoType != 0) {
            return;
        }
        DownloadPowerControl.getInstance().checkIfNeedPowerUsing();
        PhotoShareUtils.updateNotify();
        DownloadUtils.refreshStatusBar(true);
        ReportToBigDataUtils.reportDownloadFileResult(false, "failed");
    }

    @Override
    public void onDownloadGeneralFileProgress(FileDownloadProgress progress) {
        if (progress == null) {
            DOWNLOAD_LOG.e("onDownloadGeneralFileProgress with null progress");
            return;
        }

        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            DOWNLOAD_LOG.i("onDownloadGeneralFileProgress progress=" + progress);
        }

        // Listeners get the progress with false as the second argument, and the progress is also
        // recorded in DownloadProgress.
        for (DownloadUtils.DownLoadProgressListener listener : DownloadUtils.getDownloadListener()) {
            if (null == listener) {
                continue;
            }
            listener.downloadProgress(progress, false);
        }
        DownloadProgress.getInstance().addProgressMedia(progress);
    }

    @Override
    public void onDownloadGeneralFilesComplete(int photoType) {
        // Completion is handled on the same executor as the success runners.
        sExecutor.execute(new GeneralFilesDownloadCompleteRunner(photoType));
    }

    @Override
    public void onDownloadsUpdateGeneralFileStatus(FileData mFileData, int mPhotoType, int status) {
        if (mFileData == null) {
            LOG.e("in onDownloadsUpdateGeneralFileStatus : fileData is null");
            return;
        }

        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            DOWNLOAD_LOG.i("onDownloadsUpdateGeneralFileStatus:" + LogUtils.garbleFileName(mFileData.getFileName())
                    + " status=" + status);
        }

        // Only type 0 changes the media download status; other types are only logged.
        if (mPhotoType != 0) {
            return;
        }
        CloudMediaDownloadUtils.updateDownloadMediaStatus(mFileData, status, true);
    }

    @Override
    public void onDownloadShareFileSuccess(FileData fileInfo, int photoType) {
        // The share handler receives the shared executor so its download work uses the same pool.
        CloudShareAlbumSdkCallback.getsInstance().downloadShareFileSuccess(fileInfo, photoType, sExecutor);
    }

    @Override
    public void onDownloadShareFileFail(FileData fileInfo, int photoType, int errorCode) {
        CloudShareAlbumSdkCallback.getsInstance().downloadShareFileFail(fileInfo, photoType, errorCode);
    }

    @Override
    public void onDownloadShareFileProgress(FileDownloadProgress progress) {
        CloudShareAlbumSdkCallback.getsInstance().onDownloadShareFileProgress(progress);
    }

    @Override
    public void onDownloadShareFilesComplete(int photoType) {
        CloudShareAlbumSdkCallback.getsInstance().downloadShareFilesComplete(photoType, sExecutor);
    }

    @Override
    public void onDownloadsUpdateShareFileStatus(FileData fileInfo, int photoType, int status) {
        CloudShareAlbumSdkCallback.getsInstance().downloadsUpdateShareFileStatus(fileInfo, photoType, status);
    }

    @Override
    public void onStatusChanged(int status) {
        LOG.i("onStatusChanged status=" + status);
    }

    @Override
    public void onGetDownloadFileCount(int count) {
        DOWNLOAD_LOG.i("onGetDownloadFileCount fileCount=" + count);
    }

    @Override
    public void onGetDownloadFileStatus(List<FileDownloadStatus> fileStatusList) {
        if (fileStatusList == null || 0 == fileStatusList.size()) {
            DOWNLOAD_LOG.e("onGetDownloadFileStatus with empty fileStatusList");
            return;
        }

        DOWNLOAD_LOG.i("onGetDownloadFileStatus fileStatusList size=" + fileStatusList.size());
    }

    @Override
    public void onGetDownloadFileStatusLimit(List<FileDownloadStatus> fileStatusList) {
        if (fileStatusList == null || 0 == fileStatusList.size()) {
            DOWNLOAD_LOG.e("onGetDownloadFileStatus with empty fileStatusList");
            return;
        }

        DOWNLOAD_LOG.i("onGetDownloadFileStatusLimit fileStatusList size=" + fileStatusList.size());
    }

    @Override
    public void onSnsGroupIDResult(String[] sGroupID) {
        // Concatenating the array logs its reference, not the group ids.
        LOG_SHARE.i("onSnsGroupIDResult groupIds=" + sGroupID);
    }

    @Override
    public String getSmartVersion() {
        // A null stored tag version is returned as an empty string.
        String version = GalleryTagVersion.query();
        if (version == null) {
            version = "";
        }
        LOG_SMART.d("getSmartVersion  " + version);
        return version;
    }

    @Override
    public void onCategoryListUpdated(List<SmartAlbumData> categoryList) {
        if (categoryList == null || categoryList.size() <= 0) {
            LOG_SMART.e("onCategoryListUpdated with empty info");
            return;
        }
        LOG_SMART.i("onCategoryListUpdated " + categoryList.size());
        int index = 0;
        // Each cloud category becomes a local category row, and all rows are inserted in one bulk
        // call.
        List<GalleryCategoryInfo> categoryInfos = new ArrayList<GalleryCategoryInfo>(0);
        for (SmartAlbumData category : categoryList) {
            LOG_SMART.i((index++) + " : " + PrintInfoUtils.printSmartAlbumData(category));
            categoryInfos.add(new GalleryCategoryInfo(category));
        }
        if (categoryInfos.size() <= 0) {
            return;
        }
        GalleryCategoryInfo.bulkInsert(categoryInfos);
    }

    // insert new cloud tags, update existing local tags, then merge portrait tags
    @Override
    public void onTagListUpdated(List<SmartTagData> tagList) {
        if (tagList == null || tagList.size() <= 0) {
            LOG_SMART.e("onTagListUpdated with empty info");
            return;
        }

        LOG_SMART.i("onTagListUpdated " + tagList.size());
        List<GalleryTagInfo> localTagInfos = GalleryTagInfo.query(
                "1=1", null, null);
        LOG_SMART.i("local tag infos size: " + localTagInfos.size());
        // Local and cloud tags are keyed the same way, by getBucketId of categoryId followed by
        // tagId, so equal pairs land on the same key. A later cloud tag with the same key replaces
        // an earlier one.
        Map<Integer, GalleryTagInfo> localTagMap = new HashMap<>(0);
        for (GalleryTagInfo info : localTagInfos) {
            localTagMap.put(GalleryUtils.getBucketId(info.getValues().getAsString("categoryId")
                    + info.getValues().getAsString("tagId")), info);
        }
        Map<Integer, GalleryTagInfo> cloudTagMap = new HashMap<>(0);
        int index = 0;
        for (SmartTagData tag : tagList) {
            LOG_SMART.i(index++ + ": " + tag.getTagId());
            cloudTagMap.put(GalleryUtils.getBucketId(tag.getCategoryId() + tag.getTagId()),
                    new GalleryTagInfo(tag));
        }
        List<GalleryTagInfo> needInsertTagInfos = new ArrayList<>(0);
        List<ContentValues> needUpdateTagInfos = new ArrayList<>(0);
        // Keys already present locally become updates and the rest become inserts.
        for (int newTagId : cloudTagMap.keySet()) {
            // it is possible here that newTagId already exists in tag list
            if (localTagMap.containsKey(newTagId)) {
                GalleryTagInfo tagInfo = cloudTagMap.get(newTagId);
                ContentValues cv = tagInfo.getValues();
                // The version is removed from updates so they do not overwrite the local tag
                // version, which onTagVersionUpdate writes separately.
                cv.remove("version");
                needUpdateTagInfos.add(cv);
            } else {
                needInsertTagInfos.add(cloudTagMap.get(newTagId));
            }
        }
        // update local GalleryTag table if there are changes
        if (needInsertTagInfos.size() > 0) {
            GalleryTagInfo.bulkInsert(needInsertTagInfos);
        }
        if (needUpdateTagInfos.size() > 0) {
            GalleryTagInfo.update(needUpdateTagInfos);
        }

        updateTagInfoList(tagList);
    }

    private void updateTagInfoList(List<SmartTagData> tagList) {
        List<GalleryFaceAlbum> mergeFaces = new ArrayList<>(0);
        LOG_SMART.i("updateTagInfoList " + tagList.size());
        int index = 0;
        for (SmartTagData tag : tagList) {
            LOG_SMART.i(index++ + ": " + tag.getTagId());
            // Only category 0 tags that isDownloadedCloudClusterTag rejects are merged. Tags
            // without a name are skipped; the others get a face album row and are merged with a
            // local tag of the same name.
            if (!GalleryFaceUtils.isDownloadedCloudClusterTag(tag.getTagId())
                    && (String.valueOf(0).equals(tag.getCategoryId()))) {
                if (tag.getTagName() == null) {
                    continue;
                }
                mergeFaces.add(new GalleryFaceAlbum(tag));
                GalleryFaceUtils.mergeLocalSameNameTagWithCloud(tag.getTagName(),
                        tag.getTagId());
                LOG_SMART.i("mergeLocalSameNameTagWithCloud: " + tag.getTagName() + " - "
                        + tag.getTagId());
            }
        }
        if (mergeFaces.size() > 0) {
            GalleryFaceAlbum.bulkInsert(mergeFaces);
            LOG_SMART.i("insert merge tag " + mergeFaces.size() + " records");
        }
    }

    @Override
    public SmartTagData getTagInfo(String categoryId, String tagId) {
        // Empty ids, or no matching row, return an empty SmartTagData instead of null. When rows
        // exist, the first one is converted.
        if (TextUtils.isEmpty(categoryId) || TextUtils.isEmpty(tagId)) {
            LOG_SMART.e("getTagInfo fail with empty category id or tag id");
            return new SmartTagData();
        }

        List<GalleryTagInfo> localInfos = GalleryTagInfo.query(
                "categoryId=? AND tagId=?", new String[]{categoryId, tagId}, null);
        if (localInfos == null || localInfos.size() <= 0) {
            LOG_SMART.e("fail to query tagInfo with categoryId "
                    + categoryId + ", tagId " + tagId);
            return new SmartTagData();
        }

        SmartTagData tagInfo = CloudDataConverter.getTagInfo(localInfos.get(0).getValues());
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            LOG_SMART.i("getTagInfo categoryId:" + categoryId + ", tagId:"
                    + tagId + ", info:" + PrintInfoUtils.printTagInfo(tagInfo));
        }
        return tagInfo;
    }

    @Override
    public void onTagFilesUpdatedForSyncAll(List<SmartFileData> fileList, String categoryId, String tagId) {
        // A null or empty file list, or an empty category or tag id, rejects the whole call.
        boolean isInvaidInput1 = (fileList == null) || (fileList.size() <= 0);
        boolean isInvaidInput2 = TextUtils.isEmpty(categoryId) || TextUtils.isEmpty(tagId);

        if (isInvaidInput1 || isInvaidInput2) {
            LOG_SMART.e("onTagFilesUpdatedForSyncAll fail with empty input");
            return;
        }

        LOG_SMART.i("onTagFilesUpdatedForSyncAll categoryId=" + categoryId
                + ", tagId=" + tagId + " fileList.size=" + fileList.size());

        List<String> mergeList = GalleryFaceAlbum.getTagIdList();

        List<GalleryFace> needInsertGalleryFace = new ArrayList<>(0);
        List<GalleryTagFileInfo> needInsertTagFileInfos = new ArrayList<>(0);
        // Every non-null file becomes a tag-file row, whatever its category.
        for (SmartFileData file : fileList) {
            if (file == null) {
                continue;
            }

            // collect tag file info to insert
            GalleryTagFileInfo tagFileInfo = new GalleryTagFileInfo(file);
            needInsertTagFileInfos.add(tagFileInfo);
            if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
                LOG_SMART.i("tagFileInfo " + file.toString());
            }
        }
        // For category 0 tags present in the merge list, files whose hash
        // isDownloadedCloudClusterFile rejects become face rows, and those hashes get their
        // portrait category updated.
        if (String.valueOf(0).equals(categoryId)
                && (mergeList.contains(tagId))) {
            List<String> mediaHashesList = new ArrayList<>(fileList.size());
            for (SmartFileData file : fileList) {
                // synchronize data to merge album
                if (file == null
                        || GalleryFaceUtils.isDownloadedCloudClusterFile(tagId, file.getHash())) {
                    continue;
                }
                needInsertGalleryFace.add(new GalleryFace(file));
                mediaHashesList.add(file.getHash());
            }
            GalleryFaceUtils.updateGalleryMediaCloudPortraitCategory(mediaHashesList);
        }
        if (needInsertGalleryFace.size() > 0) {
            int result = GalleryFace.bulkInsert(needInsertGalleryFace);
            LOG_SMART.i("insert merge face " + needInsertGalleryFace.size() + " records, success " + result);
        }
        // Skipped when every file in the list was null.
        if (needInsertTagFileInfos.size() <= 0) {
            return;
        }
        GalleryTagFileInfo.bulkInsert(needInsertTagFileInfos);
    }

    @Override
    public void onTagVersionUpdate(String categoryId, String tagId, long tagVersion) {
        if (TextUtils.isEmpty(categoryId) || TextUtils.isEmpty(tagId)) {
            LOG_SMART.e("onTagVersionUpdate fail with empty category id or tag id");
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("version", tagVersion);
        // Writes only the version column of the matching tag row. The number of updated rows is
        // logged.
        int result = GalleryTagInfo.update(
                cv, "categoryId=? AND tagId=?", new String[]{categoryId, tagId});
        LOG_SMART.i("onTagVersionUpdate categoryId=" + categoryId
                + ", tagId=" + tagId + ", version=" + tagVersion + ", ret=" + result);
    }

    @Override
    public void onTagFilesUpdatedForSyncChange(List<SmartFileData> fileList,
                                               String categoryId, String tagId) {
        boolean isInvaidInput1 = (fileList == null) || (fileList.size() <= 0);
        boolean isInvaidInput2 = TextUtils.isEmpty(categoryId) || TextUtils.isEmpty(tagId);

        if (isInvaidInput1 || isInvaidInput2) {
            LOG_SMART.e("onTagFilesUpdatedForSyncChange fail with empty input");
            return;
        }

        LOG_SMART.i("onTagFilesUpdatedForSyncChange categoryId=" + categoryId
                + ", tagId=" + tagId + ", update size=" + fileList.size());
        int failCount = 0;
        for (SmartFileData file : fileList) {
            GalleryTagFileInfo changeInfo = new GalleryTagFileInfo(file);
            if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
                LOG_SMART.i("tagFileInfo " + PrintInfoUtils.printSmartFileData(file));
            }
            // Each file updates the row matching its category, tag and hash. A result of zero rows
            // counts as a failure.
            int result = GalleryTagFileInfo.update(changeInfo.getValues(),
                    "categoryId=? AND tagId=? AND hash=?", new String[]{categoryId, tagId, file.getHash()});
            if (result <= 0) {
                LOG_SMART.printDFXLog("fail to update tag file info: " + PrintInfoUtils.printSmartFileData(file));
                ++failCount;
            }
        }
        // All failures in the call are reported as a single DFT event carrying the count.
        if (failCount > 0) {
            CloudDftUtil.getInstance().report(4, 400,
                    "info=" + categoryId + "|" + tagId + "|" + failCount);
        }
    }

    @Override
    public void onDownloadSyncSmartSuccess(String version) {
        LOG_SMART.i("onDownloadSyncSmartSuccess version = " + version);
        // An empty version is not stored, so the previous smart version stays in place.
        if (TextUtils.isEmpty(version)) {
            return;
        }
        GalleryTagVersion.insert(version);
    }

    @Override
    public void onSyncSmartCompleted(int ret) {
        LOG_SMART.i("onSyncSmartCompleted code = " + ret);
        // The sync helper is told the smart sync stopped, with the result code.
        CloudAlbumSyncHelper.getsInstance().onSmartAlbumSyncStop(ret);
    }

    @Override
    public void onGetServerTimeResult(HttpResult httpResult, long serverTime) {
        long updateTime = serverTime;
        // A null or failed result dispatches 0 in place of the server time.
        if (httpResult == null || !httpResult.isSuccess()) {
            LOG.e("onGetServerTimeResult fail");
            updateTime = 0;
        }

        LOG.i("serverTime = " + serverTime);
        CloudCallbackDispatcher.getInstance().dispatchOnServerTimeUpdate(updateTime);
    }

    @Override
    public void onHttpResult(int responseType, HttpResult httpResult, Bundle httpResponseInfo) {
        if (httpResult == null) {
            return;
        }

        // Failures are only logged; a successful result does nothing.
        if (!httpResult.isSuccess()) {
            LOG.e("onHttpResult fail with error:"
                    + httpResult.getCode() + " : " + httpResult.getInfo());
        }
    }

    @Override
    public void onReportTagStatusResult(HttpResult result) {
        if (result == null) {
            LOG_FACE.e("face_transfer onReportTagStatusResult fail with null result");
            return;
        }
        // A failed report sets the tag transfer status to 2. Success leaves the status unchanged.
        if (!result.isSuccess()) {
            CloudAlbumSdkHelper.setCloudTagTransferStatus(2);
        }
        LOG_FACE.i("face_transfer onReportTagStatusResult result code:"
                + result.getCode() + ", info:" + result.getInfo());
    }

    @Override
    public void onGetTagStatusResult(HttpResult result, String cloudStatus) {
        if (result == null) {
            LOG_FACE.e("face_transfer onGetTagStatusResult fail with null result");
            return;
        }
        LOG_FACE.e("face_transfer onGetTagStatusResult result code:"
                + result.getCode() + ", info:" + result.getInfo() + ", report status:"
                + cloudStatus);
        if (!result.isSuccess()) {
            return;
        }
        // A cloud status that cannot be parsed becomes 0.
        int localStatus = Utils.parseIntSafely(cloudStatus, 0);
        CloudAlbumSdkHelper.setCloudTagTransferStatus(localStatus);
    }

    @Override
    public void onResponse(int responseId, Bundle bundle) {
        if (!MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            return;
        }
        LOG.i("onResponse id:" + responseId + ", bundle=" + bundle);
    }

    @Override
    public boolean isMobileSwitchOn() {
        // Same check as the 107 and 1007 branch of handleSyncCompleteError: support for mobile
        // data sync plus the settings switch, off by default.
        boolean mobileDataSync = (CloudStateUtils.isSupportMobileDataSync())
                && GallerySettings.getBoolean(GalleryUtils.getContext(),
                "key-mobile-data-sync", false);
        return mobileDataSync;
    }

    @Override
    public void onPlayUrlResult(HttpResult result, FileData info, String url) {
        PlayCloudVideo.PlayVideoListener playVideoListener = PlayCloudVideo.getInstance().getListener();
        // Does nothing without a listener or a result. Otherwise the listener gets the success
        // flag, the file and the URL.
        if (playVideoListener == null || result == null) {
            return;
        }
        playVideoListener.playCloudVideo(result.isSuccess(), info, url);
    }

    @Override
    public void onGetDeviceInfoListResult(HttpResult httpResult, List<DeviceInfo> deviceInfos) {
        // Only a successful result with a device list reaches the TV share check.
        if (httpResult == null || deviceInfos == null) {
            LOG.e("onGetDeviceInfoListResult fail with null result or device null");
            return;
        }

        LOG.i("onGetDeviceInfoListResult result:" + httpResult.getCode() + ", size=" + deviceInfos.size());

        if (!httpResult.isSuccess()) {
            return;
        }
        GalleryTvShareUtils.checkTvDeviceInfo(deviceInfos);
    }

    @Override
    public void onReportRisksResult(HttpResult result) {
        if (result == null) {
            LOG_SHARE.e("face_transfer onReportRisksResult fail with null result");
            return;
        }

        // Each registered listener is notified once and then removed, so the next report reaches
        // only listeners registered again.
        for (PhotoShareUtils.CloudSdkListener listener : PhotoShareUtils.getCloudSdkListener()) {
            if (null == listener) {
                continue;
            }
            listener.reportCallbackResult(result.isSuccess());
            PhotoShareUtils.removeListener(listener);
        }
    }

    @Override
    public void onSingleShareAlbumUpdateResult(HttpResult httpResult,
            ShareAlbumData shareInfo) {
        CloudShareAlbumGroupSdkCallback.getsInstance().dispatchOnShareAlbumUpdated(httpResult, shareInfo);
    }

    @Override
    public void onSyncFailure(int failureType, Bundle bundle) {
        LOG.i("onSyncFailure type:" + failureType + " bundle:" + (bundle == null ? "" : bundle.toString()));
        // The failure type is passed on to the data sync power manager.
        DataSyncPowerManager.getInstance().cloudSyncFail(failureType);
    }

    private int getSyncResultType(int result) {
        // Maps result 105 to 3 and 107 or 1007 to 2. Every other code, including 0, maps to 0.
        switch (result) {
            case 105:
                return 3;
            case 107:
            case 1007:
                return 2;
            default:
                return 0;
        }
    }
}
