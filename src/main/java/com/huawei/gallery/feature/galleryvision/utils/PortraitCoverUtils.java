/*
 * Checks once whether the HiAI face detector is available and caches the answer in a static flag
 * that later callers read. initWhetherSupportPortraitCoverSelection must run first; until then
 * isSupportPortraitCoverSelection reports false.
 */
package com.huawei.gallery.feature.galleryvision.utils;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.hiai.vision.face.FaceDetector;
import com.huawei.hiai.vision.visionkit.face.FaceDetectConfiguration;

/**
 * PortraitCoverUtils
 */
public class PortraitCoverUtils {
    private static final String TAG = LogTags.getPhotoMore(PortraitCoverUtils.class
            .getSimpleName());

    // Judging whether support selecting the portrait photo as people album cover
    private static boolean sIsSupportPortraitCoverSelection = false;

    private PortraitCoverUtils(){

    }

    /**
     * Plain static read with no synchronization; it reflects only the most recent init call.
     */
    public static boolean isSupportPortraitCoverSelection() {
        return sIsSupportPortraitCoverSelection;
    }

    /**
     * initWhetherSupportPortraitCoverSelection
     * @param context context used to create the face detector
     */
    public static void initWhetherSupportPortraitCoverSelection(Context context) {
        FaceDetectConfiguration config = new FaceDetectConfiguration
                .Builder()
                .setProcessMode(1).build();
        config.setFaceType(1);
        FaceDetector faceDetector = new FaceDetector(context);
        faceDetector.setConfiguration(config);
        // The availability code is also logged under VISION_SERVICE, and any value other than 0
        // leaves the flag false.
        int result = faceDetector.getAvailability();
        GalleryLog.debugToDfs("VISION_SERVICE", TAG, "faceDetector.getAvailability()="
                + result);
        // availability 0 means the detector is usable
        sIsSupportPortraitCoverSelection = (result == 0);
        // Releases the detector right after the check, so each call creates and frees its own
        // instance, and only the cached flag outlives it.
        faceDetector.release();
    }

}
