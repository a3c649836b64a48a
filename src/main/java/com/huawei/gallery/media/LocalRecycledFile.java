/*
 * Prepares gallery-table rows for media placed in the recycle bin and inserts them. One path
 * rewrites the values of a single item being deleted: its path moves to sourcePath, _data points
 * into the recycle bin, and the bundle supplies the recycle time and flags. The other path
 * rebuilds rows from files already in the recycle directory: it parses each file name through
 * RecycleUtils into a map keyed by small integers, then bulk-inserts the results in batches.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.database.CloudTableOperateHelper;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.commonutils.BundleUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class LocalRecycledFile implements DataBaseConstant {
    public static final String TAG = LogTags.getRecycle("LocalRecycledFile");
    private static final String DATETAKEN = "datetaken";
    private static final String FORMAT_NORMALIZED_DATE =
            "strftime('%%Y%%m', %s / 1000, 'unixepoch') AS normalized_date";
    private static final int DEFAULT_VALUE = -1;

    /**
     * selfRecoverInsert sends at most this many rows per bulkInsert and pauses
     * BATCH_INSERT_SLEEP_TIME ms after each full batch.
     */
    private static final int BATCH_INSERT_SIZE = 500;
    private static final int BATCH_INSERT_SLEEP_TIME = 200;

    /**
     * Adds the two recycle-specific columns to the gallery column names.
     */
    public interface ColumnName extends GalleryMedia.ColumnName {
        String RECYCLED_TIME = "recycledTime";
        String SOURCE_PATH = "sourcePath";
    }

    private LocalRecycledFile() {
    }

    /**
     * Rewrites values in place for an item moving to the recycle bin. values must already hold
     * _data and media_type, since both are read without null checks. recycledTime defaults to -1
     * when the bundle lacks it, and the title keeps its existing value unless the bundle has one.
     */
    public static void updateInsertValues(ContentValues values, Bundle data) {
        if ((data == null) || (values == null)) {
            GalleryLog.error(TAG, "in updateInsertValues : data is null or values is null");
            return;
        }
        long recycledTime = data.getLong("recycledTime", DEFAULT_VALUE);
        String title = data.getString("title", values.getAsString("title"));
        values.put(ColumnName.RECYCLED_TIME, recycledTime);
        values.put("recycleFlag", 2);
        values.put("title", title);
        if (BundleUtils.getBoolean(data, "focus_set_burst_cover")) {
            // The burst-cover key is removed from the caller's bundle once it has been copied as
            // is_hw_burst.
            data.remove("focus_set_burst_cover");
            values.put("is_hw_burst", true);
        }
        String recycleFileName = data.getString("recycleFileName", null);
        // The original path must be copied to sourcePath before _data is replaced with the
        // recycle-bin dir plus file name; swapping the two steps would lose it.
        values.put(ColumnName.SOURCE_PATH, values.get("_data").toString());
        values.put("_data", data.getString("recycleBinDir") + recycleFileName);
        if (values.getAsInteger("media_type") == 4) {
            // The format's %% becomes %, so the removed key is the strftime expression over
            // datetaken ending in AS normalized_date.
            values.remove(String.format(Locale.ROOT, FORMAT_NORMALIZED_DATE, DATETAKEN));
        }
        replaceMediaType(values);
        GalleryLog.debug("gallery_media", "insert localMediaItem:, recycleFileName path: "
                + recycleFileName);
    }

    /**
     * values is changed by updateInsertValues before the insert, so callers see the rewritten
     * values afterwards.
     */
    public static void insert(ContentResolver resolver, ContentValues values, Bundle data) {
        updateInsertValues(values, data);
        GalleryDatabaseUtils.insert(resolver, GalleryMedia.URI, values);
    }

    /**
     * Maps media_type 2 to 1 and 4 to 3 and leaves other values unchanged. media_type must be
     * present, since it is unboxed to int.
     */
    public static void replaceMediaType(ContentValues values) {
        if (values == null) {
            GalleryLog.error(TAG, "in replaceMediaType : values is null");
            return;
        }
        int mediaType = values.getAsInteger("media_type");
        if (mediaType == 2) {
            values.put("media_type", 1);
        } else if (mediaType == 4) {
            values.put("media_type", 3);
        } else {
            GalleryLog.debug(TAG, "mediaObjectType else ");
        }
    }

    /**
     * Builds one row per recycled file whose name RecycleUtils can parse, skipping names that give
     * an empty map, then inserts the rows through a batch_notify URI. Example: 1200 valid files
     * give bulkInserts of 500, 500 and 200, with a pause after each of the first two; a count that
     * is a multiple of 500 also pauses after its last batch.
     */
    public static void selfRecoverInsert(ContentResolver resolver, List<File> insertFilesList,
            GalleryStorage storage) {

        // storage may be null here; getValueSafely then leaves the location columns unset.
        if (insertFilesList == null || resolver == null) {
            GalleryLog.error(TAG, "in selfRecoverInsert : insertFilesList or resolver is null");
            return;
        }

        int count = insertFilesList.size();
        List<ContentValues> valuesList = new ArrayList<ContentValues>(count);
        for (int k = 0; k < count; k++) {
            ContentValues values = new ContentValues();
            File file = insertFilesList.get(k);
            LinkedHashMap<Integer, Object> fileInfo = RecycleUtils
                    .getOriginFileInfoFromRecycleName(file.getName());
            if (fileInfo.isEmpty()) {
                continue;
            }
            getValueSafely(fileInfo, values, storage);
            updateDataAndSizeValue(file, values, RecycleUtils.getRecycleNameFromMap(fileInfo));
            updateValue(values, fileInfo);
            valuesList.add(values);
        }

        List<ContentValues> batchValues = new ArrayList<ContentValues>(BATCH_INSERT_SIZE);
        count = valuesList.size();
        Uri uri = GalleryMedia.URI.buildUpon().appendQueryParameter("batch_notify", "1").build();
        for (int i = 0; i < count; i++) {
            batchValues.add(valuesList.get(i));
            int size = batchValues.size();
            if (size == BATCH_INSERT_SIZE || i == count - 1) {
                int ret = resolver.bulkInsert(uri, batchValues.toArray(new ContentValues[size]));
                GalleryLog.debug(TAG, "auto recover " + batchValues.size()
                        + " files to Recycle, ret=" + ret);
                batchValues.clear();
                if (size == BATCH_INSERT_SIZE) {
                    try {
                        Thread.sleep(BATCH_INSERT_SLEEP_TIME);
                    } catch (InterruptedException e) {
                        GalleryLog.error(TAG, "insert sleep exception");
                    }
                }
            }
        }
    }

    /**
     * Copies map entries 1, 3 and 4 into orientation, recycledTime and title only when each has
     * the expected type, so an absent or mistyped entry leaves its column unset. Entry 5 is the
     * suffix; a ".gallery" or non-string suffix is treated as empty. _display_name is title plus
     * suffix, and it also decides is_hw_burst.
     */
    private static void getValueSafely(LinkedHashMap<Integer, Object> fileInfo, ContentValues values, GalleryStorage storage) {

        // orientation
        Object orientation = fileInfo.get(1);
        if (orientation instanceof Integer) {
            values.put("orientation", (Integer) orientation);
        }

        // recycledTime
        Object recycledTime = fileInfo.get(3);
        if (recycledTime instanceof Long) {
            values.put(ColumnName.RECYCLED_TIME, (Long) recycledTime);
        }

        // title
        Object title = fileInfo.get(4);
        if (title instanceof String) {
            values.put("title", (String)title);
        }

        // displayName
        Object suffix = fileInfo.get(5);
        if (suffix instanceof String) {
            if (".gallery".equalsIgnoreCase((String) suffix)) {
                suffix = "";
                GalleryLog.debug(TAG, "this file has no mediatype suffix. title = " + title);
            }
        } else {
            suffix = "";
        }
        String displayName = "" + title + suffix;
        values.put("_display_name", displayName);
        values.put("is_hw_burst", CloudTableOperateHelper.matchBurstCover(displayName) ? 1 : 0);

        // localFile values
        if (storage == null) {
            GalleryLog.error(TAG, "in selfRecoverInsert : storage is null");
            return;
        }
        // The restore location is Pictures/Recover under the storage root, and bucket_id is
        // computed from that same directory.
        values.put(ColumnName.SOURCE_PATH, "" + storage.getPath() + "/Pictures/Recover" + File.separator + title
                + suffix);
        values.put("bucket_id", GalleryUtils.getBucketId(storage.getPath() + "/Pictures/Recover"));
        values.put("storage_id", storage.getStorageId());
    }

    /**
     * _data gets the file's canonical path; _size is set only when that path is an existing
     * regular file. If canonicalization throws, neither column is set and only the name is logged.
     */
    private static void updateDataAndSizeValue(File file, ContentValues values, String recycleFileName) {
        try {
            String path = file.getCanonicalPath();
            values.put("_data", path);
            File fileWrapper = new File(path);
            if (fileWrapper.exists() && fileWrapper.isFile()) {
                long size = fileWrapper.length();
                values.put("_size", size);
            }
        } catch (IOException e) {
            GalleryLog.error(TAG, "Failed to get full path when recover recycle file : "
                    + recycleFileName);
        }
    }

    /**
     * Entries 6 and 0 fill mime_type and media_type when they have the expected type, and albumId,
     * thumbType and local_media_id get the same fixed values for every recovered row. A uniqueId
     * that RecycleUtils accepts is stored with recycleFlag 1. Otherwise no uniqueId is stored and
     * recycleFlag is 2; this includes a missing or non-string entry 7, which is checked as an
     * empty string.
     */
    private static void updateValue(ContentValues values, LinkedHashMap<Integer, Object> fileInfo) {
        Object mineType = fileInfo.get(6);
        if (mineType instanceof String) {
            values.put("mime_type", (String) mineType);
        }

        Object type = fileInfo.get(0);
        if (type instanceof Integer) {
            values.put("media_type", (Integer) type);
        }

        values.put("albumId", "default-album-3");
        values.put("thumbType", 3);
        values.put("local_media_id", 0);
        String uniqueId;
        Object uniqueIdObj = fileInfo.get(7);
        if (uniqueIdObj instanceof String) {
            uniqueId = (String) uniqueIdObj;
        } else {
            uniqueId = "";
        }
        if (!RecycleUtils.isInvalidUniqueId(uniqueId)) {
            values.put("uniqueId", uniqueId);
            values.put("recycleFlag", 1);
        } else {
            values.put("recycleFlag", 2);
        }
    }
}
