/*
 * Reads from the system settings table whether the user's smart charging feature is on. The two
 * public constants are not used inside this class.
 */
package com.huawei.gallery.phonestatus;

import android.content.Context;
import android.provider.Settings;

import com.android.gallery3d.util.GalleryLog;

public class SmartChargeManager {
    public static final String SYSTEM_MANAGER_PERMISSION = "com.huawei.systemmanager.permission.ACCESS_INTERFACE";
    public static final String SMART_CHARGING_CHANGE = "com.huawei.smartcharge.ACTION_IS_SMART_CHARGING_CHANGE";

    private static final String KEY_SMART_CHARGE_STATE = "UserSmtChgState";
    private static final String TAG = "SmartChargeManager";
    private static final int FEATURE_OFF = 0;
    private static final int FEATURE_ON = 1;

    /**
     * Private constructor, because the class offers only static members.
     */
    private SmartChargeManager() {

    }

    public static boolean isSmartCharging(Context context) {
        if (context == null) {
            GalleryLog.error(TAG, "isSmartCharging() context is null");
            return false;
        }
        int state;
        try {
            // getInt without a default throws SettingNotFoundException when the key is absent.
            // That case and any other failure fall back to off.
            state = Settings.System.getInt(context.getContentResolver(), KEY_SMART_CHARGE_STATE);
            GalleryLog.debug(TAG, "isSmartCharging() is smart charging: " + state);
        } catch (Settings.SettingNotFoundException e) {
            GalleryLog.error(TAG, "isSmartCharging() Settings.SettingNotFoundException");
            state = FEATURE_OFF;
        } catch (NumberFormatException e) {
            GalleryLog.error(TAG, "isSmartCharging() NumberFormatException");
            state = FEATURE_OFF;
        } catch (Exception e) {
            GalleryLog.error(TAG, "isSmartCharging() unknown exception");
            state = FEATURE_OFF;
        }
        // Only a stored value of 1 counts as on; 0, any other number, or a failed read gives
        // false.
        return state == FEATURE_ON;
    }
}
