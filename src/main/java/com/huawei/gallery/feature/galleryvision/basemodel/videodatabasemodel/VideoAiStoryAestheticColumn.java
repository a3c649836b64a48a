/*
 * Defines the video_ai_story_aesthetic table, which holds an aesthetic score per hash. Its create
 * clause is built from an ordered column map. insertFileDataToDatabase resolves a file path to a
 * hash through VideoFileBase and passes it to insertAestheticToDatabase, which writes one row
 * through the content resolver. getTotalAestheticStoryCount counts rows of GalleryMedia.URI whose
 * category_id equals -1000.
 */
package com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.videofiledatabase.VideoFileBase;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.MergedMedia;

import java.util.LinkedHashMap;
import java.util.Map;

public class VideoAiStoryAestheticColumn {
    public static final String TABLE_NAME = "video_ai_story_aesthetic";

    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE_NAME).build();

    public static final String AESTHETIC_SCORE = "aesthetic_score";

    private static final String TAG = LogTags.getAppTag(VideoAiStoryAestheticColumn.class.getSimpleName());

    /**
     * Ordered map of column name to SQL type. The first value ends with a comma and the last has
     * none, so a new column must go before the last entry or the comma must be moved.
     */
    private static final LinkedHashMap<String, String> VIDEO_AESTHETIC_COLUMN_AND_CONSTRINT = new LinkedHashMap<String, String>() {
        {
            put("hash", " TEXT,");
            put(AESTHETIC_SCORE, " TEXT");
        }
    };

    private VideoAiStoryAestheticColumn() {
    }

    /**
     * With the current map the result is "(hash TEXT,aesthetic_score TEXT);".
     */
    public static String getCreateClause() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (Map.Entry<String, String> pair : VIDEO_AESTHETIC_COLUMN_AND_CONSTRINT.entrySet()) {
            sb.append(pair.getKey()).append(pair.getValue());
        }
        sb.append(");");
        GalleryLog.debug(TAG, sb.toString());
        return sb.toString();
    }

    /**
     * Looks up the hash for path with VideoFileBase.getHashOrGroupid, passing 0 as its second
     * argument. Returns without writing when context or aestheticScore is null, or when that
     * lookup gives an empty hash.
     */
    public static void insertFileDataToDatabase(Context context, String path,
                                                String aestheticScore) {
        if (context == null || aestheticScore == null) {
            GalleryLog.debug(TAG, "insertFileDataToDatabase failed, context or tracks null.");
            return;
        }

        String hash = VideoFileBase.getHashOrGroupid(path, 0);
        if (TextUtils.isEmpty(hash)) {
            GalleryLog.debug(TAG, "hash is empty");
            return;
        }
        insertAestheticToDatabase(context, hash, aestheticScore);
    }

    /**
     * Checks only the context. hash and aestheticScore are put into the row as given, including
     * null.
     */
    public static void insertAestheticToDatabase(Context context, String hash,
                                               String aestheticScore) {
        if (context == null) {
            GalleryLog.debug(TAG, "insertAestheticToDatabase context is null");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("hash", hash);
        values.put(VideoAiStoryAestheticColumn.AESTHETIC_SCORE, aestheticScore);
        GalleryDatabaseUtils.insert(context.getContentResolver(), URI, values);
    }

    /**
     * Returns -1 for a null context, which callers must tell apart from a real count of 0.
     * Otherwise it returns queryCount over GalleryMedia.URI for rows with category_id equal to
     * -1000.
     */
    public static int getTotalAestheticStoryCount(Context context) {
        if (context == null) {
            GalleryLog.debug(TAG, "getTotalAestheticStoryCount failed, context is invalid.");
            return -1;
        }
        String where = "category_id = ?";
        String[] whereArgs = new String[] {
                Integer.toString(-1000)
        };
        return GalleryDatabaseUtils.queryCount(context.getContentResolver(), GalleryMedia.URI,
                where, whereArgs);
    }
}
