package com.huawei.gallery.phonestatus;

import android.content.Context;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.RemoteException;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.service.dreams.DreamServiceEx;

/**
 * Answers the phone-state questions that background jobs ask before they run: is the phone
 * charging, is the screen off or dreaming, is the battery high enough and the temperature low
 * enough. The overloads with a boolean log the answer when it is true; the others always log it.
 */
public class PhoneState {
    private static final String TAG = LogTags.getAppTag("PhoneState");
    private static final int BATTERY_OK_LEVEL = 50;
    private static final int INVALID_BATTERY_LEVEL = -1;

    private PhoneState() {
    }

    public static boolean isChargeIn(Context context) {
        return isChargeIn(context, true);
    }

    public static boolean isChargeIn(Context context, boolean isLog) {
        boolean charging = context != null && PowerStateReceiver.isCharging(context);
        log(isLog, "isChargeIn: " + charging);
        return charging;
    }

    public static boolean isScreenOff(Context context) {
        return isScreenOff(context, true);
    }

    public static boolean isScreenOff(Context context, boolean isLog) {
        if (context == null) {
            return false;
        }
        Object service = context.getSystemService(Context.POWER_SERVICE);
        boolean screenOff = (service instanceof PowerManager) && !((PowerManager) service).isInteractive();
        log(isLog, "isScreenOff: " + screenOff);
        return screenOff;
    }

    public static boolean isScreenDreaming(Context context) {
        return isScreenDreaming(context, true);
    }

    public static boolean isScreenDreaming(Context context, boolean isLog) {
        boolean dreaming = false;
        try {
            dreaming = context != null && DreamServiceEx.isDreaming();
        } catch (RemoteException e) {
            GalleryLog.error(TAG, "isScreenDreaming RemoteException");
        }
        log(isLog, "isScreenDreaming: " + dreaming);
        return dreaming;
    }

    public static boolean isChargeInAndScreenOff(Context context) {
        return isChargeIn(context, false) && isScreenOff(context, false);
    }

    /**
     * True when the battery is at least half full, or when charging.
     */
    public static boolean isBatteryLevelOk(Context context) {
        return isBatteryLevelOk(context, true);
    }

    public static boolean isBatteryLevelOk(Context context, boolean isLog) {
        int level = getBatteryLevelByService(context);
        boolean ok = level >= BATTERY_OK_LEVEL || (level != INVALID_BATTERY_LEVEL && isChargeIn(context, false));
        log(isLog, "isBatteryLevelOk: " + ok + ", level " + level);
        return ok;
    }

    public static boolean isTemperatureOk(Context context, boolean isLog) {
        boolean ok = GalleryThermalCallback.getsInstance().isTemperatureLevelOk();
        log(isLog, "isTemperatureOk: " + ok);
        return ok;
    }

    /**
     * The battery level in percent, or -1 when it cannot be read.
     */
    public static int getBatteryLevelByService(Context context) {
        if (context == null) {
            return INVALID_BATTERY_LEVEL;
        }
        Object service = context.getSystemService(Context.BATTERY_SERVICE);
        if (!(service instanceof BatteryManager)) {
            return INVALID_BATTERY_LEVEL;
        }
        return ((BatteryManager) service).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    private static void log(boolean isLog, String message) {
        if (isLog) {
            GalleryLog.debug(TAG, message);
        }
    }
}
