/*
 * Reads, counts, updates and deletes rows of the gallery media table through GalleryDatabaseUtils
 * and GalleryMedia.URI, and converts between row columns and the JSON "expand" string kept for
 * each file. Large reads are paged by adding a "limit" query parameter of the form "start,count"
 * to the URI and looping until a page comes back short, while long value lists are split into
 * fixed-size IN clauses. The delete helpers first read the matching rows so they can remove
 * thumbnail files or matching media-store entries, then delete or rewrite the rows in batches of
 * 100. ColumnUri builds and sends per-column change URIs. All members are static and share no
 * mutable state.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.OperationCanceledException;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.utils.ExifHelper;
import com.android.gallery3d.util.GalleryDataUtils;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.media.database.CloudTableOperateHelper;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds static helpers only; the private constructor below prevents instances.
 */
public class GalleryMediaUtils {
    private static final MyPrinter LOG = new MyPrinter("GalleryMedia");
    private static final String QUOTA = "\"";
    private static final String COMMA = ",";
    /**
     * Name of the URI query parameter that carries the paging window as "offset,count", for
     * example "400,200".
     */
    private static final String LIMIT = "limit";
    private static final String NULL = "null";
    private static final String LEFT_BRACKET = "(";
    private static final String RIGHT_BRACKET = ")";
    private static final String IN = " IN (";
    private static final String BRACKET_AND = ") AND ";
    private static final String AND = " AND ";
    private static final int ILLEGAL_NUMBER = -1;
    /**
     * Number of entries joined into one IN clause before a delete or update statement is sent.
     */
    private static final int UNIQUE_ID_DELETE_BATCH_SIZE = 100;
    /**
     * Largest number of values placed in one IN clause by the list-based query.
     */
    private static final int MEDIA_MAX_NUM = 500;

    private GalleryMediaUtils() {
    }

    /**
     * Counts gallery media rows that match the selection; all work is done by
     * GalleryDatabaseUtils.queryCount.
     */
    public static int queryCount(String selection, String[] selectionArgs) {
        return GalleryDatabaseUtils.queryCount(GalleryMedia.URI, selection,
                selectionArgs);
    }

    /**
     * Reads one page with the standard GalleryMedia projection. For example, startIndex 400 and
     * maxCount 200 produce the URI parameter limit=400,200. The caller owns the returned cursor
     * and must close it.
     */
    public static Cursor query(int startIndex, int maxCount, String selection,
                               String[] selectionArgs, String orderBy) {
        Uri limitUri = GalleryMedia.URI
                .buildUpon()
                .appendQueryParameter(LIMIT,
                        startIndex + COMMA + maxCount).build();
        return GalleryDatabaseUtils.query(limitUri,
                GalleryMediaConstants.getProjections(), selection,
                selectionArgs, orderBy);
    }

    /**
     * Same paging as the method above, but with a caller-chosen projection and an empty
     * selection-argument array, so the selection must contain no "?" placeholders.
     */
    public static Cursor query(String[] projection, int startIndex, int maxCount,
                               String selection, String orderBy) {
        Uri limitUri = GalleryMedia.URI
                .buildUpon()
                .appendQueryParameter(LIMIT,
                        startIndex + COMMA + maxCount).build();
        return GalleryDatabaseUtils.query(limitUri, projection, selection,
                new String[0], orderBy);
    }

    /**
     * Unbounded form. Long.MAX_VALUE as the cap means reading stops only on a short page, a null
     * cursor or an exception.
     */
    public static List<GalleryMedia> query(String selection, String[] selectionArgs, String orderBy) {
        return query(selection, selectionArgs, orderBy, Long.MAX_VALUE);
    }

    /**
     * Pages through matching rows 200 at a time and builds GalleryMedia objects until a page is
     * short, a cursor is null, or at least count rows have been read. A negative count returns an
     * empty list. A SQLException or any other exception ends the loop and returns the rows read so
     * far.
     */
    public static List<GalleryMedia> query(String selection, String[] selectionArgs, String orderBy, long count) {
        // Page size. A page with fewer rows than this is treated as the last one.
        final int batch = 200;
        List<GalleryMedia> result = new ArrayList<GalleryMedia>();
        if (count < 0) {
            LOG.e("query media count < 0");
            return result;
        }
        Cursor cursor = null;
        boolean queryCompleted = false;
        int startIndex = 0;
        try {
            while (!queryCompleted) {
                cursor = query(startIndex, batch, selection, selectionArgs,
                        orderBy);
                if (cursor == null) {
                    break;
                } else {
                    // The short-page check comes before the rows are read, so the final partial
                    // page is still added to the result before the loop ends.
                    if (cursor.getCount() < batch) {
                        queryCompleted = true;
                    }
                    while (cursor.moveToNext()) {
                        result.add(new GalleryMedia(cursor));
                        // startIndex counts rows actually read, so the next page begins right
                        // after the last row received.
                        startIndex++;
                    }
                    // The cursor is left open on this break; the finally block closes it.
                    if (result.size() >= count) {
                        break;
                    }
                    // Each full page's cursor is closed before the next query reuses the variable.
                    Utils.closeSilently(cursor);
                }
            }
        } catch (SQLException e) {
            LOG.e("query gallery media error SQLException");
        } catch (Exception e) {
            LOG.e("query gallery media error");
        } finally {
            Utils.closeSilently(cursor);
        }
        // Whole pages can overshoot the cap. With count 450, pages of 200, 200 and 200 give 600
        // rows, and the list is cut to the first 450. subList returns a view backed by the full
        // list.
        if (result.size() > count) {
            return result.subList(0, (int) count);
        } else {
            return result;
        }
    }

    /**
     * Single-window read: end is passed unchanged as the row count of the limit, so start 10 and
     * end 20 give limit=10,20. A negative end returns an empty list. Query exceptions are not
     * caught here and reach the caller.
     */
    public static List<GalleryMedia> query(String selection, String[] selectionArgs,
                                           String orderBy, int start, int end) {
        List<GalleryMedia> result = new ArrayList<GalleryMedia>();
        // Only the sign of end is checked; start is passed on as given.
        int count = end;
        if (count < 0) {
            LOG.e("query media count < 0");
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = query(start, count, selection, selectionArgs, orderBy);
            if (cursor == null) {
                return result;
            }
            while (cursor.moveToNext()) {
                result.add(new GalleryMedia(cursor));
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return result;
    }

    /**
     * Fetches every row whose dbFiledKey column equals one of the given values. The values are
     * split into chunks of MEDIA_MAX_NUM, so 1200 values run as chunks of 500, 500 and 200. A null
     * list gives an empty result.
     */
    public static List<GalleryMedia> query(List<String> value, String dbFiledKey) {
        List<GalleryMedia> result = new ArrayList<GalleryMedia>();
        if (value == null) {
            return result;
        }
        int dataSize = value.size();
        int startIndex = 0;
        while (startIndex < dataSize) {
            // The end index is clamped to the list size so the final chunk takes only the
            // remaining values.
            int endIndex = startIndex + MEDIA_MAX_NUM;
            if (endIndex > dataSize) {
                endIndex = dataSize;
            }
            result.addAll(batchQuery(value.subList(startIndex, endIndex), dbFiledKey));
            startIndex = endIndex;
        }
        return result;
    }

    /**
     * Reads the projected columns of all matching rows in pages of 500 and returns one
     * ContentValues per row. Every column is read with getString, so numeric columns come back as
     * text. An exception stops paging and returns whatever was collected.
     */
    public static ContentValues[] query(String[] projection, String selection,
                                  String orderBy) {
        final int batchQueryNum = 500;
        List<ContentValues> result = new ArrayList<ContentValues>(0);
        Cursor cursor = null;
        boolean queryUnCompleted = false;
        int startIndex = 0;
        try {
            // The flag is set when a page returns fewer than 500 rows, and that ends the loop
            // after the page is read. Despite its name, it means the last page has been seen.
            while (!queryUnCompleted) {
                cursor = query(projection, startIndex, batchQueryNum, selection,
                        orderBy);
                if (cursor == null) {
                    break;
                } else {
                    if (cursor.getCount() < batchQueryNum) {
                        queryUnCompleted = true;
                    }
                    while (cursor.moveToNext()) {
                        ContentValues contentValues = new ContentValues();
                        // Column indexes are looked up by name on every row, so the projection
                        // keys must match the cursor's column names.
                        for (String columnKey : projection) {
                            int columnIndex = cursor.getColumnIndex(columnKey);
                            contentValues.put(columnKey, cursor.getString(columnIndex));
                        }
                        result.add(contentValues);
                        startIndex++;
                    }
                    Utils.closeSilently(cursor);
                }
            }
        } catch (OperationCanceledException e) {
            LOG.e("query gallery media for snapshot data error: " + e.getMessage());
        } catch (Exception e) {
            LOG.e("query gallery media for snapshot data error " + selection);
        } finally {
            Utils.closeSilently(cursor);
        }
        ContentValues[] resultArr = new ContentValues[result.size()];
        return result.toArray(resultArr);
    }

    /**
     * Reads rows with only the columns needed for deletion. The isHdc flag picks both the
     * projection and the GalleryMedia fill method, and the two must stay paired. Returns an empty
     * list when the cursor is null.
     */
    public static List<GalleryMedia> queryForDel(String selection, String[] selectionArgs,
                                           String orderBy, int limit, boolean isHdc) {
        Uri uri = GalleryMedia.URI;
        // A negative limit leaves the URI without paging. Zero or more requests the first limit
        // rows, for example limit=0,50.
        if (limit >= 0) {
            Uri.Builder builder = GalleryMedia.URI.buildUpon();
            uri = builder
                    .appendQueryParameter(LIMIT,
                            "0" + COMMA + limit)
                    .build();
        }
        // The projection chosen here must supply the columns read by updateHdcWithDeletionInfo or
        // updateWithDeletionInfo below.
        String[] deleteProject = isHdc
                ? GalleryMediaConstants.getHdcDeleteProjections()
                : GalleryMediaConstants.getDeleteProjections();

        List<GalleryMedia> galleryMediaList = null;
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.getContentResolver().query(uri, deleteProject,
                    selection, selectionArgs, orderBy);
            if (cursor != null) {
                galleryMediaList = new ArrayList<GalleryMedia>(cursor.getCount());
                while (cursor.moveToNext()) {
                    if (isHdc) {
                        GalleryMedia galleryMedia = new GalleryMedia();
                        galleryMediaList.add(galleryMedia.updateHdcWithDeletionInfo(cursor));
                    } else {
                        GalleryMedia galleryMedia = new GalleryMedia();
                        galleryMediaList.add(galleryMedia.updateWithDeletionInfo(cursor));
                    }
                }
            }
        } finally {
            Utils.closeSilently(cursor);
            if (null == galleryMediaList) {
                Collections.emptyList();
            }
        }
        if (null == galleryMediaList) {
            return Collections.emptyList();
        }
        return galleryMediaList;
    }

    /**
     * Builds "key IN (?,?,...)" with one placeholder per value and passes the values as bind
     * arguments, so they need no quoting. It then runs the paged list query with an empty sort
     * order.
     */
    private static List<GalleryMedia> batchQuery(List<String> values, String dbFiledKey) {
        String[] whereArgs = new String[values.size()];
        int index = 0;
        for (int i = 0, size = values.size(); i < size; i++) {
            whereArgs[index++] = values.get(i);
        }
        // For three values and key "hash", the selection is "hash IN (?,?,?)".
        return query(dbFiledKey + IN
                + TextUtils.join(COMMA,
                Collections.nCopies(values.size(), "?"))
                + RIGHT_BRACKET, whereArgs, "");
    }

    /**
     * Counts rows that have no uniqueId (null or empty), have a positive local_media_id, lie in an
     * album that belongs to the upload clause or have dirty equal to 64, and pass the global
     * exclude clause.
     */
    public static int queryWaitUploadCount() {
        StringBuilder selection = new StringBuilder();
        selection.append(LEFT_BRACKET).append("(uniqueId IS NULL")
                .append(" OR uniqueId = '')) AND local_media_id >0")
                .append(AND).append(LEFT_BRACKET)
                .append(PhotoShareUtils.INCLUDE_UPLOAD_ALBUM_CLAUSE)
                .append(" OR dirty = ")
                .append(64)
                .append(BRACKET_AND)
                .append(GalleryDataUtils.getGlobalExcludeWhereClause());

        return queryMediaCount(selection.toString());
    }

    /**
     * Counts rows whose hdc_unique_id is zero or less, whose local_media_id is positive, and that
     * match the HDC upload-album clause and the global exclude clause.
     */
    public static int queryHdcWaitUploadCount() {
        StringBuilder selection = new StringBuilder();
        selection.append(LEFT_BRACKET)
                .append("hdc_unique_id <= 0) AND local_media_id >0 AND ")
                .append(PhotoShareUtils.INCLUDE_HDC_UPLOAD_ALBUM_CLAUSE)
                .append(AND)
                .append(GalleryDataUtils.getGlobalExcludeWhereClause());
        return queryMediaCount(selection.toString());
    }


    /**
     * Counts rows that match the synced-item clause and whose dirty column equals 8.
     */
    public static int queryWaitCloudCopyCount() {
        StringBuilder selection = new StringBuilder();
        selection.append(LEFT_BRACKET).append(PhotoShareUtils.SYNCED_ITEM_CLAUSE)
                .append(")").append(" AND ").append("dirty = ")
                .append(8);

        return queryMediaCount(selection.toString());
    }

    /**
     * Counts through MergedMedia.HDC_FILE_URI rather than GalleryMedia.URI, using count() over the
     * not-copied HDC clause.
     */
    public static int queryWaitHdcCopyCount() {
        StringBuilder selection = new StringBuilder();
        selection.append(LEFT_BRACKET).append(PhotoShareUtils.NOT_COPY_HDC_ITEM_CLAUSE)
                .append(")");

        return GalleryDatabaseUtils.queryInt(GalleryDatabaseUtils.getContentResolver(),
                MergedMedia.HDC_FILE_URI, new String[]{"count()"}, selection.toString(), null);
    }

    /**
     * Sums _size over rows with no uniqueId that pass the global exclude and upload-album clauses.
     * Unlike queryWaitUploadCount, it does not check local_media_id or dirty.
     */
    public static long queryWaitUploadSize() {
        StringBuilder selection = new StringBuilder();
        selection.append(LEFT_BRACKET).append("(uniqueId IS NULL")
                .append(" OR uniqueId = '')) AND ")
                .append(GalleryDataUtils.getGlobalExcludeWhereClause())
                .append(AND)
                .append(PhotoShareUtils.INCLUDE_UPLOAD_ALBUM_CLAUSE);
        return queryMediaSize(selection.toString(), null);
    }

    /**
     * Counts synced rows whose thumbnail is downloaded, excluding recycleFlag values -2 and -4.
     */
    public static int querySyncedThumbCount() {
        StringBuilder selection = new StringBuilder();
        selection.append(PhotoShareUtils.PHOTO_DOWNLOADED_THUMB).append(AND)
                .append(LEFT_BRACKET).append(PhotoShareUtils.SYNCED_ITEM_CLAUSE)
                .append(BRACKET_AND)
                .append("recycleFlag NOT IN (-2, -4)");

        return queryMediaCount(selection.toString());
    }

    public static int querySyncedLcdCount() {
        StringBuilder selection = new StringBuilder();
        selection.append(PhotoShareUtils.PHOTO_DOWNLOADED_BIG_THUMB).append(AND)
                .append(LEFT_BRACKET).append(PhotoShareUtils.SYNCED_ITEM_CLAUSE)
                .append(BRACKET_AND)
                .append("recycleFlag NOT IN (-2, -4)");

        return queryMediaCount(selection.toString());
    }

    /**
     * Returns the count() aggregate for the selection through GalleryDatabaseUtils.queryInt. It
     * takes no selection arguments, so values must be written into the selection text.
     */
    public static int queryMediaCount(String selection) {
        return GalleryDatabaseUtils.queryInt(GalleryDatabaseUtils.getContentResolver(),
                GalleryMedia.URI, new String[]{"count()"}, selection, null);
    }

    /**
     * Returns the sum(_size) aggregate for the selection, or 0 when the cursor is null.
     */
    public static long queryMediaSize(String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.getContentResolver().query(
                    GalleryMedia.URI, new String[]{"sum(_size)"}, selection, selectionArgs,
                    null);
            if (cursor == null) {
                return 0;
            }
            long size = 0;
            // The aggregate yields one row; the loop keeps the value of the last row read and
            // stays 0 when there are none.
            while (cursor.moveToNext()) {
                size = cursor.getLong(0);
            }
            return size;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Collects the distinct values of one column over all matching rows, reading pages of 500
     * through batchQueryGalleryMediaValues. The HashSet merges duplicates, and the total time is
     * logged.
     */
    public static HashSet<String> queryGalleryMediaValues(String selection, String key) {
        HashSet<String> cloudIds = new HashSet<String>();
        long startTime = System.currentTimeMillis();
        boolean queryCompleted = false;
        int startIndex = 0;
        // The do-while always runs at least one page. 1200 rows read as 500, 500 and 200, and the
        // short third page ends the loop. Exactly 1000 rows need a third, empty page to stop.
        do {
            final int pageSize = 500;
            List<String> cloudList = batchQueryGalleryMediaValues(selection, startIndex, pageSize, key);

            // A failed batch returns an empty list, which also counts as a short page and ends the
            // loop.
            if (cloudList.size() < pageSize) {
                queryCompleted = true;
            }
            startIndex += cloudList.size();
            cloudIds.addAll(cloudList);
        } while (!queryCompleted);
        long cost = System.currentTimeMillis() - startTime;
        LOG.i("query " + key + " cost " + cost);
        return cloudIds;
    }

    /**
     * Reads one page of a single column as strings. SQLException and RuntimeException are logged
     * and give back the values read before the failure.
     */
    private static List<String> batchQueryGalleryMediaValues(String selection, int startIndex, int pageSize, String key) {
        Uri limitUri = GalleryMedia.URI.buildUpon()
                .appendQueryParameter(LIMIT, startIndex + "," + pageSize).build();
        Cursor cursor = null;
        List<String> cloudList = new ArrayList<String>();
        try {
            cursor = GalleryDatabaseUtils.getContentResolver().query(limitUri,
                    new String[]{key}, selection, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    cloudList.add(cursor.getString(0));
                }
            }
        } catch (SQLException e) {
            LOG.e("queryGalleryMediaValues batch failed SQLException");
        } catch (RuntimeException e) {
            LOG.w("queryGalleryMediaValues batch failed");
        } finally {
            Utils.closeSilently(cursor);
        }
        return cloudList;
    }

    /**
     * Returns the path unchanged when the file exists and an empty string otherwise. Callers test
     * the result with TextUtils.isEmpty.
     */
    public static String checkFilePath(String path) {
        if (PhotoShareDataUtils.isFileExists(path)) {
            return path;
        }
        return "";
    }

    /**
     * Parses the expand JSON into column values. "rotate" is mapped to an orientation through
     * ExifHelper, the nested "position" gives latitude and longitude, and the time keys are
     * copied. An empty input gives empty values.
     */
    public static ContentValues getValuesFromExpandString(
            String expandString) {
        ContentValues contentValues = new ContentValues();

        if (TextUtils.isEmpty(expandString)) {
            LOG.e("getValuesFromExpandString getFileInfoExpandInfo with empty string");
            return contentValues;
        }
        try {
            JSONObject json = new JSONObject(expandString);
            // Each key is copied only when present, so missing keys leave their columns out
            // instead of writing null.
            if (json.has("rotate")) {
                int orientation = ExifHelper.getOrientation(json
                        .getInt("rotate"));
                contentValues.put("orientation", orientation);
            }
            if (json.has("resolution")) {
                String resolution = json
                        .getString("resolution");
                contentValues.put("resolution", resolution);
            }

            if (json.has("duration")) {
                int duration = json.getInt("duration");
                contentValues.put("duration", duration);
            }

            if (json.has("description")) {
                String description = json
                        .getString("description");
                contentValues.put("description", description);
            }
            if (json.has("sourceFileName")) {
                String sourceFileName = json.getString(
                        "sourceFileName");
                contentValues.put("sourceFileName", sourceFileName);
            }
            if (json.has("sourcePath")) {
                String sourcePath = json.getString(
                        "sourcePath");
                contentValues.put("sourcePath", sourcePath);
            }
            if (json.has("relative_bucket_id")) {
                String relativeBucketId = json
                        .getString("relative_bucket_id");
                contentValues.put("relative_bucket_id", relativeBucketId);
            }
            if (json.has("album_name")) {
                String albumName = json
                        .getString("album_name");
                contentValues.put("album_name", albumName);
            }
            // Time and position values come from helpers that catch their own JSONException, so a
            // bad value there does not discard the keys already copied above.
            contentValues.putAll(getTimeValues(json));
            contentValues.putAll(getPositionValues(json));
        } catch (JSONException e) {
            LOG.e("fail to get file info expand info from string JSONException");
        } catch (Exception e) {
            LOG.e("fail to get file info expand info from string");
        }
        return contentValues;
    }

    /**
     * Copies first_update_time as a long and detail_time as a string. A JSONException keeps
     * whatever was copied before it.
     */
    private static ContentValues getTimeValues(JSONObject json) {
        ContentValues contentValues = new ContentValues();
        try {
            if (json.has("first_update_time")) {
                long firstUpdateTime = json
                        .getLong("first_update_time");
                contentValues.put("first_update_time", firstUpdateTime);
            }
            if (json.has("detail_time")) {
                String detailTime = json
                        .getString("detail_time");
                contentValues.put("detail_time", detailTime);
            }
        } catch (JSONException e) {
            LOG.e("fail to get file time info from string JSONException");
        }
        return contentValues;
    }

    /**
     * Reads "position", which holds a JSON object serialized as a string, and maps its x to
     * latitude and y to longitude.
     */
    private static ContentValues getPositionValues(JSONObject json) {
        ContentValues contentValues = new ContentValues();
        try {
            String position = null;
            if (json.has("position")) {
                position = json.getString("position");
                // An empty position or the text "null" (any case) is treated as no position and
                // adds nothing.
                if (TextUtils.isEmpty(position) || NULL.equalsIgnoreCase(position)) {
                    return contentValues;
                }
                // The position is parsed a second time because it was stored as a string, matching
                // how updatePosition writes it.
                JSONObject positionJson = new JSONObject(position);
                if (positionJson.has("x")) {
                    double latitude = positionJson
                            .getDouble("x");
                    contentValues.put("latitude", latitude);
                }
                if (positionJson.has("y")) {
                    double longitude = positionJson
                            .getDouble("y");
                    contentValues.put("longitude", longitude);
                }
            }
        } catch (JSONException e) {
            LOG.e("fail to get file position info from string JSONException");
        }
        return contentValues;
    }

    /**
     * Merges column values into an existing expand JSON string and returns the new string. An
     * empty expandString starts from an empty object, and a parse error or any other exception
     * returns "".
     */
    public static String getExpandStringFromValues(String expandString,
                                                   ContentValues contentValues) {
        try {
            JSONObject expandJson = null;
            // Only a non-empty string is parsed; a null expandJson makes getJsonExpandString
            // create a fresh object.
            if (!TextUtils.isEmpty(expandString)) {
                expandJson = new JSONObject(expandString);
            }
            return getJsonExpandString(contentValues, expandJson);
        } catch (JSONException e) {
            LOG.e("fail to get file info expand info from string JSONException");
            return "";
        } catch (Exception e) {
            LOG.e(" fail to get file info expand info from string");
            return "";
        }
    }

    /**
     * Applies each updater in turn to the same JSONObject and serializes it. With null
     * contentValues the input object is serialized unchanged. A null expandInfo starts from an
     * empty object.
     */
    public static String getJsonExpandString(ContentValues contentValues,
                                             JSONObject expandInfo) {

        if (expandInfo == null) {
            expandInfo = new JSONObject();
        }
        // Null values return "{}" when expandInfo was also null.
        if (contentValues == null) {
            return expandInfo.toString();
        }
        // Each updater adds keys only for columns present in contentValues, so keys already in the
        // expand JSON survive unless overwritten.
        expandInfo = updateOrientation(expandInfo, contentValues);
        expandInfo = updatePosition(expandInfo, contentValues);
        expandInfo = updateSourceInfo(expandInfo, contentValues);
        expandInfo = updateFileInfo(expandInfo, contentValues);
        expandInfo = updateSourceInfo(expandInfo, contentValues);
        expandInfo = updateAlbumInfo(expandInfo, contentValues);
        expandInfo = updateTimeInfo(expandInfo, contentValues);

        return expandInfo.toString();
    }

    /**
     * Writes "rotate" as a string from ExifHelper.getExifOrientation, the reverse of the
     * getOrientation mapping used when reading. JSONObject.getInt on the read side accepts numeric
     * strings, so the round trip holds.
     */
    private static JSONObject updateOrientation(JSONObject expandInfo,
                                                ContentValues contentValues) {
        try {
            if (contentValues
                    .containsKey("orientation")) {
                int orientation = contentValues
                        .getAsInteger("orientation");
                expandInfo.put("rotate",
                        String.valueOf(ExifHelper.getExifOrientation(orientation)));
            }
        } catch (JSONException e) {
            LOG.e("Json exception for values " + contentValues);
        }
        return expandInfo;
    }

    /**
     * Builds a small map with x from latitude and y from longitude, serializes it through
     * PhotoShareDataUtils.getJasonString, and stores the result as the "position" string that
     * getPositionValues parses back.
     */
    private static JSONObject updatePosition(JSONObject expandInfo,
                                             ContentValues contentValues) {
        try {
            HashMap<String, String> positionInfo = new HashMap<String, String>(
                    0);
            if (contentValues
                    .containsKey("latitude")) {
                positionInfo.put("x", String.valueOf(contentValues
                        .getAsDouble("latitude").doubleValue()));
            }
            if (contentValues
                    .containsKey("longitude")) {
                positionInfo.put("y", String.valueOf(contentValues
                        .getAsDouble("longitude").doubleValue()));
            }
            // Writes the position only if at least one coordinate was given. If serialization
            // yields an empty string, the old "position" is kept.
            if (positionInfo.size() > 0) {
                String positionInfoJson = PhotoShareDataUtils.getJasonString(positionInfo);
                if (!TextUtils.isEmpty(positionInfoJson)) {
                    expandInfo.put("position", positionInfoJson);
                }
            }
        } catch (JSONException e) {
            LOG.e("Json exception put position " + contentValues);
        }
        return expandInfo;
    }

    /**
     * Copies sourceFileName and sourcePath. Empty values are skipped, so this method cannot clear
     * an existing entry.
     */
    private static JSONObject updateSourceInfo(JSONObject expandInfo,
                                               ContentValues contentValues) {
        try {
            if (contentValues
                    .containsKey("sourceFileName")) {
                String sourceFileName = contentValues
                        .getAsString("sourceFileName");
                // A present but empty value is ignored instead of overwriting the stored one.
                if (!TextUtils.isEmpty(sourceFileName)) {
                    expandInfo.put("sourceFileName", sourceFileName);
                }
            }
            if (contentValues
                    .containsKey("sourcePath")) {
                String sourcePath = contentValues
                        .getAsString("sourcePath");
                if (!TextUtils.isEmpty(sourcePath)) {
                    expandInfo.put("sourcePath", sourcePath);
                }
            }
        } catch (JSONException e) {
            LOG.e("Json exception put source info " + contentValues);
        }
        return expandInfo;
    }

    /**
     * Copies resolution (when not empty), duration (as a decimal string) and description into the
     * JSON.
     */
    private static JSONObject updateFileInfo(JSONObject expandInfo,
                                             ContentValues contentValues) {
        try {
            if (contentValues
                    .containsKey("resolution")) {
                String resolution = contentValues
                        .getAsString("resolution");
                if (!TextUtils.isEmpty(resolution)) {
                    expandInfo.put("resolution", resolution);
                }
            }
            if (contentValues
                    .containsKey("duration")) {
                long duration = contentValues
                        .getAsLong("duration");
                expandInfo.put("duration", String.valueOf(duration));
            }
            if (contentValues
                .containsKey("description")) {
                String description = contentValues
                        .getAsString("description");
                // Description only has to be non-null, so an empty description does replace the
                // stored one, unlike the other string keys.
                if (description != null) {
                    expandInfo.put("description", description);
                }
            }
        } catch (JSONException e) {
            LOG.e("Json exception put file info " + contentValues);
        }
        return expandInfo;
    }

    /**
     * Copies relative_bucket_id and album_name, skipping empty values.
     */
    private static JSONObject updateAlbumInfo(JSONObject expandInfo,
                                              ContentValues contentValues) {
        try {
            if (contentValues
                    .containsKey("relative_bucket_id")) {
                String relativeId = contentValues
                        .getAsString("relative_bucket_id");
                if (!TextUtils.isEmpty(relativeId)) {
                    expandInfo.put("relative_bucket_id", relativeId);
                }
            }
            if (contentValues
                    .containsKey("album_name")) {
                String albumName = contentValues
                        .getAsString("album_name");
                if (!TextUtils.isEmpty(albumName)) {
                    expandInfo.put("album_name",
                            albumName);
                }
            }
        } catch (JSONException e) {
            LOG.e("Json exception put album info " + contentValues);
        }
        return expandInfo;
    }

    /**
     * Copies first_update_time as a decimal string and detail_time as text.
     */
    private static JSONObject updateTimeInfo(JSONObject expandInfo,
                                             ContentValues contentValues) {
        try {
            if (contentValues
                    .containsKey("first_update_time")) {
                long firstUpdateTime = contentValues
                        .getAsLong("first_update_time");
                // A zero first_update_time is not written, so an existing value is kept.
                if (firstUpdateTime != 0) {
                    expandInfo.put("first_update_time",
                            String.valueOf(firstUpdateTime));
                }
            }
            if (contentValues
                    .containsKey("detail_time")) {
                String detailTime = contentValues
                        .getAsString("detail_time");
                if (!TextUtils.isEmpty(detailTime)) {
                    expandInfo.put("detail_time", detailTime);
                }
            }
        } catch (JSONException e) {
            LOG.e("Json exception put time info " + contentValues);
        }
        return expandInfo;
    }

    /**
     * Handles each item in three ways. Items for which checkRecycle returns true are skipped.
     * Items without a uniqueId have their ids gathered for a single row delete. All other items
     * keep their row, which is re-pointed at a local thumbnail or a "cloud-" placeholder through
     * updateData. Null arguments do nothing.
     */
    public static void deleteBatch(ContentResolver contentResolver, List<GalleryMedia> gallerys) {
        if (contentResolver == null || gallerys == null) {
            return;
        }
        StringBuffer batchIDs = new StringBuffer();
        for (int i = 0, size = gallerys.size(); i < size; i++) {
            GalleryMedia item = gallerys.get(i);
            // checkRecycle runs first with the resolver; an item it accepts is neither deleted nor
            // rewritten here.
            if (item.checkRecycle(contentResolver, true)) {
                continue;
            }
            // Rows with no uniqueId are gathered as a comma-separated id list, for example "12,
            // 15, 31".
            if (TextUtils.isEmpty(item.uniqueId)) {
                if (batchIDs.length() != 0) {
                    batchIDs.append(", ");
                }
                batchIDs.append(item.id);
                continue;
            }
            String albumId = item.albumId;
            String lcdPath = checkFilePath(item.localThumbPath);
            String bcdPath = checkFilePath(item.localBigThumbPath);
            // prefer the big thumbnail, then the thumbnail, otherwise a cloud placeholder path
            int type = 1;
            String savePath;
            if (!TextUtils.isEmpty(bcdPath)) {
                savePath = bcdPath;
                type = 2;
            } else if (!TextUtils.isEmpty(lcdPath)) {
                savePath = lcdPath;
            } else {
                savePath = "cloud-" + albumId + "-" + item.uniqueId;
                type = 0;
            }
            // Type 2 means the big thumbnail path was used, 1 the thumbnail path, and 0 the
            // "cloud-albumId-uniqueId" placeholder.
            updateData(item, savePath, contentResolver, type);
        }
        // All gathered ids go into one IN statement; if none were gathered, no delete is issued.
        if (batchIDs.length() != 0) {
            String where = " _id IN (" + batchIDs.toString() + ")";
            GalleryDatabaseUtils.delete(contentResolver, GalleryMedia.URI, where, null);
        }
    }

    /**
     * Rewrites one row to point at data: sets thumbType and date_modified, empties contenturi,
     * sets local_media_id to -1, keeps the hash, and sets sync_status to 0. The update matches on
     * _id.
     */
    private static void updateData(GalleryMedia item, String data, ContentResolver contentResolver, int type) {
        String hash = item.hash;
        ContentValues values = new ContentValues();
        values.put("_data", data);
        values.put("thumbType", type);

        long lastModify = CloudTableOperateHelper.getLastModify(data);
        values.put("date_modified", lastModify);

        // This path writes an empty string to contenturi, while getAffectCount writes SQL NULL.
        values.put("contenturi", "");
        values.put("local_media_id", -1);
        values.put("hash", hash);
        // A "cloud-" placeholder has no file, so width and height are set to 0 instead of being
        // read from disk.
        if (data.startsWith("cloud-")) {
            values.put("height", 0);
            values.put("width", 0);
        } else {
            GalleryUtils.resolveWidthAndHeight(values, data);
        }
        values.put("sync_status", 0);
        GalleryDatabaseUtils.update(contentResolver, GalleryMedia.URI, values,
                " _id = ? ", new String[]{String
                        .valueOf(item.id)});
    }

    /**
     * Deletes rows whose uniqueId is in idList, also limited by where, in batches of 100. Before
     * each delete it reads the rows to remove their thumbnail files and collect their _data paths,
     * which are then deleted from the media store. Returns true for an empty list or when every
     * batch deleted rows.
     */
    public static boolean deleteByUniqueId(List<String> idList, String where) {
        if (idList == null || idList.size() <= 0) {
            return true;
        }
        StringBuffer uniqueIds = new StringBuffer(0);
        int modifyLocalCount = 0;
        int deleteCloudCount = 0;
        boolean result = true;
        for (String item : idList) {
            // Each id is wrapped in single quotes with inner apostrophes doubled, so it's becomes
            // 'it''s'. The leading comma is removed with substring(1) later.
            uniqueIds.append(COMMA).append("'").append(String.valueOf(item).replace("'", "''")).append("'");
            modifyLocalCount++;
            deleteCloudCount++;
            // A batch is flushed once it holds 100 ids or the last id has been added;
            // deleteCloudCount is never reset, so it tracks the position in the whole list. 250
            // ids flush after 100, 200 and 250.
            if (modifyLocalCount < UNIQUE_ID_DELETE_BATCH_SIZE && deleteCloudCount < idList.size()) {
                continue;
            }
            if (uniqueIds.length() <= 1) {
                uniqueIds.setLength(0);
                modifyLocalCount = 0;
                continue;
            }
            String batchWhere = where + AND + "uniqueId IN ("
                    + uniqueIds.substring(1) + RIGHT_BRACKET;
            // The rows must be read before the delete, because their paths cannot be found once
            // the rows are gone.
            List<GalleryMedia> galleryMediaList = query(batchWhere, null, null);
            StringBuffer uniqueDatas = new StringBuffer(0);
            for (GalleryMedia galleryMedia : galleryMediaList) {
                String data = galleryMedia.data;
                if (!TextUtils.isEmpty(data)) {
                    uniqueDatas.append(",").append("\"").append(data.replace("\"", "\"\"")).append("\"");
                }
                // Thumbnail files are removed even if the row delete that follows deletes nothing.
                RecycleUtils.deleteFile(galleryMedia.localThumbPath, true);
                RecycleUtils.deleteFile(galleryMedia.localBigThumbPath, false);
            }
            // The caller's where clause is joined with AND to the IN clause, so where must be a
            // complete condition.
            int count = GalleryDatabaseUtils.delete(GalleryMedia.URI, batchWhere, null);
            LOG.d("deleteByUniqueId count:" + count);
            uniqueIds.setLength(0);
            modifyLocalCount = 0;
            // The batch buffer is already cleared, so a failed batch marks the result false and
            // the loop goes on to the next ids.
            if (count <= 0) {
                result = false;
                continue;
            }
            // The media-store delete runs only when at least one row had a non-empty _data.
            if (uniqueDatas.length() > 1 && !deleteMediaStore(uniqueDatas)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * For each item, rows with a positive localMediaId are reset to default cloud values and kept
     * as local rows. Cloud-only rows, with no positive localMediaId, have their thumbnail files
     * removed and are deleted by uniqueId. Both kinds are flushed together every 100 items and at
     * the end of the list.
     */
    public static void deleteCloudOnly(List<GalleryMedia> galleryList) {
        if (galleryList == null || galleryList.size() <= 0) {
            return;
        }
        StringBuffer localIds = new StringBuffer(0);
        StringBuffer uniqueIds = new StringBuffer(0);
        int modifyLocalCount = 0;
        int deleteCloudCount = 0;
        for (GalleryMedia galleryMedia : galleryList) {
            deleteCloudCount++;
            modifyLocalCount++;
            int localId = galleryMedia.localMediaId;
            // The local id is written quoted, for example "42", and joined into the IN list for
            // the update.
            if (localId > 0) {
                localIds.append(",").append("\"").append(localId).append("\"");
            } else {
                String uniqueId = galleryMedia.uniqueId;
                RecycleUtils.deleteFile(galleryMedia.localThumbPath, true);
                RecycleUtils.deleteFile(galleryMedia.localBigThumbPath, false);
                uniqueIds.append(",").append("\"").append(String.valueOf(uniqueId).replace("\"", "\"\""))
                        .append("\"");
            }
            // Same batching rule as deleteByUniqueId: flush at 100 items or at the last item of
            // the list.
            if (modifyLocalCount < UNIQUE_ID_DELETE_BATCH_SIZE&& deleteCloudCount < galleryList.size()) {
                continue;
            }
            //update for cloud to local
            int count = 0;
            // Only a list with at least one entry (more than the leading comma) builds an update,
            // and the leading comma is cut off.
            if (localIds.length() > 1) {
                ContentValues values = PhotoShareDataUtils.createDefaultCloudValues(false);
                count = GalleryDatabaseUtils.update(GalleryMedia.URI,
                        values, "local_media_id IN (" + localIds.substring(
                                1) + ")", null);
            }
            LOG.d("deleteCloudOnly, update cloud to local count :" + count);
            localIds.setLength(0);

            //delete for cloud
            int deleteCount = 0;
            // Cloud-only rows are deleted by uniqueId, each wrapped in double quotes with inner
            // double quotes doubled.
            if (uniqueIds.length() > 1) {
                deleteCount = GalleryDatabaseUtils.delete(GalleryMedia.URI,
                        "uniqueId IN (" + uniqueIds.substring(1) + ")",
                        null);
            }
            LOG.d("deleteCloudOnly, delete cloud count :" + deleteCount);
            uniqueIds.setLength(0);
            modifyLocalCount = 0;
        }
    }

    /**
     * Expects a buffer that begins with a comma followed by quoted paths, removes the comma, and
     * deletes those paths from the external media files URI. Returns true only if at least one row
     * was deleted.
     */
    private static boolean deleteMediaStore(StringBuffer datas) {
        int count = GalleryDatabaseUtils.delete(DataUtils.EXTERNAL_MEDIA_FILE_DELETE_URI,
                "_data IN (" + datas.substring(
                        1) + ")",
                null);
        return (count > 0);
    }

    /**
     * Updates gallery media rows and returns the count reported by GalleryDatabaseUtils.
     */
    public static int update(ContentValues values, String where, String[] whereArgs) {
        return GalleryDatabaseUtils.update(GalleryMedia.URI, values, where, whereArgs);
    }

    /**
     * A null bundle does nothing and returns 0. A non-empty "batch_notify" value is added to the
     * URI as a query parameter of the same name.
     */
    public static int update(ContentValues values, String where, String[] whereArgs, Bundle bundle) {
        if (bundle == null) {
            return 0;
        }
        Uri uri = GalleryMedia.URI;
        String notifyUri = bundle.getString("batch_notify", null);
        if (!TextUtils.isEmpty(notifyUri)) {
            uri = GalleryMedia.URI.buildUpon().appendQueryParameter(
                    "batch_notify", notifyUri).build();
        }
        return GalleryDatabaseUtils.update(uri, values, where, whereArgs);
    }

    /**
     * Reads the matching rows to collect their _data paths, deletes the rows, then deletes those
     * paths from the external media store in batches of 100. Returns the number of gallery rows
     * deleted, or 0 if none were deleted.
     */
    public static int delete(String selection, String[] selectionArgs) {
        // The paths must be collected before the delete; afterwards the rows cannot be read.
        List<GalleryMedia> galleryMedias = query(selection, selectionArgs, null);
        List<String> data = new ArrayList<String>(galleryMedias.size());
        for (GalleryMedia galleryMedia : galleryMedias) {
            String path = galleryMedia.data;
            if (!TextUtils.isEmpty(path)) {
                data.add(path);
            }
        }
        // If no gallery rows were deleted, the media store is left untouched.
        int count = GalleryDatabaseUtils.delete(GalleryMedia.URI, selection, selectionArgs);
        if (count <= 0) {
            LOG.e("fail to delete gallery media");
            return 0;
        }
        StringBuffer datas = new StringBuffer();
        int length = data.size();
        int threshHold = 0;
        for (int i = 0; i < length; i++) {
            datas.append(",").append("\"").append(data.get(i).replace("\"", "\"\"")).append("\"");
            threshHold++;
            // Flushes every 100 paths and at the last path, so 250 paths go out as 100, 100 and
            // 50. Since a path is appended before each check, every flush has content.
            if (threshHold >= UNIQUE_ID_DELETE_BATCH_SIZE || i == length - 1) {
                if (datas.length() <= 1) {
                    continue;
                }
                GalleryDatabaseUtils.delete(DataUtils.EXTERNAL_MEDIA_FILE_DELETE_URI,
                        "_data IN (" + datas.substring(1) + ")",
                        null);
                datas.setLength(0);
                threshHold = 0;
            }
        }
        return count;
    }

    /**
     * Rewrites one row, matched by _id, to point at realPath with the given thumbType and hash,
     * and returns the number of rows updated. A null path returns -1. For a "cloud-" path, width
     * and height are 0; otherwise they are read from the file.
     */
    public static int getAffectCount(String realPath, String hash, int thumbType, int id) {
        if (realPath == null) {
            LOG.e("dataNew is null, return");
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("thumbType", thumbType);
        values.put("hash", hash);
        values.put("_data", realPath);
        long lastModify = CloudTableOperateHelper.getLastModify(realPath);
        values.put("date_modified", lastModify);
        values.putNull("contenturi");
        values.put("local_media_id", -1);
        // Only the "cloud-" prefix skips reading the file; any other path has its size read from
        // disk.
        if (realPath.startsWith("cloud-")) {
            values.put("height", 0);
            values.put("width", 0);
        } else {
            GalleryUtils.resolveWidthAndHeight(values, realPath);
        }
        values.put("sync_status", 0);
        return GalleryDatabaseUtils.update(GalleryMedia.URI,
                values, " _id = ? ", new String[]{String.valueOf(id)});
    }

    /**
     * HDC form of getAffectCount. It treats the "hdc-" prefix as having no file and leaves hash
     * and sync_status unchanged. It returns -1 for a null path, otherwise the number of rows
     * updated.
     */
    public static int getHdcAffectCount(String realPath, int type, int id) {
        if (realPath == null) {
            LOG.e("getHdcAffectCount dataNew is null, return");
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("thumbType", type);
        values.put("_data", realPath);
        long lastModify = CloudTableOperateHelper.getLastModify(realPath);
        values.put("date_modified", lastModify);
        values.putNull("contenturi");
        values.put("local_media_id", -1);
        // An "hdc-" path has no file to measure, so width and height are set to 0.
        if (realPath.startsWith("hdc-")) {
            values.put("height", 0);
            values.put("width", 0);
        } else {
            GalleryUtils.resolveWidthAndHeight(values, realPath);
        }
        return GalleryDatabaseUtils.update(GalleryMedia.URI, values, " _id = ? ", new String[]{String.valueOf(id)});
    }

    /**
     * Looks up local_media_id for one _id through unstableQuery and returns it as a string.
     * Returns null when an argument is null, the query yields no cursor, or no row matches.
     */
    public static String fetchLocalMediaId(ContentResolver resolver, String id) {
        if (resolver == null || id == null) {
            return null;
        }
        String localMediaId = null;
        Cursor cursor = null;
        try {
            QueryParams params = new QueryParams.Builder()
                    .withProjection(new String[]{"local_media_id"})
                    .withSelectionArgs(new String[]{id})
                    .withSelection("_id = ?")
                    .build();
            cursor = GalleryDatabaseUtils.unstableQuery(resolver, GalleryMedia.URI, params)
                    .orElse(null);
            // Only the first row is read; _id selects at most one row.
            if (cursor != null && cursor.moveToNext()) {
                localMediaId = cursor.getString(0);
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return localMediaId;
    }

    /**
     * Builds "column + connector + (v1,v2,...)" using decodeSingleData for each value. With column
     * "storage_id", connector " IN " and values 1 and 2, the result is "storage_id IN (1,2)". A
     * null or empty list gives "".
     */
    private static <V> String getRangeWhereClause(List<V> values,  QueryBatchContent<V> batchContent) {
        if (values == null || values.isEmpty()) {
            return "";
        }
        final String columnName = batchContent.getColumnName();
        StringBuilder whereClause = new StringBuilder(columnName)
                .append(batchContent.getConnector());
        final int len = values.size();
        // The opening bracket goes before the first value and the closing bracket after the last;
        // commas separate the rest.
        for (int i = 0; i < len; ++i) {
            if (0 == i) {
                whereClause.append("(");
            }
            whereClause
                    .append(batchContent.decodeSingleData(values.get(i)));
            if (i == len - 1) {
                whereClause.append(")");
            } else {
                whereClause.append(",");
            }
        }
        return whereClause.toString();
    }

    /**
     * String form: each id is inserted as given, without quotes or escaping, so the ids must
     * already be valid SQL literals.
     */
    public static String getRangeWhereClause(final ArrayList<String> storageIds,
                                             final String connector, final String columnName) {
        return getRangeWhereClause(storageIds, new QueryBatchContent<String>() {
            @Override
            public List<String> getBatchData() {
                return storageIds;
            }

            @Override
            public String getColumnName() {
                return columnName;
            }

            @Override
            public String getConnector() {
                return connector;
            }

            @Override
            public String decodeSingleData(String item) {
                return item;
            }
        });
    }

    /**
     * Builds change URIs below MergedMedia.URI/media_column_name, one per column or column value,
     * so observers can listen for changes to a single column value.
     */
    public static class ColumnUri{
        static final String COLUMN_NAME = "media_column_name";
        /**
         * Base URI shared by all column URIs; for example, column media_type with value 3 gives
         * base/media_type/3.
         */
        static final Uri GALLERY_MEDIA_BASE_COLUMN_URI = MergedMedia.URI.buildUpon()
                .appendPath(COLUMN_NAME).build();

        /**
         * URI for a column as a whole, used for recycleFlag changes, which are not split by value.
         */
        public static Uri getGalleryMediaColumnUri(String column) {
            return GALLERY_MEDIA_BASE_COLUMN_URI.buildUpon()
                    .appendPath(column).build();
        }

        public static Uri getGalleryMediaColumnUri(String column, String value) {
            return GALLERY_MEDIA_BASE_COLUMN_URI.buildUpon()
                    .appendPath(column).appendPath(value).build();
        }

        /**
         * Reads the rows matched by the selection directly from the gallery_media table and adds
         * the bucket, favorite and media-type value URIs of each, plus the recycleFlag URI when
         * the flag is non-zero. These are merged with the given uris. A null database returns an
         * empty set.
         */
        public static HashSet<Uri> notifyGalleryMediaColumnUri(SQLiteDatabase dbRef,
                String selection, String[] selectionArgs, HashSet<Uri> uris, boolean notify) {
            HashSet<Uri> result = new HashSet<Uri>();
            if (dbRef == null) {
                return result;
            }
            if (uris != null) {
                    result.addAll(uris);
            }

            Cursor cursor = null;
            try {
                cursor = dbRef.query("gallery_media",
                        GalleryMediaConstants.getNotifyProjections(),selection, selectionArgs,
                        null, null, null);
                if (cursor != null) {
                    int index1 = cursor.getColumnIndex("relative_bucket_id");
                    int index2 = cursor.getColumnIndex("is_hw_favorite");
                    int index3 = cursor.getColumnIndex("media_type");
                    int index4 = cursor.getColumnIndex("recycleFlag");
                    while (cursor.moveToNext()) {
                        result.add(getGalleryMediaColumnUri
                                ("relative_bucket_id", cursor.getString(index1)));
                        result.add(getGalleryMediaColumnUri
                                ("is_hw_favorite", cursor.getString(index2)));
                        result.add(getGalleryMediaColumnUri
                                ("media_type", cursor.getString(index3)));
                        // The recycleFlag URI is added only for rows whose flag is non-zero; the
                        // ContentValues form adds it whenever the key is present.
                        if (cursor.getInt(index4) != 0) {
                            result.add(getGalleryMediaColumnUri
                                    ("recycleFlag"));
                        }
                    }
                }
            } catch (SQLException e) {
                LOG.e("notifyGalleryMediaColumnUri SQLException");
            } catch (Exception e) {
                LOG.d("notifyGalleryMediaColumnUri");
            } finally {
                Utils.closeSilently(cursor);
            }
            // With notify set, each collected URI gets notifyChange and an empty set is returned.
            // Otherwise the set is returned so the caller can add more URIs and notify later. The
            // HashSet sends one notification per distinct URI.
            if (notify) {
                for (Uri supUri : result) {
                    GalleryDatabaseUtils.getContentResolver().notifyChange(supUri, null);
                }
                result.clear();
            }
            return result;
        }

        /**
         * Shorthand that starts from an empty set of pending URIs.
         */
        public static HashSet<Uri> notifyGalleryMediaColumnUri(ContentValues values, boolean notify) {
            return notifyGalleryMediaColumnUri(values, new HashSet<Uri>(0), notify);
        }

        /**
         * Builds the same column URIs from the keys present in values rather than from stored
         * rows, so it reports the new values being written. A null values returns only the given
         * uris.
         */
        public static HashSet<Uri> notifyGalleryMediaColumnUri(ContentValues values,
                                                               HashSet<Uri> uris, boolean notify) {
            HashSet<Uri> result = new HashSet<Uri>();
            if (uris != null && !uris.isEmpty()) {
                result.addAll(uris);
            }
            if (values == null) {
                return result;
            }
            if (values.containsKey("relative_bucket_id")) {
                result.add(getGalleryMediaColumnUri
                        ("relative_bucket_id",
                        values.getAsString("relative_bucket_id")));
            }
            if (values.containsKey("is_hw_favorite")) {
                result.add(getGalleryMediaColumnUri("is_hw_favorite",
                        values.getAsString("is_hw_favorite")));
            }
            if (values.containsKey("media_type")) {
                result.add(getGalleryMediaColumnUri("media_type",
                        values.getAsString("media_type")));
            }
            // Presence of the key is enough; its value is not checked.
            if (values.containsKey("recycleFlag")) {
                result.add(getGalleryMediaColumnUri("recycleFlag"));
            }
            if (notify) {
                for (Uri supUri : result) {
                    GalleryDatabaseUtils.getContentResolver().notifyChange(supUri, null);
                }
                result.clear();
            }
            return result;
        }
    }

    /**
     * Supplies the column name, connector text and per-item SQL text that getRangeWhereClause
     * joins into a where clause.
     */
    public interface QueryBatchContent<T> {
        List<T> getBatchData();
        String getColumnName();
        String getConnector();
        String decodeSingleData(T item);
    }
}
