/*
 * Serves a content-provider style interface for one outside package: query routes on the second
 * URI path segment to build MatrixCursor results for one media item, the sub-set count of a set,
 * or a range of items, and insert maps incoming ContentValues onto gallery media columns before
 * writing them through GalleryDatabaseUtils. Item and count lookups go through the DataManager
 * held by the GalleryApp application object. When that lookup fails they return an empty cursor
 * rather than no result. Item rows in both cursor builders follow sItemCursorColumns, and
 * getJsonList emits most of the same fields as JSON strings. Content URIs outside the "media"
 * authority get a read grant for PACKAGE_NAME as rows are built.
 */
package com.android.gallery3d.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.DistributeShareItem;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.video.IVideo;
import com.google.gson.JsonObject;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Utils for Meetime.
 */
public class MeetimeUtils {
    public static final String MEETIME = "meetime";
    public static final String MEETIME_URI_SEGMENT = "meetime/*";

    // actions
    private static final String QUERY_IS_SUPPORT_GALLERY_PICKER = "isSupportGalleryPicker";
    /**
     * Action names are matched against the path segment at index 1, so a URI whose path is a/count
     * selects the count query.
     */
    private static final String QUERY_ITEM_LIST = "itemList";
    private static final String QUERY_COUNT = "count";
    private static final String QUERY_ITEM = "item";
    private static final String EDIT_ITEM = "editItem";
    /**
     * Receives the read grants issued in getItemCursor and getItemListCursor.
     */
    private static final String PACKAGE_NAME = "com.huawei.meetime";

    // columns of item
    private static final String COLUMN_ID = "id";
    /**
     * These names serve as cursor column names, JSON keys in getJsonList and incoming
     * ContentValues keys in insertGalleryMedia.
     */
    private static final String COLUMN_MIME_TYPE = "mimeType";
    private static final String COLUMN_PATH = "path";
    private static final String COLUMN_FILE_PATH = "filePath";
    private static final String COLUMN_URI = "uri";
    private static final String COLUMN_THUMB_TYPE = "thumbType";
    private static final String COLUMN_WIDTH = "width";
    private static final String COLUMN_HEIGHT = "height";
    private static final String COLUMN_ORIENTATION = "orientation";
    private static final String COLUMN_DURATION = "duration";
    private static final String COLUMN_IS_VIDEO = "isVideo";
    private static final String COLUMN_LENGTH = "length";
    private static final String COLUMN_SHOW_DATE_TOKEN = "showDateToken";
    private static final String COLUMN_IS_FAVORITE = "is_hw_favorite";

    // columns that support gallery picker
    private static final String COLUMN_IS_SUPPORT_GALLERY_EDITOR = "isSupportGalleryEditor";

    // columns for insert
    private static final String COLUMN_DISPLAY_NAME = "displayName";
    /**
     * Read only by insertGalleryMedia; no query cursor carries these two columns.
     */
    private static final String COLUMN_DATE_MODIFIED = "dateModified";

    // column of count
    private static final String COLUMN_COUNT = "count";

    /**
     * Flag columns hold VALID_VALUE for true and a literal 0 for false.
     */
    private static final int VALID_VALUE = 1;
    private static final int INVALID_VALUE = -1;

    // media type value of videos
    private static final int MEDIA_TYPE_VIDEO = 4;

    private static final String TAG = LogTags.getAppTag(MeetimeUtils.class.getSimpleName());

    /**
     * Row arrays in getItemCursor and getItemListCursor must list values in exactly this order and
     * count, since MatrixCursor.addRow throws IllegalArgumentException when the array length
     * differs from the column count.
     */
    private static String[] sItemCursorColumns = { COLUMN_ID, COLUMN_MIME_TYPE, COLUMN_PATH,
            COLUMN_FILE_PATH, COLUMN_URI, COLUMN_THUMB_TYPE, COLUMN_WIDTH, COLUMN_HEIGHT,
            COLUMN_ORIENTATION, COLUMN_DURATION, COLUMN_IS_VIDEO, COLUMN_LENGTH,
            COLUMN_SHOW_DATE_TOKEN, COLUMN_IS_FAVORITE };

    private static String[] sCountCursorColumns = { COLUMN_COUNT };

    /**
     * Holds only static members, so it is never instantiated.
     */
    private MeetimeUtils() {}

    /**
     * Query function.
     *
     * @param context context, may be null
     * @param uri uri
     * @param args args
     * @return Optional<Cursor>
     */
    public static Optional<Cursor> query(Context context, Uri uri, String[] args) {
        // The caller gets an empty Optional for a null context or URI, but a failed lookup later
        // still yields a present Optional holding an empty cursor.
        if (context == null || uri == null) {
            return Optional.empty();
        }

        List<String> pathSegments = uri.getPathSegments();
        String itemType = "";
        // With fewer than two segments itemType stays empty, matches no case and falls through to
        // the empty result.
        if (pathSegments != null && pathSegments.size() > 1) {
            itemType = pathSegments.get(1);
        }

        switch (itemType) {
            case QUERY_IS_SUPPORT_GALLERY_PICKER:
                // The picker answer is fixed and needs neither args nor the DataManager.
                return Optional.ofNullable(queryIsSupportGalleryPicker());
            case QUERY_ITEM:
            case QUERY_COUNT:
            case QUERY_ITEM_LIST:
                // All three data queries need a non-empty args[0]: null args, a zero-length array
                // or an empty first string each give an empty Optional.
                if (args == null) {
                    return Optional.empty();
                }
                String itemUri = args.length > 0 ? args[0] : "";
                if (TextUtils.isEmpty(itemUri)) {
                    return Optional.empty();
                }
                if (QUERY_ITEM.equals(itemType)) {
                    // The single-item lookup takes only the URI string, while the count and list
                    // builders receive the whole array for their optional range and sort values.
                    return Optional.ofNullable(getItemCursor(context, itemUri));
                } else if (QUERY_COUNT.equals(itemType)) {
                    return Optional.ofNullable(getCountCursor(context, args));
                } else {
                    return Optional.ofNullable(getItemListCursor(context, args));
                }
            default:
                break;
        }

        return Optional.empty();
    }

    /**
     * Returns the cursor with no rows when the DataManager is unreachable or the string resolves
     * to nothing or to an object that is not a MediaItem, so callers must check the row count.
     */
    private static Cursor getItemCursor(Context context, String uriString) {
        MatrixCursor cursor = new MatrixCursor(sItemCursorColumns);

        Optional<DataManager> serviceOptional = getDataManager(context);
        if (!serviceOptional.isPresent()) {
            return cursor;
        }

        MediaObject item = serviceOptional.get().getMediaObject(uriString).orElse(null);
        if (!(item instanceof MediaItem)) {
            return cursor;
        }

        MediaItem mediaItem = (MediaItem) item;

        int isVideo = mediaItem.getMediaType() == MEDIA_TYPE_VIDEO ? VALID_VALUE : 0;
        int isFavorite = mediaItem.isMyFavorite() ? VALID_VALUE : 0;
        // A missing content URI is stored as null in the uri column and skips the grant below.
        Uri uri = mediaItem.getContentUri().orElse(null);
        Object[] columnValues = {
                mediaItem.getId(),
                mediaItem.getMimeType(),
                mediaItem.getPath().toString(),
                mediaItem.getFilePath(),
                uri,
                mediaItem.getThumbType(),
                mediaItem.getWidth(),
                mediaItem.getHeight(),
                mediaItem.getRotation(),
                getDuration(mediaItem),
                isVideo,
                mediaItem.getSize(),
                mediaItem.getDetailShowTime(),
                isFavorite
        };
        cursor.addRow(columnValues);
        // Runs only after the row is added, so a grant is issued only for an item that resolved;
        // URIs under the "media" authority get no grant here.
        if (context != null && uri != null && !"media".equals(uri.getAuthority())) {
            context.grantUriPermission(PACKAGE_NAME, uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return cursor;
    }

    /**
     * args[0] is parsed as a set path; the one row holds the number of sub media sets, not the
     * number of items, and no row is added when the set cannot be found.
     */
    private static Cursor getCountCursor(Context context, String[] args) {
        MatrixCursor cursor = new MatrixCursor(sCountCursorColumns);

        Path path = Path.fromString(args[0]);
        Optional<DataManager> serviceOptional = getDataManager(context);
        if (!serviceOptional.isPresent()) {
            return cursor;
        }

        MediaSet mediaSet = serviceOptional.get().getMediaSet(path).orElse(null);
        if (mediaSet == null) {
            return cursor;
        }
        cursor.addRow(new Object[] { mediaSet.getSubMediaSetCount() });
        return cursor;
    }

    /**
     * getItemListCursor
     *
     * @param context context, may be null
     * @param args the args, [0] is path, [1] and [2] give the item range, [3] is sortType
     * @return Cursor
     */
    private static Cursor getItemListCursor(Context context, String[] args) {
        MatrixCursor cursor = new MatrixCursor(sItemCursorColumns);
        Path path = Path.fromString(args[0]);
        Optional<DataManager> serviceOptional = getDataManager(context);
        if (!serviceOptional.isPresent()) {
            return cursor;
        }

        MediaSet mediaSet = serviceOptional.get().getMediaSet(path).orElse(null);
        if (mediaSet == null) {
            return cursor;
        }
        // Missing or unparsable range and sort values fall back to 0 through parseIntSafely; for
        // args {path, "10", "x"} start is 10, end is 0 and sort is 0.
        int start = args.length > 1 ? Utils.parseIntSafely(args[1], 0) : 0;
        int end = args.length > 2 ? Utils.parseIntSafely(args[2], 0) : 0;
        int sort = args.length > 3 ? Utils.parseIntSafely(args[3], 0) : 0;
        // The sort type is set before getMediaItem so it is in place when the range is fetched.
        if (mediaSet instanceof GalleryMediaSetBase) {
            ((GalleryMediaSetBase) mediaSet).setDataSortType(sort, false);
        }

        for (MediaItem item : mediaSet.getMediaItem(start, end)) {
            // Null items are skipped, so the cursor may hold fewer rows than the range asked for.
            if (item == null) {
                continue;
            }
            Uri uri = item.getContentUri().orElse(null);
            int isVideo = item.getMediaType() == MEDIA_TYPE_VIDEO
                ? VALID_VALUE : 0;
            int isFavorite = item.isMyFavorite() ? VALID_VALUE : 0;
            // Shared items report their cache file path here, while getItemCursor always uses
            // getFilePath.
            String filePath = item instanceof DistributeShareItem
                ? ((DistributeShareItem) item).getCacheFilePath() : item.getFilePath();
            Object[] columnValues = {
                    item.getId(),
                    item.getMimeType(),
                    item.getPath().toString(),
                    filePath,
                    uri,
                    item.getThumbType(),
                    item.getWidth(),
                    item.getHeight(),
                    item.getRotation(),
                    getDuration(item),
                    isVideo,
                    item.getSize(),
                    item.getDetailShowTime(),
                    isFavorite
            };
            cursor.addRow(columnValues);
            // Each row with a non-"media" content URI gets its own read grant.
            if (context != null && uri != null && !"media".equals(uri.getAuthority())) {
                context.grantUriPermission(PACKAGE_NAME, uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        return cursor;
    }

    /**
     * Empty when the context is null, when the application context is not a GalleryApp, or when it
     * holds no DataManager.
     */
    private static Optional<DataManager> getDataManager(Context context) {
        if (context == null) {
            GalleryLog.error(TAG, "getDataManager error, context is null");
            return Optional.empty();
        }
        Context appContext = context.getApplicationContext();
        if (appContext instanceof GalleryApp) {
            return Optional.ofNullable(((GalleryApp) appContext)
                .getDataManager());
        }
        return Optional.empty();
    }

    /**
     * Get duration for media item.
     *
     * @param item item
     * @return duration value
     */
    public static int getDuration(MediaItem item) {
        // Non-video types return 0 without reading details; IVideo items give seconds directly,
        // and other videos fall back to parsing the displayed duration text.
        if (item.getMediaType() != MEDIA_TYPE_VIDEO) {
            return 0;
        }
        if (item instanceof IVideo) {
            return ((IVideo) item).getDurationInSec();
        }
        // detail index 8 holds the displayed duration
        return Utils.convertDisplayTimeToDuration(
            String.valueOf(item.getDetails().getDetail(8)));
    }

    /**
     * Get json list.
     *
     * @param items items
     * @param uris uris
     * @param dataPaths Map<String, String>
     * @return json list
     */
    public static ArrayList<String> getJsonList(ArrayList<Uri> uris, List<MediaItem> items,
        Map<String, String> dataPaths) {
        // Items and uris are paired by index, so uris must have at least as many entries as items
        // or uris.get(i) throws IndexOutOfBoundsException; a null list gives an empty result.
        if (uris == null || items == null) {
            return new ArrayList<>();
        }

        ArrayList<String> jsonList = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            MediaItem mediaItem = items.get(i);
            // A null item is skipped but i still advances, keeping the remaining items aligned
            // with their URIs.
            if (mediaItem == null) {
                continue;
            }
            JsonObject itemResult = new JsonObject();
            itemResult.addProperty(COLUMN_ID, mediaItem.getId());
            itemResult.addProperty(COLUMN_MIME_TYPE, mediaItem.getMimeType());
            itemResult.addProperty(COLUMN_PATH, mediaItem.getPath().toString());
            // The id prefers the unique id and falls back to the file id when the unique id is
            // empty; it stays null without file info.
            String cloudId = null;
            if (mediaItem.getFileInfo() != null) {
                if (TextUtils.isEmpty(mediaItem.getFileInfo().getUniqueId())) {
                    cloudId = mediaItem.getFileInfo().getFileId();
                } else {
                    cloudId = mediaItem.getFileInfo().getUniqueId();
                }
            }

            // File path priority is the shared item cache path, then the dataPaths entry for the
            // id, then the item file path; with unique id empty, file id "f1" and dataPaths {"f1":
            // "/x"}, the path is "/x".
            if (mediaItem instanceof DistributeShareItem) {
                itemResult.addProperty(COLUMN_FILE_PATH, ((DistributeShareItem) mediaItem)
                        .getCacheFilePath());
            } else if (!TextUtils.isEmpty(cloudId) && dataPaths != null
                && dataPaths.containsKey(cloudId)) {
               itemResult.addProperty(COLUMN_FILE_PATH, dataPaths.get(cloudId));
            } else {
                itemResult.addProperty(COLUMN_FILE_PATH, mediaItem.getFilePath());
            }

            itemResult.addProperty(COLUMN_URI, uris.get(i).toString());
            itemResult.addProperty(COLUMN_THUMB_TYPE, mediaItem.getThumbType());
            itemResult.addProperty(COLUMN_WIDTH, mediaItem.getWidth());
            itemResult.addProperty(COLUMN_HEIGHT, mediaItem.getHeight());
            itemResult.addProperty(COLUMN_ORIENTATION, mediaItem.getRotation());
            itemResult.addProperty(COLUMN_DURATION, getDuration(mediaItem));
            itemResult.addProperty(COLUMN_IS_VIDEO, mediaItem.getMediaType() == MEDIA_TYPE_VIDEO
                ? VALID_VALUE : 0);
            itemResult.addProperty(COLUMN_LENGTH, mediaItem.getSize());
            // Each JSON string leaves out the showDateToken and favorite fields that cursor rows
            // carry.
            jsonList.add(itemResult.toString());
        }
        return jsonList;
    }

    /**
     * Returns one fixed row reporting support for both the picker and the editor.
     */
    private static Cursor queryIsSupportGalleryPicker() {
        GalleryLog.debug(TAG, "query is support gallery picker");
        MatrixCursor cursor = new MatrixCursor(new String[] {
            "value", COLUMN_IS_SUPPORT_GALLERY_EDITOR });
        Object[] columnValues = { VALID_VALUE, VALID_VALUE };
        cursor.addRow(columnValues);
        return cursor;
    }

    /**
     * Routes on the same path segment as query; only editItem inserts, and a null context or URI
     * or any other action returns Uri.EMPTY.
     */
    public static Uri insert(Context context, Uri uri, ContentValues values) {
        GalleryLog.debug(TAG, "insert from meetime");
        if (context == null || uri == null) {
            return Uri.EMPTY;
        }
        List<String> pathSegments = uri.getPathSegments();
        String itemType = "";
        if (pathSegments != null && pathSegments.size() > 1) {
            itemType = pathSegments.get(1);
        }

        switch (itemType) {
            case EDIT_ITEM:
                return insertGalleryMedia(context, values);
            default:
                break;
        }
        return Uri.EMPTY;
    }

    /**
     * Copies only the keys present in values, renaming each to its gallery media column, so absent
     * keys are left out of the insert.
     */
    private static Uri insertGalleryMedia(Context context, ContentValues values) {
        try {
            ContentValues cv = new ContentValues();
            if (values.containsKey(COLUMN_ID)) {
                cv.put("local_media_id", GalleryUtils.getLongValue(
                        values.getAsLong(COLUMN_ID)));
            }
            if (values.containsKey(COLUMN_FILE_PATH)) {
                cv.put("_data", values.getAsString(COLUMN_FILE_PATH));
            }
            if (values.containsKey(COLUMN_MIME_TYPE)) {
                cv.put("mime_type", values.getAsString(COLUMN_MIME_TYPE));
            }
            if (values.containsKey(COLUMN_LENGTH)) {
                cv.put("_size", GalleryUtils.getLongValue(
                        values.getAsLong(COLUMN_LENGTH)));
            }
            if (values.containsKey(COLUMN_DISPLAY_NAME)) {
                cv.put("_display_name",
                        values.getAsString(COLUMN_DISPLAY_NAME));
            }
            if (values.containsKey(COLUMN_SHOW_DATE_TOKEN)) {
                cv.put("showDateToken", GalleryUtils.getLongValue(
                        values.getAsLong(COLUMN_SHOW_DATE_TOKEN)));
            }
            if (values.containsKey(COLUMN_DATE_MODIFIED)) {
                cv.put("date_modified", GalleryUtils.getLongValue(
                        values.getAsLong(COLUMN_DATE_MODIFIED)));
            }
            if (values.containsKey(COLUMN_IS_FAVORITE)) {
                cv.put("is_hw_favorite", GalleryUtils.getIntValue(
                        values.getAsInteger(COLUMN_IS_FAVORITE)));
            }
            // The result comes straight from GalleryDatabaseUtils.insert; any exception thrown
            // while building or inserting, including a NullPointerException from a null values, is
            // logged and turns into Uri.EMPTY.
            return GalleryDatabaseUtils.insert(context.getContentResolver(),
                GalleryMedia.URI, cv);
        } catch (SQLException e) {
            // The SQL case logs no message text, unlike the general case below.
            GalleryLog.error(TAG, "insert from meetime sqlException");
        } catch (Exception e) {
            GalleryLog.error(TAG, "insert from meetime exception " + e.getMessage());
        }
        return Uri.EMPTY;
    }
}
