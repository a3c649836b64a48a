/*
 * Names the location analysis table and its columns. URI appends the table name
 * "t_location_analyze" as a path segment to MergedMedia.URI. ColumnName holds the column strings
 * for the poi, aoi and business-area values, the first poi and aoi with their categories, the
 * first business area, the status and the version.
 */
package com.huawei.gallery.media;

import android.net.Uri;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.database.MergedMedia;

public class LocationAnalyzeResult {
    public static final String TABLE = "t_location_analyze";
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();
    private static final String TAG = LogTags.getStoryTag("LocationAnalyzeResult");

    private LocationAnalyzeResult() {
    }

    public interface ColumnName {
        public static final String AOI = "aoi";
        public static final String BUSINESSAREA = "business_area";
        public static final String FIRST_AOI = "first_aoi";
        public static final String FIRST_AOI_CATEGORY = "first_aoi_category";
        public static final String FIRST_BUSINESS_AREA = "first_business_area";
        public static final String FIRST_POI = "first_poi";
        public static final String FIRST_POI_CATEGORY = "first_poi_category";
        public static final String ID = "_id";
        public static final String LOCATION_STATUS = "location_status";
        public static final String LOCATION_VERSION = "location_version";
        public static final String POI = "poi";
    }
}
