/*
 * Static helpers for full clone restore. They wrap shared preference flags and cloud state, check
 * restore status, locate the primary and SD card storage paths, rewrite SD paths inside a media
 * row's ContentValues, and check device feature support. refreshSdCopyToNewPath tags the values
 * with an UPDATE_SD_PATH_TYPE marker, which FullCloneSdCardProcess removes before writing the row.
 */
package com.huawei.gallery.fullclone;

import android.content.ContentValues;
import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.android.os.storage.DiskInfoEx;
import com.huawei.android.os.storage.StorageManagerEx;
import com.huawei.android.os.storage.StorageVolumeEx;
import com.huawei.android.os.storage.VolumeInfoEx;
import com.huawei.gallery.feature.discover.DiscoverPolicy;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.util.SystemPropertiesManager;

import java.util.List;

public class FullCloneUtils {
    private static final String TAG = LogTags.getGalleryFullCloneTag(FullCloneUtils.class
            .getSimpleName());

    /**
     * Marker values for UPDATE_SD_PATH_TYPE: 1 means only sourcePath was rewritten, and 2 means
     * _data was rewritten as well.
     */
    public static final int UPDATE_SD_PATH_SOURCE_PATH = 1;

    public static final int UPDATE_SD_PATH_DATA = 2;

    /**
     * Temporary ContentValues key that carries the marker; it is not a table column, and
     * FullCloneSdCardProcess strips it before the update.
     */
    public static final String UPDATE_SD_PATH_TYPE = "update_sd_path_type";

    private FullCloneUtils() {
        return;
    }

    public static void setPreferenceBooleanValue(Context context, String key, boolean value) {
        SharePreferenceUtils.putBoolean(context, key, value);
    }

    public static void setPreferenceIntValue(Context context, String key, int value) {
        SharePreferenceUtils.putInt(context, key, value);
    }

    /**
     * Returns false when the key has never been set.
     */
    public static boolean getPreferenceBooleanValue(Context context, String key) {
        return SharePreferenceUtils.getBoolean(context, key, false);
    }

    /**
     * True only for restore status 2; isFullCloneRestored covers every status above 2, so the two
     * are never both true.
     */
    public static boolean isFullCloneRestoring() {
        int state = FullCloneRestoreManager.getInstance().getRestoreStatus();
        return state == 2;
    }

    public static boolean isFullCloneRestored() {
        int state = FullCloneRestoreManager.getInstance().getRestoreStatus();
        return state > 2;
    }

    public static int getPreferenceIntValue(Context context, String key, int defValue) {
        return SharePreferenceUtils.getInt(context, key, defValue);
    }

    /**
     * Prefix test on the emulated storage root; null yields false.
     */
    public static boolean isInnerStorage(String path) {
        return path != null && path.startsWith("/storage/emulated/");
    }

    public static void updateAccountName(String accountName, String userId) {
        SharePreferenceUtils.putString(null, "key-account-name", accountName);
        SharePreferenceUtils.putString(null, "key-user-id", userId);
    }

    public static void updateCloudLoginState(Context context, int state) {
        setPreferenceIntValue(context, "key-cloud-login-state", state);
    }

    public static void updateCloudAlbumState(Context context, int state) {
        setPreferenceIntValue(context, "key-cloud-album-state", state);
    }

    /**
     * Both the cloud album preference and the login preference must equal 1; each defaults to 0,
     * so an unset state reads as false. shouldCloneCloudData applies the same test.
     */
    public static boolean isCloudAccountLoginAndOpen(Context context) {
        return FullCloneUtils.getPreferenceIntValue(context, "key-cloud-album-state", 0) == 1
                && FullCloneUtils.getPreferenceIntValue(context, "key-cloud-login-state", 0) == 1;
    }

    public static boolean shouldCloneCloudData(Context context) {
        int loginState = FullCloneUtils.getPreferenceIntValue(context,
                "key-cloud-login-state", 0);
        int cloudState = FullCloneUtils.getPreferenceIntValue(context,
                "key-cloud-album-state", 0);
        return loginState == 1
                && cloudState == 1;
    }

    /**
     * Returns a two-slot array with the primary volume path at index 0 and the SD card path at
     * index 1. A slot stays null when the context or storage service is missing or no such volume
     * is found; if several volumes qualify for a slot, the last one seen wins.
     */
    public static String[] getCloneStoragePaths(Context context) {
        String[] storagePaths = new String[2]; // 0 for primary and 1 for external
        if (context == null) {
            return storagePaths;
        }

        GalleryLog.debug(TAG, "start get clone storage paths");
        Object storageManager = context.getSystemService(Context.STORAGE_SERVICE);
        if (!(storageManager instanceof StorageManager)) {
            GalleryLog.debug(TAG, "get storageManager fail");
            return storagePaths;
        }

        StorageManager manager = (StorageManager) storageManager;
        List<StorageVolume> volumes = manager.getStorageVolumes();
        for (StorageVolume volume : volumes) {
            if (volume == null) {
                continue;
            }

            String path = StorageVolumeEx.getPath(volume);
            GalleryLog.debug(TAG, "found storage:" + path);
            if (volume.isPrimary()) {
                GalleryLog.debug(TAG, "get inner storage");
                storagePaths[0] = path;
            } else {
                boolean isSd = isSdCardStorage(volume, manager);
                if (isSd) {
                    GalleryLog.debug(TAG, "get sd card storage");
                    storagePaths[1] = path;
                } else {
                    GalleryLog.debug(TAG, "get other storage");
                }
            }
        }
        return storagePaths;
    }

    /**
     * A volume counts as SD only when it is removable, has a UUID, resolves to volume info that
     * has a disk, and that disk reports itself as SD; failing any of these steps returns false.
     */
    private static boolean isSdCardStorage(StorageVolume volume, StorageManager manager) {
        if (!volume.isRemovable()) {
            GalleryLog.debug(TAG, "not removable storage");
            return false;
        }

        String uuid = volume.getUuid();
        if (uuid == null) {
            GalleryLog.debug(TAG, "no uuid storage");
            return false;
        }

        VolumeInfoEx volumeInfoEx = StorageManagerEx.findVolumeByUuid(manager, uuid);
        if (volumeInfoEx == null) {
            GalleryLog.debug(TAG, "no volumeInfoEx storage");
            return false;
        }

        DiskInfoEx diskInfoEx = volumeInfoEx.getDisk();

        if (diskInfoEx == null) {
            GalleryLog.debug(TAG, "no diskInfoEx storage");
            return false;
        }

        if (!diskInfoEx.isSd()) {
            GalleryLog.debug(TAG, "not sd card storage");
            return false;
        }

        return true;
    }

    /**
     * Rewrites paths in one media row's values from prefix old to prefix neo. Nothing changes
     * unless neo is non-empty and sourcePath starts with old. In that case sourcePath is
     * rewritten, bucket_id is recomputed from its bucket path, and the marker is set to 1; if
     * _data also starts with old, it is rewritten too and the marker becomes 2. Example: old
     * /storage/A and neo /storage/B turn /storage/A/DCIM/1.jpg into /storage/B/DCIM/1.jpg.
     */
    public static void refreshSdCopyToNewPath(ContentValues value, String old, String neo) {
        if (value == null || TextUtils.isEmpty(neo)) {
            return;
        }

        String sourcePath = value.getAsString("sourcePath");
        if (TextUtils.isEmpty(old) || TextUtils.isEmpty(sourcePath) || !sourcePath.startsWith(old)) {
            return;
        }

        String afterChanged = sourcePath.replaceFirst(old, neo);
        value.put("sourcePath", afterChanged);
        String bucketPath = PhotoShareDataUtils.getBucketPath(afterChanged);
        value.put("bucket_id", GalleryUtils.getBucketId(bucketPath));
        value.put(UPDATE_SD_PATH_TYPE, UPDATE_SD_PATH_SOURCE_PATH);

        String curData = value.getAsString("_data");
        if (TextUtils.isEmpty(curData) || !curData.startsWith(old)) {
            return;
        }

        // A row with local_media_id 0 moving to a path that contains CLONE_SDCARD_PATH gets its
        // _data rooted at /storage/emulated/0 instead of neo. It also gets relative_bucket_id from
        // the new bucket path and a fixed storage_id, while sourcePath keeps the neo prefix.
        String localPath = neo;
        int mediaId = value.getAsInteger("local_media_id");
        if (mediaId == 0 && neo.contains(FullCloneConstant.CLONE_SDCARD_PATH)) {
            value.put("relative_bucket_id", GalleryUtils.getBucketId(bucketPath));
            value.put("storage_id", 65537);
            localPath = "/storage/emulated/0";
        }

        afterChanged = curData.replaceFirst(old, localPath);
        value.put("_data", afterChanged);
        value.put(UPDATE_SD_PATH_TYPE, UPDATE_SD_PATH_DATA);
    }

    /**
     * True when the product is not a lite build, or when it supports the highlight story feature
     * or the discover tab; the checks run in that order and stop at the first success.
     */
    public static boolean isSupportFullClone(Context context) {
        if (!SystemPropertiesManager.getInstance().isLiteProduct()) {
            GalleryLog.debug(TAG, "phone is not lite type and support full clone");
            return true;
        }
        if (StoryAlbumFeatureWrapper.getInstanceInAppProcess(context).isSupported()) {
            GalleryLog.debug(TAG, "phone support Highlight and support full clone");
            return true;
        }
        if (DiscoverPolicy.isSupportDiscoverTab(context)) {
            GalleryLog.debug(TAG, "phone support DiscoveryTab and support full clone");
            return true;
        }
        GalleryLog.debug(TAG, "not support full clone");
        return false;
    }
}
