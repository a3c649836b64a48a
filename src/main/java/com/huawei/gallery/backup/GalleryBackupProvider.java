/*
 * Serves the Gallery's backup and restore client through a small handshake of call methods, then
 * through query, insert, bulkInsert and openFile on two URIs. backup_query advertises a data
 * version, the favorites URI and the preferences-file URI. The client then reads favorite rows
 * from gallery_media, leaving out rows on volumes not mounted for the current user, and reads a
 * filtered copy of the preferences through openFile in read mode. On restore, backup_recover_start
 * checks the client version and returns the URIs to write to. Favorites go into the clone_backup
 * table, and the preferences file is written to a restore file. backup_recover_complete then
 * copies whitelisted keys from that restore file into the live preferences.
 */
package com.huawei.gallery.backup;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.provider.GalleryDatabaseHelper;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.File;
import com.huawei.util.GalleryFileUtils;
import com.huawei.util.SystemPropertiesManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;

public class GalleryBackupProvider extends ContentProvider {
    private static final int ARRAY_SINGLE_ITEM_SIZE = 1;
    /**
     * Must match the authority in the manifest, since URI_MATCHER only recognises URIs under this
     * authority.
     */
    private static final String AUTHORITY = "com.huawei.gallery.backup.GalleryBackupProvider";
    private static final String BACKUP_URI_PREFIX = "content://" + "com.huawei.gallery.backup.GalleryBackupProvider/";
    private static final String CLONE_TAG = LogTags.getGalleryCloneTag(GalleryBackupProvider.class.getSimpleName());
    private static final int DATA_BACKUP_VERSION = 1;
    private static final int FAVORITE_DATA_CODE = 50;
    private static final String FILE_MODE_APPEND = "+";
    private static final String FILE_MODE_READ = "r";
    private static final String FILE_MODE_WRITE = "w";
    /**
     * Column order here must match the row order used in addFavoriteRow, where each row is added
     * as path, flag, storage id.
     */
    private static final String[] FAVORITE_ITEM_COLUMNS = {"_data", "is_hw_favorite", "storage_id"};
    private static final String[] GALLERY_MEDIA_FAVORITE_DATA_PROJECTIONS = {"_data", "is_hw_favorite", "storage_id"};
    private static final String GALLERY_FAVORITE_ITEMS = "open_api/favorite_items/backup";
    /**
     * The values are compared as quoted literals, so only rows with a positive local media id, a
     * favorite flag of 1 and a nonzero size are exported.
     */
    private static final String GALLERY_MEDIA_BACKUP_FAVORITE_DATA_WHERE_CLAUSE
        = "local_media_id > '0' AND is_hw_favorite = '1' AND _size > '0'";
    private static final String GALLERY_PRES_FILES = "preference_files";
    private static final String KEY_BACKUP_VERSION = "version";
    private static final String KEY_DISPLAY_TIME_AND_LOCATION_INFO = "key_display_time_and_location_info";
    private static final String KEY_DISPLAY_LOCATION_INFO = "key_display_location_info";
    private static final String KEY_DISPLAY_TIME_INFO = "key_display_time_info";
    private static final String KEY_FREESHARE_SLIDE_UP = "key-freeshare-slide-up";
    /**
     * Holds the same key string as KEY_URI_LIST, so both the query result and the recover-start
     * result publish their URI list under "uri_list".
     */
    private static final String KEY_RECOVER_FAVORITE_DATA_URI_LIST = "uri_list";
    /**
     * Holds the same key string as KEY_OPEN_FILE_URI_LIST, so backup and restore advertise the
     * preferences-file URI under one key.
     */
    private static final String KEY_RECOVERY_FILE_URI_LIST = "openfile_uri_list";
    private static final String KEY_RECOVERY_PERMITTED = "permit";
    private static final String KEY_OPEN_FILE_URI_LIST = "openfile_uri_list";
    private static final String KEY_SUPPORT_BULK_INSERT_URI_LIST = "support_bulkInsert_uri_list";
    private static final String KEY_URI_LIST_NEED_COUNT = "uri_list_need_count";
    private static final String KEY_URI_LIST = "uri_list";
    private static final String KEY_USE_NETWORK = "key-use-network";
    private static final String KEY_VIEW_PHOTO_ORIENTATION = "key-view-photo-orientation";
    /**
     * Appended after a comma to the favorites URI to tell the client the batch size it may send to
     * bulkInsert.
     */
    private static final String MAX_BULK_INSERT_BATCH_NUM = "100";
    private static final String METHOD_BACKUP_QUERY = "backup_query";
    private static final String METHOD_BACKUP_RECOVER_COMPLETE = "backup_recover_complete";
    private static final String METHOD_BACKUP_RECOVER_START = "backup_recover_start";
    private static final int PRES_FILES_CODE = 1;
    private static final String PREFERENCE_DIR_NAME = "shared_prefs";
    /**
     * A SharedPreferences store is saved as its name plus ".xml" under shared_prefs. This is how
     * handleFiles finds the file that prepareBackFiles writes through PREFERENCE_NAME_BACKUP.
     */
    private static final String PREFERENCE_FILE_NAME_BACKUP = "com.android.gallery3d_preferences_backup.xml";
    /**
     * The file that the restoring client writes through openFile. It is read back later as the
     * SharedPreferences named PREFERENCE_NAME_RESTORE.
     */
    private static final String PREFERENCE_FILE_NAME_RESTORE = "com.android.gallery3d_preferences_restore.xml";
    private static final String PREFERENCE_NAME_BACKUP = "com.android.gallery3d_preferences_backup";
    private static final String PREFERENCE_NAME = "com.android.gallery3d_preferences";
    private static final String PREFERENCE_NAME_RESTORE = PREFERENCE_NAME + "_restore";
    private static final String TAG = LogTags.getAppTag(GalleryBackupProvider.class.getSimpleName());
    /**
     * Resolves to the favorites URI followed by ",100", for example
     * ".../open_api/favorite_items/backup,100". It is only ever handed to the client as text and
     * is never matched by URI_MATCHER.
     */
    private static final String URI_FAVORITE_DATA_BULK_INSERT = BACKUP_URI_PREFIX + GALLERY_FAVORITE_ITEMS + ","
        + MAX_BULK_INSERT_BATCH_NUM;
    private static final String URI_FAVORITE_DATA = BACKUP_URI_PREFIX + GALLERY_FAVORITE_ITEMS;
    private static final String URI_PREFERENCE_FILES = BACKUP_URI_PREFIX + GALLERY_PRES_FILES;
    /**
     * -1 is UriMatcher.NO_MATCH, the code returned for any URI not registered in the static block
     * below.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);

    /**
     * Created lazily by getDataBase and shared by every database path in the provider.
     */
    private GalleryDatabaseHelper mDataBase;

    static {
        // Code 1 selects the preferences-file path in openFile, and code 50 selects the favorites
        // path in query, insert and bulkInsert.
        URI_MATCHER.addURI(AUTHORITY, GALLERY_PRES_FILES, PRES_FILES_CODE);
        URI_MATCHER.addURI(AUTHORITY, GALLERY_FAVORITE_ITEMS, FAVORITE_DATA_CODE);
    }

    @Override
    public boolean onCreate() {
        // No work is done at startup. The database helper is built on first use in getDataBase.
        return true;
    }

    /**
     * Synchronized so that concurrent binder calls build only one helper. The trace section covers
     * only that first construction.
     */
    private synchronized GalleryDatabaseHelper getDataBase() {
        if (mDataBase == null) {
            TraceControllerUtils.beginSection("GalleryProvider.getDataBase");
            mDataBase = new GalleryDatabaseHelper(getContext());
            TraceControllerUtils.endSection();
        }
        return mDataBase;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues insertValues) {
        // Rows are written through the database returned here, and it is closed on every path
        // below before returning.
        SQLiteDatabase db = getDataBase().getReadableDatabase();
        if (db == null) {
            return null;
        }
        // Only the favorites URI accepts inserts. Any other URI is logged and null is returned
        // instead of throwing, unlike bulkInsert.
        if (URI_MATCHER.match(uri) != FAVORITE_DATA_CODE) {
            GalleryLog.error(CLONE_TAG, "Invalid URI " + uri);
            Utils.closeSilently(db);
            return null;
        }
        // A null value set inserts nothing, yet the request URI is still returned as if it
        // succeeded.
        if (insertValues != null) {
            String favoriteDataPath = insertValues.getAsString("_data");
            String favoriteDataFlag = insertValues.getAsString("is_hw_favorite");
            String favoriteDataStorageId = insertValues.getAsString("storage_id");

            // All three fields must be non-empty. A row missing any of them is rejected as a whole
            // and the caller gets null.
            if (TextUtils.isEmpty(favoriteDataPath) || TextUtils.isEmpty(favoriteDataFlag)
                || TextUtils.isEmpty(favoriteDataStorageId)) {
                GalleryLog.debug(CLONE_TAG, "insert invalid data from clone: favoriteDataPath = " + favoriteDataPath
                    + ", favoriteDataFlag = " + favoriteDataFlag + ", favoriteDataStorageId = "
                    + favoriteDataStorageId);

                Utils.closeSilently(db);
                return null;
            }

            // Copies only the three known columns, so any extra keys the client sent never reach
            // the clone_backup table.
            ContentValues value = new ContentValues();
            value.put("_data", favoriteDataPath);
            value.put("is_hw_favorite", favoriteDataFlag);
            value.put("storage_id", favoriteDataStorageId);
            db.insert("clone_backup", null, value);
            GalleryLog.debug(CLONE_TAG, "insert favorite data, value:" + value);
        }
        Utils.closeSilently(db);
        return uri;
    }

    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        // Empty or null input returns 0 before the URI is checked, so a bad URI with no values
        // does not throw.
        if (values == null || values.length == 0) {
            GalleryLog.debug(CLONE_TAG, "bulkInsert, insert values are illegal");
            return 0;
        }
        int count = values.length;
        // An unknown URI throws, whereas insert returns null for the same case.
        if (URI_MATCHER.match(uri) != FAVORITE_DATA_CODE) {
            throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        SQLiteDatabase db = getDataBase().getReadableDatabase();
        if (db == null) {
            return 0;
        }
        // All rows are committed together. If an IllegalStateException escapes the loop, the
        // transaction ends without setTransactionSuccessful, so nothing from this batch is kept.
        db.beginTransaction();

        try {
            for (int i = 0; i < count; i++) {
                // Null entries and entries missing any of the three fields are skipped and logged,
                // and the rest of the batch continues.
                if (values[i] != null) {
                    String ids = values[i].getAsString("_data");
                    String flagIds = values[i].getAsString("is_hw_favorite");
                    String storageIds = values[i].getAsString("storage_id");

                    if (TextUtils.isEmpty(ids) || TextUtils.isEmpty(flagIds) || TextUtils.isEmpty(storageIds)) {
                        GalleryLog.debug(CLONE_TAG, "bulkinsert invalid data from clone: favoriteDataPath = " + ids
                            + ", favoriteDataFlag = " + flagIds + ", favoriteDataStorageId = " + storageIds);
                    } else {
                        ContentValues value = new ContentValues();
                        value.put("_data", ids);
                        value.put("is_hw_favorite", flagIds);
                        value.put("storage_id", storageIds);
                        db.insert("clone_backup", null, value);
                    }
                }
            }
            GalleryLog.debug(CLONE_TAG, "bulkInsert favorite data, count: " + count);
            db.setTransactionSuccessful();
        } catch (IllegalStateException e) {
            GalleryLog.debug(TAG, "bulkInsert error");
            return 0;
        } finally {
            db.endTransaction();
            Utils.closeSilently(db);
        }
        // Reports the number of supplied values, including skipped ones. For example, 100 values
        // with 3 invalid still return 100.
        return values.length;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order from the caller are ignored. The favorites cursor
        // always has the fixed columns and filter defined above.
        if (URI_MATCHER.match(uri) != FAVORITE_DATA_CODE) {
            return null;
        }
        Optional<Cursor> favoriteDataCursor = getFavoriteItemsCursor();
        Cursor tempFavoriteCursor = favoriteDataCursor.orElse(null);
        if (tempFavoriteCursor == null) {
            GalleryLog.debug(CLONE_TAG, "query favorite data cursor is null");
            return null;
        }
        // An empty result is closed and reported as null, so the client gets either a cursor with
        // rows or nothing. Ownership of a non-empty cursor passes to the caller.
        if (tempFavoriteCursor.getCount() > 0) {
            return tempFavoriteCursor;
        } else {
            Utils.closeSilently(tempFavoriteCursor);
            return null;
        }
    }

    /**
     * Builds an in-memory MatrixCursor, so the caller never holds a live database cursor. The
     * database itself is closed inside addFavoriteRow.
     */
    private synchronized Optional<Cursor> getFavoriteItemsCursor() {
        SQLiteDatabase db = getDataBase().getReadableDatabase();
        if (db == null) {
            return Optional.empty();
        }
        ArrayList<GalleryStorage> inOutStorages = GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        // The initial capacity is kept at 1 or more, so an empty storage list still gives a valid
        // set.
        HashSet<String> nonCurrentUserPaths = new HashSet<>(inOutStorages.size() == 0 ? 1 : inOutStorages.size());
        for (GalleryStorage storage : inOutStorages) {
            // Only volumes reported as not mounted for the current user are collected. Their root
            // paths are then used as prefixes to exclude items.
            if (storage != null && !storage.isMountedOnCurrentUser()) {
                nonCurrentUserPaths.add(storage.getPath());
            }
        }
        GalleryLog.debug(CLONE_TAG, "getFavoriteItemsCursor nonCurrentUserPaths size " + nonCurrentUserPaths.size());
        for (String proPath : nonCurrentUserPaths) {
            GalleryLog.info(CLONE_TAG, "non current user path:" + proPath);
        }
        MatrixCursor cursor = new MatrixCursor(FAVORITE_ITEM_COLUMNS);
        addFavoriteRow(db, cursor, nonCurrentUserPaths);
        return Optional.of(cursor);
    }

    /**
     * Copies matching gallery_media rows into the matrix cursor. On an SQLite or runtime failure
     * it logs and returns, so the caller may get only the rows added before the error.
     */
    private void addFavoriteRow(SQLiteDatabase db, MatrixCursor cursor, HashSet<String> nonCurrentUserPaths) {
        Cursor favoriteCursor = null;

        try {
            favoriteCursor = db.query("gallery_media",
                GALLERY_MEDIA_FAVORITE_DATA_PROJECTIONS, GALLERY_MEDIA_BACKUP_FAVORITE_DATA_WHERE_CLAUSE, null, null,
                null, null);
            if (favoriteCursor != null) {
                while (favoriteCursor.moveToNext()) {
                    // Column indices are looked up on each row. They come from the fixed
                    // projection, so they are the same on every iteration.
                    String favoriteDataPath = favoriteCursor.getString(favoriteCursor.getColumnIndex("_data"));
                    String favoriteDataFlag = favoriteCursor.getString(favoriteCursor.getColumnIndex("is_hw_favorite"));
                    String favoriteDataStorageId = favoriteCursor.getString(favoriteCursor.getColumnIndex("storage_id"));

                    // A row with no path is dropped, because the path is needed both for the
                    // prefix check and to identify the item on restore.
                    if (TextUtils.isEmpty(favoriteDataPath)) {
                        continue;
                    }
                    // Skip items stored on volumes that are not mounted for the current user
                    boolean needAdd = true;
                    for (String storagePath : nonCurrentUserPaths) {
                        // This is a plain string prefix test. For example, an item at
                        // /mnt/x/DCIM/a.jpg is left out when /mnt/x is in nonCurrentUserPaths.
                        if (favoriteDataPath.startsWith(storagePath)) {
                            needAdd = false;
                            break;
                        }
                    }
                    if (needAdd) {
                        cursor.addRow(new Object[]{favoriteDataPath, favoriteDataFlag, favoriteDataStorageId});
                        GalleryLog.info(CLONE_TAG, "fav data : favoriteDataPath=" + favoriteDataPath
                            + ", favoriteDataFlag=" + favoriteDataFlag + ", favoriteDataStorageId="
                            + favoriteDataStorageId);
                    }
                }
                GalleryLog.info(CLONE_TAG, "getFavoriteItemsCursor favorite count: " + cursor.getCount());
            }
        } catch (SQLiteException e) {
            GalleryLog.debug(CLONE_TAG, "query favorite data from gallery_media failed by SQLiteException");
        } catch (RuntimeException e) {
            GalleryLog.debug(CLONE_TAG, "query favorite data from gallery_media failed");
        } finally {
            // Both the source cursor and the database are closed here on success and on failure,
            // so the caller must not reuse db afterwards.
            Utils.closeSilently(favoriteCursor);
            Utils.closeSilently(db);
        }
    }

    @Override
    public Bundle call(String method,String arg,Bundle extra) {
        // Runs before any dispatch, so a caller without the read permission gets a
        // SecurityException for every method, including unknown ones.
        checkPermission();
        if (METHOD_BACKUP_QUERY.equals(method)) {
            return backupQuery(arg, extra);
        } else if (METHOD_BACKUP_RECOVER_START.equals(method)) {
            return backupRecoverStart(arg, extra).orElse(null);
        } else if (METHOD_BACKUP_RECOVER_COMPLETE.equals(method)) {
            // Recover-complete returns nothing, and unknown method names also fall through to
            // null.
            backupRecoverComplete();
        }

        return null;
    }

    /**
     * Update, delete and getType are not used by the backup flow, so they report no rows and no
     * type.
     */
    @Override
    public int update(Uri uri,ContentValues values,String selection,String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri,String selection,String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void checkPermission() {
        int myUid = Binder.getCallingUid();
        Context videoContext = getContext();
        String readPermission = getReadPermission();
        int callingPid = Binder.getCallingPid();
        // With no read permission declared for the provider, no check is made and every caller is
        // let through.
        if (readPermission == null) {
            return;
        }
        // enforcePermission throws SecurityException when the calling pid and uid lack
        // readPermission. Returning normally means the call may proceed.
        videoContext.enforcePermission(readPermission, callingPid, myUid, "Permission Denial: reading "
            + getClass().getName() + " from pid=" + Binder.getCallingPid() + ", uid=" + Binder.getCallingUid()
            + " requires " + readPermission);
    }

    private Bundle backupQuery(String arg, Bundle extra) {
        GalleryLog.debug(CLONE_TAG, "backupQuery arg = " + arg + ", extras = " + extra);
        Bundle result = new Bundle();

        // These lists are always of size one. Each holds the single URI the client should use for
        // that kind of transfer.
        ArrayList<String> openFileUriList = new ArrayList<>(ARRAY_SINGLE_ITEM_SIZE);
        openFileUriList.add(URI_PREFERENCE_FILES);

        ArrayList<String> queryUriList = new ArrayList<>(ARRAY_SINGLE_ITEM_SIZE);
        queryUriList.add(URI_FAVORITE_DATA);

        result.putInt(KEY_BACKUP_VERSION, DATA_BACKUP_VERSION);
        result.putStringArrayList(KEY_RECOVERY_FILE_URI_LIST, openFileUriList);
        result.putStringArrayList(KEY_RECOVER_FAVORITE_DATA_URI_LIST, queryUriList);
        // The same favorites list is also published as the URIs whose row count the client should
        // ask for.
        result.putStringArrayList(KEY_URI_LIST_NEED_COUNT, queryUriList);

        return result;
    }

    private Optional<Bundle> backupRecoverStart(String arg, Bundle extras) {
        if (extras == null) {
            GalleryLog.error(CLONE_TAG, "backupRecoverStart, extras is null");
            return Optional.empty();
        }
        GalleryLog.debug(CLONE_TAG, "backupRecoverStart arg = " + arg + ", extras = " + extras);
        Bundle result = new Bundle();
        boolean permitted = true;
        ArrayList<String> openFileUriList = new ArrayList<>(ARRAY_SINGLE_ITEM_SIZE);
        ArrayList<String> insertUriList = new ArrayList<>(ARRAY_SINGLE_ITEM_SIZE);
        ArrayList<String> bulkInsertUriList = new ArrayList<>(ARRAY_SINGLE_ITEM_SIZE);

        // getInt returns 0 when the key is missing, so a client that sends no version is treated
        // as version 0 and allowed.
        int clientVersion = extras.getInt(KEY_BACKUP_VERSION);
        // A newer client than DATA_BACKUP_VERSION is refused. For example, version 2 against 1
        // gives permit=false and three empty URI lists, while the keys are still present in the
        // bundle.
        if (clientVersion > DATA_BACKUP_VERSION) {
            permitted = false;
        }

        if (permitted) {
            openFileUriList.add(URI_PREFERENCE_FILES);
            insertUriList.add(URI_FAVORITE_DATA);
            bulkInsertUriList.add(URI_FAVORITE_DATA_BULK_INSERT);
        }

        result.putBoolean(KEY_RECOVERY_PERMITTED, permitted);
        result.putStringArrayList(KEY_OPEN_FILE_URI_LIST, openFileUriList);
        result.putStringArrayList(KEY_URI_LIST, insertUriList);
        result.putStringArrayList(KEY_SUPPORT_BULK_INSERT_URI_LIST, bulkInsertUriList);

        return Optional.of(result);
    }

    private void backupRecoverComplete() {
        GalleryLog.debug(TAG, "backupRecoverComplete");
        // MODE_MULTI_PROCESS makes the framework check the file on disk for changes. This lets it
        // pick up the restore file that openFile wrote directly rather than through the
        // SharedPreferences API.
        Map<String, Object> backupContentsMap = convertXmlToMap(getContext().getSharedPreferences(PREFERENCE_NAME_RESTORE,
            Context.MODE_MULTI_PROCESS));
        // If the restore file is missing or empty, the live preferences are left untouched.
        if (backupContentsMap.isEmpty()) {
            return;
        }
        setBackupPreferenceValue(backupContentsMap, PREFERENCE_NAME);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        GalleryLog.debug(TAG, "openFile, uri: " + uri + ", mode: " + mode);
        if (URI_MATCHER.match(uri) != PRES_FILES_CODE) {
            return null;
        }

        // A URI other than the preferences path, or any failure in handleFiles, results in a null
        // descriptor rather than an exception.
        return handleFiles(mode).orElse(null);
    }

    private Optional<ParcelFileDescriptor> handleFiles(String mode) {
        GalleryLog.debug(TAG, "handleFiles start");
        ParcelFileDescriptor value;

        // mode must be non-null. getFileMode calls contains on it, which would throw
        // NullPointerException otherwise.
        int fileMode = getFileMode(mode);

        try {
            // Only the exact mode "r" takes the backup path. Any other mode, such as "rw", goes to
            // the restore branch and opens the restore file.
            if (FILE_MODE_READ.equals(mode)) {
                // Rewrites the backup preferences from the live ones before the file is opened, so
                // the client reads current values. If the live preferences are empty, an existing
                // backup file is left as it was.
                prepareBackFiles();
                File backFile = new File(new File(getContext().getDataDir(), PREFERENCE_DIR_NAME),
                    PREFERENCE_FILE_NAME_BACKUP);
                if (backFile.exists()) {
                    value = ParcelFileDescriptor.open(backFile, fileMode);
                    return Optional.of(value);
                } else {
                    return Optional.empty();
                }
            } else {
                File dataFile = new File(getContext().getDataDir(), PREFERENCE_DIR_NAME);
                // Creates shared_prefs when it is missing. Failing to create it aborts the restore
                // with no descriptor.
                if (!dataFile.exists() && !dataFile.mkdirs()) {
                    GalleryLog.warning(TAG, "restore failed. folder doesn't exist and can't create "
                        + PREFERENCE_DIR_NAME);
                    return Optional.empty();
                }
                File restoreFile = new File(dataFile, PREFERENCE_FILE_NAME_RESTORE);
                // Append is checked before write, so a mode like "w+" keeps the existing restore
                // file and adds to it instead of truncating.
                if (mode.contains(FILE_MODE_APPEND)) {
                    if (!restoreFile.exists() && !restoreFile.createNewFile()) {
                        GalleryLog.warning(TAG, "restore failed. file doesn't exist and can't create new file"
                            + " in append mode");
                        return Optional.empty();
                    }
                } else if (mode.contains(FILE_MODE_WRITE)) {
                    if (restoreFile.exists()) {
                        // In plain write mode the old restore file is deleted and recreated, so
                        // every restore starts from an empty file. If the delete fails, the open
                        // is aborted.
                        if (!restoreFile.delete()) {
                            GalleryLog.debug(TAG, "restoreFile delete failed");
                            return Optional.empty();
                        }
                        GalleryLog.debug(TAG, "when restoreFile is existed. delete file and create new file: "
                            + restoreFile.createNewFile());
                    } else {
                        GalleryLog.debug(TAG, "when restoreFile doesn't exist. create new file: "
                            + restoreFile.createNewFile());
                    }
                } else {
                    GalleryLog.doNothing();
                }
                // fileMode comes only from the mode letters. A mode with neither w nor + still
                // opens the existing restore file, with flags of 0.
                value = ParcelFileDescriptor.open(restoreFile, fileMode);
            }
            return Optional.of(value);
        } catch (FileNotFoundException e) {
            GalleryFileUtils.printFileNotFountMessage(TAG, "ParcelFileDescriptor", "UNKONW");
        } catch (IOException e) {
            GalleryLog.error(TAG, "failed for io.");
        }
        return Optional.empty();
    }

    /**
     * Maps the letters in mode to ParcelFileDescriptor flags by OR-ing them. For example, "rw"
     * sets both read-only and write-only bits, which together equal MODE_READ_WRITE. "w+" gives
     * MODE_WRITE_ONLY with MODE_APPEND.
     */
    private int getFileMode(String mode) {
        int fileMode = 0;
        if (mode.contains(FILE_MODE_WRITE)) {
            fileMode |= ParcelFileDescriptor.MODE_WRITE_ONLY;
        }
        if (mode.contains(FILE_MODE_READ)) {
            fileMode |= ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if (mode.contains(FILE_MODE_APPEND)) {
            fileMode |= ParcelFileDescriptor.MODE_APPEND;
        }
        return fileMode;
    }

    /**
     * Fills the backup preferences from the live ones so that the XML file opened by handleFiles
     * reflects them.
     */
    private void prepareBackFiles() {
        GalleryLog.debug(TAG, "get values and files to backup");
        Map<String, Object> backupContentsMap = convertXmlToMap(getContext().getSharedPreferences(PREFERENCE_NAME,
            Context.MODE_PRIVATE));
        if (backupContentsMap.isEmpty()) {
            return;
        }
        setBackupPreferenceValue(backupContentsMap, PREFERENCE_NAME_BACKUP);
    }

    /**
     * Only a fixed whitelist of keys is copied, and each is copied only if its feature condition
     * holds and the stored value has the expected type. Keys outside the list are dropped. The
     * editor starts from the target file's current contents, so keys already there and not
     * overwritten stay in place.
     */
    private void setBackupPreferenceValue(Map<String, Object> backupContentsMap, String backupPreferenceName) {
        GalleryLog.debug(TAG, "set preference values into backup or restore xml file");
        SharedPreferences.Editor editor = getContext().getSharedPreferences(backupPreferenceName,
            Context.MODE_PRIVATE).edit();
        // The orientation setting is kept only on devices that support rotation, and only when it
        // is stored as a String.
        if (backupContentsMap.containsKey(KEY_VIEW_PHOTO_ORIENTATION)
            && GalleryUtils.isSupportRotation()) {
            Object o = backupContentsMap.get(KEY_VIEW_PHOTO_ORIENTATION);
            if (o instanceof String) {
                editor.putString(KEY_VIEW_PHOTO_ORIENTATION, (String) o);
            }
        }
        // The combined time-and-location flag and the separate time and location flags depend on
        // the same system property in opposite ways, so at most one of the two styles is copied.
        if (backupContentsMap.containsKey(KEY_DISPLAY_TIME_AND_LOCATION_INFO)
            && !SystemPropertiesManager.getInstance().notDisplayTimeAndLocation()) {
            Object o = backupContentsMap.get(KEY_DISPLAY_TIME_AND_LOCATION_INFO);
            if (o instanceof Boolean) {
                editor.putBoolean(KEY_DISPLAY_TIME_AND_LOCATION_INFO, (Boolean) o);
            }
        }
        if (backupContentsMap.containsKey(KEY_DISPLAY_TIME_INFO)
            && SystemPropertiesManager.getInstance().notDisplayTimeAndLocation()) {
            Object o = backupContentsMap.get(KEY_DISPLAY_TIME_INFO);
            if (o instanceof Boolean) {
                editor.putBoolean(KEY_DISPLAY_TIME_INFO, (Boolean) o);
            }
        }
        if (backupContentsMap.containsKey(KEY_DISPLAY_LOCATION_INFO)
            && SystemPropertiesManager.getInstance().notDisplayTimeAndLocation()) {
            Object o = backupContentsMap.get(KEY_DISPLAY_LOCATION_INFO);
            if (o instanceof Boolean) {
                editor.putBoolean(KEY_DISPLAY_LOCATION_INFO, (Boolean) o);
            }
        }
        // The network-use flag is carried over only when GalleryUtils.IS_CHINESE_VERSION is true.
        if (backupContentsMap.containsKey(KEY_USE_NETWORK)
            && GalleryUtils.IS_CHINESE_VERSION) {
            Object o = backupContentsMap.get(KEY_USE_NETWORK);
            if (o instanceof Boolean) {
                editor.putBoolean(KEY_USE_NETWORK, (Boolean) o);
            }
        }
        setOtherBackupPreferenceValue(backupContentsMap, editor);
        // commit writes synchronously. This matters on the backup path because handleFiles opens
        // the XML file right after this returns.
        editor.commit();
    }

    /**
     * Continues the whitelist from setBackupPreferenceValue. It returns early on a null map or
     * editor, and the caller then still commits whatever was already put.
     */
    private void setOtherBackupPreferenceValue(Map<String, Object> backupContentsMap, SharedPreferences.Editor editor) {
        if (backupContentsMap == null || editor == null){
            return;
        }
        if (backupContentsMap.containsKey(KEY_FREESHARE_SLIDE_UP)
            && SystemPropertiesManager.getInstance().isNeedPreserved()) {
            Object o = backupContentsMap.get(KEY_FREESHARE_SLIDE_UP);
            if (o instanceof Boolean) {
                editor.putBoolean(KEY_FREESHARE_SLIDE_UP, (Boolean) o);
            }
        }
        // The extension-services flag is copied unconditionally whenever it is present as a
        // Boolean.
        if (backupContentsMap.containsKey("key-extension-services")) {
            Object o = backupContentsMap.get("key-extension-services");
            if (o instanceof Boolean) {
                editor.putBoolean("key-extension-services", (Boolean) o);
            }
        }
    }

    /**
     * Copies every entry of the preferences into a new HashMap sized to the entry count. Callers
     * test and read this map instead of the SharedPreferences snapshot.
     */
    private Map<String, Object> convertXmlToMap(SharedPreferences preferences) {
        Map<String, ?> allValues = preferences.getAll();
        Map<String, Object> backupContentsMap = new HashMap<>(allValues.size());
        backupContentsMap.putAll(allValues);
        return backupContentsMap;
    }

}
