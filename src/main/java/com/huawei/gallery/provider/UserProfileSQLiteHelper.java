/*
 * Builds single-column user-profile statistics from the gallery database and returns them as
 * in-memory cursors: photos taken away from the home city, front-camera shots, the leading camera
 * mode, and the most frequent classification tags. The first three read camera-album JPEG rows
 * dated within the last day through one shared where clause, while the tag statistic reads every
 * image_collection row. The camera figures first confirm that the cam_perception column exists and
 * then parse its JSON for each row. The tourist figure resolves each photo's coordinates to a
 * locality and compares it with a home city cached in static fields.
 */
package com.huawei.gallery.provider;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.LocationUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.hms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileSQLiteHelper {
    private static final String TAG = LogTags.getAppTag("UserProfileSQLiteHelper");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    private static final boolean IS_DEBUG = false;

    private static final int MIN_CAMERA_MODE_INDEX = 0;
    /**
     * Camera modes are histogram indices 0 to 23, so any parsed mode outside that range is dropped
     * before counting.
     */
    private static final int MAX_CAMERA_MODE_INDEX = 23;
    private static final int CAMERA_MODE_TYPE_NUM = 24;
    /**
     * After the 24 per-mode counts are sorted ascending, index 23 holds the largest count and
     * index 22 the second largest.
     */
    private static final int TOP_COUNT_CAMERA_MODE_INDEX = 23;
    private static final int SECOND_TOP_COUNT_CAMERA_MODE_INDEX = 22;
    private static final int INVALID_CAMERA_MODE = -1;
    private static final int NORMAL_CAMERA_MODE = 0;

    private static final int MIN_PHOTO_TAG_INDEX = 0;
    private static final int MAX_PHOTO_TAG_INDEX = 125;
    private static final int PHOTO_TAG_TYPE_NUM = 126;
    /**
     * Equals 126 - 10, so sorted indices 116 to 125 hold the ten largest tag counts.
     */
    private static final int TOP_TEN_COUNT_PHOTO_TAG_INDEX = 116;
    /**
     * Cursor positions 0 through 9 are kept, which caps the tag result at ten rows.
     */
    private static final int MAX_TOP_PHOTO_TAG_INDEX = 9;
    private static final int TOP_COUNT_PHOTO_TAG_INDEX = MAX_PHOTO_TAG_INDEX;

    /**
     * 86,400,000 ms, which is one day; the product still fits in an int.
     */
    private static final long CHECK_PHOTO_TIME_RADIUS = 24 * 3600 * 1000;

    /**
     * Keys read from the JSON text stored in the cam_perception column.
     */
    private static final String CAMERA_PERCEPTION_CAMERA_MODE_JASON_KEY = "100";
    private static final String CAMERA_PERCEPTION_FRONT_CAMERA_JASON_KEY = "102";

    // user profile
    private static final String COLUMN_CAMERA_PERCEPTION = "cam_perception";

    private static final String COLUMN_USER_PROFILE_TOURIST_PHOTO_NUM = "tourist_photo_num";
    private static final String COLUMN_USER_PROFILE_FRONT_CAMERA_NUM = "front_camera_num";
    private static final String COLUMN_USER_PROFILE_TOP_CAMERA_MODE = "top_camera_mode";
    private static final String COLUMN_USER_PROFILE_TOP_TEN_CLASSIFY_TAG = "top_ten_tag";

    /**
     * Home city cache shared by all calls; it is looked up again only while it is empty.
     */
    private static String permanentLocationLocality = null;
    private static LatLng permanentLocationGPS = new LatLng(0,0);

    private static final String S_CAMERA_ALBUM_FILE_BUCKET_IDS;
    private static final String USER_PROFILE_QUERY_FILE_WHERE_CLAUSE;

    static  {
        // Joined with a comma so both camera bucket sources can sit inside the IN list below.
        S_CAMERA_ALBUM_FILE_BUCKET_IDS =
                MediaSetUtils.getCameraBucketId() + " , "
                        + GalleryStorageManager.getInstance().getOuterGalleryStorageCameraBucketIDs();
        // The single bound argument is the lower limit on datetaken, now minus one day. Rows also
        // need an empty or null uniqueId, a recycleFlag outside the listed values or null, JPEG
        // type, a nonzero size, and a camera bucket.
        USER_PROFILE_QUERY_FILE_WHERE_CLAUSE =
                "datetaken >= ?"
                + " AND (uniqueId IS NULL OR uniqueId = '')"
                + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)"
                + " AND mime_type = 'image/jpeg'"
                + " AND _size > 0"
                + " AND bucket_id IN (" + S_CAMERA_ALBUM_FILE_BUCKET_IDS + ")";
    }

    private UserProfileSQLiteHelper() { }

    /**
     * Returns null for a null database, otherwise a one-row cursor holding the count of recent
     * photos whose resolved locality differs from the home city.
     */
    public static Cursor getTouristPhotoNum(SQLiteDatabase db) {
        if (db == null) {
            return null;
        }

        // Fills the cached home locality before the comparison below reads it.
        initPermanentLocation();

        List<String> cityNamesByLatLng = new ArrayList<>();
        Cursor rawCityNameCursor = null;
        long timeDuration = System.currentTimeMillis() - CHECK_PHOTO_TIME_RADIUS;
        try {
            // query city name list within specified time , all except ones living are regarded as tourist photos
            rawCityNameCursor = db.query("gallery_media",
                    new String[] {"latitude", "longitude"}, USER_PROFILE_QUERY_FILE_WHERE_CLAUSE,
                    new String[] {String.valueOf(timeDuration)}, null, null, null);
            if (rawCityNameCursor != null) {
                while (rawCityNameCursor.moveToNext()) {
                    // Column 0 is latitude and column 1 is longitude, following the projection
                    // order.
                    LatLng currentLatLng = new LatLng(rawCityNameCursor.getDouble(0), rawCityNameCursor.getDouble(1));
                    // One reverse address lookup is made per matching row.
                    Optional<AddressInfo> optional = AddressInfo.queryAddressInfo(currentLatLng);
                    AddressInfo addressInfo = optional.orElse(null);
                    String cityName = addressInfo == null ? null : addressInfo.locality;
                    // Photos whose locality cannot be resolved count as neither home nor tourist.
                    if (!TextUtils.isEmpty(cityName)) {
                        cityNamesByLatLng.add(cityName);
                    }
                }
            }
        } catch (RuntimeException e) {
            // Localities collected before the failure are still counted below.
            LOG.w("query lat lng failed : " + e.getMessage());
        } finally {
            Utils.closeSilently(rawCityNameCursor);
        }
        // count the photos taken outside the home city.
        int touristPhotoNum = 0;
        // Without a known home city every photo stays uncounted, so the result is 0.
        if (!TextUtils.isEmpty(permanentLocationLocality)) {

            int citySize = cityNamesByLatLng.size();
            for (int i = 0; i < citySize; i++) {
                // Exact string comparison, e.g. a home of "A" with localities ["A", "B", "B"]
                // gives 2.
                if (!(permanentLocationLocality.equals(cityNamesByLatLng.get(i)))) {
                    touristPhotoNum ++; // special location photo
                }
            }
        }

        MatrixCursor touristPhotoCursor = new MatrixCursor(new String[] { COLUMN_USER_PROFILE_TOURIST_PHOTO_NUM });
        touristPhotoCursor.addRow(new Object[]{ touristPhotoNum });
        return touristPhotoCursor;
    }

    /**
     * Returns null when the database is null or lacks cam_perception, otherwise one row counting
     * recent photos whose JSON marks the front camera.
     */
    public static Cursor getFrontCameraNum(SQLiteDatabase db) {
        if (db == null) {
            return null;
        }
        if (!hasCameraPerception(db)) {
            return null;
        }

        Cursor cursor = null;
        long timeDuration = System.currentTimeMillis() - CHECK_PHOTO_TIME_RADIUS;
        int frontCameraNum = 0;
        try {
            cursor = db.query("gallery_media", new String[]{COLUMN_CAMERA_PERCEPTION},
                            USER_PROFILE_QUERY_FILE_WHERE_CLAUSE,
                            new String[]{String.valueOf(timeDuration)}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String camPerception = cursor.getString(0);
                    if (isPhotoTakenByFrontCamera(camPerception)) {
                        frontCameraNum++;
                    }
                }
            }
        }  catch (RuntimeException e) {
            LOG.w("query front camera failed : " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }

        MatrixCursor frontCameraCursor = new MatrixCursor(new String[]{COLUMN_USER_PROFILE_FRONT_CAMERA_NUM});
        frontCameraCursor.addRow(new Object[]{ frontCameraNum });
        return frontCameraCursor;
    }

    /**
     * Returns null when the database is null or lacks cam_perception, otherwise one row naming the
     * camera mode chosen from a histogram of recent photos.
     */
    public static Cursor getTopCameraMode(SQLiteDatabase db) {
        if (db == null) {
            LOG.d("getTopCameraMode db is null");
            return null;
        }
        if (!hasCameraPerception(db)) {
            return null;
        }

        long timeDuration = System.currentTimeMillis() - CHECK_PHOTO_TIME_RADIUS;
        int[] cameraModeStats = new int[CAMERA_MODE_TYPE_NUM];

        Cursor cursor = null;
        try {
            cursor = db.query("gallery_media", new String[]{COLUMN_CAMERA_PERCEPTION},
                            USER_PROFILE_QUERY_FILE_WHERE_CLAUSE,
                            new String[]{String.valueOf(timeDuration)}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String camPerception = cursor.getString(0);
                    int cameraMode = getPhotoTakenCameraMode(camPerception);
                    // Also drops the -1 returned for missing or unreadable JSON.
                    if (cameraMode < MIN_CAMERA_MODE_INDEX || cameraMode > MAX_CAMERA_MODE_INDEX) {
                        LOG.d("Invaid camera mode is detected: " + cameraMode);
                        continue;
                    }

                    cameraModeStats[cameraMode]++;
                }
            }
        } catch (RuntimeException e) {
            LOG.w("query camera mode failed : " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }

        // The histogram is sorted in place by the callee, so it must not be reused afterwards.
        return getTopSpecialCameraModeFromQueryResults(cameraModeStats);
    }

    /**
     * Counts every numeric sub_label tag across all image_collection rows, with no date window,
     * and returns up to ten tags ordered by count.
     */
    public static Cursor getTopTenPhotoTag(SQLiteDatabase db) {
        if (db == null) {
            LOG.d("getTopTenPhotoTag db is null");

            return null;
        }

        int[] classifyTagCount = new int[PHOTO_TAG_TYPE_NUM];

        // get all the classification tags.
        Cursor cursor = null;
        try {
            cursor = db.query("image_collection", new String[] { "sub_label" },
                    null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String tagString = cursor.getString(0);
                    if (TextUtils.isEmpty(tagString)) {
                        continue;
                    }
                    // sub_label holds comma-separated tag numbers, e.g. "3,17,,x" contributes 3
                    // and 17 only.
                    String[] tags = tagString.split(",");
                    for (String tag : tags) {
                        if (!TextUtils.isEmpty(tag) && tag.matches("[0-9]+")) {
                            // A digit string too long for an int makes parseInt throw; the catch
                            // below then logs it and keeps the counts gathered so far.
                            int photoTag = Integer.parseInt(tag);
                            if (photoTag >= MIN_PHOTO_TAG_INDEX && photoTag < PHOTO_TAG_TYPE_NUM) {
                                classifyTagCount[photoTag]++;
                            }
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            LOG.w("query photo classification tag failed : " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }

        // Keeps tag to count pairs, since sorting the array next discards which tag owned each
        // count.
        SparseIntArray classifyTagMap = new SparseIntArray(PHOTO_TAG_TYPE_NUM);
        for (int index = 0; index < PHOTO_TAG_TYPE_NUM; index ++) {
            classifyTagMap.put(index, classifyTagCount[index]);
        }
        Arrays.sort(classifyTagCount);

        return getTopTenPhotoTagFromQueryResults(classifyTagCount, classifyTagMap);
    }

    /**
     * Looks up the home city only while the cached locality is empty, so a found locality is
     * reused by later calls.
     */
    private static void initPermanentLocation() {
        if (TextUtils.isEmpty(permanentLocationLocality)) {
            permanentLocationLocality = LocationUtils.queryHomeCityName();
            permanentLocationGPS = LocationUtils.queryHomeCityGps();
            // Falls back to a reverse lookup of the home coordinates only when both are nonzero
            // and no name was returned.
            if (Double.compare(permanentLocationGPS.latitude, 0) != 0
                    && Double.compare(permanentLocationGPS.longitude, 0) != 0
                    && TextUtils.isEmpty(permanentLocationLocality)) {
                Optional<AddressInfo> optional = AddressInfo.queryAddressInfo(permanentLocationGPS);
                AddressInfo addressInfo = optional.orElse(null);
                permanentLocationLocality = addressInfo == null ? null : addressInfo.locality;
            }
        }

        if (TextUtils.isEmpty(permanentLocationLocality)) {
            LOG.d("Permanent location locality from user profile is empty");
        }
    }

    /**
     * True only when key "102" holds exactly 1; empty text, malformed JSON or a missing key give
     * false.
     */
    private static boolean isPhotoTakenByFrontCamera(String camPerception) {
        if (!TextUtils.isEmpty(camPerception)) {
            try {
                JSONObject object = new JSONObject(camPerception);
                long result = object.getInt(CAMERA_PERCEPTION_FRONT_CAMERA_JASON_KEY);
                if (result == 1) {
                    return true;
                }
            } catch (JSONException e)  {
                LOG.e("Read json data for user profile failed: " + e.getMessage());
            }
        }

        return false;
    }

    /**
     * Returns the int under key "100", or -1 for empty text, malformed JSON or a missing key.
     */
    private static int getPhotoTakenCameraMode(String camPerception) {
        if (!TextUtils.isEmpty(camPerception)) {
            try {
                JSONObject object = new JSONObject(camPerception);
                return object.getInt(CAMERA_PERCEPTION_CAMERA_MODE_JASON_KEY);
            } catch (JSONException e) {
                LOG.d("Read json data for user profile failed: " + e.getMessage());
            }
        }

        return INVALID_CAMERA_MODE;
    }

    /**
     * Walks the ten largest counts from high to low and, for each nonzero count, adds every tag
     * with that count in ascending tag order, skipping tags already added. For example, tags 1 and
     * 4 with count 7 and tag 30 with count 2 yield rows 1, 4, 30; the second sorted 7 adds
     * nothing.
     */
    private static Cursor getTopTenPhotoTagFromQueryResults(int[] classifyTagCount,
            SparseIntArray classifyTagMap) {
        MatrixCursor topPhotoTagCursor = new MatrixCursor(new String[] {COLUMN_USER_PROFILE_TOP_TEN_CLASSIFY_TAG});

        List<Integer> topTagList = new ArrayList<>();
        // Tied counts can add more than one tag per index, so the result may exceed ten rows
        // before trimming.
        for (int index = TOP_COUNT_PHOTO_TAG_INDEX; index >= TOP_TEN_COUNT_PHOTO_TAG_INDEX; index --) {
            if (classifyTagCount[index] == 0) {
                continue;
            }

            int mapSize = classifyTagMap.size();
            for (int mapIndex = 0; mapIndex < mapSize; mapIndex ++) {
                int tag = classifyTagMap.keyAt(mapIndex); //class tag
                if (classifyTagMap.get(tag) == classifyTagCount[index]) {
                    int negativeCount = 0;
                    int topTagListSize = topTagList.size();
                    for (int searchIndex = 0; searchIndex < topTagListSize; searchIndex++) {
                        int topTag = topTagList.get(searchIndex);
                        if (tag != topTag) {
                            negativeCount ++;
                        }
                    }
                    // The tag differs from every listed tag, so it is new.
                    if (negativeCount == topTagList.size()){ // add the photo tag if it does not exist already.
                        topPhotoTagCursor.addRow(new Object[] {tag});
                        topTagList.add(tag);
                    }
                }
            }
        }

        return getPhotoTagToUpTopTen(topPhotoTagCursor);
    }

    /**
     * A new MatrixCursor starts before its first row, so the loop visits positions 0 upward, and
     * only the first ten are copied.
     */
    private static Cursor getPhotoTagToUpTopTen(MatrixCursor topPhotoTagCursor) {
        MatrixCursor topTenPhotoTagCursor = new MatrixCursor(new String[]{COLUMN_USER_PROFILE_TOP_TEN_CLASSIFY_TAG});
        while (topPhotoTagCursor.moveToNext()) {
            if (topPhotoTagCursor.getPosition() <= MAX_TOP_PHOTO_TAG_INDEX) {
                topTenPhotoTagCursor.addRow(new Object[]{topPhotoTagCursor.getInt(0)});
            }
        }
        // The intermediate cursor is owned here and closed once copied.
        topPhotoTagCursor.close();
        LOG.d("Successfully query the top photo tag");
        return topTenPhotoTagCursor;
    }

    /**
     * Reports whether gallery_media has a cam_perception column; any query failure also yields
     * false.
     */
    private static boolean hasCameraPerception(SQLiteDatabase db) {
        Cursor cursor = null;
        boolean need = false;
        try {
            // the condition matches no row, only the column names are read
            cursor = db.query("gallery_media", null, "1==2", null, null, null, null);
            if (null != cursor) {
                int index = cursor.getColumnIndex(COLUMN_CAMERA_PERCEPTION);
                if (index != -1) {
                    LOG.d("there is cam_perception in db");
                    need = true;
                }
            }
        } catch (SQLiteException e) {
            LOG.d("checkCamPerception SQLiteException");
        } catch (Exception e) {
            LOG.d("checkCamPerception Exception");
        } finally {
            Utils.closeSilently(cursor);
        }

        return need;
    }

    /**
     * Picks one mode from 24 per-mode counts and returns one row: -1 when nothing was counted, 0
     * when only normal mode appears, otherwise the most frequent mode, or the runner-up when
     * normal mode leads.
     */
    private static Cursor getTopSpecialCameraModeFromQueryResults(int[] cameraModeStats) {
        SparseIntArray cameraModeMap = new SparseIntArray(CAMERA_MODE_TYPE_NUM);
        for (int index = 0; index < cameraModeStats.length; index ++) {
            // Maps count to mode; for tied counts the later put wins, so the highest mode index is
            // kept. For example, modes 0 and 3 both at 5 give 5 -> 3.
            cameraModeMap.put(cameraModeStats[index], index);
        }

        int totalCountForAllCameraMode = 0;
        // This counts distinct modes other than normal mode seen, not photos.
        for (int index = 0; index < cameraModeStats.length; index ++) {
            if (index != NORMAL_CAMERA_MODE && cameraModeStats[index] != 0) {
                totalCountForAllCameraMode ++;
            }
        }
        Arrays.sort(cameraModeStats);

        MatrixCursor topCameraModeCursor = new MatrixCursor(new String[]{COLUMN_USER_PROFILE_TOP_CAMERA_MODE});
        // A zero maximum means no photo had a usable mode.
        if (cameraModeStats[TOP_COUNT_CAMERA_MODE_INDEX] != 0) {
            if (totalCountForAllCameraMode != 0) {
                // When normal mode leads, the runner-up is reported instead.
                if (cameraModeMap.get(cameraModeStats[TOP_COUNT_CAMERA_MODE_INDEX]) != NORMAL_CAMERA_MODE) {
                    topCameraModeCursor.addRow(new Object[]{
                            cameraModeMap.get(cameraModeStats[TOP_COUNT_CAMERA_MODE_INDEX])});
                    LOG.d("Successfully query the top photo camera mode and the top one is not normal mode");
                } else if (cameraModeStats[SECOND_TOP_COUNT_CAMERA_MODE_INDEX] != 0){
                    topCameraModeCursor.addRow(new Object[]{
                            cameraModeMap.get(cameraModeStats[SECOND_TOP_COUNT_CAMERA_MODE_INDEX])});
                    LOG.d("Successfully query the top photo camera mode and the second top one is not normal mode");
                } else {
                    LOG.d("unknow condition!!!");
                }
            } else {
                topCameraModeCursor.addRow(new Object[]{NORMAL_CAMERA_MODE});
                LOG.d("Only normal camera mode is detected");
            }
        } else {
            topCameraModeCursor.addRow(new Object[]{INVALID_CAMERA_MODE});
            LOG.d("No camera mode is detected");
        }

        return topCameraModeCursor;
    }
}
