/*
 * Builds and sends analytics reports about gallery videos: a periodic item total, cloud download
 * starts and completions, and local clean-ups. Each report packs values into a Gson JsonObject and
 * passes its string to ReportToBigDataUtils.report under one of the public event ids. Clean-up
 * figures travel through three static fields. queryNeedCleanLocalVideos fills them from the media
 * provider and reportClearLocalVideoSuccess reads them, so the query must run first for the report
 * to carry current numbers.
 */
package com.android.gallery3d.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.video.GalleryVideo;
import com.google.gson.JsonObject;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryColumn;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.vision.server.classify.processor.VideoDetectProcessor;

public class ReportToBigDataAboutVideo {

    private static final String TAG = "ReportToBigDataAboutVideo";
    private static final String EMPTY_MEDIA_ID = "-1";
    private static final int REPORT_CYCLE = 7;
    private static final long DEFAULT_VALUE = 0;
    /**
     * Thirty days in milliseconds: 1000L * 60 * 60 * 24 * 30 = 2,592,000,000. The 1000L operand
     * makes this long arithmetic, since the result exceeds Integer.MAX_VALUE.
     */
    private static final long LOCAL_FILE_PERSIST_DURATION = 1000L * 60 * 60 * 24 * 30;

    private static final String DATETAKEN_ASC_ORDER = "datetaken ASC";
    /**
     * Matches rows with a non-empty hash, the bound media_type, and a recycleFlag that is null or
     * outside the listed values. Its single placeholder takes the media_type argument.
     */
    private static final String ALL_VIDEO_WHERE_CLAUSE = "hash IS NOT NULL AND hash != ''"
            + " AND media_type = ?"
            + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
    /**
     * Placeholders in order are the datetaken cutoff, the local_media_id to exclude, storage_id
     * and media_type, and the argument array in queryNeedCleanLocalVideos must keep this order.
     * Rows must also satisfy PhotoShareUtils.SYNCED_ITEM_CLAUSE.
     */
    private static final String NEED_CLEAN_WHERE_CLAUSE = "datetaken"
            + " < ?"
            + " AND ("
            + "local_media_id" + " != ?" + " AND "
            + PhotoShareUtils.SYNCED_ITEM_CLAUSE
            + " AND " + "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)" + ")"
            + " AND (" + "storage_id" + " = ? " + ")"
            + " AND " + "media_type" + " = ? ";
    public static final String KEY_DOWNLOAD_USE_TIME = "key_download_use_time";

    /**
     * Column order matters, because queryNeedCleanLocalVideos reads size at index 0 and duration
     * at index 1.
     */
    private static final String[] PROJECTIONS = new String[] {
        "_size", // 0
        "duration", // 1
    };
    /**
     * Totals from the last non-null query in queryNeedCleanLocalVideos. They stay 0 until that
     * query runs, and keep their old values if a later query returns a null cursor or throws
     * before assignment.
     */
    private static int cleanVideoCount;
    private static long cleanVideoSize;
    private static long cleanVideoDuration;

    public static final int ALL_VIDEO_COUNT = 1020;
    public static final int CLICK_CLOUD_VIDEO = 1021;
    public static final int DOWNLOAD_CLOUD_VIDEO = 1022;
    public static final int DOWNLOAD_CLOUD_VIDEO_SUCCESS = 1023;
    public static final int CLEAR_LOCAL_VIDEO_SUCCESS = 1024;

    private ReportToBigDataAboutVideo() {
    }

    public static void reportVideoCount(Context context) {
        if (context == null) {
            GalleryLog.error(TAG, "report video count context is null");
            return;
        }
        // Skips the whole report when the check returns -2, so neither the count queries nor the
        // report run.
        if (VideoDetectProcessor.checkNeedCommitVideoCount(context, REPORT_CYCLE) == -2) {
            return;
        }
        ContentResolver cr = context.getContentResolver();
        Uri uri = GalleryMedia.URI;
        String[] args = {String.valueOf(3)};
        // The total comes from the media provider with media_type bound to 3. The cloud and local
        // counts come from VideoAiStoryColumn with the false and true flags, and use
        // GalleryUtils.getContext() instead of the passed context.
        int videoCount = GalleryDatabaseUtils.queryCount(
                cr, uri, ALL_VIDEO_WHERE_CLAUSE, args);
        int cloudVideoCount = VideoAiStoryColumn.getAllVideoCount(GalleryUtils.getContext(), false);
        int localVideoCount = VideoAiStoryColumn.getAllVideoCount(GalleryUtils.getContext(), true);

        JsonObject object = new JsonObject();
        object.addProperty("AllVideoCount", videoCount);
        object.addProperty("CloudVideoCount", cloudVideoCount);
        object.addProperty("LocalVideoCount", localVideoCount);
        GalleryLog.debug(TAG, "all video count:" + videoCount + "---cloud video count:"
                + cloudVideoCount + "---local video count:" + localVideoCount);
        ReportToBigDataUtils.report(ALL_VIDEO_COUNT, object.toString());
    }

    public static void reportDownloadCloudVideo(MediaItem item) {
        if (item == null) {
            return;
        }
        // Any item that is not a GalleryVideo is dropped silently, since size and duration come
        // from GalleryVideo methods.
        if (!(item instanceof GalleryVideo)) {
            return;
        }
        GalleryVideo video = (GalleryVideo) item;
        JsonObject object = new JsonObject();
        object.addProperty("Size", video.getRealSize());
        object.addProperty("During", video.getDurationInSec());
        GalleryLog.debug(TAG, "download file size:" + video.getRealSize() + "---during:"
                + video.getDurationInSec());
        ReportToBigDataUtils.report(DOWNLOAD_CLOUD_VIDEO, object.toString());
    }

    public static void reportDownloadCloudVideoSuccess(MediaItem item) {
        if (item == null) {
            return;
        }
        if (!(item instanceof GalleryVideo)) {
            return;
        }
        GalleryVideo video = (GalleryVideo) item;
        // Download time is the long stored under KEY_DOWNLOAD_USE_TIME, or 0 when nothing is
        // stored. It is sent as During2, next to the clip duration in During1.
        long downloadUseTime = SharePreferenceUtils.getLong(GalleryUtils.getContext(),
                KEY_DOWNLOAD_USE_TIME, DEFAULT_VALUE);
        JsonObject object = new JsonObject();
        object.addProperty("Size", video.getRealSize());
        object.addProperty("During1", video.getDurationInSec());
        object.addProperty("During2", downloadUseTime);
        GalleryLog.debug(TAG, "download file success size:" + video.getRealSize()
                + "---during:" + video.getDurationInSec()
                + "---during2:" + downloadUseTime);
        ReportToBigDataUtils.report(DOWNLOAD_CLOUD_VIDEO_SUCCESS, object.toString());
    }

    /**
     * Sends whatever the static totals hold, so without a prior queryNeedCleanLocalVideos all
     * three values are 0.
     */
    public static void reportClearLocalVideoSuccess() {
        JsonObject object = new JsonObject();
        object.addProperty("VideoCount", cleanVideoCount);
        object.addProperty("size", cleanVideoSize);
        object.addProperty("During", cleanVideoDuration);
        GalleryLog.debug(TAG, "clear video count:" + cleanVideoCount + "---video size:"
                + cleanVideoSize + "---video duration:" + cleanVideoDuration);
        ReportToBigDataUtils.report(CLEAR_LOCAL_VIDEO_SUCCESS, object.toString());
    }

    public static void queryNeedCleanLocalVideos(Context context) {
        if (context == null) {
            GalleryLog.error(TAG, "context is null");
            return;
        }

        Cursor cursor = null;
        try {
            // The cutoff is now minus 30 days, and only rows with datetaken strictly below it
            // match. For example, a now of 3,000,000,000 gives a cutoff of 408,000,000.
            long recent30Days = System.currentTimeMillis() - LOCAL_FILE_PERSIST_DURATION;
            cursor = context.getContentResolver().query(GalleryMedia.URI,
                    PROJECTIONS, NEED_CLEAN_WHERE_CLAUSE,
                    new String[] {String.valueOf(recent30Days), EMPTY_MEDIA_ID,
                        String.valueOf(65537),
                        String.valueOf(3) },
                    DATETAKEN_ASC_ORDER);
            if (cursor != null) {
                long videoSize = 0;
                long videoDuration = 0;
                // Sums size and duration over every row, so the ascending order does not change
                // the result. For example, rows (100, 5) and (300, 7) give size 400 and duration
                // 12.
                while (cursor.moveToNext()) {
                    videoSize += cursor.getLong(0);
                    videoDuration += cursor.getLong(1);
                }
                // getCount is the row total, the same number of rows summed in the loop.
                cleanVideoCount = cursor.getCount();
                cleanVideoSize = videoSize;
                cleanVideoDuration = videoDuration;
                GalleryLog.debug(TAG, "query clear video count:" + cleanVideoCount
                        + "---video size:" + cleanVideoSize + "---video duration:"
                        + cleanVideoDuration);
            }
        } catch (IllegalStateException e) {
            GalleryLog.e(TAG, "query to be cleaned IllegalStateException: " + e.getClass().getName());
        } catch (Exception e) {
            GalleryLog.e(TAG, "query to be cleaned file fail: " + e.getClass().getName());
        } finally {
            Utils.closeSilently(cursor);
        }
    }
}
