/*
 * Maps rows of the AI video story table into story records and supplies what is needed to query
 * them. PROJECTIONS fixes the column order that the cursor constructor reads by position, and both
 * QUERY_CONTENT (by content URI) and DB_QUERY_CONTENT (by table name) reuse it. The where clauses
 * select stories whose hash matches one gallery_media row and whose summary is long enough.
 * getWhereClauseWithId chooses which id column that row is matched on.
 */
package com.huawei.gallery.photomore.video;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryColumn;
import com.huawei.gallery.media.GalleryDatabaseUtils;

import java.util.Optional;

public class AIVideoStory {

    public final int id;
    public final String hash;
    public final int groupId;
    public final long joinedDuration;
    public final String coverData;
    public final long summaryDuratioin;
    public String tag;

    AIVideoStory(Cursor cursor) {
        // Reads by position in PROJECTIONS order; the two bare increments skip duration and
        // project_id, which are queried but not stored, so reordering PROJECTIONS shifts every
        // later field.
        int i = 0;
        this.id = cursor.getInt(i++);
        this.hash = cursor.getString(i++);
        this.groupId = cursor.getInt(i++);
        i++;
        this.joinedDuration = cursor.getLong(i++);
        i++;
        this.coverData = cursor.getString(i++);
        this.summaryDuratioin = cursor.getLong(i++);
        this.tag = cursor.getString(i++);
    }

    static final String[] PROJECTIONS =
            {
                    "_id",
                    "hash",
                    "groupId",
                    "duration",
                    "joined_duration",
                    "project_id",
                    "cover_data",
                    "summary_duration",
                    "tag_id",
            };

    /**
     * Equals 10,000,000; the where clauses keep only stories whose summary_duration is at least
     * this.
     */
    public static final long TEN_SECOND = 10L * 1000L * 1000L;
    /**
     * The single ? is bound to the item's local_media_id; the story hash must match that
     * gallery_media row and process_state must be '3' or '4'.
     */
    private static final String WHERE_CLAUSE_WITH_LOCAL_ID = "hash"
            + " IN ( SELECT hash FROM gallery_media WHERE "
            + " local_media_id = ? ) AND " + "summary_duration"
            + " >= " + String.valueOf(TEN_SECOND)
            + " AND (process_state = '3' OR process_state = '4')";
    public static final String WHERE_CLAUSE_WITH_ID = "hash"
            + " IN ( SELECT hash FROM gallery_media WHERE "
            + " _id = ? ) AND " + "summary_duration"
            + " >= " + String.valueOf(TEN_SECOND)
            + " AND (process_state = '3' OR process_state = '4')";

    public static final GalleryDatabaseUtils.QueryContent<AIVideoStory> QUERY_CONTENT =
            new GalleryDatabaseUtils.QueryContent<AIVideoStory>() {

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        @Override
        public Optional<AIVideoStory> createObjectByCursor(Cursor cursor) {
            return cursor == null ? Optional.empty()
                    : Optional.ofNullable(new AIVideoStory(cursor));
        }

        @Override
        public Uri getUri() {
            return VideoAiStoryColumn.URI;
        }

    };

    /**
     * Local items that are not gallery items are matched on local_media_id and all others on the
     * gallery _id, so the bound argument must be the matching kind of id.
     */
    public static String getWhereClauseWithId(MediaItem item) {
        if ((item instanceof LocalMediaItem) && !(item instanceof GalleryMediaItem)) {
            return WHERE_CLAUSE_WITH_LOCAL_ID;
        } else {
            return WHERE_CLAUSE_WITH_ID;
        }
    }

    public static final GalleryDatabaseUtils.DbQueryContent<AIVideoStory> DB_QUERY_CONTENT =
            new GalleryDatabaseUtils.DbQueryContent<AIVideoStory>() {

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        @Override
        public Optional<AIVideoStory> createObjectByCursor(Cursor cursor) {
            return cursor == null ? Optional.empty()
                    : Optional.ofNullable(new AIVideoStory(cursor));
        }

        @Override
        public String getTable() {
            return "video_ai_story";
        }

    };
}
