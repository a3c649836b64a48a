/*
 * Lists the photos and videos of one "things" category, chosen by parsing the given name as a
 * numeric category id. Every query builds its selection through getWhereClause, which matches the
 * category on image_collection hashes and, unless the id is in the video-hidden set, on
 * t_video_semantic_analysis hashes, then adds the gallery filter and a local-only rule when data
 * sync is off. The view mode is read from shared preferences at construction and changed by
 * updateViewMode. It decides whether the count and the item cursor collapse rows with the same
 * hash, and a change keeps the set dirty until the next reload. The cover id comes from the cover
 * cache unless notifyCoverChange has asked for a new one, and the grouped timeline list is rebuilt
 * only when the data version moves.
 */
package com.android.gallery3d.data.discover;

import android.database.Cursor;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;

import com.android.gallery3d.R;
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
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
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
import com.huawei.huava.model.query.BatchQuery;
import com.huawei.util.DataUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class DiscoverLocalCategoryThings extends GalleryMediaSetBase
        implements AlbumViewMode, GroupAlbum, TimelineGroupLatLong {
    private static final String TAG =
            LogTags.getLocalClassifyTag(DiscoverLocalCategoryThings.class.getSimpleName());

    /**
     * Content URIs given to the ChangeNotifier, covering image collection rows, gallery media rows
     * and external files.
     */
    private static Uri[] sWatchUris = {
            ImageCollectionFile.URI, GalleryMedia.URI, DataUtils.EXTERNAL_FILE_URI};
    private final ChangeNotifier mNotifier;
    /**
     * Used only by getMediaItemCursorForThings: newest showDateToken first, ties broken by
     * descending _id.
     */
    private String mOrderClause;
    /**
     * Null only when the name parses to a number that no Category uses, such as "16"; an
     * unparsable name maps to OTHER.
     */
    private Category mCategory;
    /**
     * 0 deduplicates by hash, through count(distinct hash) and GROUP BY hash; any other value
     * counts and lists every matching row.
     */
    private int mViewMode;
    /**
     * Set by updateViewMode and cleared by reload; while it is set, isDataDirty reports dirty even
     * if no watched content changed.
     */
    private boolean mIsViewModeChanged;
    private List<AbsGroupData> mGroupDataList = new ArrayList<>();
    /**
     * Starts at -1 so that the first getGroupDataList call, seeing a different data version,
     * builds the list.
     */
    private long mLastGroupDataVersion = -1;

    public DiscoverLocalCategoryThings(Path path, GalleryApp application, String name) {
        super(path, nextVersionNumber(), application);
        mNotifier = new ChangeNotifier(this, sWatchUris, application);
        // The name is a category id string: "7" gives SPORTS, "abc" parses to -1 and gives OTHER.
        mCategory = Category.getByName(name).orElse(null);
        mOrderClause = "showDateToken DESC, _id DESC";
        // The preference is keyed by this set's path, so each category keeps its own mode; the
        // default 0 means hash-deduplicated.
        mViewMode = SharePreferenceUtils.getInt(
                application.getAndroidContext(),
                "albumViewMode_pre",
                path.toString(), 0);
    }

    @Override
    public void updateViewMode(int viewMode) {
        mViewMode = viewMode;
        mIsViewModeChanged = true;
        GalleryLog.debug(TAG, "currentViewMode = " + viewMode);
    }

    @Override
    public String getName() {
        // A missing category or a zero resource id yields an empty name instead of a resource
        // lookup.
        if (mCategory == null || mCategory.getResId() == 0) {
            return "";
        }
        return mApplication.getResources().getString(mCategory.getResId());
    }

    @Override
    public int getAlbumType() {
        return 12;
    }


    @Override
    public long reload() {
        // The view-mode flag is cleared only after the notifier-based reload, so a mode change
        // counts as dirty up to and including this reload.
        long version = reload(mNotifier);
        mIsViewModeChanged = false;
        return version;
    }

    @Override
    protected boolean isDataDirty(ChangeNotifier notifier) {
        return super.isDataDirty(notifier) || mIsViewModeChanged;
    }

    @Override
    public int getMediaItemCount() {
        long start = System.currentTimeMillis();
        // -1 means not yet computed; once set, the value is returned without querying.
        if (mCachedCount == -1) {
            try {
                if (mCategory == null) {
                    return 0;
                }
                final String whereClause = getWhereClause(false);
                // Runs a one-row query. In mode 0 it counts distinct hashes, so three rows sharing
                // one hash count as 1; otherwise every row counts. An unparsable value gives -1,
                // and an empty result keeps the previous cached value.
                mCachedCount = new BatchQuery.Builder<String>()
                        .withContext(GalleryUtils.getContext()).withUri(mBaseUri)
                        .withProj(new String[]{mViewMode == 0
                                ? "count(distinct hash)" : "count(0)"})
                        .withWhereClause(whereClause)
                        .withOrder("_id", false)
                        .build()
                        .getQueryResult(cursor -> Optional.ofNullable(cursor.getString(0)))
                        .map(queryResultSet -> Utils.parseIntSafely(
                                queryResultSet.getRowResult().get(0), -1))
                        .orElse(mCachedCount);
            } catch (SecurityException e) {
                // Without media provider permission the method returns 0 without caching it, so
                // the next call queries again.
                GalleryLog.noPermissionForMediaProviderLog(TAG);
                return 0;
            }
        }

        printExcuteInfo(start, "getMediaItemCount");
        return mCachedCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        // The base class pages the items, and the page is passed with this category's id to
        // mergePlayParameter before it is returned.
        ArrayList<MediaItem> mediaItems = getMediaItemForThings(start, count, mCategory);
        VideoSemanticAnalysisColumn.mergePlayParameter(mResolver, mediaItems,
                0,
                String.valueOf(mCategory.categoryId));
        return mediaItems;
    }

    @Override
    public List<MediaItem> getMediaItem(
            int start, int count, int pathId, AbsGroupData absGroupData) {
        // A missing group yields an empty list rather than an unbounded query.
        if (absGroupData == null) {
            GalleryLog.debug(TAG, "AbsGroupData is null");
            return new ArrayList<>(0);
        }
        return getMediaItem(start, count,
                absGroupData.getStartDateTaken(), absGroupData.getEndDateTaken());
    }

    @Override
    public List<MediaItem> getMediaItem(int start, int count,
                                        long startDateTaken, long endDateTaken) {
        long start1 = SystemClock.uptimeMillis();
        // The paging window (start, count) and the ordering are carried in the query URI, not in
        // the selection.
        Uri galleryUri = decorateQueryExternalFileUri(GalleryMedia.URI,
                "showDateToken DESC, _display_name DESC, _id DESC", start, count);
        // The start-taken time is passed as a string selection argument alongside the date range.
        List<String> extraWhereArgs = new ArrayList<>(
                Arrays.asList(Long.toString(getStartTakenTime())));
        // No GROUP BY here, so every matching row in the range is returned even in mode 0.
        String whereClause = getWhereClause(false);
        TimelineQueryParam queryParam = new TimelineQueryParam.Builder()
                .setWhereClause(whereClause)
                .setExtraWhereArgs(extraWhereArgs)
                .setDateRange(new DateRange(startDateTaken, endDateTaken))
                .setIsThingCategory(true)
                .build();
        List<MediaItem> mediaItems = TimelineDataHelper.getMediaItemByShowDateTaken(
                mApplication, mResolver, galleryUri, queryParam);
        GalleryLog.debug(TAG, "getGroupMediaItem time(ms):"
                + (SystemClock.uptimeMillis() - start1));
        return mediaItems;
    }

    @Override
    protected Optional<Cursor> getMediaItemCursorForThings(Uri uri) {
        if (uri == null) {
            return Optional.empty();
        }
        // This is where the view mode reaches the item rows: in mode 0 the selection ends with ")
        // GROUP BY (hash", leaving one row per hash.
        String whereClause = getWhereClause(mViewMode == 0);
        return Optional.ofNullable(mResolver.query(uri, getProjection(),
                whereClause, null, mOrderClause));
    }

    @Override
    public Optional<MediaItem> getCoverMediaItem() {
        DataManager dataManager = mApplication.getDataManager();
        if (mCategory == null) {
            GalleryLog.error(TAG, "getCoverMediaItem invalid category, should not happens!");
            return Optional.empty();
        }
        // The first attempt matches on category_id alone. Either attempt returns the cached cover
        // id instead, while no new cover is required.
        int captionHash = getCoverId(mCategory.getCategoryId(), true);
        // nothing found by category alone, retry restricted to filtered gallery media
        if (captionHash == -1) {
            captionHash = getCoverId(mCategory.getCategoryId(), false);
        }
        // If both attempts return -1, the lookup uses child path -1; a null item falls back to the
        // base class cover.
        MediaItem mediaItem = getCoverMediaItem(
                dataManager, ThingsImage.IMAGE_PATH.getChild(captionHash));
        if (mediaItem == null) {
            return super.getCoverMediaItem();
        }
        return Optional.of(mediaItem);
    }

    public Optional<String> getCategoryId() {
        if (mCategory != null) {
            // The numeric id as text, for example "-1" for OTHER.
            return Optional.of(String.valueOf(mCategory.categoryId));
        }
        return Optional.empty();
    }

    @Override
    public Optional<String> getCategoryName() {
        if (mCategory != null) {
            // The enum constant name, for example "SPORTS".
            return Optional.of(mCategory.toString());
        }
        return Optional.empty();
    }

    /**
     * For id 7 this yields " ((category_id = 7 AND hash in (select hash from image_collection
     * where category_id = 7 )) OR (hash in (select hash from t_video_semantic_analysis where
     * category_id = 7 )) ) AND ". For id 3 the video OR branch is omitted. The trailing AND means
     * the caller must append another condition.
     */
    public static String getCategoryIdWhereClause(int categoryId) {
        return " ((category_id = " + categoryId + " AND hash in "
                + "(select hash from " + "image_collection"
                + " where category_id = " + categoryId + " ))"
                + (DiscoverLocalCategoryThingsSet.VIDEO_HIDDEN_CATEGORY_SET.contains(categoryId)
                ? ""
                : " OR (hash in (select hash from " + "t_video_semantic_analysis"
                + " where category_id = " + categoryId + " )) ")
                + ") AND ";
    }

    /**
     * Get representative picture.
     * Get cache cover first, if failed, get cover id from database
     *
     * @param categoryId category ID
     * @param withRegion true to match the category only, false to also require
     *                   a matching filtered gallery_media row
     * @return represent picture id, -1 if cover is not found.
     */
    private int getCoverId(int categoryId, boolean withRegion) {
        // The cache lookup is keyed by "category_id" and this set's path. A cached object that is
        // not a MediaItem falls through to the database query.
        if (!mIsNeedNewCover) {
            MediaObject cacheCover = CoverCacheUtils.getCacheCover(
                    "category_id", mPath.toString()).orElse(null);
            if (cacheCover instanceof MediaItem) {
                return ((MediaItem) cacheCover).getId();
            }
        }
        // With withRegion true the selection is only "category_id = N"; with false it also
        // requires the hash to appear among filtered gallery_media rows of the same category.
        String createIdCoverSql = withRegion
                ? "category_id" + " = " + categoryId
                : "category_id" + " = " + categoryId
                + " AND hash IN ( SELECT hash FROM gallery_media WHERE category_id = " + categoryId
                + " AND " + LocalClassifyTableOperateHelper.getGalleryFilterClause() + ")";
        final String hash = ImageCollectionFile.getMaxProbHash(
                mApplication.getAndroidContext(), createIdCoverSql);
        int id = ImageCollectionFile.getMediaItemIdByHash(
                mApplication.getAndroidContext().getContentResolver(), hash);
        // On -1 nothing is cached and mIsNeedNewCover stays unchanged, so a later call queries
        // again.
        if (id == -1) {
            GalleryLog.error(TAG, "getCoverId queryData is null return:" + id);
            return id;
        }
        // The things-image path for the new id has its object cleared before the id is cached.
        Path path = ThingsImage.IMAGE_PATH.getChild(id);
        if (path != null) {
            path.clearObject();
        }
        CoverCacheUtils.updateCache(
                "category_id", mPath.toString(), id, 1);
        // From here on, getCoverId answers from the cache until notifyCoverChange sets the flag
        // again.
        mIsNeedNewCover = false;
        return id;
    }

    @Override
    protected void notifyCoverChange() {
        // Forces the next getCoverId to bypass the cover cache and query the database.
        mIsNeedNewCover = true;
    }

    @Override
    protected boolean isNeedReacquireCoverObject(MediaItem mediaItem) {
        if (mediaItem == null) {
            // A null item is not treated as needing a new cover object.
            return false;
        }
        // items that cannot be shared or whose file is gone need a new cover
        return !mediaItem.canShare()
                || !PhotoShareDataUtils.isFileExists(mediaItem.getFilePath());
    }

    @Override
    public List<AbsGroupData> getGroupDataList() {
        // The list is rebuilt once per data version, so repeated calls between reloads reuse one
        // query result.
        if (mLastGroupDataVersion != mDataVersion) {
            String whereClause = getWhereClause(false);
            mGroupDataList = TimelineDataHelper.getGroupDataList(
                    mResolver, whereClause, null);
            mLastGroupDataVersion = mDataVersion;
        }
        // Callers receive a copy, so changing it leaves the cached list intact.
        List<AbsGroupData> groupData = new ArrayList<>();
        groupData.addAll(mGroupDataList);
        return groupData;
    }

    @Override
    public Optional<AbsGroupData> getGroupDataByIndex(int index) {
        // This reads the cached list directly, so the index refers to the list from the last
        // build, which may be empty if getGroupDataList was never called.
        if (ListUtil.indexOutOfRange(mGroupDataList, index)) {
            return Optional.empty();
        }
        return Optional.ofNullable(mGroupDataList.get(index));
    }

    @Override
    public List<LatitudeLongitude> getGroupLatLong(long start, long end) {
        String whereClause = getWhereClause(false);
        // An always-true filter, because the builder is given an extra where in addition to the
        // main selection.
        String extraWhere = " 1 = 1 ";
        TimelineQueryParam queryParam = new TimelineQueryParam.Builder()
                .setWhereClause(whereClause)
                .setExtraWhere(extraWhere)
                .setDateRange(new DateRange(start, end))
                .setTimeColumnName("showDateToken")
                .setOrderBy("showDateToken DESC, _display_name DESC, _id DESC")
                .build();
        return TimelineLatLongHelper.getLatLongByDatetaken(mResolver,
                GalleryMedia.URI, queryParam);
    }

    @Override
    public Optional<RectF> getGroupRect(long start, long end) {
        String whereClause = getWhereClause(false);
        String extraWhere = " 1 = 1 ";
        // Same selection as getGroupLatLong, but without an ORDER BY, since only the covering
        // rectangle is wanted.
        TimelineQueryParam queryParam = new TimelineQueryParam.Builder()
                .setWhereClause(whereClause)
                .setExtraWhere(extraWhere)
                .setDateRange(new DateRange(start, end))
                .setTimeColumnName("showDateToken")
                .build();
        return TimelineLatLongHelper.getRectByDatetaken(mResolver, GalleryMedia.URI, queryParam);
    }

    @Override
    public int getBatchSize() {
        return 500;
    }

    /**
     * The result is the category clause, whose trailing AND is completed by the gallery filter.
     */
    private String getWhereClause(boolean isNeedGroupByHash) {
        String whereClause = getCategoryIdWhereClause(mCategory.getCategoryId())
                + LocalClassifyTableOperateHelper.getGalleryFilterClause();
        // without data sync only local media are shown
        if (!PhotoShareUtils.isDataSyncOpen()) {
            // With sync off, for example, the selection becomes "local_media_id !=-1 AND
            // ((category_id = 7 ...) AND <filter>".
            whereClause = "local_media_id !=-1"
                    + " AND " + whereClause;
        }
        // the selection is wrapped in parentheses, so closing it early lets a GROUP BY follow
        return isNeedGroupByHash
                ? (whereClause + ") GROUP BY (hash")
                : whereClause;
    }

    /**
     * Ids 0 to 15 each pair with a label resource, and OTHER uses -1, which is also the id that
     * unparsable names fall back to.
     */
    private enum Category {
        // people
        PEOPLE(0, R.string.photoshare_classify_people),
        // food
        FOOD(1, R.string.photoshare_classify_food),
        // LANDSCAPING
        LANDSCAPE(2, R.string.photoshare_classify_landscape),
        // text
        TEXT(3, R.string.photoshare_classify_document),
        // festival
        FESTIVAL(4, R.string.classify_festival),
        // activities
        ACTIVITIES(5, R.string.classify_activities),
        // animal
        ANIMAL(6, R.string.classify_animal),
        // sports
        SPORTS(7, R.string.classify_sports),
        // vehicle
        VEHICLE(8, R.string.classify_vehicle),
        // household products
        HOUSEHOLD_PRODUCTS(9, R.string.classify_household_products),
        // appliance
        APPLIANCE(10, R.string.classify_appliance),
        // art
        ART(11, R.string.classify_art),
        // tools
        TOOLS(12, R.string.classify_tools),
        // apparel
        APPAREL(13, R.string.classify_apparel),
        // accessories
        ACCESSORIES(14, R.string.classify_accessories),
        // toy
        TOY(15, R.string.classify_toy),
        // other
        OTHER(-1, R.string.string_more);

        private final int categoryId;
        private final int resId;

        private Category(int categoryId, int resId) {
            this.categoryId = categoryId;
            this.resId = resId;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public int getResId() {
            return resId;
        }

        /**
         * get the category
         *
         * @param name category id as a string
         * @return category optional value
         */
        private static Optional<Category> getByName(String name) {
            // For example "2" gives LANDSCAPE; null or "x" gives -1 and therefore OTHER; "99"
            // matches nothing and gives empty.
            int categoryId = Utils.parseIntSafely(name, -1);
            for (Category category : Category.values()) {
                if (category.categoryId == categoryId) {
                    return Optional.of(category);
                }
            }
            return Optional.empty();
        }
    }
}
