/*
 * Describes the tag table, which is reached through a URI under MergedMedia.URI. It holds the
 * table's column names, a default projection, and a query listing tag ids whose center features
 * are missing or were built with another algorithm version. An instance carries only a single tag
 * id.
 */
package com.huawei.gallery.feature.galleryvision.basemodel;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.MergedMedia;

import java.util.ArrayList;

public class TagFile {
    private static final String TAG = "TagFile";

    public static final String TABLE = "tag";

    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();

    private static final String[] PROJECTIONS = new String[] {
            ColumnName.TAG_ID, ColumnName.CENTER_FEATURES};

    private String mTagId;

    public String getTagId() {
        return mTagId;
    }

    public void setTagId(String tagId) {
        this.mTagId = tagId;
    }

    /**
     * Returns a clone, so callers cannot change the shared static projection array.
     */
    public static final String[] getProjection() {
        return PROJECTIONS.clone();
    }

    /**
     * Selects rows where center_features is NULL or center_features_version differs from
     * curAlgoVersion, which is passed as a string argument. For curAlgoVersion 3, a row with
     * version "2" or with no features is listed. A null context or a null cursor yields an empty
     * list, never null.
     */
    public static ArrayList<String> getCenterFeatureInconsistentVersionTagIds(Context context,
            int curAlgoVersion) {
        ArrayList<String> tagIds = new ArrayList<>();
        if (context == null) {
            GalleryLog.debug(TAG, "getCenterFeatureInconsistentVersionTagIds invalid,"
                    + " context is null.");
            return tagIds;
        }
        String whereClause = ColumnName.CENTER_FEATURES + " is NULL OR "
                + TagFile.ColumnName.CENTER_FEATURES_VERSION + " != ?";
        String[] whereArgs = new String[] {
                String.valueOf(curAlgoVersion)
        };
        // try-with-resources closes the cursor even if reading throws. Only tag_id is requested,
        // so column index 0 below is that column.
        try (Cursor cursor = GalleryDatabaseUtils.query(context.getContentResolver(), URI,
                new String[] {
                    ColumnName.TAG_ID
                }, whereClause, whereArgs, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(0);
                    tagIds.add(id);
                }
                GalleryLog.debug(TAG, "The different algoVersion still has count:" + tagIds.size());
            }
        }
        return tagIds;
    }

    public interface ColumnName {
        String TAG_ID = "tag_id";

        String TAG_NAME = "tag_name";

        String CENTER_FEATURES = "center_features";

        String CENTER_FEATURES_VERSION = "center_features_version";

        String GROUP_TAG = "group_tag";
    }
}
