/*
 * Keeps the home-storage sync state consistent across three stores: a system setting holding a
 * "user|device|switch" string, shared preferences holding the parsed user key, device key and bind
 * flag, and the switch kept by PhotoShareUtils. saveHdcSyncStateToGallery and initSyncConfigInfo
 * parse the setting into preferences, and the boolean saveHdcSyncConfigToSettings rebuilds the
 * setting from preferences. isSmartStoreBind combines the SDK level, a lazily loaded service-valid
 * flag and the stored bind flag. The remaining helpers check caller signatures, build thumbnail
 * paths and ids, open the companion app, swap a media row in a transaction, read the stored remote
 * version and resolve a playable file URI.
 */
package com.huawei.gallery.photoshare.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.dft.hdc.HdcDftUtil;
import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.HdcAlbumPullBackHelper;
import com.huawei.gallery.media.HdcSyncUtils;
import com.huawei.gallery.media.LocalSyncToken;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.homestorage.HdcSdkProxy;
import com.huawei.gallery.photoshare.homestorage.HdcSyncStateUtils;
import com.huawei.gallery.photoshare.powercontroll.GallerySyncLoadPolicy;
import com.huawei.gallery.provider.GalleryDatabaseHelper;
import com.huawei.gallery.util.VideoEditorController;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.util.DataUtils;
import com.huawei.util.SystemPropertiesManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static helpers only; the private constructor blocks instances, and shared state lives in the
 * static fields below.
 */
public class HdcUtils {
    public static final String HAS_SYNC_ALBUM_TO_MEDIA_LIBRARY_KEY = "has_sync_album_to_media_library_key";
    public static final String NEMO_APP_PACKAGE = "com.huawei.nemo";
    public static final String SMART_LIFE_PACKAGE = "com.huawei.smarthome";
    private static final String DEFAULT_HDC_ALBUM_ID = "default-album-hdc";
    /**
     * Colon-separated digest string compared verbatim with Md5Utils.getSignatureDigest output in
     * checkIsValidAppForHdc; its package is accepted only on dev builds.
     */
    private static final String DEMO_APP_DIGEST = "95:CC:E4:CB:CF:EA:65:98:7C:14:EF:B7:CF:7F:44:8E:42:88:28"
            + ":F2:75:5E:72:13:76:BB:C2:2D:C0:2E:05:CC";
    private static final String DEMO_APP_PACKAGE = "com.blade.myphotos";
    /**
     * The two slots take a comparison operator and a quoted value; queryHdcVersion passes it to
     * LocalSyncToken.getWhereClauseFormat with "=" and HDC_TYPE.
     */
    private static final String DEVICE_TYPE_FORMAT = "device_type" + " %s " + "'%s'";
    private static final String GET_HDC_FILE_PHYSICAL_PATH = "getHdcFilePhysicalPath";
    private static final String GET_HDC_FILE_PHYSICAL_PATH_RESULT = "HdcFilePhysicalPath";
    private static final String HDC_FILE_DATE_MODIFIED = "hdcFileDateModified";
    private static final String HDC_FILE_SIZE = "hdcFileSize";
    private static final String HDC_FILE_UNIQUE_ID = "hdcFileUniqueId";
    private static final int HDC_SUPPORT_MIN_SDK = 31;
    /**
     * Field positions in the split config string: user key at 0, device key at 1, switch at 2, so
     * a valid config needs at least three fields.
     */
    private static final int HDC_SYNC_CONFIG_DEVICE_INX = 1;
    /**
     * Regex form used by String.split, since a bare pipe would mean an empty alternation;
     * HDC_SYNC_CONFIG_SPLIT_ORIGIN is the literal used when joining.
     */
    private static final String HDC_SYNC_CONFIG_SPLIT = "\\|";
    private static final String HDC_SYNC_CONFIG_SPLIT_ORIGIN = "|";
    private static final int HDC_SYNC_CONFIG_SWITCH_INX = 2;
    private static final int HDC_SYNC_CONFIG_USER_INX = 0;
    private static final String HDC_TYPE = "HDC";
    private static final String HOME_STORAGE_JUMP_LINK = "hilink://smarthome"
            + ".huawei.com?action=device&devId=";
    private static final String HOME_STORAGE_JUMP_LINK_PARAMS = "&extendParam=";
    private static final String NEMO_APP_DIGEST = "BE:92:72:10:76:9D:7B:5B:A4:18:E4:9B:18:3E:B8:FC:86:9F"
            + ":EB:ED:8E:22:41:51:F2:FD:EC:55:3A:3E:46:29";
    private static final String SETTINGS_HDC_SYNC_SERVICE_VALID = "hdc_sync_service_valid";
    private static final String SETTINGS_PHOTOS_HDC_SYNC = "photos_hdc_sync";
    private static final String SETTINGS_PHOTOS_MOBILE_DATA_SYNC = "photos_mobile_data_sync";
    private static final String SMART_LIFE_DIGEST = "E5:59:77:EA:94:EF:F5:38:74:4F:93:30:1A:1F:8B:50:15:C8"
            + ":C5:75:FE:36:B7:6B:9C:B4:90:27:91:AD:CC:A4";
    private static final String SMART_STORE_BIND_KEY = "SMART_STORE_BIND_KEY";
    private static final String SMART_STORE_SYNC_DEVICE_KEY = "SMART_STORE_SYNC_DEVICE_KEY";
    private static final String SMART_STORE_SYNC_USER_KEY = "SMART_STORE_SYNC_USER_KEY";
    private static final String VERSION_EXTEND = "version_extend";
    private static final String TAG = LogTags.getHdcTag(HdcUtils.class.getSimpleName());
    private static final String[] PROJECTIONS_ONLY_EXTEND_VERSION = new String[]{VERSION_EXTEND};
    /**
     * When true, isSmartStoreBind returns true after the SDK and service checks without reading
     * the stored bind flag.
     */
    private static boolean isForceHdcSupport = false;
    /**
     * Starts as true and is replaced by the persisted value on the first isSyncServiceValid call;
     * compareAndSet in setSyncServiceValid depends on this in-memory value.
     */
    private static AtomicBoolean sIsSyncServiceValid = new AtomicBoolean(true);
    /**
     * Read and written only inside the synchronized isSyncServiceValid, so the persisted flag is
     * loaded once per process.
     */
    private static boolean sIsServiceValidInit = false;
    /**
     * Maps each allowed caller package to its expected signature digest; filled once in the static
     * block and only read afterwards.
     */
    private static final Map<String, String> HDC_REQUEST_APP_MAP = new HashMap();

    static {
        HDC_REQUEST_APP_MAP.put(SMART_LIFE_PACKAGE, SMART_LIFE_DIGEST);
        HDC_REQUEST_APP_MAP.put(NEMO_APP_PACKAGE, NEMO_APP_DIGEST);
        HDC_REQUEST_APP_MAP.put(DEMO_APP_PACKAGE, DEMO_APP_DIGEST);
    }

    private HdcUtils() {
    }

    /**
     * Returns the result of Settings.System.putString; a false result from putString itself is
     * returned without the DFT report, which runs only after a caught exception.
     */
    public static boolean saveHdcSyncConfigToSettings(Context context, String hdcSyncConfig) {
        if (context == null) {
            return false;
        }
        try {
            ContentResolver contentResolver = context.getContentResolver();
            boolean result = Settings.System.putString(contentResolver,
                    SETTINGS_PHOTOS_HDC_SYNC, hdcSyncConfig);
            GalleryLog.info(TAG, "setHdcSyncConfig result:" + result);
            return result;
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "call with IllegalArgumentException");
        } catch (Exception e) {
            GalleryLog.error(TAG, "call with Exception");
        }
        HdcDftUtil.getInstance().reportHdcDft(907015720,
                "saveHdcSyncConfigToSettings");
        return false;
    }

    /**
     * Yields empty for a null context, a caught exception or an unset setting; an empty stored
     * string is present and is rejected later by getSyncConfigInfo.
     */
    public static Optional<String> getHdcSyncConfigFromSettings(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String ret = Settings.System.getString(contentResolver,
                    SETTINGS_PHOTOS_HDC_SYNC);
            GalleryLog.info(TAG, "getHdcSyncConfigFromSettings result:" + ret);
            return Optional.ofNullable(ret);
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "call with IllegalArgumentException");
        } catch (Exception e) {
            GalleryLog.error(TAG, "call with Exception");
        }
        return Optional.empty();
    }

    public static void setSmartStoreUserKey(String userKey) {
        SharePreferenceUtils
                .putString(GalleryUtils.getContext(), SMART_STORE_SYNC_USER_KEY, userKey);
    }

    /**
     * Returns null when no user key has been stored.
     */
    public static String getSmartStoreUserKey() {
        return SharePreferenceUtils
                .getString(GalleryUtils.getContext(), SMART_STORE_SYNC_USER_KEY, null);
    }

    public static void setSmartStoreDeviceKey(String deviceKey) {
        SharePreferenceUtils
                .putString(GalleryUtils.getContext(), SMART_STORE_SYNC_DEVICE_KEY, deviceKey);
    }

    /**
     * Returns null when no device key has been stored.
     */
    public static String getSmartStoreDeviceKey() {
        return SharePreferenceUtils
                .getString(GalleryUtils.getContext(), SMART_STORE_SYNC_DEVICE_KEY, null);
    }

    /**
     * Rebuilds the setting from the stored keys, e.g. user "u1", device "d1", isOpen false gives
     * "u1|d1|false"; nothing is written if either key is empty.
     */
    public static void saveHdcSyncConfigToSettings(Context context, boolean isOpen) {
        String userKey = getSmartStoreUserKey();
        String deviceKey = getSmartStoreDeviceKey();
        if (TextUtils.isEmpty(userKey) || TextUtils.isEmpty(deviceKey)) {
            GalleryLog.info(TAG, "saveHdcSyncConfigToSettings with empty value");
            return;
        }
        String config = userKey + HDC_SYNC_CONFIG_SPLIT_ORIGIN + deviceKey
                + HDC_SYNC_CONFIG_SPLIT_ORIGIN + isOpen;
        saveHdcSyncConfigToSettings(context, config);
    }

    /**
     * An empty config means unbind: sync data is cleared and the setting is blanked. Otherwise the
     * bind flag is set before parsing, so a config with fewer than three fields leaves the flag
     * true while keys and switch keep their old values.
     */
    public static void saveHdcSyncStateToGallery(Context context, String hdcSyncConf) {
        boolean bindStatus = !TextUtils.isEmpty(hdcSyncConf);
        setSmartStoreBind(bindStatus);
        if (!bindStatus) {
            GalleryLog.info(TAG, "saveHdcSyncState with empty value, start clear hdc data");
            HdcSyncStateUtils.handleHdcSyncOff(context);
            saveHdcSyncConfigToSettings(context, "");
            return;
        }
        // getSyncConfigInfo returns an empty array, not null, for empty or short input.
        String[] infoArr = getSyncConfigInfo(hdcSyncConf);
        if (infoArr == null || infoArr.length == 0) {
            GalleryLog.error(TAG, "saveHdcSyncState with less value");
            return;
        }
        // Boolean.parseBoolean yields true only for "true" in any case; any other text, such as
        // "1", closes the switch.
        boolean isSwitchOpen = Boolean.parseBoolean(infoArr[HDC_SYNC_CONFIG_SWITCH_INX]);
        // Must run before setSmartStoreSyncSwitch below, because it compares the old switch state
        // to detect an open-to-closed change; running it afterwards would miss the transition.
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen() && !isSwitchOpen) {
            GalleryLog.info(TAG, "saveHdcSyncState close hdc sync");
            HdcSyncStateUtils.handleHdcSyncOff(context);
        }
        setSmartStoreUserKey(infoArr[HDC_SYNC_CONFIG_USER_INX]);
        setSmartStoreDeviceKey(infoArr[HDC_SYNC_CONFIG_DEVICE_INX]);
        PhotoShareUtils.setSmartStoreSyncSwitch(isSwitchOpen);
        // Rewrites the setting from the stored keys in canonical form, so "u|d|TRUE|x" becomes
        // "u|d|true" with the extra field dropped.
        saveHdcSyncConfigToSettings(GalleryUtils.getContext(), isSwitchOpen);
        if (isSwitchOpen) {
            // Only on an open switch: the load policy flag is updated before sync starts.
            GallerySyncLoadPolicy.getInstance().updateHdcSyncFlag();
            HdcSdkProxy.getInstance().startSync(8, true, true);
        }
        GalleryLog.info(TAG, "handleSetHdcSync end , switchOpen: " + isSwitchOpen);
    }

    /**
     * Example: "u|d|true" splits into three fields and is returned; "u|d" and "u|d|" both give two
     * fields, because split drops trailing empty strings, and yield an empty array.
     */
    public static String[] getSyncConfigInfo(String syncConfigZipInfo) {
        if (TextUtils.isEmpty(syncConfigZipInfo)) {
            GalleryLog.error(TAG, "getSyncConfigInfo with empty value");
            return new String[0];
        }
        String[] infoArr = syncConfigZipInfo.split(HDC_SYNC_CONFIG_SPLIT);
        if (infoArr != null && infoArr.length > HDC_SYNC_CONFIG_SWITCH_INX) {
            return infoArr;
        } else {
            GalleryLog.error(TAG, "getSyncConfigInfo with less value");
            return new String[0];
        }
    }

    /**
     * Does nothing unless the sync switch is open, then sends every album with hdcUploadStatus 1
     * to HdcSyncUtils keyed by relative bucket id.
     */
    public static void updateHdcAlbumUploadState() {
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            GalleryLog.info(TAG, "setHdcDefaultAlbumUploadState not support");
            return;
        }
        GalleryLog.info(TAG, "setHdcDefaultAlbumUploadState start");
        Map<String, ContentValues> relativeBucketIdContentValuesMap = new HashMap<>();
        List<GalleryAlbum> albums = GalleryAlbum.query("hdcUploadStatus"
                + " = 1", null, null);
        if (ListUtil.isEmpty(albums)) {
            GalleryLog.info(TAG, "setHdcDefaultAlbumUploadState empty");
            return;
        }
        for (GalleryAlbum alb : albums) {
            if (alb == null) {
                continue;
            }
            // Albums sharing a relative bucket id overwrite each other, so the last one in query
            // order wins.
            relativeBucketIdContentValuesMap.put(alb.getRelativeBucketId(), alb.getValues());
            GalleryLog.info(TAG, "setHdcDefaultAlbumUploadState alum: " + alb.getAlbumId());
        }
        // An empty map is only logged; the sync call below still runs with it.
        if (relativeBucketIdContentValuesMap.isEmpty()) {
            GalleryLog.info(TAG, "setHdcDefaultAlbumUploadState empty map");
        }
        HdcSyncUtils.syncAlbumsToMediaLibrary(relativeBucketIdContentValuesMap, 1);
    }

    /**
     * Identifies the caller through Binder.getCallingUid, so it gives the remote caller only while
     * handling an IPC; outside one it returns this process's own uid.
     */
    public static boolean checkIsValidAppForHdc(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            GalleryLog.error(TAG, "getPackageManager failed");
            return false;
        }
        // A shared uid can map to several packages; the loop accepts the caller if any one of them
        // is allowed and signed as expected.
        String[] packageNames = pm.getPackagesForUid(Binder.getCallingUid());
        if (packageNames == null) {
            GalleryLog.error(TAG, "packageName is null");
            return false;
        }
        for (String packageName : packageNames) {
            if (TextUtils.isEmpty(packageName) || !HDC_REQUEST_APP_MAP
                    .containsKey(packageName)) {
                continue;
            }
            if (DEMO_APP_PACKAGE.equals(packageName) && !GalleryUtils.isDevVersion()) {
                // 演示应用仅在开发版本生效
                continue;
            }
            String digest = HDC_REQUEST_APP_MAP.getOrDefault(packageName, "");
            // The digest must match the stored string exactly, including case and colons.
            if (!TextUtils.isEmpty(digest)
                    && digest.equals(Md5Utils.getSignatureDigest(pm, packageName))) {
                return true;
            }
        }
        return false;
    }

    /**
     * If the companion package is absent it starts the download flow and returns; otherwise it
     * opens a VIEW intent built from the fixed link, the current device id and extendParam
     * appended without encoding.
     */
    public static void jumpToHomeStorage(Activity activity, String extendParam) {
        if (activity == null) {
            return;
        }
        if (!GalleryUtils.isPackageExist(activity, SMART_LIFE_PACKAGE)) {
            GalleryLog.info(TAG, "jumpToHomeStorage not install");
            VideoEditorController.downloadApp(activity, SMART_LIFE_PACKAGE);
            return;
        }
        String jumpLink = HOME_STORAGE_JUMP_LINK + HdcSyncStateUtils.getHdcDeviceId()
                + HOME_STORAGE_JUMP_LINK_PARAMS + extendParam;
        Uri uri = Uri.parse(jumpLink);
        GalleryUtils.startActivityCatchSecurityEx(activity, new Intent(
                Intent.ACTION_VIEW, uri));
    }

    public static boolean isSupportHdc() {
        // Compares the running SDK level with HDC_SUPPORT_MIN_SDK; isSmartStoreBind returns false
        // below it.
        return Build.VERSION.SDK_INT >= HDC_SUPPORT_MIN_SDK;
    }

    /**
     * Persists the flag and resets the pull-back helper's switch state on every call, even when
     * the value is unchanged.
     */
    public static void setSmartStoreBind(boolean isSmartStoreBind) {
        SharePreferenceUtils
                .putBoolean(GalleryUtils.getContext(), SMART_STORE_BIND_KEY, isSmartStoreBind);
        HdcAlbumPullBackHelper.getInstance().resetSwitchState();
    }

    /**
     * Checks run in order: SDK level, service validity, force flag, then the stored flag, which
     * defaults to false when never written.
     */
    public static boolean isSmartStoreBind() {
        if (!isSupportHdc()) {
            return false;
        }
        if (!isSyncServiceValid()) {
            return false;
        }
        if (isForceHdcSupport) {
            return true;
        }
        Context context = GalleryUtils.getContext();
        if (context == null) {
            GalleryLog.error(TAG, "isSmartStoreBind with empty context");
            return false;
        }
        return SharePreferenceUtils.getBoolean(context, SMART_STORE_BIND_KEY, false);
    }

    /**
     * Lazily loads the persisted flag, default true, on the first call, then serves the in-memory
     * value.
     */
    public static synchronized boolean isSyncServiceValid() {
        if (!sIsServiceValidInit) {
            // Goes through setSyncServiceValid, so a stored false flips the in-memory true,
            // rewrites false to preferences and resets the pull-back helper; a stored true changes
            // nothing.
            setSyncServiceValid(SharePreferenceUtils
                    .getBoolean(GalleryUtils.getContext(), SETTINGS_HDC_SYNC_SERVICE_VALID, true));
            sIsServiceValidInit = true;
        }
        return sIsSyncServiceValid.get();
    }

    /**
     * compareAndSet expects the opposite value, so it succeeds only on a real change: with the
     * flag true, setSyncServiceValid(true) returns false and persists nothing, while
     * setSyncServiceValid(false) returns true.
     */
    public static synchronized boolean setSyncServiceValid(boolean isValid) {
        boolean expect = !isValid;
        if (sIsSyncServiceValid.compareAndSet(expect, isValid)) {
            GalleryLog.info(TAG, "set SyncServiceAvailable to " + isValid);
            SharePreferenceUtils
                    .putBoolean(GalleryUtils.getContext(), SETTINGS_HDC_SYNC_SERVICE_VALID,
                            isValid);
            HdcAlbumPullBackHelper.getInstance().resetSwitchState();
            return true;
        }
        return false;
    }

    /**
     * One-time migration keyed on the bind preference: every path after the context check calls
     * setSmartStoreBind, so the key exists afterwards and later calls return early. Unlike
     * saveHdcSyncStateToGallery, it neither starts sync nor clears data.
     */
    public static void initSyncConfigInfo(Context context) {
        GalleryLog.info(TAG, "initSyncConfigInfo start");
        if (context == null) {
            GalleryLog.error(TAG, "initSyncConfigInfo with empty context");
            return;
        }
        if (SharePreferenceUtils.contains(context, SMART_STORE_BIND_KEY)) {
            GalleryLog.info(TAG, "initSyncConfigInfo has init");
            return;
        }
        // Copies the gallery's mobile-data-sync preference, default false, into the system setting
        // on this first run.
        boolean isMobileDataOpen = GallerySettings
                .getBoolean(context, "key-mobile-data-sync", false);
        saveMobileDataSyncToSettings(context, isMobileDataOpen);
        Optional<String> hdcSyncConfig = getHdcSyncConfigFromSettings(context);
        if (!hdcSyncConfig.isPresent()) {
            GalleryLog.info(TAG, "initSyncConfigInfo not bind");
            setSmartStoreBind(false);
            return;
        }
        // An empty stored string is present in the Optional but yields an empty array here and is
        // treated as not bound.
        String[] infoArr = HdcUtils.getSyncConfigInfo(hdcSyncConfig.get());
        if (infoArr == null || infoArr.length == 0) {
            GalleryLog.info(TAG, "initSyncConfigInfo invalid bind");
            setSmartStoreBind(false);
            return;
        }
        GalleryLog.info(TAG, "initSyncConfigInfo need create bind");
        setSmartStoreBind(true);
        // Same field layout as saveHdcSyncStateToGallery; a switch value other than "true" is read
        // as closed.
        boolean isSwitchOpen = Boolean.parseBoolean(infoArr[HDC_SYNC_CONFIG_SWITCH_INX]);
        HdcUtils.setSmartStoreUserKey(infoArr[HDC_SYNC_CONFIG_USER_INX]);
        HdcUtils.setSmartStoreDeviceKey(infoArr[HDC_SYNC_CONFIG_DEVICE_INX]);
        PhotoShareUtils.setSmartStoreSyncSwitch(isSwitchOpen);
    }

    /**
     * Albums without a remote id share the default bucket; e.g. empty remoteAlbumId, id 42, isLcd
     * false gives the thumb root followed by "/default-album-hdc/42.jpg".
     */
    public static String getThumbPath(String remoteAlbumId, long id, boolean isLcd) {
        StringBuilder bucket = new StringBuilder(TextUtils.isEmpty(remoteAlbumId) ? DEFAULT_HDC_ALBUM_ID
                : remoteAlbumId);
        String path = isLcd ? PhotoShareUtils.getPhotoShareLcdPath()
                : PhotoShareUtils.getPhotoShareThumbPath();
        StringBuilder stringBuilder = new StringBuilder(path);
        stringBuilder.append("/");
        stringBuilder.append(bucket);
        stringBuilder.append("/");
        stringBuilder.append(id);
        stringBuilder.append(".jpg");
        return stringBuilder.toString();
    }

    /**
     * Example: device "dev1" and id 7 give "hdc-dev1-7"; a null device id is appended as the text
     * "null".
     */
    public static String getDefaultHdcData(String deviceId, long id) {
        StringBuilder data = new StringBuilder("hdc-");
        return data.append(deviceId).append("-").append(id).toString();
    }

    /**
     * Clears sync data only when the sync switch is open; the stored keys and bind flag are not
     * changed here.
     */
    public static void onAccountLogout() {
        GalleryLog.info(TAG, "onAccountLogout");
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            GalleryLog.info(TAG, "onAccountLogout handleHdcSyncOff");
            HdcSyncStateUtils.handleHdcSyncOff(GalleryUtils.getContext());
        }
    }

    /**
     * Stores the switch as 1 or 0; as with the string setter, a DFT event is reported only when an
     * exception is caught.
     */
    public static boolean saveMobileDataSyncToSettings(Context context, boolean isOpen) {
        if (context == null) {
            return false;
        }
        try {
            ContentResolver contentResolver = context.getContentResolver();
            boolean result = Settings.System.putInt(contentResolver,
                    SETTINGS_PHOTOS_MOBILE_DATA_SYNC, isOpen ? 1 : 0);
            GalleryLog.info(TAG, "setHdcSyncConfig result:" + result);
            return result;
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "call with IllegalArgumentException");
        } catch (Exception e) {
            GalleryLog.error(TAG, "call with Exception");
        }
        HdcDftUtil.getInstance().reportHdcDft(907015720,
                "saveMobileDataSyncToSettings");
        return false;
    }

    /**
     * Updates the row with the given id using deleteValues, then inserts values as a new row in
     * the same transaction. It returns the update count, or 0 for invalid parameters or a caught
     * exception.
     */
    public static int recycleHdcOnly(GalleryDatabaseHelper databaseHelper, SQLiteDatabase db,
                                     ContentValues values, ContentValues deleteValues,
                                     int id) {
        if (databaseHelper == null || db == null || values == null || deleteValues == null) {
            GalleryLog.error(TAG, "recycleHdcOnly fail, params invalid");
            return 0;
        }
        int ret = 0;
        db.beginTransaction();
        GalleryLog.debug(TAG, "begin recycleHdcOnly");
        try {
            ret = databaseHelper.update("gallery_media", deleteValues,
                    "_id = ?", new String[]{String.valueOf(id)});
            if (ret <= 0) {
                GalleryLog.warning(TAG, "recycleHdcOnly update fail for id = " + id);
            }
            // A failed insert, -1, is only logged; the transaction is still marked successful, so
            // the update is committed without the new row.
            long result = db.insert("gallery_media", null, values);
            if (result == -1) {
                GalleryLog.warning(TAG, "recycleHdcOnly insert fail");
            }
            // Reached only when no exception was thrown; otherwise endTransaction in finally rolls
            // back both the update and the insert.
            db.setTransactionSuccessful();
        } catch (SQLiteDatabaseCorruptException e) {
            ret = 0;
            GalleryLog.warning(TAG, "recycleHdcOnly SQLiteDatabaseCorruptException");
        } catch (IllegalArgumentException e) {
            ret = 0;
            GalleryLog.debug(TAG, "recycleHdcOnly IllegalArgumentException");
        } catch (IllegalStateException e) {
            ret = 0;
            GalleryLog.debug(TAG, "recycleHdcOnly IllegalStateException");
        } finally {
            db.endTransaction();
        }
        return ret;
    }

    /**
     * Returns the version_extend of the first remote-manager row whose device type is HDC_TYPE, or
     * "" when none exists; the cursor is closed in finally on every path.
     */
    public static String queryHdcVersion() {
        String where = LocalSyncToken.getWhereClauseFormat(DEVICE_TYPE_FORMAT, "=", HDC_TYPE);
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.query(MergedMedia.REMOTE_MANAGER,
                    PROJECTIONS_ONLY_EXTEND_VERSION, where, null, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(0);
            } else {
                return "";
            }
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    public static boolean isHdcFirstUpload() {
        // True when there is no matching row or its version is empty or null.
        return TextUtils.isEmpty(queryHdcVersion());
    }

    /**
     * 获取hdc云文件播放URI，仅在 SystemPropertiesManager.getInstance().isSupportHdcVideoPlay() 为true的情况下生效
     *
     * @param app            GalleryApp
     * @param uniqueId       uniqueId
     * @param size           size
     * @param dateModified   dateModified
     * @return uri
     */
    public static Optional<Uri> getHdcPlayUri(GalleryApp app,
                                              long uniqueId, long size, long dateModified) {
        // Returns empty when app is null, the video play property is off, the provider call yields
        // no bundle, or the returned path is empty.
        if (app == null) {
            GalleryLog.error(TAG, "getHdcPlayUri with empty app");
            return Optional.empty();
        }
        if (!SystemPropertiesManager.getInstance().isSupportHdcVideoPlay()) {
            GalleryLog.debug(TAG, "getHdcPlayUri not support hdc video play");
            return Optional.empty();
        }
        Bundle bValue = new Bundle();
        bValue.putLong(HDC_FILE_UNIQUE_ID, uniqueId);
        bValue.putLong(HDC_FILE_SIZE, size);
        bValue.putLong(HDC_FILE_DATE_MODIFIED, dateModified);
        // The provider receives the unique id, size and modification time under fixed bundle keys
        // and answers with the physical path under GET_HDC_FILE_PHYSICAL_PATH_RESULT.
        Bundle bundle = GalleryDatabaseUtils.call(app.getContentResolver(),
                DataUtils.EXTERNAL_FILE_URI, GET_HDC_FILE_PHYSICAL_PATH, null, bValue);
        if (bundle == null) {
            GalleryLog.error(TAG, "getHdcPlayUri with empty result");
            return Optional.empty();
        }
        String path = bundle.getString(GET_HDC_FILE_PHYSICAL_PATH_RESULT);
        if (TextUtils.isEmpty(path)) {
            GalleryLog.error(TAG, "getHdcPlayUri with empty path");
            return Optional.empty();
        }
        File inputFile = new File(path);
        // FileProvider throws IllegalArgumentException if the authority has no declared provider
        // or the path lies outside its configured roots; this method does not catch it.
        Uri uri = FileProvider.getUriForFile(app.getAndroidContext(),
                "com.android.gallery3d.provider", inputFile);
        return Optional.ofNullable(uri);
    }

    public static int getCurrentTimeBySecond() {
        // Integer division truncates to whole seconds, e.g. 12,345,678 ms gives 12,345, before the
        // cast to int.
        return (int) (System.currentTimeMillis() / 1000);
    }
}
