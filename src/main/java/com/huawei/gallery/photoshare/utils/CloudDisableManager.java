/*
 * Tracks whether cloud album sync has been stopped and keeps a save-original status that drives
 * header tips, a dialog flag and several single-row cursors. The stop state comes either from a
 * content provider query (queryCloudDisabledState) or from pushed ContentValues
 * (updateCloudDisableState). Each of these notifies listeners, recomputes or resets the status and
 * refreshes the CloudManager component. A save-original request first syncs the general and/or
 * share albums; once both sync flags are true again, checkMediaFilesAndDownload queues downloads
 * for files that have no local original. The single instance keeps counts and flags in plain
 * fields that are touched from the main thread, pool jobs, a separate download thread and the
 * download listener. init must run off the main thread, and querySaveOriginalStatus calls it
 * lazily while the stop state is still -1.
 */
package com.huawei.gallery.photoshare.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadProgress;
import com.huawei.gallery.app.PhotoShareDownloadActivity;
import com.huawei.gallery.media.GalleryCloudAlbumVersion;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryDownloadMedia;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudDataConverter;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncState;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadHelp;
import com.huawei.gallery.servicemanager.CloudManager;
import com.huawei.gallery.util.File;
import com.huawei.nemo.sdk.vo.HdcFileData;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.WeakHashMap;

public class CloudDisableManager {
    private static final String CLOUD_STATE_DISABLE_TIME = "DisableTime";
    private static final String CLOUD_STATE_SWITCH_STATUS = "switchStatus";
    /**
     * The provider URI is built by joining the authority and the path; queryCloudDisabledState
     * reads the switchStatus, Remain and DisableTime columns from its first row.
     */
    private static final String CLOUD_STATE_URI_AUTHORITY = "content://com.huawei.android.cg.albumProvider";
    private static final String CLOUD_STATE_URI_PATH = "/isCloudDisabled";
    private static final Uri CLOUD_STATE_URI = Uri.parse(CLOUD_STATE_URI_AUTHORITY + CLOUD_STATE_URI_PATH);

    /**
     * Keys read from the ContentValues passed to saveOriginal.
     */
    private static final String SAVE_ORIGINAL_TYPE = "SaveOriginalType";
    private static final String ENABLE_MOBILE_DATA_SYNC = "EnableMobileDataSync";
    /**
     * Keys read by updateCloudDisableState(Context, ContentValues); that method also reads
     * CLOUD_STATE_REMAIN from the same values.
     */
    public static final String DISABLE_STATUS = "disableStatus";
    /**
     * Column names of the row built by querySaveOriginalStatus.
     */
    public static final String LATEST_VERSION = "latest_version";
    public static final String SHARE_VERSION = "share_version";
    public static final String SAVE_ORIGINAL_STATUS = "save_original_status";
    public static final String HAVE_ANOTHER_NUM = "have_another_num";
    public static final String DOWNLOAD_NUM = "download_num";
    public static final String CLOUD_STATE_REMAIN = "Remain";

    /**
     * Single column names for the one-row cursors returned by queryEmptyOriginalCount and
     * queryEmptyOriginalSize.
     */
    private static final String EMPTY_ORIGINAL_COUNT_COLUMN_NAME = "empty_path_count";
    private static final String EMPTY_ORIGINAL_SIZE_COLUMN_NAME = "empty_path_size";

    /**
     * Compared against the provider's switch status. isCloudDisabled treats ENABLE (1) as the stop
     * being in effect.
     */
    private static final int DISABLE = 0;
    private static final int ENABLE = 1;
    /**
     * UPDATE_RESULT_OK (0) also serves as a zero count, so a test such as count > UPDATE_RESULT_OK
     * means more than zero files.
     */
    private static final int UPDATE_RESULT_OK = 0;
    private static final int UPDATE_RESULT_INVALID = -1;
    private static final int INVALID = -1;

    /**
     * Preferences file holding the persisted save-original status and the should-show-dialog flag.
     */
    private static final String PREFERENCE_FILE_CLOUD_STOP = "cloud_stop";
    private static final String PREFERENCE_KEY_STOP_STATE = "stop_state";
    private static final String PREFERENCE_KEY_SHOULD_SHOWN = "show_shown";

    /**
     * Selects gallery media rows that still need their original. The two ? are bound in order from
     * LOCAL_SELECTION_ARGS. The explicit IS NULL branch keeps rows with no recycleFlag, because in
     * SQL NOT IN alone evaluates to NULL for them and would drop them.
     */
    private static final String QUERY_LOCAL_FILE_NEED_DOWNLOAD = "thumbType != ? and dirty != ? and "
            + "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
    /**
     * Selects share files whose local path is null or empty and whose shareId still exists in the
     * share_info table.
     */
    private static final String QUERY_SHARE_FILE_NEED_DOWNLOAD = "(localRealPath is null or localRealPath = '')"
            + " AND " + "shareId IN (SELECT shareId FROM 'share_info')";
    /**
     * Formatted with a column name to build an aggregate projection; for example, "_size" becomes
     * SUM(_size).
     */
    private static final String SQL_SUM_PATTERN = "SUM(%s)";

    /**
     * Debounce window in milliseconds, measured with SystemClock.uptimeMillis by the two page
     * launchers.
     */
    private static final int MIN_CLICK_DELAY_TIME = 600;

    private static final String GALLERY_DETAIL_ACTION = "com.huawei.hicloud.action.GALLERY_DETAIL";

    static final String TAG = LogTags.getCloudTag("CloudDisableManager");

    /**
     * Request kinds carried under SaveOriginalType; handleSaveOriginal switches on them.
     */
    private interface SaveOriginalType {
        int SYNC_GENERAL = 0;
        int SYNC_SHARE = 1;
        int SYNC_GENERAL_SHARE = 2;
        int DOWNLOAD = 3;
    }

    /**
     * Values stored in mState, persisted to preferences, pushed to CloudAlbumSdkHelper and mapped
     * to link and summary text.
     */
    public interface SaveOriginalStatus {
        int DEFAULT = 0;
        int SYNCING = 1;
        int DOWNLOADING = 2;
        int DOWNLOAD_COMPLETED = 3;
        int HAVE_ANOTHER = 4;
        int NOT_ENOUGH_SPACE = 5;
        int GENERAL_SWITCH_OFF = 6;
        int DOWNLOAD_PAUSE = 7;
    }

    /**
     * Receives isCloudDisabled() on every call of updateCloudDisableState(Context, int, long,
     * int).
     */
    public interface CloudDisableStatusListener {
        void onCloudStatusChanged(boolean isCloudDisabled);
    }

    /**
     * Bound in order to the two placeholders of QUERY_LOCAL_FILE_NEED_DOWNLOAD.
     */
    private static final String[] LOCAL_SELECTION_ARGS = new String[] { String.valueOf(3),
            String.valueOf(8) };
    /**
     * Keys are weak, so registering a listener does not keep it alive; the values are unused
     * nulls. Every access synchronizes on the map itself.
     */
    private static final WeakHashMap<CloudDisableStatusListener, Object> LISTENERS = new WeakHashMap<>();

    /**
     * -1 means the provider state has not been loaded yet; querySaveOriginalStatus checks
     * mCloudStopState for this to decide whether to run init.
     */
    private int mCloudStopState = -1;
    private int mCloudStopRemainTime = -1;
    private long mCloudStopTime = -1;

    /**
     * Current SaveOriginalStatus. updateSaveOriginalStatus also mirrors it to preferences under
     * PREFERENCE_KEY_STOP_STATE.
     */
    private int mState;
    /**
     * Cached counts from the download table and the media queries; they are used as plural
     * quantities in getSummaryString and as the reported counts.
     */
    private int mDownLoadingFilesCount;
    private int mUnDownLoadFilesCount;
    private int mAnotherFilesCount;
    /**
     * Uptime of the last accepted launch of each page; rejected clicks leave these unchanged.
     */
    private long lastDownloadPageClickTime;
    private long lastHiDiskPageClickTime;

    /**
     * True when no requested sync is outstanding. handleSaveOriginal clears them, and
     * checkMediaFilesAndDownload proceeds only when both are true.
     */
    private boolean mIsGeneralSynced = true;
    private boolean mIsShareSynced = true;
    /**
     * Package-private; updated by the download listener and read by updateTipsMsgNumber to choose
     * between DOWNLOAD_PAUSE and NOT_ENOUGH_SPACE.
     */
    boolean mIsStorageEnough = true;
    /**
     * Set by a DOWNLOADING update and cleared by the next non-DOWNLOADING one; it decides whether
     * sync flag 32 is cleared on that transition.
     */
    private boolean mIsDownloading = false;
    /**
     * Of the three callbacks, only the FileData downloadFinish acts; the progress and HdcFileData
     * callbacks are empty.
     */
    private DownloadUtils.DownLoadProgressListener mDownloadProgressListener =
            new DownloadUtils.DownLoadProgressListener() {
                @Override
                public void downloadProgress(FileDownloadProgress progress, boolean incomplete) {
                }

                @Override
                public void downloadFinish(HdcFileData fileData, int photoType, int downloadResultCode) {
                }

                @Override
                public void downloadFinish(FileData fileData, int photoType, int downloadResultCode) {
                    GalleryLog.debug(TAG, "downloadFinish result:" + downloadResultCode + " photoType:" + photoType);
                    // Acts only when the cloud photo switch is on and photoType is 0.
                    // updateTipsMsgNumber gets a null context and its query helpers fall back to
                    // the application context, then CloudManager is refreshed.
                    if (PhotoShareUtils.isCloudPhotoSwitchOpen() && photoType == 0) {
                        // result code 126 means the storage is full
                        mIsStorageEnough = (downloadResultCode != 126);
                        updateTipsMsgNumber(null);
                        forceFreshCloudManager();
                    }
                }
            };

    /**
     * Private; the only instance is Holder.INSTANCE.
     */
    private CloudDisableManager() {
        GalleryLog.debug(TAG, "create CloudDisableManager");
    }

    /**
     * On the main thread it returns at once and leaves every field as it was. Otherwise it resets
     * all fields to their start values, loads the stop state from the provider and restores the
     * persisted status. Counts, the download listener and a CloudManager refresh are set up only
     * when the cloud is disabled. It returns this so callers can chain calls.
     */
    public CloudDisableManager init(Context context) {
        GalleryLog.debug(TAG, "init CloudDisableManager");
        if (Utils.isMainThread()) {
            GalleryLog.debug(TAG, "init in main thread");
            return this;
        } else {
            mCloudStopState = -1;
            mCloudStopRemainTime = -1;
            mCloudStopTime = -1;
            mState = SaveOriginalStatus.DEFAULT;
            mDownLoadingFilesCount = 0;
            mUnDownLoadFilesCount = 0;
            mAnotherFilesCount = 0;

            mIsGeneralSynced = true;
            mIsShareSynced = true;
            mIsStorageEnough = true;
            mIsDownloading = false;
            // queryCloudDisabledState ends in updateCloudDisableState, which may overwrite mState
            // through updateSaveOriginalStatus and persist it. The next line then reloads mState
            // from preferences, so it matches whatever that call just stored.
            queryCloudDisabledState(context);
            mState = getCloudDisableStateCache(context);
            // Counts are loaded only when disabled; otherwise they stay at the zero set above.
            if (isCloudDisabled()) {
                mUnDownLoadFilesCount = queryUnDownloadFilesCount(context);
                mAnotherFilesCount = queryAnotherFilesCount(context);
                mDownLoadingFilesCount = queryDownloadingFileCount(context);
                addDownloadProgressListener();
                forceFreshCloudManager();
            }
            return this;
        }
    }

    /**
     * Off the main thread it re-initializes synchronously. On the main thread it submits the same
     * init(null) as a low-frequency job to the app thread pool. If the app context is missing or
     * not a GalleryAppImpl, nothing is reset.
     */
    public void resetState() {
        GalleryLog.debug(TAG, "resetState");
        if (!Utils.isMainThread()) {
            init(null);
            return;
        }
        Context context = GalleryUtils.getContext();
        if (context == null || !(context instanceof GalleryAppImpl)) {
            GalleryLog.debug(TAG, "resetState context is null");
            return;
        }
        BaseJob<Boolean> job = new BaseJob<Boolean>() {
            @Override
            public Boolean run(ThreadPool.JobContext jobContext) {
                init(null);
                return true;
            }

            @Override
            public String workContent() {
                return "reset cloud disable State";
            }
        };
        ((GalleryAppImpl) context).getThreadPool().submitLowFrequencyJob(job);
    }

    /**
     * Lazy holder idiom: the JVM initializes Holder, and so creates the instance, once on the
     * first call, with class-initialization locking making that thread-safe.
     */
    public static CloudDisableManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final CloudDisableManager INSTANCE = new CloudDisableManager();
    }

    /**
     * Called from init and from every updateSaveOriginalStatus while disabled, so the same
     * listener object can be passed to DownloadUtils.addListener many times.
     */
    private void addDownloadProgressListener() {
        GalleryLog.debug(TAG, "add download progress listener");
        DownloadUtils.addListener(mDownloadProgressListener);
    }

    /**
     * Returns -1 for null values. Returns 0 without acting when the cloud photo switch is off or
     * the cloud is not disabled. The mobile-data option can only switch the key-mobile-data-sync
     * preference on here, never off.
     */
    public int saveOriginal(Context context, ContentValues initialValues) {
        if (initialValues == null) {
            GalleryLog.debug(TAG, "saveOriginalType initialValues is null");
            return UPDATE_RESULT_INVALID;
        }
        if (!PhotoShareUtils.isCloudPhotoSwitchOpen() || !isCloudDisabled()) {
            GalleryLog.debug(TAG, "saveOriginal cloud switch not open or cloud not disabled");
            return UPDATE_RESULT_OK;
        }
        int saveOriginalType = initialValues.getAsInteger(SAVE_ORIGINAL_TYPE);
        boolean enableMobileDataSync = initialValues.getAsBoolean(ENABLE_MOBILE_DATA_SYNC);
        GalleryLog.debug(TAG, "saveOriginalType = " + saveOriginalType + " enableMobileDataSync = "
                + enableMobileDataSync);
        if (enableMobileDataSync) {
            SharePreferenceUtils.putBoolean(context, "key-mobile-data-sync", true);
        }
        handleSaveOriginal(context, saveOriginalType);
        return UPDATE_RESULT_OK;
    }

    /**
     * The sync cases clear the matching synced flag or flags before starting sync, so a later
     * download check waits for them, and report SYNCING. DOWNLOAD goes straight to the file check.
     * Unknown types are ignored.
     */
    private void handleSaveOriginal(Context context, int saveOriginalType) {
        switch (saveOriginalType) {
            case SaveOriginalType.SYNC_GENERAL:
                setGeneralSynced(false);
                CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSync(43);
                updateSaveOriginalStatus(SaveOriginalStatus.SYNCING, UPDATE_RESULT_OK, UPDATE_RESULT_OK);
                break;
            case SaveOriginalType.SYNC_SHARE:
                setShareSynced(false);
                CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(43);
                updateSaveOriginalStatus(SaveOriginalStatus.SYNCING, UPDATE_RESULT_OK, UPDATE_RESULT_OK);
                break;
            case SaveOriginalType.SYNC_GENERAL_SHARE:
                setGeneralSynced(false);
                setShareSynced(false);
                CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSync(43);
                CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(43);
                updateSaveOriginalStatus(SaveOriginalStatus.SYNCING, UPDATE_RESULT_OK, UPDATE_RESULT_OK);
                break;
            case SaveOriginalType.DOWNLOAD:
                checkMediaFilesAndDownload(context);
                break;
            default:
                break;
        }
    }

    /**
     *  check whether download all media files.
     */
    public void checkMediaFilesAndDownload(final Context context) {
        // Both sync flags must be true; while either album sync is pending, the request is dropped
        // silently.
        GalleryLog.debug(TAG, "start check media files and download");
        if (!hasShareSynced() || !hasGeneralSynced()) {
            GalleryLog.debug(TAG, "not has synced ok");
            return;
        }
        // A plain new Thread runs the database queries and task enqueueing, so this method returns
        // immediately.
        Thread downloadThread = new Thread(new Runnable() {

            @Override
            public void run() {
                downloadAllMedias(context);
            }
        });
        downloadThread.start();
    }

    /**
     * Download all files from Cloud.
     * @param context
     */
    final void downloadAllMedias(Context context) {
        GalleryLog.debug(TAG, "start download all medias");
        // Refreshes the shared count field from this background thread.
        mAnotherFilesCount = queryAnotherFilesCount(context);
        // A count of zero skips both queries and reports DOWNLOAD_COMPLETED directly.
        if (mAnotherFilesCount == UPDATE_RESULT_OK) {
            GalleryLog.debug(TAG, "start download has no files need download");
            updateSaveOriginalStatus(SaveOriginalStatus.DOWNLOAD_COMPLETED, UPDATE_RESULT_OK, UPDATE_RESULT_OK);
        } else {
            // Both albums are always attempted, and each returns 0 when its list is empty. For
            // example, with 5 general files whose enqueue fails and 0 share files, shareRet is 0
            // and the status becomes DOWNLOADING.
            int generalRet = downloadGeneralAlbumMedias();
            int shareRet = downloadShareAlbumMedias();
            // downloading as soon as either album added its download tasks
            if (generalRet == UPDATE_RESULT_OK || shareRet == UPDATE_RESULT_OK) {
                // The count is passed as haveAnotherNum; downloadNum stays 0.
                updateSaveOriginalStatus(SaveOriginalStatus.DOWNLOADING, mAnotherFilesCount, UPDATE_RESULT_OK);
                DownloadUtils.enableDownloadStatusBarNotification(true);
                DownloadUtils.refreshStatusBar(true);
            } else {
                updateSaveOriginalStatus(SaveOriginalStatus.HAVE_ANOTHER, mAnotherFilesCount, UPDATE_RESULT_OK);
            }
        }
        forceFreshCloudManager();
        GalleryLog.debug(TAG, "end download all medias");
    }

    /**
     * Uses the same selection as the count query. Null entries are skipped, and the list is
     * enqueued as type 1 only when the query returned rows. The result is 0 when nothing was
     * enqueued, otherwise the result of DownloadUtils.addDownLoadTaskNew.
     */
    private int downloadGeneralAlbumMedias() {
        List<GalleryMedia> medias = GalleryMediaUtils.query(
                QUERY_LOCAL_FILE_NEED_DOWNLOAD, LOCAL_SELECTION_ARGS, null);
        ArrayList<FileData> needDownloadMedias = new ArrayList<>(medias.size());
        for (GalleryMedia media : medias) {
            if (media == null) {
                continue;
            }
            needDownloadMedias.add(CloudDataConverter.getFileInfo(media.getValues()));
        }
        int ret = UPDATE_RESULT_OK;
        if (medias.size() > UPDATE_RESULT_OK) {
            ret = DownloadUtils.addDownLoadTaskNew(needDownloadMedias, 1, true);
        }
        GalleryLog.debug(TAG, "general album medias size:" + medias.size() + " ret:" + ret);
        return ret;
    }

    /**
     * Share-album counterpart of downloadGeneralAlbumMedias, enqueuing as type 2 with the share
     * selection and no arguments.
     */
    private int downloadShareAlbumMedias() {
        List<GalleryShareFileInfo> shareMedias = GalleryShareFileInfo.query(
                QUERY_SHARE_FILE_NEED_DOWNLOAD, null, null);
        ArrayList<FileData> needDownloadMedias = new ArrayList<>(shareMedias.size());
        for (GalleryShareFileInfo file : shareMedias) {
            if (file == null) {
                continue;
            }
            needDownloadMedias.add(CloudDataConverter.getFileInfo(file));
        }
        int ret = UPDATE_RESULT_OK;
        if (shareMedias.size() > UPDATE_RESULT_OK) {
            ret = DownloadUtils.addDownLoadTaskNew(needDownloadMedias, 2, true);
        }
        GalleryLog.debug(TAG, "share album medias size:" + shareMedias.size() + " ret:" + ret);
        return ret;
    }

    /**
     * Maps mState to a link label. NOT_ENOUGH_SPACE and DOWNLOAD_PAUSE point to the download list;
     * the other handled statuses use the handle text. GENERAL_SWITCH_OFF (6) and any unknown value
     * give empty.
     */
    public Optional<String> getLinkString(Context context) {
        GalleryLog.debug(TAG, "getLinkString mState:" + mState);
        if (context == null) {
            GalleryLog.debug(TAG, "getLinkString context is null");
            return Optional.empty();
        }
        switch (mState) {
            case SaveOriginalStatus.NOT_ENOUGH_SPACE:
            case SaveOriginalStatus.DOWNLOAD_PAUSE:
                return Optional.of(context.getResources().getString(R.string.cloud_disable_go_download_list));

            case SaveOriginalStatus.DEFAULT:
            case SaveOriginalStatus.SYNCING:
            case SaveOriginalStatus.DOWNLOAD_COMPLETED:
            case SaveOriginalStatus.DOWNLOADING:
            case SaveOriginalStatus.HAVE_ANOTHER:
                return Optional.of(context.getResources().getString(R.string.cloud_disable_handle));
            default:
                return Optional.empty();
        }
    }

    /**
     * Each status picks a plural resource and its quantity: HAVE_ANOTHER uses mAnotherFilesCount,
     * NOT_ENOUGH_SPACE and DOWNLOAD_PAUSE use mUnDownLoadFilesCount, and the remaining handled
     * statuses use the remain time from the provider. GENERAL_SWITCH_OFF gives empty.
     */
    public Optional<String> getSummaryString(Context context) {
        GalleryLog.debug(TAG, "getSummaryString mState:" + mState);
        if (context == null) {
            GalleryLog.debug(TAG, "getSummaryString context is null");
            return Optional.empty();
        }
        switch (mState) {
            case SaveOriginalStatus.HAVE_ANOTHER:
                return Optional.of(context.getResources().getQuantityString(R.plurals.cloud_disable_download_fail,
                        mAnotherFilesCount, mAnotherFilesCount));
            case SaveOriginalStatus.DEFAULT:
            case SaveOriginalStatus.SYNCING:
            case SaveOriginalStatus.DOWNLOAD_COMPLETED:
            case SaveOriginalStatus.DOWNLOADING:
                return Optional.of(context.getResources().getQuantityString(R.plurals.cloud_disable_tip,
                        getDisableReMainTime(), getDisableReMainTime()));
            case SaveOriginalStatus.NOT_ENOUGH_SPACE:
                return Optional.of(context.getResources().getQuantityString(R.plurals.cloud_disable_download_no_space,
                        mUnDownLoadFilesCount, mUnDownLoadFilesCount));
            case SaveOriginalStatus.DOWNLOAD_PAUSE:
                return Optional.of(context.getResources().getQuantityString(R.plurals.cloud_disable_download_fail,
                        mUnDownLoadFilesCount, mUnDownLoadFilesCount));
            default:
                return Optional.empty();
        }
    }

    /**
     * update status of save original files.
     *
     * @param saveOriginalStatus the status of save original files.
     * @param haveAnotherNum some files need to be handled.
     * @param downloadNum files are downloading.
     */
    public void updateSaveOriginalStatus(int saveOriginalStatus, int haveAnotherNum, int downloadNum) {
        // Stores and persists the status and pushes it with both counts to CloudAlbumSdkHelper.
        // DOWNLOADING sets mIsDownloading and sync flag 8192. Any other status clears 8192, and
        // also clears 32 only when leaving DOWNLOADING. For example, DOWNLOADING then
        // DOWNLOAD_COMPLETED clears 32 and 8192, while DEFAULT then DEFAULT clears only 8192.
        GalleryLog.debug(TAG, "updateSaveOriginalStatus saveOriginalStatus=" + saveOriginalStatus + ", haveAnotherNum="
                + haveAnotherNum + ", downloadNum=" + downloadNum);
        if (saveOriginalStatus == SaveOriginalStatus.DOWNLOADING) {
            mIsDownloading = true;
            CloudSyncState.setCloudSyncFlag(8192);
        }
        mState = saveOriginalStatus;
        CloudAlbumSdkHelper.updateSaveOriginalStatus(saveOriginalStatus, haveAnotherNum, downloadNum);
        // Persists through the application context rather than a caller's context; init and
        // querySaveOriginalStatus read this value back.
        SharePreferenceUtils.putInt(GalleryUtils.getContext(), PREFERENCE_FILE_CLOUD_STOP,
                PREFERENCE_KEY_STOP_STATE, mState);
        if (isCloudDisabled()) {
            addDownloadProgressListener();
        }
        if (saveOriginalStatus != SaveOriginalStatus.DOWNLOADING) {
            if (mIsDownloading) {
                CloudSyncState.clearCloudSyncFlag(32);
            }
            mIsDownloading = false;
            CloudSyncState.clearCloudSyncFlag(8192);
        }
    }

    /**
     * handle click events, or do nothing.
     * @param context
     */
    public void handleHeaderMessageClick(Context context) {
        // NOT_ENOUGH_SPACE and DOWNLOAD_PAUSE open the download task page; the other handled
        // statuses open the detail page; GENERAL_SWITCH_OFF does nothing. A null context is only
        // logged here, and both launchers then return on it.
        GalleryLog.debug(TAG, "handleHeaderMessageClick mState:" + mState);
        if (context == null) {
            GalleryLog.debug(TAG, "click context is null");
        }
        switch (mState) {
            case SaveOriginalStatus.DEFAULT:
            case SaveOriginalStatus.SYNCING:
            case SaveOriginalStatus.DOWNLOAD_COMPLETED:
            case SaveOriginalStatus.DOWNLOADING:
            case SaveOriginalStatus.HAVE_ANOTHER:
                startHiDiskGalleryDetailPage(context);
                break;
            case SaveOriginalStatus.NOT_ENOUGH_SPACE:
            case SaveOriginalStatus.DOWNLOAD_PAUSE:
                startDownloadTaskPage(context);
                break;
            default:
                break;
        }
    }

    /**
     * If the previous accepted click was at 10000 ms, a click at 10400 ms (400 < 600) is ignored,
     * while one at 10700 ms is accepted and becomes the new reference.
     */
    private void startDownloadTaskPage(Context context) {
        GalleryLog.debug(TAG, "start download task page");
        if (context == null) {
            GalleryLog.debug(TAG, "context is null");
            return;
        }
        if (SystemClock.uptimeMillis() - lastDownloadPageClickTime < MIN_CLICK_DELAY_TIME) {
            GalleryLog.debug(TAG, "start download in fast click");
            return;
        }
        lastDownloadPageClickTime = SystemClock.uptimeMillis();
        Intent intent = new Intent(context, PhotoShareDownloadActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GalleryUtils.startActivityCatchSecurityEx(context, intent);
    }

    /**
     * Uses the same debounce with its own timestamp. It starts an implicit intent by action,
     * limited to the package returned by PhotoShareUtils.getHiDiskPackageName. If no activity
     * handles it, the ActivityNotFoundException is caught and only logged.
     */
    public void startHiDiskGalleryDetailPage(Context context) {
        GalleryLog.debug(TAG, "start hi disk gallery detail page");
        if (context == null) {
            GalleryLog.debug(TAG, "context is null");
            return;
        }
        if (SystemClock.uptimeMillis() - lastHiDiskPageClickTime < MIN_CLICK_DELAY_TIME) {
            GalleryLog.debug(TAG, "start hi disk in fast click");
            return;
        }
        lastHiDiskPageClickTime = SystemClock.uptimeMillis();
        try {
            Intent intent = new Intent(GALLERY_DETAIL_ACTION);
            intent.setPackage(PhotoShareUtils.getHiDiskPackageName());
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            GalleryLog.debug(TAG, "start hi disk gallery detail page failed");
        }
    }

    /**
     * Check whether the cloud disable dialog should be shown.
     * @param context
     */
    public boolean shouldShowCloudDisableDialog(Context context) {
        // Returns true only when the context is non-null, the cloud photo switch is on, the cloud
        // is disabled and the stored flag is true. The flag counts as true when it was never
        // saved.
        GalleryLog.debug(TAG, "check should show cloud disable dialog");
        if (context == null) {
            GalleryLog.debug(TAG, "show dialog context is null and return");
            return false;
        }
        if (!PhotoShareUtils.isCloudPhotoSwitchOpen() || !isCloudDisabled()) {
            GalleryLog.debug(TAG, "cloud photo switch is not open or cloud is not disabled");
            return false;
        }
        boolean shouldShow = SharePreferenceUtils.getBoolean(context,
                PREFERENCE_FILE_CLOUD_STOP, PREFERENCE_KEY_SHOULD_SHOWN, true);
        GalleryLog.debug(TAG, "should show cloud disable dialog: " + shouldShow);
        return shouldShow;
    }

    /**
     * updateCloudDisableState writes true here whenever the new state is not ENABLE, so a
     * dismissed dialog can show again after the next stop.
     */
    public void saveIsShouldShowDisableDialog(Context context, boolean shouldShown) {
        GalleryLog.debug(TAG, "save is should show disable dialog, shouldShown:" + shouldShown);
        SharePreferenceUtils.putBoolean(context, PREFERENCE_FILE_CLOUD_STOP,
                PREFERENCE_KEY_SHOULD_SHOWN, shouldShown);
    }

    /**
     * Plain field writes with no synchronization; readers on other threads see them through
     * hasGeneralSynced and hasShareSynced.
     */
    public void setGeneralSynced(boolean isGeneralSynced) {
        GalleryLog.debug(TAG, "set general synced:" + isGeneralSynced);
        mIsGeneralSynced = isGeneralSynced;
    }

    public boolean hasGeneralSynced() {
        return mIsGeneralSynced;
    }

    public void setShareSynced(boolean isShareSynced) {
        GalleryLog.debug(TAG, "set share synced:" + isShareSynced);
        mIsShareSynced = isShareSynced;
    }

    public boolean hasShareSynced() {
        return mIsShareSynced;
    }

    public boolean isDownloading(){
        return mIsDownloading;
    }

    /**
     * Sums the gallery rows that match the local selection and the share rows without a local
     * path. Share paths are refreshed first, so files deleted from disk count again. A null
     * context falls back to the application context, and if that is also null the result is 0.
     */
    public int queryAnotherFilesCount(Context context) {
        GalleryLog.debug(TAG, "query another files count");
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        if (context == null) {
            GalleryLog.debug(TAG, "query count context is null and return");
            return UPDATE_RESULT_OK;
        }
        ContentResolver resolver = context.getContentResolver();
        int localMediaSize = GalleryDatabaseUtils.queryCount(resolver, GalleryMedia.URI, QUERY_LOCAL_FILE_NEED_DOWNLOAD,
                LOCAL_SELECTION_ARGS);
        refreshShareAlbumLocalRealPath(context);
        int shareMediaSize = GalleryDatabaseUtils.queryCount(resolver, GalleryShareFileInfo.URI,
                QUERY_SHARE_FILE_NEED_DOWNLOAD, null);
        GalleryLog.debug(TAG, "local size:" + localMediaSize + " share size:" + shareMediaSize);
        return localMediaSize + shareMediaSize;
    }

    /**
     * Same structure as queryAnotherFilesCount, but it uses a SUM projection over the size
     * columns. An aggregate query returns one row, so each loop keeps that single value. One
     * cursor variable serves both queries, and each finally block closes the cursor it just
     * opened.
     */
    public long queryAnotherFilesSize(Context context) {
        GalleryLog.debug(TAG, "query another files size");
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        if (context == null) {
            GalleryLog.debug(TAG, "query size context is null and return");
            return UPDATE_RESULT_OK;
        }
        long localMediaSize = 0;
        long shareMediaSize = 0;

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.query(resolver, GalleryMedia.URI,
                    new String[] { String.format(Locale.ENGLISH, SQL_SUM_PATTERN, "_size") },
                    QUERY_LOCAL_FILE_NEED_DOWNLOAD, LOCAL_SELECTION_ARGS,
                    null);
            while (cursor != null && cursor.moveToNext()) {
                localMediaSize = cursor.getLong(0);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        refreshShareAlbumLocalRealPath(context);
        try {
            cursor = GalleryDatabaseUtils.query(resolver, GalleryShareFileInfo.URI,
                    new String[] { String.format(Locale.ENGLISH, SQL_SUM_PATTERN, "size") },
                    QUERY_SHARE_FILE_NEED_DOWNLOAD, null, null);
            while (cursor != null && cursor.moveToNext()) {
                shareMediaSize = cursor.getLong(0);
            }
        }finally {
            Utils.closeSilently(cursor);
        }
        GalleryLog.debug(TAG, "localMediaSize:" + localMediaSize + " shareMediaSize" + shareMediaSize);
        return localMediaSize + shareMediaSize;
    }

    /**
     * Walks every share file row. For each row with a non-empty stored path whose file no longer
     * exists, it clears localRealPath by hash and album id, so the row matches
     * QUERY_SHARE_FILE_NEED_DOWNLOAD again.
     */
    private void refreshShareAlbumLocalRealPath(Context context) {
        GalleryLog.debug(TAG, "start refresh share album");
        if (context == null) {
            return;
        }
        List<GalleryShareFileInfo> shareFileInfos = GalleryShareFileInfo.query(context.getContentResolver(), "", null,
                null);
        for (GalleryShareFileInfo shareFileInfo : shareFileInfos) {
            FileData fileData = CloudDataConverter.getFileInfo(shareFileInfo);
            if (fileData == null || TextUtils.isEmpty(fileData.getLocalRealPath())) {
                continue;
            }
            if (!new File(fileData.getLocalRealPath()).exists()) {
                GalleryLog.debug(TAG, "get one and refresh");
                ContentValues values = new ContentValues();
                values.put("localRealPath",
                        "");
                GalleryShareFileInfo.update(values, fileData.getHash(), fileData.getAlbumId());
            }
        }
        GalleryLog.debug(TAG, "refresh share album local real path end");
    }

    /**
     * update the save original status from the current download counts.
     */
    final void updateTipsMsgNumber(Context context) {
        // Does nothing when the switch is off or the status is DEFAULT or SYNCING. Otherwise it
        // checks in priority order and queries each stage only when the earlier ones found zero:
        // downloading files give DOWNLOADING; un-downloaded files give DOWNLOAD_PAUSE or
        // NOT_ENOUGH_SPACE; other missing originals give HAVE_ANOTHER; otherwise
        // DOWNLOAD_COMPLETED. For example, 0 downloading and 3 un-downloaded with mIsStorageEnough
        // false give NOT_ENOUGH_SPACE with count 3.
        GalleryLog.debug(TAG, "update tips msg number");
        if (!PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            GalleryLog.debug(TAG, "cloud photo switch not open");
            return;
        }
        if (mState == SaveOriginalStatus.DEFAULT || mState == SaveOriginalStatus.SYNCING) {
            GalleryLog.debug(TAG, "mState is default or syncing");
            return;
        }
        mDownLoadingFilesCount = queryDownloadingFileCount(context);
        if (mDownLoadingFilesCount > UPDATE_RESULT_OK) {
            // haveAnotherNum here is the cached mAnotherFilesCount and is not re-queried.
            updateSaveOriginalStatus(SaveOriginalStatus.DOWNLOADING, mAnotherFilesCount, mDownLoadingFilesCount);
            return;
        }
        mUnDownLoadFilesCount = queryUnDownloadFilesCount(context);
        if (mUnDownLoadFilesCount > UPDATE_RESULT_OK) {
            if (mIsStorageEnough) {
                updateSaveOriginalStatus(SaveOriginalStatus.DOWNLOAD_PAUSE, mUnDownLoadFilesCount, UPDATE_RESULT_OK);
            } else {
                updateSaveOriginalStatus(SaveOriginalStatus.NOT_ENOUGH_SPACE, mUnDownLoadFilesCount, UPDATE_RESULT_OK);
            }
            return;
        }
        mAnotherFilesCount = queryAnotherFilesCount(context);
        if (mAnotherFilesCount > UPDATE_RESULT_OK) {
            updateSaveOriginalStatus(SaveOriginalStatus.HAVE_ANOTHER, mAnotherFilesCount, UPDATE_RESULT_OK);
        } else {
            updateSaveOriginalStatus(SaveOriginalStatus.DOWNLOAD_COMPLETED, UPDATE_RESULT_OK, UPDATE_RESULT_OK);
        }
    }

    /**
     * Counts download-table rows whose file status is in the group built from 1, 2 and 3; a null
     * context falls back to the application context.
     */
    private int queryDownloadingFileCount(Context context) {
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        return GalleryDownloadMedia.getMediaCount(context,
                CloudMediaDownloadHelp.getFileStatusParamType(1, 2, 3));
    }

    /**
     * Same as queryDownloadingFileCount with the status group built from 32, 8 and 4;
     * updateTipsMsgNumber treats a nonzero result as paused or out of space.
     */
    private int queryUnDownloadFilesCount(Context context) {
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        return GalleryDownloadMedia.getMediaCount(context,
                CloudMediaDownloadHelp.getFileStatusParamType(32, 8, 4));
    }

    /**
     * Forces the CloudManager component to refresh.
     */
    final void forceFreshCloudManager() {
        // Looks up the CloudManager app component. It returns without refreshing when the context
        // is not a GalleryApp or the component is absent or of another type.
        GalleryLog.debug(TAG, "force fresh cloud manager");
        Context context = GalleryUtils.getContext();
        if (context == null || !(context instanceof GalleryApp)) {
            GalleryLog.debug(TAG, "context is null and return");
            return;
        }
        Optional<Object> manager = ((GalleryApp) context).getAppComponent(CloudManager.class);
        if (!manager.isPresent() || !(manager.get() instanceof CloudManager)) {
            GalleryLog.debug(TAG, "CloudManager is null and return");
            return;
        }
        CloudManager cloudManager = (CloudManager) manager.get();
        if (cloudManager != null) {
            cloudManager.forceRefresh();
        }
    }

    /**
     * True only when the stored switch status equals ENABLE (1); both the initial -1 and DISABLE
     * (0) count as not disabled.
     */
    public boolean isCloudDisabled() {
        return mCloudStopState == ENABLE;
    }

    /**
     * The defaults DISABLE, -1 and -1 stay in place when the cursor is null or empty or any
     * exception is thrown. Only the first row is read. updateCloudDisableState runs in every case,
     * so a failed query resets the status to DEFAULT.
     */
    public void queryCloudDisabledState(Context context) {
        GalleryLog.debug(TAG, "query cloud disabled state");
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        if (context == null) {
            GalleryLog.debug(TAG, "query state context is null and return");
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        int state = DISABLE;
        int remain = INVALID;
        long stopTime = INVALID;

        try {
            cursor = resolver.query(CLOUD_STATE_URI, null, null, null, null);
            if (cursor == null || !cursor.moveToNext()) {
                GalleryLog.debug(TAG, "query cloud disabled has null cursor");
            } else {
                // Values are assigned one after another, so an exception partway through keeps
                // those already read and the defaults for the rest.
                int switchStatusIndex = cursor.getColumnIndex(CLOUD_STATE_SWITCH_STATUS);
                state = cursor.getInt(switchStatusIndex);
                int remainIndex = cursor.getColumnIndex(CLOUD_STATE_REMAIN);
                remain = cursor.getInt(remainIndex);
                int disableTimeIndex = cursor.getColumnIndex(CLOUD_STATE_DISABLE_TIME);
                stopTime = cursor.getLong(disableTimeIndex);
                GalleryLog.debug(TAG, "query disable state, state=" + state + ", remain=" + remain + ", stopTime="
                        + stopTime);
            }
        } catch (SQLiteException e) {
            GalleryLog.debug(TAG, "query cloud disabled has SQLiteException");
        } catch (IllegalArgumentException e) {
            GalleryLog.debug(TAG, "illegal argument exception");
        } catch (Exception e) {
            GalleryLog.debug(TAG, "query cloud disable state Exception");
        } finally {
            Utils.closeSilently(cursor);
        }
        updateCloudDisableState(context, state, stopTime, remain);
    }

    /**
     * Pushed variant: reads the status and remain time from the values, passes a stop time of 0,
     * and returns -1 only for null values.
     */
    public int updateCloudDisableState(Context context, ContentValues initialValues) {
        GalleryLog.debug(TAG, "update cloud disable state");
        if (initialValues == null) {
            GalleryLog.debug(TAG, "saveOriginalType initialValues is null");
            return UPDATE_RESULT_INVALID;
        }
        int state = initialValues.getAsInteger(DISABLE_STATUS);
        int remain = initialValues.getAsInteger(CLOUD_STATE_REMAIN);
        updateCloudDisableState(context, state, 0, remain);
        return UPDATE_RESULT_OK;
    }

    /**
     * Stores the new values first, so listeners and the steps below see them. It notifies a
     * snapshot of the listeners, then recomputes the status (ENABLE) or resets it to DEFAULT and
     * re-arms the dialog, then refreshes CloudManager. Both album syncs restart only on a change
     * from ENABLE to something else: old 1 and new 0 restarts them, old -1 and new 0 does not.
     */
    public void updateCloudDisableState(Context context, int state, long stopTime, int remain) {
        int oldState = mCloudStopState;
        mCloudStopState = state;
        mCloudStopTime = stopTime;
        mCloudStopRemainTime = remain;
        GalleryLog.debug(TAG, "update mCloudStopState=" + mCloudStopState + " mCloudStopTime=" + mCloudStopTime
                + " mCloudStopRemainTime=" + mCloudStopRemainTime + " oldState=" + oldState);
        for (CloudDisableStatusListener listener : getCloudDisableListener()) {
            if (listener == null) {
                continue;
            }
            listener.onCloudStatusChanged(isCloudDisabled());
        }
        if (state == ENABLE) {
            updateTipsMsgNumber(context);
        } else {
            updateSaveOriginalStatus(SaveOriginalStatus.DEFAULT, UPDATE_RESULT_OK, UPDATE_RESULT_OK);
            saveIsShouldShowDisableDialog(context, true);
        }
        forceFreshCloudManager();
        if (oldState == ENABLE && state != ENABLE) {
            CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSync(43);
            CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(43);
        }
    }

    /**
     * Always one row holding true.
     */
    public Cursor queryIsSupportDisable() {
        GalleryLog.debug(TAG, "query is support disable");
        MatrixCursor cursor = new MatrixCursor(new String[] { "value" });
        cursor.addRow(new Object[] { true });
        return cursor;
    }

    /**
     * Wraps queryAnotherFilesCount in a one-row, one-column cursor.
     */
    public Cursor queryEmptyOriginalCount(Context context) {
        MatrixCursor cursor = new MatrixCursor(new String[] { EMPTY_ORIGINAL_COUNT_COLUMN_NAME });
        int count = queryAnotherFilesCount(context);
        GalleryLog.debug(TAG, "query empty original count, count=" + count);
        cursor.addRow(new Object[] { count });
        return cursor;
    }

    /**
     * Wraps queryAnotherFilesSize in a one-row, one-column cursor.
     */
    public Cursor queryEmptyOriginalSize(Context context) {
        MatrixCursor cursor = new MatrixCursor(new String[] { EMPTY_ORIGINAL_SIZE_COLUMN_NAME });
        long size = queryAnotherFilesSize(context);
        GalleryLog.debug(TAG, "query empty original size, size=" + size);
        cursor.addRow(new Object[] { size });
        return cursor;
    }

    /**
     * Loads the state lazily while it is -1, though init does nothing when called on the main
     * thread. The versions come from GalleryCloudAlbumVersion, or -1 and null when there is no
     * row. The status comes from preferences, not from mState.
     */
    public Cursor querySaveOriginalStatus(Context context) {
        if (mCloudStopState == -1) {
            init(context);
        }
        MatrixCursor cursor = new MatrixCursor(new String[] { LATEST_VERSION, SHARE_VERSION, SAVE_ORIGINAL_STATUS,
                HAVE_ANOTHER_NUM, DOWNLOAD_NUM });
        long latestVersion = -1l;
        String shareVersion = null;
        Optional<GalleryCloudAlbumVersion> album = GalleryCloudAlbumVersion.query();
        if (album.isPresent()) {
            ContentValues values = album.get().getValues();
            latestVersion = values.getAsLong("latestVersion");
            shareVersion = values.getAsString("shareVersion");
        } else {
            GalleryLog.debug(TAG, "cloud album version is null");
        }
        int state = getCloudDisableStateCache(context);
        int count;
        // Paused and out-of-space states report the cached un-downloaded count; all others query
        // missing originals now.
        if (state == SaveOriginalStatus.NOT_ENOUGH_SPACE || state == SaveOriginalStatus.DOWNLOAD_PAUSE) {
            count = mUnDownLoadFilesCount;
        } else {
            count = queryAnotherFilesCount(context);
        }
        // A stored DOWNLOAD_COMPLETED is reported as HAVE_ANOTHER when files are still missing;
        // for example, a stored 3 with count 4 reports 4 with count 4. The download number column
        // is always 0.
        if (state == SaveOriginalStatus.DOWNLOAD_COMPLETED && count > UPDATE_RESULT_OK) {
            state = SaveOriginalStatus.HAVE_ANOTHER;
        }
        cursor.addRow(new Object[] { latestVersion, shareVersion, state, count, UPDATE_RESULT_OK });
        GalleryLog.debug(TAG, "query save original status, latestVersion=" + latestVersion + ", shareVersion="
                + shareVersion + ", saveOriginalStatus=" + state + ", count=" + count);
        return cursor;
    }

    /**
     * -1 until the provider or pushed values supply a remain time.
     */
    public int getDisableReMainTime() {
        return mCloudStopRemainTime;
    }

    /**
     * A null context falls back to the application context. If that is also null the result is 0,
     * which equals DEFAULT, and so is the default for a missing key.
     */
    private int getCloudDisableStateCache(Context context) {
        GalleryLog.debug(TAG, "get cloud disable state cache");
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        if (context == null) {
            GalleryLog.debug(TAG, "getCloudDisableStateCache context is null and return");
            return UPDATE_RESULT_OK;
        }
        return SharePreferenceUtils.getInt(context, PREFERENCE_FILE_CLOUD_STOP,
                PREFERENCE_KEY_STOP_STATE, SaveOriginalStatus.DEFAULT);
    }

    /**
     * Under the map lock, a second add of the same listener is logged and ignored.
     */
    public static void addCloudDisableStatusListener(CloudDisableStatusListener listener) {
        synchronized (LISTENERS) {
            if (LISTENERS.containsKey(listener)) {
                GalleryLog.debug(TAG, "add listener failed,listener added already :" + listener);
                return;
            }
            LISTENERS.put(listener, null);
        }
    }

    /**
     * Under the map lock, removing a listener that is not registered is logged and ignored.
     */
    public static void removeCloudDisableStatusListener(CloudDisableStatusListener listener) {
        synchronized (LISTENERS) {
            if (!LISTENERS.containsKey(listener)) {
                GalleryLog.debug(TAG, "remove listener failed, listener removed already :" + listener);
                return;
            }
            LISTENERS.remove(listener);
        }
    }

    /**
     * Copies the keys under the lock, so updateCloudDisableState iterates the copy outside it, and
     * listeners may register or unregister during their callback.
     */
    private static HashSet<CloudDisableStatusListener> getCloudDisableListener() {
        HashSet<CloudDisableStatusListener> set = new HashSet<>();
        synchronized (LISTENERS) {
            set.addAll(LISTENERS.keySet());
            return set;
        }
    }
}
