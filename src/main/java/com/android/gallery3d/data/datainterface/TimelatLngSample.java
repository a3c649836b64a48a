/*
 * Builds an SQL filter fragment that matches rows sharing the extreme values of a queried set. It
 * asks the content resolver for the maximum showDateToken and the minimum and maximum latitude and
 * longitude under the caller's selection. It then ORs equality tests on those five values into one
 * parenthesised clause. An empty string comes back when the resolver or URI is null, when the
 * query yields no usable row, or when it throws an SQLException.
 */
package com.android.gallery3d.data.datainterface;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;

public class TimelatLngSample {
    private static final String TAG = "TimelatLngSample";

    /**
     * Column positions in SAMPLE_PROJECTION; each index must match the order of the aggregate
     * expressions below.
     */
    private static final int INDEX_MAX_DATETOKEN = 0;

    private static final int INDEX_MIN_LATITUDE = 1;

    private static final int INDEX_MAX_LATITUDE = 2;

    private static final int INDEX_MIN_LONGITUDE = 3;

    private static final int INDEX_MAX_LONGITUDE = 4;

    /**
     * Every entry is an aggregate, so the query returns a single summary row for the whole
     * selection.
     */
    private static final String[] SAMPLE_PROJECTION = new String[] {
            "MAX(showDateToken)", "MIN(latitude)",
            "MAX(latitude)", "MIN(longitude)",
            "MAX(longitude)"
    };

    /**
     * get where clause.
     *
     * @param baseContentResolver Content resolver.
     * @param baseUri Content uri.
     * @param where Where clause.
     * @param selectionArgs Selection args.
     * @param orderClause Order by clause.
     * @return Where clasue for samples.
     */
    public String getSampleWhereClause(ContentResolver baseContentResolver, Uri baseUri,
            String where, String[] selectionArgs, String orderClause) {
        // Null inputs give the same empty result as a failed query, without touching the resolver.
        if (baseContentResolver == null || baseUri == null) {
            return "";
        }
        Cursor cursor = null;
        try {
            cursor = baseContentResolver.query(
                    baseUri, SAMPLE_PROJECTION, where, selectionArgs, orderClause);
            // No matching row still gives one row of nulls, which yields no clause either.
            if (cursor != null && 0 != cursor.getCount() && cursor.moveToNext()
                    && !(cursor.isNull(INDEX_MAX_DATETOKEN) && cursor.isNull(INDEX_MIN_LATITUDE)
                    && cursor.isNull(INDEX_MAX_LATITUDE) && cursor.isNull(INDEX_MIN_LONGITUDE)
                    && cursor.isNull(INDEX_MAX_LONGITUDE))) {
                // Example: a max token of 1000, latitudes 10.5 to 20.0 and longitudes 30.0 to 40.0
                // give (showDateToken = 1000 OR latitude = 10.5 OR latitude = 20.0 OR longitude =
                // 30.0 OR longitude = 40.0).
                long dateToken = cursor.getLong(INDEX_MAX_DATETOKEN);
                double minLatitude = cursor.getDouble(INDEX_MIN_LATITUDE);
                double maxLatitude = cursor.getDouble(INDEX_MAX_LATITUDE);
                double minLongitude = cursor.getDouble(INDEX_MIN_LONGITUDE);
                double maxLongitude = cursor.getDouble(INDEX_MAX_LONGITUDE);
                return "(showDateToken = " + dateToken
                        + " OR "
                        + "latitude" + " = " + minLatitude
                        + " OR "
                        + "latitude" + " = " + maxLatitude
                        + " OR "
                        + "longitude" + " = " + minLongitude
                        + " OR "
                        + "longitude" + " = " + maxLongitude + ")";
            } else {
                return "";
            }
        } catch (SQLException e) {
            GalleryLog.debug(TAG, " getSampleWhereClause failed.");
            return "";
        } finally {
            // Runs on every return path, including the returns inside the try and catch, so the
            // cursor is always released.
            Utils.closeSilently(cursor);
        }
    }
}
