/*
 * Holds constants for the HDR conversion feature: bundle keys, file suffixes, a special file-type
 * flag and a preference key. Its helpers decide whether the convert menu applies to a video and
 * map a final output path to its temporary path and back.
 */
package com.huawei.gallery.app.cuvahdrtrans;

import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.data.video.LocalVideo;

public class CuvaHdrTransUtils {
    public static final String TIME_STAMP_NAME = "_yyyyMMdd_HHmmss";
    public static final String KEY_CURRENT_ITEM = "key-current-item";
    public static final String TRANS_SUFFIXTRANS_SUF = "_SDR";
    /**
     * Appended to the output path while transcoding is in progress. Stripped by toOutputFilePath
     * when the finished file is renamed.
     */
    public static final String TRANS_TEMPORARY_SUF = ".SDR";
    public static final String KEY_CURRENT_MEDIASET = "key-current-mediaset";
    public static final String KEY_DATA_LOADER = "key-data-loader";
    public static final int SPECIAL_FILE_TYPE_CUVA_HDR_FLAG = 1000;
    public static final String KEY_FINISH_CALLBACK = "key-finish-callback";
    public static final String SP_CUVA_TRANS_TEMPORARY_FILEPATH = "cuva_trans_temporary_filepath";
    private static final String TAG = "CuvaHdrTransUtils";

    /**
     * Only GalleryVideo and LocalVideo items qualify. A GalleryMediaItem with a positive local
     * media id uses its own flag. Otherwise only a LocalVideo's flag counts, so a GalleryVideo
     * without a local id yields false.
     */
    public static boolean isCuvaTransMenuDisplay(MediaItem mediaItem) {
        if (!(mediaItem instanceof GalleryVideo) && !(mediaItem instanceof LocalVideo)) {
            return false;
        }
        if ((mediaItem instanceof GalleryMediaItem)) {
            GalleryMediaItem item = (GalleryMediaItem) mediaItem;
            if (item.getLocalMediaId() > 0) {
                return item.isCuvaHdr();
            }
        }
        return (mediaItem instanceof LocalVideo) && ((LocalVideo) mediaItem).isCuvaHdr();
    }

    /**
     * For example, "a.mp4" becomes "a.mp4.SDR".
     */
    public static String toTemporaryFilePath(String outputFilePath) {
        return outputFilePath + TRANS_TEMPORARY_SUF;
    }

    public static String toOutputFilePath(String outputFilePath) {
        // The check looks for ".SDR" anywhere past index 0, and the removal always drops the last
        // four characters. For example, "/d/v.mp4.SDR" becomes "/d/v.mp4". A path without ".SDR"
        // is returned unchanged.
        outputFilePath = outputFilePath.lastIndexOf(TRANS_TEMPORARY_SUF) > 0
                ? outputFilePath.substring(0, outputFilePath.length() - TRANS_TEMPORARY_SUF.length())
                : outputFilePath;
        return outputFilePath;
    }
}
