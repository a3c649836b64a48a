/*
 * Restores gallery settings from a full-clone backup into local preferences, and does it only once
 * until the done flag is cleared. restoreData checks that flag, then restorePreferencesConfig
 * reads the cloned default-preferences XML into a key/value map. restoreDefaultConfig copies known
 * keys into the default preferences, some only when a device property allows it.
 * restoreCloudConfig handles the cloud no-tips flag, and restoreOtherConfig reads three more
 * preference files from the extracted backup. If the first map is empty, none of these steps run;
 * clearPreferenceValue resets the flag so the next restoreData restores again.
 */
package com.huawei.gallery.fullclone.restore;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.android.hwalbumfilter.GarbageAlbum;
import com.huawei.gallery.app.photosort.utils.PhotoSortUtils;
import com.huawei.gallery.fullclone.FullCloneConstant;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.fullclone.restore.utils.FullCloneReadConfigXml;
import com.huawei.gallery.media.ComprehensiveRatingHelper;
import com.huawei.gallery.media.FavoriteOperation;
import com.huawei.util.SystemPropertiesManager;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class ConfigFullCloneRestore extends FullCloneRestoreBase {
    private static final String TAG = LogTags.getGalleryFullCloneTag(
            ConfigFullCloneRestore.class.getSimpleName());

    /**
     * Preference key for the done flag: restoreData sets it to true after a restore, and
     * clearPreferenceValue sets it back to false.
     */
    private static final String CONFIG_RESTORE_DONE = "config_restore_done";
    private static final String ALBUM_SORT_TYPE = "photoSortType";
    private static final String ALBUM_VIEW_MODE = "albumViewMode";
    private static final String XML = ".xml";
    /**
     * Base names of two cloned preference files, "photoSortType_pre" and "albumViewMode_pre";
     * getConfigMap adds ".xml" to each.
     */
    private static final String CONFIG_SORT_TYPE = ALBUM_SORT_TYPE + "_pre";
    private static final String CONFIG_VIEW_MODE = ALBUM_VIEW_MODE + "_pre";
    private static final String THRESHOLD_RECOED = "picture-threshold-score-record";
    /**
     * File name of the cloned magazine-layout preferences, read directly by restoreMagazineLayout.
     */
    private static final String THRESHOLD_RECOED_PRE = THRESHOLD_RECOED + XML;
    private static final String KEY_THRESHOLD_SOCRE = "key-threshold-score";
    private static final String KEY_CLOUD_ALBUM_SHARE_STATE = "key-cloud-album-state";
    private static final String KEY_CLOUD_NO_TIPS = "key-cloud-sync-notips";
    private static final String KEY_CLOUD_SYNC_ENTER = "key-cloud-sync-view-is-showing";
    private static final String KEY_ALBUM_STYPE_PROP = "hw_mc.photos.album.style";
    /**
     * A prefix, not a full key: in restoreDefaultConfig any cloned key that starts with it is
     * copied as an int.
     */
    private static final String KEY_ALBUM_SORT = "album_sort_key";

    private static final String KEY_USE_NETWORK = "key-use-network";
    private static final String KEY_VIEW_PHOTO_ORIENTATION = "key-view-photo-orientation";
    private static final String KEY_DISPLAY_TIME_INFO = "key_display_time_info";
    private static final String KEY_DISPLAY_LOCATION_INFO = "key_display_location_info";
    private static final String KEY_DISPLAY_TIME_AND_LOCATION_INFO =
            "key_display_time_and_location_info";
    private static final String KEY_EXTENSION_SERVICES = "key-extension-services";
    private static final String KEY_MOBILE_DATA_SYNC = "key-mobile-data-sync";
    private static final String KEY_NEED_SHOW_MUSIC_NOTICE = "key-need-show-music-notice";
    private static final String KEY_SLIDE_SHOW_SETTING = "key-slide-show-setting";
    private static final String KEY_FREESHARE_SLIDE_UP = "key-freeshare-slide-up";
    private static final String HIDDEN_ALBUM_VIEW_MODE_FLAG = "hidden_album_view_mode";
    private static final String KEY_FILTER_SELECTED_SIZE = "filter_selected_size";

    private static final int CONFIG_RESTORE_TIME = 5;
    /**
     * Sentinel for a score that could not be parsed; restoreMagazineLayout skips saving when it
     * gets this value, so a stored score of -1 is skipped too.
     */
    private static final int INVALID_SCORE = -1;
    /**
     * Fallback album style when the cloned value is not an int; unlike the score sentinel, it is
     * still written and passed on.
     */
    private static final int DEFAULT_VALUE = -1;

    public ConfigFullCloneRestore(Context context) {
        super(context);
    }

    @Override
    public void restoreData() {
        boolean isRestore = FullCloneUtils.getPreferenceBooleanValue(mContext,
                CONFIG_RESTORE_DONE);
        // Returning early here makes repeated calls do nothing until clearPreferenceValue resets
        // the flag.
        if (isRestore) {
            return;
        }
        restorePreferencesConfig();
        GarbageAlbum.getInstance().updateGarbageAlbum(false);
        // The flag is set only after the preference restore and the garbage-album update return,
        // so if either throws, a later call runs the whole restore again.
        FullCloneUtils.setPreferenceBooleanValue(mContext, CONFIG_RESTORE_DONE, true);
        FavoriteOperation.resetSyncGalleryFavouriteStatus(mContext);
    }

    @Override
    public void clearPreferenceValue() {
        FullCloneUtils.setPreferenceBooleanValue(mContext, CONFIG_RESTORE_DONE, false);
    }

    private void restorePreferencesConfig() {
        Map<String, String> configMap = FullCloneReadConfigXml
                .getFullCloneConfig(FullCloneConstant.getCloneDefaultPreferencesFilePath(mContext));

        // An unreadable or empty default-preferences file stops everything, including the
        // sort-type, view-mode and magazine files that restoreOtherConfig would read.
        if (configMap.size() == 0) {
            GalleryLog.debug(TAG," restorePreferencesConfig can't read xml config");
            return;
        }

        // restoreDefaultConfig and restoreCloudConfig write the same preference file through
        // separate editors, and each applies its own changes.
        restoreDefaultConfig(configMap, mContext.getSharedPreferences(FullCloneConstant.
                getDefaultPreferencesName(mContext), Context.MODE_PRIVATE).edit());
        restoreCloudConfig(configMap);

        restoreOtherConfig();
    }

    private void restoreOtherConfig() {
        restoreMagazineLayout();
        restorePhotoSortTypeConfig();
        restoreViewModeConfig();
    }

    /**
     * Cloned keys that match no case and lack the album-sort prefix are dropped. All writes go
     * through one editor and are applied together at the end.
     */
    private void restoreDefaultConfig(Map<String, String> map, SharedPreferences.Editor edit) {
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();

            if (TextUtils.isEmpty(key)) {
                continue;
            }

            switch (key) {
                case KEY_USE_NETWORK:
                    putKeyUseNetwork(edit, entry);
                    break;
                case KEY_VIEW_PHOTO_ORIENTATION:
                    putKeyViewPhotoOrientation(edit, entry);
                    break;
                case KEY_DISPLAY_TIME_INFO:
                case KEY_DISPLAY_TIME_AND_LOCATION_INFO:
                case KEY_DISPLAY_LOCATION_INFO:
                    putKeyDisplayTimeAndLocationInfo(edit, entry);
                    break;
                case KEY_EXTENSION_SERVICES:
                    putExtensionService(edit, entry);
                    break;
                case KEY_MOBILE_DATA_SYNC:
                    // Boolean.parseBoolean gives true only for "true" in any letter case, so a
                    // null or other value is stored as false.
                    edit.putBoolean(key, Boolean.parseBoolean(value));
                    break;
                case KEY_NEED_SHOW_MUSIC_NOTICE:
                    // 0: default value.
                    edit.putInt(key, Utils.parseIntSafely(value, 0));
                    break;
                case KEY_SLIDE_SHOW_SETTING:
                    edit.putString(key, value);
                    break;
                case KEY_FREESHARE_SLIDE_UP:
                    putKeyFreeshareSlideUp(edit, entry);
                    break;
                case KEY_ALBUM_STYPE_PROP:
                    restoreAlbumStyle(edit, key, value);
                    break;
                case HIDDEN_ALBUM_VIEW_MODE_FLAG:
                    putHiddenAlbumViewModeFlag(edit, entry);
                    break;
                case KEY_FILTER_SELECTED_SIZE:
                    // A value that is not an int, such as "abc", is stored as 0.
                    edit.putInt(key, Utils.parseIntSafely(value, 0));
                    break;
                default:
                    // Any key made of this prefix plus a suffix is kept as an int sort type, for
                    // example value "3" → 3 and value "" → 0.
                    if (key.startsWith(KEY_ALBUM_SORT)) {
                        // 0: default value for sortType.
                        edit.putInt(key, Utils.parseIntSafely(value, 0));
                    }
                    break;
            }
        }
        edit.apply();
    }

    /**
     * Stores the parsed style and passes the same number on, so the preference and AlbumListUtils
     * agree: "2" → 2, and "x" → -1 in both places.
     */
    private void restoreAlbumStyle(SharedPreferences.Editor edit, String key, String value) {
        int restoreStyle = Utils.parseIntSafely(value, DEFAULT_VALUE);
        edit.putInt(key, restoreStyle);
        AlbumListUtils.fullCloneRestoreAlbumStyle(restoreStyle);
    }

    /**
     * Each entry of the cloned sort-type file is an album key mapped to a sort type; a missing
     * file gives an empty map and nothing happens, and a non-int value is set as 0.
     */
    private void restorePhotoSortTypeConfig() {
        Map<String, String> sortTypeMap = getConfigMap(CONFIG_SORT_TYPE);

        Iterator<Map.Entry<String, String>> iterator = sortTypeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            PhotoSortUtils.setAlbumSortType(mContext, entry.getKey(),
                    Utils.parseIntSafely(entry.getValue(), 0));
        }
    }

    /**
     * Copies each cloned view-mode entry as an int, with 0 for values that do not parse; it does
     * nothing when the file is missing or empty.
     */
    private void restoreViewModeConfig() {
        Map<String, String> viewMode = getConfigMap(CONFIG_VIEW_MODE);

        Iterator<Map.Entry<String, String>> iterator = viewMode.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            SharePreferenceUtils.putInt(mContext, CONFIG_VIEW_MODE, entry.getKey(),
                    Utils.parseIntSafely(entry.getValue(), 0));
        }
    }

    /**
     * Builds <tmp data path>/shared_prefs/<config>.xml and always returns a non-null map, which is
     * empty when the file is missing or yields no entries, so callers can iterate without checks.
     */
    private Map<String, String> getConfigMap(String config) {
        String configPath =
                FullCloneConstant.getTarFilePathTmpWithData(mContext) + File.separator +
                        "shared_prefs" + File.separator + config + XML;
        Map<String, String> configMap;
        if (!new File(configPath).exists()) {
            GalleryLog.debug(TAG, config + " config not exist: " + configPath);
            configMap = Collections.emptyMap();
            return configMap;
        } else {
            configMap = FullCloneReadConfigXml.getFullCloneConfig(configPath);
        }

        if (configMap.size() == 0) {
            GalleryLog.debug(TAG, config + " can't read xml config.");
            return Collections.emptyMap();
        }
        return configMap;
    }

    /**
     * Restores the picture threshold score only when the cloned file exists, holds the key, and
     * its value parses to something other than -1.
     */
    private void restoreMagazineLayout() {
        String magazinePreferenceFile =
                FullCloneConstant.getTarFilePathTmpWithData(mContext) + File.separator +
                        "shared_prefs" + File.separator + THRESHOLD_RECOED_PRE;
        if (!new File(magazinePreferenceFile).exists()) {
            GalleryLog.debug(TAG, "restoreMagazineLayout config not exist:"
                    + magazinePreferenceFile);
            return;
        }
        Map<String, String> magazineConfig = FullCloneReadConfigXml
                .getFullCloneConfig(magazinePreferenceFile);
        if (magazineConfig.containsKey(KEY_THRESHOLD_SOCRE)) {
            int thresholdScore = Utils.parseIntSafely(magazineConfig
                    .get(KEY_THRESHOLD_SOCRE), INVALID_SCORE);
            if (thresholdScore != INVALID_SCORE) {
                ComprehensiveRatingHelper.saveToPreference(KEY_THRESHOLD_SOCRE, thresholdScore,
                        mContext);
            }
        }
    }

    /**
     * The cloud album share state is only logged, not restored; only the no-tips flag is written.
     */
    private void restoreCloudConfig(Map<String, String> map) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                FullCloneConstant.getDefaultPreferencesName(mContext),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (map.containsKey(KEY_CLOUD_ALBUM_SHARE_STATE)) {
            GalleryLog.debug(TAG, " restore key-cloud-album-state");
        }
        GalleryLog.debug(TAG, " restoreCloudConfig enter>>");

        if (map.containsKey(KEY_CLOUD_NO_TIPS)) {
            boolean noTips = Boolean.parseBoolean(map.get(KEY_CLOUD_NO_TIPS));
            edit.putBoolean(KEY_CLOUD_NO_TIPS, noTips);
            GalleryLog.debug(TAG, "restore key-cloud-sync-notips view-is-showing:"
                    + sharedPreferences.getBoolean(KEY_CLOUD_SYNC_ENTER, false));
            // sharedPreferences still shows the local values from before this edit. So when
            // no-tips is true and the sync view flag is currently true, the flag is also cleared
            // to false in the same apply.
            if(noTips && sharedPreferences.getBoolean(KEY_CLOUD_SYNC_ENTER, false)) {
                edit.putBoolean(KEY_CLOUD_SYNC_ENTER, false);
                GalleryLog.debug(TAG, " clear key-cloud-sync-view-is-showing");
            }
        }
        edit.apply();
    }

    private void putKeyViewPhotoOrientation(SharedPreferences.Editor edit,
                                            Map.Entry<String, String> entry) {
        // The orientation string is restored only on devices that support rotation; otherwise the
        // local value is left as it is.
        if (GalleryUtils.isSupportRotation()) {
            edit.putString(entry.getKey(), entry.getValue());
        }
    }

    private void putKeyDisplayTimeAndLocationInfo(SharedPreferences.Editor edit,
                                                   Map.Entry<String, String> entry) {
        // Time and location display flags are restored unless the system property says not to
        // display them.
        if (!SystemPropertiesManager.getInstance().notDisplayTimeAndLocation()) {
            edit.putBoolean(entry.getKey(), Boolean.parseBoolean(entry.getValue()));
        }
    }

    private void putKeyUseNetwork(SharedPreferences.Editor edit, Map.Entry<String, String> entry) {
        // The use-network flag is restored only when GalleryUtils.IS_CHINESE_VERSION is true.
        if (GalleryUtils.IS_CHINESE_VERSION) {
            edit.putBoolean(entry.getKey(), Boolean.parseBoolean(entry.getValue()));
        }
    }

    private void putExtensionService(SharedPreferences.Editor edit, Map.Entry<String, String> entry) {
        edit.putBoolean(entry.getKey(), Boolean.parseBoolean(entry.getValue()));
    }

    private void putKeyFreeshareSlideUp(SharedPreferences.Editor edit,
                                         Map.Entry<String, String> entry) {
        // The freeshare slide-up flag is restored only when SystemPropertiesManager reports
        // isNeedPreserved.
        if (SystemPropertiesManager.getInstance().isNeedPreserved()) {
            edit.putBoolean(entry.getKey(), Boolean.parseBoolean(entry.getValue()));
        }
    }

    private void putHiddenAlbumViewModeFlag(SharedPreferences.Editor edit,
                                             Map.Entry<String, String> entry) {
        // The hidden-album view mode is restored only when hiding photos is supported; a non-int
        // value becomes 0.
        if (SystemPropertiesManager.getInstance().isSupportHidePhotos()) {
            edit.putInt(entry.getKey(), Utils.parseIntSafely(entry.getValue(), 0));
        }
    }

    @Override
    public int getRestoreTime() {
        return CONFIG_RESTORE_TIME;
    }
}
