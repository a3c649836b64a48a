package com.huawei.gallery.media;

import android.database.Cursor;

/**
 * A photo whose place is to be analyzed: its gallery id, position, and whether its
 * t_location_analyze row exists (isInsert 1) or must be inserted (0). Read by column name from
 * the rows of LocationService.rawQueryAllMediaHasLocation.
 */
public class LocationMediaFile {
    private final int mId;
    private final double mLatitude;
    private final double mLongitude;
    private final int mIsInsert;

    public LocationMediaFile(Cursor cursor) {
        mId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        mLatitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
        mLongitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
        mIsInsert = cursor.getInt(cursor.getColumnIndexOrThrow("isInsert"));
    }

    public int getId() {
        return mId;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public int getIsInsert() {
        return mIsInsert;
    }
}
