/*
 * Stages data for sharing media and whole albums, and looks up place names for shared items. Two
 * kinds of state are kept: process-wide maps keyed by media-set path (file URIs, slow-motion URIs,
 * stop flags), and rows in ShareDatabase for selected items and albums. Album sharing encodes a
 * share scene and time into each media-set path with encodeMediaSetPath, and decodeMediaSetPath
 * splits it back apart. Address lookup tries the ReverseGeocoder cache first, then queries the
 * GeoKnowledge provider in batches of 100. A caller can end that loop between batches with the
 * stop flags, which must be registered with setBeginQueryAddress before setNeedStopQueryAddress
 * has any effect.
 */
package com.huawei.gallery.util.shareutils;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.location.Address;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import com.android.gallery3d.common.LruCache;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.album.GalleryCommonVirtualAlbum;
import com.android.gallery3d.data.albumset.GalleryCommonVirtualAlbumSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReverseGeocoder;
import com.huawei.gallery.data.MediaInfoExtractor;
import com.huawei.gallery.data.SelectedAlbum;
import com.huawei.gallery.data.SelectedItem;
import com.huawei.gallery.database.ShareDatabase;
import com.huawei.gallery.media.GeoKnowledge;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class ShareHelper {
    /**
     * Column positions in PROJECTIONS; they must stay in step with that array's order, because
     * getAddressFromCursor and batchQueryFromDb read columns by these numbers.
     */
    private static final int ADMIN_AREA_INDEX = 2;
    private static final int BATCH_COUNT = 100;
    private static final int COUNTRY_INDEX = 4;
    /**
     * Marker put between a media-set path and its share time. The album marker starts with this
     * one, so a search for this string also finds album-encoded paths.
     */
    private static final String EXTRA_SHARE_INFO = "?extra_share_info=";
    private static final String EXTRA_SHARE_INFO_ALBUM = "?extra_share_info=album_share";
    private static final int INITIAL_CAPACITY = 16;
    private static final int LOCALITY_INDEX = 0;
    private static final int LOCATION_KEY_INDEX = 5;
    /**
     * Above this many items, batchQueryAddressByMediaSet skips the per-item cache lookup and goes
     * straight to the database.
     */
    private static final int QUERY_FROM_CACHE_MAX_COUNT = 500;
    private static final int SLOW_MOTION_CACHE_CAPACITY = 4;
    private static final int SUB_ADMIN_AREA_INDEX = 3;
    private static final int SUB_LOCALITY_INDEX = 1;
    private static String sAlbumNameFormat = null;
    private static BluetoothAdapter sBluetoothAdapter = null;
    private static String sFavoritesAlbumName = null;
    private static final String TAG = LogTags.getAppTag(ShareHelper.class.getSimpleName());
    private static final String[] PROJECTIONS = new String[]{"locality", "sub_locality", "admin_area", "sub_admin_area", "country", "location_key"};
    /**
     * Map from media-set path to the list of file URI strings stashed for that set. A concurrent
     * map lets callers on different threads stash and read entries.
     */
    private static Map<String, List<String>> sShareFileUriHashMap = new ConcurrentHashMap<>(INITIAL_CAPACITY);
    private static Map<String, Map<String, Uri>> sSlowMotionFileUriHashMap = new ConcurrentHashMap<>(INITIAL_CAPACITY);
    /**
     * Maps a slow-motion file path to its source file path; it holds at most 4 entries.
     */
    private static LruCache<String, String> sSlowMotionFilePathCache = new LruCache<>(SLOW_MOTION_CACHE_CAPACITY);
    /**
     * Per media-set-path stop flags for the batched address query. A key that is missing means the
     * query is not stopped.
     */
    private static Map<String, Boolean> sNeedStopQueryAddressMap = new ConcurrentHashMap<>(INITIAL_CAPACITY);

    public enum Scene {
        MEDIA,
        ALBUM
    }

    private ShareHelper() {
    }

    public static void stashSlowFileUris(String mediaSetPath, Map<String, Uri> fileUris) {
        if (!TextUtils.isEmpty(mediaSetPath)) {
            sSlowMotionFileUriHashMap.put(mediaSetPath, fileUris);
        }
    }

    public static void removeSlowFileUris(String mediaSetPath) {
        if (!TextUtils.isEmpty(mediaSetPath)) {
            sSlowMotionFileUriHashMap.remove(mediaSetPath);
        }
    }

    /**
     * An empty path yields a new empty map; an unknown path yields null, since a ConcurrentHashMap
     * has no entry for it.
     */
    public static Map<String, Uri> getSlowFileUrisByMediaSetPath(String mediaSetPath) {
        if (TextUtils.isEmpty(mediaSetPath)) {
            return new HashMap<>();
        }
        return sSlowMotionFileUriHashMap.get(mediaSetPath);
    }

    public static void stashSourceSlowFilePath(String source, String slowmotion) {
        if (!TextUtils.isEmpty(slowmotion)) {
            sSlowMotionFilePathCache.put(slowmotion, source);
        }
    }

    /**
     * Reads the cache only after containsKey succeeds, so an unknown or empty key gives
     * Optional.empty().
     */
    public static Optional<String> getSourceSlowFilePath(String slowmotion) {
        if (TextUtils.isEmpty(slowmotion)) {
            return Optional.empty();
        }
        if (sSlowMotionFilePathCache.containsKey(slowmotion)) {
            return sSlowMotionFilePathCache.get(slowmotion);
        }
        return Optional.empty();
    }

    public static void stashFileUris(String mediaSetPath, List<String> fileUris) {
        if (TextUtils.isEmpty(mediaSetPath)) {
            GalleryLog.error(TAG, "invalid");
        } else {
            sShareFileUriHashMap.put(mediaSetPath, fileUris);
        }
    }

    public static void removeFileUris(String mediaSetPath) {
        if (TextUtils.isEmpty(mediaSetPath)) {
            GalleryLog.error(TAG, "removeFileUris: invalid mediaSetPath");
        } else {
            sShareFileUriHashMap.remove(mediaSetPath);
        }
    }

    /**
     * Returns null for a path that was never stashed, and a new empty list for an empty path.
     */
    public static List<String> getFileUrisByMediaSetPath(String mediaSetPath) {
        if (!TextUtils.isEmpty(mediaSetPath)) {
            return sShareFileUriHashMap.get(mediaSetPath);
        }
        GalleryLog.error(TAG, "getFileUrisByMediaSetPath: invalid mediaSetPath");
        return new ArrayList<>();
    }

    /**
     * Wraps each MediaItem with the URI at the same position and one shared timestamp, then
     * inserts them all in one database call. The loop is driven by list.size(), so uriList is
     * expected to be at least that long; a size mismatch is only logged.
     */
    static void stashSelectedItems(Context context, String mediaSetPath, List<String> uriList, List<MediaItem> list) {
        if (TextUtils.isEmpty(mediaSetPath) || context == null || uriList == null || list == null) {
            GalleryLog.debug(TAG, "invalid params");
            return;
        }
        if (list.size() != uriList.size()) {
            GalleryLog.debug(TAG, "size not match");
        }
        List<SelectedItem> items = new ArrayList<>();
        long queryStartTime = System.currentTimeMillis();
        GalleryLog.debug(TAG, "stashSelectedItems size: " + uriList.size());
        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            items.add(new SelectedItem(mediaSetPath, uriList.get(i), queryStartTime, list.get(i)));
        }
        ShareDatabase.getInstance(context).insertSelectedItems(items);
        GalleryLog.debug(TAG, "stashSelectedItems costs: " + (System.currentTimeMillis() - queryStartTime));
    }

    /**
     * Builds one SelectedItem from ContentValues keyed by column name. Numeric columns are read as
     * strings and parsed with defaults, so a missing or malformed "size" becomes 0 and a missing
     * "latitude" becomes 0.0. The share time is the current clock, not a value taken from the
     * input.
     */
    public static void addSelectedItem(Context context, ContentValues values) {
        if (context == null || values == null) {
            GalleryLog.error(TAG, "invalid params");
            return;
        }
        SelectedItem item = new SelectedItem();
        item.mediaSetPath = values.getAsString("media_set_path");
        item.uri = values.getAsString("uri");
        item.shareTime = System.currentTimeMillis();
        item.path = values.getAsString("_data");
        item.displayName = values.getAsString("_display_name");
        item.mimeType = values.getAsString("mime_type");
        item.orientation = Utils.parseIntSafely(values.getAsString("orientation"), 0);
        item.groupId = values.getAsString("_group_id");
        item.deviceId = values.getAsString("_device_id");
        item.remoteFilePath = values.getAsString("_remote_file_path");
        item.size = Utils.parseLongSafely(values.getAsString("size"), 0);
        item.dateModified = Utils.parseLongSafely(values.getAsString("date_modified"), 0);
        item.latitude = Utils.parseDoubleSafely(values.getAsString("latitude"), 0.0d);
        item.longitude = Utils.parseDoubleSafely(values.getAsString("longitude"), 0.0d);
        item.setDateTaken(Utils.parseLongSafely(values.getAsString("date_taken"), 0));
        item.setDuration(Utils.parseIntSafely(values.getAsString("duration"), 0));
        List<SelectedItem> items = new ArrayList<>();
        items.add(item);
        ShareDatabase.getInstance(context).insertSelectedItems(items);
    }

    public static void removeSelectedUri(Context context, String mediaSetPath, String uri) {
        if (context == null || TextUtils.isEmpty(mediaSetPath) || TextUtils.isEmpty(uri)) {
            GalleryLog.debug(TAG, "removeSelectedUri: invalid mediaSetPath or uri: " + mediaSetPath + ", " + uri);
            return;
        }
        ShareDatabase.getInstance(context).deleteSelectedItem(mediaSetPath, uri);
    }

    /**
     * Returns 0 for a null context or an empty path without touching the database.
     */
    public static int getSelectedItemsCount(Context context, String mediaSetPath) {
        if (TextUtils.isEmpty(mediaSetPath) || context == null) {
            GalleryLog.error(TAG, "getSelectedItemsCount: invalid mediaSetPath");
            return 0;
        }
        return ShareDatabase.getInstance(context).getSelectedItemsCount(mediaSetPath);
    }

    public static List<SelectedItem> getSelectedItems(Context context, String mediaSetPath) {
        if (!TextUtils.isEmpty(mediaSetPath) && context != null) {
            return ShareDatabase.getInstance(context).getSelectedItems(mediaSetPath);
        }
        GalleryLog.error(TAG, "getSelectedItems: invalid mediaSetPath");
        return new ArrayList<>();
    }

    /**
     * Rejects a range with end below start, returning an empty list; how start and end select rows
     * is left to ShareDatabase.
     */
    public static List<SelectedItem> getSelectedItems(Context context, String mediaSetPath, int start, int end) {
        if (!TextUtils.isEmpty(mediaSetPath) && context != null && end >= start) {
            return ShareDatabase.getInstance(context).getSelectedItems(mediaSetPath, start, end);
        }
        GalleryLog.error(TAG, "getSelectedItems: invalid mediaSetPath");
        return new ArrayList<>();
    }

    public static void removeSelectedUris(Context context, String mediaSetPath) {
        if (TextUtils.isEmpty(mediaSetPath) || context == null) {
            GalleryLog.error(TAG, "removeSelectedUris: invalid mediaSetPath");
            return;
        }
        GalleryLog.debug(TAG, "delete stashed uris for: " + mediaSetPath);
        ShareDatabase.getInstance(context).deleteSelectedItem(mediaSetPath);
    }

    /**
     * Unlike the other lookups, context is not checked for null here.
     */
    public static List<SelectedAlbum> getSelectedAlbums(Context context, String shareKey) {
        if (!TextUtils.isEmpty(shareKey)) {
            return ShareDatabase.getInstance(context).getSelectedAlbums(shareKey);
        }
        GalleryLog.error(TAG, "getSelectedAlbums: invalid shareKey");
        return new ArrayList<>();
    }

    public static List<SelectedAlbum> getSelectedAlbums(Context context, String shareKey, int start, int end) {
        if (TextUtils.isEmpty(shareKey)) {
            GalleryLog.error(TAG, "invalid shareKey");
            return new ArrayList<>();
        }
        return ShareDatabase.getInstance(context).getSelectedAlbums(shareKey, start, end);
    }

    /**
     * Writes one SelectedAlbum per selected set, then one SelectedItem per selected media item.
     * All rows share shareTime, and its decimal string is the share key. The extractor's item
     * list, album-index list and URI list are read as parallel lists of the same length. Each
     * index picks the album whose encoded path the item is filed under; for example, index 1 files
     * the item under the second album's path. A null URI is stored as an empty string, and only a
     * debug line is logged for it.
     */
    public static void stashSelectedAlbums(Context context, long shareTime, MediaInfoExtractor extractor) {
        if (extractor == null || extractor.getSelectedAlbums() == null) {
            GalleryLog.error(TAG, "invalid extractor");
            return;
        }
        int i;
        MediaSet ms;
        SelectedAlbum selectedAlbum;
        long queryStartTime = System.currentTimeMillis();
        List<SelectedAlbum> albums = new ArrayList<>();
        int albumsSize = extractor.getSelectedAlbums().size();
        GalleryLog.debug(TAG, "query start: " + queryStartTime + " stashSelectedAlbums size: " + albumsSize);
        for (i = 0; i < albumsSize; i++) {
            ms = extractor.getSelectedAlbums().get(i);
            selectedAlbum = new SelectedAlbum();
            // The share key is the share time as text; for example, 42 gives "42", which
            // removeSelectedAlbums later uses to find these rows.
            selectedAlbum.shareKey = String.valueOf(shareTime);
            selectedAlbum.mediaSetPath = encodeMediaSetPath(Scene.ALBUM, ms, shareTime);
            selectedAlbum.shareTime = shareTime;
            selectedAlbum.albumName = getAlbumName(context, ms);
            albums.add(selectedAlbum);
        }
        ShareDatabase.getInstance(context).insertSelectedAlbums(albums);
        int selectedsSize = extractor.getSelectedItems().size();
        List<SelectedItem> selectedItems = new ArrayList<>();
        for (i = 0; i < selectedsSize; i++) {
            MediaItem item = extractor.getSelectedItems().get(i);
            // The album rows are built first so this index can look up their encoded media-set
            // paths.
            int index = extractor.getItemAlbumIndexes().get(i).intValue();
            Uri uri = extractor.getUriList().get(i);
            if (uri == null || uri == Uri.EMPTY) {
                GalleryLog.debug(TAG, "invalid uri: " + item.getId());
            }
            String mediaSetPath = albums.get(index).mediaSetPath;
            String uriString = "";
            if (uri != null) {
                uriString = uri.toString();
            }
            selectedItems.add(new SelectedItem(mediaSetPath, uriString, shareTime, item));
        }
        ShareDatabase.getInstance(context).insertSelectedItems(selectedItems);
        GalleryLog.debug(TAG, "stashSelectedAlbums costs: " + (System.currentTimeMillis() - queryStartTime));
    }

    /**
     * Lazily fetches the Bluetooth adapter and two resource strings into static fields, then
     * reuses them on later calls. The favourites virtual album is renamed to the localized
     * favourites label. When an adapter and format string exist, the name is passed through the
     * format string together with the device's Bluetooth name; otherwise the set's own name is
     * returned unchanged.
     */
    private static String getAlbumName(Context context, MediaSet mediaSet) {
        if (sBluetoothAdapter == null) {
            sBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (sAlbumNameFormat == null) {
            sAlbumNameFormat = context.getString(R.string.album_name);
        }
        if (sFavoritesAlbumName == null) {
            sFavoritesAlbumName = context.getString(R.string.album_favorites);
        }
        String albumName = mediaSet.getName();
        if ((mediaSet instanceof GalleryCommonVirtualAlbum) && ((GalleryCommonVirtualAlbum) mediaSet).getLabel().equals(GalleryCommonVirtualAlbumSet.VirtualAlbumType.VIRTUAL_MY_FAVORITE) && sFavoritesAlbumName != null) {
            albumName = sFavoritesAlbumName;
        }
        if (!(sBluetoothAdapter == null || sAlbumNameFormat == null)) {
            String btName;
            // From Android S on, the device name is read from the secure setting "bluetooth_name"
            // rather than from the adapter.
            if (GalleryUtils.IS_S_VERSION_AND_ABOVE) {
                btName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
            } else {
                btName = sBluetoothAdapter.getName();
            }
            albumName = String.format(Locale.ROOT, sAlbumNameFormat, new Object[]{btName, albumName});
        }
        return albumName;
    }

    /**
     * Splits at the last marker. Anything after it that contains the album marker makes the scene
     * ALBUM; otherwise the scene is MEDIA. For example, "/a?extra_share_info=album_share42" gives
     * (ALBUM, "/a"), and "/a?extra_share_info=42" gives (MEDIA, "/a"). A path with no marker comes
     * back whole as MEDIA, and an empty input gives MEDIA with "".
     */
    public static Pair<Scene, String> decodeMediaSetPath(String encodePath) {
        if (TextUtils.isEmpty(encodePath)) {
            return new Pair<>(Scene.MEDIA, "");
        }
        int index = encodePath.lastIndexOf(EXTRA_SHARE_INFO);
        if (index < 0) {
            return new Pair<>(Scene.MEDIA, encodePath);
        }
        if (encodePath.substring(index).contains(EXTRA_SHARE_INFO_ALBUM)) {
            return new Pair<>(Scene.ALBUM, encodePath.substring(0, index));
        }
        return new Pair<>(Scene.MEDIA, encodePath.substring(0, index));
    }

    /**
     * Appends the marker for the scene and then the share time; for example, path "/a" with MEDIA
     * and 42 gives "/a?extra_share_info=42". A null path is treated as "".
     */
    public static String encodeMediaSetPath(Scene scene, MediaSet mediaSet, long shareTime) {
        if (scene == null || mediaSet == null) {
            return "";
        }
        String mediaSetPath = mediaSet.getPath() == null ? "" : mediaSet.getPath().toString();
        // A path that already carries a marker is returned as is, so encoding twice does not stack
        // two suffixes.
        if (mediaSetPath.contains(EXTRA_SHARE_INFO)) {
            GalleryLog.debug(TAG, "has already been encoded, do nothing");
            return mediaSetPath;
        }
        switch (scene) {
            case MEDIA:
                return mediaSetPath + EXTRA_SHARE_INFO + shareTime;
            case ALBUM:
                return mediaSetPath + EXTRA_SHARE_INFO_ALBUM + shareTime;
            default:
                GalleryLog.warning(TAG, "invalid scene");
                return "";
        }
    }

    /**
     * The album rows are read first because their media-set paths are needed to delete the item
     * rows under each album. Only after that are the album rows for the share key deleted; the
     * reverse order would lose those paths.
     */
    public static void removeSelectedAlbums(Context context, String shareKey) {
        if (context == null || TextUtils.isEmpty(shareKey)) {
            GalleryLog.debug(TAG, "invalid shareKey");
            return;
        }
        List<SelectedAlbum> items = ShareDatabase.getInstance(context).getSelectedAlbums(shareKey);
        if (items == null || items.size() == 0) {
            GalleryLog.debug(TAG, "selected albums not found!");
            return;
        }
        for (SelectedAlbum item : items) {
            if (item == null) {
                GalleryLog.debug(TAG, "invalid album!");
            } else {
                ShareDatabase.getInstance(context).deleteSelectedItem(item.mediaSetPath);
            }
        }
        ShareDatabase.getInstance(context).deleteSelectedAlbum(shareKey);
    }

    /**
     * Returns a map from location key (genLocationKey of latitude and longitude, as a string) to
     * Address. Up to 500 items are each tried in the geocoder cache, and only the misses go to the
     * database. A larger list is sent to the database in full. Items whose address is not found
     * anywhere have no entry in the map.
     */
    public static Map<String, Address> batchQueryAddressByMediaSet(Context context, List<SelectedItem> selectedItems) {
        Map<String, Address> addressMap = new HashMap<>(INITIAL_CAPACITY);
        if (selectedItems == null || selectedItems.isEmpty() || context == null) {
            GalleryLog.error(TAG, "selectedItems is empty or context is null");
            return addressMap;
        }
        if (selectedItems.size() > QUERY_FROM_CACHE_MAX_COUNT) {
            addressMap.putAll(queryAddressFromDb(context, selectedItems));
        } else {
            List<SelectedItem> needQueryFromDb = new ArrayList<>(INITIAL_CAPACITY);
            for (SelectedItem item : selectedItems) {
                // A new ReverseGeocoder is created for each item in this loop.
                Optional<Address> optionalAddress = new ReverseGeocoder(context).lookupAddressFromCache(item.latitude, item.longitude);
                if (optionalAddress.isPresent()) {
                    addressMap.put(String.valueOf(ReverseGeocoder.genLocationKey(item.latitude, item.longitude)), optionalAddress.get());
                } else {
                    needQueryFromDb.add(item);
                }
            }
            addressMap.putAll(queryAddressFromDb(context, needQueryFromDb));
        }
        return addressMap;
    }

    /**
     * Matches a row on exact latitude, longitude and the default locale's language, and uses the
     * first matching row. On no match, a null context or a caught SQL or cursor error, it returns
     * an empty Address in the default locale rather than null.
     */
    public static Address queryAddressFromDb(Context context, double latitude, double longitude) {
        if (context == null) {
            GalleryLog.error(TAG, "context is null");
            return new Address(Locale.getDefault());
        }
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            String[] args = new String[]{String.valueOf(latitude), String.valueOf(longitude), Locale.getDefault().getLanguage()};
            cursor = contentResolver.query(GeoKnowledge.URI, PROJECTIONS, "latitude = ? AND longitude = ? AND language = ?", args, null);
            if (cursor != null && cursor.moveToFirst()) {
                Address address = getAddressFromCursor(cursor);
                return address;
            }
        } catch (SQLException e) {
            GalleryLog.debug(TAG, "queryAddressFromDb catch SQLException");
        } catch (CursorIndexOutOfBoundsException e) {
            GalleryLog.debug(TAG, "cursor index out of bounds");
        } finally {
            Utils.closeSilently(cursor);
        }
        return new Address(Locale.getDefault());
    }

    /**
     * The stop flag is checked only under the first item's media-set path, so every item in the
     * list is treated as part of that one set.
     */
    private static Map<String, Address> queryAddressFromDb(Context context, List<SelectedItem> selectedItems) {
        int totalSize = selectedItems.size();
        Map<String, Address> addressMap = new HashMap<>(INITIAL_CAPACITY);
        if (selectedItems.isEmpty()) {
            return addressMap;
        }
        String mediaSetPath = selectedItems.get(0).mediaSetPath;
        int startIndex = 0;
        int endIndex;
        // Query in batches so the caller can stop between batches
        while (startIndex < totalSize && !isNeedStopQueryAddress(mediaSetPath)) {
            // Cuts the list into slices of at most 100; for example, 250 items run as [0,100),
            // [100,200), [200,250). The stop flag is checked before each slice, so a stop can take
            // effect between slices but not during one.
            endIndex = startIndex + BATCH_COUNT;
            if (endIndex > totalSize) {
                endIndex = totalSize;
            }
            addressMap.putAll(batchQueryFromDb(context, selectedItems.subList(startIndex, endIndex)));
            startIndex = endIndex;
        }
        return addressMap;
    }

    /**
     * Builds one IN list of numeric location keys, for example "location_key IN (11,22) AND
     * language = ?", so a single query covers the whole slice. Results are keyed by the stored
     * location_key column, not by the item, so items that share a location map to one entry.
     */
    private static Map<String, Address> batchQueryFromDb(Context context, List<SelectedItem> items) {
        Map<String, Address> resultMap = new HashMap<>(INITIAL_CAPACITY);
        if (items == null || items.isEmpty()) {
            return resultMap;
        }
        StringBuilder pathStringBuilder = new StringBuilder();
        pathStringBuilder.append("(");
        for (int i = 0; i < items.size(); i++) {
            SelectedItem item = items.get(i);
            pathStringBuilder.append(String.valueOf(ReverseGeocoder.genLocationKey(item.latitude, item.longitude)));
            if (i < items.size() - 1) {
                pathStringBuilder.append(",");
            }
        }
        pathStringBuilder.append(")");
        String whereClause = "location_key IN " + pathStringBuilder.toString() + " AND language = ?";
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            String[] args = new String[]{Locale.getDefault().getLanguage()};
            cursor = contentResolver.query(GeoKnowledge.URI, PROJECTIONS, whereClause, args, null);
            while (cursor != null && cursor.moveToNext()) {
                Address address = getAddressFromCursor(cursor);
                // Column 5 is read here because getAddressFromCursor only copies the five address
                // text columns into the Address.
                resultMap.put(String.valueOf(cursor.getLong(LOCATION_KEY_INDEX)), address);
            }
        } catch (SQLException e) {
            GalleryLog.debug(TAG, "queryBatchFromDb catch SQLException");
        } catch (CursorIndexOutOfBoundsException e) {
            GalleryLog.debug(TAG, "queryBatchFromDb cursor index out of bounds");
        } finally {
            Utils.closeSilently(cursor);
        }
        return resultMap;
    }

    /**
     * Copies locality, sub-locality, admin area, sub-admin area and country name by column
     * position; the cursor must be positioned on a row that was queried with PROJECTIONS.
     */
    private static Address getAddressFromCursor(Cursor cursor) {
        Address address = new Address(Locale.getDefault());
        address.setLocality(cursor.getString(LOCALITY_INDEX));
        address.setSubLocality(cursor.getString(SUB_LOCALITY_INDEX));
        address.setAdminArea(cursor.getString(ADMIN_AREA_INDEX));
        address.setSubAdminArea(cursor.getString(SUB_ADMIN_AREA_INDEX));
        address.setCountryName(cursor.getString(COUNTRY_INDEX));
        return address;
    }

    /**
     * Only flips a flag that setBeginQueryAddress already registered; for an unregistered path
     * this call does nothing, so a query started later is not stopped.
     */
    public static void setNeedStopQueryAddress(String mediaSetPath) {
        if (sNeedStopQueryAddressMap.containsKey(mediaSetPath)) {
            sNeedStopQueryAddressMap.put(mediaSetPath, Boolean.valueOf(true));
        }
    }

    /**
     * Registers the path with a false flag, so a later setNeedStopQueryAddress can turn it on.
     */
    public static void setBeginQueryAddress(String mediaSetPath) {
        sNeedStopQueryAddressMap.put(mediaSetPath, Boolean.valueOf(false));
    }

    /**
     * Removing the entry makes isNeedStopQueryAddress report false for this path again.
     */
    public static void removeNeedStopQueryAddressMap(String mediaSetPath) {
        sNeedStopQueryAddressMap.remove(mediaSetPath);
    }

    private static boolean isNeedStopQueryAddress(String key) {
        if (sNeedStopQueryAddressMap.containsKey(key)) {
            return sNeedStopQueryAddressMap.get(key).booleanValue();
        }
        return false;
    }
}
