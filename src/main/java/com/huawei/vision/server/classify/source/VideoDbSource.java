/*
 * Supplies videos to one of two processors, chosen by the constructor's type: detect by default,
 * or video semantic. The type picks the where clause, bind arguments and sort order. prepare
 * resets state, then reads at most one matching video, reusing the VideoDbCache list when it holds
 * entries and otherwise querying and copying the result into a new cache. readData copies the
 * current video's hash, path and scaled duration into the caller's object and advances, so each
 * prepare yields at most one video before -1 is returned.
 */
package com.huawei.vision.server.classify.source;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoFile;
import com.huawei.vision.server.classify.processor.VideoSemanticProcessor;
import com.huawei.vision.server.common.DbUtils;
import com.huawei.vision.server.common.VideoFileInfo;
import com.huawei.vision.server.common.source.DbSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Videos Database data source.
 *
 */
public class VideoDbSource extends DbSource<VideoFileInfo> {
    public static final int PROCESSOR_TYPE_DETECT = 0;
    public static final int PROCESSOR_TYPE_VIDEO_SEMANTIC = 1;

    /**
     * One row per query, so each prepare-and-read loop handles a single video.
     */
    private static final int VIDEO_QUERY_MAX_NUM_ONE_LOOP = 1;

    public static final String COOPER_RELATIVE_BUCKET_ID =
            GalleryUtils.getBucketIdByString("/Pictures/Cooper");

    public static final String VIDEO_EDITOR_RELATIVE_BUCKET_ID =
            GalleryUtils.getBucketIdByString("/Pictures/VideoEditor");

    public static final String SCREEN_SHOTS_VIDEOS_ID =
            GalleryUtils.getBucketIdByString("/Pictures/Screenshots");

    /**
     * Begins with " AND" so it can be appended to another selection. It keeps only videos
     * (media_type 3) with a local_media_id other than -1, outside the three bucket ids above,
     * whose recycleFlag is null or outside the listed values.
     */
    public static final String EXCLUDE_VIDEO_ANALYZE_PATH = " AND media_type = 3 AND "
        + "local_media_id != -1 AND "
        + "relative_bucket_id != " + COOPER_RELATIVE_BUCKET_ID
        + " AND relative_bucket_id != " + VIDEO_EDITOR_RELATIVE_BUCKET_ID
        + " AND relative_bucket_id != " + SCREEN_SHOTS_VIDEOS_ID
        + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR "
        + "recycleFlag IS NULL)";

    /**
     * Detect picks videos with a non-empty hash whose category_id is -1, or that have a
     * video_ai_story row with version 1 and a process_state below 3.
     */
    public static final String VIDEO_FOR_DETECT_SELECTION = "hash IS NOT NULL "
            + "AND hash != '' "
            + "AND ("
            + "category_id = -1 "
            + "OR EXISTS("
            + "SELECT 1 "
            + "FROM video_ai_story "
            + "WHERE hash = gallery_media.hash "
            + "AND version = 1 "
            + "AND process_state < 3)) "
            + EXCLUDE_VIDEO_ANALYZE_PATH;

    /**
     * Semantic picks videos with no t_video_semantic row, or with a row whose status is '1', or
     * whose status is '2' with fewer than 5 retries, or whose algo_version differs from the single
     * bound argument supplied by getSelectArgs.
     */
    public static final String VIDEO_FOR_SEMANTIC_SELECTION = "hash IS NOT NULL "
            + "AND hash != '' "
            + "AND ( NOT EXISTS (SELECT 1 FROM t_video_semantic WHERE "
            + "hash = gallery_media.hash)"
            + " OR EXISTS (SELECT 1 FROM t_video_semantic WHERE "
            + "hash = gallery_media.hash "
            + " AND ("
            + "status = '1' "
            + "OR (status = '2' "
            + "AND retry_times < 5) "
            + "OR algo_version  != ?)))"
            + EXCLUDE_VIDEO_ANALYZE_PATH;

    /**
     * Same as the semantic selection but without the algo_version test, so it takes no bind
     * argument.
     */
    public static final String VIDEO_NEED_FOR_SEMANTIC_SELECTION = "hash IS NOT NULL "
            + "AND hash != '' "
            + "AND ( NOT EXISTS (SELECT 1 FROM t_video_semantic WHERE "
            + "hash = gallery_media.hash)"
            + " OR EXISTS (SELECT 1 FROM t_video_semantic WHERE "
            + "hash = gallery_media.hash "
            + " AND ("
            + "status = '1' "
            + "OR (status = '2' "
            + "AND retry_times < 5))))"
            + EXCLUDE_VIDEO_ANALYZE_PATH;

    // order clause for video select
    public static final String ORDER_CLAUSE_FOR_SEMANTIC_SELECTION =
            "duration ASC, showDateToken DESC";

    private static final String TAG = LogTags.getAppTag("VideoDbSource");

    /**
     * Created by the first database read; it holds a copy of the queried list, since
     * VideoDbCache.setVideoFileList builds a new ArrayList.
     */
    private VideoDbCache mVideoCache;

    private List<VideoFile> mVideoList = new ArrayList<>();

    private int mCurrentIndex = 0;

    private int mVideoProcessorType = PROCESSOR_TYPE_DETECT;

    public VideoDbSource(Context context) {
        super(context);
    }

    public VideoDbSource(Context context, int videoProcessorType) {
        super(context);
        mVideoProcessorType = videoProcessorType;
    }

    /**
     * Read videos data from data base.
     */
    @Override
    public void prepare() {
        release();

        readVideoData();

        mIsDataPrepared = true;
        mCurrentIndex = 0;
    }

    @Override
    public int readData(VideoFileInfo videoFileInfo) {
        GalleryLog.debug(TAG, "current video index : " + mCurrentIndex
                + " video list size : " + mVideoList.size());
        // Returns -5 before prepare, -2 when the query found nothing, and -1 once the loaded video
        // has been read.
        if (!mIsDataPrepared) {
            GalleryLog.debug(TAG, "readData but data is not prepared.");
            return -5;
        }
        if (mVideoList.isEmpty()) {
            GalleryLog.debug(TAG, "readData but no data left to read");
            return -2;
        }

        if (mCurrentIndex < mVideoList.size()) {
            GalleryLog.debug(TAG, "readVideoData");
            buildVideoData(videoFileInfo);
            mCurrentIndex++;
            return 0;
        } else {
            GalleryLog.debug(TAG, "readData but no data left to read on this loop");
            return -1;
        }
    }

    @Override
    public void release() {
        mVideoList = new ArrayList<>();
        mIsDataPrepared = false;
        mCurrentIndex = 0;

        if (mVideoCache != null) {
            mVideoCache.clearVideoFileList();
        }
    }

    /**
     * Reads videos from the cache, or from the database when the cache is empty.
     */
    private void readVideoData() {
        if (mVideoCache != null && mVideoCache.hasVideoFileList()) {
            GalleryLog.debug(TAG, "mVideoCache is not null.");
            mVideoList = mVideoCache.getVideoFileList();
            return;
        }
        GalleryLog.debug(TAG, "mVideoCache invalid, now readDBData. mVideoProcessorType: "
                + mVideoProcessorType);

        Optional<String> whereClauseData = getWhereClause();
        // An unknown processor type leaves mVideoList as the empty list from release, so prepare
        // still marks the data ready and readData returns -2.
        if (!whereClauseData.isPresent()) {
            GalleryLog.debug(TAG, "whereClauseData is empty.");
            return;
        }
        Optional<String[]> selectionArgs = getSelectArgs();
        Optional<String> orderClause = getOrderClause();

        // A missing bind array or order clause is passed as null.
        mVideoList = DbUtils.readVideoDataFromDb(mContext, whereClauseData.get(),
                selectionArgs.orElse(null), orderClause.orElse(null), VIDEO_QUERY_MAX_NUM_ONE_LOOP);
        GalleryLog.debug(TAG, "readVideoDataFromDb size : " + mVideoList.size());
        mVideoCache = new VideoDbCache();
        mVideoCache.setVideoFileList(mVideoList);
    }

    /**
     * Semantic work takes the shortest videos first and, among equal durations, the newest first;
     * detect passes no order.
     */
    private Optional<String> getOrderClause() {
        switch (mVideoProcessorType) {
            case PROCESSOR_TYPE_DETECT:
                return Optional.empty();
            case PROCESSOR_TYPE_VIDEO_SEMANTIC:
                return Optional.of(ORDER_CLAUSE_FOR_SEMANTIC_SELECTION);
            default:
                return Optional.empty();
        }
    }

    private Optional<String> getWhereClause() {
        switch (mVideoProcessorType) {
            case PROCESSOR_TYPE_DETECT:
                return Optional.of(VIDEO_FOR_DETECT_SELECTION);
            case PROCESSOR_TYPE_VIDEO_SEMANTIC:
                return Optional.of(VIDEO_FOR_SEMANTIC_SELECTION);
            default:
                GalleryLog.debug(TAG, "bad video processor type: " + mVideoProcessorType);
                return Optional.empty();
        }
    }

    private Optional<String[]> getSelectArgs() {
        switch (mVideoProcessorType) {
            case PROCESSOR_TYPE_VIDEO_SEMANTIC:
                // Binds the current algorithm version to the one placeholder in
                // VIDEO_FOR_SEMANTIC_SELECTION, so videos analysed with another version are picked
                // again.
                return Optional.of(new String[]{String.valueOf(VideoSemanticProcessor.getAlgoVersion())});
            case PROCESSOR_TYPE_DETECT:
                return Optional.empty();
            default:
                GalleryLog.debug(TAG, "bad video processor type: " + mVideoProcessorType);
                return Optional.empty();
        }
    }

    private boolean buildVideoData(VideoFileInfo videoFileInfo) {
        // Rechecks the index and skips a null entry, leaving videoFileInfo unchanged in both
        // cases.
        if (mCurrentIndex < 0 || mCurrentIndex >= mVideoList.size()) {
            GalleryLog.debug(TAG, "mCurrentIndex out of range");
            return false;
        }
        VideoFile cacheVideoFile = mVideoList.get(mCurrentIndex);
        if (cacheVideoFile == null) {
            GalleryLog.debug(TAG, "cacheVideoFile is null.");
            return false;
        }
        videoFileInfo.setHash(cacheVideoFile.getHash());
        videoFileInfo.setPath(cacheVideoFile.getPath());
        // Multiplies the stored duration by 1000 in long arithmetic, so 12 becomes 12000 and large
        // values cannot overflow an int.
        videoFileInfo.setDuration(cacheVideoFile.getDuration() * 1000L);
        return true;
    }
}
