/*
 * Preloads per-album media counts from the gallery media provider by running grouped COUNT(*)
 * queries, each tagged with a QueryType, whose cursor rows are folded into a map keyed by relative
 * bucket id. Each map entry holds up to four AlbumData totals (all media, recycle, bursts outside
 * recycle, bursts in recycle), and the visible counts are derived from them by subtraction.
 * listPreloading fills a static instance early. The next update() call that finds that instance
 * populated copies its map and flags and clears the static field; otherwise update() reruns every
 * query on its own instance. Getters then read per-bucket counts or sums for virtual albums,
 * skipping hidden buckets for IMAGE and VIDEO and subtracting a garbage-media count from IMAGE.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.android.gallery3d.util.filter.LocalPullBlackAlbumUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.BurstUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class ListAlbumPreloadingData {
    private static final String TAG = LogTags.getAppTag("ListAlbumPreloadingData");

    /**
     * Built by listPreloading and set back to null by the first update() that adopts its data;
     * read and written only under the class lock.
     */
    private static ListAlbumPreloadingData sInstance = null;

    /**
     * FAVORITE reaches the default branch in both getCount(VirtualType) and
     * getVideoCount(VirtualType), so it always sums to 0.
     */
    public enum VirtualType {
        IMAGE, VIDEO, RECYCLE, FAVORITE
    };

    /**
     * Chooses which ListAlbumData slot a cursor row fills in createObjectByCursor; each query
     * method passes its own value.
     */
    enum QueryType {
        ALL_MEDIA, ALL_VIDEO, ALL_MEDIA_RECYCLE, ALL_VIDEO_RECYCLE, ALL_BURST_EX_NORMAL, ALL_BURST_EX_RECYCLE
    };

    /**
     * Read by position: column 0 must be the bucket id and column 1 the grouped count, matching
     * INDEX_RELATIVE_BUCKET_ID and INDEX_COUNT.
     */
    private static final String[] PROJECTION_LIST_ALBUM = {
            "relative_bucket_id",
            "COUNT(*)",
    };
    private static final int DEFAULT_CAPACITY = 100;
    private static final String COUNT = "COUNT(*)";

    private static final int INDEX_RELATIVE_BUCKET_ID = 0;
    private static final int INDEX_COUNT = 1;

    /**
     * Returned by the per-bucket getters for unknown buckets, and held by mGarbageMediaSize and
     * mPullBlackSize until their queries run.
     */
    private static final int INVALID_VALUE = -1;

    /**
     * One grouped row for a bucket; count holds the total from a media or burst query, while
     * videoCount is only filled in the normal and recycle slots.
     */
    private static class AlbumData {
        int relativeBucketId;
        int count;
        int videoCount;

        AlbumData(int relativeBucketId, int count) {
            this(relativeBucketId, count, 0);
        }

        AlbumData() {
        }

        AlbumData(int relativeBucketId, int count, int videoCount) {
            this.relativeBucketId = relativeBucketId;
            this.count = count;
            this.videoCount = videoCount;
        }

        @Override
        public String toString() {
            // Prints only bucket id and count; videoCount is not included.
            return "AlbumData[" + relativeBucketId + ", " + count + ", " + "" + "]";
        }
    }

    /**
     * Per-bucket accumulator. Each update method creates its slot on first use and overwrites only
     * the field its query supplies, so the media and video rows for one bucket merge into the same
     * AlbumData.
     */
    private static class ListAlbumData {
        AlbumData mNormalData;
        AlbumData mRecycleData;
        // for list burst count.
        AlbumData mExcludeNormalBurstData;
        AlbumData mExcludeRecycleBurstData;

        AlbumData updateNormalData(AlbumData data, boolean isVideo) {
            if (mNormalData == null) {
                mNormalData = new AlbumData();
            }
            // The video pass writes videoCount so it does not overwrite the total count set by the
            // ALL_MEDIA pass, and vice versa.
            if (isVideo) {
                mNormalData.videoCount = data.count;
            } else {
                mNormalData.count = data.count;
            }
            mNormalData.relativeBucketId = data.relativeBucketId;
            return mNormalData;
        }

        AlbumData updateRecycleData(AlbumData data, boolean isVideo) {
            if (mRecycleData == null) {
                mRecycleData = new AlbumData();
            }
            if (isVideo) {
                mRecycleData.videoCount = data.count;
            } else {
                mRecycleData.count = data.count;
            }
            mRecycleData.relativeBucketId = data.relativeBucketId;
            return mRecycleData;
        }

        /**
         * Burst slots only set count; their videoCount stays 0 from the no-argument constructor.
         */
        AlbumData updateExcludeNormalBurstData(AlbumData data) {
            if (mExcludeNormalBurstData == null) {
                mExcludeNormalBurstData = new AlbumData();
            }
            mExcludeNormalBurstData.count = data.count;
            mExcludeNormalBurstData.relativeBucketId = data.relativeBucketId;
            return mExcludeNormalBurstData;
        }

        AlbumData updateExcludeRecycleBurstData(AlbumData data) {
            if (mExcludeRecycleBurstData == null) {
                mExcludeRecycleBurstData = new AlbumData();
            }
            mExcludeRecycleBurstData.count = data.count;
            mExcludeRecycleBurstData.relativeBucketId = data.relativeBucketId;
            return mExcludeRecycleBurstData;
        }

        /**
         * The string form is what getCount(VirtualType) compares against the hidden-bucket set.
         */
        String getNormalRelativeBucketId() {
            if (mNormalData == null) {
                return "";
            }
            return String.valueOf(mNormalData.relativeBucketId);

        }

        String getRecycleRelativeBucketId() {
            if (mRecycleData == null) {
                return "";
            }

            return String.valueOf(mRecycleData.relativeBucketId);
        }

        /**
         * Visible total is all media minus recycled rows minus non-recycled burst frames, e.g. 50
         * - 5 - 3 = 42. A bucket with no ALL_MEDIA row returns 0 even if it has recycle data.
         */
        int getCount() {
            if (mNormalData == null) {
                return 0;
            }
            return mNormalData.count - (mRecycleData == null ? 0 : mRecycleData.count) -
                    (mExcludeNormalBurstData == null ? 0 : mExcludeNormalBurstData.count);
        }

        int getVideoCount() {
            if (mNormalData == null) {
                return 0;
            }
            return mNormalData.videoCount - (mRecycleData == null ? 0 : mRecycleData.videoCount) -
                    (mExcludeNormalBurstData == null ? 0 : mExcludeNormalBurstData.videoCount);
        }

        /**
         * Recycled rows minus recycled burst frames, e.g. 5 - 2 = 3. Returns 0 when there is no
         * recycle row.
         */
        int getRecycleCount() {
            if (mRecycleData == null) {
                return 0;
            }
            return mRecycleData.count - (mExcludeRecycleBurstData == null ? 0 : mExcludeRecycleBurstData.count);
        }

        /**
         * Unlike getRecycleCount, no burst count is subtracted.
         */
        int getRecycleVideoCount() {
            if (mRecycleData == null) {
                return 0;
            }
            return mRecycleData.videoCount;
        }
    }

    /**
     * Keyed by relative bucket id; filled row by row through getListAlbumData and replaced
     * wholesale when update() adopts the preloaded instance.
     */
    final private Map<Integer, ListAlbumData> mListAlbumDatas = new HashMap<Integer, ListAlbumData>(
            DEFAULT_CAPACITY);

    /**
     * Captured from BucketHelper at the start of each full reload, before the context check.
     */
    private volatile boolean mIsDivideSideStatus = false;

    private volatile int mGarbageMediaSize = INVALID_VALUE;

    private volatile int mPullBlackSize = INVALID_VALUE;

    /**
     * Bucket ids as strings, reloaded at the start of every update() call.
     */
    private Set<String> mHiddenAlbum = new HashSet<String>(DEFAULT_CAPACITY);

    // show all storages media in album
    private String mStorageWhereClause = null;

    /**
     * Creates and fills the shared instance only while none is pending, so repeated calls before
     * update() do nothing; all queries run while the class lock is held.
     */
    public static void listPreloading() {
        synchronized (ListAlbumPreloadingData.class) {
            if (sInstance == null) {
                sInstance = new ListAlbumPreloadingData();
                sInstance.updateListAlbumDatas();
            }
        }
    }

    /**
     * Hidden buckets are reloaded first, outside the class lock. If the preloaded instance holds
     * data, its map entries (the same ListAlbumData objects), divide-side flag and sizes are
     * copied and the static field cleared, so a preload serves one update only. Otherwise this
     * instance reruns all queries.
     */
    public synchronized void update() {
        TraceControllerUtils.beginSection("ListAlbumPreloadingData update() HiddenAlbum init");
        mHiddenAlbum = new HashSet<String>(GalleryAlbum.getExcludeHiddenBuckets());
        TraceControllerUtils.endSection();
        synchronized (ListAlbumPreloadingData.class) {
            if (isInstanceValid()) {
                GalleryLog.debug(TAG, "updateListAlbumDatas by instance");
                TraceControllerUtils.beginSection("ListAlbumPreloadingData update() sInstance set");
                mListAlbumDatas.clear();
                mListAlbumDatas.putAll(sInstance.mListAlbumDatas);
                mIsDivideSideStatus = sInstance.mIsDivideSideStatus;
                mGarbageMediaSize = sInstance.mGarbageMediaSize;
                mPullBlackSize = sInstance.mPullBlackSize;
                sInstance = null;
                TraceControllerUtils.endSection();
                return;
            }
        }
        updateListAlbumDatas();
    }

    /**
     * An empty map, e.g. after a missing context or no rows, counts as invalid, so update() falls
     * through to a fresh query.
     */
    private boolean isInstanceValid() {
        return sInstance != null && sInstance.mListAlbumDatas.size() > 0;
    }

    /**
     * -1 means no query returned a row for this bucket.
     */
    public synchronized int getCount(int bucketId) {
        ListAlbumData data = mListAlbumDatas.get(bucketId);
        if (data == null) {
            return INVALID_VALUE;
        } else {
            return data.getCount();
        }
    }

    /**
     * Sums the derived per-bucket counts for the requested type. Hidden buckets are skipped for
     * IMAGE and VIDEO but still counted for RECYCLE.
     */
    public synchronized int getCount(VirtualType type) {
        int count = 0;
        for (Map.Entry<Integer, ListAlbumData> entry : mListAlbumDatas.entrySet()) {
            ListAlbumData data = entry.getValue();
            int mediaCount = 0;
            switch (type) {
                case IMAGE:
                    if (mHiddenAlbum.contains(data.getNormalRelativeBucketId())) {
                        continue;
                    }
                    mediaCount = data.getCount();
                    break;

                case VIDEO:
                    if (mHiddenAlbum.contains(data.getNormalRelativeBucketId())) {
                        continue;
                    }
                    mediaCount = data.getVideoCount();
                    break;

                case RECYCLE:
                    mediaCount = data.getRecycleCount();
                    break;

                default:
                    continue;
            }
            count += mediaCount;
        }

        // The INVALID_VALUE check keeps an unqueried size of -1 from adding 1. The clamp covers
        // garbage larger than the sum, e.g. buckets 42 and 10 with garbage 60 give -8, returned as
        // 0.
        if (type == VirtualType.IMAGE && mGarbageMediaSize != INVALID_VALUE) {
            count -= mGarbageMediaSize;
            if (count < 0) {
                count = 0;
            }
        }

        return count;
    }

    public synchronized int getVideoCount(int bucketId) {
        ListAlbumData data = mListAlbumDatas.get(bucketId);
        if (data == null) {
            return INVALID_VALUE;
        } else {
            return data.getVideoCount();
        }
    }

    /**
     * IMAGE returns 0 on the first entry (and 0 for an empty map). Hidden buckets are not skipped
     * here, unlike in getCount(VirtualType).
     */
    public synchronized int getVideoCount(VirtualType type) {
        int count = 0;
        for (Map.Entry<Integer, ListAlbumData> entry : mListAlbumDatas.entrySet()) {
            if (!(entry.getValue() instanceof ListAlbumData)) {
                continue;
            }
            ListAlbumData data = entry.getValue();
            switch (type) {
                case IMAGE:
                    return 0;
                case VIDEO:
                    count += data.getVideoCount();
                    break;

                case RECYCLE:
                    count += data.getRecycleVideoCount();
                    break;

                default:
                    continue;
            }
        }
        return count;
    }

    public synchronized boolean getDivideSideStatus() {
        return mIsDivideSideStatus;
    }

    public synchronized int getPullBlackSize() {
        return mPullBlackSize;
    }

    /**
     * The map is cleared first, so an early return on a null context or resolver leaves it empty
     * and isInstanceValid reports false. initStorageWhereClause must run before the queries
     * because each one appends mStorageWhereClause. The six grouped queries fill separate fields,
     * so their order does not change the result.
     */
    private void updateListAlbumDatas() {
        mIsDivideSideStatus = BucketHelper.isDivideSideStatus();
        mListAlbumDatas.clear();
        Context context = GalleryUtils.getContext();
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return;
        }
        initStorageWhereClause();
        queryAllMedia(resolver);
        queryAllMediaVideo(resolver);
        queryAllMediaRecycle(resolver);
        queryAllVideoRecycle(resolver);
        queryAllBurstExcludeNormal(resolver);
        queryAllBurstExcludeRecycle(resolver);
        queryGarbageMedia(resolver);
        queryAllPullBlackAlbum();
    }

    /**
     * Defaults to a single space so appending it changes nothing when no storage ids are
     * available. Otherwise it limits rows to the listed storage ids while keeping rows whose
     * storage_id is NULL.
     */
    private void initStorageWhereClause() {
        mStorageWhereClause = " ";
        String storageWhereClause = GalleryMediaUtils.getRangeWhereClause(
                GalleryStorageManager.getInstance().getInnerAndOuterStorageIds(), " IN ",
                "storage_id");
        if (!TextUtils.isEmpty(storageWhereClause)) {
            mStorageWhereClause = " AND (" + storageWhereClause + " OR storage_id IS NULL) ";
        }
    }

    private void queryAllMedia(ContentResolver resolver) {
        TraceControllerUtils.beginSection("query all media --- 1");
        // The 1 = 1 term gives the storage clause's leading AND a left operand.
        StringBuilder where = new StringBuilder(" 1 = 1").append(mStorageWhereClause);
        // the selection gets wrapped in parentheses, so close it to append the GROUP BY clause
        where.append(")").append(" GROUP BY (").append("relative_bucket_id");
        // The returned list is only used for logging; the counts reach mListAlbumDatas as a side
        // effect of createObjectByCursor.
        List<AlbumData> results = GalleryDatabaseUtils.query(resolver,
                new AlbumDataQueryContent(QueryType.ALL_MEDIA), where.toString(), null, null);
        TraceControllerUtils.endSection();

        GalleryLog.debug(TAG, "size = " + results.size());
    }

    private void queryAllMediaVideo(ContentResolver resolver) {
        TraceControllerUtils.beginSection("query all media video --- 2");
        StringBuilder where = new StringBuilder(" media_type = 3");
        where.append(mStorageWhereClause);
        where.append(")").append(" GROUP BY (").append("relative_bucket_id");
        // Rows counted here fill videoCount through QueryType.ALL_VIDEO.
        List<AlbumData> results = GalleryDatabaseUtils.query(resolver, new AlbumDataQueryContent(
                QueryType.ALL_VIDEO), where.toString(), null, null);
        TraceControllerUtils.endSection();

        GalleryLog.debug(TAG, "queryAllVideoList size = " + results.size());
    }

    private void queryAllMediaRecycle(ContentResolver resolver) {
        TraceControllerUtils.beginSection("query all media recycle --- 3");
        // The same recycleFlag set is used by every recycle and non-recycle filter in this class;
        // changing it in one query but not the others would break the subtractions in
        // ListAlbumData.
        StringBuilder where = new StringBuilder("recycleFlag IN (2, -1, 1, -2, -4)");
        where.append(mStorageWhereClause);
        where.append(")").append(" GROUP BY (").append("relative_bucket_id");
        List<AlbumData> results = GalleryDatabaseUtils.query(
                resolver, new AlbumDataQueryContent(QueryType.ALL_MEDIA_RECYCLE), where.toString(),
                null, null);
        TraceControllerUtils.endSection();
        GalleryLog.debug(TAG, "queryAllRecycleList size = " + results.size());
    }

    private void queryAllVideoRecycle(ContentResolver resolver) {
        TraceControllerUtils.beginSection("query all video recycle --- 4");
        StringBuilder where = new StringBuilder(" media_type = 3");
        where.append(" ").append(" AND recycleFlag IN (2, -1, 1, -2, -4)");
        where.append(mStorageWhereClause);
        where.append(")").append(" GROUP BY (").append("relative_bucket_id");
        List<AlbumData> results = GalleryDatabaseUtils.query(resolver, new AlbumDataQueryContent(
                QueryType.ALL_VIDEO_RECYCLE), where.toString(), null, null);
        TraceControllerUtils.endSection();
        GalleryLog.debug(TAG, "queryAllVideoRecycleList size = " + results.size());
    }

    private void queryAllBurstExcludeNormal(ContentResolver resolver) {
        TraceControllerUtils.beginSection("query all burst exclude normal  --- 5");
        // Counts is_hw_burst = 2 rows whose bucket id plus name prefix matches an is_hw_burst = 1
        // row in the same bucket. Frame names drop the length of '000.JPG' and cover names the
        // length of '000_COVER.JPG', e.g. IMG_BURST001.JPG and IMG_BURST000_COVER.JPG both reduce
        // to IMG_BURST. The OR recycleFlag IS NULL keeps unflagged rows, which NOT IN alone would
        // drop because it yields NULL for them.
        String sqlWhereBurstExcludeNormal = new StringBuilder().append("is_hw_burst")
                .append(" = ").append(2)
                .append(" AND bucket_id || substr(_display_name,1,length(_display_name) - length('000.JPG'))"
                        + " IN (SELECT bucket_id || substr(_display_name,1,length(_display_name)"
                        + " - length('000_COVER.JPG')) FROM gallery_media WHERE is_hw_burst = 1)")
                .append(" AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)")
                .append(mStorageWhereClause)
                .toString();
        StringBuilder where = new StringBuilder(sqlWhereBurstExcludeNormal);
        where.append(")").append(" GROUP BY (").append("relative_bucket_id");
        List<AlbumData> results = GalleryDatabaseUtils.query(resolver,
                new AlbumDataQueryContent(QueryType.ALL_BURST_EX_NORMAL),
                where.toString(), null, null);
        TraceControllerUtils.endSection();
        GalleryLog.debug(TAG, "queryAllExcludeBurst size = " + results.size());
    }

    private void queryAllBurstExcludeRecycle(ContentResolver resolver) {
        TraceControllerUtils.beginSection("query all burst exclude recycle --- 6");
        // Same burst match restricted to recycled rows; getRecycleCount subtracts the result.
        String sqlWhereBurstExcludeRecycle = new StringBuilder().append("is_hw_burst")
                .append(" = ").append(2)
                .append(" AND bucket_id || substr(_display_name,1,length(_display_name) - length('000.JPG'))"
                        + " IN (SELECT bucket_id || substr(_display_name,1,length(_display_name)"
                        + " - length('000_COVER.JPG')) FROM gallery_media WHERE is_hw_burst = 1)")
                .append(" AND recycleFlag IN (2, -1, 1, -2, -4)")
                .append(mStorageWhereClause)
                .toString();
        StringBuilder where = new StringBuilder(sqlWhereBurstExcludeRecycle);
        where.append(")").append(" GROUP BY (").append("relative_bucket_id");
        List<AlbumData> results = GalleryDatabaseUtils.query(
                resolver, new AlbumDataQueryContent(QueryType.ALL_BURST_EX_RECYCLE),
                where.toString(), null, null);
        GalleryLog.debug(TAG, "queryAllRecycleExcludeBurst size = " + results.size());
        TraceControllerUtils.endSection();
    }

    /**
     * Counts non-recycled rows with a null or empty uniqueId in buckets listed in garbage_album
     * with type=1, filtered by BurstUtils.getExcludeBurstNotCoverInSet(). The single total is
     * subtracted only from the IMAGE sum.
     */
    private void queryGarbageMedia(ContentResolver resolver) {
        TraceControllerUtils.beginSection("query all garbage media --- 7");
        String sqlWhereGarbageMedia = new StringBuilder()
                .append("(relative_bucket_id IN (SELECT relative_bucket_id from garbage_album where type=1)"
                        + " AND (uniqueId IS NULL OR uniqueId = '' ))")
                .append(" AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)")
                .append(" AND " + BurstUtils.getExcludeBurstNotCoverInSet())
                .append(mStorageWhereClause)
                .toString();

        mGarbageMediaSize = GalleryDatabaseUtils.queryCount(
                resolver, GalleryMedia.URI, sqlWhereGarbageMedia, null);
        GalleryLog.debug(TAG, "queryAllGarbageMedia size = " + mGarbageMediaSize);
        TraceControllerUtils.endSection();
    }

    /**
     * Exposed only through getPullBlackSize; it is not subtracted from any count here.
     */
    private void queryAllPullBlackAlbum() {
        TraceControllerUtils.beginSection("query all pullblack album --- 8");
        mPullBlackSize = LocalPullBlackAlbumUtils.getPullBlackSize();
        TraceControllerUtils.endSection();
    }

    /**
     * Non-static so each row is written into the enclosing instance's map;
     * GalleryDatabaseUtils.query calls createObjectByCursor once per row.
     */
    private class AlbumDataQueryContent implements GalleryDatabaseUtils.QueryContent<AlbumData> {
        final QueryType mType;

        AlbumDataQueryContent(QueryType type) {
            mType = type;
        }

        /**
         * Synchronizes on this query object, not the outer instance; each query method creates its
         * own. The entry is created on the first row seen for a bucket.
         */
        private synchronized ListAlbumData getListAlbumData(int relativeBucketId) {
            ListAlbumData data = mListAlbumDatas.get(relativeBucketId);
            if (data == null) {
                data = new ListAlbumData();
                mListAlbumDatas.put(relativeBucketId, data);
            }
            return data;
        }

        @Override
        public Uri getUri() {
            return GalleryMedia.URI;
        }

        @Override
        public String[] getProjections() {
            return PROJECTION_LIST_ALBUM;
        }

        @Override
        public Optional<AlbumData> createObjectByCursor(Cursor cursor) {
            // A null cursor returns an empty Optional and leaves the map untouched.
            if (cursor == null) {
                return Optional.empty();
            }
            int relativeBucketId = cursor.getInt(INDEX_RELATIVE_BUCKET_ID);

            // albumData is never null, so the Optional returned below is always present.
            AlbumData albumData = new AlbumData(cursor.getInt(INDEX_RELATIVE_BUCKET_ID), cursor.getInt(INDEX_COUNT));
            ListAlbumData listAlbumData = getListAlbumData(relativeBucketId);
            switch (mType) {
                case ALL_MEDIA:
                    listAlbumData.updateNormalData(albumData, false);
                    break;
                case ALL_VIDEO:
                    listAlbumData.updateNormalData(albumData, true);
                    break;
                case ALL_MEDIA_RECYCLE:
                    listAlbumData.updateRecycleData(albumData, false);
                    break;
                case ALL_VIDEO_RECYCLE:
                    listAlbumData.updateRecycleData(albumData, true);
                    break;
                case ALL_BURST_EX_NORMAL:
                    listAlbumData.updateExcludeNormalBurstData(albumData);
                    break;
                case ALL_BURST_EX_RECYCLE:
                    listAlbumData.updateExcludeRecycleBurstData(albumData);
                    break;
                default:
                    break;
            }
            return Optional.ofNullable(albumData);
        }
    }
}
