/*
 * Describes the per-video semantic analysis table: its name, content URI, column names, category
 * types, and an ordered map of column types from which the create clause is built.
 * mergePlayParameter keeps only GalleryVideo items that have a hash and keys them by that hash. It
 * then queries rows whose hash is among those keys and whose main category id or sub label equals
 * the given category. Each row's tracks JSON becomes a start and a length, which is set on the
 * matching item. getVideoAnalysisData separately returns the category, label and tracks columns of
 * every row for one hash. The class holds no mutable state, and all queries run on the caller's
 * thread.
 */
package com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.google.gson.Gson;
import com.huawei.gallery.feature.galleryvision.utils.JavaMapUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.hiai.vision.visionkit.video.VideoTimeInterval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * video data column
 *
 */
public class VideoSemanticAnalysisColumn {
    /**
     * video data table name
     */
    public static final String TABLE = "t_video_semantic_analysis";

    /**
     * video data table uri
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();

    /**
     * main category id
     */
    public static final String CATEGORY_ID = "category_id";

    /**
     * main confidence
     */
    public static final String CONFIDENCE_PROBABILITY = "confidence_probability";

    /**
     * video hash
     */
    public static final String HASH = "hash";

    /**
     * sub category
     */
    public static final String SUB_CATEGORY = "sub_category";

    /**
     * sub confidence
     */
    public static final String SUB_CONFIDENCE_PROB = "sub_confidence_prob";

    /**
     * sub label
     */
    public static final String SUB_LABEL = "sub_label";

    /**
     * sub label probability
     */
    public static final String SUB_LABEL_PROB = "sub_label_prob";

    /**
     * sub label type
     */
    public static final String SUB_LABEL_TYPE = "sub_label_type";

    /**
     * play range
     */
    public static final String TRACKS = "tracks";

    /**
     * main category
     */
    public static final int CATEGORY_TYPE_MAIN = 0;

    /**
     * sub category
     */
    public static final int CATEGORY_TYPE_SUB = 1;

    private static final String TAG = LogTags.getAppTag(VideoSemanticAnalysisColumn.class.getSimpleName());

    private static final int DEFAULT_STRING_BUILDER_SIZE = 16;

    /**
     * Maps each column name to its SQL type suffix; the LinkedHashMap keeps insertion order, so
     * the create clause lists columns exactly as put here. Every suffix except the last ends in a
     * comma so plain concatenation gives a valid list; a column added after TRACKS must move that
     * comma.
     */
    private static final LinkedHashMap<String, String> VIDEO_SEMANTIC_ANALYSIS_COLUMN =
            new LinkedHashMap<String, String>(10) {
                {
                    put(HASH, " TEXT," );
                    put(CATEGORY_ID, " INTEGER,");
                    put(CONFIDENCE_PROBABILITY, " REAL,");
                    put(SUB_CATEGORY, " INTEGER,");
                    put(SUB_CONFIDENCE_PROB, " REAL,");
                    put(SUB_LABEL, " INTEGER,");
                    put(SUB_LABEL_PROB, " REAL,");
                    put(SUB_LABEL_TYPE, " INTEGER,");
                    put(TRACKS, " TEXT");
                }
            };

    private VideoSemanticAnalysisColumn() {

    }

    /**
     * get table create clause
     *
     * @return sql create clause
     */
    public static String getCreateClause() {
        StringBuilder builder = new StringBuilder(DEFAULT_STRING_BUILDER_SIZE);
        builder.append("(");
        // Concatenates name and suffix for each entry in order, so the result reads "(hash
        // TEXT,category_id INTEGER,...,tracks TEXT);" with the closing semicolon already included.
        for (Map.Entry<String, String> entry : VIDEO_SEMANTIC_ANALYSIS_COLUMN.entrySet()) {
            builder.append(entry.getKey()).append(entry.getValue());
        }
        builder.append(");");
        GalleryLog.debug(TAG, builder.toString());
        return builder.toString();
    }

    /**
     * merge play parameter into MediaItems<br>
     * Require:
     * 1. MediaItems is {@link GalleryVideo}
     * 2. the category is compared with the main category id or the sub label, depending on type
     * Notice: Time consuming operation is not allowed to invoke in MainThread<br>
     *
     * @param resolver {@link ContentResolver}
     * @param infoList a list of video infomation
     * @param type category type
     * @param category the video category parameter
     */
    public static void mergePlayParameter(
            ContentResolver resolver, ArrayList<MediaItem> infoList, int type, String category) {
        // Returns without touching any item when the resolver is null, the list is empty or the
        // category is empty.
        if (resolver == null || ListUtil.isEmpty(infoList) || TextUtils.isEmpty(category)) {
            GalleryLog.debug(TAG, "mergePlayParameter with empty info");
            return;
        }

        // An empty map means no item is a GalleryVideo with a hash; returning here also avoids
        // building an "IN ( )" selection with zero placeholders.
        Map<String, MediaItem> videoInfos = getVideoMap(infoList);
        if (JavaMapUtils.isEmpty(videoInfos)) {
            return;
        }

        Map<String, String> parameterInfos = getPlayParameterMap(resolver, videoInfos, type, category);
        // No matching rows with usable tracks, so no item is changed.
        if (JavaMapUtils.isEmpty(parameterInfos)) {
            return;
        }

        mergePlayParameter(videoInfos, parameterInfos);
    }

    /**
     * {@link MediaItem} splits into {hash, MediaItem}
     */
    private static Map<String, MediaItem> getVideoMap(ArrayList<MediaItem> infoList) {
        Map<String, MediaItem> result = new HashMap<>();
        // Items that are not GalleryVideo, or that have an empty hash, are skipped. When two
        // videos share a hash, the later one replaces the earlier, so only the last receives a
        // play parameter.
        for (MediaItem item : infoList) {
            if (item instanceof GalleryVideo) {
                String hash = ((GalleryVideo) item).getHash();
                if (TextUtils.isEmpty(hash)) {
                    continue;
                }
                result.put(hash, item);
            }
        }
        return result;
    }

    /**
     * get hash-playParameter data from db
     */
    private static Map<String, String> getPlayParameterMap(
            ContentResolver resolver, Map<String, MediaItem> videoInfos, int type, String category) {
        String[] hashs = videoInfos.keySet().toArray(new String[0]);
        String[] cols = new String[] { HASH, TRACKS };
        // Only CATEGORY_TYPE_MAIN compares against category_id; CATEGORY_TYPE_SUB and any other
        // value compare against sub_label.
        String clause = type == CATEGORY_TYPE_MAIN ? CATEGORY_ID : SUB_LABEL;
        // One "?" per hash, then the category. For example, two hashes of main type give "hash IN
        // ( ?,?) AND category_id = ? ".
        String selection = HASH + " IN ( " + TextUtils.join(",", Collections.nCopies(hashs.length, "?"))
                + ") AND " + clause + " = ? ";
        // Arguments must match placeholder order: all hashes in keySet order first, then the
        // category in the last slot.
        String[] selectionArgs = new String[hashs.length + 1];
        System.arraycopy(hashs, 0, selectionArgs, 0, hashs.length);
        selectionArgs[selectionArgs.length - 1] = category;
        Map<String, String> result = new HashMap<>(hashs.length);
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.query(resolver, URI, cols, selection, selectionArgs, null);
            if (cursor == null) {
                return result;
            }
            // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent; it is
            // not caught here, but the finally block still closes the cursor.
            int hashInd = cursor.getColumnIndexOrThrow(HASH);
            int playParameterInd = cursor.getColumnIndexOrThrow(TRACKS);
            while (cursor.moveToNext()) {
                String hash = cursor.getString(hashInd);
                String playParameter = cursor.getString(playParameterInd);
                // Rows with an empty hash or empty tracks are skipped. If several rows share a
                // hash, the last row read overwrites the earlier ones.
                if (TextUtils.isEmpty(hash) || TextUtils.isEmpty(playParameter)) {
                    continue;
                }
                result.put(hash, playParameter);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return result;
    }

    /**
     * set the play parameter of each matching {@link MediaItem} by hash
     */
    private static void mergePlayParameter(Map<String, MediaItem> videoInfos, Map<String, String> playParameters) {
        for (Map.Entry<String, String> entry : playParameters.entrySet()) {
            if (entry == null) {
                continue;
            }
            String hash = entry.getKey();
            // Hashes returned by the query are all drawn from videoInfos, but each is still
            // checked before the item is dereferenced.
            if (!videoInfos.containsKey(hash)) {
                continue;
            }
            MediaItem item = videoInfos.get(hash);
            if (item == null) {
                continue;
            }
            // Entries whose tracks text yields no usable interval leave the item unchanged.
            Optional<Pair<Integer, Integer>> playParameter = getPlayParameter(entry.getValue());
            if (!playParameter.isPresent()) {
                continue;
            }
            Pair<Integer, Integer> parameter = playParameter.get();
            // The second value passed is a length, not an end time; see the worked example in
            // getPlayParameter.
            item.setPlayParameter(parameter.first, parameter.second);
        }
    }

    private static Optional<Pair<Integer, Integer>> getPlayParameter(String data) {
        if (TextUtils.isEmpty(data)) {
            return Optional.empty();
        }
        // analyze json data
        Gson gson = new Gson();
        // Parses the tracks text as a JSON array of intervals. Gson throws JsonSyntaxException on
        // malformed text, and nothing in this class catches it.
        VideoTimeInterval[] timeIntervals = gson.fromJson(data, VideoTimeInterval[].class);
        if (timeIntervals == null || timeIntervals.length == 0) {
            return Optional.empty();
        }
        // only the first timeInterval is used
        VideoTimeInterval interval = timeIntervals[0];
        if (interval == null) {
            return Optional.empty();
        }
        int beginTime = interval.getBeginTimeStamp();
        int endTime = interval.getEndTimeStamp();
        // Converts the end time into a duration. For example, begin 2000 and end 5000 give the
        // pair (2000, 3000).
        return Optional.of(Pair.<Integer, Integer>create(beginTime, endTime - beginTime));
    }

    /**
     * get video semantic analysis data
     */
    public static List<ContentValues> getVideoAnalysisData(String hash, ContentResolver resolver) {
        // A null hash or resolver yields an immutable empty list; the hash is only logged, not
        // queried.
        if (hash == null || resolver == null) {
            GalleryLog.debug(TAG, "hash is null or ContentResolver is null. hash is: " + hash);
            return Collections.emptyList();
        }
        Cursor cursor = null;
        List<ContentValues> result = new ArrayList<ContentValues>();
        try {
            // Queries through the resolver directly, selecting every row with this hash; each row
            // becomes one ContentValues.
            cursor =  resolver.query(URI, new String[] {
                            CATEGORY_ID, SUB_CATEGORY, SUB_LABEL, SUB_LABEL_TYPE, TRACKS }, "hash = ? ",
                            new String[] {hash}, null);
            if (cursor == null) {
                GalleryLog.debug(TAG, "cursor is null.");
                return Collections.emptyList();
            }
            int categoryId = cursor.getColumnIndex(CATEGORY_ID);
            int subCategory = cursor.getColumnIndex(SUB_CATEGORY);
            int subLabel = cursor.getColumnIndex(SUB_LABEL);
            int subLabelType = cursor.getColumnIndex(SUB_LABEL_TYPE);
            int tracks = cursor.getColumnIndex(TRACKS);
            while (cursor.moveToNext()) {
                ContentValues value = new ContentValues();
                // Each value is read with getString even for INTEGER columns, so callers receive
                // numbers as text, for example "3" rather than 3.
                value.put(CATEGORY_ID, cursor.getString(categoryId));
                value.put(SUB_CATEGORY, cursor.getString(subCategory));
                value.put(SUB_LABEL, cursor.getString(subLabel));
                value.put(SUB_LABEL_TYPE, cursor.getString(subLabelType));
                value.put(TRACKS, cursor.getString(tracks));
                result.add(value);
            }
        } catch (SQLException e) {
            GalleryLog.debug(TAG, "query file failed.");
        } finally {
            Utils.closeSilently(cursor);
        }
        GalleryLog.debug(TAG, "getVideoAnalysisData end");
        return result;
    }
}
