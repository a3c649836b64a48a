package com.android.gallery3d.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaItem;
import com.huawei.gallery.data.RemoteMedia;
import com.huawei.gallery.data.SelectedAlbum;
import com.huawei.gallery.data.SelectedItem;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.gallery.util.shareutils.ShareHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The gallery provider's "instantshare" part: a share target that got too many items to carry in
 * its intent reads the stashed selection through these URIs (items, albums, items of an album, their
 * count and their addresses), adds items to it and removes them.
 * The selection arguments name the share: its media set path (items) or share key (albums),
 * optionally followed by the first and last position wanted. Before a share of items that live
 * on other devices, it also has local links made to them.
 */
public final class InstantShareUtils {
    public static final Uri BASE_URI = Uri.parse("content://" + GalleryProvider.AUTHORITY + "/instantshare");
    public static final Uri SELECTED_ITEMS_URI = BASE_URI.buildUpon().appendPath("selected_items").build();
    public static final Uri SELECTED_ALBUMS_URI = BASE_URI.buildUpon().appendPath("selected_albums").build();
    public static final Uri KEY_ALBUM_ITEMS_COUNT_URI = BASE_URI.buildUpon().appendPath("album_items_count").build();
    public static final Uri KEY_ALBUM_ITEMS_URI = BASE_URI.buildUpon().appendPath("album_items").build();
    public static final Uri KEY_SELECT_ITEMS_ADDRESS_URI = BASE_URI.buildUpon().appendPath("select_items_address")
            .build();

    private static final String TAG = LogTags.getAppTag("InstantShareUtils");

    private static final String[] ITEM_COLUMNS = {"uri", "_data", "_display_name", "mime_type", "orientation",
        "group_id", "device_id", "remote_file_path", "size", "date_modified", "latitude", "longitude",
        "date_taken", "duration"};

    private static final String[] ALBUM_COLUMNS = {"media_set_path", "album_name", "share_time"};

    private static final String[] COUNT_COLUMNS = {"count"};

    private static final String[] ADDRESS_COLUMNS = {"uri", "address"};

    private InstantShareUtils() {
    }

    /**
     * Answers a query on one of the URIs; empty for an unknown URI or missing arguments.
     */
    public static Optional<Cursor> query(Context context, Uri uri, String[] selectArgs) {
        if (context == null || uri == null || selectArgs == null || selectArgs.length == 0) {
            GalleryLog.error(TAG, "query with invalid params");
            return Optional.empty();
        }
        String key = selectArgs[0];
        if (SELECTED_ITEMS_URI.equals(uri) || KEY_ALBUM_ITEMS_URI.equals(uri)) {
            return Optional.of(toItemCursor(getItems(context, key, selectArgs)));
        }
        if (SELECTED_ALBUMS_URI.equals(uri)) {
            List<SelectedAlbum> albums = hasRange(selectArgs)
                    ? ShareHelper.getSelectedAlbums(context, key, start(selectArgs), end(selectArgs))
                    : ShareHelper.getSelectedAlbums(context, key);
            MatrixCursor cursor = new MatrixCursor(ALBUM_COLUMNS);
            for (SelectedAlbum album : albums) {
                cursor.addRow(new Object[] {album.mediaSetPath, album.albumName, album.shareTime});
            }
            return Optional.of(cursor);
        }
        if (KEY_ALBUM_ITEMS_COUNT_URI.equals(uri)) {
            MatrixCursor cursor = new MatrixCursor(COUNT_COLUMNS);
            cursor.addRow(new Object[] {ShareHelper.getSelectedItemsCount(context, key)});
            return Optional.of(cursor);
        }
        if (KEY_SELECT_ITEMS_ADDRESS_URI.equals(uri)) {
            return Optional.of(toAddressCursor(context, getItems(context, key, selectArgs)));
        }
        GalleryLog.error(TAG, "unknown uri " + uri);
        return Optional.empty();
    }

    /**
     * Adds an item to a stashed selection (its media set path is in the values).
     */
    public static Uri insert(Context context, ContentValues values) {
        if (values == null || values.getAsString("media_set_path") == null) {
            GalleryLog.error(TAG, "insert without media set path");
            return null;
        }
        ShareHelper.addSelectedItem(context, values);
        return SELECTED_ITEMS_URI;
    }

    /**
     * Removes one item (media set path and item uri), a whole item selection (media set path) or
     * an album selection (share key); returns 1 when something was named, else 0.
     */
    public static int delete(Context context, Uri uri, String[] selectionArgs) {
        if (context == null || uri == null || selectionArgs == null || selectionArgs.length == 0) {
            return 0;
        }
        if (SELECTED_ITEMS_URI.equals(uri)) {
            if (selectionArgs.length > 1) {
                ShareHelper.removeSelectedUri(context, selectionArgs[0], selectionArgs[1]);
            } else {
                ShareHelper.removeSelectedUris(context, selectionArgs[0]);
            }
            return 1;
        }
        if (SELECTED_ALBUMS_URI.equals(uri)) {
            ShareHelper.removeSelectedAlbums(context, selectionArgs[0]);
            return 1;
        }
        return 0;
    }

    /**
     * Makes, device by device, the local links to the remote items that are not on this device
     * yet, so that their content URIs resolve when the share goes out. Stops when the job is
     * cancelled.
     */
    public static void createSoftLinksInAdvance(List<MediaItem> items, ThreadPool.JobContext jc) {
        if (items == null || items.isEmpty()) {
            return;
        }
        Map<String, Map<String, String>> pathsByDevice = new LinkedHashMap<>();
        for (MediaItem item : items) {
            if (!(item instanceof RemoteMedia)) {
                continue;
            }
            RemoteMedia remote = (RemoteMedia) item;
            pathsByDevice.computeIfAbsent(remote.getDeviceId(), key -> new LinkedHashMap<>())
                    .put(remote.getFileKey(), remote.getRemotePath());
        }
        Context context = GalleryUtils.getContext();
        for (Map.Entry<String, Map<String, String>> entry : pathsByDevice.entrySet()) {
            if (jc != null && jc.isCancelled()) {
                return;
            }
            List<String> links = DistributeSharePolicy.getDistributeShareFeatureInstance()
                    .getOriginFilePaths(context, jc, entry.getKey(), entry.getValue());
            GalleryLog.debug(TAG, "soft links made: " + (links == null ? 0 : links.size()) + " of "
                    + entry.getValue().size());
        }
    }

    private static List<SelectedItem> getItems(Context context, String mediaSetPath, String[] selectArgs) {
        return hasRange(selectArgs)
                ? ShareHelper.getSelectedItems(context, mediaSetPath, start(selectArgs), end(selectArgs))
                : ShareHelper.getSelectedItems(context, mediaSetPath);
    }

    private static boolean hasRange(String[] selectArgs) {
        return selectArgs.length >= 3;
    }

    private static int start(String[] selectArgs) {
        return Utils.parseIntSafely(selectArgs[1], 0);
    }

    private static int end(String[] selectArgs) {
        return Utils.parseIntSafely(selectArgs[2], 0);
    }

    private static Cursor toItemCursor(List<SelectedItem> items) {
        MatrixCursor cursor = new MatrixCursor(ITEM_COLUMNS);
        for (SelectedItem item : items) {
            cursor.addRow(new Object[] {item.uri, item.path, item.displayName, item.mimeType, item.orientation,
                item.groupId, item.deviceId, item.remoteFilePath, item.size, item.dateModified, item.latitude,
                item.longitude, item.getDateTaken(), item.getDuration()});
        }
        return cursor;
    }

    private static Cursor toAddressCursor(Context context, List<SelectedItem> items) {
        Map<String, Address> addresses = ShareHelper.batchQueryAddressByMediaSet(context, items);
        MatrixCursor cursor = new MatrixCursor(ADDRESS_COLUMNS);
        for (SelectedItem item : items) {
            Address address = addresses.get(String.valueOf(ReverseGeocoder.genLocationKey(item.latitude,
                    item.longitude)));
            cursor.addRow(new Object[] {item.uri, address == null ? null : address.getAddressLine(0)});
        }
        return cursor;
    }
}
