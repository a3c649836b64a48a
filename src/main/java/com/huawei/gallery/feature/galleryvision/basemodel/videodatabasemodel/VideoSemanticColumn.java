/*
 * Describes the per-video processing-state table, which holds a hash, status, retry count and
 * algorithm version. It also defines status codes, the retry limit and the longest accepted
 * duration. getCreateClause turns the ordered column map into a column definition list.
 * getVideoSemantic reads one video's retry count and algorithm version by its hash.
 */
package com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.vision.server.common.VideoFileInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * video semantic column
 *
 */
public class VideoSemanticColumn {
    /**
     * video-semantic data table name
     */
    public static final String TABLE = "t_video_semantic";

    /**
     * video-semantic data table uri
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();

    /**
     * hash
     */
    public static final String HASH = "hash";

    /**
     * processing status
     */
    public static final String STATUS = "status";

    /**
     * retry count
     */
    public static final String RETRY_TIMES = "retry_times";

    /**
     * the version of algorithm
     */
    public static final String ALGO_VERSION = "algo_version";

    /**
     * status: done
     */
    public static final int STATUS_DONE = 0;

    /**
     * status: partial
     */
    public static final int STATUS_PARTIAL = 1;

    /**
     * status: failed
     */
    public static final int STATUS_FAILED = 2;

    /**
     * maximum retry count to process a video
     */
    public static final int MAX_FAILED_RETRY_TIME = 5;

    /**
     * maximum video duration in milliseconds (10min999ms)
     */
    public static final long MAX_VIDEO_DURATION = 600999L;

    /**
     * The tag is built from VideoSemanticAnalysisColumn's simple name, so this class logs under
     * that same tag.
     */
    private static final String TAG = LogTags.getAppTag(VideoSemanticAnalysisColumn.class.getSimpleName());

    private static final int DEFAULT_STRING_BUILDER_SIZE = 16;

    /**
     * As in the analysis table, insertion order fixes column order, and only the last suffix lacks
     * a trailing comma.
     */
    private static final LinkedHashMap<String, String> VIDEO_SEMANTIC_COLUMN = new LinkedHashMap<String, String>(4) {
                {
                    put(HASH, " TEXT,");
                    put(STATUS, " INTEGER,");
                    put(RETRY_TIMES, " INTEGER,");
                    put(ALGO_VERSION, " INTEGER");
                }
            };

    private VideoSemanticColumn() {
    }

    /**
     * get table create clause
     *
     * @return sql create clause
     */
    public static String getCreateClause() {
        StringBuilder builder = new StringBuilder(DEFAULT_STRING_BUILDER_SIZE);
        builder.append("(");
        // Produces "(hash TEXT,status INTEGER,retry_times INTEGER,algo_version INTEGER);".
        for (Map.Entry<String, String> entry : VIDEO_SEMANTIC_COLUMN.entrySet()) {
            builder.append(entry.getKey()).append(entry.getValue());
        }
        builder.append(");");
        GalleryLog.debug(TAG, builder.toString());
        return builder.toString();
    }

    /**
     * get retry times and algorithm version of a video
     *
     * @param context application context
     * @param info {@link VideoFileInfo}
     * @return retry times and algorithm version, or empty if no record is found
     */
    public static Optional<ContentValues> getVideoSemantic(Context context, VideoFileInfo info) {
        // A null context or info, or an empty hash, returns empty without querying.
        if (context == null || info == null) {
            return Optional.empty();
        }

        String hash = info.getHash();
        if (TextUtils.isEmpty(hash)) {
            return Optional.empty();
        }

        String[] cols = new String[] { RETRY_TIMES, ALGO_VERSION };
        String[] selectionArgs = new String[] {
            hash
        };
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.query(
                    context.getContentResolver(), URI, cols, HASH + " = ? ", selectionArgs, null);
            // Only the first row is read; any further rows with the same hash are ignored. No
            // rows, or a null cursor, fall through to the empty result.
            if (cursor != null && cursor.moveToNext()) {
                int retryTime = cursor.getInt(cursor.getColumnIndexOrThrow(RETRY_TIMES));
                int algoVersion = cursor.getInt(cursor.getColumnIndexOrThrow(ALGO_VERSION));
                ContentValues video = new ContentValues();
                video.put(RETRY_TIMES, retryTime);
                video.put(ALGO_VERSION, algoVersion);
                // The ContentValues is never null, so the Optional is always present on this path.
                return Optional.ofNullable(video);
            }
        } finally {
            // Runs even after the return inside the try, so the cursor is closed on every path.
            Utils.closeSilently(cursor);
        }
        return Optional.empty();
    }
}
