/*
 * Wraps GalleryLog calls with a fixed tag and a per-instance prefix placed before every message.
 * The d, i, w and e families map to debug, info, warning and error, and the Throwable overloads
 * log only the exception message, not its stack trace. The ToDfs variants pass an event name
 * through to GalleryLog's DFS methods; in their three-argument forms the prefix goes before both
 * the detail tag and the message.
 */
package com.huawei.gallery.util.logutils;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.util.SystemPropertiesManager;

/**
 * 该类主要用来扩展日志信息的打印方式
 */
public final class MyPrinter {
    /**
     * Read once when the class loads, so later property changes are not seen.
     */
    public static final boolean IS_CLOUD_DEBUG_LOG_ENABLE =
            SystemPropertiesManager.getInstance().isSupportCloudLogOutput();

    private static final String DOT_STRING = ".";

    private static boolean sIsDFXLogCanPrint = false;

    private final String mTag;

    /**
     * Joined to each message with no separator, so a prefix must carry its own spacing.
     */
    private String mPre;

    public MyPrinter(String tag) {
        this(tag, "");
    }

    public MyPrinter(String tag, String pre) {
        mTag = tag;
        mPre = pre;
    }

    public void d(Throwable ex) {
        d(toString(ex));
    }

    public void d(String msg) {
        GalleryLog.debug(mTag, mPre + msg);
    }

    public void d(String msg, Throwable ex) {
        if (ex == null) {
            GalleryLog.debug(mTag, mPre + msg);
        } else {
            // The exception message is joined with a dot, so a null message appears as ".null".
            GalleryLog.debug(mTag, mPre + msg + DOT_STRING + ex.getMessage());
        }
    }

    public void d(boolean canPrint, String msg) {
        if (canPrint) {
            d(msg);
        }
    }

    public void debugToDfs(String event, String msg) {
        GalleryLog.debugToDfs(event, mTag, mPre + msg);
    }

    public void debugToDfs(String event, String tag, String msg) {
        GalleryLog.debugToDfs(event, mTag, mPre + tag, mPre + msg);
    }

    public void i(Throwable ex) {
        i(toString(ex));
    }

    public void i(String msg) {
        GalleryLog.info(mTag, mPre + msg);
    }

    public void i(boolean canPrint, String msg) {
        if (canPrint) {
            i(msg);
        }
    }

    public void i(String msg, Throwable ex) {
        if (ex == null) {
            GalleryLog.info(mTag, mPre + msg);
        } else {
            GalleryLog.info(mTag, mPre + msg + DOT_STRING + ex.getMessage());
        }
    }

    public void info(String msg) {
        GalleryLog.info(mTag, mPre + msg);
    }

    public void infoToDfs(String event, String msg) {
        // Defaults to forcing, so the two-argument form passes isForce as true.
        infoToDfs(event, msg, true);
    }

    public void infoToDfs(String event, String msg, boolean isForce) {
        GalleryLog.infoToDfs(event, mTag, mPre + msg, isForce);
    }

    public void infoToDfs(String tag, String detail, String msg) {
        GalleryLog.infoToDfs(tag, mTag, mPre + detail, mPre + msg);
    }

    public void w(Throwable ex) {
        w(toString(ex));
    }

    public void w(String msg) {
        GalleryLog.warning(mTag, mPre + msg);
    }

    public void w(String msg, Throwable ex) {
        // Unlike the other two-argument forms, this puts the exception message on its own line; ex
        // must not be null because toString reads its message.
        GalleryLog.warning(mTag, mPre + msg + System.lineSeparator() + toString(ex));
    }

    public void warnToDfs(String event, String msg) {
        GalleryLog.warnToDfs(event, mTag, mPre + msg);
    }

    public void warnToDfs(String event, String tag, String msg) {
        GalleryLog.warnToDfs(event, mTag, mPre + tag, mPre + msg);
    }

    public void e(Throwable ex) {
        e(toString(ex));
    }

    public void e(String msg, Throwable ex) {
        if (ex == null) {
            GalleryLog.error(mTag, mPre + msg);
        } else {
            GalleryLog.error(mTag, mPre + msg + DOT_STRING + ex.getMessage());
        }
    }

    public void e(String msg) {
        GalleryLog.error(mTag, mPre + msg);
    }

    public void errorToDfs(String event, String msg) {
        // Always passes true as the last argument, like the two-argument infoToDfs.
        GalleryLog.errorToDfs(event, mTag, mPre + msg, true);
    }

    public void errorToDfs(String event, String tag, String msg) {
        GalleryLog.errorToDfs(event, mTag, mPre + tag, mPre + msg);
    }

    public void printDFXLog(String msg) {
        if (sIsDFXLogCanPrint) {
            GalleryLog.error(mTag, msg);
        }
    }

    public static void doNothing() { }

    private String toString(Throwable ex) {
        return ex.getMessage();
    }
}
