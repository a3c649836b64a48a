/*
 * Removes leftover FOV-mode JPEG files from a hidden folder on each inner and outer storage.
 * clearFovHiddenFile first pages through gallery database rows of the FOV types that are over 30
 * days old, deleting each matching hidden copy whose length differs from the row's size. It then
 * lists the hidden folder's .jpg files, splits them by the _MODIFIED.jpg suffix, and queries the
 * database by title in batches, deleting files that no returned row accepts. Before each database
 * batch, getRunningPermission checks charging, battery and screen state, and the work stops as
 * soon as that check fails.
 */
package com.huawei.gallery.fovmode;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.logutils.LogUtils;

import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * @brief used for clearing invalid fov photo in hiddenFolder
 */
public class FovPhotoClear {
    private static final String TAG = LogTags.getAppTag("FovPhotoClear");
    /**
     * Column order must stay in step with the INDEX_* constants below, which read cursor values by
     * position.
     */
    private static final String[] PROJECTIONS = new String[]{
            "_id",
            "local_media_id",
            "_data",
            "title",
            "_size",
            "sourcePath",
    };
    /**
     * Shared by the expiry query and the title lookup, so both passes only see rows of these two
     * special file types.
     */
    private static final String CLAUSE_FOV_TYPE = "(special_file_type=53 OR special_file_type=54)";
    /**
     * Names with this suffix also end with NON_SWITCHED_SUFFIX, so any check must test this suffix
     * first.
     */
    private static final String SWITCHED_SUFFIX = "_MODIFIED.jpg";
    private static final String NON_SWITCHED_SUFFIX = ".jpg";
    private static final int INDEX_ID = 0;
    private static final int INDEX_LOCAL_MEDIA_ID = 1;
    private static final int INDEX_DATA = 2;
    private static final int INDEX_TITLE = 3;
    private static final int INDEX_SIZE = 4;
    private static final int INDEX_SOURCE_PATH = 5;
    /**
     * Passing this as the count makes decorateQueryExternalFileUri omit the limit parameter.
     */
    private static final int INVALID_INDEX = -1;
    private static final int BATCH_SIZE = 100;
    /**
     * Thirty days in milliseconds; the trailing 1000L makes the product long, because
     * 2,592,000,000 would overflow an int.
     */
    private static final long EXPIRED_TIME = 30 * 24 * 60 * 60 * 1000L;

    private GalleryApp mApplication;
    private boolean mIsFullPermission;
    /**
     * Set to the current time on every expiry query, just before the cutoff is computed.
     */
    private long mLocalTime = 0L;

    /**
     * When application is null, falls back to the global context if it is a GalleryApp.
     * isFullPermission lets the cleanup run while the screen is on.
     */
    public FovPhotoClear(GalleryApp application, boolean isFullPermission) {
        mApplication = application;
        if (mApplication == null) {
            Context context = GalleryUtils.getContext();
            if (context instanceof GalleryApp) {
                mApplication = (GalleryApp) context;
            }
        }
        mIsFullPermission = isFullPermission;
    }

    /**
     * <B>clear expire fov photo and file that not match in database.</B>
     */
    public void clearFovHiddenFile() {
        // The database-driven pass runs before the folder scan, so files it deletes are already
        // gone when the lists below are built.
        clearExpiredFile();

        List<GalleryStorage> storages =
                GalleryStorageManager.getInstance().getInnerAndOuterStorage();
        ArrayList<String> switchedFiles = new ArrayList<>();
        ArrayList<String> neverSwitchedFiles = new ArrayList<>();
        for (final GalleryStorage storage : storages) {
            // The lists are reused across storages and cleared here, so names from one storage are
            // never checked against another storage's folder.
            switchedFiles.clear();
            neverSwitchedFiles.clear();
            if (storage != null && storage.getPath() != null) {
                String fovHiddenDirPath = storage.getPath() + FovModeUtils.FOV_HIDDEN_PATH;
                getAllHiddenFile(switchedFiles, neverSwitchedFiles, fovHiddenDirPath);
                clearSwitchedHiddenFile(switchedFiles, fovHiddenDirPath);
                clearNeverSwitchedHiddenFile(neverSwitchedFiles, fovHiddenDirPath);
            }
        }
    }

    /**
     * Allows work only while charging with an acceptable battery level, and only if full
     * permission was granted or the screen is off or dreaming. Every caller here passes false for
     * isInGallery.
     */
    private boolean getRunningPermission(boolean isInGallery) {
        Context context = mApplication.getAndroidContext();
        return PhoneState.isChargeIn(context, isInGallery)
                && PhoneState.isBatteryLevelOk(context, isInGallery)
                && (mIsFullPermission
                || PhoneState.isScreenOff(context, isInGallery)
                || PhoneState.isScreenDreaming(context, isInGallery));
    }

    private void getAllHiddenFile(ArrayList<String> switchedFiles,
            ArrayList<String> neverSwitchedFiles, String dirPath) {
        File fovHiddenFolder = new File(dirPath);
        if (!fovHiddenFolder.exists() || !fovHiddenFolder.isDirectory()) {
            GalleryLog.debug(TAG, "hiddenFolder not exists!");
            return;
        }
        // Keeps only regular files ending in .jpg, which includes the _MODIFIED.jpg files.
        FileFilter filesFilter = new FileFilter() {
            public boolean accept(java.io.File pathname) {
                if (pathname == null) {
                    return false;
                }
                if (pathname.isFile() && pathname.getName().endsWith(NON_SWITCHED_SUFFIX)) {
                    return true;
                }
                return false;
            }
        };

        // A null or empty listing ends the scan for this storage, leaving both lists empty.
        File[] hiddenFiles = fovHiddenFolder.listFiles(filesFilter);
        if (hiddenFiles == null || hiddenFiles.length == 0) {
            GalleryLog.debug(TAG, "hiddenFolder has no files!");
            return;
        }
        for (File hiddenFile : hiddenFiles) {
            String fileName = hiddenFile.getName();
            // For example, "IMG_1_MODIFIED.jpg" goes to switchedFiles while "IMG_1.jpg" goes to
            // neverSwitchedFiles, because the longer suffix is tested first.
            if (fileName.endsWith(SWITCHED_SUFFIX)) {
                switchedFiles.add(fileName);
            } else if (fileName.endsWith(NON_SWITCHED_SUFFIX)) {
                neverSwitchedFiles.add(fileName);
            } else {
                GalleryLog.doNothing();
            }
        }
    }

    /**
     * Pages through expired rows 100 at a time and stops on the first short page. For example, 250
     * rows give pages of 100, 100 and 50, and the 50 ends the loop. With exactly 200 rows, a third
     * query returns 0 and ends it. The permission check runs again before every page.
     */
    private void clearExpiredFile() {
        int offset = 0;
        while (true) {
            if (!getRunningPermission(false)) {
                return;
            }
            ArrayList<FovFileData> items = getExpiredFovPhotos(offset, BATCH_SIZE);
            GalleryLog.debug(TAG, "clearExpiredFile find photo count : " + items.size());
            for (FovFileData fileData : items) {
                String title = fileData.getName();
                long size = fileData.getSize();
                clearNotSwitchFile(fileData.getFilePath(), title, size);
            }
            offset += BATCH_SIZE;
            if (items.size() != BATCH_SIZE) {
                return;
            }
        }
    }

    /**
     * Rebuilds the hidden file name from the row's title. If getSuffixFromDisplayName returns a
     * suffix that occurs in the title, the part before its last occurrence is joined with that
     * suffix. If it returns an empty suffix, the whole title is joined with ".jpg", e.g. "IMG_1"
     * becomes "IMG_1.jpg". Returns true only when a file was actually deleted.
     */
    private boolean clearNotSwitchFile(String data, String title, long size) {
        String hiddenFolderPath = FovModeUtils.getFovHiddenDirPathFromFilePath(data);
        if (TextUtils.isEmpty(hiddenFolderPath) || TextUtils.isEmpty(title)) {
            return false;
        }
        String suffix = FovModeUtils.getSuffixFromDisplayName(title, true);
        String displayName = title;
        if (!TextUtils.isEmpty(suffix)) {
            int index = title.lastIndexOf(suffix);
            if (index > -1) {
                displayName = title.substring(0, index);
            }
        } else {
            suffix = NON_SWITCHED_SUFFIX;
        }

        File hiddenFile = new File(hiddenFolderPath, displayName + suffix);
        // The file is kept when it is missing or when its length equals the row's size.
        if (!hiddenFile.exists() || size == hiddenFile.length()) {
            return false;
        }
        boolean isDelete = hiddenFile.delete();
        GalleryLog.debug(TAG, "delete hidden file for : " + LogUtils.garbleFileName(title)
                + " ; result : " + isDelete);
        return isDelete;
    }

    private void clearSwitchedHiddenFile(ArrayList<String> list, String hiddenFolderPath) {
        clearHiddenFileWithoutConnect(hiddenFolderPath, list, SWITCHED_SUFFIX);
    }

    private void clearNeverSwitchedHiddenFile(ArrayList<String> neverSwitchedList,
            String hiddenFolderPath) {
        clearHiddenFileWithoutConnect(hiddenFolderPath, neverSwitchedList, NON_SWITCHED_SUFFIX);
    }

    /**
     * Works through the names in batches of up to 100. Each name is cut at the last occurrence of
     * suffix to get the title, and all titles in a batch are queried at once. For example,
     * "A_MODIFIED.jpg" with SWITCHED_SUFFIX becomes title "A", and "A_MODIFIED.jpg" is the file
     * that may be deleted.
     */
    private void clearHiddenFileWithoutConnect(String hiddenFolderPath, ArrayList<String> list,
            String suffix) {
        int listIndex = 0;
        int listSize = list.size();
        while (listIndex < listSize) {
            ArrayList<String> queryList = new ArrayList<>(BATCH_SIZE);
            // Checked once per batch, so a change in phone state stops the work before the next
            // query.
            if (!getRunningPermission(false)) {
                return;
            }
            int batchSize = 0;
            while (batchSize < BATCH_SIZE) {
                if (listIndex >= listSize) {
                    break;
                }
                String currentName = list.get(listIndex);
                // A name without the suffix still counts toward the batch of 100 but is not
                // queried.
                int index = currentName.lastIndexOf(suffix);
                if (index >= 0) {
                    queryList.add(currentName.substring(0, index));
                }
                batchSize++;
                listIndex++;
            }

            // Continuing is safe because listIndex has already advanced past this batch.
            if (queryList.size() <= 0) {
                continue;
            }
            // One placeholder per title, e.g. three titles give "title IN ( ?,?,? )", with the
            // values bound through selectionArgs.
            String selection = CLAUSE_FOV_TYPE + " AND title IN ( " +
                    TextUtils.join(",", Collections.nCopies(queryList.size(), "?")) +
                    " )";
            String[] selectionArgs = queryList.toArray(new String[queryList.size()]);
            ArrayList<FovFileData> queryResult = getExistFileInGalleryProvider(selection,
                    selectionArgs);
            for (String name : queryList) {
                if (checkMatchExistFile(queryResult, hiddenFolderPath, name, suffix)) {
                    continue;
                }
                File expiredFile = new File(hiddenFolderPath, name + suffix);
                if (!expiredFile.delete()) {
                    GalleryLog.debug(TAG, "clearSwitchedHiddenFile delete hidden file fail. file : "
                            + LogUtils.garbleFileName(name));
                }
            }
        }
    }

    /**
     * Returns false when the hidden file no longer exists, so the caller's delete attempt then
     * fails and only logs. Otherwise returns true as soon as any row accepts the file's title and
     * current length.
     */
    private boolean checkMatchExistFile(ArrayList<FovFileData> fileDataList,
            String hiddenFolderPath, String title, String suffix) {
        File hiddenFile = new File(hiddenFolderPath, title + suffix);
        if (!hiddenFile.exists()) { // file is already clean
            return false;
        }
        long size = hiddenFile.length();
        // return true if there is one match
        for (FovFileData fileData : fileDataList) {
            if (fileData.isMatch(title, size)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only title and size are used from the result, so each entry gets an empty path, and rows
     * with an empty title are dropped. The cursor is closed by try-with-resources. SQL and
     * security exceptions are not caught here.
     */
    private ArrayList<FovFileData> getExistFileInGalleryProvider(String selection,
            String[] selectionArgs) {
        ArrayList<FovFileData> results = new ArrayList<>();
        try (Cursor cursor = GalleryDatabaseUtils.query(GalleryMedia.URI, PROJECTIONS,
            selection, selectionArgs, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String title = cursor.getString(INDEX_TITLE);
                long size = cursor.getLong(INDEX_SIZE);
                if (!TextUtils.isEmpty(title)) {
                    results.add(new FovFileData(title, size, ""));
                }
            }
        }
        return results;
    }

    private ArrayList<FovFileData> getExpiredFovPhotos(int start, int count) {
        // The inner query takes one _id per (_display_name, _size) group among FOV rows, the one
        // SQLite pairs with MAX(showDateToken). The outer filter keeps those ids whose
        // showDateToken is older than now minus EXPIRED_TIME.
        String selection = "_id IN (SELECT _id FROM (SELECT _id, MAX(showDateToken) FROM "
                + "gallery_media"
                + " WHERE " + CLAUSE_FOV_TYPE
                + " GROUP BY _display_name , _size)) AND " + "(showDateToken < ";
        long time = System.currentTimeMillis();
        mLocalTime = time;
        selection += (time - EXPIRED_TIME) + ")";
        return getFovFileDataItem(start, count, selection, null);
    }

    private ArrayList<FovFileData> getFovFileDataItem(int start, int count, String selection,
            String[] selectionArgs) {
        ArrayList<FovFileData> items = new ArrayList<>();
        Cursor cursor = null;
        ContentResolver resolver = mApplication.getContentResolver();
        Uri baseUri = GalleryMedia.URI;
        // For example, start 200 and count 100 give the limit parameter "200,100".
        Uri uri = decorateQueryExternalFileUri(baseUri, start, count);
        try {
            // Unlike getExistFileInGalleryProvider, this query goes through the application's
            // ContentResolver, and security and SQL failures are logged and yield the rows read so
            // far.
            cursor = resolver.query(uri, PROJECTIONS, selection, selectionArgs, null);
            if (cursor == null) {
                GalleryLog.error(TAG, "query fail: " + uri);
                return items;
            }
            while (cursor.moveToNext()) {
                Optional<FovFileData> fileDataOptional = loadFovFileData(cursor);
                if (!fileDataOptional.isPresent()) {
                    continue;
                }
                items.add(fileDataOptional.get());
            }
        } catch (SecurityException ex) {
            GalleryLog.error(TAG, "No permission to query!");
        } catch (SQLException e) {
            GalleryLog.error(TAG, "SQLException in getFovDataItem!");
        } finally {
            Utils.closeSilently(cursor);
        }
        return items;
    }

    private Uri decorateQueryExternalFileUri(Uri baseUri, int offset, int count) {
        Uri.Builder builder = baseUri.buildUpon();
        if (count != INVALID_INDEX) {
            builder.appendQueryParameter("limit", offset + "," + count);
        }
        builder.appendQueryParameter("nonotify", "1");
        return builder.build();
    }

    /**
     * Rows with an empty title yield an empty Optional and are skipped. The path comes from _data
     * when local_media_id is positive, and from sourcePath otherwise.
     */
    private Optional<FovFileData> loadFovFileData(Cursor cursor) {
        String title = cursor.getString(INDEX_TITLE);
        if (TextUtils.isEmpty(title)) {
            return Optional.empty();
        }
        long size = cursor.getLong(INDEX_SIZE);
        String filePath = cursor.getInt(INDEX_LOCAL_MEDIA_ID) > 0 ? cursor
                .getString(INDEX_DATA) : cursor.getString(INDEX_SOURCE_PATH);
        FovFileData fileData = new FovFileData(title, size, filePath);

        return Optional.of(fileData);
    }

    /**
     * Holds the title, size and media path read from one database row.
     */
    private static class FovFileData {
        String mName;
        long mSize;
        String mFilePath;

        FovFileData(String name, long size, String filePath) {
            mName = name;
            mSize = size;
            mFilePath = filePath;
        }

        public String getName() {
            return mName;
        }

        public String getFilePath() {
            return mFilePath;
        }

        public long getSize() {
            return mSize;
        }

        boolean isMatch(String name, long size) {
            return mName.equals(name) && (size != mSize);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof FovFileData)) {
                return false;
            }

            FovFileData fileData = (FovFileData) o;
            return this.mName.equals(fileData.mName) && this.mSize == fileData.mSize;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }
}
