/*
 * Serves the new-phone side of a full clone. For stage "restore", the start call advertises the
 * features this device supports and the query call resets the restore status. Recover-start then
 * maps each old-phone tar path and copy path to a target here, preparing directories and recording
 * the old package name and the old and new sd roots through FullCloneConstant. Recover-complete
 * starts the restore service on that data. Two static flags track sd presence during one
 * recover-start and are reported once its copy paths are processed, and openFile serves a single
 * uri that yields a freshly emptied rename list file.
 */
package com.huawei.gallery.fullclone.provider;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.fovmode.FovModePolicy;
import com.huawei.gallery.fullclone.FullCloneConstant;
import com.huawei.gallery.fullclone.FullCloneReportToBigData;
import com.huawei.gallery.fullclone.FullCloneRestoreManager;
import com.huawei.gallery.fullclone.FullCloneRestoreService;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.fullclone.restore.utils.FullCloneFilesRestoreUtils;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.util.GalleryFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Optional;

public class FullCloneRestoreHandler {
    private static final String TAG = LogTags.getGalleryFullCloneTag("FullCloneRestoreHandler");

    private static final String FILE_PATH_SPLIT_CHAR = "/";
    /**
     * Bundle key holding the target directories of photo share data. It is written once per photo
     * share path, so a later one replaces the list.
     */
    private static final String CLONE_SUB_DIR_LIST = "support_sub_dir_list";

    private static final String AUTHORITY =
            "com.huawei.gallery.fullclone.provider.FullCloneDataProvider";
    /**
     * Characters that getFileMode searches for in the openFile mode string.
     */
    private static final String FILE_MODE_APPEND = "+";
    private static final String FILE_MODE_WRITE = "w";
    private static final String FILE_MODE_READ = "r";
    private static final int RENAME_FILES_CODE = 1;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(AUTHORITY, "rename_files", RENAME_FILES_CODE);
    }

    /**
     * Reset at the start of handleRestoreCopyFilePath. getTargetCopyFilePath sets the first when
     * an old sd path arrives and the second when the new phone has an sd root to receive it.
     */
    private static boolean sIsOldPhoneExistSd = false;
    private static boolean sIsNewPhoneExistSd = false;

    private FullCloneRestoreHandler() {
        // do nothing
    }

    /**
     * Start and query answer only for stage "restore", while recover-start and recover-complete
     * run for any stage. An empty string falls to the default and also gets an empty bundle.
     */
    public static Bundle handle(Context context, String method, String stage, SafeBundle extras) {
        if (method == null) {
            return new Bundle();
        }
        switch (method) {
            case "backup_start":
                return "restore".equals(stage) ? handleBackupStart(context) : new Bundle();
            case "backup_query":
                return "restore".equals(stage) ? handleBackupQuery() : new Bundle();
            case "backup_recover_start":
                return handleBackupRecoverStart(context, extras);
            case "backup_recover_complete":
                return handleBackupRecoverComplete(context);
            default:
                return new Bundle();
        }
    }

    private static Bundle handleBackupStart(Context context) {
        GalleryLog.debugToDfs("FULL_CLONE", TAG, "restore new phone start");
        // return ability info
        Bundle bundle = new Bundle();
        if (FullCloneUtils.isSupportFullClone(context)) {
            Bundle abilityInfo = new Bundle();
            // These values are only markers. The backup handler parses version as a number of at
            // least 1 and checks the other two keys for presence only.
            abilityInfo.putString("version", "1");
            if (FovModePolicy.isSupportFovModeFeature()) {
                abilityInfo.putString("key_fov_mode_clone", String.valueOf(1));
            }
            abilityInfo.putString("is_support_single_photo_hide", String.valueOf(1));
            bundle.putBundle("ability_info", abilityInfo);
        } else {
            GalleryLog.debug(TAG, "lite product not support full clone");
        }
        // The status is reset even on products that return no ability info.
        FullCloneRestoreManager.getInstance().setRestoreStatus(0);

        return bundle;
    }

    private static Bundle handleBackupQuery() {
        GalleryLog.debugToDfs("FULL_CLONE", TAG, "restore query new phone info start");
        FullCloneRestoreManager.getInstance().setRestoreStatus(0);
        return new Bundle();
    }

    private static Bundle handleBackupRecoverStart(Context context, SafeBundle extras) {
        GalleryLog.debugToDfs("FULL_CLONE", TAG, "restore recover new phone start");

        // clean restore cloud data task
        FullCloneRestoreManager.getInstance().stopCloudThumbRestore(context);
        FullCloneRestoreManager.getInstance().setRestoreStatus(1);
        Bundle output = new Bundle();

        // log old phone version
        GalleryLog.debug(TAG, "old phone version:" + extras.getInt("version"));

        // add restore response
        output.putBoolean("permit", true);
        // add restore tar file path to old phone
        output.putBundle("data_tar_file_restore_path",
                handleRestoreTarFilePath(context, extras.getStringArrayList(
                        "data_tar_file_path_list")));
        // add restore copy file path to old phone
        output.putBundle("copyfile_restore_path",
                handleRestoreCopyFilePath(context, extras.getStringArrayList(
                        "copyfile_path_list")));
        return output;
    }

    private static Bundle handleBackupRecoverComplete(Context context) {
        GalleryLog.debugToDfs("FULL_CLONE", TAG, "restore recover new phone complete");
        FullCloneRestoreService.getInstance();
        // Starts the restore of the received data. The reply is empty, so the provider returns an
        // empty bundle either way.
        FullCloneRestoreService.startRestoreFullCloneData(context);
        return new Bundle();
    }

    /**
     * Each source path of the form <oldPackage>/<suffix> maps to <tmp dir>/<suffix>, using the
     * first known suffix it contains. Paths with no known suffix are skipped.
     */
    private static Bundle handleRestoreTarFilePath(
            Context context, ArrayList<String> tarFilePathList) {
        GalleryLog.debugToDfs("FULL_CLONE", TAG, "handle restore new phone tar file path");
        Bundle outBundle = new Bundle();
        String outTarFilePathSuffix;
        String oldPackageName = null;
        if (tarFilePathList == null) {
            GalleryLog.debug(TAG, "restoreTarFilePathMap is empty");
            return outBundle;
        }
        String tarFilePathTmp = FullCloneConstant.getTarFilePathTmp(context);
        for (String tarFilePath : tarFilePathList) {
            outTarFilePathSuffix = getTargetTarFilePathSuffix(tarFilePath);
            if (TextUtils.isEmpty(outTarFilePathSuffix)) {
                continue;
            }
            // The old package name comes from the first accepted path, as the text before its
            // first slash; for example, "a.b/x" gives "a.b". tarFilePath cannot be null here,
            // because a null path got an empty suffix above. If no path is accepted, the name
            // stays null and null is stored.
            if ((oldPackageName == null) && (tarFilePath != null)) {
                String[] tmpArrays = tarFilePath.split(FILE_PATH_SPLIT_CHAR);
                if (tmpArrays.length > 0) {
                    oldPackageName = tmpArrays[0];
                }
            }
            String existFilePath = tarFilePathTmp + File.separator + outTarFilePathSuffix;
            GalleryLog.debug(TAG, "source tar path:" + tarFilePath
                    + ", target tar path:" + existFilePath);
            String cloneFilePath = context.getDataDir().getPath() + File.separator + "clone"
                    + File.separator + outTarFilePathSuffix;
            // The clone directory for this suffix is deleted and then recreated, so it starts
            // empty for this session.
            GalleryFileUtils.deleteFile(new com.huawei.gallery.util.File(cloneFilePath));
            GalleryFileUtils.createDirIfNotExist(cloneFilePath);
            outBundle.putString(tarFilePath, existFilePath);
        }
        FullCloneConstant.setOldPackageName(context, oldPackageName);
        GalleryLog.debug(TAG, "set old package name:" + oldPackageName);
        return outBundle;
    }

    private static void reportFullCloneSdBigData() {
        // Reports new-phone sd presence before old-phone sd presence, each as 1 or 0.
        int isOldPhoneExistSd = sIsOldPhoneExistSd ? 1 : 0;
        int isNewPhoneExistSd = sIsNewPhoneExistSd ? 1 : 0;
        FullCloneReportToBigData.reportFullClone(502, isNewPhoneExistSd, isOldPhoneExistSd);
    }

    private static Bundle handleRestoreCopyFilePath(
            Context context, ArrayList<String> copyFilePathList) {
        GalleryLog.debugToDfs("FULL_CLONE", TAG, "handle restore new phone copy file path");
        // reset sd flags before collecting copy paths
        sIsOldPhoneExistSd = false;
        sIsNewPhoneExistSd = false;
        String outCopyFilePathSuffix;
        Bundle outBundle = new Bundle();

        if (copyFilePathList == null) {
            GalleryLog.debug(TAG, "copyFilePathList is empty");
            return outBundle;
        }

        // Only null entries are skipped. A path matching no known kind leaves outBundle unchanged
        // and is not restored.
        for (String copyFilePath : copyFilePathList) {
            if (copyFilePath == null) {
                continue;
            }
            outCopyFilePathSuffix = getRestoreTargetCopyFilePath(context, copyFilePath, outBundle);
            if (!TextUtils.isEmpty(outCopyFilePathSuffix)) {
                GalleryLog.debug(TAG, "src copy path:" + copyFilePath
                        + " target path:" + outCopyFilePathSuffix);
            }
        }
        // report sd card state of old and new phone
        reportFullCloneSdBigData();
        return outBundle;
    }

    /**
     * Chooses the target by the first marker the source contains, checked in this order:
     * .photoShare, .Gallery2, hiddenAlbum, then the fov hidden path. Photo share data always maps
     * into the local temp photo share path. The thumbnail subdirectory is kept when the source had
     * it, as the backup side appends it for version "2".
     */
    private static String getRestoreTargetCopyFilePath(
            Context context, String srcPath, Bundle outBundle) {
        String outCopyFilePath = "";
        if (srcPath.contains(".photoShare")) {
            // photo share cache path
            outCopyFilePath = Environment.getExternalStorageDirectory()
                    + FullCloneConstant.PHOTO_SHARE_FILE_FULL_PATH_TMP;
            // full clone cloud thumbnail data
            if (srcPath.contains(".photoShare" + File.separator
                    + FullCloneConstant.COPY_FILE_PATH_PHOTO_SHARE_THUMB)) {
                outCopyFilePath += File.separator
                        + FullCloneConstant.COPY_FILE_PATH_PHOTO_SHARE_THUMB;
            }
            FullCloneFilesRestoreUtils.initPhotoSharePath(outCopyFilePath, true);
            outBundle.putString(srcPath, outCopyFilePath);
            ArrayList<String> subDirList = new ArrayList<>(1);
            subDirList.add(outCopyFilePath);
            outBundle.putStringArrayList(CLONE_SUB_DIR_LIST, subDirList);
        } else if (srcPath.contains("/Pictures/.Gallery2")) {
            // The target may be empty when no storage root exists; then nothing is added for this
            // source.
            outCopyFilePath = getTargetCopyFilePath(context, srcPath);
            if (!TextUtils.isEmpty(outCopyFilePath)) {
                outBundle.putString(srcPath, outCopyFilePath);
            }
        } else if (srcPath.contains("/Pictures/hiddenAlbum")) {
            outCopyFilePath = getTargetCopyFilePath(context, srcPath);
            if (!TextUtils.isEmpty(outCopyFilePath)) {
                outBundle.putString(srcPath, outCopyFilePath);
                FullCloneFilesRestoreUtils.initPhotoSharePath(outCopyFilePath, false);
            }
        } else if (srcPath.contains(FullCloneConstant.COPY_FILE_PATH_FOV_MODE_HIDDEN)) {
            outCopyFilePath = getTargetCopyFilePath(context, srcPath);
            if (!TextUtils.isEmpty(outCopyFilePath)) {
                outBundle.putString(srcPath, outCopyFilePath);
            }
        } else {
            GalleryLog.doNothing();
        }
        return outCopyFilePath;
    }

    /**
     * Matches by substring, not by suffix, and list order decides ties: the first type string
     * found anywhere in the path wins.
     */
    private static String getTargetTarFilePathSuffix(String tarFilePath) {
        if (tarFilePath == null) {
            return "";
        }
        for (String tarFilePathSuffix : FullCloneConstant.getTarFilePathTypeList()) {
            if (tarFilePath.contains(tarFilePathSuffix)) {
                return tarFilePathSuffix;
            }
        }
        return "";
    }

    private static String getTargetCopyFilePath(Context context, String copyFilePath) {
        if (copyFilePath == null) {
            return "";
        }

        // Inner-storage paths keep the same path on the new phone; everything else is treated as
        // sd card data.
        if (FullCloneUtils.isInnerStorage(copyFilePath)) {
            return copyFilePath;
        }

        // exist sd gallery data
        sIsOldPhoneExistSd = true;
        // set old sd path by tar file path
        setOldSdPathByTarFilePath(context, copyFilePath);
        // Index 1 is the sd card root and index 0 is inner storage. Without an sd card, sd data is
        // redirected: the recorded clone path becomes the inner root plus CLONE_SDCARD_PATH, while
        // the returned target is built from the inner root itself.
        String[] clonePath = FullCloneUtils.getCloneStoragePaths(context);
        final int outerStorageIndex = 1;
        String galleryPath = clonePath[outerStorageIndex]; // sdcard1
        if (galleryPath == null) {
            GalleryLog.debug(TAG, "outer storage not exists and clone to inner storage");
            // clone sd card gallery data to inner storage
            final int innerStorageIndex = 0;
            galleryPath = clonePath[innerStorageIndex]; // sdcard0
            FullCloneConstant.setNewSdClonePath(context,
                    galleryPath + FullCloneConstant.CLONE_SDCARD_PATH);
        } else {
            // exist sd gallery data
            sIsNewPhoneExistSd = true;
            FullCloneConstant.setNewSdPath(context, galleryPath);
        }
        // Markers are tested in a different order from the caller: hiddenAlbum comes before
        // .Gallery2. Example: with new sd root "/s1", a source ending in "/Pictures/.Gallery2"
        // returns "/s1/Pictures/.Gallery2".
        if (galleryPath == null) {
            GalleryLog.debug(TAG, "outer storage not exists and inner storage not exists");
            return "";
        } else if (copyFilePath.contains("/Pictures/hiddenAlbum")) {
            return galleryPath + "/Pictures/hiddenAlbum";
        } else if (copyFilePath.contains("/Pictures/.Gallery2")) {
            return galleryPath + "/Pictures/.Gallery2";
        } else if (copyFilePath.contains(FullCloneConstant.COPY_FILE_PATH_FOV_MODE_HIDDEN)) {
            return galleryPath + FullCloneConstant.COPY_FILE_PATH_FOV_MODE_HIDDEN;
        }
        return "";
    }

    /**
     * Records the old sd root as the text before the marker; for example,
     * "/sdX/Pictures/hiddenAlbum" gives "/sdX". All three markers are checked, so when a path
     * contains more than one, a later match overwrites the earlier value.
     */
    private static void setOldSdPathByTarFilePath(Context context, String copyFilePath) {
        if (copyFilePath.contains("/Pictures/.Gallery2")) {
            String oldSdPath = copyFilePath.substring(0,
                    copyFilePath.indexOf("/Pictures/.Gallery2"));
            FullCloneConstant.setOldSdPath(context, oldSdPath);
            GalleryLog.debug(TAG, "set old sd path by hide album:" + oldSdPath);
        }
        if (copyFilePath.contains("/Pictures/hiddenAlbum")) {
            String oldSdPath = copyFilePath.substring(0,
                    copyFilePath.indexOf("/Pictures/hiddenAlbum"));
            FullCloneConstant.setOldSdPath(context, oldSdPath);
            GalleryLog.debug(TAG, "set old sd path:" + oldSdPath);
        }
        if (copyFilePath.contains(FullCloneConstant.COPY_FILE_PATH_FOV_MODE_HIDDEN)) {
            String oldSdPath = copyFilePath.substring(0,
                    copyFilePath.indexOf(FullCloneConstant.COPY_FILE_PATH_FOV_MODE_HIDDEN));
            FullCloneConstant.setOldSdPath(context, oldSdPath);
            GalleryLog.debug(TAG, "set old sd path by fov:" + oldSdPath);
        }
    }

    public static ParcelFileDescriptor handleFiles(Context context, Uri uri, String mode) {
        GalleryLog.debug(TAG, "openFile, uri: " + uri + ", mode: " + mode);
        int code = URI_MATCHER.match(uri);
        if (code == RENAME_FILES_CODE) {
            // An empty Optional becomes null, which the provider passes straight back.
            return handleRenameFiles(context, mode).orElse(null);
        }
        return null;
    }

    /**
     * Ensures the temp data directory exists, then replaces rename_files.txt with a new empty file
     * before opening it, so every open starts from an empty file. Because the file exists before
     * opening, a write mode without a create bit can still open it. Failure to create the folder,
     * delete the old file, or open the file yields an empty Optional.
     */
    private static Optional<ParcelFileDescriptor> handleRenameFiles(Context context, String mode) {
        GalleryLog.debug(TAG, "handleFiles start");
        int fileMode = getFileMode(mode);
        try {
            File ensureFile = new File(FullCloneConstant.getTarFilePathTmpWithData(context));
            if (!ensureFile.exists() && !ensureFile.mkdirs()) {
                GalleryLog.warning(TAG, "restore failed. folder doesn't exist and can't create shared_prefs");
                return Optional.empty();
            }
            File restoreFile = new File(ensureFile, "rename_files.txt");
            if (restoreFile.exists()) {
                if (!restoreFile.delete()) {
                    GalleryLog.debug(TAG, "restoreFile delete failed");
                    return Optional.empty();
                }
                GalleryLog.debug(TAG, "when restoreFile is existed. "
                    + "delete file and create new file: " + restoreFile.createNewFile());
            } else {
                GalleryLog.debug(TAG, "when restoreFile doesn't exist. "
                    + "create new file: " + restoreFile.createNewFile());
            }
            return Optional.of(ParcelFileDescriptor.open(restoreFile, fileMode));
        } catch (FileNotFoundException e) {
            GalleryFileUtils.printFileNotFountMessage(TAG, "ParcelFileDescriptor", "UNKONW");
        } catch (IOException e) {
            GalleryLog.error(TAG, "handleRenameFiles failed for IO.");
        }
        return Optional.empty();
    }

    /**
     * Builds the open flags by OR-ing one bit for each letter found. For example, "rw" sets the
     * read-only and write-only bits, which together equal MODE_READ_WRITE, and "w+" adds
     * MODE_APPEND. No truncate or create bit is ever set.
     */
    private static int getFileMode(String mode) {
        int fileMode = 0;
        if (mode.contains(FILE_MODE_WRITE)) {
            fileMode |= ParcelFileDescriptor.MODE_WRITE_ONLY;
        }
        if (mode.contains(FILE_MODE_READ)) {
            fileMode |= ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if (mode.contains(FILE_MODE_APPEND)) {
            fileMode |= ParcelFileDescriptor.MODE_APPEND;
        }
        return fileMode;
    }
}
