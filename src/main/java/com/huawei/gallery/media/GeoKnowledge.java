/*
 * Holds one reverse-geocoded address from t_geo_knowledge for a location key in one language. The
 * address is read from the cursor's current row by column name. The fields are final and are only
 * read back through getters. Callers that build the cursor should request getProjection() so that
 * every column the constructor reads is present.
 */
package com.huawei.gallery.media;

import android.database.Cursor;
import android.net.Uri;

import com.huawei.gallery.media.database.MergedMedia;

/**
 * One row of t_geo_knowledge: the address of a place (by location key, the rounded position) in one
 * language, as the reverse geocoder found it.
 */
public class GeoKnowledge {
    public static final String TABLE = "t_geo_knowledge";
    /**
     * Rows are reached under the merged media provider's URI, with the table name as the last path
     * segment.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();

    /**
     * Columns of t_geo_knowledge.
     */
    public interface ColumnName {
        String LOCATION_KEY = "location_key";
        String LANGUAGE = "language";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String COUNTRY = "country";
        String COUNTRY_CODE = "country_code";
        String ADMIN_AREA = "admin_area";
        String SUB_ADMIN_AREA = "sub_admin_area";
        String LOCALITY = "locality";
        String SUB_LOCALITY = "sub_locality";
        String THOROUGHFARE = "thoroughfare";
        String SUB_THOROUGHFARE = "sub_thoroughfare";
        String FEATURE_NAME = "feature_name";
    }

    /**
     * This omits latitude, longitude and country_code, so a cursor built from it holds exactly the
     * columns the constructor reads and nothing more.
     */
    private static final String[] PROJECTIONS = {ColumnName.LOCATION_KEY, ColumnName.LANGUAGE,
        ColumnName.COUNTRY, ColumnName.ADMIN_AREA, ColumnName.SUB_ADMIN_AREA, ColumnName.LOCALITY,
        ColumnName.SUB_LOCALITY, ColumnName.THOROUGHFARE, ColumnName.SUB_THOROUGHFARE, ColumnName.FEATURE_NAME};

    private final long mLocationKey;
    private final String mLanguage;
    private final String mCountry;
    private final String mAdminArea;
    private final String mSubAdminArea;
    private final String mLocality;
    private final String mSubLocality;
    private final String mThoroughfare;
    private final String mSubThoroughfare;
    private final String mFeatureName;

    /**
     * Reads the current row; the cursor must hold the columns of getProjection().
     */
    public GeoKnowledge(Cursor cursor) {
        // Each getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks the
        // column, so a cursor from a narrower projection fails here rather than yielding a
        // half-filled object.
        mLocationKey = cursor.getLong(cursor.getColumnIndexOrThrow(ColumnName.LOCATION_KEY));
        mLanguage = cursor.getString(cursor.getColumnIndexOrThrow(ColumnName.LANGUAGE));
        mCountry = cursor.getString(cursor.getColumnIndexOrThrow(ColumnName.COUNTRY));
        mAdminArea = cursor.getString(cursor.getColumnIndexOrThrow(ColumnName.ADMIN_AREA));
        mSubAdminArea = cursor.getString(cursor.getColumnIndexOrThrow(ColumnName.SUB_ADMIN_AREA));
        mLocality = cursor.getString(cursor.getColumnIndexOrThrow(ColumnName.LOCALITY));
        mSubLocality = cursor.getString(cursor.getColumnIndexOrThrow(ColumnName.SUB_LOCALITY));
        mThoroughfare = cursor.getString(cursor.getColumnIndexOrThrow(ColumnName.THOROUGHFARE));
        mSubThoroughfare = cursor.getString(cursor.getColumnIndexOrThrow(ColumnName.SUB_THOROUGHFARE));
        mFeatureName = cursor.getString(cursor.getColumnIndexOrThrow(ColumnName.FEATURE_NAME));
    }

    public static String[] getProjection() {
        // A clone is returned so that a caller that edits its array cannot change the projection
        // seen by every other caller.
        return PROJECTIONS.clone();
    }

    public long getLocationKey() {
        return mLocationKey;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getCountry() {
        return mCountry;
    }

    public String getAdminArea() {
        return mAdminArea;
    }

    public String getSubAdminArea() {
        return mSubAdminArea;
    }

    public String getLocality() {
        return mLocality;
    }

    public String getSubLocality() {
        return mSubLocality;
    }

    public String getThoroughfare() {
        return mThoroughfare;
    }

    public String getSubThoroughfare() {
        return mSubThoroughfare;
    }

    public String getFeatureName() {
        return mFeatureName;
    }
}
