package com.huawei.gallery.map.app;

import com.android.gallery3d.data.MapLatLng;

/**
 * Turns a photo's GPS position (WGS-84) into the position the map shows it at. The GaoDe map
 * draws China in the GCJ-02 system, so a point inside China is shifted when that map is used;
 * every other map, and every point outside China, takes the GPS position as it is.
 */
public final class MapConverter {
    private static final double EARTH_SEMI_MAJOR_AXIS = 6378245.0d;
    private static final double EARTH_ECCENTRICITY_SQUARED = 0.00669342162296594323d;
    private static volatile boolean sUseGaodeAPI = false;

    private MapConverter() {
    }

    public static void setUseGaodeAPI(boolean useGaodeAPI) {
        sUseGaodeAPI = useGaodeAPI;
    }

    /**
     * Whether the position is shown as GPS gives it: always but on the GaoDe map inside China.
     */
    public static boolean useGps(double latitude, double longitude) {
        return !sUseGaodeAPI || isOutOfChina(latitude, longitude);
    }

    /**
     * Puts the map position of the GPS position into result and returns it.
     */
    public static MapLatLng transform(double latitude, double longitude, MapLatLng result) {
        if (useGps(latitude, longitude)) {
            result.latitude = latitude;
            result.longitude = longitude;
            return result;
        }
        double deltaLat = transformLatitude(longitude - 105.0d, latitude - 35.0d);
        double deltaLng = transformLongitude(longitude - 105.0d, latitude - 35.0d);
        double radLat = Math.toRadians(latitude);
        double magic = 1 - EARTH_ECCENTRICITY_SQUARED * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        deltaLat = (deltaLat * 180.0d) / ((EARTH_SEMI_MAJOR_AXIS * (1 - EARTH_ECCENTRICITY_SQUARED))
                / (magic * sqrtMagic) * Math.PI);
        deltaLng = (deltaLng * 180.0d) / (EARTH_SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        result.latitude = latitude + deltaLat;
        result.longitude = longitude + deltaLng;
        return result;
    }

    private static boolean isOutOfChina(double latitude, double longitude) {
        return longitude < 72.004d || longitude > 137.8347d || latitude < 0.8293d || latitude > 55.8271d;
    }

    private static double transformLatitude(double x, double y) {
        double ret = -100.0d + 2.0d * x + 3.0d * y + 0.2d * y * y + 0.1d * x * y + 0.2d * Math.sqrt(Math.abs(x));
        ret += (20.0d * Math.sin(6.0d * x * Math.PI) + 20.0d * Math.sin(2.0d * x * Math.PI)) * 2.0d / 3.0d;
        ret += (20.0d * Math.sin(y * Math.PI) + 40.0d * Math.sin(y / 3.0d * Math.PI)) * 2.0d / 3.0d;
        ret += (160.0d * Math.sin(y / 12.0d * Math.PI) + 320.0d * Math.sin(y * Math.PI / 30.0d)) * 2.0d / 3.0d;
        return ret;
    }

    private static double transformLongitude(double x, double y) {
        double ret = 300.0d + x + 2.0d * y + 0.1d * x * x + 0.1d * x * y + 0.1d * Math.sqrt(Math.abs(x));
        ret += (20.0d * Math.sin(6.0d * x * Math.PI) + 20.0d * Math.sin(2.0d * x * Math.PI)) * 2.0d / 3.0d;
        ret += (20.0d * Math.sin(x * Math.PI) + 40.0d * Math.sin(x / 3.0d * Math.PI)) * 2.0d / 3.0d;
        ret += (150.0d * Math.sin(x / 12.0d * Math.PI) + 300.0d * Math.sin(x / 30.0d * Math.PI)) * 2.0d / 3.0d;
        return ret;
    }
}
