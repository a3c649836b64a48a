/*
 * Rebuilds the gallery's recycle-bin records from the recycled files actually on disk. It loads
 * every recycled database row into a map keyed "recycledTime|title", then for each storage matches
 * the files in its recycle folder and sub-bins against that map. Matched keys are removed, rows
 * are updated by unique id, and files with no usable id get new rows. Rows left in the map have no
 * file; they are rolled back where possible, and rows judged abnormal are deleted in batches
 * through a static key list that is cleared at the start of each run.
 */
package com.huawei.gallery.recycle.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.media.BatchMediaScannerClient;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.LocalRecycledFile;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.File;
import com.huawei.util.DataUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecycleCheckUtils {
    private static final String TAG = LogTags.getRecycle("RecycleCheckUtils");

    /**
     * Column positions in the getFileInfoFromDatabase projection, which lists recycledTime, title,
     * uniqueId, sourcePath, _data and hdc_unique_id in this order; checkRecycleFile and
     * convertMapToValue also use two of them as keys into the map parsed from a recycle name.
     */
    private static final int RECYCLE_TIME_INDEX = 0;
    private static final int RECYCLE_NAME_INDEX = 1;
    private static final int UNIQUE_ID_INDEX = 2;
    private static final int SOURCE_PATH_INDEX = 3;
    private static final int DATA_INDEX = 4;
    private static final int HDC_UNIQUEID_INDEX = 5;

    private static final int INITIAL_CAPACITY = 16;
    /**
     * Delete batch size; with two bound arguments per entry, each DELETE binds at most 500 values.
     */
    private static final int BATCH_DELETE_MAX_NUM = 250;

    /**
     * Keys ("recycledTime|title") of database rows to delete, filled by checkRecycleFile and
     * localRecoverRecorder; it may hold the same key more than once.
     */
    private static ArrayList<String> abnormalRecoders = new ArrayList<>(INITIAL_CAPACITY);

    private RecycleCheckUtils() {
    }

    /**
     * Runs the whole recovery. The map from getFileInfoFromDatabase is consumed in place, so
     * whatever it still holds after the storage loop are database rows whose recycled file was
     * found on no storage.
     */
    public static void recoverLocalRecycleTable(ContentResolver resolver) {
        List<GalleryStorage> storageList = GalleryStorageManager.getInstance().getInnerAndOuterStorage();

        Map<String, FileInfoInDatabase> map = getFileInfoFromDatabase(resolver);
        GalleryLog.debug(TAG, "recoverLocalRecycleTable db size:" + map.size());

        abnormalRecoders.clear();
        for (GalleryStorage storage : storageList) {
            List<File> fileList = getRecycledFiles(storage);
            if (fileList.size() == 0) {
                continue;
            }
            GalleryLog.debug(TAG, "recoverLocalRecycleTable files size:" + fileList.size());
            // Per storage: parsed name info and file for each 64-character unique id that matched
            // no row, plus files with no usable unique id to insert directly.
            HashMap<String, LinkedHashMap> updateRecyle = new HashMap<>(INITIAL_CAPACITY);

            List<File> selfRecoverInsert = new ArrayList<>(INITIAL_CAPACITY);
            HashMap<String, File> uniqueIdToFileMap = new HashMap<>(INITIAL_CAPACITY);
            checkRecycleFile(fileList, map, updateRecyle, uniqueIdToFileMap, selfRecoverInsert);

            // Nothing to update or insert for this storage.
            if (updateRecyle.isEmpty() && selfRecoverInsert.size() <= 0) {
                continue;
            }

            ArrayList<String> uniqueIds = new ArrayList<>(INITIAL_CAPACITY);
            uniqueIds.addAll(updateRecyle.keySet());
            updateRecoverFile(resolver, updateRecyle, uniqueIdToFileMap, uniqueIds);

            // updateRecoverFile removes every id it found in the gallery table, so the files left
            // here have no row with their unique id and are inserted as new records.
            selfRecoverInsert.addAll(uniqueIdToFileMap.values());
            LocalRecycledFile.selfRecoverInsert(resolver, selfRecoverInsert, storage);
        }

        GalleryLog.debug(TAG, "recoverLocalRecycleTable db del size:" + map.size() + " abnormal size"
                + abnormalRecoders.size());
        // Abnormal keys are deleted only when rows without files remain; localRecoverRecorder may
        // add more keys before the delete.
        if (!map.isEmpty()) {
            localRecoverRecorder(resolver, map);
            // Delete database records that could not be recovered.
            selfRecoverDelete(resolver, abnormalRecoders);
        }
        // Runs on every call, even when no storage had recycled files.
        selfRecoverFilesTable(resolver);
    }

    /**
     * Each entry is "recycledTime|title", split at the first "|". For 2 entries the clause is
     * "(recycledTime=? AND title=?) OR (recycledTime=? AND title=?)", with each time bound before
     * its title.
     */
    private static void selfRecoverDeleteReal(ContentResolver resolver, List<String> pathList) {
        int size = pathList.size();
        if (size == 0) {
            return;
        }
        String[] recycledTimes = new String[size];
        String[] titles = new String[size];
        for (int i = 0; i < size; i++) {
            String time = pathList.get(i);
            int pos = time.indexOf("|");
            // An entry without "|" leaves its time and title null in both arrays.
            if (pos >= 0) {
                recycledTimes[i] = time.substring(0, pos);
                titles[i] = time.substring(pos + 1);
            }
        }
        String where = TextUtils.join(" OR ", Collections.nCopies(size, "(recycledTime=? AND title=?)"));
        String[] args = new String[size * 2];
        for (int i = 0; i < size; i++) {
            args[2 * i] = recycledTimes[i];
            args[2 * i + 1] = titles[i];
        }
        GalleryDatabaseUtils.delete(resolver, GalleryMedia.URI, where, args);
    }

    /**
     * Deletes the given keys in slices of BATCH_DELETE_MAX_NUM; for 600 keys the slices are [0,
     * 250), [250, 500) and [500, 600). The parameter shadows the static list of the same name, and
     * null or empty input does nothing.
     */
    private static void selfRecoverDelete(ContentResolver resolver, ArrayList<String> abnormalRecoders) {
        if (abnormalRecoders == null) {
            return;
        }
        int size = abnormalRecoders.size();
        if (size == 0) {
            return;
        }
        for (int i = 0; i < size; i += BATCH_DELETE_MAX_NUM) {
            int max = i + BATCH_DELETE_MAX_NUM;
            int toIndex = max > size ? size : max;
            selfRecoverDeleteReal(resolver, abnormalRecoders.subList(i, toIndex));
        }
        GalleryLog.debug(TAG, "auto recover delete " + size + " files from Recycle");
    }

    /**
     * True only for a non-empty id of exactly 64 characters; checkRecycleFile treats any other
     * non-empty id, apart from "null" and "0", as malformed.
     */
    private static boolean isUniqueIdLengthValid(String uniqueId) {
        return !TextUtils.isEmpty(uniqueId) && uniqueId.length() == 64;
    }

    /**
     * Returns "" when the key is absent or holds a non-String, so callers never get null; the int
     * key is boxed to Integer for the lookup.
     */
    private static String getStringValueFromHashMap(LinkedHashMap value, int key) {
        Object obj = value.get(key);
        return obj instanceof String ? (String) obj : "";
    }

    /**
     * Matches each recycled file against the database map by time-and-name key or by unique id,
     * removing matched keys from the map, and sorts the rest into three outcomes: insert as new,
     * update by unique id, or delete the file.
     */
    private static void checkRecycleFile(List<File> fileList, Map<String, FileInfoInDatabase> map,
                                  HashMap<String, LinkedHashMap> updateRecyleHashMap, HashMap<String, File> uniqueIdToFile, List<File> selfRecoverInsert) {
        for (File file : fileList) {
            String fileName = file.getName();
            LinkedHashMap value = RecycleUtils.getOriginFileInfoFromRecycleName(fileName);
            // Names that do not parse yield an empty map, and the file is ignored.
            if (value.isEmpty()) {
                continue;
            }
            String data = getStringValueFromHashMap(value, DATA_INDEX);
            String uniqueId = getStringValueFromHashMap(value, 7);
            // Reads the recycle time from index SOURCE_PATH_INDEX and requires a Long there; the
            // key built from it mirrors the database key, e.g. time 1000 and data "a.jpg" give
            // "1000|a.jpg".
            long recycleTime = (Long) value.get(SOURCE_PATH_INDEX);
            String timeAndName = recycleTime + "|" + data;
            String uniqueIdInDatabase = "";
            for (String timeNameMD5 : map.keySet()) {
                String uniqueIdValue = map.get(timeNameMD5).getUniqueId();
                // Set when the file's unique id is non-empty, not 64 characters long and neither
                // "null" nor "0"; such a file cannot match by time and name, only by unique id.
                boolean fromPadFilePathExist = !TextUtils.isEmpty(uniqueId) && !isUniqueIdLengthValid(uniqueId)
                        && !"null".equalsIgnoreCase(uniqueId) && !"0".equalsIgnoreCase(uniqueId);
                // && binds tighter than ||: a row matches if its key starts with the file's time
                // and name and the file id is not malformed, or if the row holds a valid
                // 64-character id equal to the file's, ignoring case. E.g. key "1000|a.jpg"
                // matches a file giving "1000|a.jpg" when that file's id is empty, but not when it
                // is "abc".
                if (timeNameMD5.startsWith(timeAndName) && !fromPadFilePathExist || isUniqueIdLengthValid(uniqueIdValue)
                        && uniqueIdValue.equalsIgnoreCase(uniqueId)) {
                    uniqueIdInDatabase = timeNameMD5;
                    break;
                } else {
                    // A non-matching row with a malformed id is recorded once for each file whose
                    // scan reaches it, hence the duplicates in the list.
                    if (!TextUtils.isEmpty(uniqueIdValue) && uniqueIdValue.length() != 64) {
                        abnormalRecoders.add(timeNameMD5);
                        GalleryLog.debug(TAG, "uniqueId is invalid in DB, delete invalid value: " + uniqueIdValue);
                    }
                }
            }
            // Removing the key claims the row, so no later file can match it and it is not treated
            // as a row without a file.
            if (!TextUtils.isEmpty(uniqueIdInDatabase)) {
                map.remove(uniqueIdInDatabase);
                continue;
            }

            // No usable id: the file gets a new record through selfRecoverInsert.
            if (TextUtils.isEmpty(uniqueId) || "null".equalsIgnoreCase(uniqueId) || "0".equalsIgnoreCase(uniqueId)) {
                selfRecoverInsert.add(file);
                continue;
            }
            // A unique id of unexpected length: the temp file in the recycle bin is deleted.
            if (uniqueId.length() != 64) {
                boolean deleteResult = file.delete();
                GalleryLog.debug(TAG, "tempFile exist, then delete file, delete result : " + deleteResult);
                continue;
            }
            // A valid id that matched no row by key is looked up by updateRecoverFile; a later
            // file with the same id replaces the earlier entry in both maps.
            updateRecyleHashMap.put(uniqueId, value);
            uniqueIdToFile.put(uniqueId, file);

        }
    }

    /**
     * Collects the filtered files directly in this storage's recycle folder plus those
     * SubBinManager reports under it; returns an empty list, never null, when the folder is
     * missing or empty.
     */
    private static List<File> getRecycledFiles(GalleryStorage storage) {
        String recyclePath = storage.getPath() + "/Pictures/.Gallery2/recycle/";
        File recycleFile = new File(recyclePath);
        List<File> fileList = new ArrayList<>(INITIAL_CAPACITY);
        if (!recycleFile.exists()) {
            return fileList;
        }
        File[] files = recycleFile.listFiles(new RecycleUtils.RecycleFileNameFilter());
        if (files != null) {
            fileList.addAll(new ArrayList<>(Arrays.asList(files)));
        }
        List<File> subbinList = SubBinManager.getInstance().getFilesInSubBins(recyclePath);
        if (subbinList != null && !subbinList.isEmpty()) {
            fileList.addAll(subbinList);
        }
        return fileList;
    }

    /**
     * Holds the columns of one recycled database row that recovery needs, besides the time and
     * title used as its map key.
     */
    private static class FileInfoInDatabase {
        private String mUniqueId;
        private String mSourcePath;
        private String mData;
        private String mHdcUniqueId;

        FileInfoInDatabase(String uniqueId, String sourcePath, String data, String hdcUniqueId) {
            mUniqueId = uniqueId;
            mSourcePath = sourcePath;
            mData = data;
            mHdcUniqueId = hdcUniqueId;
        }

        private String getUniqueId() {
            return mUniqueId;
        }

        private String getSourcePath() {
            return mSourcePath;
        }

        private String getData() {
            return mData;
        }

        private String getHdcUniqueId() {
            return mHdcUniqueId;
        }
    }

    /**
     * Handles database rows whose recycled file was found on no storage. When the source path is
     * an existing regular file and _data lies in a recycle folder, it calls RecycleUtils.rollback
     * with both paths and, on success, deletes the media-provider row for the source path. Rows
     * with neither unique id nor hdc unique id that were not rolled back are queued for deletion.
     */
    private static void localRecoverRecorder(ContentResolver resolver, Map<String, FileInfoInDatabase> map) {
        for (String str : map.keySet()) {
            FileInfoInDatabase fileInfo = map.getOrDefault(str, null);
            if (fileInfo == null) {
                continue;
            }
            String sourcePath = fileInfo.getSourcePath();
            boolean isSourcePathExists = checkSourceFile(sourcePath);
            String data = fileInfo.getData();
            boolean isInRecyleBin = !TextUtils.isEmpty(data) && data.contains("/Pictures/.Gallery2/recycle/");
            boolean isRollBack = false;
            if (isInRecyleBin && isSourcePathExists) {
                GalleryLog.debug(TAG, "rollback sourcePath = " + sourcePath + " reNameToPath=" + data);
                isRollBack = RecycleUtils.rollback(sourcePath, data);
                if (isRollBack) {
                    GalleryDatabaseUtils.delete(resolver, DataUtils.EXTERNAL_FILE_URI, "_data=?",
                            new String[] {sourcePath});
                }
            }
            if (TextUtils.isEmpty(fileInfo.getUniqueId()) && TextUtils.isEmpty(fileInfo.getHdcUniqueId())
                    && !isRollBack) {
                abnormalRecoders.add(str);
            }
        }
    }

    /**
     * Looks up gallery rows for the given unique ids and rewrites each found row with the values
     * from convertMapToValue. If the row's current _data differs from the recycled file's path,
     * the media-provider row at the old path is deleted first. Every id returned is removed from
     * both maps, so only ids with no gallery row remain for the caller to insert.
     */
    private static void updateRecoverFile(ContentResolver resolver,
                                          HashMap<String, LinkedHashMap> updateRecyleHashMap,
                                          HashMap<String, File> uniqueIdToFile,
                                          ArrayList<String> needRecoverUniquelistInfo) {
        List<GalleryMedia> mediaList = GalleryMediaUtils.query(needRecoverUniquelistInfo, "uniqueId");
        int size = mediaList.size();
        for (int i = 0; i < size; ++i) {
            GalleryMedia media = mediaList.get(i);
            String uniqueId = media.getValues().getAsString("uniqueId");
            LinkedHashMap map = updateRecyleHashMap.get(uniqueId);
            if (map != null) {
                ContentValues values = convertMapToValue(uniqueIdToFile.get(uniqueId), map);
                String sourcePath = media.getValues().getAsString("_data");
                if (sourcePath != null && !sourcePath.equals(values.getAsString("_data"))) {
                    GalleryDatabaseUtils.delete(resolver, RecycleUtils.EXTERNAL_FILE_URI_SKIP_DELETE_FILE,
                            "_data=?", new String[] {sourcePath});
                }
                media.update(values);
                GalleryLog.debug(TAG, "update with local recover " + media.toString());
            } else {
                GalleryLog.debug(TAG, "map is null");
            }
            // Removed even when no parsed info was found, so the caller does not insert this id
            // again.
            updateRecyleHashMap.remove(uniqueId);
            uniqueIdToFile.remove(uniqueId);
        }
    }

    /**
     * False for null, a missing path or a directory.
     */
    private static boolean checkSourceFile(String sourcePath) {
        if (sourcePath == null) {
            return false;
        }
        File file = new File(sourcePath);
        return file.exists() && file.isFile();
    }

    /**
     * Queries gallery rows with local_media_id 0, thumbType 3 and a recycleFlag that is null or
     * outside 2, -1, 1, -2 and -4, and passes each non-empty _data path to a batch media scanner.
     * Rows written by convertMapToValue carry recycleFlag -1, so they are excluded. Security,
     * SQLite and illegal-state errors are logged and end the scan; the cursor and client are
     * released in finally.
     */
    private static void selfRecoverFilesTable(ContentResolver resolver) {
        Cursor cursor = null;
        BatchMediaScannerClient client =  null;
        try {
            cursor = resolver.query(GalleryMedia.URI, new String[] {"_data"},
                    "local_media_id = 0 AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)"
                            + " AND thumbType = 3", null, null);
            if (cursor == null) {
                return;
            }

            GalleryLog.debug(TAG, "selfRecoverFilesTable count = " + cursor.getCount());
            client = new BatchMediaScannerClient(
                    GalleryUtils.getContext());
            client.connect();
            client.waitForConnected();
            if (cursor.moveToFirst()) {
                do {
                    int pathIndex = cursor.getColumnIndex("_data");
                    String path = cursor.getString(pathIndex);
                    if (TextUtils.isEmpty(path)) {
                        GalleryLog.error(TAG, "selfRecoverFilesTable get empty data!");
                        // continue inside do-while still evaluates moveToNext, so an empty path
                        // skips only that row.
                        continue;
                    }
                    client.setFileAndItem(new File(path), null);
                    client.scannerScanFile();
                } while (cursor.moveToNext());
            }
        } catch (SecurityException e) {
            GalleryLog.error(TAG, "selfRecoverFilesTable SecurityException.");
        } catch (SQLiteException e) {
            GalleryLog.error(TAG, "selfRecoverFilesTable SQLiteException.");
        } catch (IllegalStateException e) {
            GalleryLog.error(TAG, "selfRecoverFilesTable SQLiteException.");
        } finally {
            Utils.closeSilently(cursor);
            if (client != null) {
                client.disconnect();
            }
        }
    }

    /**
     * Builds the update for a row recovered from a recycled file: recycledTime from index
     * SOURCE_PATH_INDEX of the parsed map, _data as the file's canonical path, fixed values for
     * local_media_id, dirty, recycleFlag, albumId and thumbType, and timeStamp set to now.
     */
    private static ContentValues convertMapToValue(File file, LinkedHashMap map) {
        ContentValues values = new ContentValues();
        long recycledTime = (Long) map.get(SOURCE_PATH_INDEX);
        values.put("local_media_id", String.valueOf(0));
        values.put("recycledTime", String.valueOf(recycledTime));
        String recycleName = RecycleUtils.getRecycleNameFromMap(map);
        try {
            values.put("_data", file.getCanonicalPath());
        } catch (IOException e) {
            // On failure _data is left out of the values and only the error is logged.
            GalleryLog.error(TAG, "Failed to get full path when convert map : " + recycleName);
        }
        values.put("dirty", 2);
        values.put("timeStamp", System.currentTimeMillis());
        values.put("recycleFlag", -1);
        values.put("albumId", "default-album-3");

        values.put("thumbType", 3);
        return values;
    }

    /**
     * Reads every gallery row with recycleFlag 2, -1 or 1 into a map keyed "recycledTime|title",
     * 500 rows per query. A null resolver gives an empty map; a null cursor or SQLiteException
     * stops paging and returns what was read so far. Rows with the same key overwrite earlier
     * ones.
     */
    private static Map<String, FileInfoInDatabase> getFileInfoFromDatabase(ContentResolver resolver) {
        Map<String, FileInfoInDatabase> map = new HashMap<>(INITIAL_CAPACITY);
        if (resolver == null) {
            GalleryLog.error(TAG, "getFileInfoFromDatabase resolver is null.");
            return map;
        }
        Cursor cursor = null;
        int limitCount = 500;
        String[] projects = {
            "recycledTime",
            "title",
            "uniqueId",
            "sourcePath",
            "_data",
            "hdc_unique_id"
        };
        boolean isQueryFinshed = false;
        // Offset of the next page: the number of rows read so far.
        int offset = 0;
        while (!isQueryFinshed) {
            try {
                // The page is passed as the "limit" parameter in "offset,count" form.
                Uri uri = GalleryMedia.URI.buildUpon().appendQueryParameter("limit", offset + "," + limitCount).build();
                cursor = GalleryDatabaseUtils.query(resolver, uri, projects, "recycleFlag IN (2, -1, 1)", null, null);
                if (cursor == null) {
                    break;
                }
                // A short page ends the loop after it is read: with 1200 rows the pages start at
                // 0, 500 and 1000, and the third returns 200. With exactly 1000 rows, a third,
                // empty query ends it.
                if (cursor.getCount() < limitCount) {
                    isQueryFinshed = true;
                }
                while (cursor.moveToNext()) {
                    String timeAndName = cursor.getLong(RECYCLE_TIME_INDEX) + "|" + cursor.getString(RECYCLE_NAME_INDEX);
                    map.put(timeAndName, new FileInfoInDatabase(cursor.getString(UNIQUE_ID_INDEX),
                            cursor.getString(SOURCE_PATH_INDEX), cursor.getString(DATA_INDEX),
                            cursor.getString(HDC_UNIQUEID_INDEX)));
                    // Counts every row read, including ones whose key overwrote an earlier entry,
                    // so the next page starts after them.
                    offset++;
                }
            }catch(SQLiteException e) {
                GalleryLog.debug(TAG,"getFileInfoFromDatabase sql exception");
                break;
            } finally {
                Utils.closeSilently(cursor);
            }
        }

        return map;
    }

}
