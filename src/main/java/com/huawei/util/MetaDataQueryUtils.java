/*
 * Reads integer feature flags that other installed apps publish in their manifest meta-data, so
 * the app can learn which features those apps support. Every public query goes through
 * queryIntInfoFromMetaData. That method returns a pair: the first value says whether the key was
 * actually found and read, and the second holds the value read or the default. Each public method
 * then reads the value in its own way. Two of them return a three-state pair, so callers can tell
 * "could not read" apart from "read and unsupported". The third collapses everything into a single
 * boolean. The class keeps no state between calls.
 */
package com.huawei.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Pair;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.SafeBundle;

public class MetaDataQueryUtils {
    private static final String TAG = LogTags.getAppTag(MetaDataQueryUtils.class.getSimpleName());

    private static final String CAMERA_PACKAGE_NAME = "com.huawei.camera";
    private static final String DDMP_PACKAGE_NAME = "com.huawei.hwddmp";
    private static final String HIDISK_PACKAGE_NAME = "com.huawei.hidisk";

    private static final String CAMERA_SETTINGS_SUPPORT_KEY = "huawei.camera.gps_switch";
    private static final String DDMP_SUPPORT_P2P_KEY = "p2pAbility";
    private static final String ALBUM_FEATURE_SWITCH = "albumFeatureSwitch";

    /**
     * This is a bit mask tested against the albumFeatureSwitch value, so any value with the lowest
     * bit set counts as supported; for example, 3 and 5 both count.
     */
    private static final int MOBILE_DATA_SYNC_SUPPORT = 0X01; // ALBUM_FEATURE_SWITCH valid mode

    /**
     * This value must match exactly, unlike the bit mask: 1 means supported, while 3 does not.
     */
    private static final int VALID_VALUE = 0x01;  // CAMERA_SETTINGS_SUPPORT_KEY/DDMP_SUPPORT_P2P_KEY value

    /**
     * Returns (true, value) only when the context, its PackageManager, the package, its meta-data
     * bundle and the key all exist. In every other case it returns (false, defaultValue),
     * including a missing package, which raises NameNotFoundException, and any other exception;
     * each failure is logged first.
     */
    private static Pair<Boolean, Integer> queryIntInfoFromMetaData(final Context context,
                                                                   final String packageName,
                                                                   final String metaDataKey,
                                                                   int defaultValue) {
        if (context == null) {
            GalleryLog.error(TAG, "queryStringInfoFromMetaData context null");
            return new Pair<Boolean, Integer>(false, defaultValue);
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                GalleryLog.error(TAG, "queryIntInfoFromMetaData manager null");
                return new Pair<Boolean, Integer>(false, defaultValue);
            }
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                GalleryLog.error(TAG, "queryIntInfoFromMetaData metaData null");
                return new Pair<Boolean, Integer>(false, defaultValue);
            }
            SafeBundle metaData = new SafeBundle(appInfo.metaData);
            // A bundle that lacks the key leaves the try block and reaches the final (false,
            // defaultValue) return.
            if (metaData.containsKey(metaDataKey)) {
                int resultValue = metaData.getInt(metaDataKey, defaultValue);
                GalleryLog.debug(TAG, "metaDataKey " + metaDataKey + " value " + resultValue);
                return new Pair<Boolean, Integer>(true, resultValue);
            }
        } catch (PackageManager.NameNotFoundException exception) {
            GalleryLog.error(TAG, "queryIntInfoFromMetaData NameNotFoundException " + metaDataKey);
        } catch (Exception exception) {
            GalleryLog.error(TAG, "queryIntInfoFromMetaData Exception " + metaDataKey);
        }
        return new Pair<Boolean, Integer>(false, defaultValue);
    }

    /**
     * Returns (false, false) when the flag could not be read, (true, true) when it equals 1, and
     * (true, false) for any other value, such as 0 or 2.
     */
    public static Pair<Boolean, Boolean> queryMetaDataSupportP2P(final Context context) {
        Pair<Boolean, Integer> executePair = queryIntInfoFromMetaData(
                context, DDMP_PACKAGE_NAME, DDMP_SUPPORT_P2P_KEY, 0);
        if (!executePair.first) {
            return new Pair<Boolean, Boolean>(false, false);
        }
        if (executePair.second == VALID_VALUE) {
            return new Pair<Boolean, Boolean>(true, true);
        }
        return new Pair<Boolean, Boolean>(true, false);
    }

    /**
     * A missing package, meta-data or key counts the same as a value other than 1: each gives
     * false.
     */
    public static boolean queryMetaDataSupportCameraSettings(final Context context) {
        Pair<Boolean, Integer> executePair = queryIntInfoFromMetaData(
                context, CAMERA_PACKAGE_NAME, CAMERA_SETTINGS_SUPPORT_KEY, 0);
        return executePair.first && (executePair.second == VALID_VALUE);
    }

    /**
     * Has the same three-state shape, but tests a bit instead of equality: a value of 5 gives
     * (true, true), while 2 gives (true, false).
     */
    public static Pair<Boolean, Boolean> queryMetaDataSupportMobileDataSync(final Context context) {
        Pair<Boolean, Integer> executePair = queryIntInfoFromMetaData(
                context, HIDISK_PACKAGE_NAME, ALBUM_FEATURE_SWITCH, 0);
        if (!executePair.first) {
            return new Pair<Boolean, Boolean>(false, false);
        }
        if ((executePair.second & MOBILE_DATA_SYNC_SUPPORT) != 0) {
            return new Pair<Boolean, Boolean>(true, true);
        }
        return new Pair<Boolean, Boolean>(true, false);
    }
}
