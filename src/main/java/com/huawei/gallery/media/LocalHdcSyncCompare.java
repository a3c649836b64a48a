/*
 * Finds media in the HDC file table that have no matching row in the gallery table, and passes
 * those rows to LocalHdcSyncToken.syncBatchInner. compare checks the camera bucket first, then the
 * screenshots bucket, then every other bucket. For each bucket it compares row counts, and only on
 * a mismatch does it page through unique ids 500 at a time, diffing each page against the
 * gallery's hdc_unique_id values. Runs are throttled by the stored outcome of the last run, which
 * is kept in shared preferences and mirrored in two fields of the singleton. A bucket walk that
 * stops because media is being scanned or the sync ran too long ends the whole run as suspended.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.util.datautils.MediaSyncerHelper;
import com.huawei.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalHdcSyncCompare {
    private static final String TAG = LogTags.getHdcTag("LocalHdcSyncCompare");
    private static final String KEY_COMPARE_MODE = "compare_mode";
    private static final String KEY_COMPARE_TIME = "compare_time";
    private static final String PREFERENCE_LAST_COMPARE = "hdc_last_compare";
    private static final long SUCCESS_TIME = 24 * 60 * 60 * 1000; // 24hour
    private static final long SUSPEND_TIME = 60 * 60 * 1000; // 1hour
    private static final String UNIQUE_ID = "unique_id";

    /**
     * Serves both as the page size for reading HDC unique ids and as the number of missing ids
     * collected before they are synced in one call.
     */
    private static final int BATCH_SIZE = 500;
    private static final int INVALID_DATA = -1;
    /**
     * Stored outcomes: after SUCCESS the next run may start once SUCCESS_TIME has passed, after
     * SUSPEND once the shorter SUSPEND_TIME has passed; INVALID_DATA means nothing has been stored
     * yet.
     */
    private static final int COMPARE_SUCCESS = 1;
    private static final int COMPARE_SUSPEND = 2;

    private static final String[] LOCAL_PROJECTIONS = new String[] {
            UNIQUE_ID,
    };

    private static final String[] GALLERY_PROJECTIONS = new String[] {
            "hdc_unique_id",
    };

    /**
     * The distinct keyword inside the column makes the query return each bucket id once.
     */
    private static final String[] LOCAL_ALBUMS_PROJECTIONS = new String[] {
            "distinct bucket_id",
    };

    private static LocalHdcSyncCompare sInstance;

    /**
     * In-memory copy of the stored compare time and mode, filled lazily by loadHdcPreference and
     * overwritten by savePreference, so later checks never read preferences again.
     */
    private long mHdcLastHandleTime = INVALID_DATA;
    private int mHdcLastCompareResult = INVALID_DATA;
    private boolean isLoaded = false;

    private LocalHdcSyncCompare() {
    }

    public static synchronized LocalHdcSyncCompare getInstance() {
        if (sInstance == null) {
            sInstance = new LocalHdcSyncCompare();
        }
        return sInstance;
    }

    /**
     * Runs one full comparison pass. The resolver is used for all counts and syncs, while context
     * is used only to load the stored throttle state. A true result from singleCompare means that
     * bucket's walk was cancelled, so the pass stops and is recorded as SUSPEND, which allows a
     * retry after an hour instead of a day.
     */
    void compare(ContentResolver resolver, Context context) {
        long startTime = System.currentTimeMillis();
        if (!isCanCompare(startTime, context)) {
            GalleryLog.error(TAG, "hdc sync compare too often,return.");
            return;
        }

        // compare Camera bucketId
        String cameraBucketId = LocalSyncToken.getCameraBucketId();
        if (singleCompare(cameraBucketId, resolver)) {
            savePreference(COMPARE_SUSPEND);
            return;
        }

        // compare Screenshots bucketId
        String screenShotBucketId = LocalSyncToken.getScreenshotsBucketId();
        if (singleCompare(screenShotBucketId, resolver)) {
            savePreference(COMPARE_SUSPEND);
            return;
        }

        // compare other albums.
        List<String> otherAlbums = queryOtherAlbums();
        if (otherAlbums.isEmpty()) {
            savePreference(COMPARE_SUCCESS);
            return;
        }

        GalleryLog.info(TAG, "otherAlbums size=" + otherAlbums.size());
        for (String bucketId : otherAlbums) {
            if (singleCompare(bucketId, resolver)) {
                savePreference(COMPARE_SUSPEND);
                return;
            }
        }
        savePreference(COMPARE_SUCCESS);

        long entTime = System.currentTimeMillis();
        GalleryLog.debug(TAG, "hdc sync compare end cost " + (entTime - startTime));
    }

    /**
     * Returns true only when the page walk for this bucket was cancelled. Equal counts, or a walk
     * that ran to the end, return false even if rows were synced. The local clause keeps
     * media_type 1 or 3 rows with a non-zero unique_id in this bucket.
     */
    private boolean singleCompare(String bucketId, ContentResolver resolver) {
        long startTime = System.currentTimeMillis();
        boolean result = false;

        String localWhereClause = LocalSyncToken.getWhereClauseFormat(
                "media_type IN (1,3) AND bucket_id %s ( %s ) ",
                "IN", bucketId) + " AND " + UNIQUE_ID + " != 0";
        String galleryWhereClause = LocalSyncToken.getWhereClauseFormat(
                LocalHdcSyncToken.LOCAL_FORMAT_BUCKET_ID, "IN", bucketId);

        if (isSameCount(bucketId, localWhereClause, galleryWhereClause, resolver)) {
            return result;
        }

        result = doSync(localWhereClause, resolver, System.currentTimeMillis());

        long endTime = System.currentTimeMillis();
        GalleryLog.debug(TAG, "singleCompare bucketId=" + bucketId + " cost "
                + (endTime - startTime));
        return result;
    }

    /**
     * Returns false only when both counts were read (non-negative) and differ; a failed count
     * query counts as equal, so that bucket is skipped rather than scanned. Example: 120 local and
     * 118 synced returns false; -1 and 118 returns true.
     */
    private boolean isSameCount(String bucketId, String localWhereClause,
            String galleryWhereClause, ContentResolver resolver) {
        int mediaCount = GalleryDatabaseUtils.queryCount(resolver,
                DataUtils.HDC_FILE_URI, localWhereClause, null);
        int syncedCount = GalleryDatabaseUtils.queryCount(resolver,
                GalleryMedia.URI, galleryWhereClause, null);

        boolean isSuccess = (mediaCount >= 0 && syncedCount >= 0);
        if (isSuccess && mediaCount != syncedCount) {
            GalleryLog.error(TAG, "bucketId =" + bucketId + " mediaCount=" + mediaCount
                    + " syncedCount=" + syncedCount);
            return false;
        }
        return true;
    }

    /**
     * Walks the HDC rows matching whereClause in ascending unique_id order, one page of BATCH_SIZE
     * per loop, using the last id of each page as the lower bound of the next, so the limit offset
     * can stay at 0. The loop ends when a page comes back empty, or after any page when media
     * scanning or the sync time limit is hit, which is reported as a cancel. Any missing ids still
     * held are flushed here, even on cancel.
     */
    private boolean doSync(String whereClause, ContentResolver resolver, long startTime) {
        List<Long> diffUniqueIds = new ArrayList<Long>(BATCH_SIZE);
        boolean isCancel = false;
        long lastUniqueId = 0;
        MediaSyncerHelper.BATCH_TIME.reset();
        while (true) {
            MediaSyncerHelper.BATCH_TIME.start();
            Uri limitUri = DataUtils.HDC_FILE_URI.buildUpon()
                    .appendQueryParameter("limit", "0," + BATCH_SIZE).build();
            String queryClause = UNIQUE_ID + " > " + lastUniqueId
                    + " AND " + whereClause;
            lastUniqueId = batchCompareSync(resolver, limitUri, queryClause,
                    diffUniqueIds, System.currentTimeMillis());
            MediaSyncerHelper.BATCH_TIME.end();
            // A negative id means the page was empty, so every matching row has been read.
            if (lastUniqueId < 0) {
                break;
            }
            synchronized (LocalHdcSyncCompare.class) {
                if (MediaSyncerHelper.isScanningMedia(resolver)
                        || MediaSyncerHelper.isMediaSyncOverTime()) {
                    isCancel = true;
                    GalleryLog.info(TAG, "doSync when Scanning media or cost too much time.");
                    break;
                }
            }
        }

        if (diffUniqueIds.isEmpty()) {
            return isCancel;
        }

        GalleryLog.info(TAG, "doSync size=" + diffUniqueIds.size() + " cost "
                + (System.currentTimeMillis() - startTime));
        String whereClauseCondition = getIdRangeWhereClause(UNIQUE_ID, diffUniqueIds);
        LocalHdcSyncToken.syncBatchInner(resolver, DataUtils.HDC_FILE_URI,
                whereClauseCondition, null);
        return isCancel;
    }

    /**
     * Reads one page of HDC unique ids, looks up which of them already have gallery rows, and
     * returns the page's last (largest) id as the next paging bound, or INVALID_DATA for an empty
     * page. When both lists have the same size, every id is taken as present and the per-id diff
     * is skipped.
     */
    private long batchCompareSync(ContentResolver resolver, Uri limitUri,
            String whereClause, List<Long> diffUniqueIds, long startTime) {
        List<Long> mediaUniqueIds = queryFromHdcMedia(limitUri, whereClause);
        if (mediaUniqueIds.isEmpty()) {
            return INVALID_DATA;
        }
        long lastMediaUniqueId = mediaUniqueIds.get(mediaUniqueIds.size() - 1);

        List<Long> syncedUniqueIds = queryFromGalleryMedia(mediaUniqueIds);
        if (mediaUniqueIds.size() == syncedUniqueIds.size()) {
            return lastMediaUniqueId;
        }
        quickSort(resolver, mediaUniqueIds, syncedUniqueIds, diffUniqueIds);
        long endTime = System.currentTimeMillis();
        GalleryLog.info(TAG, "batchCompareSync whereClause=" + whereClause + " cost "
                + (endTime - startTime));
        return lastMediaUniqueId;
    }

    /**
     * Two-pointer walk over two ascending lists: each media id is matched against syncedUniqueIds
     * from galleryIndex onward, and ids with no equal value go to addDiffIds. A match moves
     * galleryIndex past it; meeting a larger synced id stops the scan without moving the pointer,
     * so that id is tried again for the next media id. Example: media [5,7,9] and synced [7,9]: 5
     * meets 7 and is added, while 7 and 9 match, so only 5 is reported.
     */
    private void quickSort(ContentResolver resolver, List<Long> mediaUniqueIds,
            List<Long> syncedUniqueIds, List<Long> diffUniqueIds) {
        int galleryIndex = 0;
        int galleryCount = syncedUniqueIds.size();
        int mediaCount = mediaUniqueIds.size();
        for (int i = 0; i < mediaCount; i++) {
            long mediaUniqueId = mediaUniqueIds.get(i);
            boolean notExist = true;
            int start = galleryIndex;
            for (; galleryIndex < galleryCount; galleryIndex++) {
                long syncedUniqueId = syncedUniqueIds.get(galleryIndex);
                if (mediaUniqueId == syncedUniqueId) {
                    notExist = false;
                    start = galleryIndex + 1;
                    break;
                }
                if (mediaUniqueId < syncedUniqueId){
                    notExist = true;
                    break;
                }
                // A smaller synced id is logged and the scan goes on; if it was the last synced
                // id, the pointer moves to the end so later media ids skip the inner loop.
                if (mediaUniqueId > syncedUniqueId) {
                    if (galleryIndex == galleryCount - 1) {
                        start =  galleryIndex + 1;
                    }
                    GalleryLog.error(TAG, "quickSort error.");
                }
            }
            galleryIndex = start;
            if (notExist) {
                addDiffIds(resolver, diffUniqueIds, mediaUniqueId);
            }
        }
    }

    /**
     * Adds a missing id to the list. Once BATCH_SIZE ids are held, it syncs them in one
     * syncBatchInner call and clears the shared list, so the list never grows past BATCH_SIZE.
     */
    private void addDiffIds(ContentResolver resolver, List<Long> diffUniqueIds,
            long mediaUniqueId) {
        GalleryLog.debug(TAG, "batchCompareSync add uniqueId" + mediaUniqueId);
        diffUniqueIds.add(mediaUniqueId);
        if (diffUniqueIds.size() >= BATCH_SIZE) {
            GalleryLog.debug(TAG, "batchCompareSync diffUniqueIds.size="
                    + diffUniqueIds.size());
            String whereClauseCondition = getIdRangeWhereClause(
                    UNIQUE_ID, diffUniqueIds);
            LocalHdcSyncToken.syncBatchInner(
                    resolver, DataUtils.HDC_FILE_URI, whereClauseCondition, null);
            diffUniqueIds.clear();
        }
    }

    /**
     * Builds an IN clause with each id single-quoted; for example, unique_id with [3, 9] gives
     * "unique_id in  ('3','9') ". Every caller passes a non-empty list; an empty one would leave
     * the clause without parentheses.
     */
    private static String getIdRangeWhereClause(String idName, List<Long> ids) {
        StringBuilder sb = new StringBuilder(idName);
        sb.append(" in ");
        int size = ids.size();
        for (int i = 0; i < size; ++i) {
            if (i == 0) {
                sb.append(" (");
            }
            sb.append("'").append(ids.get(i)).append("'");
            if (i == size - 1) {
                sb.append(") ");
            } else {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Lists each bucket outside the privilege buckets that holds media_type 1 or 3 rows with a
     * non-zero unique_id. A null cursor yields an empty list, which compare treats as nothing left
     * to check.
     */
    private List<String> queryOtherAlbums() {
        List<String> emptySet = Collections.emptyList();
        String whereClause = LocalSyncToken.getWhereClauseFormat(
                "media_type IN (1,3) AND bucket_id %s ( %s ) ", "NOT IN",
                LocalSyncToken.getPrivilegeBucketId());
        whereClause += " AND " + UNIQUE_ID + " != 0";
        Cursor cursor = GalleryDatabaseUtils.query(DataUtils.HDC_FILE_URI,
                LOCAL_ALBUMS_PROJECTIONS, whereClause, null, null);
        if (cursor == null) return emptySet;
        try {
            List<String> result = new ArrayList<String>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
            GalleryLog.debug(TAG, "queryOtherAlbums.size=" + result.size());
            return result;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Reads one page of unique ids from the limited uri, sorted ascending as the paging in doSync
     * and the walk in quickSort require. A null cursor gives an empty list, which ends the paging.
     */
    private List<Long> queryFromHdcMedia(Uri uri, String whereClause) {
        List<Long> emptySet = Collections.emptyList();
        Cursor cursor = GalleryDatabaseUtils.query(uri, LOCAL_PROJECTIONS,
                whereClause, null, UNIQUE_ID + " ASC");
        if (cursor == null) return emptySet;

        try {
            List<Long> result = new ArrayList<Long>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(cursor.getLong(0));
            }
            return result;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Returns the hdc_unique_id values among uniqueIds that already exist in the gallery table, in
     * ascending order for quickSort. A null cursor gives an empty list, so every id in the page is
     * then treated as missing.
     */
    private List<Long> queryFromGalleryMedia(List<Long> uniqueIds) {
        List<Long> emptySet = Collections.emptyList();
        String whereClause = getIdRangeWhereClause("hdc_unique_id",
                uniqueIds);
        Cursor cursor = GalleryDatabaseUtils.query(GalleryMedia.URI, GALLERY_PROJECTIONS,
                whereClause, null, "hdc_unique_id ASC");
        if (cursor == null) return emptySet;

        try {
            List<Long> result = new ArrayList<Long>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(cursor.getLong(0));
            }
            return result;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Runs once per instance. savePreference also updates these fields with each stored result.
     * The handle time is read only when the stored mode is SUCCESS or
     * SUSPEND.
     */
    private void loadHdcPreference(Context context) {
        if (isLoaded) {
            return;
        }

        synchronized (LocalHdcSyncCompare.class) {
            mHdcLastCompareResult = SharePreferenceUtils.getInt(context,
                    PREFERENCE_LAST_COMPARE, KEY_COMPARE_MODE, -1);

            // With no stored mode (default -1) the handle time stays INVALID_DATA, and
            // isCanCompare allows a run.
            if (mHdcLastCompareResult != COMPARE_SUCCESS
                    && mHdcLastCompareResult != COMPARE_SUSPEND) {
                GalleryLog.error(TAG, "hdc loadPreference,invalid mode="
                        + mHdcLastCompareResult);
            } else {
                mHdcLastHandleTime = SharePreferenceUtils.getLong(
                        context, PREFERENCE_LAST_COMPARE, KEY_COMPARE_TIME, -1);
            }
            GalleryLog.debug(TAG, "hdc loadPreference,mode=" + mHdcLastCompareResult
                    + " handle time=" + mHdcLastHandleTime);
        }
        isLoaded = true;
    }

    /**
     * Allows a run when no mode is stored, when the last run succeeded more than SUCCESS_TIME ago,
     * or when it was suspended more than SUSPEND_TIME ago. Example: a SUSPEND saved 90 minutes
     * before handleTime allows a run; a SUCCESS saved 20 hours before does not.
     */
    private boolean isCanCompare(long handleTime, Context context) {
        loadHdcPreference(context);

        boolean isCanSuccess = ((mHdcLastCompareResult == INVALID_DATA)
                || (mHdcLastCompareResult == COMPARE_SUCCESS
                && (handleTime - mHdcLastHandleTime) > SUCCESS_TIME));

        boolean isCanSuspend = (mHdcLastCompareResult == COMPARE_SUSPEND
                && (handleTime - mHdcLastHandleTime) > SUSPEND_TIME);

        return isCanSuccess || isCanSuspend;
    }

    /**
     * Stores the mode with the current time. Because apply writes asynchronously, the fields are
     * updated here as well, so the next isCanCompare sees the new state without reloading. It uses
     * the context from GalleryUtils, not the one passed to compare.
     */
    private void savePreference(int mode) {
        long now = System.currentTimeMillis();
        SharedPreferences preferences = GalleryUtils.getContext().getSharedPreferences(
                PREFERENCE_LAST_COMPARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_COMPARE_MODE, mode);
        editor.putLong(KEY_COMPARE_TIME, now);
        editor.apply();
        synchronized (LocalHdcSyncCompare.class) {
            mHdcLastCompareResult = mode;
            mHdcLastHandleTime = now;
        }
        GalleryLog.info(TAG, "hdc savePreference mode=" + mode +" time=" + now);
    }

}
