/*
 * Tells which process the code is running in by comparing the current process name with names
 * built from the app's package name. Process names come either from CommonUtils by pid or from
 * getProcessName, which uses Application.getProcessName on API 28 and above. Every method except
 * isMainProcess(Context) reads the package name from AppContext, so that context must be set
 * before they are called.
 */
package com.huawei.hvi.ability.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.huawei.hvi.ability.component.log.Logger;

/**
 * 进程判断工具类
 */
public final class ProcessJudgeUtils {
    private static final String TAG = "ProcessJudgeUtils";

    private static final String DMP_PROCESS = ":player";

    public static final String MINIAPP_PKG_NAME = "com.tencent.qqlivehuawei";

    private static final String YOUKU_DOWNLOAD_PROCESS = ":download";

    private ProcessJudgeUtils() {
    }

    /**
     * 当前进程是否主进程
     *
     * @return true：是主进程，false：非主进程
     */
    public static boolean isMainProcess() {
        int pid = android.os.Process.myPid();
        String processName = CommonUtils.getProcessName(pid);
        String packageName = AppContext.getContext().getPackageName();
        Logger.i(TAG, "ProcessName: " + processName + " packageName: " + packageName);
        // Only the process named exactly after the package counts; a process such as "pkg:player"
        // does not.
        return StringUtils.isEqual(processName, packageName);
    }

    /**
     * 当前进程是否主进程
     * @param  context Context
     * @return 是否主进程
     */
    public static boolean isMainProcess(Context context) {
        String processName = getProcessName();
        String packageName = context.getPackageName();
        Logger.i(TAG, "ProcessName: " + processName + " packageName: " + packageName);
        return StringUtils.isEqual(processName, packageName);
    }

    /**
     * 是否CP进程
     *
     * @return 当前进程是否CP进程
     */
    public static boolean isCpProcess() {
        // Same comparison as isMainProcess(Context), but the package name comes from AppContext.
        String processName = getProcessName();
        String packageName = AppContext.getContext().getPackageName();
        Logger.i(TAG, "ProcessName: " + processName + " packageName: " + packageName);
        return StringUtils.isEqual(processName, packageName);
    }

    /**
     * 是否到达Kac宿主的进程
     * @return 是否到达Kac宿主的进程
     */
    public static boolean isKacProcess() {
        String processName = getProcessName();
        String packageName = AppContext.getContext().getPackageName();
        // Matches "pkg.core" and "pkg.persistent" exactly, and any name starting with
        // "pkg.container", for example "pkg.container2".
        return StringUtils.isEqual(processName, packageName + ".core")
                || StringUtils.isEqual(processName, packageName + ".persistent")
                || processName.startsWith(packageName + ".container");
    }

    private static String getProcessName() {
        // Application.getProcessName exists only from API 28, so older versions look the name up
        // by pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        int pid = android.os.Process.myPid();
        return CommonUtils.getProcessName(pid);
    }

    /**
     * 当前是否小程序进程
     *
     * @param packageName 小程序包名
     * @return true：是小程序进程, false：非小程序进程
     */
    public static boolean isMiniAppProcess(String packageName) {
        int pid = android.os.Process.myPid();
        String processName = CommonUtils.getProcessName(pid);
        Logger.i(TAG, "ProcessName: " + processName + " packageName: " + packageName);
        // The caller supplies the expected process name, so this is a plain equality test against
        // the current process.
        return StringUtils.isEqual(processName, packageName);
    }

    /**
     * 是否为电视猫进程
     *
     * @return 当前进程是否电视猫进程
     */
    public static boolean isHiMovieProcess() {
        String packageName = AppContext.getContext().getPackageName();
        int pid = android.os.Process.myPid();
        String processName = CommonUtils.getProcessName(pid);
        Logger.i(TAG, "ProcessName: " + processName + " packageName: " + packageName);
        // 腾讯视频华为版包名下不视为该进程
        if (StringUtils.isEqual(MINIAPP_PKG_NAME, packageName)) {
            return false;
        }
        return StringUtils.isEqual(processName, packageName);
    }

    /**
     * 当前进程是否DMP进程
     *
     * @return true：是DMP进程，false：非DMP进程
     */
    public static boolean isDmpProcess() {
        int pid = android.os.Process.myPid();
        String processName = CommonUtils.getProcessName(pid);
        String packageName = getDmpProcessName();
        Logger.i(TAG, "ProcessName: " + processName + " packageName: " + packageName);
        return StringUtils.isEqual(processName, packageName);
    }

    /**
     * Dmp进程名称
     * @return Dmp进程名称
     */
    public static String getDmpProcessName() {
        // For package "com.example.app" this gives "com.example.app:player", the private process
        // name that isDmpProcess compares against.
        return AppContext.getContext().getPackageName() + DMP_PROCESS;
    }

    /**
     * 获取优酷下载进程名称
     * @return 优酷下载进程名称
     */
    public static String getYoukuProcessName() {
        // Appends ":download" to the package name in the same way as the DMP name.
        return  AppContext.getContext().getPackageName() + YOUKU_DOWNLOAD_PROCESS;
    }
}
