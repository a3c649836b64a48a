package com.huawei.gallery.app;

import android.os.Looper;
import android.os.Process;

import com.android.gallery3d.util.GalleryLog;

/**
 * CrashHandler to handle the Exception of the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static final int STATUS = 10;

    // single instance.
    private static CrashHandler sInstance = new CrashHandler();

    // system default exception handle.
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    /**
     * @return the single instance of CrashHandler.
     */
    public static CrashHandler getInstance() {
        return sInstance;
    }

    /**
     * init the crash handler, set system default exception handler.
     */
    public void init() {
        // Keeps the handler that was in place before, so other crashes are still passed to it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // An exception off the main thread with any frame mentioning "gms" is dropped. It neither
        // reaches the earlier handler nor ends the process.
        if (thread != Looper.getMainLooper().getThread() && isGoogleThreadCause(ex)) {
            return;
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, the process ends itself, with exit status 10 as a fallback.
            Process.killProcess(Process.myPid());
            System.exit(STATUS);
        }
    }

    private boolean isGoogleThreadCause(Throwable ex) {
        // Only logged; this has no effect on the result.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            GalleryLog.debug(TAG, "Thread is main.");
        }

        if (ex == null) {
            GalleryLog.debug(TAG, "ex is null.");
            return false;
        }
        StackTraceElement[] elements = ex.getStackTrace();
        for (StackTraceElement element : elements) {
            // Plain substring match on the whole frame text: class, method and file names.
            if (element != null && element.toString().contains("gms")) {
                GalleryLog.debug(TAG, "trace = " + element.toString());
                return true;
            }
        }
        return false;
    }
}
