/*
 * Sends SDK log output to android.util.Log under the single tag "HmtpSdkLog" and prefixes each
 * message with the caller's tag as "tag:msg". Error, warning and info lines are always written,
 * while debug lines depend on a detail-log flag computed once when the class loads.
 */
package com.huawei.hwddmp.dfilesdk;

import android.util.Log;

import java.lang.reflect.Field;

public class HmtpSdkLog {
    private static final String TAG = "HmtpSdkLog";
    /**
     * Set once in the static block and left false when the reflected Log fields are absent, which
     * turns d() into a no-op.
     */
    private static boolean sIsHwDetailLog;
    static {
        try {

            // Both fields are read reflectively as static booleans on Log, so getBoolean(null)
            // needs no instance. Detail logging is on when HWINFO is true, or when HWModuleLog is
            // true and INFO is loggable for this class's tag.
            Field hwModuleLogLevel = Log.class.getField("HWModuleLog");
            Field hwInfo = Log.class.getField("HWINFO");
            boolean hwinfoLevel = hwInfo.getBoolean(null);
            boolean hwModuleLogLevelBoolean = hwModuleLogLevel.getBoolean(null);
            sIsHwDetailLog = hwinfoLevel || (hwModuleLogLevelBoolean && Log.isLoggable(TAG, Log.INFO));
            e(TAG, "sIsHwDetailLog:" + sIsHwDetailLog + " HwModuleDebug:" + hwModuleLogLevelBoolean);
        } catch (IllegalArgumentException e) {
            e(TAG, "error:getLogField--IllegalArgumentException" + e.getMessage());
        } catch (IllegalAccessException e) {
            e(TAG, "error:getLogField--IllegalAccessException" + e.getMessage());
        } catch (NoSuchFieldException e) {
            e(TAG, "error:getLogField--NoSuchFieldException" + e.getMessage());
        }

    }

    private HmtpSdkLog() {
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + ":" + msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(TAG, tag + ":" + msg, e);
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, tag + ":" + msg);
    }

    public static void w(String tag, String msg, Throwable e) {
        Log.w(TAG, tag + ":" + msg, e);
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, tag + ":" + msg);
    }

    public static void i(String tag, String msg, Throwable e) {
        Log.i(TAG, tag + ":" + msg, e);
    }

    public static void d(String tag, String msg) {
        if (sIsHwDetailLog) {
            Log.d(TAG, tag + ":" + msg);
        }
    }

    public static void s(String tag,String msg){

    }

    public static void d(String tag, String msg, Throwable e) {
        if (sIsHwDetailLog) {
            Log.d(TAG, tag + ":" + msg, e);
        }
    }
}
