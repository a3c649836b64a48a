/*
 * Holds a read-only snapshot of one gallery_media row used by the video story code: id, file path,
 * hash, duration, category and relative bucket id. QUERY_CONTENT pairs the column list with the
 * gallery media URI and builds a MediaInfo from each cursor, while getIdClause gives the matching
 * selection for an item's id.
 */
package com.huawei.gallery.photomore.video;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;

import java.util.Optional;

public class MediaInfo {
    public final int id;
    public final String filePath;
    public final long durationMs;
    public final int categoryId;
    public final String hash;
    private final String relativebucketid;

    private static final int PROJECTION_INDEX_0 = 0;
    private static final int PROJECTION_INDEX_1 = 1;
    private static final int PROJECTION_INDEX_2 = 2;
    private static final int PROJECTION_INDEX_3 = 3;
    private static final int PROJECTION_INDEX_4 = 4;
    private static final int PROJECTION_INDEX_5 = 5;

    /**
     * Indexes 0 to 5 follow the projection order in QUERY_CONTENT, so the two must change
     * together.
     */
    MediaInfo(Cursor cursor) {
        this.id = cursor.getInt(PROJECTION_INDEX_0);
        this.filePath = cursor.getString(PROJECTION_INDEX_1);
        this.hash = cursor.getString(PROJECTION_INDEX_2);
        this.durationMs = cursor.getLong(PROJECTION_INDEX_3);
        this.categoryId = cursor.getInt(PROJECTION_INDEX_4);
        this.relativebucketid = cursor.getString(PROJECTION_INDEX_5);
    }

    /**
     * Uses the same split as AIVideoStory.getWhereClauseWithId: local items that are not gallery
     * items match on local_media_id, everything else on _id; the caller binds the id to the ?.
     */
    public static String getIdClause(MediaItem item) {
        if ((item instanceof LocalMediaItem) && !(item instanceof GalleryMediaItem)) {
            return "local_media_id" + " " + " = ? ";
        } else {
            return "_id" + " " + " = ? ";
        }
    }

    public String getRelativeBucketId() {
        return relativebucketid;
    }

    public static final GalleryDatabaseUtils.QueryContent<MediaInfo> QUERY_CONTENT =
            new GalleryDatabaseUtils.QueryContent<MediaInfo>() {

        @Override
        public String[] getProjections() {
            return new String[] {
                    "_id",
                    "_data",
                    "hash",
                    "duration",
                    "category_id",
                    "relative_bucket_id",
            };
        }

        @Override
        public Optional<MediaInfo> createObjectByCursor(Cursor cursor) {
            // A null cursor yields an empty Optional; otherwise one MediaInfo is built from the
            // cursor's current row.
            return cursor == null ? Optional.empty() : Optional.ofNullable(new MediaInfo(cursor));
        }

        @Override
        public Uri getUri() {
            return GalleryMedia.URI;
        }

    };

}
