/*
 * Finds and removes local copies of gallery media that are already kept elsewhere, and reports
 * their total size. Every query goes to the gallery_media path of the merged media URI and keeps
 * only rows whose date taken or hot value is below a cutoff of now minus
 * LOCAL_FILE_PERSIST_DURATION. queryNeedCleanRoom sums the sizes and queryNeedCleanLocalFiles
 * lists the paths of synced items. evaluateNeedCleanPictures picks a where clause from the cloud
 * and smart-store sync switches and returns both the size and the paths. cleanLocalFiles then
 * deletes a list of paths from MediaStore in batches while reporting progress.
 */
package com.huawei.gallery.app;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataAboutVideo;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.DataUtils;

import java.util.ArrayList;
import java.util.Optional;

public class LocalFileCleaner {

    private static final MyPrinter LOG = new MyPrinter(LogTags.getLocalCleanTag("LocalFileCleaner"));

    private static final String TAG = LogTags.getLocalCleanTag("LocalFileCleaner");

    private static final String EMPTY_MEDIA_ID = "-1";

    private static final long LOCAL_FILE_PERSIST_DURATION = 2592000000L; // 30 days

    /**
     * Used when only cloud photo sync is on: synced items whose local_media_id is neither -1 nor
     * -4, outside the listed recycle flags, not favourites, on storage 65537, with a non-zero
     * hot_value below the bound cutoff.
     */
    private static final String CLOUD_FILE_CLEAN_WHERE_CLAUSE = PhotoShareUtils.SYNCED_ITEM_CLAUSE
            + " AND local_media_id != -1 AND local_media_id != -4"
            + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)"
            + " AND  (is_hw_favorite = 0 OR is_hw_favorite IS NULL)  AND (storage_id = 65537)"
            + " AND hot_value < ? AND hot_value != 0";

    /**
     * The album condition matches relative_bucket_id against gallery_album rows with the given
     * upload flags; this clause takes items that are both cloud-synced and carry an hdc id, in
     * albums with both flags set.
     */
    private static final String ALL_SYNC_WHERE_CLAUSE = "((" + PhotoShareUtils.SYNCED_ITEM_CLAUSE
            + " AND hdc_unique_id > 0) AND "
            + getSyncAlbumWhereClause(true, true) + ")";

    /**
     * For albums with neither flag set, an item qualifies if it is cloud-synced or has an hdc id.
     */
    private static final String ALL_NOT_SYNC_WHERE_CLAUSE = "((" + PhotoShareUtils.SYNCED_ITEM_CLAUSE
            + " OR hdc_unique_id > 0) AND "
            + getSyncAlbumWhereClause(false, false) + ")";

    private static final String ONLY_CLOUD_SYNC_WHERE_CLAUSE = "((" + PhotoShareUtils.SYNCED_ITEM_CLAUSE
            + ") AND " + getSyncAlbumWhereClause(true, false) + ")";

    private static final String ONLY_HDC_SYNC_WHERE_CLAUSE = "(("
            + "hdc_unique_id > 0) AND "
            + getSyncAlbumWhereClause(false, true) + ")";

    /**
     * With both switches on, an item qualifies through any of the four album-flag combinations,
     * each requiring the matching kind of sync, plus the same shared filters as the single-switch
     * clauses.
     */
    private static final String CLOUD_AND_HDC_FILE_CLEAN_WHERE_CLAUSE = "( "
            + ALL_SYNC_WHERE_CLAUSE + " OR " + ALL_NOT_SYNC_WHERE_CLAUSE
            + " OR " + ONLY_CLOUD_SYNC_WHERE_CLAUSE + " OR " + ONLY_HDC_SYNC_WHERE_CLAUSE
            + " ) AND local_media_id != -1 AND local_media_id != -4"
            + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)"
            + " AND  (is_hw_favorite = 0 OR is_hw_favorite IS NULL)  AND (storage_id = 65537)"
            + " AND hot_value < ? AND hot_value != 0";

    private static final String HDC_FILE_CLEAN_WHERE_CLAUSE = "hdc_unique_id > 0"
            + " AND local_media_id != -1 AND local_media_id != -4"
            + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)"
            + " AND  (is_hw_favorite = 0 OR is_hw_favorite IS NULL)  AND (storage_id = 65537)"
            + " AND hot_value < ? AND hot_value != 0";

    /**
     * Number of paths removed per MediaStore delete call.
     */
    private static final int BATCH_NUM = 10;

    private static final String DATETAKEN_ASC_ORDER = "datetaken ASC";

    private static final String HOT_VALUE_ASC_ORDER = "hot_value ASC";

    private static final String[] PROJECTIONS = new String[]{
            "_data",
            "_size"
    };

    private static final Uri URI = MergedMedia.URI.buildUpon().appendPath("gallery_media").build();

    /**
     * Binds two args: the datetaken cutoff and EMPTY_MEDIA_ID, which excludes rows whose
     * local_media_id is -1. Unlike the evaluate clauses, it has no favourite or hot_value filter.
     */
    private static final String NEED_CLEAN_WHERE_CLAUSE =
            "datetaken < ? AND (local_media_id != ? AND "
            + PhotoShareUtils.SYNCED_ITEM_CLAUSE
            + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL))"
            + " AND (storage_id = 65537)";

    private LocalFileCleaner() {
    }

    public static long queryNeedCleanRoom(Context context) {
        if (context == null) {
            GalleryLog.error(TAG, "context is null");
            return 0L;
        }
        long needCleanSize = 0;

        Cursor cursor = null;
        long filterDate = System.currentTimeMillis();
        try {
            cursor = context.getContentResolver().query(URI,
                    new String[] { "SUM(_size)" },
                    NEED_CLEAN_WHERE_CLAUSE,
                    new String[] { String.valueOf(filterDate - LOCAL_FILE_PERSIST_DURATION), EMPTY_MEDIA_ID },
                    null);
            // A missing cursor or an empty result leaves the size at 0, and so does a query
            // failure caught below.
            if (cursor != null && cursor.moveToNext()) {
                needCleanSize = cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            LOG.e("fail to query total size of need clean files:" + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        return needCleanSize;
    }

    public static ArrayList<String> queryNeedCleanLocalFiles(Context context) {
        if (context == null) {
            GalleryLog.error(TAG, "context is null");
            return new ArrayList<>(0);
        }
        ArrayList<String> needCleanFiles = new ArrayList<>();
        Cursor cursor = null;
        try {
            long filterDate = System.currentTimeMillis();
            // Rows come oldest first by datetaken; a failure partway through the read still
            // returns the paths read so far.
            cursor = context.getContentResolver().query(URI,
                    new String[] { "_data" },
                    NEED_CLEAN_WHERE_CLAUSE,
                    new String[]{String.valueOf(filterDate - LOCAL_FILE_PERSIST_DURATION),
                            EMPTY_MEDIA_ID},
                    DATETAKEN_ASC_ORDER);
            if (cursor == null) {
                return needCleanFiles;
            }
            while (cursor.moveToNext()) {
                needCleanFiles.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            LOG.e("query to be cleaned file fail: " + e.getMessage());
        } finally {
            Utils.closeSilently(cursor);
        }
        return needCleanFiles;
    }

    public static void cleanLocalFiles(LocalCleanDialog.ProgressUpdateCallbacks callbacks,
            ArrayList<String> needCleanFiles) {
        if (callbacks == null || needCleanFiles == null) {
            GalleryLog.error(TAG, "input is null");
            return;
        }
        Context context = GalleryUtils.getContext();
        if (context == null) {
            return;
        }
        // The video report runs before any deletion starts.
        ReportToBigDataAboutVideo.queryNeedCleanLocalVideos(context);
        int filesCount = needCleanFiles.size();
        // Example: 25 paths give batches starting at 0, 10 and 20 with 10, 10 and 5 paths, and
        // progress is reported as 0.4, 0.8 and 1.0. An empty list skips the loop and only calls
        // onProgressDone.
        for (int i = 0; i < filesCount; i += BATCH_NUM) {
            StringBuffer needCleanSelectionBuffer = new StringBuffer();
            ArrayList<String> needCleanSelectionArgs = new ArrayList<>();
            for (int j = i; j < i + BATCH_NUM && j < filesCount; j++) {
                // file paths are bound as arguments instead of being quoted into the SQL
                needCleanSelectionBuffer.append(",").append("?");
                needCleanSelectionArgs.add(needCleanFiles.get(j));
            }
            if (needCleanSelectionBuffer.length() > 0) {
                // substring(1) drops the leading comma, turning ",?,?,?" into "?,?,?" for three
                // paths.
                String needCleanSelection = needCleanSelectionBuffer.substring(1);
                // A batch that deletes nothing is only logged; progress still advances and the
                // later batches still run.
                if (GalleryDatabaseUtils.delete(context.getContentResolver(),
                        DataUtils.EXTERNAL_MEDIA_FILE_DELETE_URI,
                        "_data in (" + needCleanSelection + ")",
                        needCleanSelectionArgs.toArray(new String[0])) == 0) {
                    LOG.e("fail to delete file from MediaStore:" + needCleanSelectionArgs);
                }
            }
            int processedNums = (i + BATCH_NUM) > filesCount ? filesCount : i + BATCH_NUM;
            callbacks.onProgressUpdate((double) (processedNums) / filesCount);
            LOG.d("local clean progress " + processedNums + "/" + filesCount);
        }
        callbacks.onProgressDone();
    }

    /**
     * Evaluate the total file size of the clear file which can be cleaned.
     * @return CleanFileInfo object which stores the total file size and the file paths.
     */
    public static synchronized Optional<CleanFileInfo> evaluateNeedCleanPictures(Context context) {
        if (context == null) {
            GalleryLog.error(TAG, "context is null");
            return Optional.empty();
        }

        long totalSize = 0;
        ArrayList<String> cleanFileList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            long filterDate = System.currentTimeMillis();
            // The clause follows the current switch states and binds only one argument, the cutoff
            // of now minus LOCAL_FILE_PERSIST_DURATION; the method is synchronized, so two
            // evaluations never overlap.
            String cleanWhereClause = getCleanWhereClause();
            cursor = context.getContentResolver().query(URI, PROJECTIONS,
                    cleanWhereClause,
                    new String[] { String.valueOf(filterDate - LOCAL_FILE_PERSIST_DURATION)},
                    HOT_VALUE_ASC_ORDER);
            if (cursor == null) {
                return Optional.ofNullable(new CleanFileInfo(totalSize, cleanFileList));
            }
            // Column 1 is _size and column 0 is _data, in the order of PROJECTIONS.
            while (cursor.moveToNext()) {
                totalSize += cursor.getLong(1);
                cleanFileList.add(cursor.getString(0));
            }
            return Optional.ofNullable(new CleanFileInfo(totalSize, cleanFileList));
        } catch (Exception e) {
            LOG.w("query pictures which can be cleaned failed.");
            // On any exception, the size and paths gathered so far are returned rather than an
            // empty result.
            return Optional.ofNullable(new CleanFileInfo(totalSize, cleanFileList));
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    private static String getCleanWhereClause() {
        // With both switches on, the combined clause wins; with neither on, the fallback " 1 != 1"
        // matches no row, so evaluation yields size 0 and an empty list.
        if (PhotoShareUtils.isCloudPhotoSwitchOpen() && PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            return CLOUD_AND_HDC_FILE_CLEAN_WHERE_CLAUSE;
        } else if (PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            return CLOUD_FILE_CLEAN_WHERE_CLAUSE;
        } else if (PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            return HDC_FILE_CLEAN_WHERE_CLAUSE;
        } else {
            GalleryLog.debug(TAG, "Abnormal situation, Alert");
            return " 1 != 1";
        }
    }

    private static String getSyncAlbumWhereClause(boolean uploadStatus, boolean hdcUploadStatus) {
        // Builds a subquery selecting the bucket ids of albums whose uploadStatus and
        // hdcUploadStatus equal the given flags as 1 or 0; for example, (true, false) gives
        // "uploadStatus=1 AND hdcUploadStatus=0".
        return "relative_bucket_id IN ( SELECT "
                + "relativeBucketId FROM "
                + "gallery_album WHERE "
                + "uploadStatus=" + (uploadStatus ? 1 : 0)
                + " AND hdcUploadStatus=" + (hdcUploadStatus ? 1 : 0) + ")";
    }
    /**
     * This class is used to store the information of the files which
     * can be cleaned and the corresponding file size.
     */
    public static class CleanFileInfo {
        private long mCleanFileSize = 0;
        private ArrayList<String> mCleanFileList = null;

        public CleanFileInfo(long cleanFileSize, ArrayList<String> cleanFileList) {
            mCleanFileSize = cleanFileSize;
            // Keeps the passed list itself, so callers of getCleanFilesList see and change that
            // same list.
            mCleanFileList = cleanFileList;
        }

        public long getCleanFileSize() {
            return mCleanFileSize;
        }

        public ArrayList<String> getCleanFilesList() {
            return mCleanFileList;
        }
    }
}
