/*
 * Keeps small local photos out of the main gallery media table by moving their rows into a
 * separate filter table, and moves them back when the size threshold drops. isMatchFilterCondition
 * decides whether one gallery media row qualifies. The threshold change runs on a thread pool
 * through ChangeFilterSizeTask into changeFilterSize. When the threshold grows, that method pages
 * through gallery media, copies matches into the filter table and deletes them from gallery media
 * and the card provider. When it shrinks, it pages through the filter table and resyncs those
 * paths from the external file store. A progress flag in shared preferences lets loadChangeData
 * rerun a change that did not finish.
 */
package com.huawei.gallery.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.gadget.FACardManager;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.distributeshare.DistributedDataSyncService;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.ui.BubblePopupWindow;
import com.huawei.gallery.util.ProductFeature;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.commonutils.SafetyVerifyUtils;
import com.huawei.photos.R;
import com.huawei.uikit.hwbubblelayout.widget.HwBubbleLayout;
import com.huawei.util.DataUtils;
import com.huawei.util.ProductShape;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class GalleryMediaFilter implements DataBaseConstant {
    private static final String AND = " and ";

    private static final String BETWEEN = " between ";

    /**
     * filter gallery media table name
     */
    public static final String TABLE = "gallery_media_filter";

    /**
     * filter gallery media table uri
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE)
            .build();
    /**
     * filter size key
     */
    public static final String KEY_FILTER_SELECTED_SIZE = "filter_selected_size";

    private static final String TAG = LogTags.getSyncTag("GalleryMediaFilter");

    /**
     * Columns read by the paged filter-table query; the cursor constructor looks up exactly these
     * four.
     */
    private static final String[] PROJECTIONS = { ColumnName.ID, ColumnName.LOCAL_MEDIA_ID, ColumnName.DATA,
            ColumnName.SIZE, };

    private static final String EQUAL = " = ";

    /**
     * Preference key holding the progress state of a threshold change, TAG_FILTER_IMAGE_UNDERWAY
     * or TAG_FILTER_IMAGE_SUCCESS.
     */
    private static final String KEY_FILTER_IMAGE_PROCESS = "key_filter_image_process";

    private static final String KEY_FILTER_SMALL_IMAGE = "key_filter_small_image";

    /**
     * Preference key holding the threshold that was last fully applied; changeFilterSize compares
     * it with the newly selected one to choose a direction.
     */
    private static final String KEY_LAST_FILTER_SELECTED_SIZE = "last_filter_selected_size";

    // local media id of hidden files
    private static final int TAG_HIDDEN_FILE = -4;

    /**
     * Written at the start of changeFilterSize and replaced by TAG_FILTER_IMAGE_SUCCESS only at
     * its end, so a value still at this state means the change was interrupted.
     */
    private static final int TAG_FILTER_IMAGE_UNDERWAY = 0;

    private static final int TAG_FILTER_IMAGE_SUCCESS = 1;

    /**
     * Lower bound used when every filtered row must be re-added or every qualifying row filtered
     * from scratch.
     */
    private static final long NOT_FILTER_SIZE = 0L;

    /**
     * Shared state written only inside the synchronized changeFilterSize, holding the previous
     * threshold for the current run.
     */
    private static long lastFilterSize;

    /**
     * Threshold for the current run; on a reset with cloud photo on, changeFilterSize sets it to
     * zero.
     */
    private static long filterSize = 1000;

    /**
     * 1000 byte
     */
    public static final int GALLERY_THOUSAND_BYTES = 1000;

    /**
     * local sync filter data restore start
     */
    public static final int RESTORE_FILTERED_LOCAL_DATA_START = 1;

    /**
     * local sync filter data restore end
     */
    public static final int RESTORE_FILTERED_LOCAL_DATA_END = 0;

    /**
     * filtered local sync data restore key
     */
    public static final String TAG_RESTORE_FILTERED_LOCAL_DATA = "restore_filtered_local_data";

    /**
     * Row values of one filter-table entry; -1 and null remain when the constructor gets a null
     * cursor.
     */
    int id = -1;

    int localMediaId = -1;

    String data;

    long size;

    /**
     * Kept static so onConfigurationChanged can dismiss the bubble shown by
     * showFilterImageBubbleTips.
     */
    private static BubblePopupWindow mBubblePopupWindow;

    /**
     * Leaves out the data path, so log lines carry only ids and size.
     */
    @Override
    public String toString() {
        return "GalleryMediaFilter{" + " id=" + id
                + ", localMediaId=" + localMediaId + ", size=" + size + "}";
    }

    /**
     * Reads one filter row from the cursor's current position; the cursor must contain all four
     * PROJECTIONS columns.
     */
    public GalleryMediaFilter(Cursor cursor) {
        if (cursor == null) {
            GalleryLog.error(TAG, "cursor is null");
            return;
        }
        this.id = cursor.getInt(cursor.getColumnIndex(ColumnName.ID));
        this.localMediaId = cursor.getInt(cursor
                .getColumnIndex(ColumnName.LOCAL_MEDIA_ID));
        this.data = cursor.getString(cursor.getColumnIndex(ColumnName.DATA));
        this.size = cursor.getLong(cursor.getColumnIndex(ColumnName.SIZE));
    }

    /**
     * gallery media filter column name
     */
    public interface ColumnName {
        /**
         * id
         */
        String ID = "_id";

        /**
         * local media id
         */
        String LOCAL_MEDIA_ID = "local_media_id";

        /**
         * data
         */
        String DATA = "_data";

        /**
         * size
         */
        String SIZE = "_size";
    }

    /**
     * get values from gallery media
     *
     * @param galleryMedia
     *            gallery media
     * @return gallery media filter
     */
    public static ContentValues getValues(GalleryMedia galleryMedia) {
        // A null media yields null, which bulkInsert would store as a null array entry.
        if (galleryMedia != null) {
            ContentValues values = new ContentValues();

            // An id of -1 is left out so the table assigns _id; otherwise the gallery media id is
            // reused as the filter row id.
            if (galleryMedia.id != -1) {
                values.put(ColumnName.ID, galleryMedia.id);
            }

            values.put(ColumnName.LOCAL_MEDIA_ID, galleryMedia.localMediaId);
            values.put(ColumnName.DATA, galleryMedia.data);
            values.put(ColumnName.SIZE, galleryMedia.size);
            return values;
        }
        return null;
    }

    /**
     * Decides whether a gallery media row belongs in the filter table; it needs all of these: not
     * on a home vision product, not a favorite, bucket not whitelisted, not the camera album,
     * recycleFlag not 2, not hidden, local only, below the selected size both in the row and on
     * disk, and no cloud copy for the first same-named item in the bucket.
     */
    public static boolean isMatchFilterCondition(GalleryMedia galleryMedia) {
        if (galleryMedia == null) {
            GalleryLog.error(TAG, "match filter condition gallery media is null.");
            return false;
        }
        if (ProductShape.isHomeVision()) {
            return false;
        }
        if (galleryMedia.isHwFavorite == 1) {
            return false;
        }
        boolean isWhite = AlbumListUtils.isWhiteList(galleryMedia.relativeBucketId);
        String bucketId = galleryMedia.bucketId;
        String defaultBucketId = String.valueOf(MediaSetUtils.getCameraBucketId());
        // An empty bucketId counts as abnormal, so such rows are never filtered.
        boolean isNormalBucket = !TextUtils.isEmpty(bucketId) && !bucketId.equals(defaultBucketId)
                && galleryMedia.recycleFlag != 2 && galleryMedia.localMediaId != TAG_HIDDEN_FILE;
        // With cloud photo off every item counts as local; with it on, only items without a
        // uniqueId do.
        boolean isLocal = !PhotoShareUtils.isCloudPhotoSwitchOpen() || TextUtils.isEmpty(galleryMedia.uniqueId);
        // This reads the selected size into a local copy, leaving the static filterSize field that
        // changeFilterSize writes untouched.
        long filterSize = SharePreferenceUtils.getInt(GalleryUtils.getContext(), KEY_FILTER_SELECTED_SIZE, 1000);
        // small, non-whitelisted local photos outside the camera album are filtered
        boolean isMatch = galleryMedia.size < filterSize && !isWhite && isNormalBucket && isLocal;
        // The stored size can be stale, so the file's length on disk is checked as well; a missing
        // file reports length 0 and stays below the threshold.
        if (isMatch) {
            File sourceFile = new File(galleryMedia.data);
            long sourceFileSize = sourceFile.length();
            isMatch = (int) sourceFileSize < filterSize;
        }
        // with cloud photo on, a photo whose first same-named copy in the bucket
        // is in the cloud is not filtered
        if (isMatch && PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            String relativeBucketId = galleryMedia.relativeBucketId;
            String displayName = galleryMedia.displayName;
            // Only the first returned row decides; an empty result leaves isMatch true.
            List<GalleryMedia> listMedia = GalleryMediaUtils.query(
                    " ( relative_bucket_id = ?" + " ) and _display_name = ?" + " and (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)" + " and relative_bucket_id != "
                            + HideUtils.GALLERY_HIDE_RELATIVE_BUCKET_ID, new String[] { relativeBucketId, displayName }, null);
            if (listMedia.size() > 0) {
                GalleryMedia media = listMedia.get(0);
                String uniqueId = media.uniqueId;
                isMatch = TextUtils.isEmpty(uniqueId);
            }
        }
        return isMatch;
    }

    /**
     * change filter image size
     *
     * @param isResetDB
     *            reset db
     */
    public static synchronized void changeFilterSize(boolean isResetDB) {
        // Synchronized so two queued tasks cannot interleave their reads and writes of the static
        // size fields.
        Context context = GalleryUtils.getContext();
        if (context == null) {
            GalleryLog.error(TAG, "change filter size context is null");
            return;
        }
        SharePreferenceUtils.putInt(context, KEY_FILTER_IMAGE_PROCESS, TAG_FILTER_IMAGE_UNDERWAY);
        // Example without reset: last 1000 and selected 5000 take the growing branch for sizes
        // 1000..5000; last 5000 and selected 1000 take the shrinking branch for the same range;
        // equal values touch no rows.
        lastFilterSize = SharePreferenceUtils.getLong(context, KEY_LAST_FILTER_SELECTED_SIZE, NOT_FILTER_SIZE);
        filterSize = SharePreferenceUtils.getInt(context, KEY_FILTER_SELECTED_SIZE, GALLERY_THOUSAND_BYTES);
        // on reset, restore all filtered pictures when cloud photo is on,
        // otherwise filter again from zero up to the selected size
        if (isResetDB) {
            // Cloud on, selected 1000: last becomes 1000 and current 0, so the shrinking branch
            // resyncs every filtered row from 0 to 1000. Cloud off: last becomes 0, so the growing
            // branch filters 0..1000 again.
            if (PhotoShareUtils.isCloudPhotoSwitchOpen()) {
                lastFilterSize = filterSize;
                filterSize = NOT_FILTER_SIZE;
            } else {
                lastFilterSize = NOT_FILTER_SIZE;
            }
        }
        GalleryLog.debug(TAG, "change filter last size:" + lastFilterSize + " this size:" + filterSize);
        long startTime = System.currentTimeMillis();
        String defaultBucketId = String.valueOf(MediaSetUtils.getCameraBucketId());
        // last size is smaller than this size,
        // new operand images will be added to the filer table
        if (lastFilterSize < filterSize) {
            // Gives the SQL the same camera, recycle and hidden exclusions that
            // isMatchFilterCondition applies per row, so fewer rows are read; SQL between includes
            // both ends.
            String additionalWhereClause = " and local_media_id != -4" + AND + "bucket_id != " + defaultBucketId
                    + AND + "recycleFlag != " + 2;
            String selection = " ( _size between " + lastFilterSize + AND + filterSize + " ) " + additionalWhereClause;
            // Matched rows are first copied into the filter table, and only then removed from
            // gallery media and from the card provider.
            List<GalleryMedia> deleteList = GalleryMediaFilter.queryAndInsertMediaFilter(selection);
            GalleryMediaUtils.deleteBatch(context.getContentResolver(), deleteList);
            delCardValues(deleteList);
        }
        // last size is larger than this size,
        // new filter images will be deleted in the filter table
        if (lastFilterSize > filterSize) {
            String selection = ColumnName.SIZE + BETWEEN + filterSize + AND + lastFilterSize;
            // Resyncing the filter rows in the range restores them from the external file store;
            // the filter rows are deleted only afterwards.
            queryAndSync(context.getContentResolver(), selection);
            // On a reset the filter rows in the range are kept.
            if (!isResetDB) {
                int delResult = delete(selection, null);
                GalleryLog.debug(TAG, "change filter size delete result:" + delResult);
            }
        }
        long endTime = System.currentTimeMillis();
        GalleryLog.debug(TAG, "change filter use time:" + (endTime - startTime));
        // On a reset the applied threshold is not recorded, so a later normal change still
        // compares against the previous value.
        if (!isResetDB) {
            SharePreferenceUtils.putLong(context, KEY_LAST_FILTER_SELECTED_SIZE, filterSize);
        }
        DistributedDataSyncService.startDistributedSyncService(context);
        // Album views are told to reload because item counts may have changed.
        context.getContentResolver().notifyChange(GalleryAlbum.URI, null);
        // Reached only when nothing above threw; after a crash the flag stays underway and
        // loadChangeData reruns the change.
        SharePreferenceUtils.putInt(context, KEY_FILTER_IMAGE_PROCESS, TAG_FILTER_IMAGE_SUCCESS);
    }

    /**
     * load change data
     *
     * @param context
     *            context
     */
    public static void loadChangeData(Context context) {
        // A missing flag defaults to success, so nothing reruns on a first launch.
        if (context == null) {
            return;
        }
        int originStatus = SharePreferenceUtils.getInt(context, GalleryMediaFilter.KEY_FILTER_IMAGE_PROCESS,
                GalleryMediaFilter.TAG_FILTER_IMAGE_SUCCESS);
        if (originStatus == GalleryMediaFilter.TAG_FILTER_IMAGE_UNDERWAY) {
            // The rerun is never a reset, whatever kind of change was interrupted.
            GalleryMediaFilter.executeChangeFilterSize(context, false);
        }
    }

    /**
     * execute change filter size
     *
     * @param context
     *            context
     * @param isResetDB
     *            reset db
     */
    public static void executeChangeFilterSize(Context context, boolean isResetDB) {
        if (context == null) {
            return;
        }
        // The task is submitted only when the application object is a GalleryApp; otherwise the
        // call does nothing.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof GalleryApp) {
            GalleryApp galleryApp = (GalleryApp) applicationContext;
            ThreadPool threadPool = galleryApp.getThreadPool();
            threadPool.submit(new ChangeFilterSizeTask(isResetDB));
        }
    }

    /**
     * query count
     *
     * @param selection
     *            selection
     * @param selectionArgs
     *            selection args
     * @return count
     */
    public static int queryCount(String selection, String[] selectionArgs) {
        return GalleryDatabaseUtils.queryCount(URI, selection, selectionArgs);
    }

    /**
     * buld insert gallery media
     *
     * @param galleryMediaList
     *            gallery media list
     */
    public static void bulkInsert(List<GalleryMedia> galleryMediaList) {
        // The table and the callers' rows are both untouched when the list is empty.
        if (ListUtil.isEmpty(galleryMediaList)) {
            return;
        }
        int size = galleryMediaList.size();
        ContentValues[] valuesList = new ContentValues[size];
        for (int i = 0; i < size; i++) {
            GalleryMedia galleryMedia = galleryMediaList.get(i);
            ContentValues values = getValues(galleryMedia);
            valuesList[i] = values;
        }
        // remove existing rows, then insert filter gallery media
        deleteBatch(galleryMediaList);
        int result = GalleryDatabaseUtils.bulkInsert(URI, valuesList);
        GalleryLog.debug(TAG, "bulk insert result:" + result);
    }

    /**
     * remove gallery media
     *
     * @param galleryMediaList
     *            gallery media list
     */
    public static void removeGalleryMediaData(List<GalleryMedia> galleryMediaList) {
        // Deletes from the gallery media table, not the filter table, matching rows by their _data
        // path.
        if (ListUtil.isEmpty(galleryMediaList)) {
            return;
        }
        // delete the data in current batch
        int listSize = galleryMediaList.size();
        List<String> dataRange = new ArrayList<>();
        for (int i = 0; i < listSize; i++) {
            GalleryMedia galleryMedia = galleryMediaList.get(i);
            dataRange.add(galleryMedia.getData());
            // delete in batches of 200
            int margin = 200;
            // For 450 items the deletes run at i = 199, 399 and 449, with 200, 200 and 50 paths.
            if (dataRange.size() == margin || i == (listSize - 1)) {
                String columnName = ColumnName.DATA;
                String where = getDataRangeWhereClause(columnName, dataRange);
                GalleryDatabaseUtils.delete(GalleryMedia.URI, where, null);
                dataRange.clear();
            }
        }
    }

    /**
     * filtered out media data
     *
     * @param galleryMedia
     *            gallery media
     */
    public static void filteredOutMediaData(GalleryMedia galleryMedia) {
        if (galleryMedia == null) {
            return;
        }
        // Only a qualifying row is moved: inserted into the filter table, then deleted from
        // gallery media by local_media_id.
        boolean isMatch = isMatchFilterCondition(galleryMedia);
        if (!isMatch) {
            return;
        }
        List<GalleryMedia> list = new ArrayList<>();
        list.add(galleryMedia);
        GalleryMediaFilter.bulkInsert(list);
        String selection = ColumnName.LOCAL_MEDIA_ID + EQUAL + galleryMedia.localMediaId;
        GalleryDatabaseUtils.delete(GalleryMedia.URI, selection, null);
    }

    /**
     * Removes deleted items from the card provider by local_media_id, in batches of 200.
     */
    private static void delCardValues(List<GalleryMedia> deleteList) {
        if (ListUtil.isEmpty(deleteList)) {
            return;
        }
        int maxRangeNum = 200;
        Context context = GalleryUtils.getContext();
        if (context == null) {
            return;
        }
        // Returns early when the card provider URI does not pass the check, so no delete is sent
        // to it.
        boolean hasCard = SafetyVerifyUtils.isProviderUriLegal(FACardManager.HM_DELETE_FILTER_PIC, context);
        if (!hasCard) {
            GalleryLog.debug(TAG, "no FA card");
            return;
        }
        int size = deleteList.size();
        List<String> idList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            GalleryMedia galleryMedia = deleteList.get(i);
            idList.add(Integer.toString(galleryMedia.getLocalMediaId()));
            // delete in batches of maxRangeNum
            if (idList.size() == maxRangeNum || i == size - 1) {
                String selection = getDataRangeWhereClause(ColumnName.LOCAL_MEDIA_ID, idList);
                GalleryDatabaseUtils.delete(FACardManager.HM_DELETE_FILTER_PIC, selection, new String[0]);
                idList.clear();
            }
        }
    }

    /**
     * execute cancel favorite op
     *
     * @param idList
     *            id list
     */
    public static void executeCancelFavoritePhoto(List<String> idList) {
        if (ListUtil.isEmpty(idList)) {
            return;
        }
        // The ids are matched against gallery media _id; rows that now qualify are moved to the
        // filter table and removed from gallery media by path.
        String selection = getDataRangeWhereClause(ColumnName.ID, idList);
        List<GalleryMedia> queryResultList = GalleryMediaFilter.queryAndInsertMediaFilter(selection);
        GalleryLog.debug(TAG, "cancel favorite photo num:" + queryResultList.size());
        GalleryMediaFilter.removeGalleryMediaData(queryResultList);
    }

    /**
     * update gallery media filter
     *
     * @param values
     *            values
     * @param where
     *            where
     * @param whereArgs
     *            args
     * @return count
     */
    public static int update(ContentValues values, String where, String[] whereArgs) {
        // Thin pass-through to the filter table; the caller supplies placeholders and arguments.
        return GalleryDatabaseUtils.update(URI, values, where, whereArgs);
    }

    /**
     * update gallery media filter
     *
     * @param galleryMedia
     *            galleryMedia
     * @param whereArgs
     *            args
     */
    public static void update(GalleryMedia galleryMedia, String[] whereArgs) {
        if (galleryMedia == null) {
            GalleryLog.error(TAG, "update gallery media is null.");
            return;
        }
        // The id is written into the where text, so whereArgs is used only if the caller's values
        // need placeholders elsewhere.
        String where = ColumnName.LOCAL_MEDIA_ID + " = " + galleryMedia.localMediaId;
        int result = GalleryMediaFilter.update(GalleryMediaFilter.getValues(galleryMedia), where, whereArgs);
        GalleryLog.debug(TAG, "update image result:" + result);
    }

    /**
     * query and insert
     *
     * @param additionalWhereClause
     *            more where clause
     * @return list
     */
    public static List<GalleryMedia> queryAndInsertMediaFilter(String additionalWhereClause) {
        // Pages through gallery media with the offset-and-count query, inserting each page's
        // matches before reading the next page, and returns all matches.
        boolean isFullQueried = false;
        // 200 is each query max count
        final int queryMaxCount = 200;
        List<GalleryMedia> queryResultList = new ArrayList<>();
        List<GalleryMedia> insertList = new ArrayList<>();
        Cursor cursor = null;
        int queryCount = 0;
        try {
            while (!isFullQueried) {
                // query one batch of gallery media
                cursor = GalleryMediaUtils.query(queryCount, queryMaxCount, additionalWhereClause, null, null);
                if (cursor == null) {
                    break;
                }
                // A short page ends the loop: 450 rows give pages of 200, 200 and 50; exactly 400
                // rows need a fourth, empty page.
                if (cursor.getCount() < queryMaxCount) {
                    isFullQueried = true;
                }
                while (cursor.moveToNext()) {
                    GalleryMedia galleryMedia = new GalleryMedia(cursor);
                    boolean isMatchFilterCondition = isMatchFilterCondition(galleryMedia);
                    // filter media data when the conditions are met
                    if (isMatchFilterCondition) {
                        insertList.add(galleryMedia);
                        queryResultList.add(galleryMedia);
                    }
                    queryCount++;
                }
                GalleryMediaFilter.bulkInsert(insertList);
                GalleryLog.debug(TAG, "query and insert list size:" + insertList.size());
                insertList.clear();
                // Each page's cursor is closed before the next query; the finally block closes the
                // last one again on errors.
                Utils.closeSilently(cursor);
            }
            GalleryLog.debug(TAG, "query and insert filer list size:" + queryResultList.size());
            return queryResultList;
        } catch (SQLException e) {
            GalleryLog.error(TAG, "query gallery media error SQLException");
        } finally {
            Utils.closeSilently(cursor);
        }
        return queryResultList;
    }

    /**
     * query and sync
     *
     * @param resolver
     *            resolver
     * @param additionalWhereClause
     *            more where clause
     */
    public static void queryAndSync(ContentResolver resolver, String additionalWhereClause) {
        // Pages through filter rows in the given range and hands each page's paths to
        // LocalSyncToken.syncBatchInner, one sync call per page.
        boolean isFullQueried = false;
        // 200 is each query max count
        final int queryMaxCount = 200;
        List<GalleryMediaFilter> queryResultList = new ArrayList<>();
        Cursor cursor = null;
        try {
            int queryCount = 0;
            while (!isFullQueried) {
                // The offset grows by the rows read; the filter rows are not deleted until
                // changeFilterSize does so after this returns, so pages do not shift.
                cursor = GalleryMediaFilter.query(queryCount, queryMaxCount, additionalWhereClause,
                        null, null);
                if (cursor == null) {
                    break;
                }
                if (cursor.getCount() < queryMaxCount) {
                    isFullQueried = true;
                }
                while (cursor.moveToNext()) {
                    GalleryMediaFilter galleryMedia = new GalleryMediaFilter(cursor);
                    queryResultList.add(galleryMedia);
                    queryCount++;
                }
                GalleryLog.debug(TAG, "query and sync list size:" + cursor.getCount());
                List<String> dataList = new ArrayList<>();
                int size = queryResultList.size();
                for (int i = 0; i < size; i++) {
                    GalleryMediaFilter filter = queryResultList.get(i);
                    dataList.add(filter.data);
                }
                GalleryLog.debug(TAG, "change filter diff size :" + dataList.size());
                // Limits the sync to _id values below the given bound, joined to the path list.
                String appendId = " AND " + ColumnName.ID + " < " + 1000000000;
                // query the path in same range of SQL bracket
                String dataWhereClause = getDataRangeWhereClause(ColumnName.DATA, dataList);
                LocalSyncToken.syncBatchInner(resolver, DataUtils.EXTERNAL_FILE_URI_WITHOUT_PENDING,
                        dataWhereClause + appendId, null);
                queryResultList.clear();
                Utils.closeSilently(cursor);
            }
        } catch (SQLiteException ex) {
            GalleryLog.error(TAG, "fail to query by exception");
            throw ex;
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Queries the filter table one page at a time through a limit parameter of offset and count,
     * for example "400,200" for the third page of 200.
     */
    private static Cursor query(int queryCount, int queryMaxCount, String selection, String[] selectionArgs,
            String sortOrder) {
        // append limit parameter to query
        Uri mediaFilterLimitUri = URI.buildUpon().appendQueryParameter("limit",
                queryCount + "," + queryMaxCount).build();
        return GalleryDatabaseUtils.query(mediaFilterLimitUri, PROJECTIONS, selection, selectionArgs, sortOrder);
    }

    /**
     * delete all gallery media
     *
     * @return delele count
     */
    public static int deleteAll() {
        // The always-true selection "1=1" removes every filter row.
        return GalleryDatabaseUtils.delete(URI, "1=1", null);
    }

    /**
     * delete
     *
     * @param selection
     *            selection
     * @param selectionArgs
     *            selection args
     * @return delete count
     */
    public static int delete(String selection, String[] selectionArgs) {
        return GalleryDatabaseUtils.delete(URI, selection, selectionArgs);
    }

    /**
     * delete MediaFilter
     *
     * @param operation
     *            MediaOperation
     */
    public static void delete(MediaOperation operation) {
        if (operation == null) {
            return;
        }
        // Removes the filter row whose local_media_id equals the operation's dbId.
        String selection = ColumnName.LOCAL_MEDIA_ID + " = " + operation.dbId;
        int result = GalleryMediaFilter.delete(selection, null);
        GalleryLog.debug(TAG, "delete image result:" + result);
    }

    /**
     * delete gallery media batch
     *
     * @param galleryMediaList
     *            gallery media list
     */
    public static void deleteBatch(List<GalleryMedia> galleryMediaList) {
        // Builds one IN list of every local_media_id, for example "local_media_id IN (12, 15)"; an
        // empty list sends no delete.
        if (galleryMediaList == null) {
            return;
        }
        StringBuffer whereClause = new StringBuffer();
        int count = galleryMediaList.size();
        for (int i = 0; i < count; i++) {
            GalleryMedia galleryMedia = galleryMediaList.get(i);
            if (whereClause.length() != 0) {
                whereClause.append(", ");
            }
            whereClause.append(galleryMedia.getLocalMediaId());
        }
        if (whereClause.length() != 0) {
            String selection = ColumnName.LOCAL_MEDIA_ID + " IN ("
                    + whereClause.toString() + ")";
            int result = GalleryMediaFilter.delete(selection, null);
            GalleryLog.debug(TAG, "delete batch result:" + result);
        }
    }

    /**
     * Quotes each value and doubles embedded quotes, so ["a", "b'c"] gives "_data in  ('a','b''c')
     * ".
     */
    private static String getDataRangeWhereClause(String columnName, List<String> dataRange) {
        StringBuilder dataWhereClause = new StringBuilder(columnName);
        dataWhereClause.append(" in ");
        int size = dataRange.size();
        for (int index = 0; index < size; index++) {
            if (index == 0) {
                dataWhereClause.append(" (");
            }
            // use single quotes in a string, escaping embedded quotes
            dataWhereClause.append("'").append(String.valueOf(dataRange.get(index)).replace("'", "''"))
                    .append("'");
            if (index == size - 1) {
                dataWhereClause.append(") ");
                break;
            }
            dataWhereClause.append(",");
        }
        return dataWhereClause.toString();
    }

    /**
     * show filter image bubble tips
     *
     * @param activity
     *            activity instance
     * @param bottomBar
     *            bottomBar
     * @param isEdit
     *            is edit
     */
    public static void showFilterImageBubbleTips(Activity activity, RelativeLayout bottomBar, boolean isEdit) {
        // Shows the bubble only in edit mode, with the bottom bar hidden, the share button present
        // and the tip not shown before.
        if (activity == null) {
            return;
        }
        boolean isDeleteVisible = bottomBar != null && bottomBar.getVisibility() == View.VISIBLE;
        if (isDeleteVisible) {
            return;
        }
        if (!isEdit) {
            return;
        }
        // The flag is written right after showing, so the tip appears once per install unless the
        // preference is cleared.
        boolean showTips = SharePreferenceUtils.getBoolean(activity, "help_tips",
                KEY_FILTER_SMALL_IMAGE, false);
        if (showTips) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View anchorView = window.getDecorView().findViewById(R.id.share_photo);
        if (anchorView == null) {
            return;
        }
        String tipString = GalleryUtils.getString(R.string.gallery_image_filter_bubble_tip);
        // pad the tip with a space when there is a left side area
        if (ProductFeature.getLeftSideWidth() > 0) {
            tipString = tipString + " ";
        }
        // The popup is created fresh on each show and replaces the static reference to the
        // previous one.
        mBubblePopupWindow = new BubblePopupWindow.Builder(activity).setAlpha(1)
                .setTips(tipString).setArrowDirection(HwBubbleLayout.ArrowDirection.TOP)
                .setArrowStartLocation(2).create();
        mBubblePopupWindow.show(anchorView);
        SharePreferenceUtils.putBoolean(activity, "help_tips",
                KEY_FILTER_SMALL_IMAGE, true);
    }

    /**
     * configuration changed
     */
    public static void onConfigurationChanged() {
        // Dismisses the bubble on configuration changes so it does not stay attached to an
        // outdated anchor position.
        if (mBubblePopupWindow != null && mBubblePopupWindow.isShowing()) {
            mBubblePopupWindow.dismiss();
        }
    }

    /**
     * get index from array
     *
     * @param dropDownValues
     *            drop down values
     * @param lastSelectValue
     *            selected value
     * @return index
     */
    public static int getIndex(int[] dropDownValues, int lastSelectValue) {
        // Returns the first index holding the value, or 0 when the array is null or lacks it:
        // [500, 1000, 2000] with 1000 gives 1, with 3000 gives 0.
        int defaultResult = 0;
        if (dropDownValues == null) {
            return defaultResult;
        }
        int length = dropDownValues.length;
        for (int i = 0; i < length; i++) {
            int dropDownValue = dropDownValues[i];
            if (dropDownValue == lastSelectValue) {
                defaultResult = i;
                break;
            }
        }
        return defaultResult;
    }

    public static void adapterDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // Sets the full-screen window flag on the dialog's window.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * restore filtered local sync data when requested
     */
    public static void restoreLocalSyncFilteredData() {
        Context context = GalleryUtils.getContext();
        if (context == null) {
            return;
        }
        int currentStatus = SharePreferenceUtils.getInt(context, GalleryMediaFilter.TAG_RESTORE_FILTERED_LOCAL_DATA,
                RESTORE_FILTERED_LOCAL_DATA_END);
        // The flag is reset to end before the job is queued, so a repeated call queues no second
        // reset run.
        if (currentStatus == RESTORE_FILTERED_LOCAL_DATA_START) {
            SharePreferenceUtils.putInt(context, GalleryMediaFilter.TAG_RESTORE_FILTERED_LOCAL_DATA,
                    RESTORE_FILTERED_LOCAL_DATA_END);
            GalleryMediaFilter.executeChangeFilterSize(context, true);
        }
    }

    /**
     * Carries the reset choice to a pool thread, where changeFilterSize runs off the caller's
     * thread.
     */
    private static class ChangeFilterSizeTask extends BaseJob<Optional<Void>> {
        boolean isResetDB;

        private ChangeFilterSizeTask(boolean isResetDB) {
            this.isResetDB = isResetDB;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            GalleryMediaFilter.changeFilterSize(isResetDB);
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "change filter size";
        }
    }
}
