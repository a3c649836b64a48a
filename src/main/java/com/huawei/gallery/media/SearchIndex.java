/*
 * Holds one row of the t_search_index table, made of an id, a data string, a location key and a
 * last-update time in milliseconds, and converts it to ContentValues for the table's URI under the
 * merged-media provider.
 */
package com.huawei.gallery.media;

import android.content.ContentValues;
import android.net.Uri;

import com.huawei.gallery.media.database.MergedMedia;

public class SearchIndex implements DataBaseConstant {
    public static final int START_TOKEN = -1;
    public static final String TABLE = "t_search_index";
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();
    private String data;
    private int id;
    private long locationKey;
    private long mTimeMillis;

    public interface ColumnName {
        public static final String DATA = "_data";
        public static final String ID = "_id";
        public static final String LAST_UPDATE_TIME = "last_update_time";
        public static final String LOCATION_KEY = "location_key";
    }

    public SearchIndex(int id, String data, long locationKey, long timeMillis) {
        this.id = id;
        this.data = data;
        this.locationKey = locationKey;
        mTimeMillis = timeMillis;
    }

    /**
     * Each field goes under its ColumnName key, with the time stored as last_update_time; the int
     * and longs are boxed explicitly so the Integer and Long put overloads are chosen.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(ColumnName.ID, Integer.valueOf(id));
        cv.put(ColumnName.DATA, data);
        cv.put(ColumnName.LOCATION_KEY, Long.valueOf(locationKey));
        cv.put(ColumnName.LAST_UPDATE_TIME, Long.valueOf(mTimeMillis));
        return cv;
    }
}
