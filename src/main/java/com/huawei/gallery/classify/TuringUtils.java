/*
 * Helpers for the local classification service: decoding a size-bounded thumbnail for classifying,
 * checking whether the service package is installed, and starting that service.
 */
package com.huawei.gallery.classify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.utils.DecodeUtils;
import com.android.gallery3d.util.DrmUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.logutils.MyPrinter;

public class TuringUtils {
    public static final String TURING_SERVICE_PKG_NAME = "com.huawei.vision.server";
    private static final String TAG = LogTags.getAppTag("TuringUtils");
    private static final MyPrinter LOG = new MyPrinter(TAG);

    private static final float CLASSIFY_PIC_SCALING = 0.25f;
    private static final int CLASSIFY_MIN_SIZE = 1080;
    private static final int CLASSIFY_MAX_SIZE = 2560;

    private static final String ACTION_START_TURING = "com.huawei.vision.service";

    private TuringUtils() {
    }

    /**
     * Decodes as ARGB_8888 and switches the options to DRM mode for DRM files. It then delegates
     * with bounds of 1080 and 2560 and a scale of 0.25.
     */
    public static Bitmap decodeThumbnail(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        if (DrmUtils.isDrmFile(filePath)) {
            DrmUtils.inDrmMode(options);
        }

        return DecodeUtils.decodeThumbnail(filePath, options, CLASSIFY_MIN_SIZE, CLASSIFY_MAX_SIZE,
                CLASSIFY_PIC_SCALING);
    }

    public static boolean isSupportLocalClassify(Context context) {
        return Utils.isPackagesExist(context, TURING_SERVICE_PKG_NAME);
    }

    /**
     * Does nothing for a null context or when the package is not installed. Otherwise it starts
     * the service through an intent that names both the package and the action.
     */
    public static void startTuringService(Context context) {
        if (context == null) {
            return;
        }
        if (!isSupportLocalClassify(context)) {
            LOG.d("Failed to Find Turing Package");
            return;
        }
        Intent intent = new Intent();
        intent.setPackage(TURING_SERVICE_PKG_NAME);
        intent.setAction(ACTION_START_TURING);
        context.startService(intent);
        LOG.d("Start Turing Service");
    }
}
