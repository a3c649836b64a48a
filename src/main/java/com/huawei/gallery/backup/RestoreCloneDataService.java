/*
 * Re-applies favorite flags from the clone backup table to matching gallery media rows after a
 * device clone, then deletes the backup rows that were matched. The static start methods send an
 * action intent to the shared instance. decorateMsg turns the action into a message code, and
 * handleMessage either queues the restore at once or schedules it ten seconds later. The restore
 * reads the cloned-file lists from text files and splits the backup favorites by storage id. It
 * queries current gallery paths page by page and runs three matching passes that update and delete
 * in batches of 100. mIsHasJobTodo and a stored restore time are the state shared across runs;
 * finishService must run after each restore attempt to accept new starts.
 */
package com.huawei.gallery.backup;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.service.AsyncService;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.FileInputStream;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs its handler work as an AsyncService. The static entry points always reach it through the
 * lazily built instance returned by getInstance.
 */
public class RestoreCloneDataService extends AsyncService {
    private static final String STORAGE_PREFIX = "/storage/";
    private static final String BACKUP_RESTORE_PREFERENCE = "backup_restore_preference";
    private static final String RESTORE_PICTURES_COMPLETE_TIME = "restore_pictures_complete_time";
    /**
     * Seven days in milliseconds (7*24*60*60*1000 = 604800000). Backup data older than this,
     * measured from the stored restore time, is purged instead of restored.
     */
    private static final long CLEAN_TIME_RESTORE_STRUCTURE_DATA = 7 * 24 * 60 * 60 * 1000L;

    /**
     * Sentinel stored in preferences when no restore time is recorded. It is written back after an
     * expiry purge, so the next check restarts the window.
     */
    private static final int NOT_SET_TIME = -1;
    /**
     * Codes 1000 and 1001 come from decorateMsg for the two start actions; 1003 is only posted
     * internally to run the restore itself.
     */
    private static final int MSG_DELAY_START_SERVICE = 1000;
    private static final int MSG_NOW_START_SERVICE = 1001;
    private static final int MSG_START_RESTORE_FAVORITE = 1003;
    /**
     * Ten-second delay for media-sync starts. A newer delay request replaces a pending one, so a
     * burst of requests leads to one run ten seconds after the last.
     */
    private static final int MEDIA_SYNC_START_RESTORE_DELAY = 10 * 1000;
    private static final String ACTION_DELAY_START_RESTORE = "delay_restore";
    private static final String ACTION_NOW_START_RESTORE = "now_restore";

    /**
     * One shared value set, filled once by the static block, used for every update. It only sets
     * is_hw_favorite to 1 and never clears a flag.
     */
    private static final ContentValues FAVOURITE_DATA = new ContentValues();
    static {
        FAVOURITE_DATA.put("is_hw_favorite", 1);
    }
    private static final int FAVORITE = 1;

    /**
     * Relative to the external storage directory, which readClonedFilePath prepends. The inner
     * list feeds bucket ids, and the outer list is only checked for being empty.
     */
    private static final String INNER_FILE_PATH = "/" + SystemPropertiesManager.getInstance()
            .getFolderPrefix() + "/CloudClone/pic_favorite.txt";
    private static final String OUTER_FILE_PATH = "/" + SystemPropertiesManager.getInstance()
            .getFolderPrefix() + "/CloudClone/pic_favorite_sd.txt";
    /**
     * Folder on internal storage holding copies of files cloned from a removable card. It serves
     * as a LIKE pattern in restoreFavoriteData and as a marker in getRelativePath.
     */
    private static final String CLOUD_CLONE_SDCARD_PATH = "/" + SystemPropertiesManager.getInstance()
            .getFolderPrefix() + "/CloudClone/SDCardClone";
    /**
     * The two storage ids in the list are treated as internal storage, and any other id as
     * removable storage. The gallery clauses below split rows the same way.
     */
    private static final String INNER_STORAGE_FAVORITE_DATA_WHERE_CLAUSE =
            "is_hw_favorite = '1' AND _data IS NOT NULL AND storage_id IN (0,65537)";
    private static final String OUTER_STORAGE_FAVORITE_DATA_WHERE_CLAUSE =
            "is_hw_favorite = '1' AND _data IS NOT NULL AND storage_id NOT IN (0,65537)";
    /**
     * A builder no longer than this holds no entry. Each entry is at least a comma plus two
     * quotes, three characters, so length above 2 means at least one path or id.
     */
    private static final int BUCKET_PATH_MIN_LENGTH = 2;
    private static final String DELETE_COUNT = ", deleteCount: ";
    /**
     * Serves both as the page size for gallery queries and as the most paths put in one IN list
     * per update or delete.
     */
    private static final int BATCH_COUNT = 100;
    private static final String INSIDE_STORAGE_GALLERY_DATA_WHERE_CLAUSE =
            "local_media_id > '0'  AND storage_id IN (0,65537)";
    private static final String OUTSIDE_STORAGE_GALLERY_DATA_WHERE_CLAUSE =
            "local_media_id > '0'  AND storage_id NOT IN (0,65537)";
    private static final String TAG = LogTags.getGalleryCloneTag("RestoreCloneDataService");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    private static RestoreCloneDataService sInstance;
    /**
     * Pieces used to build SQL IN lists; entries are prefixed with COMMA, and the leading comma is
     * dropped with substring(1).
     */
    private static final String QUOTA = "'";
    private static final String RIGHT_BRACKET = ")";
    private static final String COMMA = ",";
    private static final String IN = " IN (";
    private static final boolean IS_DEBUG = false;
    private static final String CLOUD_CLONE_SDCARD_FULL_PATH = Environment.getExternalStorageDirectory()
            .getPath() + CLOUD_CLONE_SDCARD_PATH;
    /**
     * Number of separators to skip to reach the relative path. For "/storage/card/DCIM/a.jpg" the
     * separators sit at 0, 8 and 13, giving "/DCIM/a.jpg".
     */
    private static final int RELATIVE_PATH_START_INDEX = 3;

    /**
     * Set on the first accepted start and cleared only by finishService. Any start arriving in
     * between, including a delay request, is dropped.
     */
    private boolean mIsHasJobTodo;

    @Override
    protected String getServiceTag() {
        return "restore Gallery structure data service thread";
    }

    public RestoreCloneDataService() {
        mIsHasJobTodo = false;
    }

    @Override
    protected void decorateMsg(final Message msg, final Intent intent, final int startId) {
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            msg.what = startId;
            msg.obj = intent;
            return;
        }
        switch (intent.getAction()) {
            case ACTION_NOW_START_RESTORE:
                msg.what = MSG_NOW_START_SERVICE;
                break;
            case ACTION_DELAY_START_RESTORE:
                msg.what = MSG_DELAY_START_SERVICE;
                break;
            default:
                break;
        }
        msg.obj = intent;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        LOG.d("schedule : RestoreCloneDataService onStartCommand");
        // A job is already queued or running, so this start is ignored rather than queued twice.
        if (mIsHasJobTodo) {
            return START_NOT_STICKY;
        }
        mIsHasJobTodo = true;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LOG.d("schedule : RestoreCloneDataService onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message == null) {
            return false;
        }
        switch (message.what) {
            case MSG_NOW_START_SERVICE:
                LOG.i("MSG_NOW_START_SERVICE");
                sendHandlerMessage(MSG_START_RESTORE_FAVORITE, 0, null);
                // Records now as the restore time, which starts the seven-day window checked by
                // isCloneDataOverTime.
                setPictureRestoreCompleteTime(this, System.currentTimeMillis());
                break;
            case MSG_DELAY_START_SERVICE:
                LOG.i("MSG_DELAY_START_SERVICE");
                // Cancels any restore already scheduled so that only the newest ten-second delay
                // counts.
                if (mServiceHandler.hasMessages(MSG_START_RESTORE_FAVORITE)) {
                    mServiceHandler.removeMessages(MSG_START_RESTORE_FAVORITE);
                }
                sendHandlerMessage(MSG_START_RESTORE_FAVORITE, MEDIA_SYNC_START_RESTORE_DELAY, null);
                break;
            case MSG_START_RESTORE_FAVORITE:
                LOG.i("MSG_START_RESTORE_FAVORITE");
                try {
                    // An empty backup table means nothing is left to restore, and no further work
                    // is done.
                    if (isCloneBackupDataLeft()) {
                        restoreFavoriteData();
                    }
                } catch (SecurityException e) {
                    LOG.e("handle MSG_START_RESTORE_FAVORITE SecurityException");
                } catch (Exception e) {
                    LOG.e("handle MSG_START_RESTORE_FAVORITE Exception");
                } finally {
                    finishService();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void finishService() {
        mIsHasJobTodo = false;
        stopSelf();
    }

    /**
     * Every early return leaves the remaining backup rows in place for a later run, except the
     * expiry branch, which deletes all of them. Each set is derived from the previous one, so the
     * queries run in this order.
     */
    private void restoreFavoriteData() {
        if (isCloneDataOverTime(this)) {
            GalleryDatabaseUtils.delete(getContentResolver(), CloneBackupData.URI, null, null);
            setPictureRestoreCompleteTime(this, NOT_SET_TIME);
            return;
        }
        final Set<String> innerClonedFilePaths = readClonedFilePath(INNER_FILE_PATH);
        final Set<String> outerClonedFilePaths = readClonedFilePath(OUTER_FILE_PATH);
        // Inner cloned files are reduced to the bucket ids of their parent folders to narrow the
        // inner gallery query. The outer list only takes part in the emptiness check.
        final Set<Integer> innerClonedBucketIds = getBucketIds(innerClonedFilePaths);
        if (innerClonedBucketIds.size() <= 0 && outerClonedFilePaths.size() <= 0) {
            LOG.d("cloned file path is empty, no restore fav data");
            return;
        }
        LOG.d("innerClonedFiles size: " + innerClonedFilePaths.size() +
                ", outerClonedFiles size: " + outerClonedFilePaths.size() +
                ", innerClonedBucketIds size: " + innerClonedBucketIds.size());
        final Set<String> innerClonedFavoritePaths = getClonedFavoriteData(false);
        final Set<String> outerClonedFavoritePaths = getClonedFavoriteData(true);
        if (innerClonedFavoritePaths.size() <= 0 && outerClonedFavoritePaths.size() <= 0) {
            LOG.d("cloned fav data is empty, no restore fav data");
            return;
        }
        LOG.d("innerClonedFavoritePaths size: " + innerClonedFavoritePaths.size() +
                ", outerClonedFavoritePaths size: " + outerClonedFavoritePaths.size());
        printFavoritePaths(innerClonedFavoritePaths, outerClonedFavoritePaths);
        // With no bucket ids, getBucketIdWhereClause returns an empty string and the query covers
        // every inner-storage row.
        final Set<String> innerFilePaths = getInnerStorageFilePath(getBucketIdWhereClause(innerClonedBucketIds));
        final Set<String> outerFilePaths = getOuterStorageFilePath();
        // Inner rows lying under the SDCardClone folder are gathered separately so that outer
        // favorites can be matched against those copies.
        final Set<String> innerSdCardClonePaths = getInnerStorageFilePath(
                " AND _data like '%" + CLOUD_CLONE_SDCARD_PATH + "%'");
        if (innerFilePaths.size() <= 0 && outerFilePaths.size() <= 0 && innerSdCardClonePaths.size() <= 0) {
            LOG.d("cloned files data is empty, no restore fav data");
            return;
        }
        LOG.d("innerFilePaths size: " + innerFilePaths.size() +
                ", outerFilePaths size: " + outerFilePaths.size() +
                ", innerSdCardClonePaths size: " + innerSdCardClonePaths.size());
        printFilePaths(innerFilePaths, outerFilePaths, innerSdCardClonePaths);
        // Three passes run in turn. The first matches inner favorites by exact path, and the
        // second matches outer favorites by relative path on the current card. The third matches
        // outer favorites against their copies under SDCardClone; it reuses the in-memory outer
        // set even after the second pass has deleted matched rows.
        restoreClonedFavoriteData(innerFilePaths, innerClonedFavoritePaths);
        restoreOuterClonedFavoriteData(outerFilePaths, outerClonedFavoritePaths);
        restoreInnerCloudCloneFavoriteData(innerSdCardClonePaths, outerClonedFavoritePaths);
    }

    /**
     * Paths are identical on both sides, so one IN list serves both the favorite update and the
     * backup delete. A batch is flushed at 100 matches or at the last favorite. For example, 250
     * favorites with 120 matches flush at the 100th match and then at the last element with 20.
     */
    private void restoreClonedFavoriteData(final Set<String> filePaths,
            final Set<String> clonedFavoritePaths) {
        if (filePaths == null || filePaths.isEmpty()
                || clonedFavoritePaths == null || clonedFavoritePaths.isEmpty()) {
            return;
        }
        StringBuffer pathBuilder = new StringBuffer();
        int i = 0;
        int batchCount = 0;
        for (String path : clonedFavoritePaths) {
            i++;
            if (!TextUtils.isEmpty(path) && filePaths.contains(path)) {
                batchCount++;
                pathBuilder.append(COMMA).append(DatabaseUtils.sqlEscapeString(path));
            }
            if (batchCount >= BATCH_COUNT || i == clonedFavoritePaths.size()) {
                // Skips the database calls when the batch gathered no match, such as a final
                // element with an empty builder.
                if (pathBuilder.length() > BUCKET_PATH_MIN_LENGTH) {
                    int updateCount = GalleryDatabaseUtils.update(getContentResolver(),
                            GalleryMedia.URI, FAVOURITE_DATA,
                            "_data" + IN + pathBuilder.substring(1) + RIGHT_BRACKET, null);
                    int deleteCount = GalleryDatabaseUtils.delete(getContentResolver(),
                            CloneBackupData.URI,
                            "_data" + IN + pathBuilder.substring(1) + RIGHT_BRACKET, null);
                    LOG.i("restoreClonedFavoriteData update count: " + updateCount +
                            DELETE_COUNT + deleteCount);
                    pathBuilder.setLength(0);
                }
                batchCount = 0;
            }
        }
    }

    /**
     * The current card root is taken from the first gallery path that yields one, and every
     * matched favorite is moved under that single root. For example, cloned
     * "/storage/old/DCIM/a.jpg" and current "/storage/new/DCIM/a.jpg" share "/DCIM/a.jpg". The new
     * path gets the flag, and the old backup row is deleted.
     */
    private void restoreOuterClonedFavoriteData(final Set<String> newFilePaths,
            final Set<String> clonedFavoritePaths) {
        if (newFilePaths == null || newFilePaths.isEmpty()
                || clonedFavoritePaths == null || clonedFavoritePaths.isEmpty()) {
            return;
        }
        final Set<String> newRelativePaths = new HashSet<String>(newFilePaths.size());
        String currentOuterRootPath = "";
        for (String filePath : newFilePaths) {
            newRelativePaths.add(getRelativePath(filePath));
            if (TextUtils.isEmpty(currentOuterRootPath)) {
                currentOuterRootPath = getOuterStorageRootPath(filePath);
            }
        }
        LOG.i("file relative path count: " + newRelativePaths.size());
        LOG.i("currentOuterRootPath: " + currentOuterRootPath);
        StringBuffer newPathBuilder = new StringBuffer();
        StringBuffer clonedPathBuilder = new StringBuffer();
        int i = 0;
        int batchCount = 0;
        for (String path : clonedFavoritePaths) {
            i++;
            String clonedOuterRootPath = "";
            String clonedRelativePath = "";

            if (! TextUtils.isEmpty(path)) {
                clonedOuterRootPath = getOuterStorageRootPath(path);
                clonedRelativePath = getRelativePath(path);
            }
            if (!TextUtils.isEmpty(clonedOuterRootPath) && !TextUtils.isEmpty(clonedRelativePath)
                    && newRelativePaths.contains(clonedRelativePath)) {
                batchCount++;
                String newPath = concatAbsouteStoragePath(currentOuterRootPath,
                        clonedRelativePath);
                newPathBuilder.append(COMMA).append(DatabaseUtils.sqlEscapeString(newPath));
                String clonedPath = concatAbsouteStoragePath(clonedOuterRootPath, clonedRelativePath);
                clonedPathBuilder.append(COMMA).append(DatabaseUtils.sqlEscapeString(clonedPath));
            }
            // Flushes on every 100 matches or on the last favorite. updateFavouriteData also
            // resets both builders, which the next batch relies on.
            if (batchCount >= BATCH_COUNT || i == clonedFavoritePaths.size()) {
                updateFavouriteData(newPathBuilder, clonedPathBuilder);
                batchCount = 0;
            }
        }
    }

    /**
     * The update and the delete are each guarded on their own builder, so an empty list never
     * reaches the provider as "IN ()".
     */
    private void updateFavouriteData(StringBuffer newPathBuilder, StringBuffer clonedPathBuilder) {
        int updateCount = 0;
        int deleteCount = 0;
        if (newPathBuilder.length() > BUCKET_PATH_MIN_LENGTH) {
            updateCount = GalleryDatabaseUtils.update(getContentResolver(),
                    GalleryMedia.URI, FAVOURITE_DATA,
                    "_data" + IN + newPathBuilder.substring(1) + RIGHT_BRACKET, null);
        }
        if (clonedPathBuilder.length() > BUCKET_PATH_MIN_LENGTH) {
            deleteCount = GalleryDatabaseUtils.delete(getContentResolver(),
                    CloneBackupData.URI,
                    "_data" + IN + clonedPathBuilder.substring(1) + RIGHT_BRACKET, null);
        }
        LOG.i("restoreOuterClonedFavoriteData update count: " + updateCount +
                DELETE_COUNT + deleteCount);
        newPathBuilder.setLength(0);
        clonedPathBuilder.setLength(0);
    }

    /**
     * Maps each outer favorite onto its copy under SDCardClone. For example,
     * "/storage/card/DCIM/a.jpg" gives "/DCIM/a.jpg", the flag is set on the SDCardClone full path
     * plus "/DCIM/a.jpg", and the original backup row is deleted.
     */
    private void restoreInnerCloudCloneFavoriteData(final Set<String> sdcardClonePaths,
            final Set<String> clonedFavoritePaths) {
        if (sdcardClonePaths == null || sdcardClonePaths.size() <= 0) {
            return;
        }
        // getRelativePath strips everything up to the SDCardClone marker, so these relative paths
        // line up with those taken from the card paths.
        final List<String> sdcardCloneRelativePaths = getPathList(sdcardClonePaths);
        LOG.i("sdcardCloneRelativePaths count: " + sdcardCloneRelativePaths.size());
        StringBuffer newPathBuilder = new StringBuffer();
        StringBuffer clonedPathBuilder = new StringBuffer();
        int i = 0;
        int batchCount = 0;
        for (String path : clonedFavoritePaths) {
            i++;
            String clonedRelativePath = "";
            String newPath = "";

            if (!TextUtils.isEmpty(path)) {
                clonedRelativePath = getRelativePath(path);
            }
            if (!TextUtils.isEmpty(clonedRelativePath)) {
                newPath = concatAbsouteStoragePath(CLOUD_CLONE_SDCARD_FULL_PATH,
                        clonedRelativePath);
            }
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(newPath)
                    && sdcardCloneRelativePaths.contains(clonedRelativePath)) {
                batchCount++;
                newPathBuilder.append(COMMA).append(DatabaseUtils.sqlEscapeString(newPath));
                clonedPathBuilder.append(COMMA).append(DatabaseUtils.sqlEscapeString(path));
            }
            if (batchCount >= BATCH_COUNT || i == clonedFavoritePaths.size()) {
                int updateCount = 0;
                int deleteCount = 0;
                if (newPathBuilder.length() > BUCKET_PATH_MIN_LENGTH) {
                    updateCount = GalleryDatabaseUtils.update(getContentResolver(),
                            GalleryMedia.URI, FAVOURITE_DATA,
                            "_data" + IN + newPathBuilder.substring(1) + RIGHT_BRACKET, null);
                }
                if (clonedPathBuilder.length() > BUCKET_PATH_MIN_LENGTH) {
                    deleteCount = GalleryDatabaseUtils.delete(getContentResolver(),
                            CloneBackupData.URI,
                            "_data" + IN + clonedPathBuilder.substring(1) + RIGHT_BRACKET, null);
                }
                LOG.i("restoreOuterClonedFavoriteData update count: " + updateCount +
                        DELETE_COUNT + deleteCount);
                newPathBuilder.setLength(0);
                clonedPathBuilder.setLength(0);
                batchCount = 0;
            }
        }
    }

    /**
     * Keeps order and duplicates. A path outside /storage/ becomes an empty string, which never
     * matches because empty cloned relative paths are skipped.
     */
    private List<String> getPathList(final Set<String> pathSet) {
        final List<String> result = new ArrayList<String>(pathSet.size());
        for (String path : pathSet) {
            result.add(getRelativePath(path));
        }
        return result;
    }

    /**
     * The where clause excludes null paths. Any query failure is swallowed, and the set collected
     * so far, possibly empty, is returned.
     */
    private Set<String> getClonedFavoriteData(final boolean isOuter) {
        final Set<String> finalResult = new HashSet<String>();
        final String selection = isOuter ? OUTER_STORAGE_FAVORITE_DATA_WHERE_CLAUSE
                : INNER_STORAGE_FAVORITE_DATA_WHERE_CLAUSE;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(CloneBackupData.URI,
                    new String[]{ "_data" }, selection, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    finalResult.add(cursor.getString(
                            cursor.getColumnIndex("_data")));
                }
            }
        } catch (SQLiteException sqlException) {
            LOG.d("query clone favorite data, SQLiteException");
        } catch (Exception e) {
            LOG.d("query clone favorite data, Exception");
        } finally {
            Utils.closeSilently(cursor);
        }
        return finalResult;
    }

    /**
     * For the ids {12, 34} this yields " AND bucket_id IN ('12','34')", in set iteration order.
     * The leading space is needed because the text is appended to another clause.
     */
    private String getBucketIdWhereClause(final Set<Integer> bucketIdSet) {
        String finalResult = "";
        if (bucketIdSet != null && !bucketIdSet.isEmpty()) {
            StringBuffer bucketIdBuilder = new StringBuffer();
            for (Integer bucketId : bucketIdSet) {
                bucketIdBuilder.append(COMMA).append(QUOTA).append(bucketId).append(QUOTA);
            }
            if (bucketIdBuilder.length() <= BUCKET_PATH_MIN_LENGTH) {
                return finalResult;
            }
            finalResult = " AND bucket_id" + IN + bucketIdBuilder.substring(1) + RIGHT_BRACKET;
        }
        return finalResult;
    }

    /**
     * Pages 100 rows at a time until a page returns fewer. For example, 250 rows take pages of
     * 100, 100 and 50; exactly 200 rows need a third, empty query. A failed query returns an empty
     * page and ends the loop.
     */
    private Set<String> getInnerStorageFilePath(final String extraCondition) {
        boolean moreData = false;
        int offset = 0;
        Set<String> filePathSet = new HashSet<String>();
        final String selection = INSIDE_STORAGE_GALLERY_DATA_WHERE_CLAUSE +
                ((TextUtils.isEmpty(extraCondition)) ? "" : extraCondition);
        while (!moreData) {
            Set<String> result = getStorageFilePath(selection,
                    offset,  BATCH_COUNT);
            offset += BATCH_COUNT;
            filePathSet.addAll(result);
            if (result.size() < BATCH_COUNT) {
                moreData = true;
            }
        }
        return filePathSet;
    }

    private Set<String> getStorageFilePath(String selection, final int offset,
            final int limit) {
        // The page is passed as the text "offset,limit", for example "200,100" for the third page.
        final Uri uri = GalleryMedia.URI.buildUpon()
                .appendQueryParameter("limit", offset + "," + limit).build();
        Set<String> finalResult = new HashSet<String>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri,
                    new String[]{ "_data" }, selection, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    finalResult.add(cursor.getString(0));
                }
            }
        } catch (SQLiteException sqlException) {
            LOG.d("query file path, SQLiteException");
        } catch (Exception e) {
            LOG.d("query file path, Exception");
        } finally {
            Utils.closeSilently(cursor);
        }
        return finalResult;
    }

    /**
     * Same paging as getInnerStorageFilePath, limited to non-internal storage ids and with no
     * extra condition.
     */
    private Set<String> getOuterStorageFilePath() {
        boolean moreData = false;
        int offset = 0;
        Set<String> filePathSet = new HashSet<String>();
        while (!moreData) {
            Set<String> result = getStorageFilePath(
                    OUTSIDE_STORAGE_GALLERY_DATA_WHERE_CLAUSE, offset, BATCH_COUNT);
            offset += BATCH_COUNT;
            filePathSet.addAll(result);
            if (result.size() < BATCH_COUNT) {
                moreData = true;
            }
        }
        return filePathSet;
    }

    private Set<Integer> getBucketIds(final Set<String> filePaths) {
        final Set<Integer> finalResult = new HashSet<Integer>();
        if (filePaths == null || filePaths.isEmpty()) {
            return finalResult;
        }
        for (String filePath : filePaths) {
            if (TextUtils.isEmpty(filePath)) {
                continue;
            }
            // Paths outside /storage/ give an empty parent. A bucket id of 0 is skipped so it
            // never enters the IN list.
            final int bucketId = GalleryUtils.getBucketId(getParentPath(filePath));
            if (bucketId != 0) {
                finalResult.add(bucketId);
            }
        }
        return finalResult;
    }

    /**
     * No separator is inserted; getRelativePath always returns text starting with "/" or empty,
     * and an empty part returns an empty path.
     */
    private String concatAbsouteStoragePath(String rootPath, String relativePath) {
        if (TextUtils.isEmpty(rootPath) || TextUtils.isEmpty(relativePath)) {
            LOG.w("one of path is empty: " + rootPath + ", " + relativePath);
            return "";
        }
        return rootPath.concat(relativePath);
    }

    /**
     * For "/storage/card/DCIM/a.jpg" this returns "/storage/card". A path with no separator after
     * the volume name, such as "/storage/card", returns empty.
     */
    private String getOuterStorageRootPath(String path) {
        if (TextUtils.isEmpty(path) || !path.startsWith(STORAGE_PREFIX)) {
            LOG.w("get outer root path fail: " + path);
            return "";
        }
        int startIndex = STORAGE_PREFIX.length();
        int endIndex = path.indexOf(File.separator, startIndex);
        if (endIndex <= 0) {
            LOG.w("'/' not found after '/storage/'");
            return "";
        }
        return path.substring(0, endIndex);
    }

    private String getRelativePath(String path) {
        if (TextUtils.isEmpty(path) || !path.startsWith(STORAGE_PREFIX)) {
            LOG.w("get relative path fail: " + path);
            return "";
        }
        final String sdcardClonePrefix = CLOUD_CLONE_SDCARD_PATH;
        // Paths under the SDCardClone folder are cut just after the marker, so a copy there and
        // its card original give the same relative path.
        int pos = path.indexOf(sdcardClonePrefix);
        if (pos > 0) {
            return path.substring(pos + sdcardClonePrefix.length());
        }
        // Locate the third separator, the one that follows the volume name.
        int startIndex = 0;
        int searchFrom = 0;
        for (int i = 0; i < RELATIVE_PATH_START_INDEX; i++) {
            startIndex = path.indexOf(File.separator, searchFrom);
            searchFrom = startIndex + 1;
        }
        // Only the third search can fail, since any path reaching this point starts with
        // "/storage/" and holds the first two separators.
        if (startIndex < 0) {
            LOG.w("invalid stasrt index");
            return "";
        }
        return path.substring(startIndex);
    }

    private String getParentPath(String path) {
        if (TextUtils.isEmpty(path) || !path.startsWith(STORAGE_PREFIX)) {
            LOG.w("get parent path fail: " + path);
            return "";
        }
        // Returns the path itself when isDirectory reports true, and its parent otherwise.
        File file = new File(path);
        if (file.isDirectory()) {
            return file.getPath();
        }
        return file.getParent();
    }

    private Set<String> readClonedFilePath(String filePath) {
        Set<String> finalResult = new HashSet<String>();
        if (TextUtils.isEmpty(filePath)) {
            return finalResult;
        }
        String cloneFilePath = Environment.getExternalStorageDirectory()
                .getPath().concat(filePath);
        if (TextUtils.isEmpty(cloneFilePath)) {
            return finalResult;
        }
        FileInputStream filein = null;
        BufferedReader br = null;
        try {
            File fileInfo = new File(cloneFilePath);
            if (!fileInfo.isFile() || !fileInfo.exists() || !fileInfo.canRead()) {
                return finalResult;
            }
            filein = new FileInputStream(fileInfo);
            br = new BufferedReader(new InputStreamReader(filein, Charset.forName("UTF-8")));
            String line;
            // Keeps the text before the first comma on each line. A line holding only a comma
            // splits into an empty array and is skipped. A missing or unreadable file, or any read
            // error, returns the paths gathered so far.
            while ((line = br.readLine()) != null) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                String[] tempStrings = line.split(COMMA);
                if (tempStrings.length < 1 || tempStrings[0] == null) {
                    continue;
                }
                finalResult.add(tempStrings[0]);
            }
        } catch (FileNotFoundException fileException) {
            LOG.e("read cloned file path failed for wrong fileInfo.");
        } catch (IOException e) {
            LOG.e("read cloned file path failed for IOException");
        } catch (Exception e) {
            LOG.e("read cloned file path failed ");
        } finally {
            Utils.closeSilently(filein);
            Utils.closeSilently(br);
        }
        return finalResult;
    }

    /**
     * The first check with no stored time records now and returns false, starting the window. For
     * example, a restore time T checked at T plus eight days gives true, while exactly seven days
     * gives false because the test is strict.
     */
    private boolean isCloneDataOverTime(Context context) {
        long restoreTime = SharePreferenceUtils.getLong(context,
                BACKUP_RESTORE_PREFERENCE, RESTORE_PICTURES_COMPLETE_TIME, NOT_SET_TIME);
        if (restoreTime == NOT_SET_TIME) {
            LOG.i("restore time is null, set current time as restore time");
            setPictureRestoreCompleteTime(context, System.currentTimeMillis());
            return false;
        }
        boolean isOverTime = System.currentTimeMillis() - restoreTime
                > CLEAN_TIME_RESTORE_STRUCTURE_DATA;
        if (isOverTime) {
            LOG.i("clone data over time, restore time = " + restoreTime //NOPMD
                    + ", current = " + System.currentTimeMillis());
        }
        return isOverTime;
    }

    private void setPictureRestoreCompleteTime(Context context, long restoreTime) {
        SharePreferenceUtils.putLong(context,
                BACKUP_RESTORE_PREFERENCE, RESTORE_PICTURES_COMPLETE_TIME, restoreTime);
        LOG.i("save pictures restore complete time " + restoreTime);
    }

    /**
     * Reads through the context from GalleryUtils rather than this service. A null context counts
     * as zero rows, so no restore runs.
     */
    private int queryCloneBackupDataCount() {
        Context context = GalleryUtils.getContext();
        if (context == null) {
            return 0;
        }
        return GalleryDatabaseUtils.queryCount(context.getContentResolver(),
                CloneBackupData.URI, null, null);
    }

    private boolean isCloneBackupDataLeft() {
        final int backUpCount = queryCloneBackupDataCount();
        LOG.i("clone back up left count " + backUpCount);
        return backUpCount > 0;
    }

    private void printFilePaths(final Set<String> filePaths, final Set<String> outerFilePaths,
            final Set<String> sdcardClonePaths) {
    }

    private void printFavoritePaths(final Set<String> innerFavoritePaths,
            final Set<String> outerFavoritePaths) {
    }

    /**
     * A null context does nothing. Otherwise the context only names the target class, and the
     * intent goes to the shared instance's startAsyncService.
     */
    private static void startRestoreCloneDataService(final Context context,
            final String action) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setClass(context, RestoreCloneDataService.class);
        RestoreCloneDataService.getInstance().startAsyncService(intent);
    }

    public static void startRestoreBackupData(Context context) {
        LOG.i("startRestoreBackupData from clone finish");
        startRestoreCloneDataService(context, ACTION_NOW_START_RESTORE);
    }

    /**
     * Does nothing when ProductShape.isHomeVision returns true. Otherwise the restore is scheduled
     * after the ten-second delay.
     */
    public static void delayStartRestoreBackupData(Context context) {
        if (ProductShape.isHomeVision()) {
            return;
        }
        LOG.i("startRestoreBackupData from media sync");
        startRestoreCloneDataService(context, ACTION_DELAY_START_RESTORE);
    }

    /**
     * Synchronized so concurrent callers share one lazily constructed instance, built directly
     * with new.
     */
    public synchronized static AsyncService getInstance() {
        if (sInstance == null) {
            sInstance = new RestoreCloneDataService();
        }
        return sInstance;
    }
}
