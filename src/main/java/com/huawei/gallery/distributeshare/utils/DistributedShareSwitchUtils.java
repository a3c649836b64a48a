/*
 * Reports whether the distributed sharing switch is on, and reacts when it turns off or on. On
 * home-vision products the state comes from a secure setting. On other products it comes from a
 * content provider call, or is taken as on for newer system versions. Both paths write one shared
 * cached state, which later calls return until a caller asks for a refresh. Switching off stops
 * the sync service and removes distributed data once, recording that in a preference flag;
 * switching on clears the flag.
 */
package com.huawei.gallery.distributeshare.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.android.gallery3d.util.EmuiHelper;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.distributeshare.DistributedDataSdkHelper;
import com.huawei.gallery.distributeshare.DistributedDataSyncHelper;
import com.huawei.gallery.distributeshare.DistributedDataSyncService;
import com.huawei.gallery.distributeshare.settings.SettingsUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.ProductShape;

public class DistributedShareSwitchUtils {
    public static final Uri SWITCH_URI =
            Uri.parse("content://com.huawei.controlcenter.SwitchProvider");
    private static final MyPrinter LOG =
            new MyPrinter(LogTags.getDistributeSharedTag("Data_Switch"));

    private static final int OFF = 0;
    private static final int ON = 1;
    private static final int INVALID = -1;
    /**
     * Cached switch state shared by the personal and home queries. It stays INVALID until the
     * first query that has a context, and is ON or OFF after that.
     */
    private static int sState = INVALID;

    /**
     * Preference flag set to true once distributed data has been removed and set to false when the
     * switch comes back on, so removal runs at most once per off period.
     */
    private static final String DISTRIBUTED_SHARE_SWITCH_OFF_KEY = "distributed_share_switch_off_key";
    private static final String HOME_SWITCH_KEY = "collaborationSwitch"; // 分布式相册开关
    private static final String METHOD = "checkControlSwitch";
    private static final String KEY = "isSwitchOn";

    private static DistributedSwitchObserver sObserver;

    private DistributedShareSwitchUtils() {
    }

    /**
     * On non-home devices this also requires the gallery's own preference from SettingsUtils,
     * while isMainControlSwitchOn checks the system switch alone. Home devices ignore that
     * preference.
     */
    public static boolean isSwitchOn() {
        if (ProductShape.isHomeVision()) {
            return isHomeDeviceSwitchOn();
        }
        return isPersonalDeviceSwitchOn() && SettingsUtils.getSharePreferenceValue(GalleryUtils.getContext());
    }

    public static boolean isMainControlSwitchOn() {
        if (ProductShape.isHomeVision()) {
            return isHomeDeviceSwitchOn();
        }
        return isPersonalDeviceSwitchOn();
    }

    public static boolean isMainControlSwitchOn(Context context, boolean refresh) {
        if (ProductShape.isHomeVision()) {
            return isHomeDeviceSwitchOn(context, refresh);
        }
        return isPersonalDeviceSwitchOn(context, refresh);
    }

    private static boolean isPersonalDeviceSwitchOn() {
        return isPersonalDeviceSwitchOn(null, false);
    }

    /**
     * Returns the cached value unless refresh is true or nothing is cached yet. Newer system
     * versions count as on without a query. Otherwise the provider's checkControlSwitch result
     * decides through its isSwitchOn boolean. A null bundle, a SecurityException or an
     * IllegalArgumentException all store OFF. A null context with no gallery context returns false
     * and leaves the cache unchanged.
     */
    private static boolean isPersonalDeviceSwitchOn(Context context, boolean refresh) {
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        if (context == null) {
            return false;
        }
        if (!refresh && sState != INVALID) {
            return sState == ON;
        }
        if (EmuiHelper.isVersionGreaterThanHos20()) {
            LOG.i("version >= harmonyos 2.0, state is always positive");
            sState = ON;
            return true;
        }
        try {
            Bundle bundle = context.getContentResolver().call(SWITCH_URI, METHOD, null, null);
            if (bundle != null) {
                sState = bundle.getBoolean(KEY) ? ON : OFF;
                LOG.i("personal distributed switch " + sState);
                return sState == ON;
            }
        } catch (SecurityException e) {
            LOG.e("query personal distributed switch state SecurityException");
        } catch (IllegalArgumentException e) {
            LOG.e("query personal distributed switch state IllegalArgumentException");
        }
        sState = OFF;
        LOG.i("personal distributed switch " + sState);
        return sState == ON;
    }

    private static boolean isHomeDeviceSwitchOn() {
        return isHomeDeviceSwitchOn(null, false);
    }

    /**
     * Uses the same caching as the personal query but reads the collaborationSwitch secure
     * setting. Only the value 1 means ON; any other value, a missing setting or any exception
     * stores OFF.
     */
    private static boolean isHomeDeviceSwitchOn(Context context, boolean refresh) {
        if (context == null) {
            context = GalleryUtils.getContext();
        }
        if (context == null) {
            return false;
        }
        if (!refresh && sState != INVALID) {
            return sState == ON;
        }
        try {
            if (Settings.Secure.getInt(context.getContentResolver(), HOME_SWITCH_KEY) == 1) {
                sState = ON;
            } else {
                sState = OFF;
            }
            LOG.i("home distributed switch " + sState);
            return sState == ON;
        } catch (Settings.SettingNotFoundException e) {
            LOG.e("query home switch SettingNotFoundException");
        } catch (Exception e) {
            LOG.e("query home switch exception");
        }
        sState = OFF;
        LOG.i("home distributed switch " + sState);
        return sState == ON;
    }

    /**
     * Synchronized so that concurrent callers create at most one observer, and it is never
     * replaced. Personal devices on newer versions skip registration because their state is
     * reported as always on.
     */
    public synchronized static void registerDistributedSwitchObserver(Context context) {
        if (context == null || sObserver != null ) {
            return;
        }
        if (!ProductShape.isHomeVision() && EmuiHelper.isVersionGreaterThanHos20()) {
            LOG.i("no need to register distributed switch observer");
            return;
        }
        LOG.i("register distributed switch observer");
        sObserver = new DistributedSwitchObserver(context, new Handler(Looper.getMainLooper()));
        sObserver.register();
    }

    /**
     * Stops the sync service on every call. Data is removed only if the cleared flag is not yet
     * set, and the flag is set afterwards, so a repeated off call skips the removal.
     */
    public static void onDistributedShareOff() {
        LOG.i("onDistributedShareOff");
        DistributedDataSyncService.getInstance().stopAsyncService();
        if (isDistributedDataCleared()) {
            LOG.i("data cleared, no need clear again");
            return;
        }
        DistributedDataSdkHelper.getsInstance().removeDistributedData(
                DistributedDataSdkHelper.getsInstance().getGroupId(), 0);
        DistributedDataSyncHelper.resetDistributedData();
        SharedPreferenceUtils.setPreferenceValue(DISTRIBUTED_SHARE_SWITCH_OFF_KEY, true);
    }

    /**
     * Clears the flag first so that a later switch-off removes data again.
     */
    public static void onDistributedShareOn() {
        LOG.i("onDistributedShareOn");
        SharedPreferenceUtils.setPreferenceValue(DISTRIBUTED_SHARE_SWITCH_OFF_KEY, false);
        if (DistributedDataSdkHelper.getsInstance().checkConnection()) {
            DistributedDataSdkHelper.getsInstance().registerDataListener();
        }
    }

    /**
     * Returns true only when it actually ran the removal.
     */
    public static boolean clearDistributedDataWhenSwitchOff() {
        if (!isClearDistributedData()) {
            return false;
        }
        DistributedShareSwitchUtils.onDistributedShareOff();
        return true;
    }

    public static boolean isClearDistributedData() {
        // The cleared flag is checked first, so the switch is not queried at all once data is
        // already cleared.
        boolean isClear = !isDistributedDataCleared() && !isSwitchOn();
        LOG.i("isClearDistributedData " + isClear);
        return isClear;
    }

    private static boolean isDistributedDataCleared() {
        return SharedPreferenceUtils.getPreferenceBooleanValue(DISTRIBUTED_SHARE_SWITCH_OFF_KEY);
    }
}
