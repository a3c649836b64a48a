/*
 * Decides whether location-based story features may run. It checks the installed map feature
 * package's version against a minimum, filters out locations whose category is on an exclude list,
 * and requires map readiness, the user's network-use setting and a live connection. The package
 * version is looked up on the first call to isMatchHwMapFeature and kept in a volatile static
 * field for later calls. A lookup that yields 0 is the one case that is repeated on the next call.
 */
package com.huawei.gallery.util;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GallerySettingsUtils;
import com.huawei.gallery.feature.map.MapsBundleFeatureWrapper;
import com.huawei.gallery.media.LocationInfo;
import com.huawei.gallery.photoshare.utils.NetworkUtils;

import java.util.Arrays;

public class LocationStoryUtils {

    /**
     * Categories are compared by exact string equality with LocationInfo's big category here and
     * its mid category in the array below.
     */
    private static final String[] EXCLUDE_BIG_CATEGORY = {"商务住宅"};
    private static final String[] EXCLUDE_MID_CATEGORY = {"娱乐场所", "过境口岸"};

    public static final int LOCATION_STORY_RENAME_SUCCESSED = 1;
    public static final int LOCATION_STORY_RENAME_FAILED = 0;

    public static final int NEW_STORY_RENAME = 1;
    public static final int OLD_STORY_RENAME = 0;

    private static final String TAG = "LocationStoryUtils";

    private static final long INVALID_VERSION_NUM = -1;

    /**
     * isMatchHwMapFeature compares the package's long version code against this value: 120000305
     * fails and 120000306 passes.
     */
    private static final long MIN_MATCH_HWMAPFEATURE_VERSION = 120000306;

    private static final String MAP_FEATURE_PACKAGE_NAME = "com.huawei.featurelayer.sharedfeature.map";

    /**
     * 0 means not yet looked up. A failed lookup stores -1, which is non-zero, so it stays cached
     * and is not retried in this process.
     */
    private static volatile long sHwMapFeatureVersion;

    private LocationStoryUtils() {}

    /**
     * Returns the long version code of the map feature package, or -1 when the context is null or
     * the package is not installed.
     */
    private static long getHwMapFeatureVersionNum(Context context) {
        if (context == null) {
            GalleryLog.error(TAG, "getHwMapFeatureVersionNum: context is null");
            return INVALID_VERSION_NUM;
        }

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(MAP_FEATURE_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException exception) {
            GalleryLog.error(TAG, "getHwMapFeatureVersionNum: HwMapFeature Not Found");
        }
        return packInfo != null ? packInfo.getLongVersionCode() : INVALID_VERSION_NUM;
    }

    public static boolean isMatchHwMapFeature(Context context) {
        if (sHwMapFeatureVersion == 0) {
            sHwMapFeatureVersion = getHwMapFeatureVersionNum(context);
        }
        GalleryLog.debug(TAG, "HwMapFeature VersionNum = " + sHwMapFeatureVersion);
        // A cached -1 is below the minimum, so a missing package or a null context gives false.
        return sHwMapFeatureVersion >= MIN_MATCH_HWMAPFEATURE_VERSION;
    }

    /**
     * Returns true, meaning exclude, for a null location. Returns false when both categories are
     * empty. Otherwise returns true if either category matches its own list. Example: an empty big
     * category with a mid category equal to one of the two mid entries gives true.
     */
    public static boolean isContainExcludeCategory(LocationInfo locationInfo) {
        if (locationInfo == null) {
            return true;
        }
        String bigCategory = locationInfo.getBigCategory();
        String midCategory = locationInfo.getMidCategory();
        GalleryLog.debug(TAG, "clusteredLocation bigCategory is " + bigCategory + ", midCategory is " + midCategory);
        if (TextUtils.isEmpty(bigCategory) && TextUtils.isEmpty(midCategory)) {
            return false;
        }
        return Arrays.asList(EXCLUDE_BIG_CATEGORY).contains(bigCategory) ||
                Arrays.asList(EXCLUDE_MID_CATEGORY).contains(midCategory);
    }

    public static boolean isLocationAnalyzePermissible(Application application) {
        if (application == null) {
            GalleryLog.error(TAG, "the application is null.");
            return false;
        }
        boolean isMapready = MapsBundleFeatureWrapper.getInstanceInAppProcess(application).isMapReady(application);
        GalleryLog.debug(TAG, "isMapReady : " + isMapready);
        // All three must hold, and they are checked in order, stopping at the first false: map
        // readiness, then the user's network-use setting, then connectivity.
        return isMapready
                && GallerySettingsUtils.getUseNetworkValue(application)
                && NetworkUtils.isNetworkConnected(application);
    }
}
