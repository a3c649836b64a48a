package com.huawei.vision.server.dft;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;

/**
 * Gallery Dft Manager.
 *
 */
public class DftManager {
    private static boolean isCanPrintLog = false;
    private static boolean isDftEnabled = true;
    private static Context sContext = null;

    /**
     * Get isCanPrintLog.
     */
    public static boolean canPrintLog() {
        return isCanPrintLog;
    }

    /**
     * Set DFT context.
     *
     * @param context context
     */
    public static void setContext(Context context) {
        sContext = context;

        // without a context dft stays disabled
        if (sContext == null) {
            GalleryLog.i("DftManager", "dft is not enabled on this platform");
        }
    }

    /**
     * Get sContext.
     *
     * @return sContext
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * Step 1: checking environment; Step 2: upload.
     */
    public static void upload() {
        // Every uploader reads the stored context, so nothing is sent until setContext has been
        // given a non-null one.
        if (sContext == null) {
            return;
        }

        // Return codes are ignored here, so one uploader returning -2 does not skip the ones after
        // it.
        UsageUploader.upload(sContext);
        PerfUploader.upload();
        StabilityUploader.upload();
    }

    public static boolean dftEnabled() {
        return isDftEnabled;
    }
}
