/*
 * Tracks and drives downloads of original media from two sources, the cloud album SDK and the HDC
 * proxy, keeping one row per item in the GalleryDownloadMedia table. Callers insert rows, then
 * move them between statuses: 3 before a start, 4 when paused, 8 when cancelled, 32 on an
 * unclassified failure, and 16 with the local path when an original arrives. The matching FileData
 * or HdcFileData is then handed to the SDK start, cancel or delete calls. Bulk work goes through
 * BatchOperation in chunks of 100, and getDelSelection builds the uniqueId IN clauses those chunks
 * use. Two static latches let the first pausing error pause every pending row until
 * updateDownloadMediaStatus resets them. Sync-state changes and delete/move handling run as jobs
 * on the app thread pool, and most changes end with updateNotify.
 */
package com.huawei.gallery.photoshare.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.dft.CloudDftUtil;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.android.hicloud.album.sdk.ICloudAlbumSdk;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadStatus;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryDownloadMedia;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.photoloadstatus.HdcSyncControlPolicy;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncState;
import com.huawei.gallery.photoshare.homestorage.HdcSdkProxy;
import com.huawei.gallery.photoshare.homestorage.HdcSdkProxyHelper;
import com.huawei.gallery.photoshare.powercontroll.GallerySyncLoadPolicy;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.NetworkUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.powerthermalkit.DownloadPowerControl;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.nemo.sdk.vo.HdcFileData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class CloudMediaDownloadUtils {
    /**
     * reDownloadMedia refuses at or below this level, so a 10% battery blocks the restart and 11%
     * lets it go on.
     */
    private static final int DOWNLOAD_BATTERY_LIMIT_LOWER = 10;
    public static final String FINISH_ORDER = "finishtime DESC";
    private static final int FORCE_DOWNLOAD = 1;
    private static final int INVALID_ID = -1;
    private static final String KEY_DATA_DOWNLOADED = "key_original_media_downloaded";
    /**
     * Caps the page loops in cancelDownloadMediaAll and transferData; with pages of 100 rows one
     * call handles at most 100,000 rows.
     */
    private static final int MAX_LOOP_TIME = 1000;
    static final MyPrinter LOG = new MyPrinter(LogTags.getCloudDownloadListTag("CloudMediaDownloadUtils"));
    private static final int NORMAL_DOWNLOAD = 0;
    /**
     * Used by needDownloadMedias: the lowest priority value comes first, then the earlier addtime,
     * then the earlier createtime.
     */
    public static final String ORDER = "priority ASC, addtime ASC,createtime ASC";
    /**
     * Used by updateFilesForAutoPause and transferData; rows at 16 or 8 are left alone. The
     * placeholder gets "0" for cloud data and "1" otherwise.
     */
    private static final String SELECTION_AUTO_PAUSE = "filestatus not in (16,8) AND data_source = ? ";
    /**
     * Same as SELECTION_AUTO_PAUSE but also leaves rows at status 1 untouched; only
     * updateAutoPauseForInit uses it.
     */
    private static final String SELECTION_AUTO_PAUSE_EXCLUDE_DOWNLOADING =
            "filestatus not in (16,8,1) AND data_source = ? ";
    private static final String SELECTION_DATA_SOURCE = "data_source = ? ";
    private static final String SELECTION_DATA_SOURCE_CLOUD = "data_source=0";
    private static final String SELECTION_EMPTY_UNIQUEID = "(uniqueId is null or uniqueId = '')";
    private static final String SELECTION_MANUAL_PAUSED = "filestatus!=8";
    private static final String SELECTION_NO_SUCCESS = "filestatus != 16";
    /**
     * Matches rows for items without a uniqueId by hash plus share id; callers fill it with the
     * hash and either the album id or the stored shareId.
     */
    public static final String SELECTION_SHARE = "hash =? and shareid =? ";
    private static final String TAG = LogTags.getHdcTag("CloudMediaDownloadUtils");
    /**
     * Latch: true until the first pausing error code reaches updateDownloadFailMedia, which then
     * pauses every pending cloud row once. updateDownloadMediaStatus sets it back to true.
     */
    private static boolean sIsAutoPause = true;
    /**
     * Latch for error 126: only the first such error pauses all cloud rows. Later ones return
     * without touching anything until updateDownloadMediaStatus resets it.
     */
    private static boolean sIsCapacityEnough = true;

    abstract static class BatchOperation {
        private List<GalleryDownloadMedia> mFiles;
        /**
         * Only the value 5 changes execute; deleteDownloadHistory's subclass also reads it to skip
         * the SDK call for type 2.
         */
        protected int mType;

        BatchOperation(List<GalleryDownloadMedia> files) {
            mFiles = files;
        }

        BatchOperation(List<GalleryDownloadMedia> files, int type) {
            mType = type;
            mFiles = files;
        }

        /**
         * Gets a subList view of at most 100 items of the original list. Its return value for the
         * last chunk becomes execute's result, and throwing ends the loop with -1.
         */
        protected abstract int singleHandle(List<GalleryDownloadMedia> list);

        // Handles the files in chunks of 100 and stops at the first failing chunk.
        public int execute() {
            // Runs size/100 + 1 passes: 250 files give chunks [0,100), [100,200) and [200,250).
            // For exactly 200 files the third pass receives the empty sublist [200,200), so
            // singleHandle has to accept an empty list.
            int ret = 0;
            if (mFiles.size() == 0) {
                return 0;
            }
            int times = mFiles.size() / 100;
            // Type 5, passed by startDownload, sets cloud sync flag 32 before any chunk runs. The
            // cancel, delete and completion paths clear it again when no download is running.
            if (mType == 5) {
                CloudSyncState.setCloudSyncFlag(32);
            }
            int startPos = 0;
            for (int i = 0; i <= times; i++) {
                int endPos = startPos + 100;
                try {
                    if (endPos > mFiles.size()) {
                        endPos = mFiles.size();
                    }
                    ret = singleHandle(mFiles.subList(startPos, endPos));
                    // The status bar is refreshed after every chunk that succeeds, so large
                    // batches show progress as they go.
                    DownloadUtils.refreshStatusBar(true);
                    startPos = endPos;
                } catch (Exception e) {
                    // -1 replaces any earlier chunk result, but the chunks already handled stay
                    // applied.
                    ret = -1;
                    CloudMediaDownloadUtils.LOG.e("BatchOperation error");
                    break;
                }
            }
            return ret;
        }
    }

    /**
     * Job that resumes or pauses all rows of one data source after a sync-state change; it runs on
     * the app thread pool, submitted by dealCloudStateChange.
     */
    private static class DealStateChange extends BaseJob<Optional<Void>> {
        int mCurSyncState;
        int mState;
        boolean mValue;

        DealStateChange(int curSyncState, int state, boolean value) {
            mCurSyncState = curSyncState;
            mState = state;
            mValue = value;
        }

        public Optional<Void> run(ThreadPool.JobContext jc) {
            // Both force flags are reset before either branch, so any state change drops an
            // earlier force-download request.
            CloudMediaDownloadHelp.getInstance().setForceDownLoad(true, false);
            CloudMediaDownloadHelp.getInstance().setForceDownLoad(false, false);
            // true selects data_source 0 and false selects 1. dealCloudStateChange passes its
            // isMobileData argument here, and reDownloadMedia passes isForceDownData through it.
            int data_source = mValue ? 0 : 1;
            ContentValues values;
            int ret;
            // Sync state 0 resumes paused rows; any other value pauses active and queued ones.
            if (mCurSyncState == 0) {
                CloudMediaDownloadUtils.LOG.i("syncState=0,can start download origin media.");
                values = new ContentValues();
                values.put("filestatus", Integer.valueOf(3));
                values.put("errcode", Integer.valueOf(0));
                // Only rows at status 4 are re-queued to 3. Cancelled rows at 8 stay as they are,
                // and errcode is cleared so old pause reasons are not shown.
                ret = GalleryDownloadMedia.update(values, "filestatus in (4) AND data_source = ? ",
                        new String[]{String.valueOf(data_source)});
                CloudMediaDownloadUtils.LOG.i("DealStateChange ret=" + ret);
                // Started even when no row changed, because rows already at 3 may be waiting; only
                // the notification depends on ret.
                CloudMediaDownloadHelp.getInstance().startDownloadAllMedia();
                if (ret == 0) {
                    return Optional.empty();
                }
                DownloadUtils.enableDownloadStatusBarNotification(true);
                CloudMediaDownloadUtils.updateNotify();
                return Optional.empty();
            }
            // The cancel flag is set before the rows change, so the download loop in
            // CloudMediaDownloadHelp can see it while rows are moved to 4.
            CloudMediaDownloadHelp.getInstance().setCancelDownLoad(true);
            values = new ContentValues();
            values.put("filestatus", Integer.valueOf(4));
            // errcode keeps mState as the pause reason on each row, and foredownload is cleared so
            // a later resume is not forced.
            values.put("errcode", Integer.valueOf(mState));
            values.put("foredownload", Integer.valueOf(0));
            ret = GalleryDownloadMedia.update(values, "filestatus in (1,2,3) AND data_source = ? ",
                    new String[]{String.valueOf(data_source)});
            // When nothing was paused it returns early, leaving sync flag 32 and the power-control
            // operation as they were.
            if (ret == 0) {
                return Optional.empty();
            }
            CloudSyncState.clearCloudSyncFlag(32);
            DownloadPowerControl.getInstance().endOperation();
            CloudMediaDownloadUtils.updateNotify();
            CloudMediaDownloadUtils.LOG.i("DealStateChange ret=" + ret);
            return Optional.empty();
        }

        public String workContent() {
            return "DealStateChange";
        }
    }

    /**
     * Job that removes download rows for local items that were deleted or moved, working through
     * the paths in chunks of 100.
     */
    private static class DeleteAndMoveHandleTask extends BaseJob<Optional<Void>> {
        DataManager mDataManager;
        /**
         * Lives for the whole run, so a path listed twice is looked up and matched only once
         * across all chunks.
         */
        Set<Path> mHistoryPaths = new HashSet();
        List<Path> mItems;

        DeleteAndMoveHandleTask(ArrayList<Path> items, DataManager dataManager) {
            mItems = items;
            mDataManager = dataManager;
        }

        public Optional<Void> run(ThreadPool.JobContext jc) {
            // With an empty download table there is nothing to match, so no media objects are
            // loaded at all.
            if (GalleryDownloadMedia.getMediaCount(null) == 0) {
                CloudMediaDownloadUtils.LOG.i("GalleryDownloadMedia.count = 0,return.");
                return Optional.empty();
            }
            int size = mItems.size();
            // For 250 paths loopTime is 2, so handle runs on [0,100) and [100,200) as times 0 and
            // 1, and then on the leftover 50, [200,250), as time 2.
            int loopTime = size / 100;
            for (int i = 0; i < loopTime; i++) {
                handle(mItems.subList(i * 100, (i + 1) * 100), i);
            }
            int leftNum = size % 100;
            if (leftNum != 0) {
                handle(mItems.subList(size - leftNum, size), loopTime);
            }
            return Optional.empty();
        }

        private void handle(List<Path> list, int time) {
            MediaObject mediaObject;
            // Two clauses are built: rows matched by uniqueId, and share rows without a uniqueId
            // matched by local path.
            StringBuilder selection = new StringBuilder("uniqueId in (");
            StringBuilder emptyUniqueIds = new StringBuilder("localrealpath in (");
            // The starting lengths show later whether any value was appended to either clause.
            int initSelectionLength = selection.length();
            int initEmptyUniqueIdsLength = emptyUniqueIds.length();
            int length = list.size();
            for (int i = 0; i < length; i++) {
                Path path = list.get(i);
                if (!mHistoryPaths.contains(path)) {
                    mediaObject = mDataManager.getMediaObject(path).orElse(null);
                    if (mediaObject instanceof LocalMediaItem) {
                        LocalMediaItem item = (LocalMediaItem) mediaObject;
                        // An item without a uniqueId can only be matched through its file path.
                        if (TextUtils.isEmpty(item.getUniqueId())) {
                            if (TextUtils.isEmpty(item.getFilePath())) {
                                // An item with neither a uniqueId nor a path is skipped without
                                // entering mHistoryPaths, so it is checked again if it appears
                                // once more.
                                continue;
                            }
                            // Single quotes are doubled so each path stays one SQL string literal,
                            // e.g. it's becomes 'it''s'.
                            emptyUniqueIds.append("'").append(item.getFilePath().replace("'", "''")).append("',");
                        } else {
                            selection.append("'").append(item.getUniqueId().replace("'", "''")).append("',");
                        }
                    }
                    // Recorded even when the object is not a LocalMediaItem, so that path is not
                    // looked up again in later chunks.
                    mHistoryPaths.add(path);
                }
            }
            if (selection.length() == initSelectionLength && emptyUniqueIds.length() == initEmptyUniqueIdsLength) {
                return;
            }
            int ret;
            if (selection.length() > initSelectionLength) {
                // Drops the trailing comma and closes the list: "uniqueId in ('a','b'," becomes
                // "uniqueId in ('a','b')".
                selection.deleteCharAt(selection.lastIndexOf(",")).append(")");
                // Rows at 1 or 2 are cancelled through DownLoadContext before the delete, because
                // once the rows are gone their FileData cannot be built from the table.
                List<GalleryDownloadMedia> files = GalleryDownloadMedia.query(
                        selection.toString() + " and filestatus in (1,2)", null, null, (long) list.size());
                if (files.size() > 0) {
                    DownLoadContext.getInstance().cancelDownload(files);
                }
                ret = GalleryDownloadMedia.delete(selection.toString(), null);
                CloudMediaDownloadUtils.LOG.i("handle unique delete ret=" + ret + " time=" + time);
            }
            if (emptyUniqueIds.length() > initEmptyUniqueIdsLength) {
                StringBuilder uniqueIdsSelection = new StringBuilder();
                emptyUniqueIds.deleteCharAt(emptyUniqueIds.lastIndexOf(",")).append(")");
                // Matches only rows with no uniqueId and a non-null shareid whose localrealpath is
                // one of the collected paths.
                uniqueIdsSelection.append("(uniqueId is null or uniqueId = '')").append(" and ").append("shareid")
                        .append(" is not null and ").append(emptyUniqueIds.toString());
                ret = GalleryDownloadMedia.delete(uniqueIdsSelection.toString(), null);
                CloudMediaDownloadUtils.LOG.i("handle share delete ret=" + ret);
            }
            // Reached only when at least one clause got a value.
            CloudMediaDownloadUtils.updateNotify();
        }

        public String workContent() {
            return "DeleteAndMoveHandleTask";
        }
    }

    private CloudMediaDownloadUtils() {
    }

    /**
     * Records a failed download reported by an SDK callback, choosing the row status from errCode
     * and, for some codes, pausing every pending cloud row.
     */
    public static void updateDownloadFailMedia(FileData file, int errCode, boolean isSyncItem) {
        if (file == null) {
            LOG.e("in updateDownloadFailMedia : fileInfo is null");
            return;
        }
        int fileStatus = 32;
        // Progress is saved before the status changes and also for code 126, which returns before
        // the row is updated.
        saveProgress(file, isSyncItem);
        boolean autoPause = false;
        switch (errCode) {
            // These errors pause all pending cloud downloads.
            case 105:
            case 106:
            case 107:
            case 108:
            case 114:
            case 1007:
                // These rows take status 4, but the bulk pause runs only for the first such error
                // until sIsAutoPause is reset.
                autoPause = true;
                fileStatus = 4;
                break;
            case 115:
                // 115 gets status 8, the value the cancel paths write, so retryErrorDownloadFiles,
                // which only looks at 32, will not restart it.
                fileStatus = 8;
                break;
            case 126:
                // 126 never updates the row itself: the first time it pauses all cloud rows,
                // including those at 1, and every later time it returns at once.
                if (sIsCapacityEnough) {
                    sIsCapacityEnough = false;
                    updateFilesForAutoPause(true);
                    LOG.e("updateDownloadFailMedia capacity not enough,return.");
                    return;
                }
                return;
            case 129:
                // 129 pauses only this row, with no bulk pause.
                fileStatus = 4;
                break;
            default:
                // Any other code is reported with the uniqueId and left at 32, the status
                // retryErrorDownloadFiles re-queues.
                CloudDftUtil.getInstance().report(3, 301, "uniqueId=" + file.getUniqueId() + "|" + errCode);
                break;
        }
        // For a 107 error with the latch set, the latch clears and every cloud row except those at
        // 16, 8 and 1 moves to 4 with errcode 107; then this row is updated too.
        if (autoPause && sIsAutoPause) {
            sIsAutoPause = false;
            updateAutoPauseForInit(errCode);
        }
        updateDownloadFailMediaValues(file, errCode, isSyncItem, fileStatus);
    }

    private static void updateDownloadFailMediaValues(FileData file, int errCode, boolean isSyncItem, int status) {
        ContentValues values = new ContentValues();
        values.put("errcode", Integer.valueOf(errCode));
        values.put("filestatus", Integer.valueOf(status));
        values.put("finishtime", Long.valueOf(System.currentTimeMillis()));
        // Rows at 8 are skipped so a late failure report does not undo a cancel. Sync items are
        // matched by uniqueId, shared items by hash and album id as shareid.
        int ret = isSyncItem ? GalleryDownloadMedia.update(values, "uniqueId=? and filestatus!=8",
                new String[]{file.getUniqueId()})
                : GalleryDownloadMedia.update(values, "hash =? and shareid =?  and filestatus!=8",
                new String[]{file.getHash(), file.getAlbumId()});
        LOG.i("updateDownloadFailMedia ret=" + ret + " filename=" + LogUtils.garbleFileName(file.getFileName())
                + " errCode=" + errCode);
    }

    private static void updateAutoPauseForInit(int errCode) {
        updateAutoPauseForInit(errCode, true);
    }

    /**
     * Pauses rows of one data source (0 for cloud, 1 otherwise) with the given errcode and a
     * finish time; rows at 16, 8 and 1 keep their status.
     */
    public static void updateAutoPauseForInit(int errCode, boolean isCloudData) {
        ContentValues values = new ContentValues();
        values.put("filestatus", Integer.valueOf(4));
        values.put("errcode", Integer.valueOf(errCode));
        values.put("finishtime", Long.valueOf(System.currentTimeMillis()));
        int sum = GalleryDownloadMedia.update(values, SELECTION_AUTO_PAUSE_EXCLUDE_DOWNLOADING,
                new String[]{String.valueOf(isCloudData ? 0 : 1)});
        LOG.i("updateFiles sum=" + sum + " errCode=" + errCode);
        // The notification refresh is skipped when no row changed.
        if (sum == 0) {
            return;
        }
        updateNotify();
    }

    /**
     * Copies the in-memory progress of a failed item into its row so the value survives the
     * failure.
     */
    private static void saveProgress(FileData file, boolean isSyncItem) {
        int progress = 0;
        if (isSyncItem) {
            progress = DownloadProgress.getInstance().getProgressMedia(file.getUniqueId());
        } else {
            progress = DownloadProgress.getInstance().getProgressShareMedia(file.getFileId());
        }
        // A progress of 0 means nothing is known for this item, and the stored value is left as it
        // is.
        if (progress == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("progress", Integer.valueOf(progress));
        // The row is updated only when its stored progress is lower: stored 40 with new 30 leaves
        // 40, while stored 40 with new 55 writes 55.
        String selection = "progress < " + progress;
        int ret = isSyncItem ? GalleryDownloadMedia.update(values,
                "uniqueId =? and " + selection, new String[]{file.getUniqueId()})
                : GalleryDownloadMedia.update(values, "hash =? and shareid =?  and " + selection,
                new String[]{file.getHash(), file.getAlbumId()});
        LOG.i("saveProgress ret=" + ret + " progress=" + progress);
    }

    /**
     * photoType 0 marks the original as complete; 1 and 2 store the large and small thumbnail
     * paths. Sync items are matched by uniqueId, shared items by hash and album id.
     */
    public static void updateDownloadMedia(FileData file, boolean isSync, int photoType) {
        if (file == null) {
            return;
        }
        ContentValues values = new ContentValues();
        switch (photoType) {
            case 0:
                values.put("errcode", Integer.valueOf(0));
                values.put("filestatus", Integer.valueOf(16));
                values.put("finishtime", Long.valueOf(System.currentTimeMillis()));
                values.put("localrealpath", file.getLocalRealPath());
                values.put("lpath", file.getLpath());
                // Progress goes back to 0 once the row is at 16, since the file itself is now
                // present.
                values.put("progress", Integer.valueOf(0));
                break;
            case 1:
                if (TextUtils.isEmpty(file.getLocalBigThumbPath())) {
                    LOG.e("empty lcd thumb path in download general file success");
                    return;
                }
                values.put("localbigthumbpath", file.getLocalBigThumbPath());
                break;
            case 2:
                if (TextUtils.isEmpty(file.getLocalThumbPath())) {
                    LOG.e("empty thumb path in download general file success");
                    return;
                }
                values.put("localthumbpath", file.getLocalThumbPath());
                break;
        }
        int ret = isSync ? GalleryDownloadMedia.update(values, "uniqueId=? ",
                new String[]{file.getUniqueId()})
                : GalleryDownloadMedia.update(values, SELECTION_SHARE, new String[]{file.getHash(), file.getAlbumId()});
        if (ret <= 0 && photoType == 0) {
            LOG.i("updateDownloadMedia success photoType=" + photoType + " filename="
                    + LogUtils.garbleFileName(file.getFileName()));
        }
        // After an original arrives, sync flag 32 is cleared once no download is running, matching
        // the flag BatchOperation sets for type 5.
        if (photoType == 0 && !CloudMediaDownloadHelp.getInstance().getDownloadingStatus()) {
            CloudSyncState.clearCloudSyncFlag(32);
        }
    }

    /**
     * Sets one row's status, resetting both pause latches first so the next pausing or capacity
     * error triggers a bulk pause again.
     */
    public static void updateDownloadMediaStatus(FileData file, int status, boolean isSync) {
        if (file == null) {
            return;
        }
        sIsCapacityEnough = true;
        sIsAutoPause = true;
        ContentValues values = new ContentValues();
        values.put("filestatus", Integer.valueOf(status));
        if (isSync) {
            GalleryDownloadMedia.update(values, "uniqueId=? ", new String[]{file.getUniqueId()});
        } else {
            GalleryDownloadMedia.update(values, SELECTION_SHARE, new String[]{file.getHash(), file.getAlbumId()});
        }
        PhotoShareUtils.updateNotify();
    }

    /**
     * Queues the given rows at 3 in chunks of 100 and hands them to the SDKs, except for
     * mobile-data forced downloads, which are only queued.
     */
    public static int startDownload(List<GalleryDownloadMedia> files, final boolean isForceDownData,
            final boolean isMobileData) {
        return new BatchOperation(files, 5) {
            protected int singleHandle(List<GalleryDownloadMedia> files) {
                if (files == null) {
                    CloudMediaDownloadUtils.LOG.e("in startDownload --> singleHandle : files is null");
                    return -1;
                }
                List<GalleryDownloadMedia> realFiles = new ArrayList(files.size());
                int size = files.size();
                for (int i = 0; i < size; i++) {
                    GalleryDownloadMedia fileInfo = files.get(i);
                    // Rows already at 1, 2 or 3 are skipped so an active or queued item is not
                    // started twice.
                    if (!(fileInfo.getFileStatus() == 1 || fileInfo.getFileStatus() == 2)) {
                        if (fileInfo.getFileStatus() != 3) {
                            realFiles.add(fileInfo);
                        }
                    }
                }
                CloudMediaDownloadUtils.LOG.i("startDownload size=" + files.size() + " real size=" + realFiles.size());
                ContentValues values = new ContentValues();
                values.put("filestatus", Integer.valueOf(3));
                values.put("errcode", Integer.valueOf(0));
                // foredownload is 1 only for a forced download off mobile data: force on wifi
                // gives 1, while force on mobile or no force gives 0.
                values.put("foredownload", Integer.valueOf(isForceDownData && !isMobileData ? 1 : 0));
                // getDelSelection updates rows without a uniqueId right away and returns the
                // clause for the rest, so both kinds get the new values.
                GalleryDownloadMedia.update(values, CloudMediaDownloadUtils.getDelSelection(realFiles, false, values),
                        null);
                // A forced download on mobile data stops after queueing and returns 0 without
                // calling either SDK.
                if (isMobileData && isForceDownData) {
                    CloudMediaDownloadUtils.LOG.i("startDownload in mobile date.");
                    return 0;
                }
                int ret = CloudMediaDownloadUtils.startDownloadSeparately(realFiles, isForceDownData);
                // The power-control operation begins after the SDK call whatever it returned.
                DownloadPowerControl.getInstance().beginOperation();
                // On 114 or 110 the chunk's rows go back to 4 with that code as errcode; rows that
                // reached 16 meanwhile keep it.
                if (ret == 114 || ret == 110) {
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("filestatus", Integer.valueOf(4));
                    updateValues.put("errcode", Integer.valueOf(ret));
                    String selection = CloudMediaDownloadUtils.getDelSelection(realFiles, false, updateValues)
                            + " and filestatus != 16";
                    GalleryDownloadMedia.update(updateValues, selection, null);
                }
                return ret;
            }
        }.execute();
    }

    /**
     * Splits the rows into cloud and HDC lists and starts both. A row flagged as both goes into
     * both lists.
     */
    static int startDownloadSeparately(List<GalleryDownloadMedia> files, boolean isForceDownData) {
        List<FileData> cloudFileDataList = new ArrayList(files.size());
        List<HdcFileData> hdcFileDataList = new ArrayList(files.size());
        int size = files.size();
        for (int i = 0; i < size; i++) {
            GalleryDownloadMedia fileInfo = files.get(i);
            if (fileInfo.isFromCloud()) {
                cloudFileDataList.add(fileInfo.getFileData());
            }
            if (fileInfo.isFromHdc()) {
                hdcFileDataList.add(fileInfo.getHdcFileData());
            }
        }
        // The HDC result is only logged; the caller receives the cloud SDK's result.
        int downloadResult = HdcSdkProxyHelper.startDownload(hdcFileDataList, false);
        GalleryLog.debug(TAG, "Hdc Download Result is " + downloadResult);
        return CloudAlbumSdkHelper.startDownload(cloudFileDataList, isForceDownData);
    }

    /**
     * Moves every queued row (status 3) to 4 with errcode 114, the same code startDownload writes
     * when a start fails with 114.
     */
    public static void updateDownloadStatusInvalidSt() {
        ContentValues values = new ContentValues();
        values.put("filestatus", Integer.valueOf(4));
        values.put("errcode", Integer.valueOf(114));
        GalleryDownloadMedia.update(values, "filestatus = 3", null);
    }

    /**
     * Re-queues every row not at 1, 2 or 16, including cancelled (8) and failed (32) ones, then
     * starts the whole queue.
     */
    public static int startDownloadAll(boolean isForceDownData, boolean isMobileData) {
        ContentValues values = new ContentValues();
        values.put("filestatus", Integer.valueOf(3));
        values.put("foredownload", Integer.valueOf(isForceDownData && !isMobileData ? 1 : 0));
        int size = GalleryDownloadMedia.update(values, "filestatus not in (1,2,16)", null);
        LOG.i("startDownloadAll size=" + size);
        if (isMobileData && isForceDownData) {
            LOG.i("startDownloadAll in mobile date.");
            // A forced download on mobile data returns 1000 after queueing and starts nothing.
            return 1000;
        }
        if (isForceDownData) {
            // The force flags are set before startDownloadAllMedia so the started run sees them.
            CloudMediaDownloadHelp.getInstance().setForceDownLoad(true, isForceDownData);
            CloudMediaDownloadHelp.getInstance().setForceDownLoad(false, isForceDownData);
        }
        int ret = CloudMediaDownloadHelp.getInstance().startDownloadAllMedia();
        DownloadUtils.enableDownloadStatusBarNotification(true);
        return ret;
    }

    /**
     * Marks the given rows cancelled (8) in chunks of 100 and cancels those that were active with
     * their SDK; returns the last chunk's result or -1 for a null list.
     */
    public static int cancelDownloadMedia(final List<GalleryDownloadMedia> fileInfoDetails) {
        if (fileInfoDetails == null) {
            LOG.e("in cancelDownloadMedia : fileInfoDetails is null");
            return -1;
        }
        LOG.i("cancelDownloadMedia size=" + fileInfoDetails.size());
        int ret = new BatchOperation(fileInfoDetails) {
            protected int singleHandle(List<GalleryDownloadMedia> files) {
                if (files == null) {
                    CloudMediaDownloadUtils.LOG.e("in cancelDownloadMedia --> singleHandle : files is null");
                    return -1;
                }
                ContentValues values = new ContentValues();
                values.put("filestatus", Integer.valueOf(8));
                String selection = CloudMediaDownloadUtils.getDelSelection(files, false, values);
                // The 16 guard is appended only when a uniqueId clause exists, since rows without
                // one were already updated inside getDelSelection.
                if (!TextUtils.isEmpty(selection)) {
                    selection = selection + " and filestatus != 16";
                }
                int ret = GalleryDownloadMedia.update(values, selection, null);
                CloudMediaDownloadUtils.LOG.i("cancelDownloadMedia ret=" + ret);
                List<FileData> list = new ArrayList(files.size());
                List<HdcFileData> hdcFileDataList = new ArrayList(files.size());
                int size = files.size();
                for (int i = 0; i < size; i++) {
                    GalleryDownloadMedia fileInfo = files.get(i);
                    // Statuses come from the passed objects, not from the table, so only items the
                    // caller saw at 1 or 2 reach the SDK cancel calls.
                    if (fileInfo.getFileStatus() == 2 || fileInfo.getFileStatus() == 1) {
                        if (fileInfo.isFromCloud()) {
                            list.add(fileInfo.getFileData());
                        }
                        if (fileInfo.isFromHdc()) {
                            hdcFileDataList.add(fileInfo.getHdcFileData());
                        }
                    }
                }
                // When nothing was active, no SDK is called and the chunk returns 0.
                if (list.size() == 0 && hdcFileDataList.size() == 0) {
                    return 0;
                }
                CloudMediaDownloadUtils.LOG.i("cancelDownloadMedia size=" + list.size());
                HdcSdkProxy.getInstance().cancelDownload(hdcFileDataList, 0);
                return CloudAlbumSdkHelper.cancelDownload(list);
            }
        }.execute();
        if (!CloudMediaDownloadHelp.getInstance().getDownloadingStatus()) {
            CloudSyncState.clearCloudSyncFlag(32);
        }
        return ret;
    }

    /**
     * Cancels every row: active and queued rows page by page, with SDK cancels, then all other
     * unfinished rows in one update.
     */
    public static void cancelDownloadMediaAll() {
        CloudMediaDownloadHelp.getInstance().setCancelDownLoad(true);
        ContentValues values = new ContentValues();
        values.put("filestatus", Integer.valueOf(8));
        int loop = MAX_LOOP_TIME;
        while (loop > 0) {
            loop--;
            // No offset is needed: each page is moved to 8 before the next query, so the next page
            // holds the rows not yet handled.
            List<GalleryDownloadMedia> files = GalleryDownloadMedia.query("filestatus in (1,2,3)", null, null, 100);
            if (files.size() == 0) {
                break;
            }
            int ret = GalleryDownloadMedia.update(values, getDelSelection(files, false, values), null);
            LOG.i("cancelDownloadMediaAll 1 2 update size=" + ret);
            List<FileData> listFiles = new ArrayList(files.size());
            List<HdcFileData> hdcFileDataList = new ArrayList(files.size());
            int size = files.size();
            for (int i = 0; i < size; i++) {
                GalleryDownloadMedia fileInfo = files.get(i);
                if (fileInfo.isFromCloud()) {
                    listFiles.add(fileInfo.getFileData());
                }
                if (fileInfo.isFromHdc()) {
                    hdcFileDataList.add(fileInfo.getHdcFileData());
                }
            }
            // Unlike cancelDownloadMedia, queued rows at 3 are passed to the SDK cancel calls too.
            CloudAlbumSdkHelper.cancelDownload(listFiles);
            HdcSdkProxy.getInstance().cancelDownload(hdcFileDataList, 0);
            // A page shorter than 100 is the last one, which saves a final empty query.
            if (files.size() < 100) {
                break;
            }
        }
        // Rows at 4, 32 and others not at 1, 2 or 16 are marked 8 with no SDK call.
        int update = GalleryDownloadMedia.update(values, "filestatus not in (1,2,16)", null);
        LOG.i("cancelDownloadMediaAll not 1 2 16 update size=" + update);
    }

    /**
     * Deletes the given rows locally in chunks of 100 and, unless type is 2, removes their SDK
     * download history as well.
     */
    public static int deleteDownloadHistory(List<GalleryDownloadMedia> files, int type) {
        int result = new BatchOperation(files, type) {
            protected int singleHandle(List<GalleryDownloadMedia> files) {
                if (files == null) {
                    CloudMediaDownloadUtils.LOG.e("in deleteDownloadHistory --> singleHandle : files is null");
                    return -1;
                }
                CloudMediaDownloadUtils.LOG.i("deleteDownloadHistory.singleHandle size=" + files.size());
                // Rows are deleted from the table before the SDK call, so a failing SDK call does
                // not bring them back.
                GalleryDownloadMedia.delete(CloudMediaDownloadUtils.getDelSelection(files, true, null), null);
                // Type 2 only deletes local rows; deleteDownloadHistoryAll uses the same value to
                // delete rows at 16.
                if (this.mType == 2) {
                    return 0;
                }
                return handleDelete(files);
            }

            private int handleDelete(List<GalleryDownloadMedia> files) {
                List<FileData> list = new ArrayList(files.size());
                int size = files.size();
                for (int i = 0; i < size; i++) {
                    GalleryDownloadMedia fileInfo = files.get(i);
                    // Items at 3 are left out of the SDK call; every other item is passed,
                    // whatever its source.
                    if (fileInfo.getFileStatus() != 3) {
                        list.add(fileInfo.getFileData());
                    }
                }
                if (list.size() == 0) {
                    return 0;
                }
                int ret = CloudAlbumSdkHelper.deleteDownloadHistory(list);
                CloudMediaDownloadUtils.LOG.i("deleteDownloadHistory ret=" + ret + " list.size=" + list.size());
                return ret;
            }
        }.execute();
        if (!CloudMediaDownloadHelp.getInstance().getDownloadingStatus()) {
            CloudSyncState.clearCloudSyncFlag(32);
        }
        return result;
    }

    /**
     * Type 2 deletes the rows at 16. Any other type clears the SDK history of active rows and then
     * deletes every row not at 16.
     */
    public static int deleteDownloadHistoryAll(int type) {
        if (type == 2) {
            int size = GalleryDownloadMedia.delete("filestatus = 16", null);
            LOG.i("deleteDownloadHistoryAll.DOWNLOADED size=" + size);
            return size;
        }
        // Reads every active row at once; BatchOperation then sends them to the SDKs 100 at a
        // time.
        final List<GalleryDownloadMedia> allFiles = GalleryDownloadMedia.query("filestatus in (2,1)", null, null, 2147483647L);
        new BatchOperation(allFiles) {
            protected int singleHandle(List<GalleryDownloadMedia> files) {
                if (files == null) {
                    CloudMediaDownloadUtils.LOG.e("in deleteDownloadHistoryAll --> singleHandle : files is null");
                    return -1;
                }
                List<FileData> list = new ArrayList(files.size());
                List<HdcFileData> hdcFileDataList = new ArrayList(files.size());
                int size = files.size();
                for (int i = 0; i < size; i++) {
                    GalleryDownloadMedia fileInfo = files.get(i);
                    if (fileInfo.isFromCloud()) {
                        list.add(fileInfo.getFileData());
                    }
                    if (fileInfo.isFromHdc()) {
                        hdcFileDataList.add(fileInfo.getHdcFileData());
                    }
                }
                HdcSdkProxy.getInstance().cancelDownload(hdcFileDataList, 0);
                return CloudAlbumSdkHelper.deleteDownloadHistory(list);
            }
        }.execute();
        // The local delete runs whatever the SDK calls returned, and its row count is what the
        // method returns.
        int size = GalleryDownloadMedia.delete("filestatus != 16", null);
        CloudMediaDownloadHelp.getInstance().setCancelDownLoad(true);
        LOG.i("deleteDownloadHistoryAll size=" + size);
        return size;
    }

    // Items without a uniqueId are deleted or updated here directly; the rest go into the returned selection.
    static String getDelSelection(List<GalleryDownloadMedia> files, boolean isDelete, ContentValues values) {
        // For ids "a", "" and "b'c", the empty one is handled at once by hash and shareid, and the
        // result is "uniqueId in ('a','b''c')". An empty list, or one whose items all lack ids,
        // returns "". values may be null when isDelete is true.
        int i;
        StringBuilder uniqueIds = new StringBuilder("uniqueId in (");
        int initLen = uniqueIds.length();
        int size = files.size();
        for (i = 0; i < size; i++) {
            GalleryDownloadMedia detailInfo = files.get(i);
            if (TextUtils.isEmpty(detailInfo.getUniqueId())) {
                if (isDelete) {
                    GalleryDownloadMedia.delete("hash =? and shareid =? ",
                            new String[]{detailInfo.getHash(), detailInfo.getShareId()});
                } else {
                    // Only this direct update excludes rows at 16; the returned clause does not,
                    // so callers append that guard themselves.
                    GalleryDownloadMedia.update(values, "hash =? and shareid =?  and filestatus != 16",
                            new String[]{detailInfo.getHash(), detailInfo.getShareId()});
                }
            } else {
                uniqueIds.append("'").append(files.get(i).getUniqueId().replace("'", "''"))
                        .append("',");
            }
        }
        if (uniqueIds.length() == initLen) {
            return "";
        }
        i = uniqueIds.lastIndexOf(",");
        uniqueIds.deleteCharAt(i);
        uniqueIds.append(")");
        return uniqueIds.toString();
    }

    /**
     * Returns up to 100 rows at 3, in ORDER: rows with a uniqueId when isNeedSync is true, rows
     * without one when false, and only foredownload rows when isForceDownData is set.
     */
    public static List<GalleryDownloadMedia> needDownloadMedias(boolean isNeedSync, boolean isForceDownData) {
        String selection = "filestatus in (" + 3 + ")" + " and (" + "uniqueId" + " is not null and "
                + "uniqueId" + " != '')";
        if (!isNeedSync) {
            selection = "filestatus in (" + 3 + ")" + " and (" + "uniqueId" + " is null or "
                    + "uniqueId" + " = '')";
        }
        if (isForceDownData) {
            selection = selection + " and (foredownload = 1)";
        }
        Cursor cursor = null;
        List<GalleryDownloadMedia> downloadInfoList = new ArrayList();
        try {
            // The limit goes as a URI query parameter "0,100", that is offset 0 and at most 100
            // rows.
            cursor = GalleryDownloadMedia.query(GalleryDownloadMedia.URI.buildUpon().appendQueryParameter("limit",
                    0 + "," + 100).build(),
                    GalleryDownloadMedia.copyProjection(), selection, null, ORDER);
            while (cursor.moveToNext()) {
                downloadInfoList.add(new GalleryDownloadMedia(cursor));
            }
        } catch (SQLException e) {
            LOG.e("query gallery media error, sql exception");
        } catch (Exception e) {
            LOG.e("query gallery media error");
        } finally {
            Utils.closeSilently(cursor);
        }
        LOG.i("needDownloadMedias size=" + downloadInfoList.size());
        return downloadInfoList;
    }

    /**
     * Re-queues failed rows (32) of one kind, synced items or items without a uniqueId, to 3 with
     * errcode 0, and returns the first page of queued rows of that kind.
     */
    public static List<GalleryDownloadMedia> retryErrorDownloadFiles(boolean isNeedSync) {
        String selection = "filestatus in (" + 32 + ")" + " and (" + PhotoShareUtils.SYNCED_ITEM_CLAUSE + ")";
        if (!isNeedSync) {
            selection = "filestatus in (" + 32 + ")" + " and (" + SELECTION_EMPTY_UNIQUEID + ")";
        }
        ContentValues values = new ContentValues();
        values.put("filestatus", Integer.valueOf(3));
        values.put("errcode", Integer.valueOf(0));
        int size = GalleryDownloadMedia.update(values, selection, null);
        LOG.i("retryErrorDownloadFiles size=" + size);
        // Force is false here, so the returned page is not limited to foredownload rows.
        return needDownloadMedias(isNeedSync, false);
    }

    /**
     * Needs at least one item with a non-null uniqueId: with an empty list lastIndexOf returns -1
     * and deleteCharAt throws.
     */
    private static String getInsertSelection(List<GalleryDownloadMedia> list) {
        int size = list.size();
        StringBuilder uniqueIds = new StringBuilder("uniqueId in (");
        for (int i = 0; i < size; i++) {
            uniqueIds.append("'").append(list.get(i).getUniqueId().replace("'", "''"))
                    .append("',");
        }
        int lastComma = uniqueIds.lastIndexOf(",");
        uniqueIds.deleteCharAt(lastComma);
        uniqueIds.append(")");
        return uniqueIds.toString();
    }

    /**
     * Wraps each FileData in a GalleryDownloadMedia, marks it forced if asked, then sends the list
     * to the uniqueId or share insert path according to downloadNormal.
     */
    public static int insertDownloadFiles(List<FileData> fileInfos, boolean forceDownload, int priority, int downloadNormal, boolean updateExist) {
        if (fileInfos == null) {
            LOG.e("in insertDownloadFiles(List<FileData>, boolean, int, int, boolean) : fileInfoArrayList is null");
            return -1;
        }
        List<GalleryDownloadMedia> files = new ArrayList(fileInfos.size());
        int size = fileInfos.size();
        for (int i = 0; i < size; i++) {
            GalleryDownloadMedia info = new GalleryDownloadMedia(fileInfos.get(i));
            if (forceDownload) {
                info.setForceDownload(1);
            }
            files.add(info);
        }
        if (DownloadUtils.isDownloadNormalFile(downloadNormal)) {
            return insertDownloadFiles(files, priority, forceDownload, updateExist);
        }
        return insertDownloadShareFiles(files, priority, forceDownload, updateExist);
    }

    /**
     * Inserts rows keyed by uniqueId; with updateExist, items already in the table are refreshed
     * instead of inserted. Returns the insert result, or 0 when nothing was new.
     */
    public static int insertDownloadFiles(List<GalleryDownloadMedia> fileInfoArrayList, int priority, boolean forceDownload, boolean updateExist) {
        if (fileInfoArrayList == null) {
            LOG.e("in insertDownloadFiles(List<FileData>, int, boolean, boolean) : fileInfoArrayList is null");
            return -1;
        }
        Map<String, GalleryDownloadMedia> downloadData = new HashMap(fileInfoArrayList.size());
        int num = fileInfoArrayList.size();
        for (int i = 0; i < num; i++) {
            GalleryDownloadMedia info = fileInfoArrayList.get(i);
            if (TextUtils.isEmpty(info.getUniqueId())) {
                LOG.e("insertDownloadFiles uniqueId need not empty.");
            } else {
                // Items with an empty uniqueId are dropped, and for a repeated uniqueId the later
                // item wins.
                downloadData.put(info.getUniqueId(), info);
            }
        }
        // Existing rows are read in one query with the list size as limit; each match is updated
        // and removed from the map so it is not inserted a second time.
        if (updateExist && !downloadData.isEmpty()) {
            List<GalleryDownloadMedia> list = GalleryDownloadMedia.query(getInsertSelection(fileInfoArrayList), null,
                    null, (long) fileInfoArrayList.size());
            if (list.size() > 0) {
                num = list.size();
                for (int i = 0; i < num; i++) {
                    GalleryDownloadMedia existInfo = list.get(i);
                    if (downloadData.get(existInfo.getUniqueId()) != null) {
                        updateExistDownloadMedia(existInfo, priority, forceDownload);
                        DownloadProgress.getInstance().setPhotoPageProgress(existInfo.getProgress());
                        downloadData.remove(existInfo.getUniqueId());
                    }
                }
            }
        }
        return insertDownloadMedia(downloadData);
    }

    /**
     * Inserts items without a uniqueId, matched by hash and shareId; with updateExist, items
     * already stored are updated instead of inserted.
     */
    public static int insertDownloadShareFiles(List<GalleryDownloadMedia> fileInfoArrayList, int priority, boolean forceDownload, boolean updateExist) {
        if (fileInfoArrayList == null) {
            LOG.e("in insertDownloadShareFiles : fileInfoArrayList is null");
            return -1;
        }
        Map<String, GalleryDownloadMedia> downloadData = new HashMap(fileInfoArrayList.size());
        int num = fileInfoArrayList.size();
        for (int i = 0; i < num; i++) {
            GalleryDownloadMedia info = fileInfoArrayList.get(i);
            if (TextUtils.isEmpty(info.getUniqueId())) {
                // The existence query runs per item and only when updateExist is true; otherwise
                // every item is inserted.
                if (!updateExist || !GalleryDownloadMedia.query("hash =? and shareid =? ",
                        new String[]{info.getHash(), info.getShareId()}).isPresent()) {
                    // Key is hash followed by shareId, so repeats within one call insert only the
                    // last one.
                    downloadData.put(info.getHash() + info.getShareId(), info);
                } else {
                    updateExistDownloadMedia(info, priority, forceDownload);
                    DownloadProgress.getInstance().setPhotoPageProgress(info.getProgress());
                }
            } else {
                LOG.e("insertDownloadShareFiles uniqueId need empty.");
            }
        }
        return insertDownloadMedia(downloadData);
    }

    /**
     * Refreshes an existing row for a repeated request, keeping it active if it already was.
     */
    private static void updateExistDownloadMedia(GalleryDownloadMedia info, int priority, boolean forceDownload) {
        int status = info.getFileStatus();
        // Statuses 1, 2 and 3 are kept; any other, such as 8 or 32, is re-queued to 3.
        if (status != 1 && status != 2 && status != 3) {
            status = 3;
        }
        ContentValues values = new ContentValues();
        values.put("filestatus", Integer.valueOf(status));
        values.put("errcode", Integer.valueOf(0));
        values.put("priority", Integer.valueOf(priority));
        values.put("foredownload", Integer.valueOf(forceDownload ? 1 : 0));
        // The thumbnail path is written only when present, so an empty value never blanks a stored
        // path.
        if (!TextUtils.isEmpty(info.getLocalThumbPath())) {
            values.put("localthumbpath", info.getLocalThumbPath());
        }
        info.update(values);
    }

    /**
     * Converts the map values to ContentValues and inserts them in one bulk call; null or empty
     * input returns 0 without touching the table.
     */
    private static int insertDownloadMedia(Map<String, GalleryDownloadMedia> downloadData) {
        if (downloadData == null || downloadData.size() == 0) {
            return 0;
        }
        Set<Map.Entry<String, GalleryDownloadMedia>> datas = downloadData.entrySet();
        List<ContentValues> contentValuesList = new ArrayList(downloadData.size());
        for (Map.Entry<String, GalleryDownloadMedia> item : datas) {
            contentValuesList.add(item.getValue().getValues());
        }
        ContentValues[] contentValuesArray = new ContentValues[contentValuesList.size()];
        contentValuesList.toArray(contentValuesArray);
        return bulkInsertDownloadMedias(contentValuesArray);
    }

    private static int bulkInsertDownloadMedias(ContentValues[] contentValuesArray) {
        return GalleryDatabaseUtils.bulkInsert(GalleryDownloadMedia.URI, contentValuesArray);
    }

    /**
     * Pauses every cloud or non-cloud row not at 16 or 8, including status 1 rows, and clears
     * foredownload; errcode is left as it was.
     */
    public static void updateFilesForAutoPause(boolean isCloudData) {
        ContentValues values = new ContentValues();
        values.put("filestatus", Integer.valueOf(4));
        values.put("foredownload", Integer.valueOf(0));
        int sum = GalleryDownloadMedia.update(values, SELECTION_AUTO_PAUSE,
                new String[]{String.valueOf(isCloudData ? 0 : 1)});
        LOG.i("updateFilesForAutoPause sum=" + sum);
        if (sum == 0) {
            return;
        }
        updateNotify();
    }

    /**
     * Stored in shared preferences under KEY_DATA_DOWNLOADED; transferData treats 1 as done and
     * the default -1 as not yet done.
     */
    public static void setTransferDataFlag(int status) {
        LOG.i("setTransferDataFlag=" + status);
        SharePreferenceUtils.putInt(null, KEY_DATA_DOWNLOADED, status);
    }

    // Moves the download records kept by the cloud SDK into the gallery database, page by page.
    public static void transferData() {
        // When the flag is 1 nothing is copied: cloud rows are paused and reDownloadMedia, with
        // its battery and wifi checks, decides whether to resume.
        int flag = SharePreferenceUtils.getInt(null, KEY_DATA_DOWNLOADED, -1);
        if (flag == 1) {
            LOG.i("already transfer,start download original media.");
            updateFilesForAutoPause(true);
            reDownloadMedia(true);
            return;
        }
        int loopTime;
        LOG.i("transferData begin");
        long startTime = System.currentTimeMillis();
        HashMap<String, String> shareMap = new HashMap();
        int offset = 0;
        for (loopTime = MAX_LOOP_TIME; loopTime > 0; loopTime--) {
            // Pages of 100 are read at a growing offset: 100, then 100 more at offset 100, until a
            // short or empty page or MAX_LOOP_TIME pages.
            List<FileDownloadStatus> list = CloudAlbumSdkHelper.getDownloadFileStatusLimit(63, offset, 100);
            if (list == null || list.size() == 0) {
                break;
            }
            List<ContentValues> valuesList = new ArrayList(list.size());
            int listSize = list.size();
            for (int i = 0; i < listSize; i++) {
                GalleryDownloadMedia detailInfo = new GalleryDownloadMedia(list.get(i));
                // shareMap lives across all pages, so each shareId's owner is looked up in
                // GalleryShareInfo at most once when found.
                setUserIdForShareMedia(detailInfo, shareMap);
                valuesList.add(detailInfo.getValues());
            }
            ContentValues[] contentValuesArray = new ContentValues[valuesList.size()];
            valuesList.toArray(contentValuesArray);
            bulkInsertDownloadMedias(contentValuesArray);
            if (list.size() < 100) {
                break;
            }
            offset += list.size();
        }
        // The SDK is told to drop its records and the flag is set after the copy, so later calls
        // take the early branch.
        notifyCloud();
        setTransferDataFlag(1);
        LOG.i("transferData end. time=" + (System.currentTimeMillis() - startTime));
        // Every cloud row not at 16 or 8 is queued with errcode 0 and the whole queue is started,
        // without the battery or wifi checks used by reDownloadMedia.
        LOG.i("ret=" + GalleryDownloadMedia.update(getDownInitContentValues(),
                SELECTION_AUTO_PAUSE, new String[]{String.valueOf(0)}));
        CloudMediaDownloadHelp.getInstance().startDownloadAllMedia();
    }

    /**
     * Asks the SDK to drop its download records; if the SDK is absent, ret stays -1 and is only
     * logged, and errors are logged and swallowed.
     */
    private static void notifyCloud() {
        try {
            int ret = -1;
            ICloudAlbumSdk cloudAlbumSdk = CloudAlbumSdkHelper.getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk != null) {
                ret = cloudAlbumSdk.dropDownloadFileInfo();
            }
            LOG.i("ret=" + ret);
        } catch (RemoteException e) {
            LOG.e("send isSupportDownloadFileInfo error: RemoteException");
        } catch (Exception e) {
            LOG.e("send isSupportDownloadFileInfo error:");
        }
    }

    private static ContentValues getDownInitContentValues() {
        ContentValues values = new ContentValues();
        values.put("filestatus", Integer.valueOf(3));
        values.put("errcode", Integer.valueOf(0));
        return values;
    }

    /**
     * Sets the owner id on items without a uniqueId, from the cache or from the first
     * GalleryShareInfo row for the shareId.
     */
    private static void setUserIdForShareMedia(GalleryDownloadMedia shareMedia, Map<String, String> shareMap) {
        if (!TextUtils.isEmpty(shareMedia.getUniqueId())) {
            return;
        }
        if (shareMap.containsKey(shareMedia.getShareId())) {
            shareMedia.setUserId(shareMap.get(shareMedia.getShareId()));
            return;
        }
        List<GalleryShareInfo> infos = GalleryShareInfo.query("shareId=?", new String[]{shareMedia.getShareId()}, null);
        String userId = "";
        if (infos.size() > 0) {
            userId = infos.get(0).getValues().getAsString("ownerId");
            if (TextUtils.isEmpty(userId)) {
                // An empty owner is not cached, so the next item with this shareId queries again;
                // when no share row exists, nothing is cached either.
                return;
            }
            shareMedia.setUserId(userId);
            shareMap.put(shareMedia.getShareId(), userId);
        }
    }

    /**
     * Resumes cloud downloads only on wifi with battery above 10%; without force,
     * HdcSyncControlPolicy can also hold them back.
     */
    public static void reDownloadMedia(boolean isForceDownData) {
        int battery = PhoneState.getBatteryLevelByService(GalleryUtils.getContext());
        if (battery <= DOWNLOAD_BATTERY_LIMIT_LOWER || !NetworkUtils.isWifiConnected(GalleryUtils.getContext())) {
            LOG.e("reDownloadMedia network is not wifi or battery level is lower.");
            return;
        } else if (isForceDownData || !HdcSyncControlPolicy.getInstance().shouldControlDownload(battery)) {
            LOG.i("reDownloadMedia start.");
            dealCloudStateChange(0, 0, isForceDownData);
            return;
        } else {
            LOG.e("reDownloadMedia Thermal level is high.");
            return;
        }
    }

    /**
     * Checks preconditions, then submits DealStateChange to the app thread pool, so the table
     * changes happen later on another thread.
     */
    public static void dealCloudStateChange(int syncState, int state, boolean isMobileData) {
        LOG.i("dealCloudStateChange syncState=" + syncState + " state=" + state);
        Context context = GalleryUtils.getContext();
        // The thread pool comes from GalleryAppImpl, so any other or null context stops here.
        if (context == null || !(context instanceof GalleryAppImpl)) {
            GalleryLog.error(TAG, "context is null");
            return;
        } else if (isMobileData && !GallerySyncLoadPolicy.getInstance().isMatchCloudSyncCondition("file_download")) {
            LOG.e("reDownloadMedia skip by not matching sync condition");
            return;
        } else {
            ((GalleryAppImpl) context).getThreadPool().submit(new DealStateChange(syncState, state, isMobileData));
            return;
        }
    }

    /**
     * A GalleryMediaItem counts as having its original when it is linked to a local media id other
     * than -1. Other items need thumb type 3 and a file on disk whose length equals getSize.
     */
    public static boolean haveOriginalFile(MediaItem item) {
        if (item == null) {
            return false;
        }
        boolean hasOriginal = false;
        if (item instanceof GalleryMediaItem) {
            if (((GalleryMediaItem) item).getLocalMediaId() != -1) {
                hasOriginal = true;
            }
            return hasOriginal;
        } else if (item.getThumbType() != 3 || TextUtils.isEmpty(item.getFilePath())) {
            return false;
        } else {
            File file = new File(item.getFilePath());
            // For an item of size 2048 whose file is 2000 bytes long this returns false.
            if (file.exists() && item.getSize() == file.length()) {
                return true;
            }
            return false;
        }
    }

    public static void delDownloadNormalFile(String uniqueId) {
        if (!TextUtils.isEmpty(uniqueId)) {
            Optional<GalleryDownloadMedia> item = GalleryDownloadMedia.query("uniqueId=? ", new String[]{uniqueId});
            if (item.isPresent()) {
                delDownloadFile(item.get());
            }
        }
    }

    /**
     * uniqueIds is placed inside IN (...) as given, so it must already be a list of quoted,
     * comma-separated literals.
     */
    public static void delDownloadNormalFiles(String uniqueIds) {
        if (!TextUtils.isEmpty(uniqueIds)) {
            List<GalleryDownloadMedia> items = GalleryDownloadMedia.query("uniqueId IN (" + uniqueIds + ")",
                    null, null, Long.MAX_VALUE);
            if (items != null && items.size() > 0) {
                delDownloadFileList(items);
            }
        }
    }

    /**
     * Both hash and shareId must be non-empty; otherwise nothing is looked up.
     */
    public static void delDownloadShareFile(String hash, String shareId) {
        if (!TextUtils.isEmpty(hash) && !TextUtils.isEmpty(shareId)) {
            Optional<GalleryDownloadMedia> item = GalleryDownloadMedia.query("hash =? and shareid =? ",
                    new String[]{hash, shareId});
            if (item.isPresent()) {
                delDownloadFile(item.get());
            }
        }
    }

    private static void delDownloadFile(GalleryDownloadMedia item) {
        List<GalleryDownloadMedia> list = new ArrayList(1);
        list.add(item);
        delDownloadFileList(list);
    }

    /**
     * Deletes each row, collecting the active and queued ones (1, 2, 3), then cancels those with
     * the cloud SDK in one call.
     */
    private static void delDownloadFileList(List<GalleryDownloadMedia> lists) {
        List<FileData> listFiles = new ArrayList(lists.size());
        for (GalleryDownloadMedia item : lists) {
            int status = item.getFileStatus();
            LOG.i("delDownloadFile name =" + LogUtils.garbleFileName(item.getFileName()));
            if (status == 2 || status == 1 || status == 3) {
                listFiles.add(item.getFileData());
            }
            // Each row is deleted as it is visited, before the cancel call for the collected list.
            item.delete();
        }
        if (!listFiles.isEmpty()) {
            CloudAlbumSdkHelper.cancelDownload(listFiles);
        }
        updateNotify();
    }

    /**
     * The work runs as a job on the GalleryApp thread pool; any other context is only logged.
     */
    public static void deleteAndMoveHandle(ArrayList<Path> itemPaths) {
        if (GalleryUtils.getContext() instanceof GalleryApp) {
            GalleryApp gallery = (GalleryApp) GalleryUtils.getContext();
            gallery.getThreadPool().submit(new DeleteAndMoveHandleTask(itemPaths, gallery.getDataManager()));
            return;
        }
        LOG.e("deleteAndMoveHandle get contect error,return.");
    }

    /**
     * Refreshes both the PhotoShareUtils notification and the download status bar.
     */
    public static void updateNotify() {
        PhotoShareUtils.updateNotify();
        DownloadUtils.refreshStatusBar(true);
    }
}
