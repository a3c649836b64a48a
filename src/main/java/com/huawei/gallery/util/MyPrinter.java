/*
 * Logger bound to one tag and an optional prefix that forwards each call to GalleryLog at debug,
 * info, warning or error level. The throwable overloads append only the throwable's message, not
 * its stack trace.
 */
package com.huawei.gallery.util;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;

public final class MyPrinter {
    public static final boolean IS_CLOUD_DEBUG_LOG_ENABLE = GalleryUtils.IS_SUPPORT_CLOUD_LOG_OUTPUT;
    /**
     * Shared by all instances; printDFXLog logs only while it is true.
     */
    private static boolean sIsDFXLogCanPrint = false;
    private final String mTag;
    private String mPre;

    public MyPrinter(String iTag, String iPre) {
        this.mTag = iTag;
        this.mPre = iPre;
    }

    public MyPrinter(String iTag) {
        this.mTag = iTag;
        this.mPre = "";
    }

    public void d(Throwable e) {
        this.d(toString(e));
    }

    public void d(String msg) {
        GalleryLog.d(this.mTag, this.mPre + msg);
    }

    /**
     * Example: msg "load" with a throwable message "timeout" logs "load.timeout" after the prefix.
     */
    public void d(String msg, Throwable e) {
        if (e == null) {
            GalleryLog.d(this.mTag, this.mPre + msg);
        } else {
            GalleryLog.d(this.mTag, this.mPre + msg + "." + e.getMessage());
        }
    }

    public void i(String msg) {
        GalleryLog.i(this.mTag, this.mPre + msg);
    }

    /**
     * Logs at info level only when recoder is true.
     */
    public void i(boolean recoder, String msg) {
        if (recoder) {
            this.i(msg);
        }
    }

    public void w(String msg) {
        GalleryLog.w(this.mTag, this.mPre + msg);
    }

    public void w(String msg, Throwable e) {
        // e must not be null here, because toString dereferences it.
        GalleryLog.w(this.mTag, this.mPre + msg + System.lineSeparator() + toString(e));
    }

    public void e(String msg) {
        GalleryLog.e(this.mTag, this.mPre + msg);
    }

    public void e(String msg, Throwable e) {
        if (e == null) {
            GalleryLog.e(this.mTag, this.mPre + msg);
        } else {
            GalleryLog.e(this.mTag, this.mPre + msg + "." + e.getMessage());
        }
    }

    public void printDFXLog(String msg) {
        if (sIsDFXLogCanPrint) {
            // DFX messages go out at error level and without the prefix.
            GalleryLog.e(this.mTag, msg);
        }
    }

    private String toString(Throwable e) {
        return e.getMessage();
    }
}
