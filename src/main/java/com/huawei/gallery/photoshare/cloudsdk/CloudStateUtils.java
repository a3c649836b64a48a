/*
 * Keeps the cloud login state, the cloud album switch, a version flag and mobile data sync support
 * in static ints that start at INVALID_STATE (-1) and are filled on first use or when a caller
 * forces a refresh. The values come from CommonUtil or from content providers. Changes to the
 * login and album states are passed on to FullCloneUtils. isLoginAndCloudAlbumOpen only reads the
 * cache, so it stays false until isHiCloudLogin and isCloudAlbumOpen, or their update methods,
 * have stored 1. The mobile data sync check also aligns the provider's switch with the local
 * preference.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.android.hicloud.album.sdk.util.CommonUtil;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.photoshare.utils.HdcUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareNotificationHelper;
import com.huawei.util.MetaDataQueryUtils;

import java.util.Optional;

public class CloudStateUtils {
    private static final String AUTHORITY_CLOUD = "com.huawei.android.cg.albumProvider";
    public static final int INVALID_STATE = -1;
    private static final String METHOD_GET_ALBUM_STRING = "getAlbumString";
    private static final String MOBILE_SWITCH = "MobileSwitch";
    public static final int OFF_STATE = 0;
    public static final int ON_STATE = 1;
    private static final String QUERY_ACCOUNT_STATUS_COLUMN = "hasLogin";
    private static final int SUPPORT = 1;
    public static final String SWITCH_OPEN_STRING = String.valueOf(1);
    private static final String TAG = LogTags.getCloudTag("CloudStateUtils");
    private static final int UNSUPPORT = 0;
    private static final Uri MOBILE_DATA_SYNC_URI = Uri.parse("content://com.huawei.android.cg.albumProvider/mobile_data_switch");
    private static final Uri CLOUD_VERSION_URI = Uri.parse("content://com.huawei.android.cg.albumProvider/albumVersionStatus");
    private static final Uri QUERY_ACCOUNT_STATUS_URI = Uri.parse("content://com.huawei.hwid.api.provider/has_login");
    private static final Uri CLOUD_PROVIDER_URI = Uri.parse("content://com.huawei.android.cg.albumProvider");
    /**
     * Cached states: -1 means not yet known, 1 means on or supported, and 0 means off.
     */
    private static int sHiCloudLoginState = INVALID_STATE;
    private static int sCloudAlbumState = INVALID_STATE;
    private static int sCloudNormandyVersion = INVALID_STATE;
    private static int sIsSupportMobileDataSync = INVALID_STATE;

    private CloudStateUtils() {
    }

    /**
     * Queries only when the cache is -1 or needUpdate is true. A failed query stores -1, so the
     * next call queries again even without needUpdate.
     */
    public static int isHiCloudLogin(boolean needUpdate) {
        if (sHiCloudLoginState == INVALID_STATE || needUpdate) {
            updateHiCloudLoginState(queryHiCloudLoginState());
            FullCloneUtils.updateCloudLoginState(GalleryUtils.getContext(), sHiCloudLoginState);
        }
        return sHiCloudLoginState;
    }

    public static int isHiCloudLogin() {
        return isHiCloudLogin(false);
    }

    /**
     * Returns -1 when there is no context or CommonUtil throws; otherwise it returns CommonUtil's
     * value unchanged.
     */
    private static int queryHiCloudLoginState() {
        Context context = GalleryUtils.getContext();
        if (context == null) {
            GalleryLog.error(TAG, "queryHiCloudLoginState context is null");
            return INVALID_STATE;
        }
        int state = INVALID_STATE;
        try {
            state = CommonUtil.isHiCloudLogin(context);
        } catch (SecurityException e) {
            GalleryLog.error(TAG, "queryHiCloudLoginState has security error");
        } catch (Exception e) {
            GalleryLog.error(TAG, "queryHiCloudLoginState has error");
        }
        GalleryLog.debug(TAG, "queryHiCloudLoginState state: " + state);
        return state;
    }

    /**
     * Overwrites the cached login state and mirrors it to FullCloneUtils without any query.
     */
    public static void updateHiCloudLoginState(int state) {
        sHiCloudLoginState = state;
        FullCloneUtils.updateCloudLoginState(GalleryUtils.getContext(), sHiCloudLoginState);
    }

    /**
     * Same pattern as queryHiCloudLoginState, but for the cloud photo switch; any failure gives
     * -1.
     */
    private static int querySwitchStatus() {
        Context context = GalleryUtils.getContext();
        if (context == null) {
            GalleryLog.error(TAG, "querySwitchStatus context is null");
            return INVALID_STATE;
        }
        int state = INVALID_STATE;
        try {
            state = CommonUtil.isCloudPhotoSwitchOn(context);
        } catch (SecurityException e) {
            GalleryLog.error(TAG, "querySwitchStatus has security error");
        } catch (Exception e) {
            GalleryLog.error(TAG, "querySwitchStatus has error");
        }
        GalleryLog.debug(TAG, "querySwitchStatus state: " + state);
        return state;
    }

    /**
     * Metadata answers first. If dataSync.first is true, dataSync.second alone decides support.
     * Otherwise, any row from the provider marks support, and its column 0 is used to align the
     * switch with the local preference. Every exit except the null-context one normalizes the
     * cache to 1 or 0, so later calls to isSupportMobileDataSync skip the query.
     */
    public static boolean queryIsSupportMobileDataSync() {
        Context context = GalleryUtils.getContext();
        if (context == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            try {
                Pair<Boolean, Boolean> dataSync = MetaDataQueryUtils.queryMetaDataSupportMobileDataSync(context);
                if (!(dataSync.first).booleanValue()) {
                    cursor = context.getContentResolver().query(MOBILE_DATA_SYNC_URI, null, null, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        String cloudSwitchState = cursor.getString(0);
                        GalleryLog.debug(TAG, "cloud mobile data sync switch state = " + cloudSwitchState);
                        // Example: the provider returns "1" and the local preference is false.
                        // cloudSwitch is then 1 and switchState is 0, so the provider is rewritten
                        // with false.
                        checkCloudSwitchState(context, SWITCH_OPEN_STRING.equalsIgnoreCase(cloudSwitchState) ? 1 : 0);
                        // Support is marked as soon as a row exists, whatever the switch value in
                        // it.
                        sIsSupportMobileDataSync = 1;
                    }
                } else {
                    sIsSupportMobileDataSync = (dataSync.second).booleanValue() ? 1 : 0;
                    GalleryLog.debug(TAG, "cloud mobile data sync meta state = " + sIsSupportMobileDataSync);
                }
                // Any state other than 1, including a still-unset -1 when the provider returned no
                // row, becomes 0.
                if (sIsSupportMobileDataSync != 1) {
                    sIsSupportMobileDataSync = 0;
                }
                Utils.closeSilently(cursor);
                return sIsSupportMobileDataSync == 1;
            } catch (SQLException e) {
                GalleryLog.error(TAG, "cloud don't support mobile data sync !");
                if (sIsSupportMobileDataSync != 1) {
                    sIsSupportMobileDataSync = 0;
                }
                Utils.closeSilently(cursor);
                return sIsSupportMobileDataSync == 1;
            } catch (Exception e) {
                GalleryLog.error(TAG, "cloud don't support mobile data sync !");
                if (sIsSupportMobileDataSync != 1) {
                    sIsSupportMobileDataSync = 0;
                }
                Utils.closeSilently(cursor);
                return sIsSupportMobileDataSync == 1;
            }
        } catch (Throwable th) {
            if (sIsSupportMobileDataSync != 1) {
                sIsSupportMobileDataSync = 0;
            }
            Utils.closeSilently(cursor);
            throw th;
        }
    }

    /**
     * Queries only while the cache is -1. An unsupported result also forces the local
     * "key-mobile-data-sync" preference to false. A cached 0 returns false without touching the
     * preference again.
     */
    public static boolean isSupportMobileDataSync() {
        if (sIsSupportMobileDataSync == INVALID_STATE && !queryIsSupportMobileDataSync()) {
            GalleryLog.debug(TAG, "put KEY_MOBILE_DATA_SYNC false in isSupportMobileDataSync");
            SharePreferenceUtils.putBoolean(null, "key-mobile-data-sync", false);
        }
        return sIsSupportMobileDataSync == 1;
    }

    /**
     * The local preference wins. When it differs from the provider's value, the provider and the
     * HDC settings are set to the local value.
     */
    private static void checkCloudSwitchState(Context context, int cloudSwitch) {
        boolean localSwitch = GallerySettings.getBoolean(context, "key-mobile-data-sync", false);
        int switchState = localSwitch ? 1 : 0;
        if (cloudSwitch != switchState) {
            GalleryLog.debug(TAG, "cloudSwitchState is " + cloudSwitch + " localSwitchState is " + switchState);
            updateCloudState(context, localSwitch);
        }
    }

    /**
     * Does nothing without a context. Otherwise it writes the MobileSwitch value to the provider
     * first and then to the HDC settings.
     */
    public static void updateCloudState(Context context, boolean switchChecked) {
        if (context == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MOBILE_SWITCH, Boolean.valueOf(switchChecked));
        ContentResolver resolver = context.getContentResolver();
        GalleryDatabaseUtils.update(resolver, MOBILE_DATA_SYNC_URI, values, null, null);
        HdcUtils.saveMobileDataSyncToSettings(context, switchChecked);
    }

    public static int isCloudAlbumOpen() {
        return isCloudAlbumOpen(false);
    }

    /**
     * When the refreshed switch is on (1), the version flag is re-queried as well, so it matches
     * the new album state.
     */
    public static int isCloudAlbumOpen(boolean needUpdate) {
        if (sCloudAlbumState == INVALID_STATE || needUpdate) {
            setCloudAlbumState(querySwitchStatus());
            if (sCloudAlbumState == 1) {
                isCloudNormandyVersion(true);
            }
        }
        return sCloudAlbumState;
    }

    private static void setCloudAlbumState(int state) {
        sCloudAlbumState = state;
        FullCloneUtils.updateCloudAlbumState(GalleryUtils.getContext(), sCloudAlbumState);
    }

    /**
     * Reads only the cached values and never queries, so unqueried (-1) states yield false.
     */
    public static boolean isLoginAndCloudAlbumOpen() {
        return sHiCloudLoginState == 1 && sCloudAlbumState == 1;
    }

    /**
     * 1 refreshes the version flag, 0 cancels the share notification, and any other value such as
     * -1 only updates the cache.
     */
    public static void updateCloudAlbumState(int albumState) {
        setCloudAlbumState(albumState);
        if (sCloudAlbumState == 1) {
            isCloudNormandyVersion(true);
        } else if (sCloudAlbumState == 0) {
            PhotoShareNotificationHelper.cancelShareNotification();
        } else {
            GalleryLog.doNothing();
        }
    }

    public static boolean isCloudNormandyVersion(boolean needUpdate) {
        if (sCloudNormandyVersion == INVALID_STATE || needUpdate) {
            // Inverted mapping: a getNMDVersion result of 0 stores 1 (true), and any other result
            // stores 0.
            sCloudNormandyVersion = CommonUtil.getNMDVersion(GalleryUtils.getContext()) == 0 ? 1 : 0;
        }
        return sCloudNormandyVersion == 1;
    }

    /**
     * Not cached: each call queries the account provider. It is true only when the first row's
     * hasLogin column is 1, and any exception gives false.
     */
    public static boolean isAccountLogin(Context context) {
        if (context == null) {
            GalleryLog.error(TAG, "isAccountLogin context is null");
            return false;
        }
        boolean isLogin = false;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(QUERY_ACCOUNT_STATUS_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int result = cursor.getInt(cursor.getColumnIndex(QUERY_ACCOUNT_STATUS_COLUMN));
                isLogin = result == 1;
            }
        } catch (Exception e) {
            GalleryLog.error(TAG, "isAccountLogin get exception: " + e.getClass());
        } catch (Throwable th) {
            Utils.closeSilently(cursor);
            throw th;
        }
        Utils.closeSilently(cursor);
        GalleryLog.info(TAG, "isAccountLogin : " + isLogin);
        return isLogin;
    }

    /**
     * Calls the cloud provider's getAlbumString method. A null context, an exception, or a null or
     * empty bundle all yield Optional.empty(), so a present value always holds a non-empty Bundle.
     */
    public static Optional<Bundle> getSupportCloudSettings(Context context) {
        if (context == null) {
            return Optional.empty();
        }
        Bundle bundle = null;
        try {
            bundle = context.getContentResolver().call(CLOUD_PROVIDER_URI, "getAlbumString", null, null);
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, "Failed to call the method");
            return Optional.empty();
        } catch (Exception e) {
            GalleryLog.error(TAG, "get Cloud Setting Failed");
            return Optional.empty();
        }
        if (bundle == null) {
            GalleryLog.error(TAG, "bundle is null");
            return Optional.empty();
        }
        if (bundle.isEmpty()) {
            GalleryLog.error(TAG, "bundle is empty");
            return Optional.empty();
        }
        return Optional.ofNullable(bundle);
    }
}
