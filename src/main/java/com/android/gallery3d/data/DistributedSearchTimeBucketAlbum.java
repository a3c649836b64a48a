/*
 * Builds a search-results album for the current device's query, backed by the search service's
 * index. getQueryCount stores the total hit count and one group per day from the service's
 * timeline grouping. getMediaItem pages through the hits and turns them into gallery items when
 * the current device is local, or into distributed items otherwise. Each of these public queries
 * opens its own session from the proxy and ends it on every return after a session was opened. The
 * group-based getMediaItem instead uses the helper's shared session and reads in segments of 20.
 * The constructor registers the album as a thumbnail observer, and reload uses that to bump the
 * version when thumbnails change.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.data.album.LocalMediaAlbum;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.distributedsearch.DistributedSearchHelper;
import com.huawei.gallery.app.distributedsearch.model.DistributedMediaItem;
import com.huawei.gallery.app.distributedsearch.utils.DistributeSearchOutterUtil;
import com.huawei.gallery.app.distributedsearch.utils.DistributedSearchUtil;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.TagSearchHistory;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.feature.distributeshare.DistributeSharePolicy;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.search.util.DbUtil;
import com.huawei.gallery.util.DateUtils;
import com.huawei.gallery.util.ListUtil;
import com.huawei.nb.searchmanager.client.SearchServiceProxy;
import com.huawei.nb.searchmanager.client.SearchSession;
import com.huawei.nb.searchmanager.client.model.IndexData;
import com.huawei.nb.searchmanager.client.model.Recommendation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DistributedSearchTimeBucketAlbum extends SearchResultTimeBucketAlbum {
    private static final String TAG = LogTags.getAppTag(DistributedSearchTimeBucketAlbum.class.getSimpleName());
    /**
     * Column list for the gallery media query, taken from GalleryMediaItem so rows can be loaded
     * into its items.
     */
    private static final String[] SEARCHPROJECTION = GalleryMediaItem.copyProjection();
    /**
     * The proxy is taken once, at construction; if it is null then, every method here that uses it
     * returns zero or an empty list.
     */
    private SearchServiceProxy mSearchServiceProxy;

    public DistributedSearchTimeBucketAlbum(Path path, GalleryApp application) {
        super(path, application);
        mSearchServiceProxy = DistributedSearchHelper.getInstance().getSearchServiceProxy();
        // Registration lets reload ask the share policy whether this album's thumbnails are dirty.
        DistributeSharePolicy.getDistributeShareFeatureInstance().addThumbnailObserver(this);
    }

    @Override
    public int getQueryCount() {
        String query = TagSearchHistory.getInstance().getCurrentDeviceQuery();
        if (TextUtils.isEmpty(query)) {
            GalleryLog.d(TAG, "getQueryCount query is null.");
            return 0;
        }

        if (mSearchServiceProxy == null) {
            GalleryLog.d(TAG, "getQueryCount null search service proxy.");
            return 0;
        }

        SearchSession searchSession
                = mSearchServiceProxy.beginSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(),
                GalleryUtils.getAppPackageName());
        if (searchSession == null) {
            GalleryLog.d(TAG, "getQueryCount invalid searchSession.");
            return 0;
        }
        // Total hits for the query; this is set before grouping and reset to 0 if no day groups
        // come back.
        mCachedCount = searchSession.getSearchHitCount(query);
        GalleryLog.d(TAG, "getQueryCount hit cache count:" + mCachedCount);

        List<LocalMediaAlbum.LocalGroupData> list = new ArrayList<LocalMediaAlbum.LocalGroupData>(15);
        // Asks the service to bucket the hits by the day field; each Recommendation carries a day
        // key and its hit count.
        List<Recommendation> recommendations = searchSession.groupTimeline(query, "d_date_day_mode");
        // Without day groups the album is emptied; the session is still ended before returning.
        if (ListUtil.isEmpty(recommendations)) {
            GalleryLog.d(TAG, "getQueryCount invalid group recommendation!");
            mCachedCount = 0;
            mGroupDatas = new ArrayList<>(0);
            mSearchServiceProxy.endSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(),
                    GalleryUtils.getAppPackageName(), searchSession);
            return 0;
        }

        GalleryLog.d(TAG, "getQueryCount recommendation size:" + ListUtil.size(recommendations));
        SimpleDateFormat displayDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Day keys come back as yyyyMMdd and are reformatted to yyyy-MM-dd for display.
        SimpleDateFormat queryDateFormat = new SimpleDateFormat("yyyyMMdd");
        for (Recommendation recommendation : recommendations) {
            LocalMediaAlbum.LocalGroupData groupData = new LocalMediaAlbum.LocalGroupData();
            // The service returns the count as a long; it is narrowed to int for the group.
            groupData.setCount((int) recommendation.getCount());
            // The raw day key is kept so the group-based getMediaItem can rebuild a query for that
            // day.
            groupData.setDateMode(recommendation.getValue());
            groupData.setTitle(DateUtils.formatDate(displayDateFormat,
                    queryDateFormat, recommendation.getValue()));
            list.add(groupData);
        }

        mGroupDatas = list;
        mSearchServiceProxy
                .endSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(), GalleryUtils.getAppPackageName(),
                        searchSession
                );
        return mCachedCount;
    }

    @Override
    public int getMediaItemCount() {
        String query = TagSearchHistory.getInstance().getCurrentDeviceQuery();
        if (TextUtils.isEmpty(query)) {
            GalleryLog.d(TAG, "getMediaItemCount invalid query setentce.");
            return 0;
        }

        if (mSearchServiceProxy == null) {
            GalleryLog.d(TAG, "getQueryCount null search service proxy.");
            return 0;
        }
        SearchSession searchSession
                = mSearchServiceProxy.beginSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(),
                GalleryUtils.getAppPackageName());
        if (searchSession == null) {
            GalleryLog.d(TAG, "getMediaItemCount invalid search session.");
            return 0;
        }

        int count = searchSession.getSearchHitCount(query);
        GalleryLog.d(TAG, "distributed slot count:" + count);
        mSearchServiceProxy
                .endSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(), GalleryUtils.getAppPackageName(), searchSession
                );
        return count;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        GalleryLog.d(TAG, "getMediaItem start:" + start + " count:" + count);

        String query = TagSearchHistory.getInstance().getCurrentDeviceQuery();
        if (TextUtils.isEmpty(query)) {
            GalleryLog.d(TAG, "getMediaItemCount invalid query setentce.");
            return new ArrayList<>(0);
        }

        if (mSearchServiceProxy == null) {
            GalleryLog.d(TAG, "getQueryCount null search service proxy.");
            return new ArrayList<>(0);
        }

        SearchSession searchSession
                = mSearchServiceProxy.beginSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(),
                GalleryUtils.getAppPackageName());
        if (searchSession == null) {
            GalleryLog.d(TAG, "getMediaItemCount invalid search session.");
            return new ArrayList<>(0);
        }

        List<IndexData> indexDataList = searchSession.search(query, start, count);
        if (ListUtil.isEmpty(indexDataList)) {
            GalleryLog.d(TAG, "getMediaItemCount session search empty.");
            mSearchServiceProxy.endSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(),
                    GalleryUtils.getAppPackageName(), searchSession);
            return new ArrayList<>(0);
        }

        GalleryLog.d(TAG, "start:" + start + " count:" + count);

        // Whether hits resolve locally depends on the current device recorded in the search
        // history, not on the hits themselves.
        if (DistributeSearchOutterUtil.getLocalDeviceId()
                .equals(TagSearchHistory.getInstance().getCurrentDevice())) {
            ArrayList<MediaItem> localItemList = getGalleryMediaItemList(indexDataList);
            mSearchServiceProxy.endSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(),
                    GalleryUtils.getAppPackageName(), searchSession);
            return localItemList;
        }

        ArrayList<MediaItem> itemList = getOdmfMediaItemList(indexDataList);
        mSearchServiceProxy
                .endSearch(DistributeSearchOutterUtil.getOdmfSearchGroupId(), GalleryUtils.getAppPackageName(), searchSession
                );
        return itemList;
    }

    /**
     * Turns index entries into gallery items: it takes the row id from each entry's d_id key and
     * queries those rows, leaving out hidden rows and some recycle states. Rows come back in the
     * database's sort order (newest showDateToken first), not in index order. Entries with no
     * matching row are dropped, and an empty loadOrUpdateItem result is added as null.
     */
    public ArrayList<MediaItem> getGalleryMediaItemList(List<IndexData> indexDataList) {
        ArrayList<MediaItem> itemList = new ArrayList<>(indexDataList.size());
        List<Integer> docIdList = new ArrayList<>(10);
        for (IndexData data : indexDataList) {
            docIdList.add(Integer.valueOf(DistributedSearchUtil.getIdFromOdmfKey(data.getAsString("d_id"))));
        }

        String searchInfo = " _id in (";
        String whereClause = DbUtil.assembleClause(searchInfo, ")", ",", docIdList);
        // An empty id list gives an empty clause, so no query is run.
        if (TextUtils.isEmpty(whereClause)) {
            GalleryLog.w(TAG, "return getMediaItem with empty MediaItem list due to "
                    + "empty doc. id list which get from index files");
            return itemList;
        }

        // try-with-resources closes the cursor on every exit, including the SQLiteException path.
        try (Cursor cursor = mResolver.query(GalleryMedia.URI, SEARCHPROJECTION, whereClause + " AND " + mExcludeHiddenWhereClause
                        + " AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)", 
                        null, "showDateToken DESC, _display_name DESC, _id DESC")) {
            if (cursor == null) {
                GalleryLog.w(TAG, "getMediaItem invalid cursor.");
                return itemList;
            }

            while (cursor.moveToNext()) {
                itemList.add(loadOrUpdateItem(cursor, mApplication.getDataManager(), mApplication).orElse(null));
            }
        } catch (SQLiteException e) {
            GalleryLog.e(TAG, "getMediaItem exception happens.");
        }

        return itemList;
    }

    /**
     * Maps each index entry to a path under the distributed-search item root, keyed by its d_id.
     * An object already cached at that path is refreshed and reused; otherwise a new
     * DistributedMediaItem is built from the entry. A cached object of another type is skipped.
     */
    public ArrayList<MediaItem> getOdmfMediaItemList(List<IndexData> indexDataList) {
        ArrayList<MediaItem> itemList = new ArrayList<>(indexDataList.size());
        for (IndexData data : indexDataList) {
            Path path = Path.fromString("/distributesearch/distributesearch/item")
                    .getChild(data.getAsString("d_id"));
            // Lookup and creation happen while holding the path object's lock.
            synchronized (path) {
                MediaObject object = mApplication.getDataManager().peekMediaObject(path).orElse(null);
                if (object == null) {
                    itemList.add(new DistributedMediaItem(path, mApplication, data));
                } else {
                    if (object instanceof DistributedMediaItem) {
                        ((DistributedMediaItem) object).update();
                        itemList.add((DistributedMediaItem) object);
                    }
                }
            }
        }
        return itemList;
    }

    @Override
    public long reload() {
        long tempVersion = super.reload();
        Boolean isDirty = DistributeSharePolicy.getDistributeShareFeatureInstance()
                .isThumbnailDirty(this);
        boolean thumbnailIsDirty = DistributeSharePolicy.isSupportDistributeShare()
                && (isDirty != null && isDirty) ? true : false;
        if (thumbnailIsDirty) {
            tempVersion = nextVersionNumber();
        }
        return tempVersion;
    }

    @Override
    public List<MediaItem> getMediaItem(int start, int count, AbsGroupData group) {
        if (!(group instanceof LocalMediaAlbum.LocalGroupData)) {
            GalleryLog.d(TAG, "getMediaItem by group group data not LocalGroupData.");
            return new ArrayList<>(0);
        }
        SearchSession searchSession = DistributedSearchHelper.getInstance().getSearchSession();
        if (searchSession == null) {
            GalleryLog.d(TAG, "getMediaItem by group invalid search session!");
            return new ArrayList<>(0);
        }
        String dateMode = ((LocalMediaAlbum.LocalGroupData) group).getDateMode();
        String queryStr
                = TagSearchHistory.getInstance().getCurrentDeviceGroupQuery(dateMode);
        GalleryLog.d(TAG, "getMediaItem group query:" + queryStr);
        List<MediaItem> mediaItemList = new ArrayList<>(count);
        // Exclusive end of the requested range; with start 5 and count 45 it is 50, and the loop
        // searches (5,20), (25,20) and (45,5).
        int calExpectCount = count + start;
        for (int segmentStart = start; segmentStart < calExpectCount;) {
            int queryCount = segmentStart + 20 > calExpectCount ? calExpectCount - segmentStart : 20;
            GalleryLog.d(TAG, "segmentStart:" + segmentStart + " segmentCount:" + queryCount);
            List<IndexData> indexDataList = searchSession.search(queryStr, segmentStart, queryCount);
            // An empty segment adds nothing, but the loop still moves on to the next segment.
            if (!ListUtil.isEmpty(indexDataList)) {
                mediaItemList.addAll(getGalleryMediaItemList(indexDataList));
            }
            segmentStart += 20;
        }
        DistributedSearchHelper.getInstance().endSearch(searchSession);
        return mediaItemList;
    }
}
