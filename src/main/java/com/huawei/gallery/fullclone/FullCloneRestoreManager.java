/*
 * Runs the gallery's full-clone restore: it moves the cloned gallery database into place, builds
 * an ordered list of per-area restore steps, runs them one after another, then either waits or
 * cleans up. initRestoreManage must run first, because it sets the context, decides whether cloud
 * data is wanted and fills the list. startRestoreData stops background services and prepares data
 * files, renames and the SD card path. It then runs each step while mCurRestore tracks progress,
 * and ends in processAfterRestoreData. A handler thread reports progress every five seconds to a
 * registered RestoreSchedule, and the restore status is cached in memory and persisted in shared
 * preferences.
 */
package com.huawei.gallery.fullclone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.feature.galleryvision.GalleryVisionPolicy;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.fullclone.restore.AlbumFullCloneRestore;
import com.huawei.gallery.fullclone.restore.ClassifyFullCloneRestore;
import com.huawei.gallery.fullclone.restore.CloneVideoThumbNailDecode;
import com.huawei.gallery.fullclone.restore.CloudVersionFullCloneRestore;
import com.huawei.gallery.fullclone.restore.ConfigFullCloneRestore;
import com.huawei.gallery.fullclone.restore.FaceFullCloneRestore;
import com.huawei.gallery.fullclone.restore.FullCloneRestoreBase;
import com.huawei.gallery.fullclone.restore.MediaFullCloneRestore;
import com.huawei.gallery.fullclone.restore.PhotoShareFullCloneRestore;
import com.huawei.gallery.fullclone.restore.ShareAlbumFullCloneRestore;
import com.huawei.gallery.fullclone.restore.StoryAlbumFullCloneRestore;
import com.huawei.gallery.fullclone.restore.VideoAiStoryFullCloneRestore;
import com.huawei.gallery.fullclone.restore.utils.FullCloneDbUtils;
import com.huawei.gallery.fullclone.restore.utils.FullCloneFilesRestoreUtils;
import com.huawei.gallery.fullclone.restore.utils.FullCloneReadConfigXml;
import com.huawei.gallery.media.CloudLocalSyncService;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMediaFilter;
import com.huawei.gallery.media.classifymerge.ClassifyDataMergeService;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkSyncHelper;
import com.huawei.gallery.photoshare.cloudsdk.ClearCloudDataService;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.utils.LoginAccountUtils;
import com.huawei.gallery.powerthermalkit.FullClonePowerControl;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.recycle.utils.RecycleAsync;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.gallery.util.datautils.MediaSyncerHelper;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.util.GalleryFileUtils;
import com.huawei.vision.server.VisionService;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide singleton. The restore run, the cloud thumbnail entry points and the progress
 * thread all share its list and flags, so the flags read across threads are volatile and the
 * status accessors are synchronized.
 */
public class FullCloneRestoreManager {
    private static final String GALLERY_DB_SHM = "gallery.db-shm";
    private static final String GALLERY_DB_WAL = "gallery.db-wal";
    private static final String FULL_CLONE_DB_SHM = "gallery_clone.db-shm";
    private static final String FULL_CLONE_DB_WAL = "gallery_clone.db-wal";
    /**
     * Matches "/storage/" plus the first path segment after it; for
     * "/storage/ABCD-1234/DCIM/a.jpg" the whole match is "/storage/ABCD-1234".
     */
    private static final String SD_CARD_PATTERN = "/storage/([\\s\\S][^/]*)";
    /**
     * Upper bound on cloud rows in the clone database for cloud thumbnails to be restored as a
     * step in the list; above it that step is left out.
     */
    private static final int CLOUD_THUMB_FILE_MAX_NUM = 10000;
    /**
     * Milliseconds for the work done after the steps; added to the total estimate and to every
     * remaining-time sum.
     */
    private static final int PROCESS_AFTER_RESTORE_NEED_TIME = 300;
    /**
     * Above this many media rows in the clone database, the fast_restore_gallery_media preference
     * is set to true.
     */
    private static final int GALLERY_MEDIA_MAX_NUM = 10000;
    private static final int NOTIFY_RESTORE_SCHEDULE_MSG = 111;
    /**
     * Milliseconds between two progress notifications.
     */
    private static final int NOTIFY_RESTORE_SCHEDULE_DELAY_TIME = 5000;

    private static final String TAG = LogTags.getGalleryFullCloneTag(FullCloneRestoreManager.class.getSimpleName());
    private static FullCloneRestoreManager sInstance;
    /**
     * Static, so the moved clone database is known for the whole process; set once the move has
     * been tried and cleared again after deletion.
     */
    private static boolean isCloneDbCopied = false;

    private Context mContext;
    /**
     * Cleared when the new phone's account does not match the old one; startRestoreData then skips
     * the steps and processAfterRestoreData skips its waiting check. Cleanup sets it back to true.
     */
    private volatile boolean mIsNeedFullCloneRestore = true;
    /**
     * Cached restore status; -1 means it has not yet been read from preferences.
     */
    private volatile int mFullCloneRestoreStatus = -1;
    private PhotoShareFullCloneRestore mPhotoShareRestore;
    private MediaFullCloneRestore mMediaRestore;
    private ShareAlbumFullCloneRestore mShareAlbumRestore;
    private StoryAlbumFullCloneRestore mStoryAlbumRestore;
    private AlbumFullCloneRestore mAlbumRestore;
    private FaceFullCloneRestore mFaceRestore;
    private ConfigFullCloneRestore mConfigRestore;
    private CloudVersionFullCloneRestore mCloudVersionRestore;
    private ClassifyFullCloneRestore mClassifyRestore;
    private VideoAiStoryFullCloneRestore mVideoAiStoryRestore;
    /**
     * Steps in run order; both the run loop and the progress estimate depend on this order.
     */
    private List<FullCloneRestoreBase> mRestores = new ArrayList<FullCloneRestoreBase>();
    /**
     * Old path to new path, filled from rename_files.txt; a repeated old path keeps the last new
     * path read.
     */
    private Map<String, String> mRenameFileMap = new HashMap<String, String>(1);
    /**
     * Whether the old phone's cloud data should be recovered; drives the login wait and the
     * background cloud thumbnail restore.
     */
    private volatile boolean mIsNeedRestoreCloudData;
    /**
     * Step now running; getRestoredPercent counts it and every later step as still remaining.
     */
    private FullCloneRestoreBase mCurRestore;
    RestoreSchedule mRestoreSchedule = null;
    /**
     * Estimated total in whole seconds, or Integer.MIN_VALUE when the steps report no time at all.
     */
    int mRestoreTotalTime = 0;
    /**
     * True until the first progress notification after registration has been reported.
     */
    volatile boolean mIsFirstNotifySchedule = false;
    Handler mHandler;
    private HandlerThread mThread;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls get the same one.
     */
    public synchronized static FullCloneRestoreManager getInstance() {
        if (sInstance == null) {
            sInstance = new FullCloneRestoreManager();
        }
        return sInstance;
    }

    /**
     * Must run before the restore so mContext is set. The list is built only when it is empty and
     * the data folder flag is false, so repeated calls keep the first list. The clone database is
     * moved in first because both counts below read from it.
     */
    public void initRestoreManage(Context context, boolean isDataFolderExist, boolean needRecoverCloudData) {
        mContext = context;

        if (needRecoverCloudData) {
            initNeedRestoreCloudData();
        }

        if (mRestores.size() == 0 && !isDataFolderExist) {
            copyCloneDb();
            int cloudCount = FullCloneDbUtils.getCloudCountFromCloneDb(context);
            GalleryLog.debug(TAG, "cloud count:" + cloudCount);
            // At or below the limit, cloud thumbnails restore as an ordinary step; above it,
            // startRestoreData may run them in the background instead.
            if (cloudCount <= CLOUD_THUMB_FILE_MAX_NUM) {
                mPhotoShareRestore = new PhotoShareFullCloneRestore(context);
                mRestores.add(mPhotoShareRestore);
            }

            mConfigRestore = new ConfigFullCloneRestore(context);
            mRestores.add(mConfigRestore);

            int mediaCount = FullCloneDbUtils.getCountFromCloneDb(context, null);
            if (mediaCount > GALLERY_MEDIA_MAX_NUM) {
                FullCloneUtils.setPreferenceBooleanValue(context,
                    "fast_restore_gallery_media", true);
            }

            // The order of these additions is the order in which the steps run and are weighed for
            // progress.
            mMediaRestore = new MediaFullCloneRestore(context);
            mRestores.add(mMediaRestore);
            mAlbumRestore = new AlbumFullCloneRestore(context);
            mRestores.add(mAlbumRestore);
            mFaceRestore = new FaceFullCloneRestore(context);
            mRestores.add(mFaceRestore);
            mShareAlbumRestore = new ShareAlbumFullCloneRestore(context);
            mRestores.add(mShareAlbumRestore);
            mStoryAlbumRestore = new StoryAlbumFullCloneRestore(context);
            mRestores.add(mStoryAlbumRestore);
            mCloudVersionRestore = new CloudVersionFullCloneRestore(context);
            mRestores.add(mCloudVersionRestore);
            mClassifyRestore = new ClassifyFullCloneRestore(context);
            mRestores.add(mClassifyRestore);
            mVideoAiStoryRestore = new VideoAiStoryFullCloneRestore(context);
            mRestores.add(mVideoAiStoryRestore);
        }
    }

    /**
     * Three cases, checked in order: a cloud thumbnail restore already marked running in
     * preferences is resumed in the background; otherwise the clone files are checked if
     * PhotoShareFullCloneRestore asks for it; otherwise leftover clone cloud thumbnails are
     * cleared.
     */
    public void processCloneCloudThumb(Context context) {
        boolean isRestoring = FullCloneUtils.getPreferenceBooleanValue(context,
            "photo_share_restoring");
        if (isRestoring) {
            startCloudThumbRestoreBackground(context);
        } else if (PhotoShareFullCloneRestore.isNeedCheckCloudPhotoShareFiles(context)) {
            if (mPhotoShareRestore == null) {
                mPhotoShareRestore = new PhotoShareFullCloneRestore(context);
            }
            mPhotoShareRestore.startCheckClonePhotoShareFiles();
        } else {
            startClearCloneCloudThumb(context);
        }
    }

    /**
     * Does nothing unless the temporary clone folder still exists and the restore status is 0.
     */
    private void startClearCloneCloudThumb(Context context) {
        if (!FullCloneFilesRestoreUtils.isFolderExist(FullCloneConstant.CLONE_FILE_PATH_TMP)) {
            return;
        }
        if (getInstance().getRestoreStatus() != 0) {
            return;
        }
        if (mPhotoShareRestore == null) {
            mPhotoShareRestore = new PhotoShareFullCloneRestore(context);
        }
        GalleryLog.debug(TAG, " startClearCloneCloudThumb enter>>" + mPhotoShareRestore);
        mPhotoShareRestore.startClearClonePhotoShareFiles();
    }

    /**
     * The step is created on demand because it may be absent from the list when the cloud count
     * exceeded its limit.
     */
    private void startCloudThumbRestoreBackground(Context context) {
        if (mPhotoShareRestore == null) {
            mPhotoShareRestore = new PhotoShareFullCloneRestore(context);
        }
        GalleryLog.debug(TAG, " startCloudThumbRestoreBackground enter>>" + mPhotoShareRestore);
        mPhotoShareRestore.startRestorePhotoShareFiles();
    }

    /**
     * Stops only when a cloud thumbnail restore is marked running and the restore status is 0.
     */
    public void stopCloudThumbRestore(Context context) {
        boolean isRestoring = FullCloneUtils.getPreferenceBooleanValue(context,
            "photo_share_restoring");
        if (!isRestoring) {
            return;
        }
        if (getInstance().getRestoreStatus() != 0) {
            return;
        }
        if (mPhotoShareRestore == null) {
            mPhotoShareRestore = new PhotoShareFullCloneRestore(context);
        }
        GalleryLog.debug(TAG, " stopCloudThumbRestore enter>>");
        mPhotoShareRestore.stopRestorePhotoShareFiles();
    }

    /**
     * Called before the steps run; startOtherService restarts only local sync, merge and the media
     * syncer at cleanup, not the cloud album, classify, clear, story or vision work stopped here.
     */
    private void stopOtherService() {
        MediaSyncerHelper.terminateMediaSyncerService();
        CloudLocalSyncService.stopChildService(mContext);
        CloudAlbumSyncHelper.stopCloudAlbumSync();
        ClassifyDataMergeService.stop();
        CloudSyncSdkSyncHelper.stopClassifySync();
        ClearCloudDataService.getInstance().stopAsyncService();
        StoryAlbumFeatureWrapper.getInstanceInAppProcess(mContext).stopStoryService(mContext);

        Intent intent = new Intent(mContext, VisionService.class);
        intent.putExtra("task", "stopClassifyInBackend");
        GalleryVisionPolicy.stopVisionService(mContext, intent);
    }

    /**
     * Starts the recycle task only when a context exists, and sets the hidden-album move state to
     * 2.
     */
    private void startOtherService() {
        CloudLocalSyncService.startChildService(mContext);
        ClassifyDataMergeService.start(mContext);
        MediaSyncerHelper.startMediaSyncerService(mContext);
        if (mContext != null) {
            RecycleAsync.getInstance().start(mContext);
        }
        HideUtils.getInstance().setMoveToHiddenAlbumState(2);
    }

    /**
     * Looks for gallery_clone.db in the app's databases folder; its absence means startRestoreData
     * skips the steps.
     */
    private boolean isCloneDbExist() {
        String rootPath = FullCloneConstant.getGalleryDataPath(mContext) + File.separator
                + "databases" + File.separator;
        String cloneDbPath = rootPath + "gallery_clone.db";
        File dbFile = new File(cloneDbPath);
        if (dbFile.exists()) {
            return true;
        } else {
            GalleryLog.debug(TAG, "clone db isn't exist, no need full clone");
            return false;
        }
    }

    /**
     * Moves gallery.db and its WAL and SHM files from the extracted data into the databases folder
     * under clone names, keeping the three together so SQLite sees the same write-ahead log. Each
     * rename failure is only logged, and the static flag is set even then, so later calls skip the
     * move and deleteCloneDb still tries the removal.
     */
    private void copyCloneDb() {
        if (isCloneDbCopied) {
            return;
        }
        GalleryLog.debug(TAG, "copy clone db enter>>");
        String dstPath = FullCloneConstant.getGalleryDataPath(mContext)
                + "databases" + File.separator;
        String srcPath = FullCloneConstant.getTarFilePathTmpWithData(mContext)
                + File.separator + "databases" + File.separator;

        // rename db
        String cloneDbFilePath = dstPath + "gallery_clone.db";
        String srcDbFilePath = srcPath + "gallery.db";
        if (!GalleryFileUtils.renameTo(srcDbFilePath, cloneDbFilePath)) {
            GalleryLog.debug(TAG, "copy clone db err!");
        }

        // rename db wal
        String cloneDbWalFilePath = dstPath + FULL_CLONE_DB_WAL;
        String srcDbWalFilePath = srcPath + GALLERY_DB_WAL;
        if (!GalleryFileUtils.renameTo(srcDbWalFilePath, cloneDbWalFilePath)) {
            GalleryLog.debug(TAG, "copy clone db wal err!");
        }

        // rename db shm
        String cloneDbShmFilePath = dstPath + FULL_CLONE_DB_SHM;
        String srcDbShmFilePath = srcPath + GALLERY_DB_SHM;
        if (!GalleryFileUtils.renameTo(srcDbShmFilePath, cloneDbShmFilePath)) {
            GalleryLog.debug(TAG, "copy clone db shm err!");
        }
        isCloneDbCopied = true;
        GalleryLog.debug(TAG, "copy clone db out>>");
    }

    /**
     * Each non-empty "old,new" line adds one map entry; lines with fewer than two comma-separated
     * fields are skipped and fields past the second are ignored. A missing, non-regular or
     * unreadable file leaves the map unchanged, and read errors are only logged.
     */
    private void readRenameFiles() {
        FileInputStream input = null;
        BufferedReader reader = null;
        try {
            String path = FullCloneConstant.getTarFilePathTmpWithData(mContext) + File.separator
                    + "rename_files.txt";
            File file = new File(path);
            boolean isFile = file.isFile();
            boolean doesExist = file.exists();
            boolean canRead = file.canRead();
            if (!isFile || !doesExist || !canRead) {
                return;
            }

            input = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(input, Charset.forName("UTF-8")));
            String txt;
            while ((txt = reader.readLine()) != null) {
                if (TextUtils.isEmpty(txt)) {
                    continue;
                }
                // each line holds "old path,new path"
                String[] sigStr = txt.split(",");
                if (sigStr.length < 2 || sigStr[0] == null) {
                    continue;
                } else if (sigStr[1] == null) {
                    continue;
                }
                mRenameFileMap.put(sigStr[0], sigStr[1]);
                GalleryLog.debug(TAG, "rename file old:" + LogUtils.garbleFilePath(sigStr[0])
                        + " new:" + LogUtils.garbleFilePath(sigStr[1]));
            }
        } catch (FileNotFoundException e) {
            GalleryLog.error(TAG, "read rename file path failed for wrong fileInfo");
        } catch (IOException e) {
            GalleryLog.error(TAG, "read rename file path failed for IO.");
        } finally {
            Utils.closeSilently(input);
            Utils.closeSilently(reader);
        }
    }

    public Map<String, String> getRenameFileMap() {
        return mRenameFileMap;
    }

    /**
     * Turns the remaining estimated time into a percent done. Remaining time is 300 ms plus the
     * time of the current step and every later one, truncated to seconds. Example: steps of 2000,
     * 3000 and 5000 ms give a total of 10 s; with the second current, remaining is 8300 ms, so 8
     * s, and the result is 100 - 800 / 10 = 20. Before any step is current nothing matches,
     * remaining is 0 s and the result is 100.
     */
    final synchronized int getRestoredPercent() {
        int restoredMillionSeconds = PROCESS_AFTER_RESTORE_NEED_TIME;
        boolean isAfterRestore = false;

        int size = mRestores.size();
        for (int i = 0; i < size; i++) {
            if (mRestores.get(i) == mCurRestore) {
                isAfterRestore = true;
            }
            if (isAfterRestore) {
                FullCloneRestoreBase restore = mRestores.get(i);
                restoredMillionSeconds += restore.getRestoreTime();
            }

        }
        int restoredSeconds = restoredMillionSeconds / 1000;
        // Zero means calculateRestoreTotalTime has not run yet.
        if (mRestoreTotalTime == 0) {
            GalleryLog.debug(TAG, "getRestoredPercent failed!");
            return 0;
        }
        return 100 - restoredSeconds * 100 / mRestoreTotalTime;
    }

    private void copyDataFiles() {
        GalleryLog.debug(TAG, "copy data files enter>>");
        FullCloneFilesRestoreUtils.restoreDataFilesFolder(mContext);
        GalleryLog.debug(TAG, "copy data files out>>");
    }

    /**
     * True when the new account name is empty or equals the old one. When the names differ, an
     * empty old ID gives false; otherwise the result is true only if the new ID is empty or equals
     * the old ID. Example: old name a with ID 7 and new name b with ID 7 gives true; new ID 8
     * gives false.
     */
    private boolean checkAccountName(String oldAccountName, String oldID) {
        String newAccountName = LoginAccountUtils.getAccountName();
        String newId = LoginAccountUtils.getUserId();
        if (!TextUtils.isEmpty(newAccountName) && !newAccountName.equals(oldAccountName)) {
            GalleryLog.debug(TAG, "new name length:" + newAccountName.length()
                    + " old name length:" + oldAccountName.length());
            if (TextUtils.isEmpty(oldID)) {
                GalleryLog.debug(TAG, " old id is null:");
                return false;
            }
            if (TextUtils.isEmpty(newId) || newId.equals(oldID)) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when the map holds a non-empty account name and a cloud album state of exactly
     * "1"; a null map gives false.
     */
    public boolean isOldPhoneCloudAlbumSwitchOpen(Map<String, String> mapValue) {
        if (mapValue == null) {
            return false;
        }
        String oldAccountName = mapValue.get("key-account-name");
        if (TextUtils.isEmpty(oldAccountName)) {
            GalleryLog.debug(TAG, "old phone account not exist");
            return false;
        }
        String oldAlbumSwitchState = mapValue.get("key-cloud-album-state");
        if (TextUtils.isEmpty(oldAlbumSwitchState) || !"1".equals(oldAlbumSwitchState)) {
            GalleryLog.debug(TAG, "old phone cloud album state not on");
            return false;
        }
        return true;
    }

    /**
     * Reads the old phone's default preferences from the clone data. A mismatched account also
     * clears mIsNeedFullCloneRestore, so this check can cancel the whole restore, not just the
     * cloud data.
     */
    private boolean shouldRecoverCloudData() {
        GalleryLog.debug(TAG, "check should recover cloud data");
        String path = FullCloneConstant.getCloneDefaultPreferencesFilePath(
                GalleryUtils.getContext());
        Map<String, String> mapValue = FullCloneReadConfigXml.getFullCloneConfig(path);
        // old Phone account not exist, old Phone CloudAlbum switch not open
        if (!isOldPhoneCloudAlbumSwitchOpen(mapValue)) {
            return false;
        }
        String oldAccountName = mapValue.get("key-account-name");
        String oldID = mapValue.get("key-user-id");
        if (!checkAccountName(oldAccountName, oldID)) {
            GalleryLog.debug(TAG, "new phone account not match with old phone");
            mIsNeedFullCloneRestore = false;
            return false;
        } else {
            GalleryLog.debug(TAG, "new phone account match with old phone and recover");
            return true;
        }
    }

    /**
     * Data files are copied before the rename map is read, services are stopped before any step
     * writes, and each step configures its tables before calculateRestoreTotalTime asks for their
     * times.
     */
    private void preProcessRestoreData() {
        copyDataFiles();
        readRenameFiles();
        stopOtherService();
        for (FullCloneRestoreBase restore : mRestores) {
            restore.configRestoreTables();
        }
    }

    /**
     * Records the old phone's SD card root only once; an already stored value makes this return at
     * once. It takes the _data of one row from the non-emulated storage_id holding the most local
     * media and stores its "/storage/<volume>" prefix, unless that prefix is "/storage/emulated".
     */
    private void preProcessSdCardPath() {
        GalleryLog.debug(TAG, "start preProcessSdCardPath");
        String oldSdPath = FullCloneConstant.getOldSdPath(mContext);
        if (!TextUtils.isEmpty(oldSdPath)) {
            GalleryLog.debug(TAG, "oldPhoneSdPath exits and return");
            return;
        }
        if (!FullCloneDbUtils.getCloneReadableDatabase(mContext).isPresent()) {
            GalleryLog.debug(TAG, " preProcessSdCardPath failed! mContext is null");
            return;
        }
        SQLiteDatabase db = FullCloneDbUtils.getCloneReadableDatabase(mContext).get();
        String rawSql = "SELECT _data, COUNT() FROM \"gallery_media\" where _data NOT LIKE "
            + "'/storage/emulated/%' and local_media_id > -1 GROUP BY storage_id ORDER BY " +
            "count() DESC LIMIT 1";
        Cursor cursor = null;
        String sdMediaDataPath = null;
        try {
            cursor = GalleryDatabaseUtils.rawQuery(db, rawSql, null);
            // The query is limited to one row, so only the first is read.
            if (cursor != null && cursor.moveToNext()) {
                sdMediaDataPath = cursor.getString(0);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        if (TextUtils.isEmpty(sdMediaDataPath)) {
            GalleryLog.debug(TAG, "sdMediaDataPath not exits and return");
            return;
        }
        Pattern p = Pattern.compile(SD_CARD_PATTERN);
        Matcher m = p.matcher(sdMediaDataPath);
        if (m.find()) {
            String sdCardPath = m.group(0);
            GalleryLog.debug(TAG, "sdCardPath found: " + sdCardPath);
            if ("/storage/emulated".equals(sdCardPath)) {
                return;
            }
            FullCloneConstant.setOldSdPath(mContext, sdCardPath);
        }
    }

    /**
     * Reads the persisted status once, defaulting to 0, then serves the cache. Values set in this
     * class: 2 while steps run, 3 while waiting for the old SD card, 4 while waiting for login,
     * and 0 otherwise.
     */
    public synchronized int getRestoreStatus() {
        if (mFullCloneRestoreStatus == -1) {
            mFullCloneRestoreStatus = SharePreferenceUtils.getInt(mContext,
                "full_clone_restore_status", 0);
        }
        return mFullCloneRestoreStatus;
    }

    /**
     * Writes the preference before the cache, under the same lock as the reader.
     */
    public synchronized void setRestoreStatus(int status) {
        GalleryLog.debug(TAG, "setRestoreStatus " + status);
        FullCloneUtils.setPreferenceIntValue(mContext,
            "full_clone_restore_status", status);
        mFullCloneRestoreStatus = status;
    }

    /**
     * Sums 300 ms and every step's time, then converts to whole seconds, so 10300 ms becomes 10.
     * When no step adds time the sum stays at 300 and the total becomes Integer.MIN_VALUE, which
     * the progress handler takes as nothing to report.
     */
    private void calculateRestoreTotalTime() {
        mRestoreTotalTime = PROCESS_AFTER_RESTORE_NEED_TIME;
        for (FullCloneRestoreBase restore : mRestores) {
            mRestoreTotalTime += restore.getRestoreTime();
            GalleryLog.debug(TAG, " mRestoreTotalTime " + mRestoreTotalTime + "size:" + mRestores
                    .size());
        }
        if (mRestoreTotalTime == PROCESS_AFTER_RESTORE_NEED_TIME) {
            mRestoreTotalTime = Integer.MIN_VALUE;
        } else {
            mRestoreTotalTime = mRestoreTotalTime / 1000;
        }
    }

    /**
     * Runs the whole restore on the calling thread. Power control starts and the status becomes 2
     * first. A cleared need flag or a missing clone database reports 501 with reason 101 or 102,
     * sets status 0 and goes straight to cleanup. Otherwise preparation, the SD path and the total
     * time come before the steps, because the progress estimate needs the total.
     */
    public void startRestoreData() {
        GalleryLog.debug(TAG, "startRestoreData enter>> ");
        tellPowerGenieStartRestore();
        setRestoreStatus(2);
        if (!mIsNeedFullCloneRestore) {
            FullCloneReportToBigData.reportFullClone(
               501, 0,
               101);
            setRestoreStatus(0);
            processAfterRestoreData(false);
            return;
        }
        mIsNeedFullCloneRestore = isCloneDbExist();
        if (!mIsNeedFullCloneRestore) {
            FullCloneReportToBigData.reportFullClone(
                501, 0,
                102);
            setRestoreStatus(0);
            processAfterRestoreData(false);
            return;
        }
        preProcessRestoreData();
        preProcessSdCardPath();
        calculateRestoreTotalTime();
        String photoShareState = "photo_share_restoring";
        boolean isRestoring = FullCloneUtils.getPreferenceBooleanValue(mContext, photoShareState);
        // Cloud thumbnails left out of the list for exceeding the cloud limit still restore in the
        // background when cloud data is wanted and no such restore is marked running.
        if (!mRestores.contains(mPhotoShareRestore)
                && isNeedRestoreCloudData() && !isRestoring) {
            GalleryLog.debug(TAG, " startRestoreData enter>>");
            startCloudThumbRestoreBackground(mContext);
        }

        CloneVideoThumbNailDecode decode = new CloneVideoThumbNailDecode(mContext);
        decode.decodeVideoThumbNail(mContext);

        // restore
        GalleryLog.debug(TAG, "restore size: " + mRestores.size());
        for (FullCloneRestoreBase restore : mRestores) {
            // Set before each run so the progress thread counts this step as remaining.
            mCurRestore = restore;
            GalleryLog.debug(TAG, "restore now:" + restore);
            restore.processRestore();
        }

        FullCloneReportToBigData.reportFullClone(
            501, 1);
        processAfterRestoreData(false);
    }

    /**
     * Removes the clone database and its WAL and SHM files only if this process moved them in; the
     * flag is cleared afterwards so a second call does nothing.
     */
    private void deleteCloneDb() {
        GalleryLog.debug(TAG, "deleteCloneDb enter>>" + isCloneDbCopied);
        if (!isCloneDbCopied) {
            return;
        }

        String dstPath = FullCloneConstant.getGalleryDataPath(mContext)
                + "databases" + File.separator;
        // delete db
        String cloneDbFilePath = dstPath + "gallery_clone.db";
        File file = new File(cloneDbFilePath);
        if (GalleryFileUtils.deleteFile(file)) {
            GalleryLog.debug(TAG, "del db slm success!");
        }
        // delete db wal
        String cloneDbWalFilePath = dstPath + FULL_CLONE_DB_WAL;
        file = new File(cloneDbWalFilePath);
        if (GalleryFileUtils.deleteFile(file)) {
            GalleryLog.debug(TAG, "del db wal success!");
        }
        // delete db shm
        String cloneDbShmFilePath = dstPath + FULL_CLONE_DB_SHM;
        file = new File(cloneDbShmFilePath);
        if (GalleryFileUtils.deleteFile(file)) {
            GalleryLog.debug(TAG, "del copy db success!");
        }
        isCloneDbCopied = false;
    }

    /**
     * When the list is empty, a full set of steps is built and configured only so each can clear
     * its own preferences. The list is then emptied, so the next initRestoreManage builds a fresh
     * one.
     */
    private synchronized void clearPreferenceValues() {
        if (mRestores.size() == 0) {
            GalleryLog.debug(TAG, " need renew mRestores");
            mRestores.add(new PhotoShareFullCloneRestore(mContext));
            mRestores.add(new ConfigFullCloneRestore(mContext));
            mRestores.add(new MediaFullCloneRestore(mContext));
            mRestores.add(new AlbumFullCloneRestore(mContext));
            mRestores.add(new FaceFullCloneRestore(mContext));
            mRestores.add(new ShareAlbumFullCloneRestore(mContext));
            mRestores.add(new StoryAlbumFullCloneRestore(mContext));
            mRestores.add(new CloudVersionFullCloneRestore(mContext));
            mRestores.add(new ClassifyFullCloneRestore(mContext));
            mRestores.add(new VideoAiStoryFullCloneRestore(mContext));
            for (FullCloneRestoreBase restore : mRestores) {
                restore.configRestoreTables();
            }
        }
        for (FullCloneRestoreBase restore : mRestores) {
            restore.clearPreferenceValue();
        }
        mRestores.clear();
        SharePreferenceUtils.remove(mContext, "fast_restore_gallery_media");
    }

    /**
     * Deletes the extracted clone data, then the folder itself if it is still there, then the
     * moved clone database.
     */
    public void clearFullCloneFiles() {
        GalleryLog.debug(TAG, "clearFullCloneFile enter>>!");
        File dir = new File(FullCloneConstant.getTarFilePathTmpWithData(mContext));
        if (GalleryFileUtils.deleteFile(dir)) {
            GalleryLog.debug(TAG, "del full clone files success!");
        }
        if (dir.delete()) {
            GalleryLog.debug(TAG, "del full clone dir success!");
        }
        deleteCloneDb();
    }

    /**
     * True when the old phone's SD card path is recorded but the new phone has no SD path.
     */
    private boolean checkIfNeedRefreshSdCard() {
        if (!TextUtils.isEmpty(FullCloneConstant.getOldSdPath(mContext))
                && TextUtils.isEmpty(FullCloneConstant.getNewSdPath(mContext))) {
            GalleryLog.debug(TAG, " new phone no sd card,but old phone has!");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Final stage of every run. After a real restore it may stop at a waiting status and leave
     * files and preferences in place, so a later call can finish the job. Otherwise, with
     * isAutoDestroy it first starts cloud data cleanup through ClearCloudDataService, then clears
     * preferences, SD path values, the clone database helper and the clone files, restarts
     * services, resets the flags and stops notifications, power control and the restore service.
     */
    public void processAfterRestoreData(boolean isAutoDestroy) {
        /**
         * Wait and return in the following scenes
         * 1 the old phone's sd card is missing on the new phone
         * 2 The login status requires the user to log in
         */
        if (!mIsNeedFullCloneRestore) {
            // none restore
        } else if (checkRestoreStatusAndWait()) {
            return;
        }
        if (isAutoDestroy) {
            Intent intentProvider = new Intent("com.huawei.gallery.photoshare.action.ACCOUNT_LOGOUT");
            intentProvider.setClass(mContext, ClearCloudDataService.class);
            ClearCloudDataService.getInstance().startAsyncService(intentProvider);
        }
        clearPreferenceValues();
        FullCloneConstant.clearSdCopyPathValue(mContext);
        // The cached clone database helper is cleared before clearFullCloneFiles deletes the
        // database files.
        FullCloneDbUtils.clearDbHelper();
        clearFullCloneFiles();
        startOtherService();
        mIsNeedFullCloneRestore = true;
        setNeedRestoreCloudData(false);
        unregisterRestoreScheduleNotify();
        tellPowerGenieStopRestore();
        FullCloneRestoreService.stopRestoreFullCloneData();
        GalleryMediaFilter.executeChangeFilterSize(mContext, false);
    }

    /**
     * The SD card wait takes priority over the login wait; the status becomes 3, 4 or 0 and any
     * registered listener is told in every case. Returns true only for 3 or 4.
     */
    public boolean checkRestoreStatusAndWait() {
        boolean needWait = false;
        if (checkIfNeedRefreshSdCard()) {
            setRestoreStatus(3);
            needWait = true;
        } else if (isNeedCheckLoginState()) {
            setRestoreStatus(4);
            needWait = true;
        } else {
            setRestoreStatus(0);
        }

        // Notify the current restore status
        if (mRestoreSchedule != null) {
            mRestoreSchedule.notifyRestoreStatus();
        }
        return needWait;
    }

    public void tellPowerGenieStartRestore() {
        FullClonePowerControl.getInstance().beginOperation();
    }

    public void tellPowerGenieStopRestore() {
        FullClonePowerControl.getInstance().endOperation();
    }

    /**
     * Re-reads the old phone's config on every call, which may also clear mIsNeedFullCloneRestore,
     * before checking login.
     */
    public boolean isNeedShowLoginState() {
        initNeedRestoreCloudData();
        return isNeedCheckLoginState();
    }

    public boolean isNeedRestoreCloudData() {
        return mIsNeedRestoreCloudData;
    }

    private void initNeedRestoreCloudData() {
        boolean shouldRecoverCloudData = shouldRecoverCloudData();
        setNeedRestoreCloudData(shouldRecoverCloudData);
    }

    public void setNeedRestoreCloudData(boolean isNeed) {
        mIsNeedRestoreCloudData = isNeed;
    }

    public Context getFullCloneContext() {
        return mContext;
    }

    /**
     * True when cloud data is wanted but FullCloneUtils.isCloudAccountLoginAndOpen returns false.
     */
    public boolean isNeedCheckLoginState() {
        return isNeedRestoreCloudData() && !FullCloneUtils.isCloudAccountLoginAndOpen(mContext);
    }

    /**
     * The new listener replaces any old one, the next notification is marked as the first, and
     * periodic notifications restart immediately.
     */
    public void registerRestoreScheduleNotify(RestoreSchedule restoreSchedule) {
        mRestoreSchedule = restoreSchedule;
        mIsFirstNotifySchedule = true;
        startScheduleNotify();
    }

    public void unregisterRestoreScheduleNotify() {
        stopScheduleNotify();
        mIsFirstNotifySchedule = false;
        mRestoreSchedule = null;
    }

    /**
     * Progress listener: schedule is the percent from getRestoredPercent and length the total
     * estimate in seconds; notifyRestoreStatus follows every status decision in
     * checkRestoreStatusAndWait.
     */
    public interface RestoreSchedule {
        void notifyRestoreSchedule(int schedule, int length);
        void notifyRestoreStatus();
    }

    /**
     * Creates the thread and handler on first use, then drops any pending notification and posts
     * one at once, so only one repeating chain exists.
     */
    private void startScheduleNotify() {
        if (mThread == null) {
            mThread = new HandlerThread(TAG);
            mThread.start();
        }
        if (mHandler == null) {
            mHandler = new Handler(mThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == NOTIFY_RESTORE_SCHEDULE_MSG) {
                        // Local copies of the listener and handler keep the checks stable if
                        // unregister clears the fields meanwhile; once mHandler is null the chain
                        // stops reposting.
                        RestoreSchedule restoreSchedule = mRestoreSchedule;
                        if (restoreSchedule == null) {
                            return;
                        }
                        final int schedule = getRestoredPercent();
                        if (mRestoreTotalTime == Integer.MIN_VALUE) {
                            return;
                        }
                        restoreSchedule.notifyRestoreSchedule(schedule, mRestoreTotalTime);
                        // The first notification after registration is also reported as event 500
                        // with the total and the percent.
                        if (mIsFirstNotifySchedule) {
                            FullCloneReportToBigData.reportFullClone(
                                500,
                                mRestoreTotalTime, schedule);
                            mIsFirstNotifySchedule = false;
                        }
                        Handler handler = mHandler;
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(NOTIFY_RESTORE_SCHEDULE_MSG,
                                    NOTIFY_RESTORE_SCHEDULE_DELAY_TIME);
                        }
                    }
                }
            };
        }
        mHandler.removeMessages(NOTIFY_RESTORE_SCHEDULE_MSG);
        mHandler.obtainMessage(NOTIFY_RESTORE_SCHEDULE_MSG).sendToTarget();
    }

    /**
     * Removes pending notifications and quits the thread once queued work is done; a later
     * registration creates both again.
     */
    private void stopScheduleNotify() {
        if (mHandler != null) {
            mHandler.removeMessages(NOTIFY_RESTORE_SCHEDULE_MSG);
            mHandler = null;
        }
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
        }
    }
}
