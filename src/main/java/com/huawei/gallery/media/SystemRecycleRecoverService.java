/*
 * Scans fixed folders on each storage for files with the hwbk suffix and either deletes them or
 * passes them to the recycle bin. The static start call allows a new run only when more than a day
 * has passed since the last completed pass, and starts a lazily built singleton. Its handleMessage
 * lists all candidates first, recording hidden folders through the listing filter, and then
 * processes each file. Before each folder and each file it rechecks charging, battery, screen-off
 * and force-stop, and it ends the pass while the media provider's delete_files table has rows. A
 * first-clean flag, kept in shared preferences and a marker file, decides between deleting and
 * recycling.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.photoshare.utils.Md5Utils;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.service.AsyncService;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class SystemRecycleRecoverService extends AsyncService {
    private static final String CONFIG_NAME = ".hwbkCleanDone";
    /**
     * Absolute marker file path; its existence is one of the two records of the first-clean flag,
     * alongside the shared preference under PREFERENCE_KEY_CLEAN_DONE.
     */
    private static final String CONFIG_PATH = "/storage/emulated/0/pictures/.Gallery2/config/.hwbkCleanDone";
    /**
     * Folders scanned under every storage root; getDirsInSystemControl appends each entry to each
     * storage path, so two storages give sixteen scan roots.
     */
    private static final String[] DIR_IN_CONTROL = {"DCIM", "Pictures", "Download", "tencent/MicroMsg/WeiXin", "Tencent/QQ_Images", "WLAN Direct", "Huawei Share", "bluetooth"};
    /**
     * Media provider delete_files table; while it has any rows, handleMessage stops processing
     * files.
     */
    private static final Uri DELETE_FILES_URI = Uri.parse("content://media/external/delete_files");
    private static final String HWBK_SUFFIX = "hwbk";
    private static final MyPrinter LOG = new MyPrinter("SystemRecycleRecoverService");
    /**
     * Minimum gap between runs: 86,400,000 ms, which is 24 hours.
     */
    private static final long RECOVER_GAP_TIME = 86400000;
    private static final String PREFERENCE_KEY_LAST_RECOVER = "lastRecoverTime";
    private static final String PREFERENCE_KEY_CLEAN_DONE = "hwbkCleanDone";
    /**
     * Matches gallery rows by MD5 hash, skipping those whose local_media_id is -1.
     */
    private static final String QUERY_HWBK_FILE_WHERE_CLAUSE = "hash = ? AND local_media_id != -1";
    /**
     * Folders judged hidden during the current scan, filled by the listAllHwbkFiles filter and
     * read by isFileInHiddenPath, so it is complete only after listing finishes; it is cleared at
     * the start of each pass.
     */
    private List<String> mHiddenPathList = new ArrayList(0);
    /**
     * Set by onDestroy and reset on each accepted start; checkRunningCondition reads it so a
     * destroyed service stops at its next check.
     */
    private boolean mIsForceStop = false;
    /**
     * True while a pass is in flight; onStartCommand refuses a second start while it is set, and
     * every exit path of handleMessage clears it.
     */
    private boolean mIsHashJob = false;
    /**
     * Created lazily by getInstance and used by the static start and stop helpers.
     */
    private static SystemRecycleRecoverService sInstance = null;

    /**
     * Returns 0 when no pass has been recorded, so the first start is never throttled.
     */
    private static synchronized long getLastRecoverTime() {
        long time;
        synchronized (SystemRecycleRecoverService.class) {
            time = SharePreferenceUtils.getLong(null, PREFERENCE_KEY_LAST_RECOVER, 0);
        }
        return time;
    }

    /**
     * Stamps the current wall-clock time; only jobFinish calls it, so passes that stop early do
     * not count toward the daily limit.
     */
    private static synchronized void setLastRecoverTime() {
        synchronized (SystemRecycleRecoverService.class) {
            SharePreferenceUtils.putLong(null, PREFERENCE_KEY_LAST_RECOVER, System.currentTimeMillis());
        }
    }

    private static boolean isHwbkFilesFirstCleanDoneInSp() {
        return SharePreferenceUtils.getBoolean(null, PREFERENCE_KEY_CLEAN_DONE, false);
    }

    private static void setHwbkFilesFirstCleanDoneInSp() {
        SharePreferenceUtils.putBoolean(null, PREFERENCE_KEY_CLEAN_DONE, true);
    }

    private static boolean isHwbkFilesFirstCleanDoneInFile() {
        return new File(CONFIG_PATH).exists();
    }

    private static void setHwbkFilesFirstCleanDoneInFile() {
        try {
            // createNewFile returns false when the file already exists, and that case is logged as
            // a failure; an IOException is logged and ignored, leaving the shared preference as
            // the only record.
            if (new File(CONFIG_PATH).createNewFile()) {
                LOG.w("create hwbkdeleted config file success");
            } else {
                LOG.w("create hwbkdeleted config file fail");
            }
        } catch (IOException e) {
            LOG.e("Unable to create .hwbkdeleted config file");
        }

    }

    /**
     * A null context is ignored. Example: with the last pass recorded at time T, a call at T plus
     * 23 hours only logs, while a call after T plus 24 hours builds an intent aimed at this class
     * and starts the singleton.
     */
    public static void startSystemRecycleRecoverService(Context context) {
        if (context == null) {
            return;
        }
        long elapsed = System.currentTimeMillis() - getLastRecoverTime();
        if (elapsed <= RECOVER_GAP_TIME) {
            LOG.d("just over " + elapsed + ", no recover system recycle again");
        } else {
            LOG.i("startSystemRecycleRecoverService");
            Intent intent = new Intent();
            intent.setClass(context, SystemRecycleRecoverService.class);
            getInstance().startAsyncService(intent);
        }
    }

    /**
     * The context is only checked for null; the singleton is stopped whichever context is passed.
     */
    public static void stopSystemRecycleRecoverService(Context context) {
        if (context == null) {
            return;
        }
        LOG.i("stopSystemRecycleRecoverService");
        getInstance().stopAsyncService();
    }

    /**
     * Creates the single instance on first use under the class lock; later calls return the same
     * object.
     */
    public static synchronized AsyncService getInstance() {
        AsyncService asyncService;
        synchronized (SystemRecycleRecoverService.class) {
            if (sInstance == null) {
                sInstance = new SystemRecycleRecoverService();
            }
            asyncService = sInstance;
        }
        return asyncService;
    }

    /**
     * While a pass is in flight it returns 2, Service.START_NOT_STICKY, without passing the intent
     * to the base class; otherwise it marks a pass as in flight and clears any earlier force-stop
     * first.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (this.mIsHashJob) {
            return 2;
        }
        this.mIsHashJob = true;
        this.mIsForceStop = false;
        LOG.d("schedule : [onStartCommand] start SystemRecycleRecoverService.");
        return super.onStartCommand(intent, flags, startId);
    }

    public void onDestroy() {
        LOG.d("schedule : SystemRecycleRecoverService onDestroy");
        // Lets a pass in progress end at its next checkRunningCondition call.
        this.mIsForceStop = true;
        super.onDestroy();
    }

    private boolean getRunningPermission(boolean isDebug) {
        // All three phone-state conditions must hold, checked in order with short-circuit: charger
        // connected, battery level acceptable, screen off.
        return PhoneState.isChargeIn(this, isDebug) && PhoneState.isBatteryLevelOk(this, isDebug) && PhoneState.isScreenOff(this, isDebug);
    }

    /**
     * Stores the start id in what and the intent in obj; handleMessage reads neither.
     */
    protected void decorateMsg(Message m, Intent intent, int startId) {
        m.what = startId;
        m.obj = intent;
    }

    /**
     * Runs one full pass and always returns true. All folders are listed before any file is
     * processed because the listing fills mHiddenPathList, which processHwBkFile reads; the
     * first-clean flag is read once so every file in the pass is handled in the same mode.
     */
    public boolean handleMessage(Message msg) {
        if (!checkRunningCondition()) {
            return true;
        }
        List<String> dirInControl = getDirsInSystemControl();
        // No usable storage path gives no folders; the service stops without recording a run time.
        if (dirInControl == null || dirInControl.size() <= 0) {
            LOG.d("not find dirs in control");
            this.mIsHashJob = false;
            stopSelf();
            return true;
        }
        // Cleared so folders found hidden in an earlier pass do not affect this one.
        this.mHiddenPathList.clear();
        List<File> hwbkFiles = new ArrayList();
        int size = dirInControl.size();
        for (int i = 0; i < size; i++) {
            // A failed check has already stopped the service and cleared the job flag.
            if (!checkRunningCondition()) {
                return true;
            }
            List<File> files = listAllHwbkFiles(dirInControl.get(i));
            if (files.size() > 0) {
                hwbkFiles.addAll(files);
            }
        }
        boolean isHwbkCleanDone = isHwbkFilesFirstCleanDone();
        // Even when nothing is found the pass is recorded, so the next one waits a day, and the
        // first-clean flag gets set.
        if (hwbkFiles.size() <= 0) {
            LOG.i("no hwbk files found");
            jobFinish(isHwbkCleanDone);
            return true;
        }
        int count = hwbkFiles.size();
        for (int i = 0; i < count; i++) {
            // Rechecked before each file; if delete_files has rows the pass ends with the job flag
            // cleared, but with no run time recorded and no stopSelf call, so a later start is not
            // throttled.
            if (!checkRunningCondition() || !isDeleteFilesTableEmpty()) {
                this.mIsHashJob = false;
                return true;
            }
            processHwBkFile(hwbkFiles.get(i), isHwbkCleanDone);
        }
        jobFinish(isHwbkCleanDone);
        return true;
    }

    /**
     * A null input is ignored and a non-regular file only logged. A file in a hidden folder is
     * deleted. Otherwise the file is deleted when isFirstClean is false or the gallery already
     * holds a file with the same MD5; only when isFirstClean is true and there is no match is it
     * passed to the recycle bin with values built from its name.
     */
    private void processHwBkFile(File file, boolean isFirstClean) {
        if (file == null) {
            return;
        }
        if (!file.isFile()) {
            LOG.w("wrong hwbk file, path:" + LogUtils.garbleFilePath(file.getAbsolutePath()));
        } else if (isFileInHiddenPath(file)) {
            LOG.w("hidden file delete " + file.delete() + " : " + LogUtils.garbleFilePath(file.getAbsolutePath()));
        } else {
            boolean isExists = isSameFileInGallery(file);
            if (!isFirstClean || isExists) {
                LOG.w("hwbk file delete " + file.delete() + " : " + LogUtils.garbleFilePath(file.getAbsolutePath()) + ", for reason: 1st clean " + isFirstClean + ", exists in gallery " + isExists);
                return;
            }
            // An empty Optional, from an unusable file name, leaves the file where it is.
            ContentValues vs = generateRecycleItemValues(file).orElse(null);
            if (vs != null && vs.size() != 0) {
                RecycleUtils.recyclePhotoNotInGallery(getApplicationContext().getContentResolver(), vs);
            }
        }
    }

    /**
     * Buckets in the album white list or in the named-album array are never treated as hidden.
     * Only the direct parent folder is looked up, but the listing filter already records every
     * folder below a hidden one, so files nested deeper still match.
     */
    private boolean isFileInHiddenPath(File file) {
        int bucketId = GalleryUtils.getBucketId(PhotoShareDataUtils.getRelativePath(file.getAbsolutePath()));
        boolean isInWhite = AlbumListUtils.isWhiteList(String.valueOf(bucketId));
        boolean isInIncludeList = PhotoShareConstants.ALBUM_BUCKET_ID_NAME_ARRAY.get(bucketId) != null;
        if (!isInWhite && !isInIncludeList) {
            return this.mHiddenPathList.contains(file.getParent());
        }
        return false;
    }

    private boolean isSameFileInGallery(File cloneFile) {
        String hash = Md5Utils.getMd5(cloneFile);
        // An empty or null hash counts as no match.
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        Cursor cursor = null;
        try {
            // Only _data is read; a row counts only if its path still exists as a regular file, so
            // rows pointing at vanished files do not count as a match.
            cursor = getContentResolver().query(GalleryMedia.URI, new String[]{"_data"}, QUERY_HWBK_FILE_WHERE_CLAUSE, new String[]{hash}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    File galleryFile = new File(cursor.getString(0));
                    if (galleryFile.exists() && galleryFile.isFile()) {
                        return true;
                    }
                }
            }
            return false;
        } catch (SQLException e) {
            LOG.e("query hash " + hash + " fail in gallery media, SQLException");
            return false;
        } catch (Exception e) {
            LOG.e("query hash " + hash + " fail in gallery media");
            return false;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Records the run time, writes both first-clean records on the first completed pass, then
     * clears the job flag and stops the service.
     */
    private void jobFinish(boolean isHwbkCleanDone) {
        setLastRecoverTime();
        if (!isHwbkCleanDone) {
            setHwbkFilesFirstCleanDone();
        }
        this.mIsHashJob = false;
        stopSelf();
    }

    /**
     * Both failing branches stop the service and clear the job flag before returning false, so
     * callers only need to return.
     */
    private boolean checkRunningCondition() {
        if (!getRunningPermission(true)) {
            LOG.i("no running permission");
            this.mIsHashJob = false;
            stopSelf();
            return false;
        } else if (!this.mIsForceStop) {
            return true;
        } else {
            LOG.i("system recycle recover stop");
            this.mIsHashJob = false;
            stopSelf();
            return false;
        }
    }

    private boolean isDeleteFilesTableEmpty() {
        // Counts every row with no selection; only an exact count of zero lets processing go on.
        return GalleryDatabaseUtils.queryCount(getContentResolver(), DELETE_FILES_URI, null, null) == 0;
    }

    /**
     * Null storages and empty paths are skipped. Example: a storage at /storage/emulated/0 yields
     * /storage/emulated/0/DCIM, /storage/emulated/0/Pictures and six more, one per DIR_IN_CONTROL
     * entry.
     */
    private List<String> getDirsInSystemControl() {
        List<String> retList = new ArrayList();
        List<GalleryStorage> storages = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        if (storages != null && storages.size() > 0) {
            int storageCount = storages.size();
            for (int i = 0; i < storageCount; i++) {
                GalleryStorage storage = storages.get(i);
                if (storage != null) {
                    String path = storage.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        int length = DIR_IN_CONTROL.length;
                        for (int j = 0; j < length; j++) {
                            retList.add(path + File.separator + DIR_IN_CONTROL[j]);
                        }
                    }
                }
            }
        }
        return retList;
    }

    /**
     * Depth-first recursive walk returning every hwbk file below path; an empty path, a missing
     * folder or an empty or failed listing gives an empty list. A parent folder is filtered before
     * its children, which lets hidden status pass down through mHiddenPathList.
     */
    private List<File> listAllHwbkFiles(String path) {
        List<File> resultList = new ArrayList();
        if (TextUtils.isEmpty(path)) {
            return resultList;
        }
        // Accepts sub-directories (recording hidden ones) and files with the hwbk suffix
        FilenameFilter hwbkFileFilter = (dir, fileName) -> {
            if (dir == null) {
                LOG.e("in listAllHwbkFiles --> accept : dir is null");
                return false;
            } else if (TextUtils.isEmpty(fileName)) {
                return false;
            } else {
                File file = new File(dir.getAbsolutePath() + File.separator + fileName);
                if (file.isDirectory()) {
                    // A folder counts as hidden if its name starts with a dot, it holds a .nomedia
                    // file, or its parent is already recorded as hidden; every folder is still
                    // accepted so it gets walked.
                    if (fileName.startsWith(".") || new File(file, ".nomedia").exists() || this.mHiddenPathList.contains(file.getParent())) {
                        this.mHiddenPathList.add(file.getAbsolutePath());
                    }
                    return true;
                } else if (!HWBK_SUFFIX.equalsIgnoreCase(GalleryUtils.getSuffixFromDisplayName(fileName, false))) {
                    return false;
                } else {
                    LOG.i("path = " + LogUtils.garbleFilePath(file.getAbsolutePath()));
                    return true;
                }
            }
        };
        File folder = new File(path);
        if (!folder.exists()) {
            return resultList;
        }
        // listFiles returns null when the path cannot be listed as a folder, which is handled just
        // below.
        File[] allFileListInPath = folder.listFiles(hwbkFileFilter);
        if (allFileListInPath == null || allFileListInPath.length == 0) {
            return resultList;
        }
        for (File file : allFileListInPath) {
            if (file.isDirectory()) {
                List<File> subDirResults = listAllHwbkFiles(file.getAbsolutePath());
                if (subDirResults.size() > 0) {
                    resultList.addAll(subDirResults);
                }
            } else {
                resultList.add(file);
            }
        }
        return resultList;
    }

    /**
     * Fixed values that every recycle row gets, whatever the file.
     */
    private void generateRecycleItemValuesPutDefaultValue(ContentValues vs) {
        vs.put("albumId", "default-album-3");
        vs.put("thumbType", Integer.valueOf(3));
        vs.put("local_media_id", Integer.valueOf(0));
        vs.put("orientation", Integer.valueOf(0));
    }

    /**
     * Builds media-store style values for the file as if the hwbk wrapper were removed. Example:
     * for .IMG_1.jpg.hwbk the first dot is at 0 and the last at 10, so the display name is
     * IMG_1.jpg, the title comes from that name, and _data is the same folder plus IMG_1.jpg.
     */
    private Optional<ContentValues> generateRecycleItemValues(File file) {
        String newDisplayName;
        String fileName = file.getName();
        if (TextUtils.isEmpty(fileName)) {
            return Optional.empty();
        }
        int suffixEndPos = fileName.lastIndexOf(".");
        int firstDotPos = fileName.indexOf(".");
        // A name with no dot, or with a single dot, has equal first and last positions and is
        // rejected.
        if (firstDotPos >= suffixEndPos) {
            LOG.d("wrong hwbk file name " + fileName);
            return Optional.empty();
        }
        long fileSize = file.length();
        // The original display name lies between the first and the last dot
        if (firstDotPos >= 0) {
            firstDotPos++;
        } else {
            firstDotPos = 0;
        }
        if (suffixEndPos <= 0) {
            suffixEndPos = fileName.length();
        }
        String displayName = fileName.substring(firstDotPos, suffixEndPos);
        String title = GalleryUtils.getTitleFromDisplayName(displayName);
        String newPath = file.getParent() + File.separator + displayName;
        // From here on the two position variables are reused to hold bucket ids: one from the new
        // path's bucket path, one from its relative path.
        suffixEndPos = GalleryUtils.getBucketId(PhotoShareDataUtils.getBucketPath(newPath));
        firstDotPos = GalleryUtils.getBucketId(PhotoShareDataUtils.getRelativePath(newPath));
        ContentValues values = new ContentValues();
        values.put("_data", newPath);
        values.put("title", title);
        values.put("_display_name", displayName);
        values.put("bucket_id", Integer.valueOf(suffixEndPos));
        values.put("relative_bucket_id", Integer.valueOf(firstDotPos));
        values.put("_size", Long.valueOf(fileSize));
        generateRecycleItemValuesPutDefaultValue(values);
        String suffix = GalleryUtils.getSuffixFromDisplayName(displayName, false);
        // When the recovered name has no suffix, the values are returned without mime_type or
        // media_type.
        if (TextUtils.isEmpty(suffix)) {
            return Optional.ofNullable(values);
        }
        suffix = suffix.toLowerCase(Locale.US);
        // displayName is reused here to hold the mime type looked up from the lower-cased suffix;
        // an unknown suffix or a lookup error leaves mime_type unset.
        displayName = null;
        try {
            displayName = MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix);
        } catch (Exception e) {
            LOG.w("get mimeType error");
        }
        if (!TextUtils.isEmpty(displayName)) {
            values.put("mime_type", displayName);
        }
        // media_type is picked by suffix class: image, video, or any other suffix, which also gets
        // logged.
        if (PhotoShareDataUtils.isImage(suffix)) {
            values.put("media_type", Integer.valueOf(2));
        } else if (PhotoShareDataUtils.isVideo(suffix)) {
            values.put("media_type", Integer.valueOf(4));
        } else {
            values.put("media_type", Integer.valueOf(1));
            LOG.w("wrong file format " + fileName);
        }
        return Optional.ofNullable(values);
    }

    /**
     * Treats the flag as set if either record says so, and when the two disagree writes both so
     * they match again.
     */
    private boolean isHwbkFilesFirstCleanDone() {
        boolean isDoneInSp = isHwbkFilesFirstCleanDoneInSp();
        boolean isDoneInFile = isHwbkFilesFirstCleanDoneInFile();
        if (isDoneInFile != isDoneInSp) {
            setHwbkFilesFirstCleanDone();
        }
        return isDoneInSp || isDoneInFile;
    }

    private void setHwbkFilesFirstCleanDone() {
        setHwbkFilesFirstCleanDoneInSp();
        setHwbkFilesFirstCleanDoneInFile();
    }

    protected String getServiceTag() {
        return "SystemRecycleRecoverService thread";
    }
}
