/*
 * Serves the old-phone side of a full clone through a three-call sequence, keyed by method name
 * and the stage "backup". The start call stores the new phone's ability bundle in a static field.
 * The query call checks local support and that stored bundle, then returns the data-dir paths to
 * pack as tar and the storage paths to copy. The complete call clears the field. Query depends on
 * start having run first in the same process: with no stored ability info it returns an empty
 * bundle.
 */
package com.huawei.gallery.fullclone.provider;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.feature.fovmode.FovModePolicy;
import com.huawei.gallery.fullclone.FullCloneConstant;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.fullclone.restore.utils.FullCloneDbUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.SafeBundle;

import java.io.File;
import java.util.ArrayList;

public class FullCloneBackupHandler {
    private static final String TAG = LogTags.getGalleryFullCloneTag("FullCloneBackupHandler");

    /**
     * Shared between calls: set by backup_start, read by backup_query and its helpers, and cleared
     * by backup_complete. Null means no start was seen or the session has finished.
     */
    private static Bundle sNewPhoneAbilityInfo;

    private FullCloneBackupHandler() {
        // do nothing
    }

    /**
     * Returns an empty bundle for a null or empty method, for unknown methods, and for start/query
     * with any stage other than "backup". An empty reply lets the provider fall through to the
     * restore handler for those calls.
     */
    public static Bundle handle(Context context, String method, String stage, SafeBundle extras) {
        if (TextUtils.isEmpty(method)) {
            return new Bundle();
        }

        switch (method) {
            case "backup_start":
                return "backup".equals(stage) ? handleBackupStart(extras) : new Bundle();
            case "backup_query":
                return "backup".equals(stage) ? handleBackupQuery(context, extras) : new Bundle();
            case "backup_complete":
                return handleBackupComplete();
            default:
                return new Bundle();
        }
    }

    private static Bundle handleBackupStart(SafeBundle extras) {
        GalleryLog.debugToDfs("FULL_CLONE", TAG, "backup old phone start");
        if (extras == null) {
            GalleryLog.error(TAG, "backup old phone start extra data is null");
            return new Bundle();
        }
        // Stores the bundle as is, which may be null if the key is absent. The reply is always
        // empty, so the provider still passes this call on to the restore handler.
        sNewPhoneAbilityInfo = extras.getBundle("new_phone_ability_info");
        return new Bundle();
    }

    private static Bundle handleBackupQuery(Context context, SafeBundle extras) {
        GalleryLog.debugToDfs("FULL_CLONE", TAG, "query old phone info start");
        // check whether old and new phone support full clone
        if (!isSupportFullClone(context)) {
            GalleryLog.debug(TAG, "not support full clone");
            return new Bundle();
        }
        // Path collection is reached only after isSupportFullClone has proven sNewPhoneAbilityInfo
        // non-null, and the helpers below rely on that.
        Bundle bundle = new Bundle();
        // add ability info
        Bundle abilityInfo = new Bundle();
        abilityInfo.putInt("clone_support_ability", 1);
        bundle.putBundle("extra_data", abilityInfo);

        FullCloneDbUtils.printCount();

        // add tar data file path
        handleTarFilePathList(context, bundle);
        // add copy file path
        handleCopyFilePathList(context, extras, bundle);
        return bundle;
    }

    /**
     * Lists package-relative entries of the form <package>/<suffix>, one for each known tar suffix
     * whose directory exists under /data/data. Missing directories are left out, so the list may
     * be empty, but it is always put into the bundle.
     */
    private static void handleTarFilePathList(Context context, Bundle bundle) {
        GalleryLog.debugToDfs("FULL_CLONE", TAG, "start handle tar file path list");
        ArrayList<String> tarFilePathList = new ArrayList<>(
                FullCloneConstant.getTarFilePathTypeList().size());
        for (String tarFilePathSuffix : FullCloneConstant.getTarFilePathTypeList()) {
            String pathSuffix = FullCloneConstant.getPackageName(context) + File.separator
                    + tarFilePathSuffix;
            String backupFilePath = "/data/data" + File.separator + pathSuffix;
            if (new File(backupFilePath).exists()) {
                GalleryLog.debug(TAG, "add tar file path: " + pathSuffix);
                tarFilePathList.add(pathSuffix);
            }
        }
        bundle.putStringArrayList("data_tar_file_path_list", tarFilePathList);
    }

    private static void handleCopyFilePathList(Context context, SafeBundle extras, Bundle bundle) {
        GalleryLog.debugToDfs("FULL_CLONE", TAG, "start handle copy file path list");
        if (context == null) {
            return;
        }
        ArrayList<String> copyFilePathList = new ArrayList<>(3);
        String newPhoneVersion = "";
        if (sNewPhoneAbilityInfo != null && sNewPhoneAbilityInfo.containsKey("version")) {
            newPhoneVersion = sNewPhoneAbilityInfo.getString("version", "");
        }
        GalleryLog.debug(TAG, "newPhoneVersion:" + newPhoneVersion);
        // clone the whole photo share dir unless new phone is clone v2
        boolean shouldCloneLcd = !"2".equals(newPhoneVersion);
        if (FullCloneUtils.shouldCloneCloudData(context)) {
            // clone share album cache to new phone
            String fileFullPathTmp = Environment.getExternalStorageDirectory()
                    + File.separator + ".photoShare";
            // when new phone is clone v2, only clone the thumbnail dir
            if (!shouldCloneLcd) {
                fileFullPathTmp += File.separator
                        + FullCloneConstant.COPY_FILE_PATH_PHOTO_SHARE_THUMB;
            }
            GalleryLog.debug(TAG, "add photo share path: " + fileFullPathTmp);
            copyFilePathList.add(fileFullPathTmp);
            // log when no account is logged in on old phone
            String oldLastLoginUserName = SharePreferenceUtils.getString(context,
                    "key-account-name", "");
            if (TextUtils.isEmpty(oldLastLoginUserName)) {
                GalleryLog.debug(TAG, "old phone account is empty");
            }
        }
        // add recycle path and hidden album path
        addRecycleAndHiddenPath(context, extras, copyFilePathList);
        bundle.putStringArrayList("copyfile_path_list", copyFilePathList);
    }

    /**
     * Adds up to three paths per storage root: .Gallery2 always, hiddenAlbum when the new phone
     * reported single-photo hide, and the fov hidden path when this device supports the fov
     * feature and the new phone reported it too. With both roots present and every flag set, six
     * paths are added.
     */
    private static void addRecycleAndHiddenPath(
            Context context, SafeBundle extras, ArrayList<String> copyFilePathList) {
        boolean shouldCloneSdData = shouldCloneSdCardData(extras);
        GalleryLog.debug(TAG, "should clone sd card data:" + shouldCloneSdData);
        // The static field is dereferenced without a null check here. This holds because this
        // method is reached only from handleBackupQuery after isSupportFullClone returned true.
        boolean isSupportCloneFovMode = FovModePolicy.isSupportFovModeFeature() &&
                sNewPhoneAbilityInfo.containsKey("key_fov_mode_clone");
        boolean isSupportSinglePhotoHide = sNewPhoneAbilityInfo != null &&
                sNewPhoneAbilityInfo.containsKey("is_support_single_photo_hide");
        // Expects at least two entries: index 0 is inner storage and index 1 the sd card. An empty
        // entry skips that root.
        String[] clonePath = FullCloneUtils.getCloneStoragePaths(context);
        // index 0 is inner storage, index 1 is sdcard
        final int sdIndex = 1;
        for (int i = 0; i <= sdIndex; i++) {
            String sdPath = clonePath[i];
            if (TextUtils.isEmpty(sdPath)) {
                continue;
            }
            // The sd card root is dropped only when the new phone's extra data explicitly set
            // is_sd_gallery_checked to false.
            if ((i == 1) && !shouldCloneSdData) {
                continue;
            }
            String recyclePath = sdPath + "/Pictures/.Gallery2";
            GalleryLog.debug(TAG, "add .gallery path: " + recyclePath);
            copyFilePathList.add(recyclePath);
            if (isSupportSinglePhotoHide) {
                String hiddenAlbumPath = sdPath + "/Pictures/hiddenAlbum";
                GalleryLog.debug(TAG, "add hidden album path: " + hiddenAlbumPath);
                copyFilePathList.add(hiddenAlbumPath);
            }
            if (isSupportCloneFovMode) {
                String userFovHidden = sdPath + FullCloneConstant.COPY_FILE_PATH_FOV_MODE_HIDDEN;
                GalleryLog.debug(TAG, "add fov hidden path: " + userFovHidden);
                copyFilePathList.add(userFovHidden);
            }
        }
    }

    private static Bundle handleBackupComplete() {
        GalleryLog.debugToDfs("FULL_CLONE", TAG, "old phone backup complete");
        // Clearing the field means a later query without a fresh backup_start fails the support
        // check, instead of reusing this session's ability info.
        sNewPhoneAbilityInfo = null;
        return new Bundle();
    }

    /**
     * Defaults to true at every level: null extras, a missing extra_data bundle, or a missing flag
     * all mean sd data is cloned.
     */
    private static boolean shouldCloneSdCardData(SafeBundle extras) {
        if (extras == null) {
            GalleryLog.debug(TAG, "is sd gallery checked extras data is null");
            return true;
        }
        Bundle inputExtraData = extras.getBundle("extra_data");
        if (inputExtraData == null) {
            GalleryLog.debug(TAG, "is sd gallery checked inputExtraData data is null");
            return true;
        }
        return inputExtraData.getBoolean("is_sd_gallery_checked", true);
    }

    /**
     * Requires all four of these: local support, stored new-phone ability info, the smart-store
     * sync switch off, and a version that parses to 1 or more.
     */
    private static boolean isSupportFullClone(Context context) {
        // old phone not support full clone
        if (!FullCloneUtils.isSupportFullClone(context)) {
            GalleryLog.debug(TAG, "old phone is not support full clone");
            return false;
        }

        // new phone not support full clone
        if (sNewPhoneAbilityInfo == null) {
            GalleryLog.debug(TAG,
                    "new phone ability info not exists and not support full clone");
            return false;
        }

        // hdc is open and not support full clone
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            GalleryLog.debug(TAG, "open hdc and not support full clone now");
            return false;
        }

        // check phone ability version
        String phoneVersion = sNewPhoneAbilityInfo.getString("version", "-1");
        GalleryLog.debug(TAG, "new phone ability info backup version:" + phoneVersion);
        if (Utils.parseIntSafely(phoneVersion, -1) >= 1) {
            return true;
        }
        GalleryLog.debug(TAG, "phone ability version not support full clone");
        return false;
    }
}
