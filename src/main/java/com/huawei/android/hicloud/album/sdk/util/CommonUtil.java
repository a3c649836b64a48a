/*
 * Static helpers for the album SDK: reading the cloud drive's login state, the cloud photo switch
 * and the NMD version; checking network type and connectivity; turning an HttpResult bundle into
 * an error code; caching a SyncPrompt into CloudAlbumSdkSPreferences; and formatting Message and
 * Bundle contents for logs. The three status reads share one pattern. When the drive package's
 * metadata reports an ability version of 1101 or more, they read Settings.Secure first; on
 * INVALID_STATUS, or on older versions, they query a content provider. The drive package name is
 * chosen once by getSpecifiedPackageNameByPm and kept in a static field shared by all callers.
 */
package com.huawei.android.hicloud.album.sdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.SyncPrompt;

public class CommonUtil {

    private static final String TAG = "CommonUtil";

    /**
     * Settings.Secure reads return this value when a key is missing, and the status getters treat
     * it as the signal to fall back to a provider query.
     */
    public static final int INVALID_STATUS = -1;

    /**
     * Kept until clearHidiskCachePackageName. Later calls return it whatever arguments they pass.
     */
    private static String hidiskCachePackageName;

    /**
     * Provider URIs: queryNewHiCloudLogin and queryHiCloudLogin read the login ones, and
     * querySwitchStatus and queryNMDVersion read the album ones.
     */
    private static final Uri LONG_IN_URI =
        Uri.parse("content://com.huawei.android.hicloud.loginProvider/login_status");

    private static final Uri LONG_IN_USER_URI =
        Uri.parse("content://com.huawei.android.hicloud.loginProvider/login_user");

    private static final Uri SWITCH_STATUS_URI =
        Uri.parse("content://com.huawei.android.cg.albumProvider/switchStatus");

    private static final Uri CLOUD_VERSION_URI =
        Uri.parse("content://com.huawei.android.cg.albumProvider/albumVersionStatus");

    /**
     * Process-wide flag that stays false until setSupportRecycle is called; this class only stores
     * and returns it.
     */
    private static boolean isSupportRecycle = false;

    public static boolean isSupportRecycle() {
        return isSupportRecycle;
    }

    public static void setSupportRecycle(boolean isSupportRecycle) {
        CommonUtil.isSupportRecycle = isSupportRecycle;
    }

    private static final int DECRYPT_EXCEPTION = 2;

    /**
     * Prefers the business code when the HTTP layer succeeded: response code 0 or 200 with code 5
     * returns 5, while response code 404 returns 404 whatever the code is. A bundle with no
     * HttpResult parcel returns 151.
     */
    public static int getErrorCode(Bundle b) {
        HttpResult hrs = b.getParcelable("HttpResult");
        if (hrs != null) {
            if ((hrs.getResponseCode() == 0) || (hrs.getResponseCode() == 200)) {
                return hrs.getCode();
            }
            return hrs.getResponseCode();
        }
        return 151;
    }

    public static void cacheSyncPrompt(Context context, SyncPrompt sp) {
        // A null context or prompt only logs and returns, so nothing is stored.
        if ((context == null) || (sp == null)) {
            LogUtil.e(TAG, "cacheSyncPrompt invalid params");
            return;
        }
        LogUtil.i(TAG, "cacheSyncPrompt: " + sp.toString());
        // The three values are saved with apply, so they reach memory at once and disk later.
        CloudAlbumSdkSPreferences sdkSPreferences = new CloudAlbumSdkSPreferences(context);
        sdkSPreferences.setLatestSyncState(sp.getState());
        sdkSPreferences.setLatestSyncStoppedState(sp.getStoppedState());
        sdkSPreferences.setLatestUpdateTime(sp.getLatestSyncTime());
    }

    public static int getNetworkType(Context context) {
        if (context == null) {
            LogUtil.e(TAG, "getNetworkType context is null");
            return -1;
        }
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated like having no network.
        if (connectivityManager == null) {
            return -1;
        }
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Only an available Wi-Fi or mobile network gives a type; any other active type, no active
        // network or an unavailable one returns -1.
        if ((info != null) && info.isAvailable()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return ConnectivityManager.TYPE_WIFI;
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return ConnectivityManager.TYPE_MOBILE;
            }
        }
        return -1;
    }

    public static boolean isNetWorkConnected(Context context) {
        if (context == null) {
            LogUtil.i(TAG, "isNetWorkConnected context is null");
            return false;
        }
        try {
            ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // Unlike getNetworkType, a Bluetooth network counts too, and the answer comes from
            // isConnected rather than isAvailable; other types fall through to false.
            if ((activeNetwork != null)
                && ((activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    || (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                    || (activeNetwork.getType() == ConnectivityManager.TYPE_BLUETOOTH))) {
                LogUtil.d(TAG, "isNetWorkConnected ,status = " + activeNetwork.isConnected());
                return activeNetwork.isConnected();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "isNetWorkConnected error." + e.toString());
        }
        return false;
    }

    public static boolean isWifiActive(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            // Only Wi-Fi is considered, so an active mobile network returns false.
            if ((info != null) && (info.getType() == ConnectivityManager.TYPE_WIFI)) {
                LogUtil.d(TAG, "isWifiActive ,status = " + info.isConnected());
                return info.isConnected();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "isWifiActive error. " + e.toString());
        }
        return false;
    }

    /**
     * if user login HiCloud
     *
     * @param context Context the context
     * @return the login status, -1 if it could not be determined
     */
    public static int isHiCloudLogin(Context context) {
        LogUtil.i(TAG, "isHiCloudLogin");
        // Below ability version 1101 the settings value is never read; from 1101 it is tried
        // first, and the provider is queried only when it yields INVALID_STATUS.
        boolean isSupport = isSupportSyncSwitchToSettings(context);
        if (!isSupport) {
            return queryHiCloudLogin(context);
        }
        int status = getHiCloudLoginStatus(context);
        // -1 here covers both a missing key and a failed read, so either one triggers the provider
        // query.
        if (INVALID_STATUS == status) {
            status = queryHiCloudLogin(context);
        }
        return status;
    }

    /**
     * query hi cloud login
     *
     * @param context the context
     * @return the status, -1:query failed, 1:login, 0:not login
     */
    private static int queryHiCloudLogin(Context context) {
        LogUtil.i(TAG, "queryHiCloudLogin");
        if (context == null) {
            LogUtil.e(TAG, "queryHiCloudLogin context is null");
            return -1;
        }
        // The login_status provider is tried first: 1 or 2 map to 1, and any other value except -1
        // maps to 0, so 2 returns 1 and 3 returns 0.
        int newStatus = queryNewHiCloudLogin(context);
        if (newStatus != -1) {
            if (1 == newStatus || 2 == newStatus) {
                return 1;
            }
            return 0;
        }
        // The login_user provider is asked only when that gives -1: a null cursor or no rows
        // yields 0, at least one row yields 1, and an exception yields -1.
        int status = 0;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(LONG_IN_USER_URI, null, null, null, null);
            if (cursor == null) {
                return status;
            }
            if (cursor.moveToNext()) {
                status = 1;
                LogUtil.i(TAG, "queryHiCloudLogin status: true");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "queryHiCloudLogin error: " + e.toString());
            status = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    private static int queryNewHiCloudLogin(Context context) {
        LogUtil.i(TAG, "queryNewHiCloudLogin");
        if (context == null) {
            LogUtil.e(TAG, "queryNewHiCloudLogin context is null");
            return -1;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(LONG_IN_URI, null, null, null, null);
            if (cursor == null) {
                LogUtil.e(TAG, "queryNewHiCloudLogin cursor is null");
                return -1;
            }
            // Reads the login_status column of the first row; the move's result is not checked, so
            // any exception from getInt is caught below and returned as -1.
            cursor.moveToPosition(0);
            int index = cursor.getColumnIndex("login_status");
            int status = cursor.getInt(index);
            LogUtil.i(TAG, "queryHiCloudLogin status: " + status);
            return status;
        } catch (Exception e) {
            LogUtil.e(TAG, "queryHiCloudLogin error: " + e.toString());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static int getNMDVersion(Context context) {
        LogUtil.i(TAG, "getNMDVersion");
        // Same order as isHiCloudLogin: settings first from ability version 1101, and the provider
        // query otherwise or when settings gives INVALID_STATUS.
        boolean isSupport = isSupportSyncSwitchToSettings(context);
        if (!isSupport) {
            return queryNMDVersion(context);
        }
        int nmdStatus = getNMDVersionFromSettings(context);
        if (INVALID_STATUS == nmdStatus) {
            nmdStatus = queryNMDVersion(context);
        }
        return nmdStatus;
    }

    private static int queryNMDVersion(Context context) {
        LogUtil.i(TAG, "queryNMDStatus");
        if (context == null) {
            LogUtil.e(TAG, "queryNMDStatus context is null");
            return -1;
        }
        Cursor cursor = null;
        ContentResolver contentResolver = context.getContentResolver();
        try {
            cursor = contentResolver.query(CLOUD_VERSION_URI, null, null, null, null);
            if (cursor == null) {
                LogUtil.e(TAG, "queryNMDStatus cursor is null");
                return -1;
            }
            // A stored -1 is mapped to 1 below, so -1 from this method can only mean a null cursor
            // or an exception.
            int status = INVALID_STATUS;
            // Reads the switchStatus column of the album version provider's first row.
            int index = cursor.getColumnIndex("switchStatus");
            cursor.moveToPosition(0);
            status = cursor.getInt(index);
            LogUtil.i(TAG, "queryNMDStatus status: " + status);
            // an invalid value from the provider is treated as version 1
            if (status == INVALID_STATUS) {
                return 1;
            } else {
                return status;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "queryNMDStatus error: " + e.toString());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static int getNMDVersionFromSettings(Context context) {
        if (context == null) {
            LogUtil.e(TAG, "getNMDVersionFromSettings context is null");
            return -1;
        }
        int nmdVersion = INVALID_STATUS;
        try {
            // A missing key gives INVALID_STATUS, and an exception leaves it in place, so both
            // make getNMDVersion fall back to the provider.
            nmdVersion =
                Settings.Secure.getInt(context.getContentResolver(), "hicloud_cloudPhoto_nmd", INVALID_STATUS);
        } catch (Exception e) {
            LogUtil.e(TAG, "getNMDVersionFromSettings error: " + e.toString());
        }
        LogUtil.i(TAG, "getNMDVersionFromSettings: " + nmdVersion);
        return nmdVersion;
    }

    /**
     * Is cloud photo switch on
     *
     * @param context the context
     * @return the switch status, -1 if it could not be determined
     */
    public static int isCloudPhotoSwitchOn(Context context) {
        LogUtil.i(TAG, "isCloudPhotoSwitchOn");
        // Same settings-then-provider order as isHiCloudLogin and getNMDVersion.
        boolean isSupport = isSupportSyncSwitchToSettings(context);
        if (!isSupport) {
            return querySwitchStatus(context);
        }
        int status = getCloudPhotoSwitchState(context);
        if (INVALID_STATUS == status) {
            status = querySwitchStatus(context);
        }
        return status;
    }

    /**
     * get switch status by query method
     *
     * @param context the context
     * @return the status, -1 if the query failed
     */
    private static int querySwitchStatus(Context context) {
        LogUtil.i(TAG, "querySwitchStatus");
        if (context == null) {
            LogUtil.e(TAG, "querySwitchStatus context is null");
            return -1;
        }
        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();
        try {
            cursor = cr.query(SWITCH_STATUS_URI, null, null, null, null);
            if (cursor == null) {
                LogUtil.e(TAG, "querySwitchStatus cursor is null");
                return -1;
            }
            int status = INVALID_STATUS;
            int index = cursor.getColumnIndex("switchStatus");
            cursor.moveToPosition(0);
            // Unlike queryNMDVersion, the stored value is returned as it is, so a stored -1 cannot
            // be told apart from a failed query.
            status = cursor.getInt(index);
            LogUtil.i(TAG, "querySwitchStatus status: " + status);
            return status;
        } catch (Exception e) {
            LogUtil.e(TAG, "querySwitchStatus error: " + e.toString());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns the raw settings value with no provider fallback; it is -1 when the context is null,
     * the key is absent or the read throws.
     */
    public static int getHiCloudLoginStatus(Context context) {
        if (context == null) {
            LogUtil.e(TAG, "getHiCloudLoginStatus context is null");
            return -1;
        }
        int status = INVALID_STATUS;
        try {
            status = Settings.Secure.getInt(context.getContentResolver(), "hicloud_login", INVALID_STATUS);
        } catch (Exception e) {
            LogUtil.e(TAG, "getHiCloudLoginStatus error: " + e.toString());
        }
        LogUtil.i(TAG, "getHiCloudLoginStatus: " + status);
        return status;
    }

    /**
     * Settings-only counterpart of isCloudPhotoSwitchOn; returns -1 on a null context, an absent
     * key or a read failure.
     */
    public static int getCloudPhotoSwitchState(Context context) {
        if (context == null) {
            LogUtil.e(TAG, "getCloudPhotoSwitchState context is null");
            return -1;
        }
        int switchStatus = INVALID_STATUS;
        try {
            switchStatus = Settings.Secure.getInt(context.getContentResolver(), "hicloud_cloudPhoto", INVALID_STATUS);
        } catch (Exception e) {
            LogUtil.e(TAG, "getCloudPhotoSwitchState error: " + e.toString());
        }
        LogUtil.i(TAG, "getCloudPhotoSwitchState: " + switchStatus);
        return switchStatus;
    }

    /**
     * check whether the hicloud ability version supports sync switch in settings
     *
     * @param context Context
     * @return true if the hicloud ability version is at least 1101
     */
    public static boolean isSupportSyncSwitchToSettings(Context context) {
        if (context == null) {
            LogUtil.e(TAG, "isSupportSyncSwitchToSettings context is null");
            return false;
        }
        boolean isSupport = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Reads the metadata of whichever drive package getSpecifiedPackageNameByPm picks, and
            // that call also fills the package cache.
            ApplicationInfo applicationInfo =
                packageManager.getApplicationInfo(
                    CommonUtil.getSpecifiedPackageNameByPm(context, "com.huawei.hidisk", "com.huawei.hidisk.tv"), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            int hiCloudSyncVersion = metaData.getInt("com.huawei.hicloud.ability.version", 0);
            LogUtil.i(TAG, "getHiCloudSyncVersion: " + hiCloudSyncVersion);
            // A package that is not installed, or one with no metadata, ends in the catch and
            // leaves false; a missing version key reads as 0, 1100 gives false and 1101 gives
            // true.
            if (hiCloudSyncVersion >= 1101) {
                isSupport = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getHiCloudSyncVersion: " + e.toString());
        }
        return isSupport;
    }

    /**
     * The next getSpecifiedPackageNameByPm looks again, e.g. after the cloud drive app was added or
     * removed.
     */
    public static void clearHidiskCachePackageName() {
        hidiskCachePackageName = null;
    }

    public static String getSpecifiedPackageNameByPm(Context context, String pkgName, String defaultPackageName) {
        if (!TextUtils.isEmpty(hidiskCachePackageName)) {
            return hidiskCachePackageName;
        }
        // A null context returns pkgName without caching it, so a later call with a context still
        // looks the name up.
        if (context == null) {
            LogUtil.w(TAG, "getSpecifiedPackageName error : context is null");
            return pkgName;
        }
        String targetPkgName = pkgName;
        try {
            // Chooses pkgName when it is installed and defaultPackageName otherwise, without
            // checking that the default is installed; either choice is cached.
            if (isAppInstalled(context, pkgName)) {
                LogUtil.w(TAG, "newPkgName installed,use new pkgName");
                targetPkgName = pkgName;
            } else {
                LogUtil.w(TAG, "use oldPkgName");
                targetPkgName = defaultPackageName;
            }
            hidiskCachePackageName = targetPkgName;
        } catch (Exception e) {
            LogUtil.e(TAG, "isApplicationAvailble exception : " + e.toString());
            // A failure returns pkgName and leaves the cache empty.
            return pkgName;
        }
        return targetPkgName;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            // getPackageInfo throws when the package is not found, which is reported as not
            // installed; any other exception also gives false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "isAppInstalled exception: " + e.toString());
            return false;
        }
    }

    public static String getMessageDetail(Message msg) {
        // 128 is only the builder's starting capacity; longer output grows it.
        StringBuilder sb = new StringBuilder(128);
        sb.append("msg.what=").append(msg.what);
        sb.append(", bundle=");
        // msg.obj must be null or a Bundle. With a null obj the output ends at "bundle=",
        // otherwise each entry is appended, as in "msg.what=3, bundle=a=1;b=x;".
        if (msg.obj != null) {
            Bundle bundle = (Bundle) msg.obj;
            for (String key : bundle.keySet()) {
                sb.append(key).append("=").append(bundle.get(key)).append(";");
            }
        }
        return sb.toString();
    }

    public static String getBundleDetail(Bundle bundle) {
        StringBuilder sb = new StringBuilder(128);
        if (bundle == null) {
            LogUtil.e(TAG, "bundle is null");
            return "";
        }
        // Entries follow keySet order, each written as key=value followed by a semicolon, so a
        // bundle holding a=1 yields "a=1;".
        for (String key : bundle.keySet()) {
            sb.append(key).append("=").append(bundle.get(key)).append(";");
        }
        return sb.toString();
    }
}
