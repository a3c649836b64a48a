/*
 * Key, path and status constants for cloning gallery data from another device, plus a small cache
 * of restore-time strings. The old and new SD paths, the SD clone path and the old package name
 * each live in a static field mirrored in shared preferences. Each setter writes both copies. Each
 * getter reloads from preferences only while the field is empty. The path helpers chain together
 * to build locations under /data/data/<package>/clone. For example, the clone preferences file is
 * built from the tar temp path, the shared_prefs folder and the old phone's preferences name.
 */
package com.huawei.gallery.fullclone;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.util.SystemPropertiesManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * fullClone of gallery Constants
 */
public class FullCloneConstant {
    // Required clone supports ability.
    public static final String CLONE_SUPPORT_ABILITY = "clone_support_ability";
    public static final String DATA_PATH = "/data/data";
    public static final String DEFAULT_PREFERENCES_SUFFIX = "_preferences";
    public static final String TAR_FILE_CLONE_PATH = "clone";
    public static final String TAR_FILE_PATH_DATABASE = "databases";
    public static final String TAR_FILE_PATH_SHARED_PREFS = "shared_prefs";
    public static final String TAR_FILE_PATH_FILES = "files";
    public static final String GALLERY_DB_NAME = "gallery.db";
    public static final String EXTRA_DATA = "extra_data";
    public static final String FAST_RESTORE_GALLERY_MEDIA = "fast_restore_gallery_media";
    public static final String TAR_FILE_PATH_LIST = "data_tar_file_path_list";
    public static final String RESTORE_TAR_FILE_PATH_MAP = "data_tar_file_restore_path";
    public static final String COPY_FILE_PATH_LIST = "copyfile_path_list";
    public static final String RESTORE_COPYFILE_PATH_MAP = "copyfile_restore_path";
    public static final String IS_SD_GALLERY_CHECKED = "is_sd_gallery_checked";
    public static final String XML = ".xml";
    // clone from another device
    public static final String KEY_FROM_CLONE = "from-clone";
    /**
     * Backup format version values, likely compared with the value stored under
     * KEY_BACKUP_VERSION.
     */
    public static final int DATA_BACKUP_VERSION = 1;
    public static final int DATA_BACKUP_NO_LCD_VERSION = 2;
    public static final String COPY_FILE_PATH_HIDDEN_ALBUM = "/Pictures/hiddenAlbum";
    public static final String COPY_FILE_PATH_HIDE_GALLERY = "/Pictures/.Gallery2";
    public static final String COPY_FILE_PATH_PHOTO_SHARE = ".photoShare";
    public static final String COPY_FILE_PATH_PHOTO_SHARE_THUMB = "thumb" + File.separator + "thumb";
    public static final String COPY_FILE_PATH_FOV_MODE_HIDDEN = ConstantUtils.CAMERA_PATH + "/.hidden";

    // for fullclone
    public static final String RESTORE = "restore";
    public static final String BACKUP = "backup";
    public static final String BACKUP_START = "backup_start";
    public static final String BACKUP_COMPLETE = "backup_complete";
    public static final String BACKUP_QUERY = "backup_query";
    public static final String PERMIT = "permit";
    public static final String BACKUP_RECOVER_START = "backup_recover_start";
    public static final String BACKUP_RECOVER_COMPLETE = "backup_recover_complete";
    public static final String ABILITY_INFO = "ability_info";
    // Id of clone supports ability.
    public static final int CLONE_SUPPORT_ABILITY_SUPPORT_FULL_CLONE = 1;
    public static final int INVALID_VALUE = -1;
    public static final String PHOTO_SHARE_FILE_PATH_TMP = "clone";
    /**
     * Relative to external storage; it resolves to the photoShare folder inside the clone temp
     * folder under the hidden gallery folder.
     */
    public static final String PHOTO_SHARE_FILE_FULL_PATH_TMP =
            "/Pictures/.Gallery2" + File.separator + "clone" + File.separator + ".photoShare";
    /**
     * Evaluated once at class load, so it keeps the external storage root seen at that time.
     */
    public static final String CLONE_FILE_PATH_TMP = Environment.getExternalStorageDirectory()
            + "/Pictures/.Gallery2" + File.separator + "clone";
    /**
     * The folder prefix comes from system properties when the class loads, giving
     * "/<prefix>/CloudClone/SDCardClone".
     */
    public static final String CLONE_SDCARD_PATH = "/" + SystemPropertiesManager.getInstance()
            .getFolderPrefix() + "/CloudClone/SDCardClone";
    public static final int STORAGE_VOLUME_SIZE = 2;
    private static final String TAG = LogTags.getGalleryFullCloneTag(
            FullCloneConstant.class.getSimpleName());
    public static final String NO_MEDIA_FILE_NAME = ".nomedia";
    public static final String INNER_STORAGE_PREFIX = "/storage/emulated/";
    public static final String FULL_CLONE_DB_NAME = "gallery_clone.db";
    public static final String FULL_CLONE_RENAME_FILE_NAME = "rename_files";
    public static final String FULL_CLONE_RENAME_FILE = "rename_files.txt";
    public static final String KEY_BACKUP_VERSION = "version";
    /**
     * IDX_PHONE and IDX_SDCARD index into per-storage arrays, with phone at 0 and SD card at 1.
     */
    public static final int ARRAY_DATA_FILE_ITEM_SIZE = 3;
    public static final int IDX_PHONE = 0;
    public static final int IDX_SDCARD = 1;
    public static final int PERCENTAGE_RATIO = 100;
    public static final int TIME_MS_TO_SECOND = 1000;
    public static final int BATCH_PROCESS_MAX_NUM = 100;
    public static final String OLD_PHONE_SD_PATH = "full_clone_old_phone_sd_path";
    public static final String NEW_PHONE_SD_PATH = "full_clone_new_phone_sd_path";
    public static final String NEW_PHONE_SD_CLONE_PATH = "full_clone_sd_clone_path";
    public static final String OLD_PHONE_PACKAGE_NAME = "full_clone_old_phone_package_name";
    public static final String FULL_CLONE_RESTORE_STATUS = "full_clone_restore_status";
    public static final String KEY_SINGLE_PHOTO_HIDE_CLONE = "is_support_single_photo_hide";
    public static final int SUPPORT_SINGLE_PHOTO_HIDE_VERSION = 1;

    public static final String KEY_FOV_MODE_CLONE = "key_fov_mode_clone";
    public static final int FOV_MODE_VERSION = 1;

    public static final String KEY_CLOUD_LOGIN_STATE = "key-cloud-login-state";
    public static final String KEY_CLOUD_ALBUM_STATE = "key-cloud-album-state";
    public static final String KEY_ACCOUNT_NAME = "key-account-name";
    public static final String KEY_USER_ID = "key-user-id";

    /**
     * Stages of a restore, in the order the values increase.
     */
    public static final int FULL_CLONE_RESTORE_INIT = 0;
    public static final int FULL_CLONE_IMPORT_DATA = 1;
    public static final int FULL_CLONE_RESTORING = 2;
    public static final int FULL_CLONE_SD_CHECK = 3;
    public static final int FULL_CLONE_ACCOUNT_CHECK = 4;
    /**
     * An empty string means "not loaded yet", so the matching getter falls back to shared
     * preferences.
     */
    private static String sOldSdPath = "";
    private static String sNewSdPath = "";
    private static String sNewSdClonePath = "";
    private static String sOldPackageName = "";
    // Key of clone supports ability.
    public static final String NEW_PHONE_ABILITY_INFO = "new_phone_ability_info";

    /**
     * Stays null until getPackageName is first called with a non-null context.
     */
    private static String sPackageName;

    private FullCloneConstant() {
    }

    /**
     * Arrays.asList gives a fixed-size list of the three tar sub-folders, so adding or removing
     * entries throws.
     */
    public static List<String> getTarFilePathTypeList() {
        return Arrays.asList(TAR_FILE_PATH_DATABASE, TAR_FILE_PATH_SHARED_PREFS,
                TAR_FILE_PATH_FILES);
    }

    /**
     * A null or empty value removes the key instead of storing "", so a later read returns the
     * getter's "" default.
     */
    private static void setStringToSharePreference(Context context, String item, String value) {
        if (TextUtils.isEmpty(value)) {
            SharePreferenceUtils.remove(context, item);
        } else {
            SharePreferenceUtils.putString(context, item, value);
        }
    }

    /**
     * Updates the memory cache before the preference, so later getters see the value even without
     * a context; passing "" clears both copies.
     */
    public static void setOldSdPath(Context context, String value) {
        sOldSdPath = value;
        setStringToSharePreference(context, OLD_PHONE_SD_PATH, value);
        GalleryLog.debug(TAG, "setOldSdPath = " + sOldSdPath);
    }

    /**
     * Lazy load: with an empty cache and a non-null context it reads the preference (default "").
     * With a null context it returns the cached value unchanged, possibly "".
     */
    public static String getOldSdPath(Context context) {
        if (TextUtils.isEmpty(sOldSdPath)) {
            if (context != null) {
                sOldSdPath = SharePreferenceUtils.getString(context, OLD_PHONE_SD_PATH, "");
            }
        }
        return sOldSdPath;
    }

    public static void setNewSdPath(Context context, String value) {
        sNewSdPath = value;
        setStringToSharePreference(context, NEW_PHONE_SD_PATH, value);
        GalleryLog.debug(TAG, "setNewSdPath = " + sNewSdPath);
    }

    /**
     * Same lazy-load rule as getOldSdPath, keyed by NEW_PHONE_SD_PATH.
     */
    public static String getNewSdPath(Context context) {
        if (TextUtils.isEmpty(sNewSdPath)) {
            if (context != null) {
                sNewSdPath = SharePreferenceUtils.getString(context, NEW_PHONE_SD_PATH, "");
            }
        }
        return sNewSdPath;
    }

    public static void setNewSdClonePath(Context context, String value) {
        sNewSdClonePath = value;
        setStringToSharePreference(context, NEW_PHONE_SD_CLONE_PATH, value);
        GalleryLog.debug(TAG, "setNewSdClonePath = " + sNewSdClonePath);
    }

    /**
     * Same lazy-load rule, keyed by NEW_PHONE_SD_CLONE_PATH.
     */
    public static String getNewSdClonePath(Context context) {
        if (TextUtils.isEmpty(sNewSdClonePath)) {
            if (context != null) {
                sNewSdClonePath = SharePreferenceUtils.getString(context, NEW_PHONE_SD_CLONE_PATH, "");
            }
        }
        return sNewSdClonePath;
    }

    /**
     * Uses the old SD path as the marker: when it is empty the new SD path and SD clone path are
     * left as they are; otherwise all three are cleared in memory and in preferences.
     */
    public static void clearSdCopyPathValue(Context context) {
        if (getOldSdPath(context).isEmpty()) {
            return;
        }
        setOldSdPath(context, "");
        setNewSdPath(context, "");
        setNewSdClonePath(context, "");
    }

    public static void setOldPackageName(Context context, String value) {
        sOldPackageName = value;
        setStringToSharePreference(context, OLD_PHONE_PACKAGE_NAME, value);
        GalleryLog.debug(TAG, "setOldPackageName = " + sOldPackageName);
    }

    /**
     * Same lazy-load rule, keyed by OLD_PHONE_PACKAGE_NAME; an empty result makes
     * getOldPhoneDefaultPreferencesName yield just "_preferences".
     */
    public static String getOldPackageName(Context context) {
        if (TextUtils.isEmpty(sOldPackageName)) {
            if (context != null) {
                sOldPackageName = SharePreferenceUtils.getString(context, OLD_PHONE_PACKAGE_NAME, "");
            }
        }
        return sOldPackageName;
    }

    /**
     * Caches this app's package name from the first non-null context; a call with a null context
     * before that returns null.
     */
    public static String getPackageName(Context context) {
        if (TextUtils.isEmpty(sPackageName)) {
            if (context != null) {
                sPackageName = context.getPackageName();
            }
        }
        return sPackageName;
    }

    /**
     * For package "p" this gives "p/clone" (with '/' as the separator), relative to the data
     * folder.
     */
    public static String getTarFilePathTmp(Context context) {
        return getPackageName(context) + File.separator + TAR_FILE_CLONE_PATH;
    }

    /**
     * Prefixes "/data/data", e.g. "/data/data/p/clone".
     */
    public static String getTarFilePathTmpWithData(Context context) {
        return DATA_PATH + File.separator + getTarFilePathTmp(context);
    }

    /**
     * Traced for package "p" and old package "q":
     * "/data/data/p/clone/shared_prefs/q_preferences.xml", the old device's default preferences
     * file inside the clone temp folder.
     */
    public static String getCloneDefaultPreferencesFilePath(Context context) {
        return getTarFilePathTmpWithData(context) + File.separator + TAR_FILE_PATH_SHARED_PREFS
                + File.separator + getOldPhoneDefaultPreferencesName(context) + XML;
    }

    public static String getOldPhoneDefaultPreferencesName(Context context) {
        return getOldPackageName(context) + DEFAULT_PREFERENCES_SUFFIX;
    }

    public static String getDefaultPreferencesName(Context context) {
        return getPackageName(context) + DEFAULT_PREFERENCES_SUFFIX;
    }

    /**
     * Ends with a separator, e.g. "/data/data/p/", so callers can append a name directly.
     */
    public static String getGalleryDataPath(Context context) {
        return DATA_PATH + File.separator + getPackageName(context) + File.separator;
    }
}
