/*
 * Represents one album row in the gallery album table, found by its relative bucket id, and serves
 * that album's media from the gallery media table. Media queries combine a burst clause that binds
 * the bucket id twice with an extra clause from getExpandWhereClause. Constructors load the row
 * fields and register a ChangeNotifier. reload, isNeedFresh, reloadDirectly and reset share a
 * dirty flag, the data version and cached counts under mLock; a reload sets the counts to -1 so
 * the next getMediaItemCount queries again. Album actions (rename, hide, show, moveIn, moveOut,
 * delete, pullBlack) update the row, create or remove marker files in the folder, and tell the
 * distributed-share, search, widget and cloud-sync helpers. Covers come from a cache table first,
 * then from the newest item in ORDER.
 */
package com.android.gallery3d.data.album;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaItemUtils;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.RowValueDataStore;
import com.android.gallery3d.data.albumset.GalleryEntityAlbumSet;
import com.android.gallery3d.data.keyguard.Keyguard;
import com.android.gallery3d.data.utils.AlbumSortHelper;
import com.android.gallery3d.data.utils.AlbumUtils;
import com.android.gallery3d.data.utils.CoverCacheUtils;
import com.android.gallery3d.data.video.IVideo;
import com.android.gallery3d.gadget.FACardManager;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.android.gallery3d.util.UpdateHelper;
import com.huawei.android.hwalbumfilter.GarbageAlbum;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.data.DateRange;
import com.huawei.gallery.data.GroupAlbum;
import com.huawei.gallery.data.LatitudeLongitude;
import com.huawei.gallery.data.TimelineDataHelper;
import com.huawei.gallery.data.TimelineGroupLatLong;
import com.huawei.gallery.data.TimelineLatLongHelper;
import com.huawei.gallery.data.TimelineQueryParam;
import com.huawei.gallery.distributeshare.DistributedDataSyncService;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.search.SearchFeatureUtils;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.HdcAlbumPullBackHelper;
import com.huawei.gallery.media.HdcMenuOperationManager;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.datautils.MediaSyncerHelper;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.util.GalleryFileUtils;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public abstract class GalleryEntityAlbum extends GalleryMediaSetBase implements GroupAlbum,
        TimelineGroupLatLong {
    /**
     * Newest show date first, with ties broken by display name and then id, both descending. The
     * three columns give every row a distinct position, and getHintIndex's row comparison depends
     * on that.
     */
    public static final String ORDER = "showDateToken DESC, _display_name DESC, _id DESC";
    /**
     * Takes one argument, the relative bucket id. Only getTotalPictureCount uses it, and only when
     * the counts are not cached.
     */
    private static final String WHERE_CLAUSE_PICTURE = "media_type= 1 AND relative_bucket_id= ?";
    /**
     * Takes one argument, the relative bucket id. The result becomes mCachedVideoCount.
     */
    private static final String WHERE_CLAUSE_VIDEO = "media_type= 3 AND relative_bucket_id= ?";
    private static final String PRE_LOADED = "/system/emui/oversea/media/Pre-loaded";
    private static final String TAG = LogTags.getAppTag(GalleryEntityAlbum.class.getSimpleName());
    /**
     * Has two placeholders, and every query below binds both to mRelativeBucketId. The second
     * belongs to the clause BurstUtils builds, so any argument array for this clause needs the id
     * twice, in this order.
     */
    private static final String WHERE_CLAUSE_BUCKET_BURST = "relative_bucket_id"
            + " = ? AND " + BurstUtils.getExcludeBurstNotCoverInSet("relative_bucket_id"
            + " = ? ");

    /**
     * Starting capacity of the list built by getMediaItemWithRowValue, which grows past it as
     * needed.
     */
    private static final int DEFAULT_LIST_SIZE = 16;
    private String mAlbumId;
    private String mAlbumName;
    private long mCreateTime;
    private String mSource;
    private long mTotalSize;
    /**
     * 1 means hidden (see isHidden); hide and show write it after a successful row update.
     */
    private int mHide = 0;
    protected String mLPath;
    /**
     * Keys both the album row and its media rows. Query arguments bind it, but the update and
     * delete where clauses concatenate it straight into the SQL text.
     */
    protected String mRelativeBucketId;
    private int mPhotoNum;
    private int mGarbage;
    /**
     * A value above 0 keeps an empty album visible. resetEmptyShow clears it in the database and
     * here once the album holds media again.
     */
    protected int mEmptyShow = 0;
    protected int mSortIndex = 0;
    /**
     * Row dirty state. rename, hide, show and the move methods set it to 2 only when it reads 0
     * here, so a nonzero pending state is kept.
     */
    protected int mDirty;
    protected int mUploadStatus = 0;
    protected int mHDCUploadStatus = 0;
    protected int mOnHdc = 0;
    protected int mSideStatus = 0;
    protected int mOnCloud = 0;
    protected String mStoragePath = "";
    /**
     * Only read and written through its accessor pair.
     */
    boolean mIsGrayAlbum = false;
    /**
     * Watches album and media URIs; reload and isNeedFresh ask it whether anything changed since
     * the last check.
     */
    private final ChangeNotifier mNotifier;
    /**
     * Guards the dirty flag, data version and cached counts across reload, isNeedFresh,
     * reloadDirectly and reset.
     */
    private final Object mLock = new Object();

    /**
     * Group list for the timeline, rebuilt by getGroupDataList whenever mDataVersion moves past
     * mLastGroupDataVersion.
     */
    private List<AbsGroupData> mGroupDataList = new ArrayList<AbsGroupData>();
    /**
     * Starts at -1, so the first getGroupDataList call builds the list unless the data version is
     * also -1.
     */
    private long mLastGroupDataVersion = -1;

    /**
     * Loads the row for bucketId itself. Security and SQL exceptions are only logged, which leaves
     * the fields at their defaults (null strings, zero counts).
     */
    GalleryEntityAlbum(Path path, GalleryApp application, String bucketId) {
        super(path, nextVersionNumber(), application);
        GalleryLog.debug(TAG, "init GalleryEntityAlbum");

        GallerySource.AlbumData albumData = GallerySource.decodeGalleryAlbum(path);
        mSelectType = albumData.getSelectType();
        mStorageId = albumData.getStorageId();
        mStoragePath = albumData.getStoragePath();
        Cursor cursor = null;
        try {
            cursor = GalleryEntityAlbumSet.getCursorByAlbumId(
                    mResolver, bucketId, true);

            // A null cursor is only logged. A cursor with no row also clears the object from its
            // path, as below.
            if (cursor == null) {
                printLog("cannot get cursor for: " + mPath);
            } else if (cursor.moveToNext()) {
                loadFromCursor(cursor);
            } else {
                mPath.clearObject();
                printLog("cannot find data for: " + mPath);
            }
        } catch (SecurityException e) {
            GalleryLog.warning(TAG, "GalleryEntityAlbum SecurityException.");
        } catch (SQLException e) {
            GalleryLog.warning(TAG, "GalleryEntityAlbum SQLException.");
        } finally {
            // The cursor is closed on every branch, including after an exception.
            Utils.closeSilently(cursor);
        }

        // Assigned after the query so the final field is set even when loading failed. It watches
        // only this bucket's album row and its media rows.
        mNotifier = new ChangeNotifier(this, new Uri[] {
                GalleryAlbum.ColumnUri.getGalleryAlbumColumnUri("relativeBucketId",
                        bucketId),
                GalleryMediaUtils.ColumnUri.getGalleryMediaColumnUri(
                        "relative_bucket_id", bucketId) }, application);
    }

    /**
     * The caller must pass a cursor already on the wanted row and must close it. Here the notifier
     * watches the whole media and album URIs, so a change to any album marks this one dirty.
     */
    GalleryEntityAlbum(Path path, GalleryApp application, Cursor cursor) {
        super(path, nextVersionNumber(), application);
        GalleryLog.debug(TAG, "init GalleryEntityAlbum by cursor");
        GallerySource.AlbumData albumData = GallerySource.decodeGalleryAlbum(path);
        mSelectType = albumData.getSelectType();
        mStorageId = albumData.getStorageId();
        mStoragePath = albumData.getStoragePath();
        loadFromCursor(cursor);
        mNotifier = new ChangeNotifier(this, new Uri[] { GalleryMedia.URI, GalleryAlbum.URI },
                application);
    }

    /**
     * @return is gray album
     */
    public boolean isGrayAlbum() {
        return mIsGrayAlbum;
    }

    /**
     * @param isGrayAlbum is gray album
     */
    public void setIsGrayAlbum(boolean isGrayAlbum) {
        this.mIsGrayAlbum = isGrayAlbum;
    }

    /**
     * Column indices are fixed: 0 id, 1 name, 2 relative bucket id, 3 create time, 4 lPath, 5
     * source, 6 photo count, 7 size, 8 garbage, 9 dirty, 10 hide, 11 emptyShow, 12 sort index, 13
     * upload, 14 cloud, 15 side, 17 HDC upload, 18 on HDC. Index 16 is not read. The cursor's
     * projection must keep this order.
     */
    private void loadFromCursor(Cursor cursor) {
        mAlbumId = cursor.getString(0);
        mAlbumName = cursor.getString(1);
        mCreateTime = cursor.getLong(3);
        mLPath = cursor.getString(4);
        mSource = cursor.getString(5);
        mDirty = cursor.getInt(9);
        mGarbage = cursor.getInt(8);
        mRelativeBucketId = cursor.getString(2);
        mPhotoNum = cursor.getInt(6);
        mTotalSize = cursor.getLong(7);
        mHide = cursor.getInt(10);
        mEmptyShow = cursor.getInt(11);
        mSortIndex = cursor.getInt(12);
        mUploadStatus = cursor.getInt(13);
        mOnCloud = cursor.getInt(14);
        mSideStatus = cursor.getInt(15);
        mHDCUploadStatus = cursor.getInt(17);
        mOnHdc = cursor.getInt(18);
    }

    /**
     * Uses the same indices as loadFromCursor, so both must change together. Each field goes
     * through UpdateHelper.update, and the helper's isUpdated result is returned.
     */
    public boolean updateFromCursor(Cursor cursor) {
        UpdateHelper updateHelper = new UpdateHelper();
        mAlbumId = updateHelper.update(mAlbumId, cursor.getString(0));
        mAlbumName = updateHelper.update(mAlbumName,
                cursor.getString(1));
        mCreateTime = updateHelper.update(mCreateTime,
                cursor.getLong(3));
        mLPath = updateHelper.update(mLPath,
                cursor.getString(4));
        mSource = updateHelper.update(mSource, cursor.getString(5));
        mDirty = updateHelper.update(mDirty, cursor.getInt(9));
        mGarbage = updateHelper.update(mGarbage, cursor.getInt(8));
        mRelativeBucketId = updateHelper.update(mRelativeBucketId,
                cursor.getString(2));
        mPhotoNum = updateHelper.update(mPhotoNum, cursor.getInt(6));
        mTotalSize = updateHelper.update(mTotalSize,
                cursor.getLong(7));

        mHide = updateHelper.update(mHide, cursor.getInt(10));
        mEmptyShow = updateHelper.update(mEmptyShow, cursor.getInt(11));
        mSortIndex = updateHelper.update(mSortIndex, cursor.getInt(12));
        mUploadStatus = updateHelper.update(mUploadStatus,
                cursor.getInt(13));
        mHDCUploadStatus = updateHelper.update(mHDCUploadStatus,
                cursor.getInt(17));
        mOnCloud = updateHelper.update(mOnCloud, cursor.getInt(14));
        mSideStatus = updateHelper.update(mSideStatus,
                cursor.getInt(15));
        mOnHdc = updateHelper.update(mOnHdc, cursor.getInt(18));
        return updateHelper.isUpdated();
    }

    /**
     * get the garbage tips
     *
     * @return garbage tips
     */
    public Optional<String> getGarbageTips() {
        // Only the Chinese-version build asks GarbageAlbum for tips by lPath; all other builds get
        // an empty Optional.
        if (GalleryUtils.IS_CHINESE_VERSION) {
            return GarbageAlbum.getInstance().getGarbageTips(mLPath);
        }
        return Optional.empty();
    }

    public String getLPath() {
        return mLPath;
    }

    @Override
    public void setMediaCount(final int mediaCount) {
        // Checked before super stores the new count, so the comparison is against the previous
        // mLastCachedCount.
        if (needNotifyChangeSet(mediaCount)) {
            notifyChangeSet();
            printLog("notifyChange sWatchUri ! mCachedCount is " + mediaCount);
        }
        super.setMediaCount(mediaCount);
    }

    private boolean needNotifyChangeSet(int mediaCount) {
        // True only when the count crosses between empty and non-empty. From 0 to 3 notifies, from
        // 2 to 5 does not, and from 4 to 0 notifies. A last count of -1 followed by 0 does not
        // notify.
        return (mediaCount > 0 && mLastCachedCount <= 0) || (mediaCount <= 0 && mLastCachedCount > 0);
    }

    protected abstract void notifyChangeSet();

    @Override
    protected String getForceQueryIndex() {
        // A forced index name is given only when row-value paging is off; otherwise the empty
        // string means no forced index.
        return supportRowValueQuery() ? "" : "relative_bucket_id_index";
    }

    @Override
    public int getMediaItemCount() {
        // The database is queried only when either cached count is -1, which the constructor
        // defaults and reloadDirectly produce; otherwise the cached value returns at once.
        long time = System.currentTimeMillis();
        int cachedCount = mCachedCount;
        if (cachedCount == -1 || mCachedVideoCount == -1) {
            // Counts media passing the burst clause and the expand clause, with the bucket id
            // bound to both burst placeholders.
            cachedCount = GalleryDatabaseUtils.queryCount(mResolver, mBaseUri, WHERE_CLAUSE_BUCKET_BURST + getExpandWhereClause(),
                    new String[]{mRelativeBucketId, mRelativeBucketId});
            mCachedVideoCount = GalleryDatabaseUtils.queryCount(mResolver, mBaseUri,
                    WHERE_CLAUSE_VIDEO + getExpandWhereClause(), new String[]{mRelativeBucketId});
            // When the album became empty or non-empty, the set is notified and emptyShow is read
            // again from the album table, since delete and resetEmptyShow may have changed it.
            if (needNotifyChangeSet(cachedCount)) {
                notifyChangeSet();
                printLog("notifyChange sWatchUri ! mCachedCount is " + cachedCount);
                String[] projection = {"emptyShow"};
                mEmptyShow = GalleryDatabaseUtils.queryInt(mResolver,
                        GalleryAlbum.URI, projection,
                        "relativeBucketId = ?", new String[] { mRelativeBucketId });
            }
            // Both are set together, so the next setMediaCount or notifyContentChanged compares
            // against this count.
            mLastCachedCount = cachedCount;
            mCachedCount = cachedCount;
        }
        // Runs on every call, cached or not, so a stale emptyShow is cleared as soon as a positive
        // count is known.
        resetEmptyShow();
        printExcuteInfo(time, "gallery album getMediaItemCount");
        // Once the album reaches 5000 items, row-value paging is switched on, and nothing in this
        // class switches it off again.
        if (!mIsSupportRowValue) {
            mIsSupportRowValue = mCachedCount >= 5000;
        }
        return cachedCount;
    }

    @Override
    public int getTotalVideoCount() {
        // Returns the cached video count when it is known. Otherwise it queries each time without
        // storing the result.
        if (mCachedVideoCount == -1) {
            return GalleryDatabaseUtils.queryCount(mResolver, mBaseUri,
                    WHERE_CLAUSE_VIDEO + getExpandWhereClause(), new String[]{mRelativeBucketId});
        }

        return mCachedVideoCount;
    }

    /**
     * get total picture count.
     *
     * @return int
     */
    public int getTotalPictureCount() {
        // With both counts cached, pictures are derived: 120 items with 20 videos gives 100.
        // Otherwise it counts media_type 1 rows directly, without caching.
        if (mCachedCount == -1 || mCachedVideoCount == -1) {
            return GalleryDatabaseUtils.queryCount(mResolver, mBaseUri,
                    WHERE_CLAUSE_PICTURE + getExpandWhereClause(), new String[]{mRelativeBucketId});
        }

        return mCachedCount - mCachedVideoCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, String runningTaskIds) {
        return getMediaItem(start, count, runningTaskIds, false);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, String runningTaskIds, boolean isExclude) {
        // An empty id list returns no items in include mode and all items in exclude mode. It
        // also avoids building an empty "IN ( )" clause, which SQL rejects.
        if (TextUtils.isEmpty(runningTaskIds)) {
            return isExclude ? getMediaItem(start, count) : new ArrayList<>();
        }
        // runningTaskIds goes into the SQL text unchanged as a comma-separated id list. For
        // example, "12,15" yields "_id IN (  12,15) AND …", or "_id NOT IN (  12,15) AND …" in
        // exclude mode.
        String where = "_id" + (isExclude ? " NOT " : "") + " IN (  " + runningTaskIds
                + ") AND " + WHERE_CLAUSE_BUCKET_BURST + getExpandWhereClause();
        // The bucket id is bound twice for the burst clause, and rows are sorted by the current
        // mOrderClause.
        return getMediaItem(start, count, where,
                new String[]{mRelativeBucketId, mRelativeBucketId},
                new OrderColumnItem(mOrderClause, "relative_bucket_id"));
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return getMediaItem(start, count, WHERE_CLAUSE_BUCKET_BURST + getExpandWhereClause(),
                new String[]{mRelativeBucketId, mRelativeBucketId},
                new OrderColumnItem(mOrderClause, "relative_bucket_id"));
    }

    @Override
    public List<MediaItem> getMediaItem(int start, int count, int newState, AbsGroupData data) {
        // A null group yields an empty list without touching the database.
        if (data == null) {
            GalleryLog.debug(TAG, "AbsGroupData is null");
            return new ArrayList<MediaItem>(0);
        }
        return getMediaItem(start, count, data.getStartDateTaken(),
                data.getEndDateTaken());
    }

    /**
     * Reads one timeline group, limited to items whose show date lies between startTaken and
     * endTaken.
     */
    @Override
    public List<MediaItem> getMediaItem(int start, int count, long startTaken, long endTaken) {
        long startTime = SystemClock.uptimeMillis();
        String where = WHERE_CLAUSE_BUCKET_BURST + getExpandWhereClause();
        String[] fixWhereArgs = new String[] { mRelativeBucketId, mRelativeBucketId };
        // The extra argument is the album's start taken time, handed to TimelineDataHelper next to
        // the bucket id pair.
        String[] extraFixWhereArgs = new String[] { Long.toString(getStartTakenTime()) };
        // The URI carries ORDER, the offset start and the limit count, so paging happens in the
        // query itself.
        Uri uri = decorateQueryExternalFileUri(GalleryMedia.URI, ORDER, start, count);
        TimelineQueryParam param = new TimelineQueryParam.Builder()
                .setWhereClause(where)
                .setWhereArgs(new ArrayList<String>(Arrays.asList(fixWhereArgs)))
                .setExtraWhereArgs(new ArrayList<String>(Arrays.asList(extraFixWhereArgs)))
                .setDateRange(new DateRange(startTaken, endTaken))
                .build();
        List<MediaItem> mediaItemList =
                TimelineDataHelper.getMediaItemByShowDateTaken(mApplication, mResolver, uri, param);
        GalleryLog.debug(TAG, "getGroupMediaItem time(ms):"
                + (SystemClock.uptimeMillis() - startTime));

        return mediaItemList;
    }

    /**
     * Like the default listing but sorted by the caller's order; getCoverMediaItem uses it with
     * ORDER and a limit of 1.
     */
    public List<MediaItem> getMediaItemByOrder(int start, int count, String order) {
        String where = WHERE_CLAUSE_BUCKET_BURST + getExpandWhereClause();
        return getMediaItem(start, count, where,
                new String[]{mRelativeBucketId, mRelativeBucketId},
                new OrderColumnItem(order, "relative_bucket_id"));
    }

    @Override
    public ArrayList<MediaItem> getMediaItemWithRowValue(int start, int count, RowValueDataStore dataStore) {
        long time = System.currentTimeMillis();
        DataManager dataManager = mApplication.getDataManager();
        ArrayList<MediaItem> mediaItemArrayList = new ArrayList<MediaItem>(DEFAULT_LIST_SIZE);
        String relativeBucketId = mRelativeBucketId;
        if (relativeBucketId == null) {
            GalleryLog.error(TAG, "getMediaItemWithRowValue fail by null relative bucket id");
            return mediaItemArrayList;
        }
        if (dataStore == null) {
            GalleryLog.error(TAG, "getMediaItemWithRowValue fail by null dataStore");
            return mediaItemArrayList;
        }

        // prepareRowValue decides whether this page must be read in the reverse order, keyed on
        // showDateToken.
        boolean reverseOrder = dataStore.prepareRowValue(start, count, "showDateToken");
        Uri uri = decorateQueryExternalFileUri(
                mBaseUri, ORDER, dataStore.getOffset(), count);
        Cursor cursor = null;
        try {
            cursor = getDataFromDatabase(dataStore, relativeBucketId, reverseOrder, uri);
            if (cursor == null) {
                GalleryLog.warning(TAG, "query fail: " + uri);
                printExcuteInfo(time, "getMediaItemWithRowValue");
                return mediaItemArrayList;
            }
            while (cursor.moveToNext()) {
                MediaItem mediaItem = (MediaItem) loadOrUpdateItem(
                        cursor, dataManager, mApplication).orElse(null);
                // Rows read in reverse are put at the front, so the returned list is still in
                // ORDER's descending sequence.
                if (reverseOrder) {
                    mediaItemArrayList.add(0, mediaItem);
                } else {
                    mediaItemArrayList.add(mediaItem);
                }
            }
        } catch (SecurityException e) {
            GalleryLog.warning(TAG, "No permission to query!");
        } finally {
            Utils.closeSilently(cursor);
        }

        // Stores the last item's key and its absolute index for the next page. For start 100 with
        // 50 items, index 149 is saved.
        if (!mediaItemArrayList.isEmpty()) {
            MediaItem item = mediaItemArrayList.get(mediaItemArrayList.size() - 1);
            dataStore.setRowValueParameters(item.getId(), item.getDisplayName(),
                    item.getDetailShowTime(), start + mediaItemArrayList.size() - 1);
        }

        // Update Album Cover Cache
        if (start == 0) {
            updateCoverCache(mediaItemArrayList, "relative_bucket_id", mPath.toString());
        }
        printExcuteInfo(time, "getMediaItemWithRowValue");
        return mediaItemArrayList;
    }

    @Override
    protected boolean isNeedUpdateCoverCache(MediaItem item) {
        return super.isNeedUpdateCoverCache(item) && isDefaultOrder();
    }

    @Override
    public boolean supportRowValueQuery() {
        // Keyset paging assumes ORDER's key columns, so any other sort order falls back to offset
        // paging.
        return super.supportRowValueQuery() && isDefaultOrder();
    }

    /**
     * Returns the open cursor, which the caller must close, or null when the query threw. SQL and
     * other exceptions are only logged.
     */
    private Cursor getDataFromDatabase(RowValueDataStore dataStore,
        String relativeBucketId, boolean reverseOrder, Uri uri) {
        Cursor cursor = null;
        try {
            // With a stored key, the key clause is put before the album clause and its arguments
            // are merged with the bucket id pair, using an order that may be reversed. Without a
            // key, this is a plain first-page query in ORDER.
            if (!dataStore.getQueryClauseWithRowValue().isEmpty()) {
                cursor = mResolver.query(uri, GalleryMediaItemUtils.copyProjection(),
                        dataStore.getQueryClauseWithRowValue() + WHERE_CLAUSE_BUCKET_BURST + getExpandWhereClause(),
                        dataStore.getRowValueArgs(new String[]{relativeBucketId, relativeBucketId}),
                        getOrderByClause(reverseOrder, false, ORDER));
            } else {
                cursor = mResolver.query(uri,
                        GalleryMediaItemUtils.copyProjection(), WHERE_CLAUSE_BUCKET_BURST + getExpandWhereClause(),
                        new String[]{relativeBucketId, relativeBucketId}, ORDER);
            }
            return cursor;
        } catch (SQLException e) {
            GalleryLog.warning(TAG, "getMediaItemWithRowValue SQLException.");
        } catch (Exception e) {
            GalleryLog.warning(TAG, "getMediaItemWithRowValue exception.");
        }
        return null;
    }

    @Override
    public long reload() {
        boolean isChanged = isDataSyncStateChanged();
        synchronized (mLock) {
            if (mNotifier.isDirty() || isChanged || mIsDataDirty) {
                reloadDirectly();
            }
        }
        return mDataVersion;
    }

    @Override
    protected boolean isNeedFresh() {
        boolean isChanged = false;
        if (mIsCloudAutoUploadSwitchOpen != PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            mIsCloudAutoUploadSwitchOpen = PhotoShareUtils.isCloudPhotoSwitchOpen();
            isChanged = true;
        }

        synchronized (mLock) {
            if (mNotifier.isDirty() || isChanged || mIsDataDirty) {
                return isChanged || cloudSyncUpdateLimit();
            }
        }

        return false;
    }

    @Override
    protected void reloadDirectly() {
        synchronized (mLock) {
            refreshGlobalExcludeWhereClause();
            mDataVersion = nextVersionNumber();
            mCachedCount = -1;
            mCachedVideoCount = -1;
            mIsDataDirty = false;
        }
    }

    /**
     * Marks the data dirty so that the next reload refreshes the counts.
     */
    @Override
    public void reset() {
        synchronized (mLock) {
            mIsDataDirty = true;
        }
    }

    @Override
    public void delete() {
        try {
            String path = mLPath;
            if ("/DCIM/Camera".equalsIgnoreCase(path)
                    || "/Pictures/Screenshots"
                            .equalsIgnoreCase(path)) {
                return;
            }
            // Albums on HDC are also removed there, but only while smart-store sync is switched
            // on.
            if (mOnHdc != 0 && PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
                GalleryLog.debug(TAG, "deleteAlbumByRelativeBucketId where mRelativeBucketId:" + mRelativeBucketId);
                HdcMenuOperationManager.getInstance().deleteAlbumByRelativeBucketId(mRelativeBucketId);
            }
            // With cloud photos on, a cloud album's row is kept: emptyShow is cleared and dirty is
            // set to 4, which later writes in this class filter out. Otherwise rows that are not
            // already in dirty state 4 are deleted.
            if (mOnCloud != 0 && PhotoShareUtils.isCloudPhotoSwitchOpen()) {
                ContentValues emptyShowValue = new ContentValues();
                emptyShowValue.put("emptyShow", 0);
                emptyShowValue.put("timeStamp", System.currentTimeMillis());
                emptyShowValue.put("dirty", 4);
                GalleryAlbum.update(emptyShowValue, "relativeBucketId = " + mRelativeBucketId, null);
            } else {
                // delete album from database
                int count = GalleryAlbum.delete("relativeBucketId = " + mRelativeBucketId + " AND (dirty != 4)", null);
                GalleryLog.debug(TAG, "delete " + count + " albums");
                // The distributed-share record is removed only when a row was actually deleted.
                if (count > 0) {
                    DistributeSharePolicy.getDistributeShareFeatureInstance().deleteAlbumRecord(mApplication.getAndroidContext(), mRelativeBucketId);
                }
            }
            // Cleared here no matter which branch ran, so the album no longer shows when empty.
            mEmptyShow = 0;
            // delete other file under album, like .hidden, .emptyshow,.inside
            GalleryFileUtils.deleteExtraFile(mResolver, path, ".hidden",
                    ".emptyshow", ".inside", ".outside");
            notifyChangeSet();
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        }
    }

    /**
     * Blocks the album: a .nomedia file with content, as LocalPullBlackAlbumUtils looks for in a
     * blocked album's folder, keeps its files out of the media store and so out of the albums.
     */
    public void pullBlack() {
        // The media syncer is started after the file is created, and the set is notified last.
        GalleryFileUtils.createExtraFile(mResolver, mLPath, ".nomedia", ".nomedia");
        MediaSyncerHelper.startMediaSyncerService(mApplication.getAndroidContext());
        notifyChangeSet();
    }

    @Override
    public boolean rename(String newName) {
        if (GalleryAlbum.isAlbumNameExisted(newName)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("albumName", newName);
        values.put("relativeBucketId", mRelativeBucketId);
        values.put("albumId", mAlbumId);
        values.put("lPath", mLPath);
        // Only a clean row (dirty 0) is set to 2, so a different pending state survives.
        if (mDirty == 0) {
            values.put("dirty", 2);
        }

        values.put("timeStamp", System.currentTimeMillis());
        // The search status is updated before the row write and runs whether or not that write
        // succeeds.
        SearchFeatureUtils.updateSearchStatusForAlbum(mResolver, mRelativeBucketId,
                256, newName);
        GalleryLog.debug(TAG, "updateSearchStatusForAlbum set SEARCH_DATA_STATUS to :"
                + 256);
        // Rows in dirty state 4 are skipped, so renaming such an album changes nothing and returns
        // false.
        int count = GalleryAlbum.update(values, "relativeBucketId = " + mRelativeBucketId + " AND (dirty != 4)", null);
        if (count > 0) {
            // The cached name, sort order, distributed record and cloud sync are updated only
            // after the database accepted the change.
            this.mAlbumName = newName;
            AlbumSortHelper.updateSortOrder(false, mRelativeBucketId);
            DistributeSharePolicy.getDistributeShareFeatureInstance().updateAlbumRecord(mApplication.getAndroidContext(), mRelativeBucketId);
            startCloudSync();
        }
        // The card manager gets the values, including the new name, even when no row changed.
        FACardManager.getInstance().callHmPhotos(FACardManager.HM_UPDATE_ALBUM_NAME, values);
        return count != 0;
    }

    /**
     * Clears the empty-show flag once the album contains media again.
     */
    private void resetEmptyShow() {
        // For example, a count of 3 with emptyShow 1 writes emptyShow 0 and clears the field. The
        // field is cleared only if a row was updated.
        if (mCachedCount > 0 && mEmptyShow > 0) {
            ContentValues values = new ContentValues();
            values.put("emptyShow", 0);
            String where = "relativeBucketId = " + mRelativeBucketId + " AND (dirty != 4)";
            int count = GalleryAlbum.update(values, where, null);
            if (count > 0) {
                mEmptyShow = 0;
                DistributeSharePolicy.getDistributeShareFeatureInstance().updateAlbumRecord(mApplication.getAndroidContext(), mRelativeBucketId);
            }
        }
    }

    @Override
    public long getSupportedOperations() {
        // Albums on cloud or HDC report a different fixed operation mask from local-only albums.
        if (mOnCloud != 0 || mOnHdc != 0) {
            return 1345324037L;
        }

        return 1076888581L;
    }

    public String getRelativeBucketId() {
        return mRelativeBucketId;
    }

    /**
     * For an external storage id, the storage label is appended in parentheses, as in "Trip
     * (label)"; other names are returned unchanged.
     */
    protected String dealWithStorageId(String name) {
        if (isStorageId()) {
            return String.format(Locale.ROOT, "%s (%s)", name,
                    mApplication.getAndroidContext()
                            .getString(R.string.external_storage_extend));
        }
        return name;
    }

    private boolean isStorageId() {
        // Storage ids -1, 0 and 65537 count as non-external; isSdcardIconNeedShow tests the same
        // three values.
        return ((mStorageId != -1)
                    && (mStorageId != 0))
                && (mStorageId != 65537);
    }

    @Override
    public String getName() {
        // A known resource id for the folder, together with a stored name that starts with ".",
        // selects the localized resource name.
        final int nameId = MediaSetUtils
                .relativeBucketId2ResourceId(GalleryUtils.getBucketId(mLPath));
        if (nameId != 0 && mAlbumName != null && mAlbumName.startsWith(".")) {
            return dealWithStorageId(
                    AlbumUtils.getAlbumNameByResId(mApplication, nameId));
        }
        String name = mAlbumName;
        // The Chinese-version build may replace the name with a nickname, falling back to the
        // stored name when the nickname is empty.
        if (GalleryUtils.IS_CHINESE_VERSION) {
            name = AlbumUtils.getAlbumNickName(nameId, mAlbumName, mLPath, mApplication);
            return dealWithStorageId(TextUtils.isEmpty(name) ? mAlbumName : name);
        }

        return dealWithStorageId(name);
    }

    @Override
    public String getBucketPath() {
        // Storage id -1 returns the relative lPath alone; any other id joins the storage root with
        // lPath.
        if (mStorageId == -1) {
            return mLPath;
        } else {
            GalleryLog.debug(TAG, "mStoragePath is " + LogUtils.garbleFilePath(mStoragePath)
                    + ", mLPath is " + mLPath);
            return new File(mStoragePath, mLPath).getPath();
        }
    }

    @Override
    public void notifyContentChanged() {
        // A change while the last count was 0 may make the album non-empty, so the set is notified
        // as well.
        if (mLastCachedCount == 0) {
            notifyChangeSet();
            printLog("notifyContentChanged notifyChange sWatchUri!");
        }
        super.notifyContentChanged();
    }

    @Override
    public Optional<MediaItem> getCoverMediaItem() {
        String path = getAlbumCoverPath();
        Optional<MediaItem> coverMediaItem = getCoverMediaItemFromCacheTable(path);
        if (coverMediaItem.isPresent()) {
            GalleryLog.debug(TAG, "getCoverMediaItem from cache coverId " + coverMediaItem.get().getId());
            return coverMediaItem;
        }
        return getCoverMediaItem(path);
    }

    /**
     * Queries the single newest item. A found item is cached with type 3 for videos and 1
     * otherwise, the same media_type values the picture and video clauses use. With no item, the
     * cache entry is removed.
     */
    protected Optional<MediaItem> getCoverMediaItem(String path) {
        List<MediaItem> items =
                getMediaItemByOrder(0, 1, ORDER);
        MediaItem cover = null;
        if (items.size() > 0) {
            cover = items.get(0);
        }

        TraceControllerUtils
                .beginSection("GalleryEntityAlbum getCoverMediaItem updateCover");
        if (cover != null) {
            CoverCacheUtils.updateCache("relative_bucket_id", path, cover.getId(),
                    cover instanceof IVideo ? 3
                            : 1);
        } else {
            GalleryLog.debug(TAG, "getCoverMediaItem need remove cache " + path);
            CoverCacheUtils.removeCache("relative_bucket_id", path);
        }
        TraceControllerUtils.endSection();
        return Optional.ofNullable(cover);
    }

    /**
     * mIsForceUseCacheCover is spent on one lookup and then reset to false. Only a MediaItem
     * counts as a hit.
     */
    protected Optional<MediaItem> getCoverMediaItemFromCacheTable(String path) {
        MediaObject cover = CoverCacheUtils.getCacheCover(
                "relative_bucket_id", path, false,
                mIsForceUseCacheCover).orElse(null);
        if (mIsForceUseCacheCover) {
            mIsForceUseCacheCover = false;
        }
        if (cover instanceof MediaItem) {
            return Optional.of((MediaItem) cover);
        } else {
            return Optional.empty();
        }
    }

    @Override
    public String getAlbumCoverPath() {
        String bucketId = getMaskType();
        Path parent = mPath.getParent();
        String path;
        if (parent != null && parent.getParent() != null
                && !TextUtils.isEmpty(bucketId)) {
            path = parent.getParent().toString() + "/" + bucketId + "/"
                    + mPath.getSuffix();
        } else {
            path = mPath.toString();
            GalleryLog.debug(TAG, "getCoverPath wrong path " + mPath.toString());
        }
        return path;
    }

    /**
     * An empty mask makes getAlbumCoverPath fall back to the album's own path; subclasses return a
     * non-empty mask to build a grouped key.
     */
    protected String getMaskType() {
        return "";
    }

    @Override
    protected void updateCoverCache(ArrayList<MediaItem> mediaItemArrayList, String bucketId, String filePath) {
        if ((mediaItemArrayList != null) && mediaItemArrayList.size() > 0) {
            MediaItem cover = mediaItemArrayList.get(0);
            if (isNeedUpdateCoverCache(cover)) {
                CoverCacheUtils.updateCache(bucketId, getAlbumCoverPath(),
                        cover.getId(), cover instanceof IVideo ? 3
                                : 1);
            }
        }
    }

    @Override
    public void hide() {
        ContentValues values = new ContentValues();
        values.put("hide", 1);
        if (mDirty == 0) {
            values.put("dirty", 2);
        }
        values.put("timeStamp", System.currentTimeMillis());
        String where = "relativeBucketId = " + mRelativeBucketId + " AND (dirty != 4)";
        int count = GalleryAlbum.update(values, where, null);
        // Added after the database write, so the bucket id goes only to the card manager and is
        // not written to the row.
        values.put("relativeBucketId", mRelativeBucketId);
        FACardManager.getInstance().callHmPhotos(FACardManager.HM_UPDATE_HIDE_ALBUM,
                values);
        // Face data, the widget and the distributed record change only when a row was updated.
        // Distributed media rows for this bucket are deleted, limited to positive local ids and
        // the listed recycle flags, and a sync starts when any row went.
        if (count > 0) {
            GalleryFaceUtils.updateFileTypeOnMergeFaceWhenHide(mRelativeBucketId);
            GalleryFaceUtils.clearMergeFaceDataAfterMediaSyncService(1000);
            mHide = 1;
            notifyWidgetChange(true);
            DistributeSharePolicy.getDistributeShareFeatureInstance().updateAlbumRecord(mApplication.getAndroidContext(), mRelativeBucketId);
            String deleteAlbumWhereClause = "relative_bucket_id = " + mRelativeBucketId
                    + " AND local_media_id > 0 AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
            int deleteRow = DistributeSharePolicy.getDistributeShareFeatureInstance().deleteDistributedData(null, mApplication.getAndroidContext(), deleteAlbumWhereClause, null);
            if (deleteRow > 0) {
                DistributedDataSyncService.startDistributedSyncService(GalleryUtils.getContext());
            }
        }

        ReportToBigDataUtils.reportForHiddenAlbumPath(mLPath);
        GalleryFileUtils.createExtraFile(mResolver, mLPath, ".hidden");
        GalleryLog.debug(TAG, this.toString() + " hide album");
        SearchFeatureWrapper.getInstanceInAppProcess(mApplication.getAndroidContext())
                .setAlbumHide(mApplication.getAndroidContext(), mRelativeBucketId, true);
    }

    @Override
    public void show() {
        ContentValues values = new ContentValues();
        values.put("hide", 0);
        if (mDirty == 0) {
            values.put("dirty", 2);
        }
        values.put("timeStamp", System.currentTimeMillis());
        String where = "relativeBucketId = " + mRelativeBucketId + " AND (dirty != 4)";
        int count = GalleryAlbum.update(values, where, null);
        if (count > 0) {
            mHide = 0;
            notifyWidgetChange(false);
            DistributeSharePolicy.getDistributeShareFeatureInstance().insertAlbumRecord(mApplication.getAndroidContext(), mRelativeBucketId);
            DistributeSharePolicy.getDistributeShareFeatureInstance()
                    .bulkInsertDistributedData(mApplication.getAndroidContext(), "relative_bucket_id = " + mRelativeBucketId);
        }
        GalleryFileUtils.deleteExtraFile(mResolver, mLPath, ".hidden");
        GalleryLog.debug(TAG, this.toString() + " show album");
        SearchFeatureWrapper.getInstanceInAppProcess(mApplication.getAndroidContext())
                .setAlbumHide(mApplication.getAndroidContext(), mRelativeBucketId, false);
    }

    private void notifyWidgetChange(boolean hideFlag) {
        // A bucket id that does not parse as an int becomes -1 for the keyguard update. Notifying
        // the image URI afterwards makes image observers reload.
        Keyguard.updateHiddenFlag(mResolver, Utils.parseIntSafely(mRelativeBucketId, -1),
                hideFlag);
        mResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
    }

    @Override
    public boolean isMergeAlbum() {
        // True only when neither bit 2 nor bit 4 of the select type is set. Select type 1 gives
        // true, and 6 gives false.
        return !((mSelectType & 2) != 0)
                && !((mSelectType & 4) != 0);
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return mHide == 1;
    }

    public void setSortIndex(int sortIndex) {
        this.mSortIndex = sortIndex;
    }

    public int getSortIndex() {
        return mSortIndex;
    }

    @Override
    public void moveIn() {
        ContentValues values = new ContentValues();
        values.put("sideStatus", 1);
        if (mDirty == 0) {
            values.put("dirty", 2);
        }

        values.put("timeStamp", System.currentTimeMillis());
        String where = "relativeBucketId = " + mRelativeBucketId + " AND (dirty != 4)";
        int count = GalleryAlbum.update(values, where, null);
        if (count > 0) {
            mSideStatus = 1;
            DistributeSharePolicy.getDistributeShareFeatureInstance().updateAlbumRecord(mApplication.getAndroidContext(), mRelativeBucketId);
            GalleryFileUtils.createExtraFile(mResolver, mLPath, ".inside");
            GalleryFileUtils.deleteExtraFile(mResolver, mLPath, ".outside");
            notifyChangeSet();
            startCloudSync();
        }
    }

    @Override
    public void moveOut() {
        ContentValues values = new ContentValues();
        values.put("sideStatus", 2);
        if (mDirty == 0) {
            values.put("dirty", 2);
        }
        values.put("timeStamp", System.currentTimeMillis());
        String where = "relativeBucketId = " + mRelativeBucketId + " AND (dirty != 4)";
        int count = GalleryAlbum.update(values, where, null);
        if (count > 0) {
            mSideStatus = 2;
            DistributeSharePolicy.getDistributeShareFeatureInstance().updateAlbumRecord(mApplication.getAndroidContext(), mRelativeBucketId);
            GalleryFileUtils.createExtraFile(mResolver, mLPath, ".outside");
            GalleryFileUtils.deleteExtraFile(mResolver, mLPath, ".inside");
            notifyChangeSet();
            startCloudSync();
        }
    }

    @Override
    public boolean isUploaded() {
        // An album under smart-store sync reports its HDC upload status; any other album reports
        // its regular one.
        return isFromSmartStoreSync() ? (mHDCUploadStatus == 1)
                : (mUploadStatus == 1);
    }


    public boolean isUploadStatusOpen() {
        return mUploadStatus == 1;
    }

    public boolean isHDCUploadStatusOpen() {
        return mHDCUploadStatus == 1;
    }

    /**
     * An album with no media in it.
     */
    public boolean isEmptyAlbum() {
        // May run the count queries when the counts are not cached.
        return getMediaItemCount() == 0;
    }

    public boolean isEmptyShow() {
        // Without a valid storage id, only the flag decides. Otherwise an empty lPath or a folder
        // missing under the storage root returns false, even when the flag is set.
        if (mStorageId == -1) {
            GalleryLog.debug(TAG, "mStorageId is STORAGE_ID_ERROR_VALUE");
            return mEmptyShow > 0;
        }

        String path = mLPath;
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(mStoragePath, path);
        if (file != null && !file.exists()) {
            return false;
        }

        return mEmptyShow > 0;
    }

    public int getDirty() {
        return mDirty;
    }

    @Override
    public boolean isSdcardIconNeedShow() {
        return !(mStorageId == -1
                    || mStorageId == 0
                    || mStorageId == 65537);
    }

    public int getSideStatus() {
        return mSideStatus;
    }

    public int getEmptyShow() {
        return mEmptyShow;
    }

    @Override
    public boolean canPullBlack() {
        // The preloaded folder is excluded only when the system property manager reports its
        // feature enabled; all other checks are in isAlbumCanPullBlack.
        String defaultPath = getBucketPath();
        boolean filterPreLoaded = (PRE_LOADED.equalsIgnoreCase(defaultPath)
                && SystemPropertiesManager.getInstance().isDocomoFeatureEnabled());
        return isAlbumCanPullBlack(mLPath, mOnCloud, mOnHdc, mUploadStatus, mRelativeBucketId)
                && !filterPreLoaded;
    }

    /**
     * check if album can pull black
     *
     * @param albumLocalPath album lpath
     * @param onCloudAlbum if album on cloud
     * @param onHdcAlbum if album on hdc
     * @param mUploadStatus upload status
     * @param relativeBucketId relativeBucketId
     * @return boolean
     */
    public static boolean isAlbumCanPullBlack(String albumLocalPath, int onCloudAlbum, int onHdcAlbum,
                                              int mUploadStatus, String relativeBucketId) {
        // All six conditions must hold: the album is in the "other" group, it is not on the white
        // list or the cannot-pull-black list, it is not on cloud, it is not on HDC or smart store
        // is off, and its upload status is 0.
        boolean isNotWhiteList =
                !AlbumListUtils.isWhiteList(GalleryUtils.getBucketIdByString(albumLocalPath));
        boolean isNotCanNotPullBlacklist = !AlbumListUtils
                .isCanNotPullBlackList(GalleryUtils.getBucketIdByString(albumLocalPath));
        boolean isNotCloudAlbum = onCloudAlbum == 0;
        boolean isCloudClose =
                onHdcAlbum == 0 || !HdcAlbumPullBackHelper.getInstance().isSmartStoreOpen();
        boolean isNotUploadStatusOpen = mUploadStatus == 0;
        return AlbumSortHelper.isInOtherAlbum(relativeBucketId) && isNotWhiteList && isNotCanNotPullBlacklist && isNotCloudAlbum && isCloudClose
                && isNotUploadStatusOpen;
    }

    private void startCloudSync() {
        // Starts a sync only when the cloud flag is exactly 1.
        if (mOnCloud != 1) {
            return;
        }

        CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSync(12);
    }

    @Override
    public int getIndexOfItem(Path path, int hint) {
        int index;
        TraceControllerUtils.beginSection(
                TAG + "getHintIndex");
        index = getHintIndex(path);
        TraceControllerUtils.endSection();
        return index != -1 ? index : super.getIndexOfItem(path, hint);
    }

    private int getHintIndex(Path path) {
        DataManager dataManager = mApplication.getDataManager();
        MediaObject initObject = dataManager.getMediaObject(path)
                .orElse(null);
        // Returns -1 when the path does not resolve to a MediaItem, which sends the caller to
        // super's search.
        if (!(initObject instanceof MediaItem)) {
            return -1;
        }

        MediaItem preItem = (MediaItem) initObject;
        // Counts the rows whose key (showDateToken, _display_name, _id) is greater than the item's
        // key. Under the descending order, that count is the item's index: seven rows ahead gives
        // index 7.
        return GalleryDatabaseUtils.queryCount(mResolver, mBaseUri,
                "(showDateToken, _display_name, _id) > (?, ?, ?) AND "
                        + WHERE_CLAUSE_BUCKET_BURST + getExpandWhereClause(),
                new String[]{String.valueOf(preItem.getDateInMs()),
                        String.valueOf(preItem.getDisplayName()),
                        String.valueOf(preItem.getId()), String.valueOf(mRelativeBucketId), String.valueOf(mRelativeBucketId)});
    }

    @Override
    public int getBatchSize() {
        // Fixed at 500 items per batch for this album type.
        return 500;
    }

    @Override
    public boolean canBatch() {
        return true;
    }

    @Override
    public List<AbsGroupData> getGroupDataList() {
        if (mLastGroupDataVersion != mDataVersion) {
            String where = (WHERE_CLAUSE_BUCKET_BURST + getExpandWhereClause());
            mGroupDataList = TimelineDataHelper
                    .getGroupDataList(mResolver, where,
                            new String[]{mRelativeBucketId, mRelativeBucketId});
            mLastGroupDataVersion = mDataVersion;
        }
        List<AbsGroupData> list = new ArrayList<AbsGroupData>();
        list.addAll(mGroupDataList);
        return list;
    }

    @Override
    public Optional<AbsGroupData> getGroupDataByIndex(int index) {
        // Reads the cached list without checking the version, so before the first getGroupDataList
        // call every index is empty.
        if (ListUtil.indexOutOfRange(mGroupDataList, index)) {
            return Optional.empty();
        }
        return Optional.ofNullable(mGroupDataList.get(index));
    }

    @Override
    protected boolean isSupportFreshLimit() {
        return true;
    }

    @Override
    public Optional<RectF> getGroupRect(long startTaken, long endTaken) {
        String where = WHERE_CLAUSE_BUCKET_BURST;
        TimelineQueryParam param = new TimelineQueryParam.Builder()
                .setWhereClause(where)
                .setWhereArgs(
                        new ArrayList<String>(Arrays
                                .asList(mRelativeBucketId, mRelativeBucketId)))
                .setExtraWhere(getExpandWhereClause().replaceFirst(" AND ", ""))
                .setDateRange(new DateRange(startTaken, endTaken))
                .setTimeColumnName("showDateToken").build();
        return TimelineLatLongHelper
                .getRectByDatetaken(mResolver, GalleryMedia.URI, param);
    }

    @Override
    public List<LatitudeLongitude> getGroupLatLong(long startTaken, long endTaken) {
        String where = WHERE_CLAUSE_BUCKET_BURST;
        TimelineQueryParam param = new TimelineQueryParam.Builder()
                .setWhereClause(where)
                .setWhereArgs(new ArrayList<String>(Arrays.asList(mRelativeBucketId, mRelativeBucketId))).setOrderBy(ORDER)
                .setExtraWhere(getExpandWhereClause().replaceFirst(" AND ", ""))
                .setDateRange(new DateRange(startTaken, endTaken))
                .setTimeColumnName("showDateToken").build();
        return TimelineLatLongHelper
                .getLatLongByDatetaken(mResolver, GalleryMedia.URI, param);
    }

    /**
     * The name and path are garbled before logging.
     */
    public String toLogString() {
        StringBuffer builder = new StringBuffer();
        builder.append("GalleryEntityAlbum:[");
        builder.append(" mAlbumId=").append(mAlbumId);
        builder.append(" mAlbumName=").append(LogUtils.garbleFileName(mAlbumName));
        builder.append(" mCreateTime=").append(mCreateTime);
        builder.append(" mPhotoNum=").append(mPhotoNum);
        builder.append(" mLPath=").append(LogUtils.garbleFilePath(mLPath));
        builder.append(" mSource=").append(mSource);
        builder.append(" mTotalSize=").append(mTotalSize);
        builder.append(" mHide=").append(mHide);
        builder.append(" mGarbage=").append(mGarbage);
        builder.append(" mSortIndex=").append(mSortIndex);
        builder.append(" mDirty=").append(mDirty);
        builder.append(" mUploadStatus=").append(mUploadStatus);
        builder.append(" mOnCloud=").append(mOnCloud);
        builder.append(" mSideStatus=").append(mSideStatus);
        return builder.toString();
    }

    /**
     * Keys are the album table's column names, so these values can be written straight back to the
     * row.
     */
    public ContentValues getValues() {
        ContentValues values = new ContentValues();
        values.put("albumId", mAlbumId);
        values.put("albumName", mAlbumName);
        values.put("createTime", mCreateTime);
        values.put("photoNum", mPhotoNum);
        values.put("lPath", mLPath);
        values.put("source", mSource);
        values.put("totalSize", mTotalSize);
        values.put("garbage", mGarbage);
        values.put("dirty", mDirty);
        values.put("relativeBucketId", mRelativeBucketId);
        values.put("hide", mHide);
        values.put("emptyShow", mEmptyShow);
        values.put("sortIndex", mSortIndex);
        values.put("cloud", mOnCloud);
        values.put("sideStatus", mSideStatus);
        values.put("uploadStatus", mUploadStatus);
        values.put("hdcUploadStatus", mHDCUploadStatus);
        return values;
    }
}
