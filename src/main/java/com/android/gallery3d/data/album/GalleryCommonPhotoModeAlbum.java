/*
 * Lists the gallery pictures taken in one photo mode, which is picked by the type name given to
 * the constructor. Its count, paged item lists, timeline groups and location data all come from
 * content-resolver queries that join the mode's where clause and args with the gallery filter
 * clause. Most of those queries keep one row per hash through an inner SELECT. A ChangeNotifier on
 * two URIs reports changes; reload then clears the cached count and takes a new data version,
 * which makes getGroupDataList query again. getGroupDataByIndex reads whatever list the last
 * getGroupDataList call built, so that call must come first.
 */
package com.android.gallery3d.data.album;

import android.database.Cursor;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.albumset.GalleryCommonPhotoModeAlbumSet;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.data.DateRange;
import com.huawei.gallery.data.GroupAlbum;
import com.huawei.gallery.data.LatitudeLongitude;
import com.huawei.gallery.data.TimelineDataHelper;
import com.huawei.gallery.data.TimelineGroupLatLong;
import com.huawei.gallery.data.TimelineLatLongHelper;
import com.huawei.gallery.data.TimelineQueryParam;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.LocalClassifyTableOperateHelper;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class GalleryCommonPhotoModeAlbum extends GalleryMediaSetBase implements
        GroupAlbum, TimelineGroupLatLong {
    /**
     * Detail strings returned by getPhotoModeDetail, one per mode type that method handles.
     */
    private static final String AUTO_BEAUTY = "autoBeauty";

    private static final String VOICE_IMAGE = "voiceImage";

    private static final String HW_BURST = "hwBurst";

    private static final String LIVE_PHOTO = "livePhoto";

    private static final String REFOCUS_PHOTO = "refocusPhoto";

    private static final String SORT_INDEX = "sort_index";

    private static final String FORCE_INDEX = "force_index";

    private static final String INDEXED_BY = "indexed by";

    private static final String HASH_INDEX = "gallery_media_hash_index";

    /**
     * Initial capacity of the paged result list only; the list grows past it when count is larger.
     */
    private static final int DEFAULT_LIST_SIZE = 10;

    private static final String TAG = LogTags.getAppTag("GalleryCommonPhotoModeAlbum");

    private static final String AND = " AND ";

    private static final String CAMERA_3D_PANORAMA = "camera3dPanorama";

    private static final String DOC_RECTIFY = "docRectify";

    /**
     * Fixed for the object's life; supplies the display name resource, the where clause and its
     * args for every query.
     */
    private final GalleryCommonPhotoModeAlbumSet.PhotoModeAlbumType mType;

    protected final ChangeNotifier mNotifier;

    /**
     * Sort order for the plain paging query; the date-range queries sort by showDateToken instead.
     */
    private final String mOrderClause = "datetaken DESC,_display_name DESC,_id DESC";

    /**
     * Watching both URIs means a change to either one marks this set dirty.
     */
    private static Uri[] sWatchUris = new Uri[] {
            GalleryMedia.URI, MediaStore.Files.getContentUri("external") };

    /**
     * Counts distinct hashes, so duplicate copies are counted once, in line with the GROUP BY hash
     * rows the listing queries return.
     */
    private static final String[] COUNT_PROJECTION = {
        "count(distinct hash)"
    };

    /**
     * Cached timeline groups. They are replaced as a whole on a rebuild, and getGroupDataList
     * hands out copies rather than this list.
     */
    private List<AbsGroupData> mGroupDataList = new ArrayList<>();

    /**
     * Data version the cached group list was built for; set to mDataVersion after each rebuild.
     */
    private long mLastGroupDataVersion = -1;

    public GalleryCommonPhotoModeAlbum(Path path, GalleryApp application, String photoModeType) {
        super(path, nextVersionNumber(), application);
        // Enum valueOf throws IllegalArgumentException for a name that matches no constant, so a
        // bad type string fails at construction.
        mType = GalleryCommonPhotoModeAlbumSet.PhotoModeAlbumType.valueOf(photoModeType);
        mNotifier = new ChangeNotifier(this, sWatchUris, application);
    }

    /**
     * Any type not listed in the switch yields an empty string.
     */
    public String getPhotoModeDetail() {
        switch (mType) {
            case VIRTUAL_DOC_RECTIFY:
                return DOC_RECTIFY;
            case VIRTUAL_REFOCUS_PHOTO:
                return REFOCUS_PHOTO;
            case VIRTUAL_LIVE_PHOTO:
                return LIVE_PHOTO;
            case VIRTUAL_HW_BURST:
                return HW_BURST;
            case VIRTUAL_VOICE_IMAGE:
                return VOICE_IMAGE;
            case VIRTUAL_AUTO_BEAUTY:
                return AUTO_BEAUTY;
            default:
                return "";
        }
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(mType.getNameId());
    }

    @Override
    public long reload() {
        // Synchronized so the dirty check and the reload happen as one step for callers of reload
        // on this object.
        synchronized (this) {
            // With no pending change the current version is returned unchanged, and callers can
            // keep their cached data.
            if (mNotifier.isDirty()) {
                reloadDirectly();
            }
            return mDataVersion;
        }
    }

    @Override
    protected boolean isNeedFresh() {
        if (mNotifier.isDirty()) {
            // A pending change causes a refresh only when cloudSyncUpdateLimit allows it.
            return cloudSyncUpdateLimit();
        }
        return false;
    }

    @Override
    protected void reloadDirectly() {
        refreshGlobalExcludeWhereClause();
        // -1 marks the count as unknown, so the next getMediaItemCount queries again.
        mCachedCount = -1;
        // A new version tells callers the data changed and makes getGroupDataList rebuild its
        // groups.
        mDataVersion = nextVersionNumber();
    }

    @Override
    public int getMediaItemCount() {
        long beginTime = System.currentTimeMillis();
        if (mCachedCount == -1) {
            Cursor cursor = null;
            try {
                cursor = mResolver.query(mBaseUri, COUNT_PROJECTION,
                        mType.getWhereClause() + AND
                        + LocalClassifyTableOperateHelper.getGalleryFilterClause(),
                        mType.getWhereArgs(), null);
                if (cursor == null) {
                    GalleryLog.warning(TAG, "query fail");
                    // A null cursor caches 0, so the query is not retried until reloadDirectly
                    // resets the count.
                    return mCachedCount = 0;
                }
                // An aggregate query with no GROUP BY returns exactly one row.
                Utils.assertTrue(cursor.moveToNext());
                return mCachedCount = cursor.getInt(0);
            } catch (RuntimeException e) {
                GalleryLog.warning(TAG, "query fail!");
                // A failed query also caches 0 until the next reload.
                return mCachedCount = 0;
            } finally {
                Utils.closeSilently(cursor);
                printExcuteInfo(beginTime, "getMediaItemCount");
            }
        } else {
            printExcuteInfo(beginTime, "getMediaItemCount");
            return mCachedCount;
        }
    }

    // One row per hash, so copies of the same picture are listed once.
    private String getCategoryIdWhereClause() {
        // The inner query forces the hash index, and GROUP BY hash keeps one _id per hash. The
        // mode's where args bind to the placeholders inside this subquery.
        String innerQuery = "SELECT _id FROM gallery_media indexed by gallery_media_hash_index"
                + " WHERE " + mType.getWhereClause() + AND + LocalClassifyTableOperateHelper.getGalleryFilterClause()
                + " GROUP BY hash";
        return "_id IN (" + innerQuery + ") ";
    }

    @Override
    public List<AbsGroupData> getGroupDataList() {
        // The group query runs only when the data version has moved since the last build.
        if (mLastGroupDataVersion != mDataVersion) {
            String categoryIdWhereClause = getCategoryIdWhereClause();
            mGroupDataList = TimelineDataHelper.getGroupDataList(mResolver, categoryIdWhereClause,
                    mType.getWhereArgs());
            mLastGroupDataVersion = mDataVersion;
        }
        // Returns a copy, so callers cannot change the cache.
        List<AbsGroupData> groupDatas = new ArrayList<>();
        groupDatas.addAll(mGroupDataList);
        return groupDatas;
    }

    @Override
    public Optional<AbsGroupData> getGroupDataByIndex(int groupIndex) {
        // Reads the cache without checking the version, so it returns empty until getGroupDataList
        // has run.
        if (ListUtil.indexOutOfRange(mGroupDataList, groupIndex)) {
            return Optional.empty();
        }
        // ofNullable turns a null entry into an empty Optional rather than throwing.
        return Optional.ofNullable(mGroupDataList.get(groupIndex));
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        long beginTime = System.currentTimeMillis();
        // Start 40 and count 20 give the limit "40,20".
        String limitClause = String.valueOf(start) + ',' + String.valueOf(count);
        // Paging and the sort_index hint travel as query parameters on the URI, not in the SQL.
        Uri uri = mBaseUri.buildUpon().appendQueryParameter("limit", limitClause)
                .appendQueryParameter(FORCE_INDEX, SORT_INDEX).build();
        ArrayList<MediaItem> result = new ArrayList<MediaItem>(DEFAULT_LIST_SIZE);
        GalleryApp app = mApplication;
        DataManager dataManager = app.getDataManager();
        Cursor cursor = null;
        try {
            cursor = mResolver.query(uri, getProjection(), getCategoryIdWhereClause(),
                    mType.getWhereArgs(), mOrderClause);
            if (cursor == null) {
                GalleryLog.warning(TAG, "query fail: " + uri);
                // A null cursor gives an empty list rather than null.
                return result;
            }
            while (cursor.moveToNext()) {
                // A row that cannot be loaded adds null, so list positions stay aligned with
                // cursor rows.
                result.add((MediaItem) loadOrUpdateItem(cursor, dataManager, app).orElse(null));
            }
            return result;
        } catch (RuntimeException e) {
            GalleryLog.warning(TAG, "getMediaItem query fail! ");
            // On failure, any items read before the exception are still returned.
            return result;
        } finally {
            Utils.closeSilently(cursor);
            printExcuteInfo(beginTime, "getMediaItem");
        }
    }

    @Override
    public List<MediaItem> getMediaItem(int start, int count, int groupIndex,
            AbsGroupData groupData) {
        // A missing group yields an empty list instead of a query with no date range.
        if (groupData == null) {
            GalleryLog.debug(TAG, "AbsGroupData is null");
            return new ArrayList<>(0);
        }
        // Delegates using the group's start and end date taken as the time range.
        return getMediaItem(start, count, groupData.getStartDateTaken(),
                groupData.getEndDateTaken());
    }

    @Override
    public List<MediaItem> getMediaItem(int start, int count, long startTime,
            long end) {
        long beginTime = SystemClock.uptimeMillis();
        String sortClause = "showDateToken DESC, _display_name DESC, _id DESC";
        String[] clause = mType.getWhereArgs();
        // The start taken time is passed as an extra where argument after the mode's own args.
        String timeStamp = Long.toString(getStartTakenTime());
        String[] extraClause = new String[] {
            timeStamp
        };
        // Sort order and the start and count paging are carried on the query URI.
        Uri uri = decorateQueryExternalFileUri(GalleryMedia.URI, sortClause, start, count);
        TimelineQueryParam queryParam = new TimelineQueryParam.Builder()
                .setWhereClause(getCategoryIdWhereClause())
                .setWhereArgs(clause == null ? new ArrayList<>()
                        : new ArrayList<>(Arrays.asList(clause)))
                .setExtraWhereArgs(new ArrayList<>(Arrays.asList(extraClause)))
                .setDateRange(new DateRange(startTime, end))
                .build();
        // The helper combines the hash-deduplicated id clause, the args and the date range into
        // one query.
        List<MediaItem> items = TimelineDataHelper.getMediaItemByShowDateTaken(mApplication,
                mResolver, uri, queryParam);
        GalleryLog.debug(TAG,
                "getGroupMediaItem time(ms):" + (SystemClock.uptimeMillis() - beginTime));
        return items;
    }

    @Override
    public List<LatitudeLongitude> getGroupLatLong(final long start, final long end) {
        String categoryIdWhereClause = getCategoryIdWhereClause();
        String[] clause = mType.getWhereArgs();
        TimelineQueryParam queryParam = new TimelineQueryParam.Builder()
                .setWhereClause(categoryIdWhereClause)
                .setWhereArgs(clause == null ? new ArrayList<>()
                        : new ArrayList<>(Arrays.asList(clause)))
                .setExtraWhere(" 1 = 1 ")
                .setDateRange(new DateRange(start, end))
                .setTimeColumnName("showDateToken")
                .setOrderBy("showDateToken DESC, _display_name DESC, _id DESC")
                .build();
        // Location points for items in the range, ordered newest first by showDateToken.
        return TimelineLatLongHelper.getLatLongByDatetaken(mResolver, GalleryMedia.URI, queryParam);
    }

    @Override
    public Optional<RectF> getGroupRect(long start, long end) {
        String categoryIdWhereClause = getCategoryIdWhereClause();
        String[] clause = mType.getWhereArgs();
        TimelineQueryParam queryParam = new TimelineQueryParam.Builder()
                .setWhereClause(categoryIdWhereClause)
                .setWhereArgs(clause == null ? new ArrayList<>()
                        : new ArrayList<>(Arrays.asList(clause)))
                .setExtraWhere(" 1 = 1 ")
                .setDateRange(new DateRange(start, end))
                .setTimeColumnName("showDateToken")
                .build();
        // Same query as getGroupLatLong but without an order, since it yields one bounding
        // rectangle.
        return TimelineLatLongHelper.getRectByDatetaken(mResolver, GalleryMedia.URI, queryParam);
    }

    @Override
    public int getBatchSize() {
        // Fixed batch size of 500 items.
        return 500;
    }

    @Override
    public long getSupportedOperations() {
        // Constant operation flags, the same for every photo mode type.
        return 268436485L;
    }

    @Override
    protected boolean isSupportFreshLimit() {
        // Opts in to the cloudSyncUpdateLimit check that isNeedFresh applies to pending changes.
        return true;
    }
}
