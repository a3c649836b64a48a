package com.android.gallery3d.util;

import com.android.gallery3d.dft.DftErrorCode;
import com.huawei.gallery.util.logutils.LogUtils;

/**
 * Reports a failure to make a region decoder for a file (the large image view then cannot tile
 * it), with the error code that the file and the exception point to.
 */
public final class RegionDecoderReporter {
    private static final String TAG = LogTags.getAppTag("RegionDecoderReporter");

    private RegionDecoderReporter() {
    }

    /**
     * Reports the failure; e may be null when the decoder just came back empty.
     */
    public static void reportRegionDecoderFail(BusinessRadar.BugType type, String filePath, Exception e) {
        int errorCode = DftErrorCode.getErrorCode(filePath, e);
        GalleryLog.warning(TAG, "region decoder failed, code " + errorCode + ": " + LogUtils.garbleFilePath(filePath));
        BusinessRadar.reportBug(type, errorCode, e == null ? null : e.getClass().getSimpleName());
    }
}
