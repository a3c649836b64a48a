package com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.videofiledatabase.VideoBitmapFileCache;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.provider.GalleryProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * Deletes video analysis rows by hash across the tables in VIDEO_URI_SET, and finds hashes whose
 * media no longer exists.
 */
public class VideoDbUtil {
    /**
     * The default uri set size.
     */
    private static final int DEFAULT_URI_COUNT = 10;

    /**
     * The default invalid hash count for clean invalid data.
     */
    private static final int DEFAULT_INVALID_HASH_COUNT = 10;

    /**
     * The default result code when the delete input is invalid.
     */
    private static final int DEFAULT_RESULT_CODE = -1;

    private static final String TAG = LogTags.getAppTag(VideoDbUtil.class.getSimpleName());

    public static final String QUERY_DIFF_HASH_PROVIDER_CLAUSE = "query_diff_hash_provider_clause";

    private static final Uri QUERY_DIFF_HASH_URI = Uri.withAppendedPath(
            GalleryProvider.BASE_URI, QUERY_DIFF_HASH_PROVIDER_CLAUSE);

    private VideoDbUtil() {
    }

    /**
     * Every table listed here must have a "hash" column, because deleteData(ctx, hash) filters
     * each one on it. Adding a URI here includes that table in hash cleanup. HashSet gives no
     * fixed deletion order.
     */
    private static final Set<Uri> VIDEO_URI_SET = new HashSet<Uri>(DEFAULT_URI_COUNT) {
        private static final long serialVersionUID = 2132468486396833683L;
        {
            add(VideoAestheticStory.URI);
            add(VideoAiStoryAestheticColumn.URI);
            add(VideoAiStoryColumn.URI);
            add(VideoAiStoryHumanTracksColumn.URI);
            add(VideoAiStoryJoinedTracksColumn.URI);
            add(VideoAiStorySummaryColumn.URI);
            add(VideoAiStoryTopFeatures.URI);
            add(VideoAiStoryTracksColumn.URI);
            add(VideoLabelColumn.URI);
        }
    };

    /**
     * Delete data in the related database table with hash value.
     *
     * @param ctx context.
     * @param hash file hash value.
     */
    public static void deleteData(Context ctx, String hash) {
        if (ctx == null || TextUtils.isEmpty(hash)) {
            GalleryLog.warning(TAG, "deleteData failed, inlivad context or hash");
            return;
        }
        GalleryLog.debug(TAG, "deleteData hash:" + hash);
        // Each table gets its own delete call, with no transaction shared across them in this
        // method.
        for (Uri uri : VIDEO_URI_SET) {
            deleteData(ctx, uri, "hash", hash);
        }
    }

    /**
     * Delete data in the related database table with column and value.
     *
     * @param ctx context.
     * @param uri table uri.
     * @param column where column.
     * @param value where value.
     * @return the delete result, or DEFAULT_RESULT_CODE on invalid input.
     */
    private static int deleteData(Context ctx, Uri uri, String column, String value) {
        if (ctx == null || uri == null || TextUtils.isEmpty(column) || TextUtils.isEmpty(value)) {
            GalleryLog.warning(TAG, "deleteData error, invalid input.");
            return DEFAULT_RESULT_CODE;
        }
        // The value is passed as a bind argument, so quotes in a hash cannot change the statement.
        // Only the column name is spliced into the text, and the public caller passes the fixed
        // name "hash".
        StringBuilder sb = new StringBuilder();
        sb.append(column).append(" = ?");
        return GalleryDatabaseUtils.delete(ctx.getContentResolver(), uri, sb.toString(),
                new String[] {
                    value
                });
    }

    public static Cursor getGmVideoDiffHashCursor(SQLiteDatabase db) {
        GalleryLog.debug(TAG, "enter getGmVideoDiffHashCursor.");
        // Selects video_ai_story hashes that are missing from gallery_media, plus rows whose hash
        // equals -10.
        String sql = "SELECT hash FROM video_ai_story WHERE hash NOT IN" +
                " (SELECT DISTINCT hash FROM gallery_media WHERE hash IS NOT NULL)" +
                " OR hash = -10";
        return GalleryDatabaseUtils.rawQuery(db, sql, null);
    }

    /**
     * For each stale hash, deletes the table rows first and then the cached bitmap files. Null and
     * empty hashes are skipped. A null context yields an empty set, so nothing is deleted.
     */
    public static void cleanInvalidVideoData(Context ctx) {
        Set<String> hashSet = getInvalidHash(ctx);
        GalleryLog.debug(TAG, "cleanInvalidVideoData size:" + hashSet.size());
        for (String hash : hashSet) {
            if (!TextUtils.isEmpty(hash)) {
                deleteData(ctx, hash);
                VideoBitmapFileCache.deleteFileByHashName(ctx, hash);
            }
        }
    }

    /**
     * Queries the hashes of video data that no longer has a matching media file.
     *
     * @param context the application context.
     * @return the invalid hash set.
     */
    private static Set<String> getInvalidHash(Context context) {
        Set<String> hashSet = new HashSet<String>(DEFAULT_INVALID_HASH_COUNT);
        if (context == null) {
            GalleryLog.warning(TAG, "hasInvalidData context is null!");
            return hashSet;
        }

        Cursor cursor = null;
        try {
            // Column 0 of the result is read as the hash, so the provider behind this URI must
            // return the hash first.
            cursor = context.getContentResolver().query(QUERY_DIFF_HASH_URI,
                    null, null, null);
            if (cursor == null) {
                GalleryLog.warning(TAG, "hasInvalidData invalid cursor query result!");
            } else {
                while (cursor.moveToNext()) {
                    hashSet.add(cursor.getString(0));
                }
            }
        } catch (SQLiteException exception) {
            GalleryLog.error(TAG, "getInvalidHash SQLiteException.");
            return hashSet;
        } finally {
            Utils.closeSilently(cursor);
        }
        return hashSet;
    }
}
