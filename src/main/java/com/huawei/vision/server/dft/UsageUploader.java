/*
 * Sends a daily usage event with backlog counts from the vision database. upload first checks the
 * 24-hour gate in DftUtils. uploadInternal then refreshes the counts into the dft shared
 * preferences and opens an event stream. It copies each positive stored count and the first number
 * of each stored top label into the stream, sends it, zeroes the stored values and records the
 * upload time. KEY_LIST names the preference keys read and EVENT_KEY_LIST the event parameter at
 * the same index, so the two lists must stay aligned.
 */
package com.huawei.vision.server.dft;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.wrapper.HwLogExceptionWrapperUtils;
import com.huawei.android.util.IMonitorEx;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.database.LocalClassifyTableOperateHelper;
import com.huawei.vision.server.classify.source.VideoDbSource;
import com.huawei.vision.server.common.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * upload usage data through the dft event stream
 */
public class UsageUploader {
    private static final String TAG = "UsageUploader";

    /**
     * Preference key holding top labels as comma-separated groups of colon-separated integers,
     * parsed by DftUtils.gen2dData.
     */
    private static final String TOPLABELS = "TOPLABELS";

    /**
     * Passed to readVideoDataFromDb along with the detect selection; the video count is the size
     * of the list it returns.
     */
    private static final int DEFAULT_MAX_VIDEO_COUNT_LIMITATION = -1;

    private static final List<String> KEY_LIST = new ArrayList<String>() {
        {
            add(UsageCollector.HIAIENGINE_VERSION);
            add(UsageCollector.PICTURES_LABEL_NUMBER);
            add(UsageCollector.FACE_EXTRACT_NUMBER);
            add(UsageCollector.CLUSTERING_FACE_NUMBER);
            add(UsageCollector.VIDEO_DETECT_NUMBER);
            add(UsageCollector.VIDEO_LABEL_DETECT_NUMBER);
            add(UsageCollector.PORTRAIT_ASSOCIATION_NUMBER);
            add(UsageCollector.UNCLASSISIED_WITHOUT_LCD_NUMBER);
        }
    };

    /**
     * Entry i names the event parameter for preference key KEY_LIST.get(i); both lists hold the
     * same eight keys in the same order.
     */
    private static final List<String> EVENT_KEY_LIST = new ArrayList<String>() {
        {
            add(UsageCollector.HIAIENGINE_VERSION);
            add(UsageCollector.PICTURES_LABEL_NUMBER);
            add(UsageCollector.FACE_EXTRACT_NUMBER);
            add(UsageCollector.CLUSTERING_FACE_NUMBER);
            add(UsageCollector.VIDEO_DETECT_NUMBER);
            add(UsageCollector.VIDEO_LABEL_DETECT_NUMBER);
            add(UsageCollector.PORTRAIT_ASSOCIATION_NUMBER);
            add(UsageCollector.UNCLASSISIED_WITHOUT_LCD_NUMBER);
        }
    };

    private UsageUploader() {
    }

    /**
     * upload the task.
     *
     * @param context context
     * @return {@link DftConstants#UPLOAD_SUCCESS} for upload successfully.
     *         {@link DftConstants#HIVIEW_ERROR} for upload error.
     *         {@link DftConstants#NOT_PERMIT_24H} for not permitted to upload.
     */
    public static int upload(Context context) {
        int ret;
        // A failed permit check wins, so NOT_PERMIT_24H is returned without touching the database
        // or the stream; any non-success from uploadInternal is reported as HIVIEW_ERROR.
        if (!DftUtils.permitUpload(context, DftConstants.EVENT_ID_USAGE)) {
            ret = DftConstants.NOT_PERMIT_24H;
        } else if (uploadInternal(context) != DftConstants.UPLOAD_SUCCESS) {
            ret = DftConstants.HIVIEW_ERROR;
        } else {
            GalleryLog.debug(TAG, "upload else branch.");
            ret = DftConstants.UPLOAD_SUCCESS;
        }
        GalleryLog.debug(TAG, "upload status: " + ret);
        return ret;
    }

    private static int uploadInternal(Context context) {
        // Counts are refreshed before the stream opens, so even when no stream is available they
        // are written and then zeroed by clearLocalData.
        prepareUploadData(context);
        IMonitorEx.EventStreamEx eventStream = HwLogExceptionWrapperUtils.openEventStream(DftConstants.EVENT_ID_USAGE);
        if (eventStream == null) {
            GalleryLog.error(TAG, "dft usage is not support on the device, need updating rom");
            // Without a stream, the stored values are zeroed but no upload time is recorded, so
            // permitUpload still allows the next attempt.
            clearLocalData(context);
            return DftConstants.HIVIEW_ERROR;
        }
        int size = KEY_LIST.size();
        for (int i = 0; i < size; ++i) {
            int value = DftUtils.readIntValueByKey(context, KEY_LIST.get(i));
            // Zero or negative counts are left out of the event; readIntValueByKey returns 0 for a
            // missing key.
            if (value > 0) {
                HwLogExceptionWrapperUtils.setParam(eventStream, EVENT_KEY_LIST.get(i), value);
            }
        }
        String labelStr = DftUtils.readStringValueByKey(context, TOPLABELS);
        if (!"".equals(labelStr)) {
            // gen2dData returns an empty array for unparseable text and erases the stored string,
            // so malformed labels are logged and skipped. Only element 0 of each group is sent;
            // for example, "12:3,7:1" sends 12 and 7.
            int[][] labels = DftUtils.gen2dData(context, TOPLABELS);
            if (labels.length == 0) {
                GalleryLog.error(TAG, "labels format is not valid");
            } else {
                for (int i = 0; i < labels.length; ++i) {
                    HwLogExceptionWrapperUtils.fillArrayParam(eventStream, "TOPLABLES", labels[i][0]);
                }
            }
        }
        // After sending, all stored counts and the label string are cleared and the current time
        // is saved, which starts the next 24-hour window.
        HwLogExceptionWrapperUtils.sendAndClose(eventStream);
        clearLocalData(context);
        DftUtils.setLastUploadTime(context, DftConstants.EVENT_ID_USAGE);
        return DftConstants.UPLOAD_SUCCESS;
    }

    private static void prepareUploadData(Context context) {
        GalleryLog.debug(TAG, "come into prepare upload data");

        // Each count is written under its UsageCollector key so uploadInternal can read it back
        // through KEY_LIST.
        int imageCount = DbUtils.getUnclassifiedImageCount(context);
        DftUtils.writeIntValueByKey(context, UsageCollector.PICTURES_LABEL_NUMBER, imageCount);

        int clusterCount = DbUtils.getCountFaceUnCluster(context);
        DftUtils.writeIntValueByKey(context, UsageCollector.CLUSTERING_FACE_NUMBER, clusterCount);

        int extractCount = DbUtils.queryNoExtractFeatureFace(context).size();
        DftUtils.writeIntValueByKey(context, UsageCollector.FACE_EXTRACT_NUMBER, extractCount);

        int videoCount = DbUtils.readVideoDataFromDb(context, VideoDbSource.VIDEO_FOR_DETECT_SELECTION,
                DEFAULT_MAX_VIDEO_COUNT_LIMITATION).size();
        DftUtils.writeIntValueByKey(context, UsageCollector.VIDEO_DETECT_NUMBER, videoCount);

        int videoLabelCount = DbUtils.getVideoLabelDetectNumber(context);
        DftUtils.writeIntValueByKey(context, UsageCollector.VIDEO_LABEL_DETECT_NUMBER, videoLabelCount);

        DftUtils.writeIntValueByKey(context, UsageCollector.PORTRAIT_ASSOCIATION_NUMBER, videoCount);

        int imageCountWithoutLCD = DbUtils.getUnclassifiedWithoutLcdImageCount(context);
        DftUtils.writeIntValueByKey(context, UsageCollector.UNCLASSISIED_WITHOUT_LCD_NUMBER, imageCountWithoutLCD);
        // Also logs the totals to the dfs log, including the total gallery count under the
        // classify filter clause.
        GalleryLog.infoToDfs("VISION_SERVICE", TAG,
                "TotalCount:"
                        + GalleryMediaUtils.queryCount(LocalClassifyTableOperateHelper.getGalleryFilterClause(), null)
                        + ", UnclassifiedImageCount:" + imageCount
                        + ", UnClusterFaceNum:" + clusterCount
                        + "NoExtractFeatureFaceNum:" + extractCount + ", UnDetectVideoNum:" + videoCount
                        + ", PortraitAssociationNum:" + videoCount
                        + ", UnclassifiedWithoutLcdNum:" + imageCountWithoutLCD);
    }

    private static void clearLocalData(Context context) {
        if (context == null) {
            GalleryLog.error(TAG, "clearLocalData err: context is null");
            return;
        }

        // Every KEY_LIST key is reset to 0 and TOPLABELS to empty, matching what uploadInternal
        // reads.
        DftUtils.writeIntValueByKey(context, UsageCollector.HIAIENGINE_VERSION, 0);
        DftUtils.writeIntValueByKey(context, UsageCollector.PICTURES_LABEL_NUMBER, 0);
        DftUtils.writeIntValueByKey(context, UsageCollector.FACE_EXTRACT_NUMBER, 0);
        DftUtils.writeIntValueByKey(context, UsageCollector.CLUSTERING_FACE_NUMBER, 0);
        DftUtils.writeIntValueByKey(context, UsageCollector.VIDEO_DETECT_NUMBER, 0);
        DftUtils.writeIntValueByKey(context, UsageCollector.VIDEO_LABEL_DETECT_NUMBER, 0);
        DftUtils.writeIntValueByKey(context, UsageCollector.PORTRAIT_ASSOCIATION_NUMBER, 0);
        DftUtils.writeIntValueByKey(context, UsageCollector.UNCLASSISIED_WITHOUT_LCD_NUMBER, 0);

        DftUtils.writeStringValueByKey(context, TOPLABELS, "");
    }
}
