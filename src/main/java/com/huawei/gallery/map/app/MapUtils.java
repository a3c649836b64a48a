/*
 * Static helpers for the map album: choosing a zoom level from a per-zoom meters-per-pixel table,
 * scaling a cluster radius at a fractional zoom, parsing and building range strings, snapping
 * latitude or longitude bounds outward to a fixed-step grid, and turning a GMT offset string into
 * a longitude. Mark-group tracking keeps a shared counter and a map of open groups across calls. A
 * caller first takes an ID from generateMarkGroupId, then reports each mark until
 * detectMarkInfoIsFullSize returns true and the group is dropped.
 */
package com.huawei.gallery.map.app;

import android.text.TextUtils;

import com.android.gallery3d.data.MapAlbumParams;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public abstract class MapUtils {
    private static final String TAG = LogTags.getMapTag("MapUtils");
    /**
     * Next group ID to hand out; it is read and incremented only under the class lock.
     */
    private static long sMarkGroupId = 0;
    /**
     * Maps each open group ID to the mark IDs reported so far; an entry is removed once its group
     * fills.
     */
    private static HashMap<Long, ArrayList<Integer>> sMarkGroupCache = new HashMap<>(16);

    /*
     * meterPerPxArray: meters covered by one pixel at each zoom level, -1 for unused levels
     * getShowHeightPx, getShowWidthPx: height and width of the shown area in pixels
     * getHeightInLatLng, getWidthInLatLng: height and width of the area to show in latitude and longitude
     * return the best zoom level
     */
    public static int getBestZoomScale(MapAlbumParams params, double[] meterPerPxArray, int defaultValue) {
        if (params == null || meterPerPxArray == null) {
            GalleryLog.d(TAG, "getBestZoomScale null params or meterPerPxArray");
            return defaultValue;
        }
        for (int zoom = 1; zoom < meterPerPxArray.length; zoom++) {
            if (meterPerPxArray[zoom] == -1) {
                continue;
            }
            // Span covered at this zoom, divided by 111000 to match the latitude/longitude units
            // in params; for example 1110 px at 100 m/px gives 1.0.
            double hLatLng = params.getShowHeightPx() * meterPerPxArray[zoom] / 111000;
            double wLatLng = params.getShowWidthPx() * meterPerPxArray[zoom] / 111000;
            // Returns the first zoom, scanning upward from index 1, where either span fits; index
            // 0 is never chosen.
            if (hLatLng <= params.getHeightInLatLng() || wLatLng <= params.getWidthInLatLng()) {
                return zoom;
            }
        }
        return defaultValue;
    }

    public static double getMapClusterRadius(double defaultRadius, double[] meterPerPxArray, float zoom) {
        // Zoom 3.25 gives left 3 and rate 0.25, so meterPerPx = 0.75*a[3] + 0.25*a[4]; both
        // indices are clamped to the last entry at the top end.
        int left = (int) zoom;
        int max = meterPerPxArray.length - 1;
        float rate = zoom - left;
        // interpolate between the two nearest zoom levels
        double meterPerPx = meterPerPxArray[Math.min(left, max)] * (1 - rate)
                + meterPerPxArray[Math.min(left + 1, max)] * rate;
        return defaultRadius * meterPerPx / 111000;
    }

    public static long[] parseDateString(String dateString) {
        long[] ret = new long[]{Long.MIN_VALUE, Long.MAX_VALUE};
        if (dateString == null) {
            GalleryLog.w(TAG, "data string is null");
            return ret;
        }
        String[] strArray = dateString.split("-");
        // A string with no dash, or only one number such as "5-", yields a single element and
        // keeps the open range.
        if (strArray.length <= 1) {
            GalleryLog.w(TAG, "data string split err");
            return ret;
        }
        long min, max;
        try {
            min = Long.parseLong(strArray[0]);
            max = Long.parseLong(strArray[0]);
            if (strArray.length >= 2) {
                max = Long.parseLong(strArray[1]);
            }
        } catch (NumberFormatException e) {
            GalleryLog.e(TAG, "parse date failed");
            return ret;
        }
        // A zero bound means unbounded, so "0-200" returns Long.MIN_VALUE and 200.
        if (min != 0) {
            ret[0] = min;
        }
        if (max != 0) {
            ret[1] = max;
        }
        return ret;
    }

    public static boolean equal(double d1, double d2) {
        // Two values count as equal when they differ by no more than this fixed tolerance.
        return Math.abs(d1 - d2) <= 1.999999943436137e-09;
    }

    public static String[] parseMapString(String mapString) {
        if (TextUtils.isEmpty(mapString)) {
            // Empty or null input returns a two-element array of nulls instead of splitting.
            return new String[2];
        }
        String[] strings = mapString.split("~");
        return strings;
    }

    public static String toDateString(long min, long max) {
        return min + "~" + max;
    }

    public static String toRangeStr(double max, double min, double higher, double useless) {
        return String.format(Locale.ROOT, "%s~%s~%s~%s", String.valueOf(max), String.valueOf(min),
                String.valueOf(higher), String.valueOf(useless));
    }

    /**
     * Generates a unique group ID for collecting marks by group.
     *
     * @return group ID
     */
    public static synchronized long generateMarkGroupId() {
        long groupId = sMarkGroupId++;
        sMarkGroupCache.put(groupId, new ArrayList<Integer>(10));
        return groupId;
    }

    /**
     * Detects whether the mark is the last one in the group.
     *
     * @param groupId group ID
     * @param markId mark ID
     * @param totalNum expected group size
     * @return full size
     */
    public static synchronized boolean detectMarkInfoIsFullSize(long groupId, int markId, int totalNum) {
        ArrayList<Integer> markGroup = sMarkGroupCache.get(groupId);
        if (markGroup == null) {
            return false;
        }
        // Each call appends, so a repeated markId still counts toward totalNum; an unknown or
        // already completed group ID returns false.
        markGroup.add(markId);
        boolean hasFull = markGroup.size() >= totalNum;
        if (hasFull) {
            sMarkGroupCache.remove(groupId);
        }
        return hasFull;
    }

    /**
     * Converts a timezone string like "GMT+08:00" to a longitude.
     *
     * @return The hour offset of the timezone multiplied by 15 degrees.
     */
    public static int getLongitudeByTimeZone(String timeZoneStr) {
        if (TextUtils.isEmpty(timeZoneStr)) {
            return 0;
        }
        int zoneTimeOffset = 0;
        try {
            // Characters 3 to 5 hold the signed hour, so "GMT+08:00" gives +08 and 120 is
            // returned; minutes are ignored and strings shorter than six characters return 0.
            zoneTimeOffset = Integer.parseInt(timeZoneStr.substring(3, 6));
        } catch (StringIndexOutOfBoundsException string) {
            GalleryLog.e(TAG, "substring timeZone failed");
            return 0;
        } catch (Exception e) {
            GalleryLog.e(TAG, "parse the timezone failed. ");
            return 0;
        }
        int longitude = zoneTimeOffset * 15;
        return longitude;
    }

    public static double getFixedLatitudeEnd(double endLatitude, double deltaLat) {
        int i = 0;
        // Finds the first grid line at or above endLatitude, starting at -90 and stepping by
        // deltaLat, then moves one more step up; end 10 with step 15 stops at 15 and returns 30.
        // deltaLat must be positive for the loop to end.
        while (-90.0 + i * deltaLat < endLatitude) {
            i++;
        }
        return -90.0 + i * deltaLat + deltaLat;
    }

    public static double getFixedLatitudeStart(double latitudeStart, double deltaLat) {
        int i = 0;
        while (-90.0 + i * deltaLat < latitudeStart) {
            i++;
        }
        // Steps back one line below the first grid line at or above the start, so start 10 with
        // step 15 returns 0.
        return -90.0 + i * deltaLat - deltaLat;
    }

    public static double getFixedLongtitudeEnd(double endLongtitude, double deltaLng) {
        int i = 0;
        // Same outward snapping as the latitude end, on a grid anchored at -180.
        while (-180.0 + i * deltaLng < endLongtitude) {
            i++;
        }
        return -180.0 + i * deltaLng + deltaLng;
    }

    public static double getFixedLongtitudeStart(double startLongtitude, double deltaLng) {
        int i = 0;
        // Returns one step below the first longitude grid line at or above startLongtitude.
        while (-180.0 + i * deltaLng < startLongtitude) {
            i++;
        }
        return -180.0 + i * deltaLng - deltaLng;
    }
}
