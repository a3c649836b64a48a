package com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.provider.GalleryProvider;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * the scenario label info.
 *
 */
public class VideoLabelColumn {

    /**
     * The DEFAULT_STRING_BUILDER_SIZE.
     */
    private static final int DEFAULT_STRING_BUILDER_SIZE = 16;

    public static final String QUERY_VIDEO_LABEL_TAG = "query_video_label";

    /**
     * The Tag for table name.
     */
    public static final String TABLE = "video_type";

    /**
     * The type column name.
     */
    public static final String TYPE = "type_id";

    /**
     * The data column name.
     */
    public static final String DATA = "_data";

    /**
     * the hash of the video. Key of the video table.
     */
    public static final String HASH = "hash";

    /**
     * The local video condition on the gallery media table.
     */
    private static final String VIDEO_WHERE_CLAUSE =
            "(a.hash IS NOT NULL AND a.hash != '' AND a.local_media_id >0 AND a.media_type = 3"
                    + " AND (a.recycleFlag NOT IN (2, -1, 1, -2, -4) OR a.recycleFlag IS NULL))";

    /**
     * The unhandle video select sql clause.
     */
    private static final String UNHANDLE_VIDEO_SELECTION =
            "SELECT a.hash,a._data,a.duration FROM gallery_media"
                    + " a LEFT JOIN " + TABLE + " b" + " ON (a.hash"
                    + " = b." + HASH + " ) WHERE b." + HASH + " IS" + " NULL AND "
                    + VIDEO_WHERE_CLAUSE + " LIMIT 10";

    /**
     * The URI.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();

    /**
     * Query path served by GalleryProvider. URI above instead addresses the video_type table
     * through MergedMedia.
     */
    public static final Uri LABEL_URI = Uri.withAppendedPath(
            GalleryProvider.BASE_URI, QUERY_VIDEO_LABEL_TAG);

    /**
     * The PROJECTIONS columns of hash, data and type.
     */
    public static final String[] PROJECTIONS = {HASH, DATA, TYPE};

    /**
     * Log tag for this class.
     */
    private static final String TAG = LogTags.getAppTag(VideoLabelColumn.class.getSimpleName());

    /**
     * The Constant VIDEO_TYPE_INFO_COLUMN.
     */
    private static final LinkedHashMap<String, String> VIDEO_TYPE_INFO_COLUMN =
            new LinkedHashMap<String, String>(8) {
                {
                    // COLLATE NOCASE makes comparisons on _data ignore case. Every entry but the
                    // last ends with a comma so the joined list stays valid.
                    put(HASH, " TEXT,");
                    put(DATA, " TEXT COLLATE NOCASE,");
                    put(TYPE, " INTEGER");
                }
            };

    private VideoLabelColumn() {
    }

    /**
     * get create clause string.
     *
     * @return the create string clause sql.
     */
    public static String getCreateClause() {
        // Example result: "(hash TEXT,_data TEXT COLLATE NOCASE,type_id INTEGER);".
        StringBuilder sb = new StringBuilder(DEFAULT_STRING_BUILDER_SIZE);
        sb.append("(");
        for (Map.Entry<String, String> entry : VIDEO_TYPE_INFO_COLUMN.entrySet()) {
            sb.append(entry.getKey()).append(entry.getValue());
        }
        sb.append(");");
        GalleryLog.debug(TAG, sb.toString());
        return sb.toString();
    }

    /**
     * Query the unhandled video. Left join table query.
     *
     * @param db The database.
     * @return the cursor.
     */
    public static Cursor queryVideoLabel(SQLiteDatabase db) {
        // Returns at most 10 local videos whose hash has no row in video_type yet, through the
        // LEFT JOIN with b.hash IS NULL. The same videos come back on the next call until their
        // labels are inserted. Columns are hash, _data, duration, matching the first three
        // VideoFile indexes.
        return GalleryDatabaseUtils.rawQuery(db, UNHANDLE_VIDEO_SELECTION, null);
    }
}
