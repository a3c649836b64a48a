/*
 * Reconciles the media provider's image and video rows with the gallery's synced media table, and
 * runs at most once a day after a full pass or once an hour after an interrupted one. compare
 * first removes gallery rows for pending provider items. It then checks the camera bucket, the
 * screenshots bucket and each other bucket in that order. A bucket whose two counts differ is
 * walked in ascending id pages of 500, and provider ids missing from the gallery are handed to
 * LocalSyncToken.syncBatchInner in groups of up to 500. The outcome (success or suspended) and its
 * time are kept in the "last_compare" preferences and mirrored in fields of the single instance.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.util.datautils.MediaSyncerHelper;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalSyncCompare {
    /**
     * Page size for pending-id queries and the flush threshold for diffIds; the "0,500" limit that
     * doSync puts on its query URI is a separate literal and does not follow this constant.
     */
    private static final int BATCH_SIZE = 500;
    /**
     * Stored compare_mode values; isCanCompare refuses to run for any stored mode other than these
     * two or -1.
     */
    private static final int COMPARE_SUCCESS = 1;
    private static final int COMPARE_SUSPEND = 2;
    private static final int INVALID_DATA = -1;
    private static final String KEY_COMPARE_MODE = "compare_mode";
    private static final String KEY_COMPARE_TIME = "compare_time";
    private static final String LOCAL_ID = "_id";
    private static final String TAG = LogTags.getSyncTag("LocalSyncCompare");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    private static final String[] LOCAL_PROJECTIONS = {"_id"};
    private static final String[] GALLERY_PROJECTIONS = {"local_media_id"};
    private static final String[] LOCAL_ALBUMS_PROJECTIONS = {"distinct bucket_id"};
    private static final String PREFERENCE_LAST_COMPARE = "last_compare";
    /**
     * 24 hours in milliseconds (24 * 60 * 60 * 1000); after a success, the next compare must start
     * later than this.
     */
    private static final long SUCCESS_TIME = 86400000;
    /**
     * One hour in milliseconds; after a suspended pass, the next compare must start later than
     * this.
     */
    private static final long SUSPEND_TIME = 3600000;
    private static LocalSyncCompare sInstance;
    /**
     * Makes loadPreference read the stored mode only once per instance, so later runs rely on the
     * values savePreference writes into the fields.
     */
    private boolean mIsLoaded = false;
    /**
     * -1 means no valid stored result, which lets isCanCompare allow a compare at once.
     */
    private int mLastCompareResult = -1;
    private long mLastHandleTime = -1;

    private LocalSyncCompare() {
    }

    /**
     * Creates the instance lazily while holding the LocalSyncCompare.class monitor, the same lock
     * that loadPreference and doSync take.
     */
    public static synchronized LocalSyncCompare getInstance() {
        LocalSyncCompare localSyncCompare;
        synchronized (LocalSyncCompare.class) {
            if (sInstance == null) {
                sInstance = new LocalSyncCompare();
            }
            localSyncCompare = sInstance;
        }
        return localSyncCompare;
    }

    /**
     * Each bucket check that ends suspended saves COMPARE_SUSPEND and returns at once, so the next
     * allowed run starts over from the camera bucket. A run refused by isCanCompare only logs and
     * leaves the stored state unchanged.
     */
    void compare(ContentResolver resolver, Context context) {
        long beginTime = System.currentTimeMillis();
        if (isCanCompare(beginTime, context)) {
            // Passing true lets the pending cleanup stop early once the media syncer reports it
            // has terminated.
            comparePendingMedia(resolver, true);
            if (singleCompare(LocalSyncToken.getCameraBucketId(), resolver)) {
                savePreference(COMPARE_SUSPEND);
                return;
            } else if (singleCompare(LocalSyncToken.getScreenshotsBucketId(), resolver)) {
                savePreference(COMPARE_SUSPEND);
                return;
            } else {
                List<String> othersAlbum = queryOtherAlbums(resolver);
                // A null cursor also yields an empty list here, so a failed album query is saved
                // as a success.
                if (othersAlbum.isEmpty()) {
                    savePreference(COMPARE_SUCCESS);
                    return;
                }
                LOG.i("otherAlbums size=" + othersAlbum.size());
                for (String bucketId : othersAlbum) {
                    if (singleCompare(bucketId, resolver)) {
                        savePreference(COMPARE_SUSPEND);
                        return;
                    }
                }
                savePreference(COMPARE_SUCCESS);
                LOG.d("local sync compare end cost " + (System.currentTimeMillis() - beginTime));
                return;
            }
        }
        LOG.e("local sync compare too often,return.");
    }

    /**
     * Deletes gallery rows whose provider item is still pending. It walks pending ids in ascending
     * pages above a moving offset and stops early on a null or empty page, or on termination when
     * canTerminated is true.
     */
    public void comparePendingMedia(ContentResolver resolver, boolean canTerminated) {
        LOG.d("compare pending media");
        if (resolver == null) {
            return;
        }
        int i;
        int count = GalleryDatabaseUtils.queryCount(resolver, DataUtils.EXTERNAL_FILE_URI, getRealWhereClause("is_pending != 0 ") + " AND _id < 1000000000", null);
        LOG.d("compare pending media count :" + count);
        if (count <= 0) {
            return;
        }
        // One round more than the full pages: a count of 1200 gives 1200 / 500 + 1 = 3 rounds, and
        // a count of 500 gives 2, where the second round normally finds nothing and breaks.
        int times = (count / BATCH_SIZE) + 1;
        int offset = 0;
        for (i = 0; i < times; i++) {
            if (canTerminated && MediaSyncerHelper.isMediaSyncerTerminated()) {
                break;
            }
            List<Integer> localIds = LocalSyncToken.queryLocalMediaIdsFromMediaProvider(resolver, getRealWhereClause(" _id > " + offset + " AND is_pending != 0 ") + " AND _id < 1000000000", BATCH_SIZE);
            if (localIds != null) {
                if (localIds.isEmpty()) {
                    break;
                }
                StringBuffer buffer = new StringBuffer();
                LOG.d("pending size=" + localIds.size());
                for (Integer localId : localIds) {
                    int id = localId.intValue();
                    buffer.append(", ").append(id);
                    // The offset moves to the largest id seen, so the next page starts past this
                    // one whatever order the ids come back in.
                    if (id > offset) {
                        offset = id;
                    }
                }
                // Every id adds a leading ", ", and substring(1) drops only the comma: ids 5 and 9
                // become " 5, 9".
                if (buffer.length() > 1) {
                    LocalSyncToken.deleteGalleryLocalMedia(resolver, GalleryMediaUtils.query("local_media_id in ( " + buffer.substring(1) + ")", null, null));
                }
            } else {
                break;
            }
        }
        LOG.d("compare pending media end");
    }

    /**
     * Returns true only when doSync was interrupted; equal counts return false without scanning.
     * The camera bucket gets LocalSyncToken's own real-where filter, while other buckets are
     * limited to rows with is_pending = 0.
     */
    private boolean singleCompare(String bucketId, ContentResolver resolver) {
        String galleryWhereClause;
        String localWhereClause = LocalSyncToken.getWhereClauseFormat("media_type IN (1,3) AND bucket_id %s ( %s ) ", "IN", bucketId) + " AND _id < 1000000000";
        if (LocalSyncToken.getCameraBucketId().equals(bucketId)) {
            localWhereClause = LocalSyncToken.getRealWhereClause(localWhereClause);
        } else {
            localWhereClause = localWhereClause + " AND " + "is_pending" + " = 0 ";
        }
        galleryWhereClause = LocalSyncToken.getWhereClauseFormat(LocalSyncToken.LOCAL_FORMAT_BUCKET_ID, "IN", bucketId);
        long beginTime = System.currentTimeMillis();
        if (isSameCount(bucketId, localWhereClause, galleryWhereClause, resolver)) {
            return false;
        }
        boolean suspend = doSync(localWhereClause, resolver);
        LOG.d("singleCompare bucketId=" + bucketId + " cost " + (System.currentTimeMillis() - beginTime));
        return suspend;
    }

    /**
     * A negative count from either query is treated like a match, so the bucket is skipped rather
     * than synced. For example, 120 provider rows against 118 synced rows returns false and
     * triggers doSync.
     */
    private boolean isSameCount(String bucketId, String localWhereClause, String galleryWhereClause, ContentResolver resolver) {
        int mediaCount = GalleryDatabaseUtils.queryCount(resolver, DataUtils.EXTERNAL_FILE_URI, localWhereClause, null);
        int syncedCount = GalleryDatabaseUtils.queryCount(resolver, GalleryMedia.URI, galleryWhereClause, null);
        if (mediaCount < 0 || syncedCount < 0) {
            return true;
        }
        if (mediaCount == syncedCount) {
            return true;
        }
        LOG.e("bucketId =" + bucketId + " mediaCount=" + mediaCount + " syncedCount=" + syncedCount);
        return false;
    }

    /**
     * Loops batches until batchCompareSync returns -1 (no more rows) or media scanning or the sync
     * time limit interrupts it. The leftover diffIds, always fewer than 500 because addDiffIds
     * flushes at that size, are synced even after an interruption.
     */
    private boolean doSync(String whereClause, ContentResolver resolver) {
        boolean suspend;
        int offset = 0;
        long beginTime = System.currentTimeMillis();
        List<Integer> diffIds = new ArrayList<>(BATCH_SIZE);
        // The shared batch timer is reset once per doSync call and then started and ended around
        // each batch.
        MediaSyncerHelper.BATCH_TIME.reset();
        suspend = false;
        while (true) {
            MediaSyncerHelper.BATCH_TIME.start();
            // The returned last id becomes the next "_id >" bound, so each pass reads the next 500
            // ascending ids that match whereClause.
            offset = batchCompareSync(resolver, DataUtils.EXTERNAL_FILE_URI.buildUpon().appendQueryParameter("limit", "0,500").build(), "_id" + " > " + offset + " AND " + whereClause, diffIds);
            MediaSyncerHelper.BATCH_TIME.end();
            if (offset < 0) {
                break;
            }
            synchronized (LocalSyncCompare.class) {
                if (MediaSyncerHelper.isScanningMedia(resolver) || MediaSyncerHelper.isMediaSyncOverTime()) {
                    LOG.i("doSync when Scanning media or cost too much time.");
                    suspend = true;
                    break;
                }
            }
        }
        if (diffIds.isEmpty()) {
            return suspend;
        }
        LOG.i("doSync size=" + diffIds.size() + " cost time=" + (System.currentTimeMillis() - beginTime));
        LocalSyncToken.syncBatchInner(resolver, DataUtils.EXTERNAL_FILE_URI, getIdRangeWhereClause(LOCAL_ID, diffIds) + " AND _id < 1000000000", null);
        return suspend;
    }

    /**
     * Returns the largest id of this page, which is the last one because the query sorts
     * ascending, or -1 when the page is empty. When both lists are the same size, every local id
     * is taken as already synced and the merge walk is skipped.
     */
    private int batchCompareSync(ContentResolver resolver, Uri uri, String whereClause, List<Integer> diffIds) {
        long beginTime = System.currentTimeMillis();
        List<Integer> localIds = queryFromLocalMedia(resolver, uri, whereClause);
        if (localIds.isEmpty()) {
            return -1;
        }
        int lastId = localIds.get(localIds.size() - 1).intValue();
        List<Integer> galleryIds = queryFromGalleryMedia(resolver, localIds);
        if (localIds.size() == galleryIds.size()) {
            return lastId;
        }
        quickSort(resolver, localIds, galleryIds, diffIds);
        LOG.i("batchCompareSync whereClause=" + whereClause + " cost " + (System.currentTimeMillis() - beginTime));
        return lastId;
    }

    // Walks both ascending id lists and collects local ids that have no gallery counterpart.
    private void quickSort(ContentResolver resolver, List<Integer> localIds, List<Integer> galleryIds, List<Integer> diffIds) {
        // Merge cursor into galleryIds. It only moves forward, so both lists must be ascending.
        // Example: local [3,5,8] and gallery [3,8] match 3, add 5 as a diff without moving the
        // cursor, then match 8.
        int offset = 0;
        int gallerySize = galleryIds.size();
        int localSize = localIds.size();
        for (int i = 0; i < localSize; i++) {
            boolean findSame = false;
            int localId = localIds.get(i).intValue();
            int temp = offset;
            while (offset < gallerySize) {
                int galleryId = galleryIds.get(offset).intValue();
                if (localId == galleryId) {
                    offset++;
                    temp = offset;
                    findSame = true;
                    break;
                } else if (localId < galleryId) {
                    addDiffIds(resolver, diffIds, localId);
                    findSame = true;
                    break;
                } else {
                    // Once the last gallery id has been passed, temp moves beyond the end, so
                    // later local ids skip the loop and are added as diffs. For local [3,9] and
                    // gallery [3,5], this adds 9.
                    if (offset == gallerySize - 1) {
                        temp = offset + 1;
                    }
                    LOG.e("quickSort error.");
                    offset++;
                    findSame = false;
                }
            }
            offset = temp;
            if (!findSame) {
                addDiffIds(resolver, diffIds, localId);
            }
        }
    }

    /**
     * Flushes and clears the list at 500 entries, so doSync's final sync only sends the remainder.
     */
    private void addDiffIds(ContentResolver resolver, List<Integer> diffIds, int localId) {
        diffIds.add(Integer.valueOf(localId));
        if (diffIds.size() >= BATCH_SIZE) {
            LOG.d("batchCompareSync diffIds.size=" + diffIds.size());
            LocalSyncToken.syncBatchInner(resolver, DataUtils.EXTERNAL_FILE_URI, getIdRangeWhereClause(LOCAL_ID, diffIds) + " AND _id < 1000000000", null);
            diffIds.clear();
        }
    }

    /**
     * Lists the distinct bucket_id values of image and video rows outside the privilege buckets,
     * read from the provider URI without pending items. A null cursor returns an immutable empty
     * list.
     */
    private List<String> queryOtherAlbums(ContentResolver resolver) {
        List<String> emptyList = Collections.emptyList();
        String selection = LocalSyncToken.getWhereClauseFormat("media_type IN (1,3) AND bucket_id %s ( %s ) ", "NOT IN", LocalSyncToken.getPrivilegeBucketId()) + " AND _id < 1000000000";
        Cursor queryResult = null;
        List<String> bucketIds;
        try {
            queryResult = GalleryDatabaseUtils.query(resolver, DataUtils.EXTERNAL_FILE_URI_WITHOUT_PENDING, LOCAL_ALBUMS_PROJECTIONS, selection, null, null);
            if (queryResult == null) {
                return emptyList;
            }
            bucketIds = new ArrayList<>(queryResult.getCount());
            while (queryResult.moveToNext()) {
                bucketIds.add(queryResult.getString(0));
            }
        } finally {
            Utils.closeSilently(queryResult);
        }
        LOG.d("queryOtherAlbums.size=" + bucketIds.size());
        return bucketIds;
    }

    /**
     * The ascending _id order is required by quickSort and by batchCompareSync's lastId. A null
     * cursor returns an empty list, which ends doSync's loop.
     */
    private List<Integer> queryFromLocalMedia(ContentResolver resolver, Uri uri, String whereClause) {
        List<Integer> emptyList = Collections.emptyList();
        Cursor queryResult = null;
        try {
            queryResult = GalleryDatabaseUtils.query(resolver, uri, LOCAL_PROJECTIONS, whereClause, null, LOCAL_ID + " ASC");
            if (queryResult == null) {
                return emptyList;
            }
            List<Integer> localIds = new ArrayList<>(queryResult.getCount());
            while (queryResult.moveToNext()) {
                localIds.add(Integer.valueOf(queryResult.getInt(0)));
            }
            return localIds;
        } finally {
            Utils.closeSilently(queryResult);
        }
    }

    /**
     * Gallery rows with recycleFlag 2, -1, 1, -2 or -4 are left out, so their local ids count as
     * missing. A null cursor gives an empty list, which turns every local id of the page into a
     * diff.
     */
    private List<Integer> queryFromGalleryMedia(ContentResolver resolver, List<Integer> localIds) {
        List<Integer> emptyList = Collections.emptyList();
        Cursor queryResult = null;
        try {
            queryResult = GalleryDatabaseUtils.query(resolver, GalleryMedia.URI, GALLERY_PROJECTIONS, getIdRangeWhereClause("local_media_id", localIds) + " AND (" + "recycleFlag" + " NOT IN (" + 2 + ", " + -1 + ", " + 1 + ", " + -2 + ", " + -4 + ") OR " + "recycleFlag" + " IS NULL)", null, "local_media_id ASC");
            if (queryResult == null) {
                return emptyList;
            }
            List<Integer> existingIds = new ArrayList<>(queryResult.getCount());
            while (queryResult.moveToNext()) {
                existingIds.add(Integer.valueOf(queryResult.getInt(0)));
            }
            return existingIds;
        } finally {
            Utils.closeSilently(queryResult);
        }
    }

    /**
     * Builds a quoted IN list: field "_id" with [4, 7] gives "_id in  ('4','7') ". An empty list
     * leaves just "_id in ", and the callers here pass only non-empty lists.
     */
    private static String getIdRangeWhereClause(String field, List<Integer> idList) {
        StringBuilder range = new StringBuilder(field).append(" in ");
        int size = idList.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                range.append(" (");
            }
            range.append("'").append(idList.get(i)).append("'");
            if (i == size - 1) {
                range.append(") ");
            } else {
                range.append(",");
            }
        }
        return range.toString();
    }

    /**
     * A stored mode other than 1 or 2, including the -1 default, leaves mLastHandleTime at -1.
     */
    private void loadPreference(Context context) {
        if (!this.mIsLoaded) {
            synchronized (LocalSyncCompare.class) {
                this.mLastCompareResult = SharePreferenceUtils.getInt(context, PREFERENCE_LAST_COMPARE, "compare_mode", -1);
                if (this.mLastCompareResult == COMPARE_SUCCESS || this.mLastCompareResult == COMPARE_SUSPEND) {
                    this.mLastHandleTime = SharePreferenceUtils.getLong(context, PREFERENCE_LAST_COMPARE, "compare_time", -1L);
                } else {
                    LOG.e("loadPreference,invalid mode=" + this.mLastCompareResult);
                }
                LOG.d("loadPreference,mode=" + this.mLastCompareResult + " handle time=" + this.mLastHandleTime);
            }
            this.mIsLoaded = true;
        }
    }

    /**
     * Example: after a success saved at time T, a call at exactly T + 86400000 is refused, and one
     * a millisecond later is allowed.
     */
    private boolean isCanCompare(long beginTime, Context context) {
        loadPreference(context);
        if (this.mLastCompareResult == -1) {
            return true;
        }
        if (this.mLastCompareResult == COMPARE_SUCCESS) {
            return beginTime - this.mLastHandleTime > SUCCESS_TIME;
        } else if (this.mLastCompareResult != COMPARE_SUSPEND) {
            return false;
        } else {
            return beginTime - this.mLastHandleTime > SUSPEND_TIME;
        }
    }

    /**
     * Writes through the application context from GalleryUtils, not a passed-in one. apply()
     * commits asynchronously. The in-memory mode and time are updated to match.
     */
    private void savePreference(int mode) {
        long handleTime = System.currentTimeMillis();
        // Mode 0 is Context.MODE_PRIVATE; the file name matches the one loadPreference reads
        // through SharePreferenceUtils.
        SharedPreferences.Editor edit = GalleryUtils.getContext().getSharedPreferences(PREFERENCE_LAST_COMPARE, 0).edit();
        edit.putInt("compare_mode", mode);
        edit.putLong("compare_time", handleTime);
        edit.apply();
        this.mLastCompareResult = mode;
        this.mLastHandleTime = handleTime;
        LOG.i("savePreference mode=" + mode + " time=" + handleTime);
    }

    /**
     * On SDK levels above 29, videos are kept, and images are kept only when owner_package_name is
     * null or differs from a fixed camera package. Lower levels keep media types 1 and 3.
     */
    private static String getRealWhereClause(String where) {
        StringBuilder sql = new StringBuilder(where);
        if (29 < Build.VERSION.SDK_INT) {
            sql.append(" AND (media_type = 3 OR ((media_type = 1) AND (owner_package_name IS NULL OR owner_package_name != 'com.huawei.camera')))");
        } else {
            sql.append(" AND media_type IN (1,3)");
        }
        return sql.toString();
    }
}
