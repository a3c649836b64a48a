/*
 * Keeps a media item's favorite flag in the gallery table and mirrors it into the system media
 * store. updateMyFavorite writes the gallery row, pushes the flag to the media store and to
 * HdcMenuOperationManager, then notifies the virtual album URI. Pending un-favorite ids live in an
 * in-memory set, with their keys also kept in a shared-preferences file. executeAllCancelFavorite
 * drains that set on a single worker thread and reports completion to a progress listener through
 * a main-looper handler. Static methods reconcile the two stores through a one-time full copy, a
 * copy of given rows, and a count check that runs a two-way batch sync after repeated mismatches.
 */
package com.huawei.gallery.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.common.ApiHelper;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.albumset.GalleryCommonVirtualAlbumSet;
import com.android.gallery3d.ui.MenuExecutor;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.DataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared through getInstance so the pending set, worker executor, handler and listener are common
 * to all callers.
 */
public class FavoriteOperation {

    /**
     *  file is my favorite flag.
     */
    public static final int MEDIA_TYPE_MY_FAVORITE = 1;
    /**
     *  file is not my favorite flag.
     */
    public static final int MEDIA_TYPE_NOT_MY_FAVORITE = 0;
    /**
     *  unknow value.
     */
    public static final int MEDIA_TYPE_MY_FAVORITE_UNKNOW = -1;

    /**
     * Next step will upload favorite
     */
    public static final String KEY_UPLOAD_FAVORITE = "key-upload-myfavorite";
    /**
     * Each key in this file is a local media id as a decimal string with value 0;
     * recordCancelFavoriteOperationSp writes the keys and isRecordLeft reads them back after a
     * restart.
     */
    private static final String FAVORITE_SHAREDPREFERENCE_FILE = "favorite_sharedpreference_file";
    private static final MyPrinter LOG = new MyPrinter("FavoriteOperation");
    /**
     *  where clause which is not my favorite flag.
     */
    public static final String NOT_MY_FAVORITE_WHERE_CLAUSE = " (is_hw_favorite = 0 OR is_hw_favorite IS NULL) ";
    private static final String TAG = "FavoriteOperation";

    /**
     * Lazily created under the class lock, so concurrent first calls still get one instance.
     */
    public static synchronized FavoriteOperation getInstance() {
        if (sInstance == null) {
            sInstance = new FavoriteOperation();
        }
        return sInstance;
    }
    /**
     *  check photo is favorite or not.
     * @param cr  Content Resolver
     * @param id uniqueId, LocalId or HdcId
     * @param column uniqueId, GalleryMedia.LOCAL_ID or GalleryMedia.HDC_LOCAL_ID
     * @return int 0: means not favorite photo, also returned when the data can't be read<br/>
     *         1: means favorite photo <br/>
     */
    public int getMyFavoriteFlag(ContentResolver cr, int id, String column) {
        if (cr == null) {
            return MEDIA_TYPE_NOT_MY_FAVORITE;
        }
        Cursor cursor = null;
        try {
            // Only the first matching row is read, and whatever integer is stored in
            // is_hw_favorite is returned unchanged.
            cursor = cr.query(GalleryMedia.URI, PROJECTIONS, column + " = " + id, null, null);
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(cursor.getColumnIndex("is_hw_favorite"));
            }
        } catch (SQLException e) {
            LOG.e("isMyFavorite failed SQLException!");
        } catch (RuntimeException e) {
            LOG.e("isMyFavorite failed! " + column + " is " + id);
        } finally {
            Utils.closeSilently(cursor);
        }
        // Reached when no row matches, the cursor is null or the query threw.
        return MEDIA_TYPE_NOT_MY_FAVORITE;
    }

    /**
     *  update photo favorite state when favorite operation is invoked.
     * @param cr Content Resolver
     * @param id uniqueId, LocalId or HdcId
     * @param column uniqueId, GalleryMedia.LOCAL_ID or GalleryMedia.HDC_LOCAL_ID
     * @param isFavorite add Favorite when value is true, remove Favorite when value is false
     * @param isTransactionEnable start cloud album sync when value is true.
     */
    public void updateMyFavorite(
            ContentResolver cr, int id, String column, boolean isFavorite,
            boolean isTransactionEnable) {
        if (cr == null || column == null) {
            return;
        }
        Cursor cursor = null;
        int localId = 0;
        int hdcId = 0;
        // These values are only written on the path where the row already exists.
        ContentValues values = new ContentValues();
        values.put(column, id);
        values.put("is_hw_favorite", isFavorite ? MEDIA_TYPE_MY_FAVORITE :
                MEDIA_TYPE_NOT_MY_FAVORITE);

        try {
            cursor = cr.query(GalleryMedia.URI, PROJECTIONS,
                    column + " = " + id, null, null);
            // An existing row supplies the local and hdc ids used below to propagate the change;
            // on the other path both stay 0.
            if (cursor != null && cursor.moveToNext()) {
                localId = cursor.getInt(cursor.getColumnIndex("local_media_id"));
                hdcId = cursor.getInt(cursor.getColumnIndex("hdc_local_media_id"));
                int dirty = cursor.getInt(cursor.getColumnIndex("dirty"));
                // The dirty marker is remapped: 0 becomes 2, 1 becomes 32, and any other value is
                // left as it is.
                if (dirty == 0) {
                    values.put("dirty", 2);
                } else if (dirty == 1) {
                    values.put("dirty", 32);
                }

                values.put("timeStamp", System.currentTimeMillis());
                GalleryDatabaseUtils
                        .update(cr, GalleryMedia.URI, values, column + " = " + id, null);
            } else {
                // With no gallery row, a row is inserted only when the key column is
                // local_media_id; with any other key the gallery table is not written.
                if ("local_media_id".equalsIgnoreCase(column)) {
                    Optional<GalleryMedia> galleryMediaOptional = LocalSyncToken
                            .getGalleryMediaFromLocalId(cr, id);
                    GalleryMedia media = galleryMediaOptional.orElse(null);
                    if (media == null) {
                        // Returning here also skips the cloud sync, the propagation and the change
                        // notification below.
                        return;
                    }
                    media.isHwFavorite = isFavorite ? MEDIA_TYPE_MY_FAVORITE :
                            MEDIA_TYPE_NOT_MY_FAVORITE;
                    media.insert();
                } else {
                    GalleryLog.doNothing();
                }
            }

            // Callers pass false when they batch several changes and start one sync afterwards, as
            // the cancel-favorite drain does.
            if (isTransactionEnable) {
                // trigger Cloud sync
                CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSync(14);
            }
            // notify mediaProvider to be favorite
            updateMediaProviderMyFavorite(cr, localId, isFavorite);
            HdcMenuOperationManager.getInstance().updateMyFavorite(cr, hdcId, isFavorite);
            // Notified after all writes so observers reload the favorite album with the new state;
            // any exception above is logged and swallowed, and the notification is skipped.
            cr.notifyChange(GalleryCommonVirtualAlbumSet.URI, null);

        } catch (SQLException e) {
            LOG.e("updateMyFavorite failed SQLException!");
        } catch (RuntimeException e) {
            LOG.e("updateMyFavorite failed! " + column + " LocalId is "
                    + id);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * A null listener is ignored, so an existing registration is kept.
     */
    public void setInnerListener(MenuExecutor.ProgressListener listener) {
        if (listener != null) {
            mInnerListener = listener;
        }
    }

    /**
     * Clears only when the same instance is passed, so one screen cannot drop another screen's
     * listener.
     */
    public void clearInnerListener(MenuExecutor.ProgressListener listener) {
        if (mInnerListener == listener) {
            mInnerListener = null;
        }
    }

    public boolean hasCancelFavoriteJob() {
        return mCancelFavouriteSet.size() > 0;
    }

    /**
     * Returns a copy, so callers can iterate or modify it without touching the pending set.
     */
    public Set<Integer> getCancelFavouriteSet() {
        return new HashSet<Integer>(mCancelFavouriteSet);
    }

    /**
     * Merges persisted keys into the in-memory set; for example, keys "12", "abc" and "0" add only
     * 12, because parseIntSafely gives -1 for "abc" and ids that are not positive are skipped.
     */
    public synchronized boolean isRecordLeft(Context context) {
        Map<String, ?> map = SharePreferenceUtils.getAll(context, FAVORITE_SHAREDPREFERENCE_FILE);
        if (map != null && map.size() >= 1) {
            Set<? extends Map.Entry<String, ?>> entrySet = map.entrySet();
            for (Map.Entry<String, ?> entry : entrySet) {
                int result = Utils.parseIntSafely(entry.getKey(), -1);
                if (result <= 0) {
                    continue;
                }
                mCancelFavouriteSet.add(result);
            }
            // Reports the whole set's size after the merge, so ids already recorded in memory also
            // count.
            return mCancelFavouriteSet.size() > 0 ? true : false;
        }
        return false;
    }

    public boolean isRecordExist(int localMediaId) {
        return mCancelFavouriteSet.contains(localMediaId);
    }

    /**
     * @param localMediaId localMediaId.
     */
    public synchronized void recordCancelFavoriteAction(int localMediaId) {
        if (!isRecordExist(localMediaId)) {
            mCancelFavouriteSet.add(localMediaId);
        }
    }

    /**
     * @param context Context
     * @param localMediaId localMediaId
     */
    public synchronized void recordCancelFavoriteOperationSp(Context context, int localMediaId) {
        if (context == null) {
            return;
        }
        SharePreferenceUtils.putInt(context, FAVORITE_SHAREDPREFERENCE_FILE,
                String.valueOf(localMediaId), 0);
    }

    /**
     * @param context Context
     * @param localMediaId localMediaId
     */
    final synchronized void removeCancelFavoriteOperation(Context context, int localMediaId) {
        if (context == null) {
            return;
        }

        if (isRecordExist(localMediaId)) {
            updateMyFavorite(context.getContentResolver(),
                    localMediaId, "_id", false, false);
            SharePreferenceUtils.remove(context, FAVORITE_SHAREDPREFERENCE_FILE,
                    String.valueOf(localMediaId));
            mCancelFavouriteSet.remove(localMediaId);
        }
    }

    /**
     * @param localMediaId localMediaId.
     */
    public synchronized void removeFavoriteAction(int localMediaId) {
        if (isRecordExist(localMediaId)) {
            mCancelFavouriteSet.remove(localMediaId);
        }
    }

    /**
     * @param context Context.
     * @param localMediaId localMediaId.
     */
    public synchronized void recordFavoriteOperationSp(Context context, int localMediaId) {
        if (context == null) {
            return;
        }

        updateMyFavorite(context.getContentResolver(), localMediaId,
                "_id",
                true, true);
        SharePreferenceUtils.remove(context, FAVORITE_SHAREDPREFERENCE_FILE,
                String.valueOf(localMediaId));
    }

    /**
     * @param context Context.
     */
    public void executeAllCancelFavorite(Context context) {
        if (context == null) {
            return;
        }
        // Nothing pending means no progress callbacks and no worker job.
        if (mCancelFavouriteSet == null || mCancelFavouriteSet.size() <= 0) {
            return;
        }

        if (mHandler == null) {
            // Created on the main looper so the completion callback runs on the UI thread.
            mHandler = new FavoriteHandler(context.getMainLooper());
        }
        // thread is ui, and need notify listener.
        if (Thread.currentThread() == Looper.getMainLooper().getThread() && mInnerListener != null) {
            mInnerListener.onProgressStart();
        }

        mThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                //set could sync when set size > 0.
                while (mCancelFavouriteSet.size() > 0) {
                    GalleryLog.debug(TAG, "remain cancel favorite count: "
                            + mCancelFavouriteSet.size());
                    // copy array.
                    Set<Integer> array = new CopyOnWriteArraySet<Integer>(mCancelFavouriteSet);
                    List<String> uris = new ArrayList<String>();
                    for (Integer temp : array) {
                        removeCancelFavoriteOperation(context, temp);
                        uris.add(Integer.toString(temp));
                    }
                    // The ids of this pass are handed over together once their database rows have
                    // been updated.
                    GalleryMediaFilter.executeCancelFavoritePhoto(uris);
                }

                // Completion is posted and a single cloud sync is started after all passes,
                // instead of one sync per item.
                mHandler.sendEmptyMessage(MSG_END_EXECUTE);
                CloudAlbumSyncHelper.getsInstance()
                        .startGeneralAlbumSync(14);
            }
        });
    }

    /**
     * Runs the full gallery-to-media-store copy once; the done flag is stored only after success,
     * so a failure is retried on the next call.
     */
    public static void checkAndSyncGalleryFavourite(ContentResolver resolver) {
        if (resolver == null || !ApiHelper.isSupportSystemFavoriteAndRecycle()) {
            return;
        }
        boolean isSynced = SharePreferenceUtils.getBoolean(
                GalleryUtils.getContext(), HAS_SYNC_GALLERY_FAVOURITE, false);
        if (isSynced) {
            return;
        }
        GalleryLog.debug(TAG, " start SyncGalleryFavourite");
        try {
            syncAllGalleryFavouriteToMediaStore(resolver);
            SharePreferenceUtils
                    .putBoolean(GalleryUtils.getContext(), HAS_SYNC_GALLERY_FAVOURITE, true);
        } catch (IllegalArgumentException e) {
            GalleryLog.error(TAG, " SyncGalleryFavourite illegal error " + e.getMessage());
        } catch (Exception e) {
            GalleryLog.error(TAG, " SyncGalleryFavourite error");
        }
    }

    public static void updateMediaProviderMyFavorite(ContentResolver resolver,
                                                      int localMediaId, boolean isFavorite) {
        // Ids of 0 or less mean no matching media-store row, as on the insert path of
        // updateMyFavorite.
        if (localMediaId <= 0) {
            GalleryLog.debug(TAG, "updateMyFavorite with invalid localMediaId");
            return;
        }
        if (resolver == null || !ApiHelper.isSupportSystemFavoriteAndRecycle()) {
            return;
        }
        List<String> values = Collections.singletonList(String.valueOf(localMediaId));
        updateMediaProviderMyFavorite(resolver, values, isFavorite);
    }

    /**
     * Clearing the flag makes the next checkAndSyncGalleryFavourite call run the full copy again.
     */
    public static void resetSyncGalleryFavouriteStatus(Context context) {
        if (context == null) {
            GalleryLog.debug(TAG, "resetSyncGalleryFavouriteStatus with empty resolver");
            return;
        }
        SharePreferenceUtils.putBoolean(context, HAS_SYNC_GALLERY_FAVOURITE, false);
    }

    private static void updateMediaProviderMyFavorite(ContentResolver resolver,
                                                     List<String> localMediaIdList,
                                                     boolean isFavorite) {
        if (resolver == null) {
            GalleryLog.debug(TAG, "updateMyFavorite with empty resolver");
        }
        if (ListUtil.isEmpty(localMediaIdList)) {
            GalleryLog.debug(TAG, "updateMyFavorite with empty data");
        }

        Uri uri = DataUtils.EXTERNAL_FILE_URI;
        ContentValues values = new ContentValues();
        values.put("is_favorite", isFavorite ? 1 : 0);
        int size = localMediaIdList.size();
        // One placeholder per id, for example three ids give "_id IN ( ?,?,? ) AND _id <
        // 1000000000" with the ids as arguments.
        String where = "_id IN ( " + TextUtils.join(",", Collections.nCopies(size, "?"))
                + " ) AND _id < 1000000000";
        String[] tempMediaIdList = localMediaIdList.toArray(new String[0]);
        int result = GalleryDatabaseUtils.update(uri, values, where, tempMediaIdList);
        GalleryLog.debug(TAG, "updateMyFavorite size: " + size + " result:" + result);
    }

    /**
     * Always sets favorite; the sync paths that use it only add flags and never clear them.
     */
    private static void updateMediaProviderMyFavorite(ContentResolver resolver,
                                                      List<String> localMediaIdList) {
        updateMediaProviderMyFavorite(resolver, localMediaIdList, true);
    }

    public static void syncGalleryFavouriteToMediaStore(ContentResolver resolver,
                                                         List<ContentValues> data) {
        if (!ApiHelper.isSupportSystemFavoriteAndRecycle()) {
            return;
        }
        if (resolver == null) {
            GalleryLog.debug(TAG, "syncGalleryFavourite with empty resolver");
            return;
        }
        if (ListUtil.isEmpty(data)) {
            GalleryLog.debug(TAG, "syncGalleryFavourite with empty data");
            return;
        }
        List<String> mediaIdList = new ArrayList<String>(data.size());
        // Null entries and ids of 0 or less are skipped; the remaining ids are checked against the
        // gallery table below.
        for (ContentValues values : data) {
            if (values == null) {
                continue;
            }
            int localId = values.getAsInteger("local_media_id");
            if (localId <= 0) {
                continue;
            }
            mediaIdList.add(String.valueOf(localId));
        }
        // Only ids whose gallery row is currently favorite are written, so this path never clears
        // a media-store flag.
        List<String> localMediaIdList = filterFavoriteIdList(resolver, mediaIdList);
        if (ListUtil.isEmpty(localMediaIdList)) {
            return;
        }
        updateMediaProviderMyFavorite(resolver, localMediaIdList);
    }

    private static List<String> filterFavoriteIdList(ContentResolver resolver,
            List<String> mediaIdList) {
        // An empty input returns an empty list without running a query.
        if (ListUtil.isEmpty(mediaIdList)) {
            return new ArrayList<String>();
        }
        String where = "local_media_id IN ( "
                + TextUtils.join(",", Collections.nCopies(mediaIdList.size(), "?"))
                + " ) AND is_hw_favorite = 1";
        String[] selectArgs = mediaIdList.toArray(new String[]{});
        Cursor cursor = null;
        List<String> localMediaFavoriteIdList = new ArrayList<String>();
        try {
            cursor = GalleryDatabaseUtils.query(resolver, GalleryMedia.URI,
                    new String[] { "local_media_id" }, where, selectArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Ids come back as strings from the single projected column, ready to be used
                    // as selection arguments.
                    localMediaFavoriteIdList.add(cursor.getString(0));
                }
            }
        } finally {
            Utils.closeSilently(cursor);
        }
        return localMediaFavoriteIdList;
    }

    public static void validateFavouriteData(ContentResolver resolver) {
        if (!ApiHelper.isSupportSystemFavoriteAndRecycle()) {
            return;
        }
        if (resolver == null) {
            GalleryLog.debug(TAG, "validateFavouriteData with empty resolver");
        }
        //0. check mediaprovider count and gallery count.
        String[] sMyFavoriteSelectionArgs = {
            String.valueOf(MEDIA_TYPE_MY_FAVORITE)
        };
        // Counts image and video rows marked favorite in the media store, to compare with the
        // favorite count of normal gallery files below.
        int countOfMp = GalleryDatabaseUtils.queryCount(resolver,
                DataUtils.EXTERNAL_FILE_URI,
                LocalSyncToken.getRealWhereClause(
                        "media_type in ('1','3') AND is_favorite = ?  AND _id < 1000000000"),
                sMyFavoriteSelectionArgs);

        String gallerySelectionStr = LocalSyncToken.LOCAL_NORMAL_FILES
                + " AND is_hw_favorite = ? ";
        String[] galleryselectionArgs = new String[] {
                String.valueOf(MEDIA_TYPE_MY_FAVORITE)
        };
        int countOfGallery = GalleryDatabaseUtils
                .queryCount(resolver, GalleryMedia.URI, gallerySelectionStr,
                        galleryselectionArgs);
        // The comparison is skipped when either count is negative.
        boolean validate = countOfMp >= 0
                && countOfGallery >= 0;
        if (validate && countOfMp != countOfGallery) {
            LOG.errorToDfs("LOCAL_SYNC", "sync favourite error. synced:" + countOfGallery
                    + ", total: " + countOfMp + " sIsNeverCleaned:" + sIsNeverCleaned);
            // After one reconciliation has run, later mismatches are only logged while the class
            // stays loaded.
            if (!sIsNeverCleaned) {
                LOG.e("has handled count diff. no handle any more.");
                return;
            }

            // The counter is not reset when counts match, so mismatches need not be consecutive:
            // with counts 120 and 118 seen on five calls, the fifth call resets the counter and
            // reconciles.
            sCountErrorTimes = sCountErrorTimes + 1;
            if (sCountErrorTimes >= RETRY_TIME) {
                LOG.e("sync favourite error too times. synced:" + countOfGallery
                        + ", total: " + countOfMp);
                sCountErrorTimes = 0;
                sIsNeverCleaned = false;
                handleSyncFavouriteCountDiff(resolver);
            }
        } else {
            LOG.d("favourite synced:" + countOfGallery + ", total: " + countOfMp);
        }
    }

    /**
     * Gallery flags are copied first, then media-store flags; both steps only set favorite, so
     * each side ends with the union of the two.
     */
    private static void handleSyncFavouriteCountDiff(ContentResolver resolver) {
        syncAllGalleryFavouriteToMediaStore(resolver);
        syncAllMediaStoreFavouriteToGallery(resolver);
    }

    private static void syncAllGalleryFavouriteToMediaStore(ContentResolver resolver) {
        String[] projection = new String[] {
                "local_media_id",
        };
        String selection = LocalSyncToken.LOCAL_NORMAL_FILES +
                " AND is_hw_favorite = ? ";
        String[] selectionArgs = new String[] {
                String.valueOf(MEDIA_TYPE_MY_FAVORITE) };
        Cursor cursor = null;
        int offset = 0;
        final int count = BATCH_SYNC_COUNT;
        // Pages through rows with a "limit offset, count" query parameter; for 1200 favorites the
        // pages start at 0, 500 and 1000, and the third returns 200 rows, which ends the loop.
        while (true) {
            List<String> localIds = new ArrayList<String>();
            int size = 0;
            try {
                Uri uri = GalleryMedia.URI.buildUpon()
                        .appendQueryParameter("limit", offset + ", " + count).build();
                cursor = GalleryDatabaseUtils.query(resolver, uri, projection, selection,
                        selectionArgs, null);
                if (cursor == null) {
                    break;
                }
                int localIdIndex = cursor.getColumnIndexOrThrow("local_media_id");
                while (cursor.moveToNext()) {
                    // Rows with negative ids are still counted, so a full page keeps paging even
                    // when some rows are skipped.
                    ++size;
                    int id = cursor.getInt(localIdIndex);
                    if (id < 0) {
                        continue;
                    }
                    localIds.add(String.valueOf(id));
                }
                updateMediaProviderMyFavorite(resolver, localIds);
                if (size < count) {
                    break;
                }
                offset += count;
            } finally {
                // The finally block also runs on break, so every page's cursor is closed.
                Utils.closeSilently(cursor);
            }
        }
    }

    private static void syncAllMediaStoreFavouriteToGallery(ContentResolver resolver) {
        String[] projection = new String[] {
                "_id"
        };
        String[] selectionArgs = { String.valueOf(MEDIA_TYPE_MY_FAVORITE) };
        Cursor mpCursor = null;
        int offset = 0;
        final int count = BATCH_SYNC_COUNT;
        // The same paging as the gallery copy, run over the media store's favorite images and
        // videos.
        while (true) {
            List<String> localIds = new ArrayList<String>();
            int size = 0;
            try {
                Uri uri = DataUtils.EXTERNAL_FILE_URI.buildUpon()
                        .appendQueryParameter("limit", offset + ", " + count).build();
                mpCursor = GalleryDatabaseUtils.query(resolver, uri, projection,
                        LocalSyncToken.getRealWhereClause(
                                "media_type IN (1,3) AND is_favorite = ?  AND _id < 1000000000"),
                        selectionArgs, null);
                if (mpCursor == null) {
                    break;
                }
                int localIdIndex = mpCursor.getColumnIndexOrThrow("_id");
                while (mpCursor.moveToNext()) {
                    ++size;
                    int id = mpCursor.getInt(localIdIndex);
                    if (id < 0) {
                        continue;
                    }
                    localIds.add(String.valueOf(id));
                }
                updateGalleryMyFavorite(resolver, localIds);
                if (size < count) {
                    break;
                }
                offset += count;
            } finally {
                Utils.closeSilently(mpCursor);
            }
        }
    }

    /**
     * Only rows not already favorite are updated, so the logged result is the number of rows
     * changed; unlike updateMyFavorite, dirty and timeStamp are left unchanged.
     */
    private static void updateGalleryMyFavorite(ContentResolver resolver,
                                                 List<String> localIds) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_hw_favorite", MEDIA_TYPE_MY_FAVORITE);
        String where = "local_media_id IN ( "
                + TextUtils.join(",", Collections.nCopies(localIds.size(), "?")) + " ) AND "
                + NOT_MY_FAVORITE_WHERE_CLAUSE;
        String[] args = localIds.toArray(new String[0]);
        int updateCount = GalleryDatabaseUtils
                .update(resolver, GalleryMedia.URI, contentValues, where, args);
        GalleryLog.debug(TAG, "updateMyFavorite size: " + localIds.size()
                + " result:" + updateCount);
    }


    /**
     * The only message FavoriteHandler acts on.
     */
    private static final int MSG_END_EXECUTE =  101;
    /**
     * The number of counted mismatches before validateFavouriteData runs a reconciliation.
     */
    private static final int RETRY_TIME = 5;
    /**
     * Page size for both batch sync loops.
     */
    private static final int BATCH_SYNC_COUNT = 500;
    /**
     * getMyFavoriteFlag and updateMyFavorite read columns by name, so each column they read must
     * stay listed here.
     */
    private static final String[] PROJECTIONS = new String[] {
        "relative_bucket_id",
        "is_hw_favorite",
        "dirty",
        "local_media_id",
        "hdc_local_media_id"
    };
    /**
     * Preference key for the one-time full-copy flag.
     */
    private static final String HAS_SYNC_GALLERY_FAVOURITE = "has_sync_gallery_favourite";

    private static FavoriteOperation sInstance;
    /**
     * Copy-on-write so the worker thread can iterate while other threads add or remove ids.
     */
    Set<Integer> mCancelFavouriteSet = new CopyOnWriteArraySet<Integer>();
    /**
     * A single thread runs drain jobs one after another; a later job that finds the set empty only
     * posts completion and starts a sync.
     */
    private ExecutorService mThreadPool = Executors.newSingleThreadExecutor();
    private MenuExecutor.ProgressListener mInnerListener;
    /**
     * Stays null until the first executeAllCancelFavorite call with pending ids.
     */
    FavoriteHandler mHandler;
    /**
     * Static, so after the one reconciliation no further reconciliation runs while the class stays
     * loaded.
     */
    private static boolean sIsNeverCleaned = true;
    private static int sCountErrorTimes = 0;

    /**
     * Runs on the main looper and turns the worker's end message into onProgressComplete on the
     * current listener, if one is set.
     */
    class FavoriteHandler extends Handler {
        FavoriteHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_END_EXECUTE:
                    if (mInnerListener != null) {
                        mInnerListener.onProgressComplete(1);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
