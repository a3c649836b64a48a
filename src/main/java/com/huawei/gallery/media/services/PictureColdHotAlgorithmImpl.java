/*
 * Computes a hot value for synced gallery media rows whose hot_value is still 0, and writes it
 * back through the gallery content provider. updatePictureHotValue first counts the matching rows
 * and returns at once if there are none. It then pages through them in ascending _id order, at
 * most BATCH_SIZE rows per query. The largest _id of each page is the lower bound for the next
 * page. Each page is read into a SparseArray of PictureInfo, mapped to hot values, and written
 * with one applyBatch of per-row updates. The entry method is synchronized on the class, so
 * concurrent calls run one after another.
 */
package com.huawei.gallery.media.services;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.RemoteException;
import android.util.SparseArray;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;

public class PictureColdHotAlgorithmImpl {
    private static final int BATCH_SIZE = 200;
    /**
     * Columns are looked up by name with getColumnIndex, so their order here does not matter.
     */
    private static final String[] PROJECTIONS = new String[] {"_id", "datetaken", "date_modified", "visit_time"};
    private static final String ID_ASC_ORDER = "_id ASC";
    private static final MyPrinter LOG = new MyPrinter(LogTags.getAppTag("PictureColdHotAlgorithmImpl"));
    private static final Uri GALLERY_MEDIA_NO_NOTIFY_URI = StorageService.GALLERY_MEDIA_NO_NOTIFY_URI;
    private static final String ANY_SYNCED_ITEM_CLAUSE = PhotoShareUtils.SYNCED_ITEM_CLAUSE
            + " OR hdc_unique_id > 0";
    /**
     * The single ? binds the exclusive lower _id bound of a page, so binding 0 matches every
     * qualifying row. A row qualifies only if it is synced, is not in the listed recycleFlag
     * states, is not a favorite, is on storage_id 65537 and still has hot_value 0.
     */
    private static final String NEED_UPDATE_WHERE_CLAUSE = "_id > ? AND (local_media_id != -1 AND (" + ANY_SYNCED_ITEM_CLAUSE + ") AND "
            + "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)" + " AND " + " " + "(is_hw_favorite = 0 OR is_hw_favorite IS NULL)"
            + " ) AND (storage_id = 65537)" + " AND" + " hot_value = 0";
    private static final int MILLISECONDS_PER_SECOND = 1000;
    /**
     * A date_modified at or below this is taken to be in seconds. For example, 1,600,000,000 is
     * below 10,000,000,000, so it is scaled by 1000.
     */
    private static final long TIME_MILLISECONDS_MIN = 10000000000L;

    private static class PictureInfo {
        private long dateModified;
        private long dateTaken;
        private long visitTime;

        private PictureInfo(long dateTaken, long dateModified, long visitTime) {
            this.dateTaken = dateTaken;
            this.dateModified = dateModified;
            this.visitTime = visitTime;
        }

    }

    private PictureColdHotAlgorithmImpl() {
    }

    /**
     * A null context or a zero count of matching rows returns without querying further.
     */
    public static synchronized void updatePictureHotValue(Context context) {
        if (context == null) {
            return;
        }
        if (!hasNeedUpdatePicture(context)) {
            return;
        }
        Uri galleryMediaBatchUri = GalleryMedia.URI.buildUpon()
                .appendQueryParameter("limit", String.valueOf(BATCH_SIZE)).build();
        SparseArray<PictureInfo> updateLocalMedias = null;
        ContentResolver contentResolver = context.getContentResolver();
        int bigId = 0;
        // The loop ends when a query returns no rows, and a failed query also yields an empty
        // array. A page whose update batch fails is logged and skipped, and the next page is still
        // read.
        do {
            if (updateLocalMedias != null) {
                // Rows are appended in ascending _id order, so the last key is the page's largest
                // _id. The array cannot be empty here, because an empty page ends the loop.
                bigId = updateLocalMedias.keyAt(updateLocalMedias.size() - 1);
            }

            updateLocalMedias = queryNeedUpdatePicturesBatch(contentResolver, galleryMediaBatchUri, bigId);
            SparseArray<Long> hotValueArray = evaluatePicturesHotValue(updateLocalMedias);
            int length = hotValueArray.size();
            LOG.d("updatePictureHotValue size = " + length);
            ArrayList<ContentProviderOperation> operations = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                // Updates go to the no-notify URI, and each one targets a single row by its _id.
                operations.add(ContentProviderOperation.newUpdate(GALLERY_MEDIA_NO_NOTIFY_URI)
                        .withValue("hot_value", hotValueArray.valueAt(i))
                        .withSelection("_id = ?",
                                new String[] {String.valueOf(hotValueArray.keyAt(i))})
                        .build());
            }
            if (!operations.isEmpty()) {
                try {
                    contentResolver.applyBatch("com.huawei.gallery.provider", operations);
                } catch (RemoteException e) {
                    LOG.d("remoteException, update hot value batch failed");
                } catch (OperationApplicationException e) {
                    LOG.d("operationApplicationException, update hot value batch failed");
                }
            }

        } while (updateLocalMedias.size() != 0);
    }

    // date_modified values below the threshold are in seconds and are scaled to milliseconds
    private static long evaluatePictureHotValue(PictureInfo pictureInfo) {
        // Example: dateTaken 1,500,000,000,000, dateModified 1,600,000,000 scaled to
        // 1,600,000,000,000, and visitTime 0 give a hot value of 1,600,000,000,000, the latest of
        // the three in milliseconds.
        if (pictureInfo.dateModified > TIME_MILLISECONDS_MIN) {
            return Math.max(Math.max(pictureInfo.dateTaken, pictureInfo.dateModified), pictureInfo.visitTime);
        }
        return Math.max(Math.max(pictureInfo.dateTaken, ((long) MILLISECONDS_PER_SECOND) * pictureInfo.dateModified),
                pictureInfo.visitTime);
    }

    private static SparseArray<Long> evaluatePicturesHotValue(SparseArray<PictureInfo> localMedias) {
        int size = localMedias.size();
        SparseArray<Long> hotValueArray = new SparseArray<>();
        for (int index = 0; index < size; index++) {
            // Keys arrive in ascending order, so append keeps the result sorted and matching the
            // input.
            hotValueArray.append(localMedias.keyAt(index), evaluatePictureHotValue(localMedias.valueAt(index)));
        }
        return hotValueArray;
    }

    /**
     * Any exception during the query leaves the rows read so far, possibly none, and the cursor is
     * closed in every case.
     */
    private static SparseArray<PictureInfo> queryNeedUpdatePicturesBatch(ContentResolver contentResolver, Uri uri,
            int bigId) {
        SparseArray<PictureInfo> localMedias = new SparseArray<>(200);
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, PROJECTIONS, NEED_UPDATE_WHERE_CLAUSE,
                    new String[] {String.valueOf(bigId)}, ID_ASC_ORDER);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    localMedias
                            .append(cursor.getInt(cursor.getColumnIndex("_id")),
                                    new PictureInfo(cursor.getLong(cursor.getColumnIndex("datetaken")), cursor
                                            .getLong(cursor.getColumnIndex("date_modified")),
                                            cursor.getLong(cursor.getColumnIndex("visit_time"))));
                }
            }
        } catch (SQLiteException e) {
            LOG.w("query pictures whose hot value needs to be updated with batch failed");
        } catch (Exception e) {
            LOG.w("query pictures whose hot value needs to be updated with batch failed");
        } finally {
            Utils.closeSilently(cursor);
        }
        return localMedias;
    }

    private static boolean hasNeedUpdatePicture(Context context) {
        return GalleryDatabaseUtils.queryCount(context.getContentResolver(), GalleryMedia.URI,
                NEED_UPDATE_WHERE_CLAUSE, new String[] {String.valueOf(0)}) != 0;
    }
}
