/*
 * Represents one album row of the gallery album table, keyed by its relative bucket id, as a media
 * set of the files in that bucket. The album's fields come from a cursor with a fixed column
 * order, either handed in or queried by album id. Media counts and item pages are queried from the
 * files provider, and burst items that are not a cover are left out. Counts stay cached until
 * reload finds the change notifier dirty, the cloud photo switch toggled, or a pending reset.
 * Edits write to the album table, skipping rows with dirty value 4, then update distributed-share
 * records, search state, marker files and cloud sync. Subclasses supply notifyChangeSet.
 */
package com.android.gallery3d.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.AlbumListUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.util.GalleryFileUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.MediaSetUtils;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.android.gallery3d.util.UpdateHelper;
import com.fyusion.sdk.R;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.feature.search.SearchFeatureUtils;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.gallery.util.File;

import huawei.android.hwalbumfilter.GarbageAlbum;

import java.util.ArrayList;

public abstract class GalleryEntityAlbum extends GalleryMediaSetBase {
    private static final String TAG = LogTags.getAppTag("GalleryEntityAlbum");
    /**
     * Has two placeholders, and the second one belongs to the burst-exclusion subclause from
     * BurstUtils. Every query using it must bind mRelativeBucketId twice, in that order.
     */
    private static final String WHERE_CLAUSE_BUCKET_BURST = "relative_bucket_id = ? AND "
            + BurstUtils.getExcludeBurstNotCoverInSet("relative_bucket_id = ? ");
    /**
     * Read from column 11. isEmptyShow reports it. resetEmptyShow clears it in the table and here
     * once the album has items, and delete clears it locally.
     */
    protected int mEmptyShow = 0;
    /**
     * reload asks this notifier whether its watched URIs changed. The notifier is built last in
     * both constructors, after the fields are loaded.
     */
    private final ChangeNotifier mNotifier;
    private String mAlbumId;
    private String mAlbumName;
    private String mSource;
    private long mCreateTime;
    protected String mRelativeBucketId;
    protected String mLPath;
    /**
     * While this is 0, each edit also writes dirty 2. Any other value is left untouched by edits.
     */
    protected int mDirty;
    private int mGarbage;
    private int mPhotoNum;
    private long mTotalSize;
    protected int mSortIndex = 0;
    protected int mUploadStatus = 0;
    protected int mSideStatus = 0;
    protected int mOnCloud = 0;
    protected String mStoragePath = "";

    /**
     * Makes the dirty check and reset in reload atomic with the flag set by reset, so a reset from
     * another thread is not lost between the check and the clear.
     */
    private final Object mLock = new Object();

    // 0 show, 1 hide
    private int mHide = 0;

    public boolean isGrayAlbum() {
        return mIsGrayAlbum;
    }

    boolean mIsGrayAlbum = false;

    /**
     * Expects a cursor already positioned on a row whose columns follow the order loadFromCursor
     * reads. This variant watches the whole media and album URIs, so any change in either table
     * marks it dirty.
     */
    GalleryEntityAlbum(Path path, GalleryApp application, Cursor cursor) {
        super(path, nextVersionNumber(), application);
        GallerySource.AlbumData info = GallerySource.decodeGalleryAlbum(path);
        mSelectType = info.mSelectType;
        mStorageId = info.mStorageId;
        mStoragePath = info.mStoragePath;
        loadFromCursor(cursor);
        mNotifier = new ChangeNotifier(this, new Uri[] {
                GalleryMedia.URI, GalleryAlbum.URI}, application);
    }

    /**
     * Queries its own row and reads only the first match. If the cursor is null, a security or SQL
     * error occurs, or no row matches, the fields keep their defaults. mRelativeBucketId is then
     * null, which getMediaItemWithRowValue checks for.
     */
    GalleryEntityAlbum(Path path, GalleryApp application, String albumId) {
        super(path, nextVersionNumber(), application);
        GallerySource.AlbumData info = GallerySource.decodeGalleryAlbum(path);
        mSelectType = info.mSelectType;
        mStorageId = info.mStorageId;
        mStoragePath = info.mStoragePath;
        Cursor cursor = null;
        try {
            cursor = GalleryEntityAlbumSet.getCursorByAlbumId(mResolver, albumId);
            if (cursor == null) {
                printLog("cannot get cursor for: " + mPath);
            } else if (cursor.moveToNext()) {
                loadFromCursor(cursor);
            } else {
                // No row matched the album id, so the path is told to clear its object before the
                // miss is logged.
                mPath.clearObject();
                printLog("cannot find data for: " + mPath);
            }
        } catch (SecurityException e) {
            GalleryLog.w(TAG, "GalleryEntityAlbum SecurityException.");
        } catch (SQLException sqle) {
            GalleryLog.w(TAG, "GalleryEntityAlbum SQLException.");
        } finally {
            Utils.closeSilently(cursor);
        }
        // Unlike the cursor constructor, this notifier watches only album and media URIs filtered
        // by the given album id used as the relative bucket id.
        mNotifier = new ChangeNotifier(this, new Uri[] {
                GalleryAlbum.ColumnUri.getGalleryAlbumColumnUri("relativeBucketId", albumId),
                GalleryMedia.ColumnUri.getGalleryMediaColumnUri("relative_bucket_id", albumId)}, application);
    }

    /**
     * Column positions: 0 album id, 1 name, 2 relative bucket id, 3 create time, 4 lPath, 5
     * source, 6 photo count, 7 total size, 8 garbage, 9 dirty, 10 hide, 11 emptyShow, 12 sort
     * index, 13 upload status, 14 onCloud, 15 side status. The projection must keep this order,
     * and updateFromCursor relies on the same one.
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
    }

    /**
     * Uses the same column map as loadFromCursor. Each helper.update returns the cursor value, and
     * the result reports whether any field differed from the value it held.
     */
    boolean updateFromCursor(Cursor cursor) {
        UpdateHelper helper = new UpdateHelper();
        mAlbumId = helper.update(mAlbumId, cursor.getString(0));
        mAlbumName = helper.update(mAlbumName, cursor.getString(1));
        mCreateTime = helper.update(mCreateTime, cursor.getLong(3));
        mLPath = helper.update(mLPath, cursor.getString(4));
        mSource = helper.update(mSource, cursor.getString(5));
        mDirty = helper.update(mDirty, cursor.getInt(9));
        mGarbage = helper.update(mGarbage, cursor.getInt(8));
        mRelativeBucketId = helper.update(mRelativeBucketId, cursor.getString(2));
        mPhotoNum = helper.update(mPhotoNum, cursor.getInt(6));
        mTotalSize = helper.update(mTotalSize, cursor.getLong(7));
        mHide = helper.update(mHide, cursor.getInt(10));
        mEmptyShow = helper.update(mEmptyShow, cursor.getInt(11));
        mSortIndex = helper.update(mSortIndex, cursor.getInt(12));
        mUploadStatus = helper.update(mUploadStatus, cursor.getInt(13));
        mOnCloud = helper.update(mOnCloud, cursor.getInt(14));
        mSideStatus = helper.update(mSideStatus, cursor.getInt(15));
        return helper.isUpdated();
    }

    /**
     * An album stops being selectable only when it has garbage tips and can also be pulled black.
     * Outside the Chinese version the tips are null, so every album is selectable.
     */
    public boolean supportSelected() {
        return getGarbageTips() == null || !canPullBlack();
    }

    public String getGarbageTips() {
        if (GalleryUtils.IS_CHINESE_VERSION) {
            return GarbageAlbum.getInstance().getGarbageTips(mLPath);
        } else {
            return null;
        }
    }

    public String getLPath() {
        return mLPath;
    }

    @Override
    public void setMediaCount(int count){
        // Compares against mLastCachedCount before super.setMediaCount stores the new count, so
        // only an empty/non-empty switch notifies.
        if (needNotifyChangeSet(count)) {
            notifyChangeSet();
            printLog("notifyChange sWatchUri ! mCachedCount is " + count);
        }
        super.setMediaCount(count);
    }

    // true when the album switches between empty and non-empty
    private boolean needNotifyChangeSet(int count) {
        // Example: last 0 and new 3 gives true, last 5 and new 2 gives false, last 5 and new 0
        // gives true. A last value of -1 counts as empty.
        return (count > 0 && mLastCachedCount <= 0) || (count <= 0 && mLastCachedCount > 0);
    }

    @Override
    protected String getForceQueryIndex() {
        // When row-value queries are supported no index is forced, and the empty string stands for
        // that. Otherwise the relative bucket id index is named.
        if (supportRowValueQuery()) {
            return "";
        }
        return "relative_bucket_id_index";
    }

    @Override
    public int getMediaItemCount() {
        // Both counts are recomputed together whenever either is -1, which reload sets after a
        // change. The total applies the burst filter with two bound ids. The video count filters
        // media_type 3 with one id and no burst clause.
        long beforeTime = System.currentTimeMillis();
        if (mCachedCount == -1 || mCachedVideoCount == -1) {
            mCachedCount = getMediaCount(
                    COUNT_PROJECTION, WHERE_CLAUSE_BUCKET_BURST + getExpandWhereClause(), new String[] {
                            mRelativeBucketId, mRelativeBucketId
                    });
            mCachedVideoCount = getMediaCount(
                    COUNT_PROJECTION, "media_type= 3 AND relative_bucket_id= ?" + getExpandWhereClause(),
                    new String[] {
                        mRelativeBucketId
            });
            // Must run before mLastCachedCount is overwritten on the next line, or the
            // empty/non-empty switch could not be detected.
            if (needNotifyChangeSet(mCachedCount)) {
                notifyChangeSet();
                printLog("notifyChange sWatchUri ! mCachedCount is " + mCachedCount);
            }
            mLastCachedCount = mCachedCount;
        }
        // Runs on every call, cached or not, so a positive count clears a pending emptyShow flag.
        resetEmptyShow();
        printExcuteInfo(beforeTime, "gallery album  getMediaItemCount");
        // This is a one-way latch. For example, 4999 leaves it false and 5000 sets it, and a later
        // drop below 5000 does not clear it here.
        if (!mIsSupportRowValue) {
            mIsSupportRowValue = mCachedCount >= 5000;
        }
        return mCachedCount;
    }

    @Override
    public int getTotalVideoCount() {
        // With no cached value, each call queries again and does not store the result.
        if (mCachedVideoCount == -1) {
            return getMediaCount(
                    COUNT_PROJECTION, "media_type= 3 AND relative_bucket_id= ?" + getExpandWhereClause(),
                    new String[] {
                        mRelativeBucketId
            });
        } else {
            return mCachedVideoCount;
        }
    }

    /**
     * When cached, the value is derived, for example 120 total minus 20 videos gives 100.
     * Uncached, it counts media_type 1 rows without the burst clause, so the two paths use
     * different filters.
     */
    public int getTotalPictureCount() {
        if (mCachedCount == -1 || mCachedVideoCount == -1) {
            return getMediaCount(
                    COUNT_PROJECTION, "media_type= 1 AND relative_bucket_id= ?" + getExpandWhereClause(),
                    new String[] {
                        mRelativeBucketId
            });
        } else {
            return mCachedCount - mCachedVideoCount;
        }
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, String ids) {
        // An empty id list returns an empty list without a query. Otherwise ids is pasted into the
        // IN clause as given, so it must already be a comma-separated id list.
        if (TextUtils.isEmpty(ids)) {
            return new ArrayList<MediaItem>(16);
        }
        String whereClause = MediaStore.Files.FileColumns._ID + " in (  "
                + ids
                + ") AND " + WHERE_CLAUSE_BUCKET_BURST + getExpandWhereClause();

        // The order is newest showDateToken first, then display name and id descending as
        // tie-breakers, matching the tuple used by getHintIndex.
        return getMediaItem(start, count, whereClause, new String[] {
                mRelativeBucketId, mRelativeBucketId
        }, new OrderColumnItem("showDateToken DESC, _display_name DESC, _id DESC", "relative_bucket_id"));
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        // Same filter and order as the id variant, with no id restriction, so paging covers the
        // whole bucket.
        String whereClause = WHERE_CLAUSE_BUCKET_BURST + getExpandWhereClause();

        return getMediaItem(start, count, whereClause, new String[] {
                mRelativeBucketId, mRelativeBucketId
        }, new OrderColumnItem("showDateToken DESC, _display_name DESC, _id DESC", "relative_bucket_id"));
    }

    /**
     * Pages by key instead of a large offset. dataStore supplies a row-value clause anchored at
     * the last item of an earlier page and says whether to read in reverse. After the read, the
     * last item becomes the new anchor. With no bucket id or no dataStore, an empty list is
     * returned.
     */
    @Override
    public ArrayList<MediaItem> getMediaItemWithRowValue(int start, int count, RowValueDataStore dataStore) {
        long beforeTime = System.currentTimeMillis();
        DataManager dataManager = mApplication.getDataManager();
        ArrayList<MediaItem> results = new ArrayList<MediaItem>(16);
        Cursor cursor;
        // must not processing fetch data in render thread
        GalleryUtils.assertNotInRenderThread();
        if (mRelativeBucketId == null) {
            GalleryLog.e(TAG, "getMediaItemWithRowValue fail by null relative bucket id");
            return results;
        }
        if (dataStore == null) {
            GalleryLog.e(TAG, "getMediaItemWithRowValue fail by null dataStore");
            return results;
        }
        // Must run before getOffset and getQueryClauseWithRowValue, which read the state this call
        // prepares.
        boolean shouldReverse = dataStore.prepareRowValue(start, count, "showDateToken");
        Uri baseUri = decorateQueryExternalFileUri(mBaseUri, "showDateToken DESC, _display_name DESC, _id DESC",
                dataStore.getOffset(), count);
        try {
            // The row-value clause is placed directly in front of the bucket clause, so it must
            // supply its own joining operator. Its arguments are merged ahead of the two bucket
            // ids.
            if (!dataStore.getQueryClauseWithRowValue().isEmpty()) {
                cursor = mResolver.query(baseUri,
                        GalleryMediaItem.copyProjection(),
                        dataStore.getQueryClauseWithRowValue() + WHERE_CLAUSE_BUCKET_BURST + getExpandWhereClause(),
                        dataStore.getRowValueArgs(
                                new String[] {
                                        mRelativeBucketId, mRelativeBucketId
                                }),
                        getOrderByClause(shouldReverse, false, "showDateToken DESC, _display_name DESC, _id DESC"));
            } else {
                cursor = mResolver.query(baseUri,
                        GalleryMediaItem.copyProjection(),
                        WHERE_CLAUSE_BUCKET_BURST + getExpandWhereClause(), new String[] {
                                mRelativeBucketId, mRelativeBucketId
                        }, "showDateToken DESC, _display_name DESC, _id DESC");
            }
            if (cursor == null) {
                GalleryLog.w(TAG, "query fail: " + baseUri);
                printExcuteInfo(beforeTime, "getMediaItemWithRowValue");
                return results;
            }
            try {
                while (cursor.moveToNext()) {
                    GalleryMediaItem item = loadOrUpdateItem(cursor, dataManager, mApplication);
                    // A reversed query returns rows in ascending order, and inserting each at
                    // index 0 restores descending order for the caller.
                    if (shouldReverse) {
                        results.add(0, item);
                    } else {
                        results.add(item);
                    }
                }
            } finally {
                Utils.closeSilently(cursor);
            }
        } catch (SecurityException securityException) {
            GalleryLog.w(TAG, "No permission to query!");
        }
        // Stores the anchor with its absolute index. For example, start 100 with 50 results
        // records index 149.
        if (!results.isEmpty()) {
            MediaItem preItem = results.get(results.size() - 1);
            dataStore.setRowValueParameters(preItem.getId(),
                    preItem.getDisplayName(), preItem.getDetailShowTime(),
                    start + results.size() - 1);
        }
        // Only the first page carries the cover, so the cover cache is refreshed only when start
        // is 0.
        if (start == 0) {
            updateCoverCache(results, "relative_bucket_id", mPath.toString());
        }
        printExcuteInfo(beforeTime, "getMediaItemWithRowValue");
        return results;
    }

    @Override
    public long reload() {
        boolean isCloudChanged = false;
        if (mIsCloudAutoUploadSwitchOpen != PhotoShareUtils
                .isCloudPhotoSwitchOpen()) {
            isCloudChanged = true;
            mIsCloudAutoUploadSwitchOpen = PhotoShareUtils
                    .isCloudPhotoSwitchOpen();
        }
        synchronized (mLock) {
            if (mNotifier.isDirty() || isCloudChanged || mIsDataDirty) {
                printLog("reload changed ! mIsDataDirty:" + mIsDataDirty + ", isCloudChanged:"
                        + isCloudChanged);
                refreshExcludeHiddenWhereClause();
                mDataVersion = nextVersionNumber();
                mCachedCount = -1;
                mCachedVideoCount = -1;
                mIsDataDirty = false;
            }
        }
        return mDataVersion;
    }

    @Override
    public void reset() {
        synchronized (mLock) {
            mIsDataDirty = true;
        }
    }

    @Override
    public void delete() {
        // The album row is deleted only when the album is not on cloud or the cloud switch is off.
        // In the other case the row stays, but emptyShow is still cleared locally and the marker
        // files are still removed. A permission failure is logged and the rest is skipped.
        GalleryUtils.assertNotInRenderThread();
        try {
            // the camera and screenshot albums are never deleted
            if ("/DCIM/Camera".equalsIgnoreCase(mLPath)
                    || "/Pictures/Screenshots".equalsIgnoreCase(mLPath)) {
                return;
            }
            if (mOnCloud == 0 || !PhotoShareUtils.isCloudPhotoSwitchOpen()) {
                int deletedCount = GalleryAlbum.delete(
                    "relativeBucketId = " + mRelativeBucketId
                            + " AND (dirty != 4)",
                    null);
                GalleryLog.d(TAG, "delete " + deletedCount + " albums");
                // The distributed-share record is dropped only if a row was actually deleted.
                if (deletedCount > 0) {
                    DistributeSharePolicy.getDistributeShareFeatureInstance().deleteAlbumRecord(
                            mApplication.getAndroidContext(), mRelativeBucketId);
                }
            }
            mEmptyShow = 0;
            // Runs whether or not a row was deleted, removing all four marker files under the
            // album path.
            GalleryFileUtils.deleteExtraFile(mResolver, mLPath, ".hidden",
                    ".emptyshow", ".inside",
                    ".outside");
            notifyChangeSet();
        } catch (SecurityException se) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        }
    }

    @Override
    public boolean rename(String name) {
        if (GalleryAlbum.isAlbumNameExisted(name)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("albumName", name);
        values.put("relativeBucketId", mRelativeBucketId);
        values.put("albumId", mAlbumId);
        values.put("lPath", mLPath);
        if (mDirty == 0) {
            values.put("dirty", 2);
        }
        values.put("timeStamp", System.currentTimeMillis());
        // This runs before the table update and regardless of its outcome, so search status
        // changes even if the rename writes no row.
        SearchFeatureUtils.updateSearchStatusForAlbum(mResolver,
                mRelativeBucketId, 256, name);
        GalleryLog.d(TAG, "updateSearchStatusForAlbum set SEARCH_DATA_STATUS to :256");
        int updateCount = GalleryAlbum.update(values,
                "relativeBucketId = " + mRelativeBucketId + " AND (dirty != 4)",
                null);
        if (updateCount > 0) {
            mAlbumName = name;
            DistributeSharePolicy.getDistributeShareFeatureInstance().updateAlbumRecord(
                    mApplication.getAndroidContext(), mRelativeBucketId);
            startCloudSync();
        }
        return updateCount != 0;
    }

    /**
     * Clears the flag only when the album has items. The local flag resets only if the table row
     * changed, so a failed update is retried on every getMediaItemCount call.
     */
    private void resetEmptyShow() {
        if (mCachedCount > 0 && mEmptyShow > 0) {
            ContentValues values = new ContentValues();
            values.put("emptyShow", 0);
            int updateCount = GalleryAlbum.update(values, "relativeBucketId = " + mRelativeBucketId
                    + " AND (dirty != 4)", null);
            if (updateCount > 0) {
                mEmptyShow = 0;
                DistributeSharePolicy.getDistributeShareFeatureInstance().updateAlbumRecord(
                        mApplication.getAndroidContext(), mRelativeBucketId);
            }
        }
    }

    @Override
    public long getSupportedOperations() {
        // Albums on cloud report a different set of operation bits from albums that are not.
        if (mOnCloud == 0) {
            return 1076888581L;
        }
        return 1345324037L;
    }

    public String getRelativeBucketId() {
        return mRelativeBucketId;
    }

    /**
     * Appends the localized external-storage label in parentheses, for example "Trip" becomes
     * "Trip (<label>)", only for ids that isStorageId accepts.
     */
    protected String dealWithStorageId(String name) {
        if (isStorageId()) {
            return String.format("%s (%s)", name, mApplication
                    .getAndroidContext().getString(
                            R.string.external_storage_extend));
        } else {
            return name;
        }
    }

    // storage ids -1, 0 and 65537 get no storage suffix
    private boolean isStorageId() {
        return mStorageId != -1 && mStorageId != 0 && mStorageId != 65537;
    }

    @Override
    public String getName() {
        int bucketId = GalleryUtils.getBucketId(mLPath);
        int resId = MediaSetUtils.relativeBucketId2ResourceId(bucketId);
        if (resId != 0 && mAlbumName != null && mAlbumName.startsWith(".")) {
            String locateName = mApplication.getResources().getString(resId);
            if (resId == R.string.external_storage_multi_root_directory) {
                locateName = mApplication.getResources().getString(resId, "");
            }
            locateName = dealWithStorageId(locateName);
            return locateName;
        } else {
            if (GalleryUtils.IS_CHINESE_VERSION) {
                String nickName = GarbageAlbum.getInstance().getNickName(mLPath, mAlbumName);
                nickName = TextUtils.isEmpty(nickName) ? mAlbumName : nickName;
                nickName = dealWithStorageId(nickName);
                return nickName;
            } else {
                String albumName = mAlbumName;
                albumName = dealWithStorageId(albumName);
                return albumName;
            }
        }
    }

    @Override
    public String getBucketPath() {
        // With storage id -1 the stored relative path is returned unchanged. Any other id combines
        // mStoragePath with it through the file helper.
        if (mStorageId == -1) {
            return mLPath;
        } else {
            GalleryLog.d(TAG, "mStoragePath is " + mStoragePath + ", mLPath is " + mLPath);
            return new File(mStoragePath, mLPath).getPath();
        }
    }

    @Override
    public void notifyContentChanged() {
        // Fires an extra change-set notification only when the last count was exactly 0, not -1,
        // and then lets the base class notify as usual.
        if (mLastCachedCount == 0) {
            notifyChangeSet();
            printLog("notifyContentChanged notifyChange sWatchUri!");
        }
        super.notifyContentChanged();
    }

    @Override
    public MediaItem getCoverMediaItem() {
        // A cached cover is used once per focus flag. When it is a MediaItem, reset and
        // notifyContentChanged make the next reload recompute the real cover while the cached one
        // shows now.
        if (mCachedCount > 0 && mFocusUseCacheCover) {
            mFocusUseCacheCover = false;
            MediaObject object = CoverCacheUtils.getCacheCover("relative_bucket_id",
                    mPath.toString(), mIsCountChange);
            if (object instanceof MediaItem) {
                GalleryLog.d(TAG, "reset to refresh cover ");
                reset(); // reset to fetch albums
                notifyContentChanged(); // notify album to refresh covers
                return (MediaItem) object;
            }
        }
        MediaItem coverItem = super.getCoverMediaItem();
        TraceControllerUtils.beginSection("GalleryEntityAlbum getCoverMediaItem updateCover");
        // Records the real cover's id with type 3 for videos and 1 otherwise, the same media_type
        // values the count queries use. With no cover the cache entry is dropped.
        if (coverItem != null) {
            CoverCacheUtils.updateCache("relative_bucket_id",
                    mPath.toString(), coverItem.getId(),
                    coverItem instanceof IVideo ? 3 : 1);
        } else {
            CoverCacheUtils.removeCache("relative_bucket_id", mPath.toString());
        }
        TraceControllerUtils.endSection();
        return coverItem;
    }

    @Override
    public void hide() {
        ContentValues values = new ContentValues();
        values.put("hide", 1);
        if (mDirty == 0) {
            values.put("dirty", 2);
        }
        values.put("timeStamp", System.currentTimeMillis());
        int updateCount = GalleryAlbum.update(values, 
            "relativeBucketId = " + mRelativeBucketId + " AND ("
                + "dirty != 4)",
            null);
        if (updateCount > 0) {
            mHide = 1;
            notifyWidgetChange(true);
            DistributeSharePolicy.getDistributeShareFeatureInstance().updateAlbumRecord(
                    mApplication.getAndroidContext(), mRelativeBucketId);
            DistributeSharePolicy.getDistributeShareFeatureInstance().deleteDistributedData(null,
                    mApplication.getAndroidContext(), "relative_bucket_id"
                            + " = " + mRelativeBucketId, null);
        }
        ReportToBigDataUtils.reportForHiddenAlbumPath(mLPath);
        GalleryFileUtils.createExtraFile(mResolver, mLPath, ".hidden");
        GalleryLog.d(TAG, toString() + " hide album");
        SearchFeatureWrapper.getInstanceInAppProcess(mApplication.getAndroidContext()).setAlbumHide(
                mApplication.getAndroidContext(), mRelativeBucketId, true);
    }

    @Override
    public void show() {
        ContentValues values = new ContentValues();
        values.put("hide", 0);
        if (mDirty == 0) {
            values.put("dirty", 2);
        }
        values.put("timeStamp", System.currentTimeMillis());
        int updateCount = GalleryAlbum.update(values,
            "relativeBucketId = " + mRelativeBucketId + " AND ("
                + "dirty != 4)",
            null);
        if (updateCount > 0) {
            mHide = 0;
            notifyWidgetChange(false);
            DistributeSharePolicy.getDistributeShareFeatureInstance().insertAlbumRecord(
                    mApplication.getAndroidContext(), mRelativeBucketId);
            DistributeSharePolicy.getDistributeShareFeatureInstance().bulkInsertDistributedData(
                    mApplication.getAndroidContext(), "relative_bucket_id"
                            + " = " + mRelativeBucketId);
        }
        GalleryFileUtils.deleteExtraFile(mResolver, mLPath, ".hidden");
        GalleryLog.d(TAG, toString() + " show album");
        SearchFeatureWrapper.getInstanceInAppProcess(mApplication.getAndroidContext()).setAlbumHide(
                mApplication.getAndroidContext(), mRelativeBucketId, false);
    }

    /**
     * The bucket id is parsed as an int, and -1 is used if parsing fails. Notifying the external
     * images URI with a null observer lets every listener on it refresh.
     */
    private void notifyWidgetChange(boolean isHide) {
        // notify widget resources changed to activate widget
        Keyguard.updateHiddenFlag(mResolver,
                Utils.parseIntSafely(mRelativeBucketId, -1), isHide);
        mResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
    }

    @Override
    public boolean isMergeAlbum() {
        boolean isImage = (mSelectType & 2) == 0;
        boolean isVideo = (mSelectType & 4) == 0;
        return isImage && isVideo;
    }

    @Override
    public boolean isHidden() {
        return mHide == 1;
    }

    public void setSortIndex(int sortIndex) {
        mSortIndex = sortIndex;
    }

    @Override
    public void moveIn() {
        ContentValues values = new ContentValues();
        values.put("sideStatus", 1);
        if (mDirty == 0) {
            values.put("dirty", 2);
        }
        values.put("timeStamp", System.currentTimeMillis());
        int updateCount = GalleryAlbum.update(values, "relativeBucketId = "
                + mRelativeBucketId + " AND (dirty != 4)", null);
        if (updateCount > 0) {
            mSideStatus = 1;
            DistributeSharePolicy.getDistributeShareFeatureInstance().updateAlbumRecord(
                    mApplication.getAndroidContext(), mRelativeBucketId);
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
        int updateCount = GalleryAlbum.update(values, "relativeBucketId = "
                + mRelativeBucketId + " AND (dirty != 4)", null);
        if (updateCount > 0) {
            mSideStatus = 2;
            DistributeSharePolicy.getDistributeShareFeatureInstance().updateAlbumRecord(
                    mApplication.getAndroidContext(), mRelativeBucketId);
            GalleryFileUtils.createExtraFile(mResolver, mLPath, ".outside");
            GalleryFileUtils.deleteExtraFile(mResolver, mLPath, ".inside");
            notifyChangeSet();
            startCloudSync();
        }
    }

    @Override
    public boolean isUploaded() {
        return mUploadStatus == 1;
    }

    public boolean isEmptyShow() {
        // Albums on an extra storage also need their directory to exist for the flag to count.
        if (mStorageId == -1) {
            return mEmptyShow > 0;
        } else {
            File file = new File(mStoragePath, mLPath);
            return file.exists() && mEmptyShow > 0;
        }
    }

    @Override
    public boolean isSdcardIconNeedShow() {
        return mStorageId != -1 && mStorageId != 0
                && mStorageId != 65537;
    }

    /**
     * Albums on the white list or the can-not-pull-black list, cloud albums,
     * uploaded albums and moved-out albums can not be pulled black.
     */
    @Override
    public boolean canPullBlack() {
        // Example: not white-listed, allowed, not on cloud, not uploaded, side status 1 and last
        // count 3 gives true. Side status 2 always gives false. Without divided side status, a
        // last count of exactly 0 blocks it, while -1 does not.
        int bucketId = GalleryUtils.getBucketIdByString(mLPath);
        boolean canPullBack = false;
        boolean isWhiteAlbum = AlbumListUtils.isWhiteList(bucketId);
        boolean isNotAllowBlackAlbum = AlbumListUtils.isCanNotPullBlackList(bucketId);
        boolean isNotCloudAlbum = mOnCloud == 0;
        boolean isNotUploadedAlbum = mUploadStatus == 0;
        canPullBack = !isWhiteAlbum && !isNotAllowBlackAlbum && isNotCloudAlbum
                && isNotUploadedAlbum;
        if (mSideStatus != 2) {
            canPullBack = canPullBack && true;
        } else {
            canPullBack = false;
        }
        if (!BucketHelper.isDivideSideStatus()) {
            canPullBack = canPullBack && (mLastCachedCount != 0);
        }
        return canPullBack;
    }

    public void pullBlack() {
    }

    private void startCloudSync() {
        // Only albums with onCloud exactly 1 start a general album sync. rename, moveIn and
        // moveOut call it after a successful update.
        if (mOnCloud != 1) {
            return;
        }
        CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSync(12);
    }

    @Override
    public int getIndexOfItem(Path path, int hint) {
        TraceControllerUtils.beginSection(TAG + "getHintIndex");
        int index = getHintIndex(path);
        TraceControllerUtils.endSection();

        return index != -1 ? index : super.getIndexOfItem(path, hint);
    }

    /**
     * The position equals the number of rows whose (showDateToken, name, id) tuple is greater than
     * this item's, since those rows come first in descending order. For example, 7 greater rows
     * gives index 7. Returns -1 when the path does not resolve to a MediaItem, and the caller then
     * falls back to the base search.
     */
    private int getHintIndex(Path path) {
        MediaObject object = mApplication.getDataManager().getMediaObject(
                path);
        if (!(object instanceof MediaItem)) {
            return -1;
        }
        MediaItem item = (MediaItem) object;
        // The arguments bind in order: the item's date in ms, display name and id for the tuple,
        // then the bucket id twice for the burst clause.
        int position = getCountForQueryResult(mResolver, mBaseUri,
                "(showDateToken"
                        + ", _display_name, _id) > "
                        + "(?, ?, ?) AND " + WHERE_CLAUSE_BUCKET_BURST
                        + getExpandWhereClause(),
                new String[] {
                        String.valueOf(item.getDateInMs())
                        , String.valueOf(item.getDisplayName())
                        , String.valueOf(item.getId())
                        ,
                        String.valueOf(mRelativeBucketId),
                        String.valueOf(mRelativeBucketId)
                });

        return position;
    }

    /**
     * Called on empty/non-empty count switches, after delete and after moveIn or moveOut.
     * Subclasses decide which listeners hear it.
     */
    protected abstract void notifyChangeSet();

    @Override
    public boolean canBatch() {
        return true;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }
}
