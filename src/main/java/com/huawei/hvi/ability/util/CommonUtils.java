package com.huawei.hvi.ability.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Process helpers.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    /**
     * The name of the running process with that pid, or "" when it is not found.
     */
    public static String getProcessName(int pid) {
        ActivityManager am = SystemUtils.getSysService(Context.ACTIVITY_SERVICE, ActivityManager.class);
        if (am == null) {
            return "";
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return "";
    }
}
