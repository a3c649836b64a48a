/*
 * Holds one row of the t_search_aiengine table, an id and a display name, and turns it into
 * ContentValues keyed by the ColumnName constants for use with URI, which is the merged-media
 * provider URI with the table name appended as its last path segment.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.net.Uri;

import com.huawei.gallery.media.database.MergedMedia;

public class SearchAiEngine implements DataBaseConstant {
    public static final String TABLE = "t_search_aiengine";
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();
    private String mDisplayName;
    private int mId;

    public interface ColumnName {
        public static final String DISPLAY_NAME = "_display_name";
        public static final String ID = "_id";
    }

    public SearchAiEngine(int id, String displayName) {
        mId = id;
        mDisplayName = displayName;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(ColumnName.ID, Integer.valueOf(mId));
        cv.put(ColumnName.DISPLAY_NAME, mDisplayName);
        return cv;
    }
}
