/*
 * Defines the video_aesthetic_story table: its column names, a URI under MergedMedia.URI, and a
 * create-table clause built from an ordered column map. sink writes one row through the content
 * resolver. The class has only static members and a private constructor.
 */
package com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.MergedMedia;

import java.util.LinkedHashMap;
import java.util.Map;

public class VideoAestheticStory {

    public static final String TABLE_NAME = "video_aesthetic_story";

    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE_NAME).build();

    public static final String HASH = "hash";

    public static final String COVER_DATA = "cover_data";

    public static final String SUMMARY_DURATION = "summary_duration";

    public static final String SUMMARY = "summary";

    public static final String PROJECT_ID = "project_id";

    public static final String VERSION = "version";

    private static final String TAG = LogTags.getAppTag(VideoAestheticStory.class.getSimpleName());

    /**
     * LinkedHashMap keeps insertion order, so columns appear in the clause in the order written
     * here. Every constraint except the last ends with a comma, so a new column must go before the
     * last entry or that comma must be moved. 16 is only the initial capacity.
     */
    private static final LinkedHashMap<String, String> VIDEO_AESTHETIC_STORY_COLUMN_AND_CONSTRAINT = new LinkedHashMap<String, String>(16) {
        {
            put(HASH, " TEXT NOT NULL,");
            put(COVER_DATA, " TEXT NOT NULL,");
            put(SUMMARY_DURATION, " INTEGER,");
            put(SUMMARY, " TEXT,");
            put(PROJECT_ID, " TEXT,");
            put(VERSION, " TEXT");
        }
    };

    private VideoAestheticStory() {
    }

    /**
     * Appends each name followed by its constraint, giving "(hash TEXT NOT NULL,cover_data TEXT
     * NOT NULL,summary_duration INTEGER,summary TEXT,project_id TEXT,version TEXT);". This is
     * meant to follow the table name in a CREATE statement.
     */
    public static String getCreateClause() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (Map.Entry<String, String> pair : VIDEO_AESTHETIC_STORY_COLUMN_AND_CONSTRAINT.entrySet()) {
            sb.append(pair.getKey()).append(pair.getValue());
        }
        sb.append(");");
        GalleryLog.debug(TAG, sb.toString());
        return sb.toString();
    }

    /**
     * Inserts one row with version fixed at 1 and project_id left unset. A null context returns
     * without writing. The clause declares hash and cover_data NOT NULL.
     */
    public static void sink(Context context, String hash, String coverData,
                            int summaryDuration, String summary) {
        if (context == null) {
            GalleryLog.debug(TAG, "sink context is null");
            return;
        }
        ContentValues values = new ContentValues();
        values.put(HASH, hash);
        values.put(COVER_DATA, coverData);
        values.put(SUMMARY_DURATION, summaryDuration);
        values.put(SUMMARY, summary);
        values.put(VERSION, 1);
        GalleryDatabaseUtils.insert(context.getContentResolver(), URI, values);
    }
}
