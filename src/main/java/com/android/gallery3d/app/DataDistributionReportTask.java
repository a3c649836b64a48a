/*
 * Computes aggregate statistics about the gallery's media rows and sends them through
 * ReportToBigDataUtils.report, at most once per week. The static report entry point rejects a null
 * context, checks a timestamp kept in shared preferences, then starts the task. The task's
 * background step queries GalleryMedia.URI through the stored ContentResolver. Every query joins
 * fragments with " AND ": a media type, an optional local or cloud origin, an optional size or
 * resolution bucket, and the shared exclusion clause last. Results are collected into Gson
 * JsonObjects and reported as strings in a fixed order: counts, then sizes, then video and image
 * resolutions.
 */
package com.android.gallery3d.app;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.android.gallery3d.util.GalleryDataUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.google.gson.JsonObject;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;

import java.util.Optional;

/**
 * AsyncTask with no parameters or progress; its Optional<Void> result carries nothing and
 * doInBackground returns Optional.empty().
 */
public class DataDistributionReportTask extends AsyncTask<Void, Void, Optional<Void>> {
    private static final String TAG = LogTags.getAppTag("DataDistributionReportTask");
    /**
     * Built once when the class loads and appended as the last term of every query, so all counts,
     * sums and buckets share the same row exclusions.
     */
    private static final String EXCLUDE_WHERE_CLAUSE = GalleryDataUtils.getGlobalExcludeWhereClause
            (false, true, true);
    /**
     * Local rows are those whose uniqueId is NULL or empty. The parentheses keep the OR from
     * binding to the neighbouring AND terms when this clause is joined with the others.
     */
    private static final String LOCAL_WHERE_CLAUSE = "(uniqueId " +
            "IS NULL OR uniqueId = '')";

    /**
     * Complement of LOCAL_WHERE_CLAUSE: a NULL or empty uniqueId is local, anything else is cloud,
     * so every row falls in exactly one of the two.
     */
    private static final String CLOUD_WHERE_CLAUSE = "uniqueId IS NOT NULL AND uniqueId !=" +
            " ''";
    /**
     * Only media_type 1 is treated as image and 3 as video; rows of any other type appear in no
     * figure.
     */
    private static final String IMAGE_WHERE_CLAUSE = "media_type = 1";
    private static final String VIDEO_WHERE_CLAUSE = "media_type = 3";

    /**
     * Padded with spaces on both sides so fragments can be concatenated directly without forming
     * invalid SQL.
     */
    private static final String AND = " AND ";

    /**
     * Only the resolver is kept, not the Context. It is passed to the queryInt and queryLong
     * calls; the queryCount calls take no resolver.
     */
    private ContentResolver mContentResolver;

    /**
     * Private, so instances come only from report(), after its null and weekly checks have passed.
     */
    private DataDistributionReportTask(Context context) {
        mContentResolver = context.getContentResolver();
    }

    /**
     * Runs on the AsyncTask worker thread, which keeps the many provider queries off the caller's
     * thread. Reports go out in this order: the count summary under 590, four size objects under
     * 597, two video resolution objects under 598 and two image resolution objects under 599.
     */
    @Override
    protected Optional<Void> doInBackground(Void... voids) {
        JsonObject galleryDataCount = getGalleryDataCount();
        ReportToBigDataUtils.report(590, galleryDataCount.toString());
        GalleryLog.debug(TAG, "galleryDataCount:" + galleryDataCount.toString());
        getGalleryDataSize();
        getGalleryVideoResolution();
        getGalleryImageResolution();
        return Optional.empty();
    }

    /**
     * Builds six counts. The image and video totals use queryInt with the explicit QUERY_COUNT
     * projection. The local and cloud splits go through queryCount, which is given no projection
     * here, so the two kinds of figure are not produced by the same call.
     */
    private JsonObject getGalleryDataCount() {
        JsonObject galleryDataCount = new JsonObject();
        galleryDataCount.addProperty("image", GalleryDatabaseUtils.queryInt(mContentResolver,
                GalleryMedia.URI, QUERY_COUNT, IMAGE_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE,
                null));
        galleryDataCount.addProperty("video", GalleryDatabaseUtils.queryInt(mContentResolver,
                GalleryMedia.URI, QUERY_COUNT, VIDEO_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE,
                null));
        galleryDataCount.addProperty("localImage", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, IMAGE_WHERE_CLAUSE + AND + LOCAL_WHERE_CLAUSE + AND
                        + EXCLUDE_WHERE_CLAUSE, null));
        galleryDataCount.addProperty("localVideo", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, VIDEO_WHERE_CLAUSE + AND + LOCAL_WHERE_CLAUSE + AND
                        + EXCLUDE_WHERE_CLAUSE, null));
        galleryDataCount.addProperty("cloudImage", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, IMAGE_WHERE_CLAUSE + AND + CLOUD_WHERE_CLAUSE + AND
                        + EXCLUDE_WHERE_CLAUSE, null));
        galleryDataCount.addProperty("cloudVideo", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, VIDEO_WHERE_CLAUSE + AND + CLOUD_WHERE_CLAUSE + AND
                        + EXCLUDE_WHERE_CLAUSE, null));
        return galleryDataCount;
    }

    /**
     * Sends four separate 597 reports, one per combination of image or video and local or cloud,
     * rather than one combined object. The fileType and device keys in each object tell them
     * apart.
     */
    private void getGalleryDataSize() {
        JsonObject localImageSize = getLocalImageSize();
        ReportToBigDataUtils.report(597, localImageSize.toString());
        GalleryLog.debug(TAG, "localImageSize:" + localImageSize.toString());

        JsonObject localVideoSize = getLocalVideoSize();
        ReportToBigDataUtils.report(597, localVideoSize.toString());
        GalleryLog.debug(TAG, "localVideoSize:" + localVideoSize.toString());

        JsonObject cloudImageSize = getCloudImageSize();
        ReportToBigDataUtils.report(597, cloudImageSize.toString());
        GalleryLog.debug(TAG, "cloudImageSize:" + cloudImageSize.toString());

        JsonObject cloudVideoSize = getCloudVideoSize();
        ReportToBigDataUtils.report(597, cloudVideoSize.toString());
        GalleryLog.debug(TAG, "cloudVideoSize:" + cloudVideoSize.toString());
    }

    /**
     * Fills one object: the two labels, the byte total from SUM(_size), then the bucket counts
     * from the three helpers, with both isImage and isLocal true. The KB, MB and GB helpers must
     * all run for the object to hold the full set of buckets.
     */
    private JsonObject getLocalImageSize() {
        JsonObject localImageSize = new JsonObject();
        localImageSize.addProperty("fileType", "image");
        localImageSize.addProperty("device", "local");
        localImageSize.addProperty("wholeSize", GalleryDatabaseUtils.queryLong(mContentResolver,
                GalleryMedia.URI, QUERY_SIZE, IMAGE_WHERE_CLAUSE + AND + LOCAL_WHERE_CLAUSE + AND
                        + EXCLUDE_WHERE_CLAUSE, null));
        getSizeKBCount(localImageSize, true, true);
        getSizeMBCount(localImageSize, true, true);
        getSizeGBCount(localImageSize, true, true);
        return localImageSize;
    }

    /**
     * Adds the three buckets below 500 KiB. The two booleans choose the type and origin fragments,
     * so this one helper serves all four combinations. Together with the MB and GB helpers, the 20
     * buckets are contiguous half-open ranges. Every row with a non-NULL _size matches exactly one
     * bucket; a NULL _size matches none.
     */
    private void getSizeKBCount(JsonObject json, boolean isImage, boolean isLocal) {
        json.addProperty("size100K", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_100K_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("size250K", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_250K_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("size500K", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_500K_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
    }

    /**
     * Runs getSizeSingleMBCount first for 500 KiB to 7 MiB, then adds the seven buckets from 7 MiB
     * to 500 MiB. Each key names the bucket's exclusive upper bound: size10M counts sizes from 7
     * MiB up to, but not including, 10 MiB.
     */
    private void getSizeMBCount(JsonObject json, boolean isImage, boolean isLocal) {
        getSizeSingleMBCount(json, isImage, isLocal);
        json.addProperty("size10M", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_10M_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("size15M", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_15M_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("size20M", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_20M_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("size30M", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_30M_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("size50M", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_50M_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("size100M", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_100M_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("size500M", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_500M_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
    }

    /**
     * Covers 500 KiB to 7 MiB in six buckets. The last bucket is two MiB wide, so there is no
     * size6M key. Example: a 3,500,000-byte file is at least 3,145,728 and below 4,194,304, so it
     * is counted under size4M.
     */
    private void getSizeSingleMBCount(JsonObject json, boolean isImage, boolean isLocal) {
        json.addProperty("size1M", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_1M_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("size2M", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_2M_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("size3M", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_3M_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("size4M", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_4M_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("size5M", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_5M_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("size7M", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_7M_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
    }

    /**
     * Adds the three upper bounded buckets, plus sizeOther for 5 GiB and above, which has no upper
     * limit. SQLite evaluates the literal products as 64-bit integers, so 5 * 1024 * 1024 * 1024 =
     * 5,368,709,120 does not wrap.
     */
    private void getSizeGBCount(JsonObject json, boolean isImage, boolean isLocal) {
        json.addProperty("size1G", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_1G_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("size2G", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_2G_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("size5G", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_5G_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("sizeOther", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, (isImage ? IMAGE_WHERE_CLAUSE : VIDEO_WHERE_CLAUSE) + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        SIZE_OTHER_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
    }

    /**
     * Same steps as getLocalImageSize, with isImage false so every bucket query uses
     * VIDEO_WHERE_CLAUSE.
     */
    private JsonObject getLocalVideoSize() {
        JsonObject localVideoSize = new JsonObject();
        localVideoSize.addProperty("fileType", "video");
        localVideoSize.addProperty("device", "local");
        localVideoSize.addProperty("wholeSize", GalleryDatabaseUtils.queryLong(mContentResolver,
                GalleryMedia.URI, QUERY_SIZE, VIDEO_WHERE_CLAUSE + AND + LOCAL_WHERE_CLAUSE + AND
                        + EXCLUDE_WHERE_CLAUSE, null));
        getSizeKBCount(localVideoSize, false, true);
        getSizeMBCount(localVideoSize, false, true);
        getSizeGBCount(localVideoSize, false, true);
        return localVideoSize;
    }

    /**
     * Cloud rows are those with a non-empty uniqueId. The total and the buckets use whatever _size
     * values those rows hold in the provider.
     */
    private JsonObject getCloudImageSize() {
        JsonObject cloudImageSize = new JsonObject();
        cloudImageSize.addProperty("fileType", "image");
        cloudImageSize.addProperty("device", "cloud");
        cloudImageSize.addProperty("wholeSize", GalleryDatabaseUtils.queryLong(mContentResolver,
                GalleryMedia.URI, QUERY_SIZE, IMAGE_WHERE_CLAUSE + AND + CLOUD_WHERE_CLAUSE + AND
                        + EXCLUDE_WHERE_CLAUSE, null));
        getSizeKBCount(cloudImageSize, true, false);
        getSizeMBCount(cloudImageSize, true, false);
        getSizeGBCount(cloudImageSize, true, false);
        return cloudImageSize;
    }

    /**
     * Passes false for both flags, so each bucket query combines VIDEO_WHERE_CLAUSE with
     * CLOUD_WHERE_CLAUSE.
     */
    private JsonObject getCloudVideoSize() {
        JsonObject cloudVideoSize = new JsonObject();
        cloudVideoSize.addProperty("fileType", "video");
        cloudVideoSize.addProperty("device", "cloud");
        cloudVideoSize.addProperty("wholeSize", GalleryDatabaseUtils.queryLong(mContentResolver,
                GalleryMedia.URI, QUERY_SIZE, VIDEO_WHERE_CLAUSE + AND + CLOUD_WHERE_CLAUSE + AND
                        + EXCLUDE_WHERE_CLAUSE, null));
        getSizeKBCount(cloudVideoSize, false, false);
        getSizeMBCount(cloudVideoSize, false, false);
        getSizeGBCount(cloudVideoSize, false, false);
        return cloudVideoSize;
    }

    /**
     * Reports local then cloud under 598. These objects carry the device key and the five video
     * buckets, but no fileType key.
     */
    private void getGalleryVideoResolution() {
        JsonObject localVideoResolution = getLocalResolution(false);
        ReportToBigDataUtils.report(598, localVideoResolution.toString());
        GalleryLog.debug(TAG, "localVideoResolution:" + localVideoResolution.toString());
        JsonObject cloudVideoResolution = getCloudResolution(false);
        ReportToBigDataUtils.report(598, cloudVideoResolution.toString());
        GalleryLog.debug(TAG, "cloudVideoResolution:" + cloudVideoResolution.toString());
    }

    /**
     * Same pattern for images under 599, with eight resolution buckets instead of five.
     */
    private void getGalleryImageResolution() {
        JsonObject localImageResolution = getLocalResolution(true);
        ReportToBigDataUtils.report(599, localImageResolution.toString());
        GalleryLog.debug(TAG, "localImageResolution:" + localImageResolution.toString());
        JsonObject cloudImageResolution = getCloudResolution(true);
        ReportToBigDataUtils.report(599, cloudImageResolution.toString());
        GalleryLog.debug(TAG, "cloudImageResolution:" + cloudImageResolution.toString());
    }

    /**
     * Sets device to local, then lets the boolean pick the image or video bucket helper; the
     * helper adds its keys to this same object.
     */
    private JsonObject getLocalResolution(boolean isImage) {
        JsonObject localResolution = new JsonObject();
        localResolution.addProperty("device", "local");
        if (isImage) {
            getImageResolutionCount(localResolution, true);
        } else {
            getVideoResolutionCount(localResolution, true);
        }
        return localResolution;
    }

    /**
     * Differs from getLocalResolution only in the device label and in passing isLocal false, which
     * selects CLOUD_WHERE_CLAUSE in the helpers.
     */
    private JsonObject getCloudResolution(boolean isImage) {
        JsonObject cloudResolution = new JsonObject();
        cloudResolution.addProperty("device", "cloud");
        if (isImage) {
            getImageResolutionCount(cloudResolution, false);
        } else {
            getVideoResolutionCount(cloudResolution, false);
        }
        return cloudResolution;
    }

    /**
     * Video buckets: below 720, 720P, 1080P, 2K and 4K. resolutionLess720P needs a shorter side
     * under 720 and a longer side under 2000, so it covers what the image helper splits into its
     * four lowest buckets.
     */
    private void getVideoResolutionCount(JsonObject json, boolean isLocal) {
        json.addProperty("resolutionLess720P", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, VIDEO_WHERE_CLAUSE + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        RESOLUTION_LESS720P_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("resolution720P", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, VIDEO_WHERE_CLAUSE + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        RESOLUTION_720P_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("resolution1080P", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, VIDEO_WHERE_CLAUSE + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        RESOLUTION_1080P_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("resolution2K", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, VIDEO_WHERE_CLAUSE + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        RESOLUTION_2KP_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("resolution4K", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, VIDEO_WHERE_CLAUSE + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        RESOLUTION_4KP_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
    }

    /**
     * Image buckets start lower. Short sides under 720 are split into under 240, 240 to 359, 360
     * to 479 and 480 to 719, each needing a long side under 2000. The top four clauses are the
     * same ones the video helper uses.
     */
    private void getImageResolutionCount(JsonObject json, boolean isLocal) {
        json.addProperty("resolutionLess240P", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, IMAGE_WHERE_CLAUSE + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        RESOLUTION_LESS240P_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("resolution240P", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, IMAGE_WHERE_CLAUSE + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        RESOLUTION_240P_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("resolution360P", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, IMAGE_WHERE_CLAUSE + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        RESOLUTION_360P_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("resolution480P", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, IMAGE_WHERE_CLAUSE + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        RESOLUTION_480P_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("resolution720P", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, IMAGE_WHERE_CLAUSE + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        RESOLUTION_720P_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("resolution1080P", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, IMAGE_WHERE_CLAUSE + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        RESOLUTION_1080P_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("resolution2K", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, IMAGE_WHERE_CLAUSE + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        RESOLUTION_2KP_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
        json.addProperty("resolution4K", GalleryDatabaseUtils.queryCount
                (GalleryMedia.URI, IMAGE_WHERE_CLAUSE + AND +
                        (isLocal ? LOCAL_WHERE_CLAUSE : CLOUD_WHERE_CLAUSE) + AND +
                        RESOLUTION_4KP_WHERE_CLAUSE + AND + EXCLUDE_WHERE_CLAUSE, null));
    }

    /**
     * Counts distinct hash values, so rows with equal hashes count once, and COUNT skips rows
     * whose hash is NULL.
     */
    private static final String[] QUERY_COUNT = {"COUNT(distinct hash)"};

    /**
     * Adds _size for every matching row with no deduplication by hash, unlike QUERY_COUNT, where
     * equal hashes count once.
     */
    private static final String[] QUERY_SIZE = {"SUM(_size)"};

    /**
     * Parses resolution as width 'x' height. The first substr starts at 0 with length instr(...);
     * because SQLite treats a start of 0 as one place before the first character, it yields the
     * characters before the 'x'. The second substr takes everything after the 'x'. CAST turns each
     * part into an int, and the scalar MIN and MAX give the shorter and longer side. A NULL
     * resolution makes every comparison NULL, so that row falls in no bucket. Example: 320x200
     * gives 200 and 320, which matches here.
     */
    private static final String RESOLUTION_LESS240P_WHERE_CLAUSE =
            "MIN(CAST(substr(resolution, 0, instr(resolution, 'x')) as int), "
                    + "CAST(substr(resolution, instr(resolution, 'x') + 1, length(resolution)) "
                    + "as int)) < 240 AND MAX(CAST(substr(resolution, 0, instr(resolution, 'x'))"
                    + " as int), CAST(substr(resolution, instr(resolution, 'x') + 1, "
                    + "length(resolution)) as int)) < 2000";

    /**
     * Short side from 240 up to 359, long side under 2000. Example: 640x320 gives 320 and 640,
     * which is counted here.
     */
    private static final String RESOLUTION_240P_WHERE_CLAUSE =
            "MIN(CAST(substr(resolution, 0, instr(resolution, 'x')) as int), "
                    + "CAST(substr(resolution, instr(resolution, 'x') + 1, length(resolution)) "
                    + "as int)) < 360 AND MIN(CAST(substr(resolution, 0, instr(resolution, 'x')) "
                    + "as int), CAST(substr(resolution, instr(resolution, 'x') + 1, "
                    + "length(resolution)) as int)) >= 240 AND MAX(CAST(substr(resolution, 0, " +
                    "instr(resolution, 'x')) as int), CAST(substr(resolution, instr(resolution, " +
                    "'x') + " +
                    "1, length(resolution)) as int)) < 2000";

    /**
     * Short side from 360 up to 479, long side under 2000. A 640x480 row has a short side of 480,
     * so it falls in the next bucket, not this one.
     */
    private static final String RESOLUTION_360P_WHERE_CLAUSE =
            "MIN(CAST(substr(resolution, 0, instr(resolution, 'x')) as int), "
                    + "CAST(substr(resolution, instr(resolution, 'x') + 1, length(resolution)) "
                    + "as int)) < 480 AND MIN(CAST(substr(resolution, 0, instr(resolution, 'x')) "
                    + "as int), CAST(substr(resolution, instr(resolution, 'x') + 1, "
                    + "length(resolution)) as int)) >= 360 AND MAX(CAST(substr(resolution, 0, " +
                    "instr(resolution, 'x')) as int), CAST(substr(resolution, instr(resolution, " +
                    "'x') + " +
                    "1, length(resolution)) as int)) < 2000";

    /**
     * Short side from 480 up to 719, long side under 2000. Example: 720x480 gives a short side of
     * 480, which is counted here.
     */
    private static final String RESOLUTION_480P_WHERE_CLAUSE =
            "MIN(CAST(substr(resolution, 0, instr(resolution, 'x')) as int), "
                    + "CAST(substr(resolution, instr(resolution, 'x') + 1, length(resolution)) "
                    + "as int)) < 720 AND MIN(CAST(substr(resolution, 0, instr(resolution, 'x')) "
                    + "as int), CAST(substr(resolution, instr(resolution, 'x') + 1, "
                    + "length(resolution)) as int)) >= 480 AND MAX(CAST(substr(resolution, 0, " +
                    "instr(resolution, 'x')) as int), CAST(substr(resolution, instr(resolution, " +
                    "'x') + 1, length(resolution)) as int)) < 2000";

    /**
     * Short side from 720 up to 1079, long side under 2000. Example: 1280x720 gives 720 and 1280,
     * which is counted here.
     */
    private static final String RESOLUTION_720P_WHERE_CLAUSE =
            "MIN(CAST(substr(resolution, 0, instr(resolution, 'x')) as int), "
                    + "CAST(substr(resolution, instr(resolution, 'x') + 1, length(resolution)) "
                    + "as int)) < 1080 AND MIN(CAST(substr(resolution, 0, instr(resolution, 'x')) "
                    + "as int), CAST(substr(resolution, instr(resolution, 'x') + 1, "
                    + "length(resolution)) as int)) >= 720 AND MAX(CAST(substr(resolution, 0, "
                    + "instr(resolution, 'x')) as int), CAST(substr(resolution, "
                    + "instr(resolution, " + "'x') + 1, length(resolution)) as int)) < 2000";

    /**
     * Used only for video: a short side under 720 and a long side under 2000, the same rows as the
     * four lowest image buckets combined.
     */
    private static final String RESOLUTION_LESS720P_WHERE_CLAUSE =
            "MIN(CAST(substr(resolution, 0, instr(resolution, 'x')) as int), "
                    + "CAST(substr(resolution, instr(resolution, 'x') + 1, length(resolution)) "
                    + "as int)) < 720 AND MAX(CAST(substr(resolution, 0, instr(resolution, 'x')) "
                    + "as int), CAST(substr(resolution, instr(resolution, 'x') + 1, "
                    + "length(resolution)) as int)) < 2000";

    /**
     * Short side from 1080 up to 1439, long side under 2000. Example: 1920x1080 gives 1080 and
     * 1920, which is counted here.
     */
    private static final String RESOLUTION_1080P_WHERE_CLAUSE =
            "MIN(CAST(substr(resolution, 0, instr(resolution, 'x')) as int), "
                    + "CAST(substr(resolution, instr(resolution, 'x') + 1, length(resolution)) "
                    + "as int)) < 1440 AND MIN(CAST(substr(resolution, 0, instr(resolution, 'x')) "
                    + "as int), CAST(substr(resolution, instr(resolution, 'x') + 1, "
                    + "length(resolution)) as int)) >= 1080 AND MAX(CAST(substr(resolution, 0, "
                    + "instr(resolution, 'x')) as int), CAST(substr(resolution, "
                    + "instr(resolution, " + "'x') + 1, length(resolution)) as int)) < 2000";

    /**
     * Here the long side decides: it must be 2000 to 3999, with a short side of at least 1440.
     * 3840x2160 gives 3840 and 2160, so it is counted here, not under 4K. A long side of 2000 or
     * more with a short side under 1440, such as 2560x1080, matches none of these clauses. So does
     * a short side of 1440 or more with a long side under 2000.
     */
    private static final String RESOLUTION_2KP_WHERE_CLAUSE =
            "MAX(CAST(substr(resolution, 0, instr(resolution, 'x')) as int), "
                    + "CAST(substr(resolution, instr(resolution, 'x') + 1, length(resolution)) "
                    + "as int)) < 4000 AND MAX(CAST(substr(resolution, 0, instr(resolution, 'x'))"
                    + " as int), CAST(substr(resolution, instr(resolution, 'x') + 1, "
                    + "length(resolution)) as int)) >= 2000 AND MIN(CAST(substr(resolution, 0, "
                    + "instr(resolution, 'x')) as int), CAST(substr(resolution, "
                    + "instr(resolution, " + "'x') + 1, length(resolution)) as int)) >= 1440";

    /**
     * Long side 4000 or more, short side at least 1440, with no upper limit. Example: 4000x3000 is
     * counted here.
     */
    private static final String RESOLUTION_4KP_WHERE_CLAUSE =
            "MAX(CAST(substr(resolution, 0, instr(resolution, 'x')) as int), "
                    + "CAST(substr(resolution, instr(resolution, 'x') + 1, length(resolution)) "
                    + "as int)) >= 4000 AND MIN(CAST(substr(resolution, 0, instr(resolution, 'x')) "
                    + "as int), CAST(substr(resolution, instr(resolution, 'x') + 1, "
                    + "length(resolution)) as int)) >= 1440";


    /**
     * 100 * 1024 = 102,400 bytes; anything smaller, including a size of zero, lands in this
     * bucket.
     */
    private static final String SIZE_100K_WHERE_CLAUSE = "_size < 100 * 1024";
    private static final String SIZE_250K_WHERE_CLAUSE = "_size >= 100 * 1024 AND" +
            " _size < 250 * 1024";
    private static final String SIZE_500K_WHERE_CLAUSE = "_size >= 250 * 1024 AND" +
            " _size < 500 * 1024";
    /**
     * Switches from KiB to MiB bounds: 512,000 up to 1,048,576 bytes.
     */
    private static final String SIZE_1M_WHERE_CLAUSE = "_size >= 500 * 1024 AND " +
            "_size < 1 * 1024 * 1024";
    private static final String SIZE_2M_WHERE_CLAUSE =
            "_size >= 1 * 1024 * 1024 AND _size < " +
                    "2 * 1024 * 1024";
    private static final String SIZE_3M_WHERE_CLAUSE =
            "_size >= 2 * 1024 * 1024 AND _size < " +
                    "3 * 1024 * 1024";
    private static final String SIZE_4M_WHERE_CLAUSE =
            "_size >= 3 * 1024 * 1024 AND _size < " +
                    "4 * 1024 * 1024";
    private static final String SIZE_5M_WHERE_CLAUSE =
            "_size >= 4 * 1024 * 1024 AND _size < " +
                    "5 * 1024 * 1024";
    /**
     * Two MiB wide: 5,242,880 up to 7,340,032 bytes.
     */
    private static final String SIZE_7M_WHERE_CLAUSE =
            "_size >= 5 * 1024 * 1024 AND _size < " +
                    "7 * 1024 * 1024";
    private static final String SIZE_10M_WHERE_CLAUSE =
            "_size >= 7 * 1024 * 1024 AND _size < " +
                    "10 * 1024 * 1024";
    private static final String SIZE_15M_WHERE_CLAUSE =
            "_size >= 10 * 1024 * 1024 AND _size < " +
                    "15 * 1024 * 1024";
    private static final String SIZE_20M_WHERE_CLAUSE =
            "_size >= 15 * 1024 * 1024 AND _size < " +
                    "20 * 1024 * 1024";
    private static final String SIZE_30M_WHERE_CLAUSE =
            "_size >= 20 * 1024 * 1024 AND _size < " +
                    "30 * 1024 * 1024";
    private static final String SIZE_50M_WHERE_CLAUSE =
            "_size >= 30 * 1024 * 1024 AND _size < " +
                    "50 * 1024 * 1024";
    private static final String SIZE_100M_WHERE_CLAUSE =
            "_size >= 50 * 1024 * 1024 AND _size < " +
                    "100 * 1024 * 1024";
    /**
     * The widest bounded MiB bucket: 104,857,600 up to 524,288,000 bytes.
     */
    private static final String SIZE_500M_WHERE_CLAUSE =
            "_size >= 100 * 1024 * 1024 AND _size < " +
                    "500 * 1024 * 1024";
    private static final String SIZE_1G_WHERE_CLAUSE =
            "_size >= 500 * 1024 * 1024 AND _size < " +
                    "1 * 1024 * 1024 * 1024";
    private static final String SIZE_2G_WHERE_CLAUSE =
            "_size >= 1 * 1024 * 1024 * 1024 AND _size < " +
                    "2 * 1024 * 1024 * 1024";
    private static final String SIZE_5G_WHERE_CLAUSE =
            "_size >= 2 * 1024 * 1024 * 1024 AND _size < " +
                    "5 * 1024 * 1024 * 1024";
    /**
     * Has no upper bound and begins where SIZE_5G_WHERE_CLAUSE ends, so no size above the 500 KiB
     * start is left out.
     */
    private static final String SIZE_OTHER_WHERE_CLAUSE =
            "_size >= 5 * 1024 * 1024 * 1024";
    /**
     * 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, one week. This fits in int, and the comparison in
     * providerCalledIn1Week widens it to long.
     */
    private static final int PROVIDER_CALLED_INTERVAL = 7 * 24 * 60 * 60 * 1000;
    /**
     * Shared preference key holding the millis of the last report that was allowed to run.
     */
    private static final String REPORT_BIG_DATA_TIME_NAME = "REPORT_BIG_DATA_TIME";

    /**
     * Static entry point. Being synchronized on the class makes the read, compare and write of the
     * stored time atomic across callers, so two concurrent calls cannot both start a task within
     * the same week.
     */
    public static synchronized void report(Context context) {
        if (context == null) {
            GalleryLog.error(TAG, "report context is null");
            return;
        }
        // When this returns false it has already saved the current time. The week therefore
        // restarts before the task runs, and a task whose queries later fail still waits a full
        // week.
        if (providerCalledIn1Week()) {
            GalleryLog.debug(TAG, "report time is less than 1 week");
            return;
        }

        // execute() schedules doInBackground on AsyncTask's worker, so the caller returns without
        // waiting for any query.
        new DataDistributionReportTask(context).execute();
    }

    // Stores the current time as the last report time once the interval has passed.
    private static boolean providerCalledIn1Week() {
        // Reads through GalleryUtils.getContext() rather than the context given to report. A
        // missing key gives 0, so on the first call nowTime - 0 exceeds the interval.
        long processTime = SharePreferenceUtils.getLong(GalleryUtils.getContext(),
                REPORT_BIG_DATA_TIME_NAME, 0L);
        long nowTime = System.currentTimeMillis();
        // Example: a last report 3 days ago gives 259,200,000 ms, which is not more than
        // 604,800,000, so the call is throttled. A stored time ahead of the clock makes the
        // difference negative, which also throttles until the clock passes it by more than a week.
        if (nowTime - processTime <= PROVIDER_CALLED_INTERVAL) {
            return true;
        }
        // Written only on the path that lets a report run, so throttled calls never push the week
        // forward.
        SharePreferenceUtils.putLong(GalleryUtils.getContext(), REPORT_BIG_DATA_TIME_NAME,
                nowTime);
        return false;
    }
}
