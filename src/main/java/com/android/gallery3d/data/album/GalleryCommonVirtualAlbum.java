/*
 * Presents a virtual album (all images, all videos, favorites and other types) as one media set
 * over the shared media table, filtered by the type's where clause plus a common expand clause.
 * The constructor decodes the type and select flags from the path and registers change notifiers.
 * reload and reloadDirectly bump mDataVersion and clear the cached counts, which getMediaItemCount
 * and getGroupDataList then recompute lazily. Pages are read by offset or, for large albums in
 * default order, by row-value paging, and the first page also refreshes a shared cover cache.
 * Count changes between empty and non-empty notify the parent album set.
 */
package com.android.gallery3d.data.album;

import android.database.Cursor;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.ListAlbumPreloadingData.VirtualType;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.ReloadNotifier;
import com.android.gallery3d.data.RowValueDataStore;
import com.android.gallery3d.data.albumset.GalleryCommonVirtualAlbumSet;
import com.android.gallery3d.data.albumset.GalleryCommonVirtualAlbumSet.VirtualAlbumType;
import com.android.gallery3d.data.utils.CoverCacheUtils;
import com.android.gallery3d.data.video.IVideo;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.data.DateRange;
import com.huawei.gallery.data.GroupAlbum;
import com.huawei.gallery.data.LatitudeLongitude;
import com.huawei.gallery.data.TimelineDataHelper;
import com.huawei.gallery.data.TimelineGroupLatLong;
import com.huawei.gallery.data.TimelineLatLongHelper;
import com.huawei.gallery.data.TimelineQueryParam;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class GalleryCommonVirtualAlbum extends GalleryMediaSetBase implements GroupAlbum, TimelineGroupLatLong {
    private static final String TAG = LogTags.getAppTag("GalleryCommonVirtualAlbum");

    /**
     * Initial capacity for result lists, including the empty list returned for an empty id
     * constraint.
     */
    private static final int DEFAULT_LIST_SIZE = 10;

    /**
     * Prefix that ends in AND, so it is concatenated straight before the type's where clause to
     * keep only images.
     */
    private static final String WHERE_CLAUSE_PICTURE_FAVORITE = "media_type= 1 AND ";

    private static final String COLUMN_OF_COUNT = "count(*)";

    /**
     * Counts video rows in the same pass as the total count, so one query fills both cached
     * counts.
     */
    private static final String COLUMN_OF_VIDEO_COUNT = "SUM((CASE WHEN media_type=3 THEN 1 ELSE 0 END))";

    private static final String[] COUNT_PROJECTION = {COLUMN_OF_COUNT, COLUMN_OF_VIDEO_COUNT};

    /**
     * Value of the favorite column that the favorites album additionally watches, so un-favoriting
     * an item marks the album dirty.
     */
    private static final int MEDIA_TYPE_NOT_MY_FAVORITE = 0;

    protected final ChangeNotifier mNotifier;
    private final ReloadNotifier mReloader;
    private final VirtualAlbumType mType;
    /**
     * Read from preferences only for the favorites type; every other type keeps 0, so isUploaded
     * is false for it.
     */
    private int mUploadStatus = 0;

    /**
     * Timeline groups cached by getGroupDataList and read by getGroupDataByIndex, valid for
     * mLastGroupDataVersion.
     */
    private List<AbsGroupData> mGroupDataList = new ArrayList<>();
    /**
     * Starts at -1 so the first getGroupDataList call queries, unless mDataVersion is itself -1.
     */
    private long mLastGroupDataVersion = -1;

    /**
     * Throws for an integer with no matching VirtualAlbumType, which keeps mType non-null for all
     * other methods. The favorites type also watches its favorite column URI and loads its upload
     * flag; every type watches its own URI and the album table.
     */
    public GalleryCommonVirtualAlbum(Path path, GalleryApp application, int type) {
        super(path, nextVersionNumber(), application);
        Optional<VirtualAlbumType> optionalType = VirtualAlbumType.getType(type);
        if (!optionalType.isPresent()) {
            throw new RuntimeException("GalleryCommonVirtualAlbum type is null");
        }
        mType = optionalType.get();
        GalleryLog.debug(TAG, " init type:" + mType);
        GallerySource.AlbumData data = GallerySource.decodeGalleryAlbum(path);
        mSelectType = data.getSelectType();
        mStorageId = data.getStorageId();

        mReloader = new ReloadNotifier(this, ConstantUtils.RELOAD_URI_ALBUM, application);
        mOrderClause = this.getDefaultOrder();
        if (VirtualAlbumType.VIRTUAL_MY_FAVORITE.equals(mType)) {
            mUploadStatus = getPrefs();
            Uri uri = GalleryMediaUtils.ColumnUri.getGalleryMediaColumnUri(
                    "is_hw_favorite", String.valueOf(MEDIA_TYPE_NOT_MY_FAVORITE));
            mNotifier = new ChangeNotifier(this, new Uri[]
                    {mType.getWatchUri(), uri, GalleryAlbum.URI}, application);
        } else {
            mNotifier = new ChangeNotifier(this, new Uri[]
                    {mType.getWatchUri(), GalleryAlbum.URI}, application);
        }
    }

    /**
     * Image and video albums sort by first_update_time, the others by showDateToken; the name and
     * id tie-breakers make the order total, which row-value paging and getHintIndex rely on.
     */
    private String getDefaultOrder() {
        return isSpecialType() ?
                "first_update_time DESC, _display_name DESC, _id DESC"
                : "showDateToken DESC, _display_name DESC, _id DESC";
    }

    @Override
    public int getDefaultSortType() {
        // Kept in step with getDefaultOrder: 2 for the first_update_time order, 0 for the
        // showDateToken order.
        return isSpecialType() ? 2 : 0;
    }

    @Override
    protected boolean isDefaultOrder() {
        // Exact string comparison, so any custom sort, even one listing the same columns, counts
        // as non-default.
        return this.getDefaultOrder().equals(mOrderClause);
    }

    @Override
    public boolean supportRowValueQuery() {
        // Row-value paging stores the default order's columns, so it is turned off whenever the
        // user picks another order.
        return super.supportRowValueQuery() && isDefaultOrder();
    }

    protected boolean isNeedUpdateCoverCache(MediaItem coverItem) {
        // The cached cover is the first item in default order, so a page read in another order
        // must not replace it.
        return super.isNeedUpdateCoverCache(coverItem) && isDefaultOrder();
    }

    /**
     * With row-value paging the query gets no forced index; otherwise video and favorite albums
     * name the index that matches their filter column, and the other types get none.
     */
    protected String getForceQueryIndex() {
        if (supportRowValueQuery()) {
            return "";
        }
        switch (mType) {
            case VIRTUAL_ALL_VIDEO:
                return "media_type_index";
            case VIRTUAL_MY_FAVORITE:
                return "is_hw_favorite_index";
            default:
                return "";
        }
    }

    public boolean isSpecialType() {
        return mType == VirtualAlbumType.VIRTUAL_ALL_IMAGE
                || mType == VirtualAlbumType.VIRTUAL_ALL_VIDEO;
    }

    public boolean isMyFavoriteType() {
        return mType == VirtualAlbumType.VIRTUAL_MY_FAVORITE;
    }

    @Override
    public String getName() {
        if (mType == null) {
            GalleryLog.error(TAG, "mType is null");
            return "";
        }
        return mApplication.getResources().getString(mType.getNameId());
    }

    /**
     * The sync-state check runs outside the lock; the dirty test short-circuits, so mReloader is
     * only asked when mNotifier is not dirty. The returned version lets callers tell whether
     * anything changed.
     */
    public long reload() {
        long latestDataVersion;
        boolean isSyncStateChanged = isDataSyncStateChanged();
        synchronized (this) {
            boolean isDirty = mNotifier.isDirty() || mReloader.isDirty();
            if (isDirty || isSyncStateChanged || mIsDataDirty) {
                reloadDirectly();
            }
            latestDataVersion = mDataVersion;
        }
        return latestDataVersion;
    }

    @Override
    protected boolean isNeedFresh() {
        boolean isCloudAutoUploadSwitchChanged = false;
        if (mIsCloudAutoUploadSwitchOpen != PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            mIsCloudAutoUploadSwitchOpen = PhotoShareUtils.isCloudPhotoSwitchOpen();
            isCloudAutoUploadSwitchChanged = true;
        }

        synchronized (this) {
            boolean isScreenOnOrChanged = mNotifier.isDirty() || mReloader.isDirty();
            if (!isScreenOnOrChanged && !isCloudAutoUploadSwitchChanged && !mIsDataDirty) {
                return false;
            }

            if (isCloudAutoUploadSwitchChanged) {
                return true;
            }

            return cloudSyncUpdateLimit();
        }
    }

    /**
     * Setting both counts to -1 makes the next getMediaItemCount query again, and the new version
     * invalidates the group list cache.
     */
    protected void reloadDirectly() {
        synchronized (this) {
            refreshGlobalExcludeWhereClause();
            mDataVersion = nextVersionNumber();
            mCachedCount = -1;
            mCachedVideoCount = -1;
            mIsDataDirty = false;
        }
    }

    @Override
    public long getSupportedOperations() {
        // Image, video and favorite albums get one fixed operation mask, all other types another.
        if (isSpecialType() || isMyFavoriteType()) {
            return 268436484L;
        }
        return 268436485L;
    }

    @Override
    public void reset() {
        super.reset();
        synchronized (this) {
            mIsDataDirty = true;
        }
    }

    /**
     * Fetches at most one id with offset 0; a null or empty cursor and a failed query both leave
     * the result true.
     */
    public boolean isAlbumEmpty() {
        Cursor cursor = null;
        boolean isEmpty = true;
        try {
            Uri uri = decorateQueryExternalFileUri(mBaseUri, "", 0, 1);
            cursor = mResolver.query(uri, new String[]{"_id"}, mType.getWhereClause() +
                            getExpandWhereClause(), mType.getWhereArgs(), null);
            if (cursor == null || cursor.getCount() <= 0) {
                mNotifier.isDirty();
            } else {
                isEmpty = false;
            }
        } catch (RuntimeException ex) {
            GalleryLog.warning(TAG, "query fail!");
        }finally {
            Utils.closeSilently(cursor);
        }
        return isEmpty;
    }

    /**
     * Only a crossing between empty and non-empty notifies the album set: with mLastCachedCount 0
     * and count 3 it notifies, with 2 and then 5 it does not.
     */
    public void setMediaCount(int count){
        boolean fromEmptyToNotEmpty = (count > 0 && mLastCachedCount <= 0);
        boolean fromNotEmptyToEmpty = (count <= 0 && mLastCachedCount > 0);
        if (fromEmptyToNotEmpty || fromNotEmptyToEmpty) {
            printLog("notifyChange sWatchUri ! mCachedCount is " + count);
            mApplication.getDataManager().notifyChange(GalleryCommonVirtualAlbumSet.URI);
        }
        super.setMediaCount(count);
    }

    /**
     * Counts are cached until reloadDirectly sets them back to -1. On a failed query both counts
     * become 0.
     */
    @Override
    public int getMediaItemCount() {
        long startTime = System.currentTimeMillis();
        try {
            if (mCachedCount == -1 || mCachedVideoCount == -1) {
                Cursor cursor = null;
                try {
                    cursor = mResolver.query(mBaseUri, COUNT_PROJECTION, mType.getWhereClause() +
                                    getExpandWhereClause(), mType.getWhereArgs(), null);
                    if (cursor == null) {
                        GalleryLog.warning(TAG, "query fail");
                        mCachedVideoCount = mCachedCount = 0;
                        return 0;
                    }
                    // The aggregate query always yields one row, so a missing row is treated as an
                    // error.
                    Utils.assertTrue(cursor.moveToNext());
                    mCachedCount = cursor.getInt(0);
                    mCachedVideoCount = cursor.getInt(1);
                } catch (RuntimeException ex) {
                    GalleryLog.warning(TAG, "query fail!");
                    mCachedVideoCount = mCachedCount = 0;
                } finally {
                    Utils.closeSilently(cursor);
                }
            }

            boolean fromEmptyToNotEmpty = (mCachedCount > 0 && mLastCachedCount <= 0);
            boolean fromNotEmptyToEmpty = (mCachedCount <= 0 && mLastCachedCount > 0);
            if (fromEmptyToNotEmpty || fromNotEmptyToEmpty) {
                printLog("notifyChange sWatchUri ! mCachedCount is " + mCachedCount);
                mApplication.getDataManager().notifyChange(GalleryCommonVirtualAlbumSet.URI);
            }
            // Must come after the transition check, since that check compares against the previous
            // value.
            mLastCachedCount = mCachedCount;
            // Switches row-value paging on once the album reaches 5000 items, e.g. 4999 leaves it
            // off and 5000 turns it on; it is never switched off here.
            if (!mIsSupportRowValue) {
                mIsSupportRowValue = mCachedCount >= 5000;
            }
            return mCachedCount;
        } finally {
            printExcuteInfo(startTime, "getMediaItemCount");
        }
    }

    /**
     * Removal only tells the parent album set to refresh; no rows are deleted here.
     */
    public void delete() {
        mApplication.getDataManager().notifyChange(GalleryCommonVirtualAlbumSet.URI);
    }

    /**
     * With cached counts the answer is total minus videos, e.g. 120 items with 20 videos gives
     * 100; otherwise it runs a separate count limited to images.
     */
    public int getTotalFavoritePicCount() {
        if (mCachedCount != -1 && mCachedVideoCount != -1) {
            return mCachedCount - mCachedVideoCount;
        }
        return GalleryDatabaseUtils.queryCount(mResolver, mBaseUri,
                WHERE_CLAUSE_PICTURE_FAVORITE + mType.getWhereClause() +
                        getExpandWhereClause(), mType.getWhereArgs());
    }

    @Override
    public Optional<MediaItem> getCoverMediaItem() {
        String relativePath = getAlbumCoverPath();
        Optional<MediaItem> optItem = getCoverMediaItemFromCacheTable(relativePath);
        if (optItem.isPresent()) {
            GalleryLog.debug(TAG, "getCoverMediaItem from cache coverId "
                    + optItem.get().getId());
            return optItem;
        }

        MediaItem coverItem = null;
        String orderClause = getDefaultOrder();
        List<MediaItem> itemList = getMediaItemByOrder(0, 1, orderClause);
        if (itemList.size() > 0 && itemList.get(0) != null) {
            coverItem = itemList.get(0);
        }

        TraceControllerUtils.beginSection("GalleryCommonVirtualAlbum getCoverMediaItem updateCover");
        if (coverItem != null) {
            // The cache records 3 for video covers and 1 for all others, matching the media_type
            // values used in the count projection.
            int coverMediaType = (coverItem instanceof IVideo) ? 3 : 1;
            CoverCacheUtils.updateCache("relative_bucket_id", relativePath,
                coverItem.getId(), coverMediaType);
        } else {
            GalleryLog.debug(TAG, "getCoverMediaItem need remove cache " + relativePath);
            CoverCacheUtils.removeCache("relative_bucket_id", relativePath);
        }
        TraceControllerUtils.endSection();
        return Optional.ofNullable(coverItem);
    }

    private  Optional<MediaItem> getCoverMediaItemFromCacheTable(String relativePath) {
        MediaObject mediaItem = CoverCacheUtils.getCacheCover("relative_bucket_id",
            relativePath, false, mIsForceUseCacheCover, isMyFavoriteType()).orElse(null);
        // The force flag is one-shot: it affects only the first cache lookup after it is set.
        if (mIsForceUseCacheCover) {
            mIsForceUseCacheCover = false;
        }
        if (mediaItem instanceof MediaItem) {
            return Optional.of((MediaItem) mediaItem);
        }
        return Optional.empty();
    }

    @Override
    public String getAlbumCoverPath() {
        if (mPath.getParent() == null || mPath.getParent().getParent() == null) {
            GalleryLog.debug(TAG, "getCoverPath wrong path " + mPath.toString());
            return mPath.toString();
        }
        return mPath.getParent().getParent().toString() + "/*/" + mPath.getSuffix();
    }

    /**
     * Only the first item of the list is considered, and only when isNeedUpdateCoverCache accepts
     * it.
     */
    protected void updateCoverCache(ArrayList<MediaItem> mediaItemList, String cachePath, String setPath) {
        if (mediaItemList != null && mediaItemList.size() > 0) {
            MediaItem coverItem = mediaItemList.get(0);
            if (isNeedUpdateCoverCache(coverItem)) {
                int coverMediaType = (coverItem instanceof IVideo) ? 3 : 1;
                CoverCacheUtils.updateCache(cachePath, getAlbumCoverPath(),
                    coverItem.getId(), coverMediaType);
            }
        }
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, String idConstraint) {
        return getMediaItem(start, count, idConstraint, false);
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, String idConstraint,
        boolean isExcludeIds) {
        // An empty constraint returns no items, or all of them with isExcludeIds, without an empty IN.
        if (TextUtils.isEmpty(idConstraint)) {
            return isExcludeIds ? getMediaItem(start, count) : new ArrayList<>(DEFAULT_LIST_SIZE);
        }
        // The constraint is pasted into SQL unquoted, so it must be a comma-separated id list; for
        // 3,7 with exclusion the clause reads _id NOT IN (3,7) followed by AND and the album
        // filter.
        StringBuilder sb = new StringBuilder();
        sb.append("_id");
        if (isExcludeIds) {
            sb.append(" NOT ");
        }
        sb.append(" IN (  ").append(idConstraint).append(") AND ")
                .append(mType.getWhereClause() + getExpandWhereClause());

        return getMediaItem(start, count, sb.toString(), mType.getWhereArgs(),
                new OrderColumnItem(mOrderClause, "relative_bucket_id"));
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return getMediaItem(start, count, mType.getWhereClause() + getExpandWhereClause(),
                mType.getWhereArgs(), new OrderColumnItem(mOrderClause,
                        "relative_bucket_id"));
    }

    @Override
    public List<MediaItem> getMediaItem(int start, int count, int sortType, AbsGroupData groupData) {
        if (null == groupData) {
            GalleryLog.debug(TAG, "AbsGroupData is null");
            return new ArrayList<>(0);
        }
        return getMediaItem(start, count, groupData.getStartDateTaken(), groupData.getEndDateTaken());
    }

    @Override
    public List<MediaItem> getMediaItem(int start, int count, long startTime, long endTime) {
        long queryStartTime = SystemClock.uptimeMillis();
        String [] values = mType.getWhereArgs();
        String[] takenTime = new String[]{Long.toString(getStartTakenTime())};
        Uri uri = decorateQueryExternalFileUri(GalleryMedia.URI, "showDateToken DESC, _display_name DESC, _id DESC",
            start, count);
        TimelineQueryParam param = new TimelineQueryParam
                .Builder()
                .setWhereClause(mType.getWhereClause())
                .setWhereArgs(null == values ? new ArrayList<>() : new ArrayList<>(Arrays.asList(
                        values)))
                .setExtraWhereArgs(new ArrayList<>(Arrays.asList(takenTime)))
                .setDateRange(new DateRange(startTime, endTime))
                .build();
        List<MediaItem> mediaItems = TimelineDataHelper.getMediaItemByShowDateTaken(mApplication, mResolver, uri, param);
        GalleryLog.debug(TAG, "getGroupMediaItem time(ms):" + (SystemClock.uptimeMillis() - queryStartTime));
        return mediaItems;
    }

    /**
     * Same filter as getMediaItem, but with a caller-chosen order; getCoverMediaItem passes the
     * default order so the cover does not follow a custom sort.
     */
    public List<MediaItem> getMediaItemByOrder(int start, int count, String orderClause) {
        return getMediaItem(start, count, mType.getWhereClause() + getExpandWhereClause(),
                mType.getWhereArgs(), new OrderColumnItem(orderClause, "relative_bucket_id"));
    }

    /**
     * Stores the last item's id, name and sort time plus its absolute index so the next page can
     * continue after it, e.g. start 100 with 50 items records index 149. The sort time is
     * first_update_time for image and video albums and the detail show time otherwise; an empty
     * page leaves the store unchanged.
     */
    private void setRowValue(ArrayList<MediaItem> result, int requestStart, RowValueDataStore dataStore) {
        if (!result.isEmpty()) {
            MediaItem lastItem = result.get(result.size() - 1);
            if (isSpecialType()) {
                dataStore.setRowValueParameters(lastItem.getId(), lastItem.getDisplayName(),
                    lastItem.getFirstUpdateTime(), requestStart + result.size() - 1);
            } else {
                dataStore.setRowValueParameters(lastItem.getId(), lastItem.getDisplayName(),
                    lastItem.getDetailShowTime(), requestStart + result.size() - 1);
            }
        }
    }

    public ArrayList<MediaItem> getMediaItemWithRowValue(int start, int count, RowValueDataStore rowValueDataStore){
        long startTime = System.currentTimeMillis();
        ArrayList<MediaItem> result = new ArrayList<>(DEFAULT_LIST_SIZE);
        if(rowValueDataStore == null){
            return result;
        }
        DataManager dataManager = mApplication.getDataManager();
        // The store builds a row-value condition on the default sort column and says whether the
        // query must run in reverse.
        boolean needReversed = rowValueDataStore.prepareRowValue(start, count,
            isSpecialType() ? "first_update_time" : "showDateToken");
        Uri uri = decorateQueryExternalFileUri(mBaseUri, mOrderClause,
                rowValueDataStore.getOffset(), count);
        Cursor cursor = null;
        try {
            // With no row-value condition it falls back to a plain offset query in the current
            // order.
            if (!rowValueDataStore.getQueryClauseWithRowValue().isEmpty()) {
                cursor = mResolver.query(uri, getProjection(),
                        rowValueDataStore.getQueryClauseWithRowValue() + mType.getWhereClause() +
                                                                getExpandWhereClause(),
                        rowValueDataStore.getRowValueArgs(mType.getWhereArgs()),
                        getOrderByClause(needReversed, isSpecialType(), getDefaultOrder()));
            } else {
                cursor = mResolver.query(uri, getProjection(),
                        mType.getWhereClause() + getExpandWhereClause(),
                        mType.getWhereArgs(), mOrderClause);
            }
            if (cursor == null) {
                GalleryLog.warning(TAG, "query fail: " + uri);
                printExcuteInfo(startTime, "getMediaItemWithRowValue");
                return result;
            }
            while (cursor.moveToNext()) {
                MediaItem item = (MediaItem) loadOrUpdateItem(cursor, dataManager, mApplication).orElse(null);
                // Inserting at the front undoes the reversed query order, so the list comes out
                // opposite to the cursor. Items that fail to load are added as null.
                if (needReversed) {
                    result.add(0, item);
                } else {
                    result.add(item);
                }
            }
        } catch (SecurityException e) {
            GalleryLog.warning(TAG, "No permission to query!");
        } finally {
            Utils.closeSilently(cursor);
        }
        // Runs after the cursor is closed and also on failure, when the result is empty and the
        // store is untouched.
        setRowValue(result, start, rowValueDataStore);
        printExcuteInfo(startTime, "getMediaItemWithRowValue");
        // Only the first page can hold the album's first item, so only it refreshes the cover
        // cache.
        if (start == 0) {
            updateCoverCache(result, "relative_bucket_id", mPath.toString());
        }
        return result;
    }

    public VirtualAlbumType getLabel() {
        return mType;
    }

    public void notifyContentChanged() {
        // An album last counted as empty may now hold items, so the album set is told to refresh
        // its list.
        if (mLastCachedCount == 0) {
            mApplication.getDataManager().notifyChange(GalleryCommonVirtualAlbumSet.URI);
            printLog("notifyContentChanged notifyChange sWatchUri!");
        }
        super.notifyContentChanged();
    }

    /**
     * Read once in the constructor, so later changes to the preference are not seen by this
     * instance.
     */
    private int getPrefs() {
        return SharePreferenceUtils.getInt(mApplication.getAndroidContext(),
                "key-upload-myfavorite", 0);
    }

    public boolean isUploaded() {
        return mUploadStatus == 1;
    }

    public boolean isMergeAlbum() {
        // True only when select-type bits 2 and 4 are both clear, e.g. 0 gives true and 6 gives
        // false.
        return incloudCloud() && incloudLocal();
    }

    private boolean incloudCloud() {
        return (mSelectType & 2) == 0;
    }

    private boolean incloudLocal() {
        return (mSelectType & 4) == 0;
    }

    public VirtualType getVirtualType() {
        if (mType == null) {
            GalleryLog.debug(TAG, " mSelectType:" + mSelectType + " mStorageId:" + mStorageId + " @" + this);
            throw new NullPointerException("GalleryCommonVirtualAlbum getVirtualType failed!");
        }
        return mType.getStyle();
    }

    @Override
    public int getIndexOfItem(Path path, int startIndex) {
        TraceControllerUtils.beginSection(TAG + "getHintIndex");
        if (getVirtualType() == VirtualType.IMAGE) {
            int index = getHintIndex(path);
            TraceControllerUtils.endSection();
            if (index != -1) {
                return index;
            }
            return super.getIndexOfItem(path, startIndex);
        }
        TraceControllerUtils.endSection();
        return super.getIndexOfItem(path, startIndex);
    }

    // Counts the items that come before the given one in the default image order.
    private int getHintIndex(Path path) {
        MediaObject mediaItem = mApplication.getDataManager().getMediaObject(path).orElse(null);
        if (!(mediaItem instanceof MediaItem)) {
            return -1;
        }
        MediaItem item = (MediaItem) mediaItem;
        // With a descending order, the rows whose (first_update_time, name, id) tuple is greater
        // are exactly those before the item, so their count is its index.
        String where = "(first_update_time, _display_name, _id) > (?, ?, ?)"
                + " AND " + mType.getWhereClause() + getExpandWhereClause();
        String[] whereArgs = new String[]{String.valueOf(item.getFirstUpdateTime()),
                String.valueOf(item.getDisplayName()), String.valueOf(item.getId())};
        return GalleryDatabaseUtils.queryCount(mResolver, mBaseUri, where, whereArgs);
    }

    public int getBatchSize() {
        return 500;
    }

    public List<AbsGroupData> getGroupDataList() {
        // The group list is rebuilt only when the data version has moved since the last build; a
        // copy is returned so callers cannot change the cache.
        if (mLastGroupDataVersion != mDataVersion) {
            String whereClause = mType.getWhereClause() + getExpandWhereClause();
            mGroupDataList = TimelineDataHelper.getGroupDataList(mResolver, whereClause, mType.getWhereArgs());
            mLastGroupDataVersion = mDataVersion;
        }
        List<AbsGroupData> resultList = new ArrayList<>();
        resultList.addAll(mGroupDataList);
        return resultList;
    }

    public Optional<AbsGroupData> getGroupDataByIndex(int index) {
        // Reads only the list cached by getGroupDataList, so before its first call every index
        // gives an empty result.
        if (ListUtil.indexOutOfRange(mGroupDataList, index)) {
            return Optional.empty();
        }
        return Optional.ofNullable(mGroupDataList.get(index));
    }

    public List<LatitudeLongitude> getGroupLatLong(long startTime, long endTime) {
        // The expand clause starts with AND, which is stripped here because the builder joins the
        // extra condition itself.
        String[] values = mType.getWhereArgs();
        TimelineQueryParam timelineQueryParam = new TimelineQueryParam
                .Builder()
                .setWhereClause(mType.getWhereClause())
                .setWhereArgs(null == values ? new ArrayList<>() : new ArrayList<>(Arrays.asList(values)))
                .setOrderBy("showDateToken DESC, _display_name DESC, _id DESC")
                .setExtraWhere(getExpandWhereClause().replaceFirst(" AND ", ""))
                .setDateRange(new DateRange(startTime, endTime))
                .setTimeColumnName("showDateToken")
                .build();
        return TimelineLatLongHelper.getLatLongByDatetaken(mResolver, GalleryMedia.URI, timelineQueryParam);
    }

    /**
     * Built the same way as getGroupLatLong, but returns the bounding rectangle of the group's
     * coordinates.
     */
    public Optional<RectF> getGroupRect(long startTime, long endTime) {
        String[] values = mType.getWhereArgs();
        TimelineQueryParam timelineQueryParam = new TimelineQueryParam
                .Builder()
                .setWhereClause(mType.getWhereClause())
                .setWhereArgs(null == values ? new ArrayList<>() : new ArrayList<>(Arrays.asList(values)))
                .setOrderBy("showDateToken DESC, _display_name DESC, _id DESC")
                .setExtraWhere(getExpandWhereClause().replaceFirst(" AND ", ""))
                .setDateRange(new DateRange(startTime, endTime))
                .setTimeColumnName("showDateToken")
                .build();
        return TimelineLatLongHelper.getRectByDatetaken(mResolver, GalleryMedia.URI, timelineQueryParam);
    }

    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    protected boolean isSupportFreshLimit() {
        return true;
    }

    @Override
    public boolean isVirtual() {
        return true;
    }
}
