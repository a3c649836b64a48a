/*
 * Builds SQL selections over a content provider to locate a timeline's media, either as the
 * bounding box of their coordinates or as a sampled list of distinct latitude/longitude pairs.
 * Instance methods reuse clauses prepared from the constructor's time column and the strings
 * passed to initWhereClause. Static methods assemble everything from a TimelineQueryParam. Both
 * paths add the same filters that drop (0,0) and out-of-range coordinates, then hand off to
 * private static methods that own the cursor. The instance clauses stay null until initWhereClause
 * has run.
 */
package com.huawei.gallery.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.datainterface.TimelatLngSample;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class TimelineLatLongHelper {
    private static final String TAG = LogTags.getAppTag(TimelineLatLongHelper.class.getSimpleName());
    /**
     * Excludes only rows whose latitude and longitude are both 0.0; a point lying just on the
     * equator or just on the prime meridian is kept.
     */
    private static final String IS_VALID_LAT_LNG = " (latitude != 0.0 OR longitude != 0.0) ";
    private static final String IS_LEGAL_LAT_LNG = " (latitude >= -90.0 AND latitude <= 90 AND longitude >= -180.0 AND longitude <= 180.0) ";
    /**
     * DISTINCT applies to the whole selected row, so each returned latitude/longitude pair is
     * unique.
     */
    private static final String[] LATITUDE_LONGITUDE_PROJECTION = new String[] {
        "distinct latitude", "longitude"
    };

    // 0:north, 1:south, 2:east, 3: west
    private static final String[] RECT_PROJECTION = new String[] {
        "MAX(latitude)", "MIN(latitude)", "MAX(longitude)", "MIN(longitude)"
    };

    /**
     * Positions into RECT_PROJECTION; the EAST and WEST indexes select the longitude columns.
     */
    private static final int LATITUDE_NORTH_INDEX = 0;
    private static final int LATITUDE_SOUTH_INDEX = 1;
    private static final int LATITUDE_EAST_INDEX = 2;
    private static final int LATITUDE_WEST_INDEX = 3;

    private static final double LATITUDE_NORTH = 90.0;
    private static final double LATITUDE_SOUTH = -90.0;
    private static final double LONGITUDE_EAST = 180.0;
    private static final double LONGITUDE_WEST = -180.0;

    private String mBucketSetAndExBucketSet;
    private String mWhereBetweenTime = "";
    private String mWhereClauseSetRect;
    private String mWhereClauseSet;
    private String mWhereClauseDeleteSet;
    private String mQueryClauseGroup;
    private String mTimeColumnName;

    public TimelineLatLongHelper(String timeColumnName) {
        mTimeColumnName = timeColumnName;
        // Two placeholders, bound to the start and end of a range, both inclusive.
        mWhereBetweenTime = mTimeColumnName + " >= ? AND " + mTimeColumnName + " <= ?";
    }

    // only for timeline
    public void initWhereClause(String whereClause, String sExBucketSet) {
        // The set and delete clauses each lead with one time placeholder. The group clause needs a
        // lower time bound followed by the range start and end. The rect clause needs the range
        // start and end. A '?' inside whereClause or sExBucketSet would shift these positions,
        // because the argument builders below supply only time values.
        mBucketSetAndExBucketSet = whereClause + " AND " + sExBucketSet;
        mWhereClauseSet = mTimeColumnName + " > ? AND " + mBucketSetAndExBucketSet;
        mWhereClauseDeleteSet = mTimeColumnName + " > ? AND " + whereClause;
        mWhereClauseSetRect = mWhereBetweenTime + " AND " + whereClause;
        mQueryClauseGroup = mWhereClauseSet + " AND " + mWhereBetweenTime;
    }

    public String getWhereClauseSet() {
        return mWhereClauseSet;
    }

    public String getWhereClauseDeleteSet() {
        return mWhereClauseDeleteSet;
    }

    public String getQueryClauseGroup() {
        return mQueryClauseGroup;
    }

    /**
     * Single value for the leading 'time > ?' of the set clause.
     */
    public String[] getQueryClauseArgs(long time) {
        List<String> list = new ArrayList<String>(10);
        list.add(Long.toString(time));
        return list.toArray(new String[0]);
    }

    /**
     * Returns pos before time, so pos binds to the first placeholder: (time=5, pos=9) yields ["9",
     * "5"].
     */
    public String[] getQueryClauseArgs(long time, long pos) {
        List<String> list = new ArrayList<String>(10);
        list.add(Long.toString(pos));
        list.add(Long.toString(time));
        return list.toArray(new String[0]);
    }

    /**
     * Order matches the group clause: dateTaken for 'time > ?', then the inclusive range start and
     * end.
     */
    public String[] getQueryClauseGroupArgs(long dateTaken, long startDate, long endDate) {
        List<String> list = new ArrayList<String>(10);
        list.add(Long.toString(dateTaken));
        list.add(Long.toString(startDate));
        list.add(Long.toString(endDate));
        return list.toArray(new String[0]);
    }

    protected String[] getQueryClauseRectArgs(long startDate, long endDate) {
        List<String> list = new ArrayList<String>(10);
        list.add(Long.toString(startDate));
        list.add(Long.toString(endDate));
        return list.toArray(new String[0]);
    }

    public String[] getDeleteClauseArgs(long time) {
        List<String> list = new ArrayList<String>(10);
        list.add(Long.toString(time));
        return list.toArray(new String[0]);
    }

    // for a lot of item
    public Optional<RectF> getRectByDatetaken(ContentResolver resolver, Uri uri, long startDate,
            long endDate, String extraWhereClause) {

        // Only start and end are bound, so extraWhereClause and the clause given to
        // initWhereClause must carry no placeholders of their own.
        String queryClause = extraWhereClause + " AND " + IS_VALID_LAT_LNG
                + " AND " + IS_LEGAL_LAT_LNG + " AND " + mWhereClauseSetRect;

        return getRectByDatetaken(resolver, uri, queryClause, getQueryClauseRectArgs(startDate, endDate));
    }

    public static Optional<RectF> getRectByDatetaken(ContentResolver resolver, Uri uri,
            TimelineQueryParam param) {
        if (param == null) {
            return Optional.empty();
        }

        GalleryLog.debug(TAG, "getRectByDatetaken");
        // Arguments follow the order of the pieces in finalWhere: extra args, filter args, then
        // the range start and end consumed by the trailing time clause.
        List<String> whereArgsLists = new ArrayList<String>();
        // 1.get where arguments
        List<String> extraArgsLists = param.getExtraWhereArgs();
        if (!ListUtil.isEmpty(extraArgsLists)) {
            whereArgsLists.addAll(extraArgsLists);
        }

        // 2.add filterCondition
        String whereClause = param.getWhereClause();
        List<String> whereArgs = param.getWhereArgs();
        if (!ListUtil.isEmpty(whereArgs)) {
            whereArgsLists.addAll(whereArgs);
        }

        // 3.add startDate and endDate
        String timeColumnName = param.getTimeColumnName();
        DateRange dateRange = param.getDateRange();
        whereArgsLists.add(Long.toString(dateRange.getStartDate()));
        whereArgsLists.add(Long.toString(dateRange.getEndDate()));

        String whereClauseSetRect = timeColumnName + " >= ? AND " + timeColumnName + " <= ?";
        String finalWhere = param.getExtraWhere() + " AND "
                + IS_VALID_LAT_LNG
                + " AND " + IS_LEGAL_LAT_LNG + " AND "
                + whereClause + " AND " + whereClauseSetRect;

        return getRectByDatetaken(resolver, uri, finalWhere,
                whereArgsLists.toArray(new String[0]));
    }

    private static Optional<RectF> getRectByDatetaken(ContentResolver resolver, Uri uri,
            String selection, String[] selectionArgs) {
        Cursor cursor = null;
        boolean isIgnoreLatLong = false;
        RectF rectF;
        try {
            cursor = resolver.query(uri, RECT_PROJECTION, selection, selectionArgs, null);

            // The aggregate projection yields at most one row; a null cursor or zero rows gives an
            // empty result.
            if (cursor == null || 0 == cursor.getCount()) {
                return Optional.empty();
            }

            if (cursor.moveToFirst()) {

                double westLongitude = cursor.getDouble(LATITUDE_WEST_INDEX);
                double eastLongitude = cursor.getDouble(LATITUDE_EAST_INDEX);
                double southLatitude = cursor.getDouble(LATITUDE_SOUTH_INDEX);
                double northLatitude = cursor.getDouble(LATITUDE_NORTH_INDEX);
                // When both bounds of either axis are exactly 0.0, there is no location: a max and
                // min latitude of 0.0 return empty even if the longitudes differ.
                if (eastLongitude == 0.0 && westLongitude == 0.0
                        || southLatitude == 0.0 && northLatitude == 0.0) {
                    return Optional.empty();
                }

                // Doubles are narrowed to float for RectF, which can drop the last digits of a
                // coordinate.
                float east = ((float) eastLongitude);
                float north = ((float) northLatitude);
                float south = ((float) southLatitude);
                float west = ((float) westLongitude);

                boolean isLatitudeLegal = isLegalLatitude(northLatitude)
                        && isLegalLatitude(southLatitude);
                boolean isLongitudeLegal = isLegalLongitude(eastLongitude)
                        && isLegalLongitude(westLongitude);

                // The flag is true only when both axes lie inside the legal ranges, and only then
                // is the real box built.
                isIgnoreLatLong = isLatitudeLegal && isLongitudeLegal;
                if (isIgnoreLatLong) {
                    // RectF takes (left, top, right, bottom), so top holds the south edge and
                    // bottom the north: latitudes 10 to 20 and longitudes 30 to 40 give RectF(30,
                    // 10, 40, 20).
                    rectF = new RectF(west, south, east, north);
                } else { // Latitude or Longitude error, set dummy latLng
                    // Out-of-range bounds yield a present but all-zero rect, not an empty
                    // Optional.
                    rectF = new RectF(0f, 0f, 0f, 0f);
                }
                return Optional.ofNullable(rectF);
            }
        } catch (SecurityException e) {
            // A permission failure is logged and falls through to the empty result.
            GalleryLog.warning(TAG, "No permission to query!");
        } finally {
            Utils.closeSilently(cursor);
        }
        return Optional.empty();
    }

    // for a lot of item
    public List<LatitudeLongitude> getLatLongByDatetaken(ContentResolver resolver, Uri uri,
            DateRange dateRange, String extraWhereClause, String orderBy) {
        // Returns an empty list before any clause is built.
        if (dateRange == null || resolver == null) {
            GalleryLog.error(TAG, "dateRange or resolver is null");
            return new ArrayList<LatitudeLongitude>(10);
        }

        // Unlike the rect query, this uses the bucket clause that includes sExBucketSet and has no
        // lower time bound; only the range start and end are bound.
        String queryClause = extraWhereClause + " AND " + IS_VALID_LAT_LNG
                + " AND " + IS_LEGAL_LAT_LNG + " AND " + mBucketSetAndExBucketSet
                + " AND " + mWhereBetweenTime;
        return getLatLongByDatetaken(resolver, uri, queryClause,
                getQueryClauseRectArgs(dateRange.getStartDate(), dateRange.getEndDate()), orderBy);
    }

    public static List<LatitudeLongitude> getLatLongByDatetaken(ContentResolver resolver, Uri uri,
            TimelineQueryParam param) {
        if (param == null) {
            GalleryLog.error(TAG, "param is null");
            return new ArrayList<LatitudeLongitude>(10);
        }

        GalleryLog.debug(TAG, "getLatLongByDatetaken");

        List<String> whereArgsLists = new ArrayList<String>();
        // 1.get where arguments
        List<String> extraArgsLists = param.getExtraWhereArgs();
        if (!ListUtil.isEmpty(extraArgsLists)) {
            whereArgsLists.addAll(extraArgsLists);
        }

        // 2.add filterCondition
        String whereClause = param.getWhereClause();
        List<String> whereArgs = param.getWhereArgs();
        if (!ListUtil.isEmpty(whereArgs)) {
            whereArgsLists.addAll(whereArgs);
        }

        // 3.add startDate and endDate
        String timeColumnName = param.getTimeColumnName();
        DateRange dateRange = param.getDateRange();
        whereArgsLists.add(Long.toString(dateRange.getStartDate()));
        whereArgsLists.add(Long.toString(dateRange.getEndDate()));

        String queryClauseGroup = timeColumnName + " >= ? AND " + timeColumnName + " <= ?";
        String finalWhere = param.getExtraWhere() + " AND "
                + IS_VALID_LAT_LNG + " AND " + IS_LEGAL_LAT_LNG + " AND "
                + whereClause + " AND " + queryClauseGroup;

        // The param's sort order goes both to the sampler and to the final query.
        String orderBy = param.getOrderBy();
        return getLatLongByDatetaken(resolver, uri, finalWhere, whereArgsLists.toArray(new String[0]), orderBy);
    }

    private static List<LatitudeLongitude> getLatLongByDatetaken(ContentResolver resolver, Uri uri,
            String selection, String[] selectionArgs, String orderBy) {
        // The sampler builds an extra condition from the same selection, args and order; an empty
        // condition ends the lookup with an empty list and no main query.
        String timlatLngSampleQuery =
                new TimelatLngSample().getSampleWhereClause(resolver, uri, selection, selectionArgs, orderBy);
        List<LatitudeLongitude> latLongReturnSet = new ArrayList<LatitudeLongitude>(10);

        if (TextUtils.isEmpty(timlatLngSampleQuery)) {
            return latLongReturnSet;
        }
        Cursor cursor = null;
        try {
            // The sample condition is appended while the same args are reused, so it must add no
            // placeholders.
            cursor = resolver.query(uri, LATITUDE_LONGITUDE_PROJECTION, selection + " AND "
                    + timlatLngSampleQuery, selectionArgs, orderBy);
            if (cursor == null || 0 == cursor.getCount()) {
                return latLongReturnSet;
            }
            while (cursor.moveToNext()) {
                latLongReturnSet.add(new LatitudeLongitude(cursor.getDouble(0), cursor.getDouble(1)));
            }
        } catch (SecurityException e) {
            GalleryLog.warning(TAG, "No permission to query!");
        } finally {
            Utils.closeSilently(cursor);
        }
        return latLongReturnSet;
    }

    /**
     * Inclusive bounds: exactly -90 and 90 are legal latitudes.
     */
    private static boolean isLegalLatitude(double latitude) {
        return (latitude >= LATITUDE_SOUTH) && (latitude <= LATITUDE_NORTH);
    }

    /* Longitude, from 180 degrees west to 180 degrees east */
    private static boolean isLegalLongitude(double longitude) {
        // Inclusive bounds, so -180 and 180 both pass.
        return (longitude >= LONGITUDE_WEST) && (longitude <= LONGITUDE_EAST);
    }

}
