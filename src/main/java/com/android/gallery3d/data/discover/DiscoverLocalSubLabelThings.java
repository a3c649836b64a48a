/*
 * Exposes as a media set the gallery items whose content hash carries one sub-label, either in the
 * image classification table or, for labels not listed as video-hidden, in the video semantic
 * analysis table; label 1000 instead matches any of the card-bag labels. getWhereClause builds
 * that SQL selection, and the count, paged item, timeline group, map point and bounds queries all
 * run against it. View mode 0, read from preferences per path, collapses rows that share a hash;
 * changing the mode marks the data dirty until the next reload. The cover is the item with the
 * highest-probability hash for the label, cached and rebuilt only after notifyCoverChange.
 */
package com.android.gallery3d.data.discover;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.ThingsImage;
import com.android.gallery3d.data.utils.CoverCacheUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.classify.ClassifyTypeDefine;
import com.huawei.gallery.classify.ImageCollectionFile;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.data.AlbumViewMode;
import com.huawei.gallery.data.DateRange;
import com.huawei.gallery.data.GroupAlbum;
import com.huawei.gallery.data.LatitudeLongitude;
import com.huawei.gallery.data.TimelineDataHelper;
import com.huawei.gallery.data.TimelineGroupLatLong;
import com.huawei.gallery.data.TimelineLatLongHelper;
import com.huawei.gallery.data.TimelineQueryParam;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoSemanticAnalysisColumn;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.LocalClassifyTableOperateHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.util.DataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class DiscoverLocalSubLabelThings extends GalleryMediaSetBase
        implements AlbumViewMode, GroupAlbum, TimelineGroupLatLong {

    private static final String TAG = LogTags.getLocalClassifyTag("DiscoverLocalSubLabelThings");
    private final ChangeNotifier mNotifier;
    private List<AbsGroupData> mGroupDataList = new ArrayList<>();
    /**
     * Data version the cached group list was built for; -1 makes the first getGroupDataList call
     * build it.
     */
    private long mLastGroupDataVersion = -1;
    private String mSubLabel;
    /**
     * 0 groups rows by hash so copies of one image count once; any other value lists every row.
     */
    private int mViewMode;
    private boolean mIsViewModeChanged;
    /**
     * Newest first by display-date token, with _id breaking ties so rows with equal tokens keep a
     * fixed order.
     */
    private static final String ORDER_BY = "showDateToken DESC, _id DESC";
    private static final String AND_CONJ = " AND ";
    /**
     * Built once at class load from the card-bag label list.
     */
    private static final String CARDHOLDER_CLAUSE = getCardHolderClause();

    /**
     * URIs the change notifier watches: label data, gallery media and external files all feed the
     * where clauses used here.
     */
    private static Uri[] sWatchUris = {ImageCollectionFile.URI,
        GalleryMedia.URI, DataUtils.EXTERNAL_FILE_URI};

    public DiscoverLocalSubLabelThings(
            Path path, GalleryApp application, String subLabel) {
        super(path, nextVersionNumber(), application);
        mNotifier = new ChangeNotifier(this, sWatchUris, application);
        mSubLabel = subLabel;
        // Per-path view mode saved under the preference key albumViewMode_pre, defaulting to 0
        // (grouped by hash).
        mViewMode = SharePreferenceUtils.getInt(application.getAndroidContext(),
            "albumViewMode_pre", path.toString(), 0);
    }

    @Override
    public void updateViewMode(int viewMode) {
        // The next query uses the new mode at once, but cached counts and lists refresh only when
        // isDataDirty sees the flag on the next reload.
        mViewMode = viewMode;
        mIsViewModeChanged = true;
        GalleryLog.debug(TAG, "currentViewMode = " + viewMode);
    }

    /**
     * Builds an OR chain with one LIKE per card-bag label. Entry 0 starts it, the loop adds
     * entries 1 to length-2, and the last entry closes the subquery; for labels a, b, c it yields
     * hash in (select hash from image_collection where ','||sub_label like '%,a,%' or ... like
     * '%,b,%' or ... like '%,c,%' ).
     */
    private static String getCardHolderClause() {
        String first = "hash in (select hash from image_collection where  ";
        // Prefixing a comma to sub_label lets the pattern demand a comma before the label, so
        // label 2 does not match a stored 12.
        String middle = "','||sub_label like '%,"
                + DiscoverLocalSubLabelThingsSet.CARDBAG_ARRAY[0] + ",%' ";
        for (int i = 1; i < DiscoverLocalSubLabelThingsSet.CARDBAG_ARRAY.length - 1; i++) {
            middle += "or ','||sub_label like '%," + DiscoverLocalSubLabelThingsSet.CARDBAG_ARRAY[i] + ",%' ";
        }
        String last = "or ','||sub_label like '%," + DiscoverLocalSubLabelThingsSet.CARDBAG_ARRAY[
                DiscoverLocalSubLabelThingsSet.CARDBAG_ARRAY.length - 1] + ",%' )";
        String clause = first + middle + last;
        return clause;
    }

    /**
     * Selects rows outside category -2 whose hash has the label in image_collection, OR'ed with a
     * video-analysis match unless the label is video-hidden. For label 5 this gives (category_id
     * != -2 AND hash in (... like '%,5,%') OR (hash in (select hash from t_video_semantic_analysis
     * where sub_label = 5 )) ). Because AND binds tighter than OR, the video branch is not limited
     * by category_id.
     */
    private static String getHashClause(String sublabel) {
        String clause = "(category_id != -2 AND hash in "
                + "(select hash from image_collection where ','||sub_label like '%,"
                + sublabel + ",%')";
        if (!DiscoverLocalSubLabelThingsSet.VIDEO_HIDDEN_SUB_LABEL_SET.contains(sublabel)) {
            clause += " OR (hash in (select hash from t_video_semantic_analysis where "
                    + "sub_label" + " = " + sublabel
                    + " )) ";
        }
        return clause + ")";
    }

    @Override
    public String getName() {
        if (mSubLabel == null) {
            return "";
        }
        // A label that is not a number maps to id -1 before the category-name lookup.
        int id = Utils.parseIntSafely(mSubLabel, -1);
        return ClassifyTypeDefine.getCategoryNameFromId(id);
    }

    @Override
    public long reload() {
        // The flag is cleared only after reload has asked isDataDirty, so one view-mode change
        // forces exactly one refresh.
        long ret = reload(mNotifier);
        mIsViewModeChanged = false;
        return ret;
    }

    @Override
    protected boolean isDataDirty(ChangeNotifier notifier) {
        return super.isDataDirty(notifier) || mIsViewModeChanged;
    }

    @Override
    public int getMediaItemCount() {
        long start = System.currentTimeMillis();
        // -1 means not counted yet; once counted, the value is reused on later calls.
        if (mCachedCount == -1) {
            Cursor cursor = null;
            try {
                if (mSubLabel == null) {
                    return 0;
                }
                // View mode 0 counts distinct hashes to match the grouped item list; other modes
                // count every matching row.
                cursor = mResolver.query(mBaseUri,
                        new String[]{mViewMode == 0
                        ? "count(distinct hash)" : "count(0)"},
                        getWhereClause(false), null, null);
                // A null cursor or a missing permission returns 0 without caching it, so the next
                // call queries again.
                if (cursor == null) {
                    GalleryLog.warning(TAG, "query fail");
                    printExcuteInfo(start, "getMediaItemCount");
                    return 0;
                }
                // If the query returns no row, the cached count stays -1 and -1 is returned.
                if (cursor.moveToNext()) {
                    mCachedCount = cursor.getInt(0);
                }
            } catch (SecurityException e) {
                GalleryLog.noPermissionForMediaProviderLog(TAG);
                return 0;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        printExcuteInfo(start, "getMediaItemCount");
        return mCachedCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        ArrayList<MediaItem> items = getMediaItemForThings(start, count, mSubLabel);
        // Adds playback parameters from the video semantic analysis data for this label to the
        // items just loaded.
        VideoSemanticAnalysisColumn.mergePlayParameter(mResolver,
                items, 1, mSubLabel);
        return items;
    }

    @Override
    public List<MediaItem> getMediaItem(int totalCount, int prefetchCount, int index,
            AbsGroupData currentData) {
        if (currentData == null) {
            return new ArrayList<>(0);
        }
        // Uses the group's date-taken range as the time window; a null group gives an empty list.
        return getMediaItem(totalCount, prefetchCount,
                currentData.getStartDateTaken(), currentData.getEndDateTaken());
    }

    @Override
    public List<MediaItem> getMediaItem(int prefetchCount, int index,
            long startDateTaken, long endDateTaken) {
        long start = SystemClock.uptimeMillis();
        Uri uri = decorateQueryExternalFileUri(GalleryMedia.URI,
                "showDateToken DESC, _display_name DESC, _id DESC", prefetchCount, index);
        // The start taken time is passed as an extra where argument, next to the label clause and
        // the date range.
        String[] extraWhereArgs = {Long.toString(getStartTakenTime())};
        TimelineQueryParam param = new TimelineQueryParam.Builder()
                .setWhereClause(getWhereClause(false))
                .setExtraWhereArgs(new ArrayList<>(Arrays.asList(extraWhereArgs)))
                .setDateRange(new DateRange(startDateTaken, endDateTaken))
                .setIsThingCategory(true).build();
        List<MediaItem> items = TimelineDataHelper.getMediaItemByShowDateTaken(mApplication, mResolver, uri, param);
        GalleryLog.debug(TAG, "getGroupMediaItem time(ms):" + (SystemClock.uptimeMillis() - start));
        return items;
    }

    @Override
    protected Optional<Cursor> getMediaItemCursorForThings(Uri uri) {
        if (uri == null) {
            return Optional.empty();
        }
        Cursor cursor = null;
        try {
            // View mode 0 appends GROUP BY hash so each hash yields one row; a SQLite error
            // returns empty instead of throwing.
            cursor = mResolver.query(uri, getProjection(),
                    getWhereClause(mViewMode == 0), null, ORDER_BY);
        } catch (SQLiteException e) {
            GalleryLog.debug(TAG, "query MediaItem filed ...");
            return Optional.empty();
        }
        return Optional.ofNullable(cursor);
    }

    @Override
    public Optional<MediaItem> getCoverMediaItem() {
        DataManager dataManager = mApplication.getDataManager();
        // Tries the cover from the plain label match first; if that gives -1, it retries with the
        // label limited to hashes that pass the gallery filter.
        int coverID = getCoverId(true);
        if (coverID == -1) {
            coverID = getCoverId(false);
        }
        Path cachePath = ThingsImage.IMAGE_PATH.getChild(coverID);
        MediaItem cacheItem = getCoverMediaItem(dataManager, cachePath);
        // If no item can be built for that id, the superclass's cover logic is used instead.
        if (cacheItem == null) {
            return super.getCoverMediaItem();
        }
        return Optional.of(cacheItem);
    }

    @Override
    public Optional<String> getCategoryName() {
        if (mSubLabel != null) {
            int id = Utils.parseIntSafely(mSubLabel, -1);
            return Optional.ofNullable(ClassifyTypeDefine.getCategoryNameFromId(id));
        }
        return Optional.empty();
    }

    public Optional<String> getSubLabel() {
        return Optional.ofNullable(mSubLabel);
    }

    private int getCoverId(boolean isFilteringHidden) {
        // While no new cover is requested, a cached MediaItem for this path is reused without a
        // query.
        if (!mIsNeedNewCover) {
            Optional<?> cacheObj = CoverCacheUtils.getCacheCover(
                    "sub_label", mPath.toString());
            MediaObject mediaObj = (MediaObject) cacheObj.orElse(null);
            if (mediaObj instanceof MediaItem) {
                MediaItem item = (MediaItem) mediaObj;
                return item.getId();
            }
        }

        String subLabel = isFilteringHidden ? " ','||sub_label like '%,"
                + mSubLabel + ",%' " : " ','||sub_label like '%," + mSubLabel
                + ",%' AND hash IN (SELECT hash FROM gallery_media WHERE "
                + LocalClassifyTableOperateHelper.getGalleryFilterClause() + ")";
        // The cover is the item whose hash has the highest probability for this label; that hash
        // is then mapped to a media id.
        String hash = ImageCollectionFile.getMaxProbHash(mApplication.getAndroidContext(), subLabel);
        int coverID = ImageCollectionFile.getMediaItemIdByHash(
                mApplication.getAndroidContext().getContentResolver(), hash);
        Path cachePath = ThingsImage.IMAGE_PATH.getChild(coverID);
        // Clears any object cached at the cover path so the next lookup rebuilds it; the new id
        // then goes into the cover cache and the request flag is reset.
        if (cachePath != null) {
            cachePath.clearObject();
        }
        CoverCacheUtils.updateCache("sub_label", mPath.toString(),
                coverID, 1);
        mIsNeedNewCover = false;
        return coverID;
    }

    @Override
    protected void notifyCoverChange() {
        mIsNeedNewCover = true;
    }

    @Override
    protected boolean isNeedReacquireCoverObject(MediaItem cacheItem) {
        if (cacheItem == null) {
            return false;
        }
        // A cached cover must be fetched again once it can no longer be shared or its file is
        // gone; a null cover needs nothing.
        return !cacheItem.canShare() || !PhotoShareDataUtils.isFileExists(cacheItem.getFilePath());
    }

    @Override
    public List<AbsGroupData> getGroupDataList() {
        // The group list is rebuilt only when the data version has moved since the last build.
        // Callers get a copy, so their changes never reach the cache.
        if (mLastGroupDataVersion != mDataVersion) {
            String whereClause = getWhereClause(false);
            mGroupDataList = TimelineDataHelper.getGroupDataList(mResolver, whereClause, null);
            mLastGroupDataVersion = mDataVersion;
        }
        List<AbsGroupData> list = new ArrayList<>();
        list.addAll(mGroupDataList);
        return list;
    }

    @Override
    public Optional<AbsGroupData> getGroupDataByIndex(int index) {
        // Reads the cached list as getGroupDataList last built it, without refreshing it.
        if (ListUtil.indexOutOfRange(mGroupDataList, index)) {
            return Optional.empty();
        }
        return Optional.ofNullable(mGroupDataList.get(index));
    }

    @Override
    public List<LatitudeLongitude> getGroupLatLong(long startDatetaken, long endDatetaken) {
        String whereClause = getWhereClause(false);
        // The extra where 1 = 1 adds no filter, so rows are limited only by the label clause and
        // the date range on showDateToken.
        TimelineQueryParam param = new TimelineQueryParam.Builder()
                .setWhereClause(whereClause)
                .setExtraWhere(" 1 = 1 ")
                .setDateRange(new DateRange(startDatetaken, endDatetaken))
                .setTimeColumnName("showDateToken")
                .setOrderBy("showDateToken DESC, _display_name DESC, _id DESC").build();
        return TimelineLatLongHelper.getLatLongByDatetaken(mResolver, GalleryMedia.URI, param);
    }

    @Override
    public Optional<RectF> getGroupRect(long startDatetaken, long endDatetaken) {
        String whereClause = getWhereClause(false);
        TimelineQueryParam param = new TimelineQueryParam.Builder()
                .setWhereClause(whereClause)
                .setExtraWhere(" 1 = 1 ")
                .setDateRange(new DateRange(startDatetaken, endDatetaken))
                .setTimeColumnName("showDateToken").build();
        return TimelineLatLongHelper.getRectByDatetaken(mResolver, GalleryMedia.URI, param);
    }

    private String getWhereClause(boolean needGroupByHash) {
        // Label 1000 selects the card-bag clause; any other label, including a non-numeric one
        // parsed as 0, uses the per-label hash clause.
        String whereClause = Utils.parseIntSafely(mSubLabel, 0)
                == 1000
                ? CARDHOLDER_CLAUSE : getHashClause(mSubLabel);
        whereClause = whereClause + AND_CONJ + LocalClassifyTableOperateHelper.getGalleryFilterClause();
        // With data sync off, rows without a local copy (local_media_id -1) are left out.
        if (!PhotoShareUtils.isDataSyncOpen()) {
            whereClause = "local_media_id !=-1 AND " + whereClause;
        }
        // Closes the provider's enclosing parenthesis to append a GROUP BY on hash
        return needGroupByHash ? whereClause + ") GROUP BY (hash" : whereClause;
    }

    @Override
    public int getAlbumType() {
        return 12;
    }

    @Override
    public int getBatchSize() {
        return 500;
    }
}
