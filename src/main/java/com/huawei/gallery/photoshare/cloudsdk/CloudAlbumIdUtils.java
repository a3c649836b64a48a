/*
 * Keeps one shared cache that maps a relative bucket id to the album id, lPath and album name of a
 * gallery album, loaded lazily from GalleryAlbum rows whose dirty value is not 4. Lookups read the
 * cache first and fall back to a one-row query, and that query also writes its result into the
 * cache. Every public method except the parser is synchronized on the class, so the cache is used
 * under one lock. After clearAlbumIdMap, the next call that runs initAlbumIdMap reloads the whole
 * table.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudAlbumIdUtils {
    private static final String TAG = LogTags.getCloudTag("CloudAlbumIdUtils");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    private static final String ALBUMID_SELECTION = "albumId=? ";
    private static final String BUCKID_SELECTION = "relativeBucketId=? ";
    private static final String EMPTY_RETURN = "";
    /**
     * Keyed by relativeBucketId; each value holds only the keys lPath, albumId and albumName, plus
     * relativeBucketId on entries filled by getAlbumValues.
     */
    private static Map<String, ContentValues> sAlbumIdMap = new HashMap<String, ContentValues>();

    private CloudAlbumIdUtils() {
    }

    public static synchronized void add(String bucketId, String albumId, String lPath,
            String albumName) {
        // Loading first matters: if an add ran on an empty map, the size check in initAlbumIdMap
        // would later skip the load, and the cache would hold only this album.
        initAlbumIdMap();
        if (sAlbumIdMap.containsKey(bucketId)) {
            sAlbumIdMap.remove(bucketId);
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("lPath", lPath);
        contentValues.put("albumId", albumId);
        contentValues.put("albumName", albumName);
        sAlbumIdMap.put(bucketId, contentValues);
    }

    /**
     * HashMap.putAll stores the caller's ContentValues objects themselves, so a later update
     * changes those same objects.
     */
    public static synchronized void addAll(HashMap<String, ContentValues> infoMap) {
        initAlbumIdMap();
        // A null map still triggers the initial load before returning.
        if (infoMap == null) {
            return;
        }
        for (String key : infoMap.keySet()) {
            if (sAlbumIdMap.containsKey(key)) {
                sAlbumIdMap.remove(key);
            }
        }
        sAlbumIdMap.putAll(infoMap);
    }

    /**
     * Only non-empty arguments overwrite fields, so update("b1", "", "/x", null) changes just
     * lPath; an unknown bucket id is logged and never queried from the database.
     */
    public static synchronized void update(String bucketId, String newAlbumId, String newLPath,
            String newName) {
        initAlbumIdMap();
        if (!sAlbumIdMap.containsKey(bucketId)) {
            LOG.e("fail to update albumInfo with bucketId " + bucketId);
            return;
        }
        ContentValues contentValues = sAlbumIdMap.get(bucketId);
        if (!TextUtils.isEmpty(newLPath)) {
            contentValues.put("lPath", newLPath);
        }
        if (!TextUtils.isEmpty(newAlbumId)) {
            contentValues.put("albumId", newAlbumId);
        }
        if (!TextUtils.isEmpty(newName)) {
            contentValues.put("albumName", newName);
        }
        sAlbumIdMap.put(bucketId, contentValues);
    }

    /**
     * Matches album ids case-insensitively and drops only the first entry found in HashMap order.
     */
    public static synchronized void remove(String value) {
        initAlbumIdMap();
        if (TextUtils.isEmpty(value)) {
            LOG.e("remove with empty albumId");
            return;
        }
        for (String key : sAlbumIdMap.keySet()) {
            if (value.equalsIgnoreCase(sAlbumIdMap.get(key).getAsString("albumId"))) {
                sAlbumIdMap.remove(key);
                // Returning right after the removal also ends the key-set iteration, which would
                // otherwise throw ConcurrentModificationException on its next step.
                return;
            }
        }
    }

    /**
     * On a cache miss the query by bucket id also caches the row; an empty ContentValues means no
     * row, giving "".
     */
    public static synchronized String getAlbumId(String bucketId) {
        initAlbumIdMap();
        ContentValues albumInfo = sAlbumIdMap.get(bucketId);
        if (albumInfo == null) {
            albumInfo = getAlbumValues(BUCKID_SELECTION, new String[] { bucketId });
            if (albumInfo.size() == 0) {
                return "";
            }
        }
        return albumInfo.getAsString("albumId");
    }

    /**
     * Same lookup path as getAlbumId, returning the albumName field instead.
     */
    public static synchronized String getAlbumName(String bucketId) {
        initAlbumIdMap();
        ContentValues albumInfo = sAlbumIdMap.get(bucketId);
        if (albumInfo == null) {
            albumInfo = getAlbumValues(BUCKID_SELECTION, new String[] { bucketId });
            if (albumInfo.size() == 0) {
                return "";
            }
        }
        return albumInfo.getAsString("albumName");
    }

    public static synchronized String getBucketId(String albumId) {
        initAlbumIdMap();
        // This id is answered with "" before any lookup; a null id fails this test and is caught
        // by the empty check below.
        if ("default-album-3".equalsIgnoreCase(albumId)) {
            return "";
        }
        if (TextUtils.isEmpty(albumId)) {
            LOG.e("getBucketId with null albumId");
            return "";
        }
        // Linear case-insensitive scan; if two buckets share an album id, the one returned depends
        // on HashMap order.
        for (String key : sAlbumIdMap.keySet()) {
            if (albumId.equalsIgnoreCase(sAlbumIdMap.get(key).getAsString("albumId"))) {
                return key;
            }
        }
        ContentValues albumInfo = getAlbumValues(ALBUMID_SELECTION, new String[] { albumId });
        if (albumInfo.size() == 0) {
            LOG.e("no bucketId with albumId:" + albumId);
            return "";
        }
        // Cached entries lack this key, which is why getAlbumValues adds it to the row it returns.
        return albumInfo.getAsString("relativeBucketId");
    }

    public static synchronized String getLPath(String albumId) {
        initAlbumIdMap();
        if ("default-album-3".equalsIgnoreCase(albumId)) {
            return "";
        }
        if (TextUtils.isEmpty(albumId)) {
            LOG.e("getLPath with null albumId");
            return "";
        }
        // Scans the cached values in the same way getBucketId scans keys, returning the stored
        // lPath, which may be null.
        for (ContentValues values : sAlbumIdMap.values()) {
            String matchedAlbumId = values.getAsString("albumId");
            String lPath = values.getAsString("lPath");
            if (albumId.equalsIgnoreCase(matchedAlbumId)) {
                return lPath;
            }
        }
        ContentValues albumInfo = getAlbumValues(ALBUMID_SELECTION, new String[] { albumId });
        if (albumInfo.size() == 0) {
            LOG.e("no lpath with albumId:" + albumId);
            return "";
        }
        return albumInfo.getAsString("lPath");
    }

    /**
     * Loads only when the map is empty, so a table with no qualifying rows is queried again on
     * every call. It takes no lock itself and relies on synchronized callers.
     */
    private static void initAlbumIdMap() {
        if (sAlbumIdMap.size() > 0) {
            return;
        }
        List<GalleryAlbum> galleryAlbums = GalleryAlbum.query("(dirty != 4)", null, null);
        for (GalleryAlbum albumInfo : galleryAlbums) {
            ContentValues tmpValues = albumInfo.getValues();
            putAlbumValues(tmpValues);
        }
    }

    /**
     * Appends the dirty filter to the given clause, e.g. "albumId=? " becomes "albumId=?  and
     * (dirty != 4)", and uses only the first row returned.
     */
    private static ContentValues getAlbumValues(String invariableSelection, String[] arg) {
        ContentValues albumValues = new ContentValues();
        List<GalleryAlbum> galleryAlbums = GalleryAlbum.query(invariableSelection
                + " and (dirty != 4)", arg, null);
        if (galleryAlbums.isEmpty()) {
            return albumValues;
        }
        GalleryAlbum galleryAlbum = galleryAlbums.get(0);
        if (galleryAlbum == null) {
            return albumValues;
        }

        ContentValues cValue = galleryAlbum.getValues();
        albumValues = putAlbumValues(cValue);
        // putAlbumValues returns the object it stored in the map, so this key lands in the cached
        // entry too.
        albumValues.put("relativeBucketId", cValue.getAsString("relativeBucketId"));
        // A missing lPath is only logged; the row is still cached and returned.
        if (cValue.get("lPath") == null) {
            LOG.e("getAlbumValues with null path:" + galleryAlbum.toString());
        }
        return albumValues;
    }

    /**
     * Copies the three fields into a new object stored under the row's relativeBucketId, replacing
     * any entry for that bucket.
     */
    private static ContentValues putAlbumValues(ContentValues values) {
        String albumId = values.getAsString("albumId");
        String lPath = values.getAsString("lPath");
        String albumName = values.getAsString("albumName");
        ContentValues possibleValues = new ContentValues();
        possibleValues.put("albumId", albumId);
        possibleValues.put("lPath", lPath);
        possibleValues.put("albumName", albumName);
        String bucketId = values.getAsString("relativeBucketId");
        sAlbumIdMap.put(bucketId, possibleValues);
        return possibleValues;
    }

    public static synchronized void clearAlbumIdMap() {
        sAlbumIdMap.clear();
    }

    /**
     * True when a cached name equals albumName ignoring case, unless it also equals oAlbumName
     * exactly. With albumName "Trip" and oAlbumName "Trip", a cached "Trip" is skipped but "trip"
     * counts. Only the cache is checked.
     */
    public static synchronized boolean isAlbumNameExisted(String albumName, String oAlbumName) {
        if (TextUtils.isEmpty(albumName)) {
            return false;
        }
        initAlbumIdMap();
        for (ContentValues value : sAlbumIdMap.values()) {
            String qName = value.getAsString("albumName");
            if ((albumName.equalsIgnoreCase(qName)) && (oAlbumName == null || !oAlbumName.equals(qName))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the cache, then the database; a database hit is cached as a side effect.
     */
    public static synchronized boolean isAlbumIdExisted(String albumId) {
        if (TextUtils.isEmpty(albumId)) {
            LOG.e("isAlbumIdExisted with null albumId");
            return false;
        }
        initAlbumIdMap();
        for (ContentValues value : sAlbumIdMap.values()) {
            String qAlbumId = value.getAsString("albumId");
            if (albumId.equalsIgnoreCase(qAlbumId)) {
                return true;
            }
        }
        ContentValues albumInfo = getAlbumValues(ALBUMID_SELECTION, new String[] { albumId });
        if (albumInfo.size() == 0) {
            LOG.w("albumId " + albumId + " not exist");
            return false;
        }
        return true;
    }

    /**
     * Pure string parsing without the lock or the cache; any id without the prefix, or empty,
     * yields "".
     */
    public static String parseCustomUploadBucketIdByAlbumId(String albumId) {
        if (TextUtils.isEmpty(albumId)) {
            return "";
        }
        String bucketId = "";
        if (albumId
                .startsWith("default-album-200-")) {
            // the bucket id sits between the prefix and the last '-'
            String regex = "default-album-200-" + "(.*)-";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(albumId);
            // The greedy group spans the rest of the id up to its last '-', so
            // "default-album-200-abc-def-1" gives "abc-def", while "default-album-200-abc" has no
            // later '-', finds nothing and gives "".
            while (matcher.find()) {
                bucketId = matcher.group(1);
            }
        } else {
            LOG.w("albumId cannot parse bucketId. albumId is " + albumId);
        }
        LOG.i("albumId is " + albumId + ", parse bucketId is :" + bucketId);
        return bucketId;
    }
}
