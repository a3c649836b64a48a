/*
 * Finds the user's home city and home GPS point from a content provider. Each provider URI is
 * queried at most once per 24 hours, with the results persisted to shared preferences and mirrored
 * in volatile in-memory fields. Each query method checks memory, then the 24-hour gate, then the
 * provider, parses the JSON payload, falls back to the saved value and writes the result back.
 * Separately, it computes haversine distances and splits an ordered map of located URIs into
 * consecutive groups at the largest gaps between neighbours. It also wraps the stored-address
 * lookup for a point.
 */
package com.huawei.gallery.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.provider.AddressInfo;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.hms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for the home location lookup and location distances.
 */
public class LocationUtils {
    public static final double ADDRESS_AVAILABLE_RATE = 0.5d;
    public static final String ADDRESS_GAP = " ";

    /**
     * Equatorial earth radius in metres, so calculateDistance returns metres.
     */
    private static final double EARTH_RADIUS = 6378137;
    // degree to rad, 180 degree is PI rad.
    private static final float SEMICIRCLE_F = 180;

    /**
     * HALF_OFF is the factor 2 in 2·R·asin(...). QUADRATIC_SQUARE serves both as the divisor in
     * sin(d/2) and as the squaring exponent.
     */
    private static final int HALF_OFF = 2;
    private static final int QUADRATIC_SQUARE = 2;
    /**
     * Caps the cut points in getSimilarLocationUriList at 20, so at most 21 groups come out.
     */
    private static final int SAMPLING_DIVIDE_AREA_NUM = 20;

    /**
     * The HOME_CITY, HOME_LATITUDE and HOME_LONGITUDE keys live in LOCATION_PERSISTENT_SP_FILE.
     * The two *_URI_NAME keys live in PROVIDER_CALL_CHECK_SP_FILE and hold the last query time for
     * each provider URI.
     */
    private static final String HOME_CITY = "HOME_CITY";
    private static final String HOME_CITY_URI_NAME = "HOME_CITY_URI";
    private static final String HOME_GPS_URI_NAME = "HOME_GPS_URI";
    private static final String HOME_LATITUDE = "HOME_LATITUDE";
    private static final String HOME_LONGITUDE = "HOME_LONGITUDE";
    private static final String LOCATION_PERSISTENT_SP_FILE = "locationPersistentStore";
    private static final String PROVIDER_CALL_CHECK_SP_FILE = "providerCallCheck";
    /**
     * 86,400,000 ms, which still fits in an int.
     */
    private static final int PROVIDER_CALLED_INTERVAL = 1000 * 60 * 60 * 24; // 24 hours

    private static final boolean IS_DEBUG = false;
    private static final MyPrinter LOG = new MyPrinter("Clustering_LocationUtils");

    /**
     * An empty string or a (0, 0) point means not loaded. Only getSavedCity and getSavedGps assign
     * these fields, always from preferences.
     */
    private static volatile String sHomeCity;
    private static volatile LatLng sHomeGps;

    private LocationUtils() {
    }

    /**
     * Returns true when the stored timestamp is within 24 hours. Otherwise it stamps the current
     * time and returns false, so the caller's query counts as an attempt even if it fails. A
     * missing key reads as 0, so the first call returns false. Example: a last time of 1000 and a
     * now of 86,401,001 differ by 86,400,001, so the time is stamped and false is returned.
     */
    private static boolean providerCalledIn24Hours(String provider) {
        long lastCalledTime = SharePreferenceUtils.getLong(
                GalleryUtils.getContext(), PROVIDER_CALL_CHECK_SP_FILE, provider, 0);
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCalledTime > PROVIDER_CALLED_INTERVAL) {
            SharePreferenceUtils.putLong(GalleryUtils.getContext(),
                    PROVIDER_CALL_CHECK_SP_FILE, provider, currentTime);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Double-checked load under the class lock. An empty stored value leaves the field empty, so
     * the next call reads preferences again.
     */
    private static String getSavedCity() {
        if (TextUtils.isEmpty(sHomeCity)) {
            synchronized (LocationUtils.class) {
                if (TextUtils.isEmpty(sHomeCity)) {
                    sHomeCity = SharePreferenceUtils.getString(GalleryUtils.getContext(),
                            LOCATION_PERSISTENT_SP_FILE, HOME_CITY, "");
                }
            }
        }
        return sHomeCity;
    }

    /**
     * Writes preferences only and leaves sHomeCity as it is.
     */
    private static void setSavedCity(String city) {
        SharePreferenceUtils.putString(GalleryUtils.getContext(), LOCATION_PERSISTENT_SP_FILE,
                HOME_CITY, city);
    }

    /**
     * Missing or unparsable preference strings become 0, giving (0, 0). That point stays invalid,
     * so preferences are read again on the next call.
     */
    private static LatLng getSavedGps() {
        if (!isLatLngValid(sHomeGps)) {
            synchronized (LocationUtils.class) {
                if (!isLatLngValid(sHomeGps)) {
                    String latitude = SharePreferenceUtils.getString(GalleryUtils.getContext(),
                            LOCATION_PERSISTENT_SP_FILE, HOME_LATITUDE, "");
                    String longitude = SharePreferenceUtils.getString(GalleryUtils.getContext(),
                            LOCATION_PERSISTENT_SP_FILE, HOME_LONGITUDE, "");
                    double latitudeDouble = Utils.parseDoubleSafely(latitude, 0);
                    double longitudeDouble = Utils.parseDoubleSafely(longitude, 0);
                    sHomeGps = new LatLng(latitudeDouble, longitudeDouble);
                }
            }
        }
        return sHomeGps;
    }

    /**
     * Null or (0, 0) points are not stored. Coordinates are stored as strings, which getSavedGps
     * parses back.
     */
    private static void setSavedGps(LatLng gps) {
        if (!isLatLngValid(gps)) {
            LOG.e("setSavedGps() latLng is null");
            return;
        }
        SharePreferenceUtils.putString(GalleryUtils.getContext(), LOCATION_PERSISTENT_SP_FILE,
                HOME_LATITUDE, String.valueOf(gps.latitude));
        SharePreferenceUtils.putString(GalleryUtils.getContext(), LOCATION_PERSISTENT_SP_FILE,
                HOME_LONGITUDE, String.valueOf(gps.longitude));
    }

    /**
     * A non-empty cached city returns at once. Otherwise the saved city is loaded, which may fill
     * the cache, but the 24-hour gate still decides between returning it and asking the provider.
     */
    public static String queryHomeCityName() {
        if (!TextUtils.isEmpty(sHomeCity)) {
            LOG.i("queryHomeCityName() home city is :" + sHomeCity);
            return sHomeCity;
        }
        String homeCity = "";
        String savedCity = getSavedCity();
        if (providerCalledIn24Hours(HOME_CITY_URI_NAME)) {
            LOG.i("queryHomeCityName() last query time less than 24 hours."
                    + "home city is : " + savedCity);
            return savedCity;
        }
        ContentResolver resolver = GalleryDatabaseUtils.getContentResolver();
        if (resolver == null) {
            homeCity = savedCity;
            LOG.d("queryHomeCityName() contentResolver is null."
                    + "home city is : " + homeCity);
            return homeCity;
        }
        Cursor cursor = null;
        try {
            // Only the first row's uriValue column is read. An empty cursor falls back to the
            // saved city.
            cursor = resolver.query(HOME_CITY_URI, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                String uriValue = cursor.getString(cursor.getColumnIndex(PERMANENT_LOCATION_COLUMNINDEX));
                homeCity = parserAddressFromJson(uriValue);
            } else {
                homeCity = savedCity;
            }
        } catch (RuntimeException e) {
            LOG.w("query permanent location city failed. " + e.getMessage());
            homeCity = savedCity;
        } finally {
            Utils.closeSilently(cursor);
        }
        // This runs for the provider result and for each fallback alike, so an empty result from a
        // failed JSON parse also replaces the saved city.
        setSavedCity(homeCity);
        LOG.d("queryHomeCityName() from Provider." + "home city is : " + homeCity);
        return homeCity;
    }

    /**
     * Name of the provider column that carries the JSON payload.
     */
    private static final String PERMANENT_LOCATION_COLUMNINDEX = "uriValue";

    /**
     * The input must be non-null. It expects {"HomeCity":[{"value":[city, ...]}]} and returns the
     * first value entry. Malformed JSON or a missing key gives "".
     */
    public static String parserAddressFromJson(String addressJson) {
        if (addressJson.isEmpty()) {
            return "";
        }
        String result = "";
        try {
            JSONObject locationJsonObj = new JSONObject(addressJson);
            JSONArray valueJsonArray = locationJsonObj.getJSONArray("HomeCity");
            valueJsonArray = valueJsonArray.getJSONObject(0).getJSONArray("value");
            result = valueJsonArray.getString(0);
        } catch (JSONException e) {
            LOG.w("parser json string to address in json error " + e.getMessage());
        }
        return result;
    }

    /**
     * Expects {"HomeGPS":[{"value":[lon, lat]}]}: ["116.4","39.9"] gives latitude 39.9 and
     * longitude 116.4. JSON errors leave (0, 0). Latitude is assigned first, so an unparsable
     * longitude after a good latitude leaves (lat, 0).
     */
    public static LatLng parserGpsLocationFromJson(String locationJson) {
        LatLng result = new LatLng(0, 0);
        try {
            JSONObject locationJsonObj = new JSONObject(locationJson);
            JSONArray valueJsonArray = locationJsonObj.getJSONArray("HomeGPS");
            valueJsonArray = valueJsonArray.getJSONObject(0).getJSONArray("value");
            // "value" holds the longitude first, then the latitude
            String longitude = valueJsonArray.getString(0);
            String latitude = valueJsonArray.getString(1);
            result.latitude = Double.parseDouble(latitude);
            result.longitude = Double.parseDouble(longitude);
        } catch (JSONException e) {
            LOG.w("parser json string to location in json error " + e.getMessage());
        } catch (NumberFormatException e) {
            LOG.w("parser json string to location in number format error " + e.getMessage());
        }
        return result;
    }

    /**
     * Goes through queryHomeCityGps, so it may query the provider and update preferences.
     */
    public static boolean isHomeGpsValid() {
        LatLng latLng = queryHomeCityGps();
        return isLatLngValid(latLng);
    }

    /**
     * (0, 0) is the "no location" sentinel, matched with LatLng.equals. This means a real point at
     * exactly (0, 0) counts as invalid.
     */
    private static final Double INVALID_LATLNG_VALUE = Double.valueOf(0);
    private static final LatLng INVALID_LATLNG = new LatLng(INVALID_LATLNG_VALUE, INVALID_LATLNG_VALUE);

    public static boolean isLatLngValid(LatLng latLng) {
        return !(latLng == null || INVALID_LATLNG.equals(latLng));
    }

    /**
     * Each URI is gated separately by its own key in PROVIDER_CALL_CHECK_SP_FILE.
     */
    private static final Uri HOME_CITY_URI = Uri.parse("content://com.huawei.pengine.UserProfileProvider/HomeCity");
    private static final Uri HOME_GPS_URI = Uri.parse("content://com.huawei.pengine.UserProfileProvider/HomeGPS");

    /**
     * On an empty cursor or a query error this falls back to the saved point, which may itself be
     * (0, 0). setSavedGps skips that value, so the earlier saved point stays in preferences.
     */
    public static LatLng queryHomeCityGps() {
        // Stays (0, 0) unless the provider returns a parsable row, which sends control to the
        // fallback below.
        LatLng homeGps = new LatLng(0d, 0d);
        if (isLatLngValid(sHomeGps)) {
            return sHomeGps;
        }
        // Within 24 hours the saved point is returned, and it may be (0, 0).
        if (providerCalledIn24Hours(HOME_GPS_URI_NAME)) {
            LOG.i("queryHomeCityGps() last query time less than 24 hours");
            return getSavedGps();
        }
        ContentResolver resolver = GalleryDatabaseUtils.getContentResolver();
        if (resolver == null) {
            homeGps = getSavedGps();
            LOG.d("queryHomeCityGps() contentResolver is null.");
            return homeGps;
        }
        Cursor cursor = null;
        try {
            cursor = resolver.query(HOME_GPS_URI, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                String uriValue = cursor.getString(cursor.getColumnIndex(PERMANENT_LOCATION_COLUMNINDEX));
                homeGps = parserGpsLocationFromJson(uriValue);
            }
        } catch (RuntimeException e) {
            LOG.w("query permanent location latitude and longitude failed. " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        // A single check covers an empty cursor, a query error and unparsable JSON.
        if (!isLatLngValid(homeGps)) {
            homeGps = getSavedGps();
        }
        setSavedGps(homeGps);
        return homeGps;
    }

    /**
     * Get the similar location list according to location distance .
     *
     * @param locationUriLatLngMap
     *            - LinkedHashMap<Uri, LatLng>, uri and location data
     * @return List<List<Uri>>
     */
    public static List<List<Uri>> getSimilarLocationUriList(LinkedHashMap<Uri, LatLng> locationUriLatLngMap) {
        // Cuts the ordered entries into consecutive groups at the largest gaps between neighbours.
        // An empty map gives no groups. A single entry has no cut index and forms one group.
        if (locationUriLatLngMap == null || locationUriLatLngMap.isEmpty()) {
            return new ArrayList<List<Uri>>();
        }
        List<LatLng> latLngList = new ArrayList<LatLng>(locationUriLatLngMap.size());
        List<Uri> uriList = new ArrayList<Uri>(locationUriLatLngMap.size());
        // get distance for every two adjacent items in latLngList
        latLngList.addAll(locationUriLatLngMap.values());
        uriList.addAll(locationUriLatLngMap.keySet());
        // n entries give n - 1 gaps, and gap i lies between entry i and entry i + 1.
        int installNum = latLngList.size() - 1;
        Map<Integer, Double> installMap = new HashMap<Integer, Double>(installNum);
        for (int i = 0; i < installNum; i++) {
            double distance = calculateDistance(latLngList.get(i), latLngList.get(i + 1));
            installMap.put(i, distance);
        }
        // sort by distance from large to small
        List<Map.Entry<Integer, Double>> infoIds = new ArrayList<Map.Entry<Integer, Double>>(installMap.entrySet());
        // Sorts gap indices by distance, largest first.
        Collections.sort(infoIds, (entry1, entry2) -> {
            if (entry1 == null || entry2 == null) {
                LOG.d("getSimilarLocationUriList Collections compare input args invalid.");
                return 0;
            }
            return Double.compare(entry2.getValue(), entry1.getValue());
        });
        // according to SAMPLING_DIVIDE_AREA_NUM
        List<Integer> installIndexList = new ArrayList<Integer>(infoIds.size());
        // Keeps the indices of up to the 20 largest gaps. With 21 or fewer entries every gap is
        // kept, so each URI ends up in its own group.
        for (Map.Entry<Integer, Double> infoID : infoIds) {
            installIndexList.add(infoID.getKey());
            if (installIndexList.size() >= SAMPLING_DIVIDE_AREA_NUM) {
                break;
            }
        }
        // Determine subsection according to index
        Collections.sort(installIndexList);
        int listSize = installIndexList.size();
        List<List<Uri>> uriListList = new ArrayList<List<Uri>>(listSize);
        // listSize cuts give listSize + 1 groups, each a subList view of uriList ending just after
        // a cut. For cuts [1, 3] over five URIs: i = 0 takes 0..1, i = 1 takes 2..3 and i = 2
        // takes 4.
        for (int i = 0; i <= listSize; i++) {
            if (i == 0) {
                List<Uri> subList = uriList.subList(0, listSize == 0 ? uriList.size() : installIndexList.get(i) + 1);
                uriListList.add(subList);
            } else if (i == installIndexList.size()) {
                List<Uri> subList = uriList.subList(installIndexList.get(i - 1) + 1, uriList.size());
                uriListList.add(subList);
            } else {
                List<Uri> subList = uriList.subList(installIndexList.get(i - 1) + 1, installIndexList.get(i) + 1);
                uriListList.add(subList);
            }
        }
        // IS_DEBUG is a false constant, so the dump runs only if that constant is changed.
        if (IS_DEBUG) {
            printDebugInfo(uriListList);
        }
        return uriListList;
    }

    /**
     * Logs every URI, prefixed with the index of its group.
     */
    private static void printDebugInfo(List<List<Uri>> uriListList) {
        LOG.d("getSimilarLocationUriList");
        int outerSize = uriListList.size();
        for (int i = 0; i < outerSize; i++) {
            int innerSize = uriListList.get(i).size();
            for (int j = 0; j < innerSize; j++) {
                LOG.d("i=" + i + "  " + uriListList.get(i).get(j));
            }
        }
    }

    /**
     * Get location distance .
     *
     * @param latlng
     *            - LatLng, the distance is rounded to 4 decimals
     * @param otherLatlng
     *            - LatLng
     * @return double
     */
    public static double calculateDistance(LatLng latlng, LatLng otherLatlng) {
        // change degree to rad by latitude, longitude.
        double radiansAX = latlng.latitude * Math.PI / (double) SEMICIRCLE_F; // A纬度
        double radiansBX = otherLatlng.latitude * Math.PI / (double) SEMICIRCLE_F; // B纬度
        // longitude difference of A and B
        double radiansDeltaY = (latlng.longitude - otherLatlng.longitude) * Math.PI / (double) SEMICIRCLE_F;

        // formula: C = 2 * arcsin(sqrt(haverSin(AX - BX) + cos(AX) * cos(BX)
        // * haverSin(AY - BY)))
        // distance = R * C
        double radius = Math.pow(Math.sin((radiansAX - radiansBX) / (double) QUADRATIC_SQUARE), QUADRATIC_SQUARE)
                + Math.cos(radiansAX) * Math.cos(radiansBX)
                * Math.pow(Math.sin(radiansDeltaY / (double) QUADRATIC_SQUARE), QUADRATIC_SQUARE);
        // asin(sqrt(h)) is half the central angle in radians.
        double similarityDistance = Math.asin(Math.sqrt(radius));

        // Example: one degree of latitude on the same meridian gives h ≈ 7.6152e-5 and half angle
        // ≈ 0.0087266, so 2 × 6378137 × 0.0087266 ≈ 111319.49 m.
        double distance = EARTH_RADIUS * HALF_OFF * similarityDistance;
        // 10000 keep 4 decimal
        return Math.round(distance * 10000) / 10000.0;
    }

    /**
     * The stored address of the point in the given language, or null when none is stored.
     */
    public static AddressInfo queryAddressInfo(LatlngData point, ContentResolver resolver, String language) {
        // Null points and (0, 0) points return null without touching the resolver.
        if (point == null || !point.isValid()) {
            return null;
        }
        // AddressInfo returns an Optional, and an empty one becomes null here.
        return AddressInfo.queryAddressInfo(new LatLng(point.latitude, point.longitude), resolver, language)
                .orElse(null);
    }

    /**
     * Where a photo was taken, as the story clustering carries it along with the photo's time;
     * (0, 0) when the photo has no location.
     */
    public static class LatlngData {
        public final double latitude;
        public final double longitude;

        public LatlngData(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * Invalid only when both coordinates are exactly 0. A point on the equator with a non-zero
         * longitude is valid, which matches the sentinel in isLatLngValid.
         */
        public boolean isValid() {
            return latitude != 0 || longitude != 0;
        }
    }
}
