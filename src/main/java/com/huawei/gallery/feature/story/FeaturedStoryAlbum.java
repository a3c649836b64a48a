package com.huawei.gallery.feature.story;

import android.content.ContentValues;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.MergedMedia;

/**
 * <p>operate the featured story album database</p>
 */
public class FeaturedStoryAlbum {
    public static final String SUFFIX_FEATURED = "_featured";
    public static final String TABLE = "t_story_album_suggestion";
    /**
     * Suggestion table under the merged media URI; distinct from IStoryAlbumFeature.URI.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();
    private static final String TAG = LogTags.getStoryTag("FeaturedStoryAlbum");
    private static final String CLUSTER_TYPE_WHERE_CLAUSE = ColumnName.CLUSTER_TYPE + " =? ";

    private FeaturedStoryAlbum() {
    }

    /**
     * set featured story album info
     *
     * @param values the storyInfo
     * @param needNotify whether to write the info even if this story was already suggested
     */
    public static void insertOrUpdateData(ContentValues values, boolean needNotify) {
        if (values == null) {
            GalleryLog.debug(TAG, "values is null, insertOrUpdateData failed.");
            return;
        }
        String storyId = values.getAsString(ColumnName.STORY_ID);
        // Without needNotify, a story id already in the table means this story was suggested and
        // nothing is written; a missing story id skips this check.
        if (!needNotify && storyId != null
                && GalleryDatabaseUtils.queryCount(URI, ColumnName.STORY_ID + " = ?",
                new String[]{storyId}) > 0) {
            GalleryLog.debug(TAG, "the storyAlbum had suggested, storyId: " + storyId);
            return;
        }
        String clusterType = values.getAsString(ColumnName.CLUSTER_TYPE);
        // Rows are matched by cluster type here, so this path keeps one row per type: an existing
        // row for the type is overwritten with these values, story id included.
        if (GalleryDatabaseUtils.queryCount(URI, CLUSTER_TYPE_WHERE_CLAUSE,
                new String[]{clusterType}) > 0) {
            updateData(values, clusterType);
        } else {
            insertData(values);
        }
    }

    /**
     * delete featured story album info
     *
     * @param clusterType the storyInfo clusterType
     */
    public static void deleteData(String clusterType) {
        // Removes every suggestion row of this cluster type, whatever its story id.
        String whereClause = FeaturedStoryAlbum.CLUSTER_TYPE_WHERE_CLAUSE;
        String[] whereArgs = new String[]{clusterType};
        GalleryDatabaseUtils.delete(URI, whereClause, whereArgs);
    }

    /**
     * insert featured story album info
     *
     * @param values the storyInfo
     */
    private static void insertData(ContentValues values) {
        GalleryDatabaseUtils.insert(URI, values);
    }

    /**
     * update featured story album info
     *
     * @param values the storyInfo
     * @param clusterType the story's clusterType
     */
    private static void updateData(ContentValues values, String clusterType) {
        String whereClause = CLUSTER_TYPE_WHERE_CLAUSE;
        String[] whereArgs = new String[]{clusterType};
        GalleryDatabaseUtils.update(URI, values, whereClause, whereArgs);
    }

    public interface ColumnName {
        String STORY_ID = "story_id";

        String CLUSTER_TYPE = "cluster_type";

        String SUGGEST_START_TIME = "suggest_start_time";

        String SUGGEST_END_TIME = "suggest_end_time";

        String SUGGEST_NAME = "suggest_name";
    }
}
