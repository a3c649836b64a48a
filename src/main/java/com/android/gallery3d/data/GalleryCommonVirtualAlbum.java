/*
 * Presents a virtual album of all images, all videos or favorites as a leaf media set. It filters
 * the shared media table by the where clause of its VirtualAlbumType plus getExpandWhereClause.
 * reload advances the data version and invalidates the cached counts when a notifier fires, after
 * reset, or when the cloud switch flips, and getMediaItemCount then queries the totals again.
 * Count changes between zero and non-zero are pushed to GalleryCommonVirtualAlbumSet.URI so the
 * parent set can show or hide the album. Items are paged either by plain offset queries or by
 * row-value keyset queries whose sort key matches mOrderClause.
 */
package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.GalleryCommonVirtualAlbumSet.VirtualAlbumType;
import com.android.gallery3d.data.ListAlbumPreloadingData.VirtualType;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import java.util.ArrayList;

public class GalleryCommonVirtualAlbum extends GalleryMediaSetBase {
    private static final String TAG = LogTags.getAppTag("GalleryCommonVirtualAlbum");
    /**
     * Chosen from the path's album type id in the constructor; it supplies the where clause and
     * args, watch URI, name and list style.
     */
    private final VirtualAlbumType mType;
    private final String mOrderClause;
    /**
     * Watches ConstantUtils.RELOAD_URI_ALBUM and is checked together with mNotifier in reload.
     */
    private final ReloadNotifier mReloader;
    protected final ChangeNotifier mNotifier;
    /**
     * Loaded from preferences only for the favorite type, so every other type keeps 0 and
     * isUploaded stays false.
     */
    private int mUploadStatus = 0;
    /**
     * Column 0 is the row count and column 1 counts rows with media_type 3, the type the cover
     * cache records for IVideo items; getMediaItemCount stores them as mCachedCount and
     * mCachedVideoCount.
     */
    private static final String[] COUNT_PROJECTION = {"count(*)",
            "SUM((CASE WHEN media_type=3 THEN 1 ELSE 0 END))"};

    /**
     * Returns an empty string when row-value queries are supported; otherwise it returns an index
     * name for the video and favorite types and null for the rest.
     */
    @Override
    protected String getForceQueryIndex() {
        if (supportRowValueQuery()) {
            return "";
        }
        switch(mType) {
            case VIRTUAL_ALL_VIDEO:
                return "media_type_index";
            case VIRTUAL_ALL_IMAGE:
                return null;
            case VIRTUAL_MY_FAVORITE:
                return "is_hw_favorite_index";
            default:
                return null;
        }
    }

    public GalleryCommonVirtualAlbum(Path path, GalleryApp application, int albumTypeId) {
        super(path, nextVersionNumber(),application);

        // An albumTypeId outside the VirtualAlbumType ordinals makes getType return null, which
        // the next check turns into an exception.
        mType = VirtualAlbumType.getType(albumTypeId);
        if (mType == null) {
            throw new RuntimeException("GalleryCommonVirtualAlbum type is null");
        }

        GallerySource.AlbumData data = GallerySource.decodeGalleryAlbum(path);
        mSelectType = data.mSelectType;
        mStorageId = data.mStorageId;
        mReloader = new ReloadNotifier(this, ConstantUtils.RELOAD_URI_ALBUM, application);
        // The first sort column here must match the row-value column picked in
        // getMediaItemWithRowValue and the tuple compared in getHintIndex, or keyset paging and
        // hint indexes will skip or repeat items.
        if (mType == VirtualAlbumType.VIRTUAL_ALL_IMAGE ||
                mType == VirtualAlbumType.VIRTUAL_ALL_VIDEO) {
            mOrderClause = "first_update_time DESC, "
                    + "_display_name DESC, "
                    + "_id DESC";
        }else {
            mOrderClause = "showDateToken DESC, "
                + "_display_name DESC, "
                + "_id DESC";
        }
        // The favorite album also watches the is_hw_favorite=0 column URI, so removing a favorite
        // marks it dirty as well.
        if (VirtualAlbumType.VIRTUAL_MY_FAVORITE.equals(mType)) {
            mUploadStatus = getPrefs();
            Uri albumListUri = GalleryMedia.ColumnUri.getGalleryMediaColumnUri(
                    "is_hw_favorite", String.valueOf(0));
            mNotifier = new ChangeNotifier(this,
                    new Uri[] {mType.getWatchUri(), albumListUri, GalleryAlbum.URI},
                    application);
        } else {
            mNotifier = new ChangeNotifier(this,
                    new Uri[] {mType.getWatchUri(), GalleryAlbum.URI},
                    application);
        }
    }

    public boolean isSpecialType() {
        return mType == VirtualAlbumType.VIRTUAL_ALL_IMAGE ||
                mType == VirtualAlbumType.VIRTUAL_ALL_VIDEO;
    }

    public boolean isMyFavorityType() {
        return mType == VirtualAlbumType.VIRTUAL_MY_FAVORITE;
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(mType.getNameId());
    }

    /**
     * Returns the current data version and advances it only when something changed, so callers can
     * compare versions to decide whether to reload content.
     */
    @Override
    public long reload() {
        boolean isCloudChanged = false;
        boolean isCloud = mIsCloudAutoUploadSwitchOpen;
        boolean isCloudOpen = PhotoShareUtils.isCloudPhotoSwitchOpen();
        // The cloud switch is compared outside the lock, and a flip forces a reload even with no
        // database notification.
        if(isCloud != isCloudOpen){
            mIsCloudAutoUploadSwitchOpen = PhotoShareUtils.isCloudPhotoSwitchOpen();
            isCloudChanged = true;
        }
        synchronized (this) {
            boolean isDataDirty = mNotifier.isDirty() || mReloader.isDirty();
            if (isDataDirty || isCloudChanged || mIsDataDirty) {
                refreshExcludeHiddenWhereClause();
                StringBuilder sb = new StringBuilder();
                sb.append("reload changed ! ");
                sb.append("mIsDataDirty:");
                sb.append(mIsDataDirty);
                sb.append(", isCloudChanged:");
                sb.append(isCloudChanged);
                printLog(sb.toString());
                // Setting both counts to -1 makes the next getMediaItemCount query the database
                // again.
                mDataVersion = nextVersionNumber();
                mCachedCount = -1;
                mCachedVideoCount = -1;
                mIsDataDirty = false;
            }
        }
        return mDataVersion;
    }

    /**
     * Marks the data dirty so the next reload advances the version even if no notifier fired.
     */
    @Override
    public void reset() {
        super.reset();
        synchronized(this) {
            mIsDataDirty = true;
        }
    }

    /**
     * Reads one _id with offset 0 and count 1; a null cursor, zero rows or a RuntimeException all
     * report the album as empty.
     */
    public boolean isAlbumEmpty() {
        boolean isEmtpy = true;
        Cursor cursor = null;
        try {
            Uri uri = decorateQueryExternalFileUri(mBaseUri,
                    "",
                    0,
                    1);

            cursor = mResolver.query(uri, new String[] {
                "_id"
            }, mType.getWhereClause() + getExpandWhereClause(), mType.getWhereArgs(), null);

            if (cursor == null || cursor.getCount() <= 0) {
                isEmtpy = true;
                // Reset the change notifier's dirty state.
                mNotifier.isDirty();
            } else {
                isEmtpy = false;
            }
        } catch (RuntimeException ex) {
            GalleryLog.w(TAG, "query fail!");
        } finally {
            Utils.closeSilently(cursor);
        }
        return isEmtpy;
    }

    @Override
    public void setMediaCount(int mediaCount) {
        // Notifies the album set only when the count crosses zero: last 0 and new 5 sets
        // isChanged, last 5 and new 0 sets needNotify, and last 3 and new 7 sends nothing.
        boolean isChanged = mediaCount > 0 && mLastCachedCount <= 0;
        boolean needNotify = (mediaCount > 0 || mLastCachedCount <= 0) ? false : true;
        if (isChanged || needNotify){
            printLog("notifyChange sWatchUri ! mCachedCount is " + mediaCount);
            mApplication.getDataManager().notifyChange(GalleryCommonVirtualAlbumSet.URI);
        }
        super.setMediaCount(mediaCount);
    }

    @Override
    public int getMediaItemCount() {
        long startTime = System.currentTimeMillis();
        // Queries again when either cached count was invalidated by reload; a null cursor or a
        // RuntimeException caches 0 for both counts.
        if (mCachedCount == -1 || mCachedVideoCount == -1) {
            Cursor cursor = null;
            try {
                cursor = mResolver.query(mBaseUri, COUNT_PROJECTION,
                        mType.getWhereClause() + getExpandWhereClause(),
                        mType.getWhereArgs(), null);
                if (cursor == null) {
                    GalleryLog.w(TAG, "query fail");
                    mCachedCount = 0;
                    mCachedVideoCount = 0;
                    printExcuteInfo(startTime, "getMediaItemCount");
                    return 0;
                }
                // An aggregate query is expected to return exactly one row.
                Utils.assertTrue(cursor.moveToNext());
                mCachedCount = cursor.getInt(0);
                mCachedVideoCount = cursor.getInt(1);
            } catch (RuntimeException e) {
                GalleryLog.w(TAG, "query fail!");
                mCachedCount = 0;
                mCachedVideoCount = 0;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        // Applies the same zero-crossing rule as setMediaCount to the freshly read count before it
        // becomes mLastCachedCount.
        boolean isChanged = mCachedCount > 0 && mLastCachedCount <= 0;
        boolean needNotify = (mCachedCount > 0 || mLastCachedCount <= 0) ? false : true;
        if (isChanged || needNotify){
            printLog("notifyChange sWatchUri ! mCachedCount is " + mCachedCount);
            mApplication.getDataManager().notifyChange(GalleryCommonVirtualAlbumSet.URI);
        }
        mLastCachedCount = mCachedCount;
        // Latches once the album reaches 5000 items; nothing here clears it again.
        if (!mIsSupportRowValue) {
            mIsSupportRowValue = (mCachedCount >= 5000);
        }
        printExcuteInfo(startTime, "getMediaItemCount");
        return mCachedCount;
    }

    /**
     * Deletes nothing itself and only tells the album set to refresh.
     */
    @Override
    public void delete() {
        mApplication.getDataManager().notifyChange(GalleryCommonVirtualAlbumSet.URI);
    }

    /**
     * Image count is derived as total minus media_type 3 rows when both caches are valid, so 120
     * items with 20 videos gives 100; otherwise media_type 1 rows are counted directly.
     */
    public int getTotalFavoritePicCount() {
        if(mCachedCount != -1 && mCachedVideoCount != -1) {
            return mCachedCount - mCachedVideoCount;
        } else {
           return getMediaCount(COUNT_PROJECTION, "media_type= 1 AND "
                    + mType.getWhereClause() + getExpandWhereClause(),
                    mType.getWhereArgs());
        }
    }

    @Override
    public MediaItem getCoverMediaItem() {
        // With a known non-empty count and the focus flag set, a cached cover is returned once;
        // the flag is cleared, and reset plus notifyContentChanged schedule a reload that computes
        // the real cover.
        if (mCachedCount > 0) {
            if (mFocusUseCacheCover) {
                mFocusUseCacheCover = false;
                MediaObject storeCoverMediaItem = CoverCacheUtils.getCacheCover(
                        "relative_bucket_id", mPath.toString(), mIsCountChange);
                if (storeCoverMediaItem instanceof MediaItem) {
                    GalleryLog.d(TAG, "reset to refresh cover ");
                    reset();
                    notifyContentChanged();
                    return  (MediaItem) storeCoverMediaItem;
                }
            }
        }

        MediaItem coverMediaItem = super.getCoverMediaItem();
        TraceControllerUtils.beginSection("GalleryCommonVirtualAlbum getCoverMediaItem updateCover");
        // The computed cover is stored under this path with type 3 for IVideo and 1 otherwise;
        // when there is no cover, the entry is removed.
        if (coverMediaItem != null) {
            int type = (coverMediaItem instanceof IVideo)
                    ? 3 : 1;
            CoverCacheUtils.updateCache("relative_bucket_id",
                    mPath.toString(), coverMediaItem.getId(), type);
        } else {
            CoverCacheUtils.removeCache(
                    "relative_bucket_id", mPath.toString());
        }
        TraceControllerUtils.endSection();
        return coverMediaItem;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, String ids) {
        // No ids means no query; otherwise ids is inserted as-is into the IN list.
        if (TextUtils.isEmpty(ids)) {
            return new ArrayList<MediaItem>(10);
        }
        return getMediaItem(start, count, "_id in (  " + ids +
                ") AND " + mType.getWhereClause() + getExpandWhereClause(),
                mType.getWhereArgs(), new OrderColumnItem(mOrderClause, "relative_bucket_id"));
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return getMediaItem(start, count,
                mType.getWhereClause() + getExpandWhereClause(),
                mType.getWhereArgs(), new OrderColumnItem(mOrderClause, "relative_bucket_id"));
    }

    /**
     * Keyset paging: dateStore turns start and count into a row-value condition on the sort key
     * plus an offset, and after the query it stores the last item's key so the next page can
     * continue from there.
     */
    @Override
    public ArrayList<MediaItem> getMediaItemWithRowValue(int start, int count,
                                                         RowValueDataStore dateStore) {
        long startTime = System.currentTimeMillis();
        ArrayList<MediaItem> list = new ArrayList<MediaItem>(10);
        if (dateStore == null) {
            return list;
        }
        DataManager diskDir = mApplication.getDataManager();
        GalleryUtils.assertNotInRenderThread();
        final String rowValueColumn = (isSpecialType() ?
                "first_update_time" : "showDateToken");
        // prepareRowValue reports whether the page is read in the opposite direction, in which
        // case rows are inserted at the front to restore mOrderClause order.
        boolean isForward = dateStore.prepareRowValue(start, count, rowValueColumn);
        Uri uri = decorateQueryExternalFileUri(mBaseUri,
                mOrderClause,
                dateStore.getOffset(),
                count);
        Cursor cursor = null;
        try {
            // Without a row-value condition, the query falls back to a plain offset query in
            // mOrderClause order.
            if (!dateStore.getQueryClauseWithRowValue().isEmpty()) {
                cursor = mResolver.query(uri, PROJECTION,
                        dateStore.getQueryClauseWithRowValue() + mType.getWhereClause() +
                                getExpandWhereClause(),
                        dateStore.getRowValueArgs(mType.getWhereArgs()),
                        getOrderByClause(isForward, isSpecialType(), mOrderClause));
            } else {
                cursor = mResolver.query(uri, PROJECTION,
                        mType.getWhereClause() + getExpandWhereClause(),
                        mType.getWhereArgs(),
                        mOrderClause);
            }
            if (cursor == null) {
                GalleryLog.w(TAG, "query fail: " + uri);
                printExcuteInfo(startTime, "getMediaItemWithRowValue");
                return list;
            }
            while (cursor.moveToNext()) {
                GalleryMediaItem item = loadOrUpdateItem(cursor, diskDir, mApplication);
                if (isForward) {
                    list.add(0, item);
                } else {
                    list.add(item);
                }
            }
        } catch (SecurityException ex) {
            // Only SecurityException is caught here, and items read before it are still returned.
            GalleryLog.w(TAG, "No permission to query!");
        } finally {
            Utils.closeSilently(cursor);
        }

        // Stores the last item's key and its absolute position; for example, start 100 with 50
        // items records position 149.
        if (!list.isEmpty()) {
            MediaItem lastItem = list.get(list.size() - 1);
            if (isSpecialType()) {
                dateStore.setRowValueParameters(lastItem.getId(),
                        lastItem.getDisplayName(),
                        lastItem.getFirstUpdateTime(),
                        list.size() + start - 1);
            } else {
                dateStore.setRowValueParameters(lastItem.getId(),
                        lastItem.getDisplayName(),
                        lastItem.getDetailShowTime(),
                        list.size() + start - 1);
            }
        }
        printExcuteInfo(startTime, "getMediaItemWithRowValue");
        // Only the first page refreshes the cover cache.
        if (start == 0) {
            updateCoverCache(list, "relative_bucket_id", mPath.toString());
        }

        return list;
    }

    public VirtualAlbumType getLabel() {
        return mType;
    }

    @Override
    public void notifyContentChanged() {
        // An album that was empty asks the set to refresh so it can be listed again.
        if(mLastCachedCount == 0) {
            mApplication.getDataManager().notifyChange(GalleryCommonVirtualAlbumSet.URI);
            printLog("notifyContentChanged notifyChange sWatchUri!");
        }
        super.notifyContentChanged();
    }

    /**
     * Reads the upload status of the favorite album from preferences.
     */
    private int getPrefs() {
        // Returns 0 when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(
                mApplication.getAndroidContext()).getInt(
                "key-upload-myfavorite", 0);
    }

    /**
     * Checks whether the favorite album has been uploaded.
     */
    @Override
    public boolean isUploaded() {
        return mUploadStatus == 1;
    }

    @Override
    public boolean isMergeAlbum(){
        // Treated as merged only when bits 2 and 4 of mSelectType are both clear.
        return incloudCloud() && incloudLocal();
    }

    private boolean incloudCloud() {
        return (mSelectType & 2) == 0;
    }

    private boolean incloudLocal() {
        return (mSelectType & 4) == 0;
    }

    public VirtualType getVirtualType() {
        return mType.getStyle();
    }

    /**
     * For image-style albums the index is counted from the database; other styles, or a -1 result,
     * fall back to the base lookup with the hint.
     */
    @Override
    public int getIndexOfItem(Path path, int hint) {
        TraceControllerUtils.beginSection(TAG + "getHintIndex");
        if(getVirtualType() == VirtualType.IMAGE) {
            int result = getHintIndex(path);
            TraceControllerUtils.endSection();
            if (result != -1) {
                return result;
            }
            return super.getIndexOfItem(path, hint);
        }
        TraceControllerUtils.endSection();
        return super.getIndexOfItem(path, hint);
    }

    /**
     * Counts rows whose (first_update_time, _display_name, _id) tuple is greater than the item's;
     * with the descending order those rows come first, so 3 such rows means index 3. Returns -1
     * when the path does not resolve to a MediaItem.
     */
    private int getHintIndex(Path path) {
        MediaObject object = mApplication.getDataManager().getMediaObject(path);
        if (!(object instanceof MediaItem)) {
            return -1;
        }
        MediaItem item = (MediaItem) object;
        int result = getCountForQueryResult(mResolver,
                mBaseUri,
                "(first_update_time, _display_name, _id) > (?, ?, ?) AND "
                        + mType.getWhereClause() + getExpandWhereClause(),
                new String[]{
                        String.valueOf(item.getFirstUpdateTime()),
                        String.valueOf(item.getDisplayName()),
                        String.valueOf(item.getId())});
        return result;
    }

    @Override
    public long getSupportedOperations() {
        return 268436485L;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public boolean isVirtual() {
        return true;
    }
}
