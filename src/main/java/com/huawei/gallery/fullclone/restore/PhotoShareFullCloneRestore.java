/*
 * Copies photo-share (cloud album) thumbnail files back after a full clone, then repairs gallery
 * rows whose _data points at cloud thumbnails that are missing. restoreData does the copy in the
 * caller's thread; the public start* methods post message codes to a handler on a dedicated
 * HandlerThread instead. The background restore sets the PHOTO_SHARE_RESTORING flag while it runs,
 * stores offset 0 under KEY_CHECK_CLOUD_THUMB_PHOTO, and queues the thumb check. The check waits
 * for the clone restore to finish, then walks rows in pages of 200 and saves its offset after each
 * page so it can resume. When the walk ends it queues a thumbnail download, which waits for the
 * cloud album SDK to bind. The PHOTO_SHARE_RESTORE_DONE preference makes both restore paths return
 * at once until clearPreferenceValue removes it.
 */
package com.huawei.gallery.fullclone.restore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.fullclone.FullCloneConstant;
import com.huawei.gallery.fullclone.FullCloneRestoreManager;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.fullclone.restore.utils.FullCloneFilesRestoreUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.CloudTableOperateHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.ThumbDownloadHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.util.GalleryFileUtils;

import java.io.File;
import java.util.List;
import java.util.Optional;

public class PhotoShareFullCloneRestore extends FullCloneRestoreBase {
    /**
     * Package-private and static so the nested ThumbCheckQueryContent can log under the same tag.
     */
    static final String TAG = LogTags.getGalleryFullCloneTag(PhotoShareFullCloneRestore.class
            .getSimpleName());
    /**
     * Preference flag that is true only while restorePhotoShareFilesBackground runs; it is removed
     * at the end of that method or by stopRestorePhotoShareFiles.
     */
    public static final String PHOTO_SHARE_RESTORING = "photo_share_restoring";
    private static final String PHOTO_SHARE_RESTORE_DONE = "photo_share_restore_done";
    /**
     * Cost per pending file used by getRestoreTime, so 40 pending files report 200.
     */
    private static final int RESTORE_ONE_PHOTO_SHARE_NEED_TIME = 5;
    private static final int START_RESTORE_PHOTO_SHARE_BACKGROUND = 101;
    private static final int START_CLEAR_CLONE_PHOTO_SHARE_BACKGROUND = 102;
    private static final int START_CHECK_CLOUD_THUMB_PHOTO_BACKGROUND = 103;
    private static final int START_DOWNLOAD_CLOUD_THUMB_PHOTO_BACKGROUND = 104;
    /**
     * Polling interval in milliseconds (10 s) for re-checking whether the clone restore is still
     * running.
     */
    private static final int WAIT_CLONE_RESTORE_DELAY_TIME = 10000;
    private static final String PHOTO_SHARE_THUMB_PATH =
            PhotoShareUtils.getExternalStorage() + ".photoShare/thumb/";
    /**
     * With 200 ms per retry and MAX_RETRY_BIND_SERVICE_NUM of 5, the download waits about 1 s for
     * the SDK bind before giving up.
     */
    private static final int WAIT_BIND_DELAY_TIME = 200; // 200ms
    private static final int MAX_RETRY_BIND_SERVICE_NUM = 5;
    /**
     * Counts consecutive checks that found the cloud SDK unbound; reset to 0 on success or after
     * giving up.
     */
    volatile int mBindServiceFailCount = 0;
    private static final int BATCH_CHECK_COUNT = 200;
    private static final String KEY_CHECK_CLOUD_THUMB_PHOTO = "check_cloud_thumb_photo";
    /**
     * Sentinel for "no check pending"; any stored value of 0 or more is the row offset the thumb
     * check resumes from.
     */
    private static final int NO_NEED_CHECK_CLOUD_THUMB_PHOTO = -1;
    /**
     * Row filter for the thumb check; the check's updates never touch local_media_id, so the
     * filtered set and its paging offsets stay stable while rows are updated.
     */
    private static final String WHERE_CLOUD_PHOTO = "local_media_id = '-1'";
    /**
     * Updates one row by id, and only while its _data still lies under PHOTO_SHARE_THUMB_PATH or
     * starts with "cloud-".
     */
    private static final String WHERE_UPDATE_CLOUD_DATA = "_id = ? AND ("
            + "_data LIKE'" + PHOTO_SHARE_THUMB_PATH + "%' OR _data LIKE 'cloud-%')";
    /**
     * Every message runs on this one looper thread, so restore, clear, check and download never
     * overlap each other.
     */
    private HandlerThread mHandlerThread = new HandlerThread("photo_share_restore_background");
    private Handler mBackgroundRestoreHandler;

    public PhotoShareFullCloneRestore(Context context) {
        super(context);
        mHandlerThread.start();
        mBackgroundRestoreHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case START_RESTORE_PHOTO_SHARE_BACKGROUND:
                        restorePhotoShareFilesBackground();
                        break;
                    case START_CLEAR_CLONE_PHOTO_SHARE_BACKGROUND:
                        clearClonePhotoShareFiles();
                        break;
                    case START_CHECK_CLOUD_THUMB_PHOTO_BACKGROUND:
                        int status = FullCloneRestoreManager.getInstance().getRestoreStatus();
                        // wait until the clone restore itself has finished
                        if (status == 1 || status == 2) {
                            sendHandleMsgDelayed(START_CHECK_CLOUD_THUMB_PHOTO_BACKGROUND,
                                    WAIT_CLONE_RESTORE_DELAY_TIME);
                            GalleryLog.debug(TAG, "send delay msg:" + msg.what);
                            break;
                        } else {
                            checkCloudThumbPhotoAfterClone();
                        }
                        break;
                    case START_DOWNLOAD_CLOUD_THUMB_PHOTO_BACKGROUND:
                        // After five unbound checks the request is dropped, and the counter is
                        // reset so a later request starts again from zero.
                        if (mBindServiceFailCount >= MAX_RETRY_BIND_SERVICE_NUM) {
                            mBindServiceFailCount = 0;
                            return;
                        }
                        // Trace: attempts one to five each init the SDK and repost after 200 ms;
                        // the sixth message sees count 5 and quits.
                        if (!CloudAlbumSdkHelper.getCloudAlbumSdk().isPresent()) {
                            CloudAlbumSdkHelper.initCloudAlbumSdk();
                            sendHandleMsgDelayed(START_DOWNLOAD_CLOUD_THUMB_PHOTO_BACKGROUND,
                                    WAIT_BIND_DELAY_TIME);
                            GalleryLog.debug(TAG, "wait bind, delay msg:" + msg.what);
                            mBindServiceFailCount++;
                            break;
                        }
                        mBindServiceFailCount = 0;
                        ThumbDownloadHelper.startDownloadGeneral();
                        break;
                    default:
                        GalleryLog.debug(TAG, "handle code err" + msg.what);
                        break;
                }
            }
        };
    }

    @Override
    public void restoreData() {
        // Once the done flag is set, repeated calls do nothing.
        if (FullCloneUtils.getPreferenceBooleanValue(mContext, PHOTO_SHARE_RESTORE_DONE)) {
            return;
        }
        // Passing false copies the folder only when the manager reports that cloud data needs
        // restoring, but the done flag below is set either way.
        FullCloneFilesRestoreUtils.initRestorePhotoShareFolder();
        restorePhotoShareFiles(false);
        FullCloneUtils.setPreferenceBooleanValue(mContext, PHOTO_SHARE_RESTORE_DONE, true);
    }

    /**
     * Recursively deletes regular files whose names start with "Copy"; directories are descended
     * but kept, and other files are left alone because listFiles returns null for a plain file.
     */
    private static void clearCloneRenameFile(final File file) {
        if (file != null && file.exists()) {
            if (file.isFile() && file.getName().startsWith("Copy")) {
                boolean ret = file.delete();
                GalleryLog.debug(TAG, " clear file:" + LogUtils.garbleFileName(file.getName())
                        + " ret:" + ret);
            } else {
                File[] fileList = file.listFiles();
                if (fileList == null || fileList.length == 0) {
                    return;
                }
                for (File f : fileList) {
                    clearCloneRenameFile(f);
                }
            }
        }
    }

    @Override
    public void clearResourceAfterRestore() {
        // deleteFile runs first, then delete() on the same directory; only success of the second
        // call is logged.
        String cloudDir = FullCloneFilesRestoreUtils.getPhotoShareSourceFolder();
        com.huawei.gallery.util.File thumbFile = new com.huawei.gallery.util.File(cloudDir);
        GalleryFileUtils.deleteFile(thumbFile);
        if (thumbFile.delete()) {
            GalleryLog.debug(TAG, "del cloud thumb dir success!");
        }
    }

    @Override
    public void clearPreferenceValue() {
        SharePreferenceUtils.remove(mContext, PHOTO_SHARE_RESTORE_DONE);
    }

    private void restorePhotoShareFiles(boolean isBackground) {
        GalleryLog.debug(TAG, "start restorePhotoShareFiles");
        // A background call copies the folder regardless of the manager's flag.
        if (FullCloneRestoreManager.getInstance().isNeedRestoreCloudData() || isBackground) {
            FullCloneFilesRestoreUtils.restorePhotoShareFolder();
        }
        GalleryLog.debug(TAG, "end restorePhotoShareFiles");
    }

    @Override
    public int getRestoreTime() {
        // Returns 0 when nothing is pending.
        int count = FullCloneFilesRestoreUtils.getNeedRestorePhotoShareCount();
        GalleryLog.debug(TAG, "photo share files now need restore : " + count);
        return count * RESTORE_ONE_PHOTO_SHARE_NEED_TIME;
    }

    /**
     * Clears the running flag before asking the utils to stop the folder copy, so the background
     * method's own removal becomes a no-op.
     */
    public void stopRestorePhotoShareFiles() {
        if (FullCloneUtils.getPreferenceBooleanValue(mContext, PHOTO_SHARE_RESTORING)) {
            SharePreferenceUtils.remove(mContext, PHOTO_SHARE_RESTORING);
        }
        FullCloneFilesRestoreUtils.stopRestorePhotoShareFolder();
        GalleryLog.debug(TAG, "stop restorePhotoShareFilesBackground end");
    }

    /**
     * Any pending message with the same code is replaced, so repeated start calls before the
     * handler runs collapse into one run.
     */
    private void sendHandleMsg(final int what) {
        Message msg = Message.obtain();
        msg.what = what;
        if (mBackgroundRestoreHandler.hasMessages(what)) {
            GalleryLog.debug(TAG, "remove msg:" + what);
            mBackgroundRestoreHandler.removeMessages(what);
        }
        mBackgroundRestoreHandler.sendMessage(msg);
    }

    /**
     * Same replacement rule with a delay; the handler uses it for its polling retries.
     */
    final void sendHandleMsgDelayed(final int what, final int delayMillis) {
        Message msg = Message.obtain();
        msg.what = what;
        if (mBackgroundRestoreHandler.hasMessages(what)) {
            GalleryLog.debug(TAG, "remove msg:" + what);
            mBackgroundRestoreHandler.removeMessages(what);
        }
        mBackgroundRestoreHandler.sendMessageDelayed(msg, delayMillis);
    }

    public void startRestorePhotoShareFiles() {
        sendHandleMsg(START_RESTORE_PHOTO_SHARE_BACKGROUND);
    }

    public void startClearClonePhotoShareFiles() {
        sendHandleMsg(START_CLEAR_CLONE_PHOTO_SHARE_BACKGROUND);
    }

    /**
     * True while an offset is stored, meaning a thumb check is queued or was interrupted mid-walk.
     */
    public static boolean isNeedCheckCloudPhotoShareFiles(Context context) {
        return FullCloneUtils.getPreferenceIntValue(context, KEY_CHECK_CLOUD_THUMB_PHOTO,
                NO_NEED_CHECK_CLOUD_THUMB_PHOTO) >= 0;
    }

    public void startCheckClonePhotoShareFiles() {
        sendHandleMsg(START_CHECK_CLOUD_THUMB_PHOTO_BACKGROUND);
    }

    /**
     * Order matters: the running flag is set before copying, the check offset is seeded with 0
     * only after the copy and cleanup, and the check is queued last. This method reads the done
     * flag but does not set it.
     */
    final void restorePhotoShareFilesBackground() {
        if (FullCloneUtils.getPreferenceBooleanValue(mContext, PHOTO_SHARE_RESTORE_DONE)) {
            GalleryLog.debug(TAG, "photo share has restored!");
            return;
        }
        FullCloneRestoreManager.getInstance().tellPowerGenieStartRestore();
        GalleryLog.debug(TAG, "restorePhotoShareFilesBackground enter >>");
        FullCloneUtils.setPreferenceBooleanValue(mContext, PHOTO_SHARE_RESTORING, true);
        FullCloneFilesRestoreUtils.initRestorePhotoShareFolder();
        restorePhotoShareFiles(true);
        clearResourceAfterRestore();
        GalleryLog.debug(TAG, "restorePhotoShareFilesBackground finish >>");
        SharePreferenceUtils.remove(mContext, PHOTO_SHARE_RESTORING);
        SharePreferenceUtils.putInt(mContext, KEY_CHECK_CLOUD_THUMB_PHOTO, 0);
        sendHandleMsg(START_CHECK_CLOUD_THUMB_PHOTO_BACKGROUND);
        FullCloneRestoreManager.getInstance().tellPowerGenieStopRestore();
    }

    /**
     * Removes the copied source folder, then "Copy"-prefixed files under .photoShare and
     * Pictures/.Gallery2, then the clone temp directory, which File.delete removes only if it is
     * already empty.
     */
    final void clearClonePhotoShareFiles() {
        clearResourceAfterRestore();
        clearCloneRenameFile(new File(Environment.getExternalStorageDirectory() + File.separator
                + ".photoShare"));
        clearCloneRenameFile(new File(Environment.getExternalStorageDirectory() + "/Pictures/.Gallery2"));
        if (new File(FullCloneConstant.CLONE_FILE_PATH_TMP).delete()) {
            GalleryLog.debug(TAG, "cloneDir del suc!");
        }
        GalleryLog.debug(TAG, "restorePhotoShareFilesBackground clear folder");
    }

    /**
     * Query spec for one page of gallery rows; the *_POSITION constants must match the order of
     * getProjections.
     */
    private static class ThumbCheckQueryContent implements
            GalleryDatabaseUtils.QueryContent<ContentValues> {
        private static final int ALBUM_POSITION = 2;
        private static final int DATA_POSITION = 1;
        private static final int ID_POSITION = 0;
        private static final int LOCAL_BIG_THUMB_PATH_POSITION = 5;
        private static final int LOCAL_THUMB_PATH_POSITION = 6;
        private static final int HASH_POSITION = 3;
        private static final int UNIQUE_ID_POSITION = 4;

        int mStart;
        int mCount;

        ThumbCheckQueryContent(int start, int count) {
            mStart = start;
            mCount = count;
        }

        /**
         * Mutated before each page so that one instance serves the whole walk.
         */
        public void setStartPosition(int start) {
            mStart = start;
        }

        @Override
        public Uri getUri() {
            // Paging rides on a "limit" query parameter, e.g. start 400 and count 200 give
            // limit=400,200.
            return GalleryMedia.URI.buildUpon()
                    .appendQueryParameter("limit", mStart + "," + mCount).build();
        }

        @Override
        public String[] getProjections() {
            return new String[] {
                    "_id", "_data", "albumId",
                    "hash", "uniqueId",
                    "localBigThumbPath", "localThumbPath"
            };
        }

        @Override
        public Optional<ContentValues> createObjectByCursor(final Cursor cursor) {
            // A null cursor yields an empty Optional rather than a row.
            if (cursor == null) {
                GalleryLog.error(TAG, "cursor is null");
                return Optional.empty();
            }
            ContentValues value = new ContentValues();
            value.put("_id", cursor.getInt(ID_POSITION));
            value.put("_data", cursor.getString(DATA_POSITION));
            value.put("albumId", cursor.getString(ALBUM_POSITION));
            value.put("hash", cursor.getString(HASH_POSITION));
            value.put("uniqueId", cursor.getString(UNIQUE_ID_POSITION));
            value.put("localBigThumbPath", cursor.getString(LOCAL_BIG_THUMB_PATH_POSITION));
            value.put("localThumbPath", cursor.getString(LOCAL_THUMB_PATH_POSITION));
            return Optional.of(value);
        }
    }

    /**
     * Null or empty paths count as missing.
     */
    private boolean isFileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return new File(path).exists();
    }

    /**
     * The WHERE clause only rewrites the row if its _data is still a thumb path or a "cloud-"
     * path; a zero update count is logged and otherwise ignored.
     */
    private void refreshGalleryMediaAfterCheck(String newPath, int thumbType, int id) {
        ContentValues updateValue = new ContentValues();
        updateValue.put("_data", newPath);
        updateValue.put("thumbType", thumbType);
        int ret = GalleryDatabaseUtils.update(mContext.getContentResolver(),
                GalleryMedia.URI, updateValue, WHERE_UPDATE_CLOUD_DATA,
                new String[] { String.valueOf(id) });
        if (ret <= 0) {
            GalleryLog.warning(TAG, "checkThumbPhotoExist fail to update thumb path:" + ret);
        }
    }

    /**
     * Prefers the big thumbnail (thumbType 2), then the small one (thumbType 1); if neither file
     * exists, the row is left unchanged.
     */
    private void checkDataWithThumbExist(ContentValues value) {
        int thumbType;
        String newPath = value.getAsString("localBigThumbPath");
        if (!isFileExists(newPath)) {
            newPath = value.getAsString("localThumbPath");
            if (isFileExists(newPath)) {
                thumbType = 1;
            } else {
                return;
            }
        } else {
            thumbType = 2;
        }
        refreshGalleryMediaAfterCheck(newPath, thumbType, value.getAsInteger("_id"));
    }

    /**
     * Decision order: empty _data is skipped; "cloud-" paths go to checkDataWithThumbExist; other
     * paths outside the thumb folder are skipped; an existing thumb file is kept; otherwise the
     * row is repointed.
     */
    private void checkThumbPhotoExist(ContentValues value) {
        String path = value.getAsString("_data");
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (!path.startsWith(PhotoShareFullCloneRestore.PHOTO_SHARE_THUMB_PATH)) {
            if (path.startsWith("cloud-")) {
                checkDataWithThumbExist(value);
            }
            return;
        }

        if (isFileExists(path)) {
            return;
        }
        String newPath;
        int thumbType = 0;
        // A missing thumb is first replaced by an existing localThumbPath (thumbType 1). Failing
        // that, a path built from albumId and hash is used, or a placeholder from uniqueId, both
        // with thumbType 0. If neither key is present, the row is skipped.
        newPath = value.getAsString("localThumbPath");
        if (isFileExists(newPath)) {
            thumbType = 1;
        } else {
            String hash = value.getAsString("hash");
            if (!TextUtils.isEmpty(hash)) {
                newPath = CloudTableOperateHelper.genDefaultFilePath(
                        value.getAsString("albumId"), hash);
            } else {
                String uniqueId = value.getAsString("uniqueId");
                if (TextUtils.isEmpty(uniqueId)) {
                    return;
                }
                newPath = CloudTableOperateHelper.genPlaceHolder(
                        value.getAsString("albumId"), uniqueId);
            }
        }
        refreshGalleryMediaAfterCheck(newPath, thumbType,
                value.getAsInteger("_id"));
    }

    /**
     * Resumable walk: from offset 0, pages of 200, 200 and 37 store offsets 200, 400 and 437; the
     * next empty page ends the loop.
     */
    final void checkCloudThumbPhotoAfterClone() {
        GalleryLog.debug(TAG, "checkCloudThumbPhotoAfterClone enter");
        int savedStart = SharePreferenceUtils.getInt(mContext,
                KEY_CHECK_CLOUD_THUMB_PHOTO, NO_NEED_CHECK_CLOUD_THUMB_PHOTO);
        // A missing key means no check is pending.
        if (savedStart == NO_NEED_CHECK_CLOUD_THUMB_PHOTO) {
            return;
        }
        int startSize = savedStart;
        ThumbCheckQueryContent content = new ThumbCheckQueryContent(startSize, BATCH_CHECK_COUNT);
        // startSize only grows from a non-negative value, so the loop ends only on an empty page.
        while (startSize >= 0) {
            content.setStartPosition(startSize);
            List<ContentValues> cloudThumbPhotos = GalleryDatabaseUtils.query(
                    null, content, WHERE_CLOUD_PHOTO, null, null);
            int photoSize = cloudThumbPhotos.size();
            GalleryLog.debug(TAG, "checkCloudThumbPhotoAfterClone start:" + startSize
                    + " size:" + photoSize);
            if (photoSize == 0) {
                break;
            }
            for (ContentValues value : cloudThumbPhotos) {
                checkThumbPhotoExist(value);
            }
            startSize = startSize + photoSize;
            // The offset is saved after each page, so if the process dies, the next check restarts
            // at the first unchecked page.
            SharePreferenceUtils.putInt(mContext, KEY_CHECK_CLOUD_THUMB_PHOTO, startSize);
        }
        // The key is removed only after a full walk, which turns isNeedCheckCloudPhotoShareFiles
        // false before the download is queued.
        SharePreferenceUtils.remove(mContext, KEY_CHECK_CLOUD_THUMB_PHOTO);
        sendHandleMsg(START_DOWNLOAD_CLOUD_THUMB_PHOTO_BACKGROUND);
        GalleryLog.debug(TAG, "checkCloudThumbPhotoAfterClone out");
    }
}
