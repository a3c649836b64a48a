/*
 * Writes debug log lines that start with a fixed "debugging " marker. On first use it reads the
 * dev-version switch from GalleryUtils once a context is available. When the switch is on,
 * debugLog writes the full text. When it is off, debugLog writes only the hashCode of the info,
 * and only if printHash is set. Initialisation is lazy and is retried on each call until a context
 * exists.
 */
package com.huawei.huava.util;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;

/**
 * 调测专用日志：此工具用于打印纯调测用的日志，打印的日志前面会有debugging修饰，方便过滤，对应的静态方法内会进行调测开关的判断，
 * 只有开发版本才会打印完整信息，其他版本按需打印信息的hash，便于维护及排查问题方便。
 */
public class DebugLogger {
    private static final String TAG = LogTags.getAppTag("DebugLogger");
    private static final String DEBUGGING_TAG = "debugging ";
    private static boolean sDebugSwitchOn = false;
    private static boolean sInitiated = false;

    private DebugLogger() {
    }

    /**
     * Synchronized so that concurrent first calls do not both read the switch. Leaving sInitiated
     * false when the context is null makes a later call retry.
     */
    private static synchronized void init() {
        if (sInitiated) {
            return;
        }
        if (GalleryUtils.getContext() == null) {
            GalleryLog.error(TAG, "context is null");
            return;
        }
        sDebugSwitchOn = GalleryUtils.isDevVersion();
        sInitiated = true;
    }

    /**
     * 在特定的场景下怀疑接口还有调用，但不确认
     * @param tag tag
     * @param methodName 日志所在方法
     * @param info 调测关键信息
     * @param printHash 当前需求是否需要打印hash
     */
    public static void debugLog(String tag, String methodName, String info, boolean printHash) {
        if (!sInitiated) {
            init();
        }
        if (!sDebugSwitchOn) {
            if (printHash) {
                debugHashLog(tag, methodName, info);
            }
        } else {
            GalleryLog.debug(tag, DEBUGGING_TAG + methodName + "() " + info);
        }
    }

    public static void debugHashLog(String tag, String methodName, String info) {
        // A null info logs nothing and returns before initialisation is tried.
        if (info == null) {
            return;
        }
        if (!sInitiated) {
            init();
        }
        GalleryLog.debug(tag, DEBUGGING_TAG + methodName + "() " + info.hashCode());
    }

    /**
     * 获取类名加hash
     * @param object 调测目标对象
     * @return 返回类名加hash的string
     */
    public static String getObjectInfo(Object object) {
        // For example, a String gives "String@" followed by its hashCode in hex.
        return object == null ? "null" : object.getClass().getSimpleName() +
                "@" + Integer.toHexString(object.hashCode());
    }
}
