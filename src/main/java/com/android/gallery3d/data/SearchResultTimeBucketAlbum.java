package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.album.LocalMediaAlbum;
import com.android.gallery3d.data.utils.TimeGroupDbParameter;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.TagSearchHistory;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.data.GroupAlbum;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.SearchIndex;
import com.huawei.gallery.search.IndexSearchManager;
import com.huawei.gallery.search.util.SearchData;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.store.AlreadyClosedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * The result of a search of the gallery's index, shown in day groups. The search is the query of
 * the search data where the search data is to be used (setSearchData), else the chips and words of
 * the search screen (TagSearchHistory); its hits are the index's documents, shown from the
 * gallery's table without hidden and recycled items. A new search, or a change of the index (its
 * change notice, or the rows of t_search_index that the index service writes after each batch it
 * indexes) or of the table, loads the count and the groups again on the next use.
 */
public class SearchResultTimeBucketAlbum extends GalleryMediaSetBase implements GroupAlbum {
    private static final String TAG = LogTags.getAppTag("SearchResultTimeBucketAlbum");
    private static final String ORDER_BY = "showDateToken DESC, _id DESC";
    private static final String NOT_RECYCLED =
            "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";

    protected List<LocalMediaAlbum.LocalGroupData> mGroupDatas = new ArrayList<>();
    protected boolean mNeedGetGroupData = true;
    protected String mExcludeHiddenWhereClause = " 1 = 1 ";
    private final ChangeNotifier mNotifier;
    private String mQuery;
    private int mBaseOperation;
    private SearchData mSearchData;
    private boolean mIsUseSearchData;
    private String[] mHitIds = new String[0];

    public SearchResultTimeBucketAlbum(Path path, GalleryApp application) {
        super(path, nextVersionNumber(), application);
        mNotifier = new ChangeNotifier(this,
                new Uri[] {GalleryMedia.URI, ConstantUtils.RELOAD_URI_SEARCH_RESULT, SearchIndex.URI}, application);
        refreshExcludeHiddenWhereClause();
    }

    /**
     * query is the search text; gaudasQuery, the text of the same search in the form the search
     * service takes, is used when query is empty. baseOperation is the operation mask of the
     * result set.
     */
    public SearchResultTimeBucketAlbum(Path path, GalleryApp application, String query,
            String gaudasQuery, int baseOperation) {
        this(path, application);
        mQuery = TextUtils.isEmpty(query) ? gaudasQuery : query;
        mBaseOperation = baseOperation;
    }

    /**
     * Takes a new search: with isUseSearchData the search data's own query, else the search
     * screen's chips and words.
     */
    public void setSearchData(SearchData searchData, boolean isUseSearchData) {
        mSearchData = searchData;
        mIsUseSearchData = isUseSearchData;
        if (searchData != null && searchData.getCondition() != null) {
            mQuery = searchData.getKeyWord();
        }
        mNeedGetGroupData = true;
        mCachedCount = -1;
        mDataVersion = nextVersionNumber();
    }

    protected void refreshExcludeHiddenWhereClause() {
        mExcludeHiddenWhereClause = GalleryAlbum.getExcludeHiddenWhereClause();
    }

    /**
     * Loads the hits, the count and the groups of the current search together.
     */
    protected void resetData() {
        refreshExcludeHiddenWhereClause();
        mCachedCount = getQueryCount();
        mNeedGetGroupData = false;
    }

    private Optional<Query> getSearchQuery() {
        if (mIsUseSearchData) {
            return Optional.ofNullable(mSearchData == null ? null : mSearchData.getQuery());
        }
        return Optional.ofNullable(TagSearchHistory.getInstance().getTotalQuery());
    }

    /**
     * The gallery ids of the index's documents that the search finds.
     */
    private String[] searchHitIds() {
        Query query = getSearchQuery().orElse(null);
        if (query == null) {
            return new String[0];
        }
        IndexSearchManager searchManager = new IndexSearchManager();
        searchManager.open();
        IndexSearcher searcher = searchManager.getIndexSearcher();
        List<String> ids = new ArrayList<>();
        try {
            int total = searcher == null ? 0 : searcher.count(query);
            if (total > 0) {
                for (ScoreDoc hit : searcher.search(query, total).scoreDocs) {
                    ids.add(searcher.doc(hit.doc).get("id"));
                }
            }
        } catch (IOException | AlreadyClosedException e) {
            GalleryLog.w(TAG, "search the index failed: " + e.getMessage());
        } finally {
            searchManager.close();
        }
        return ids.toArray(new String[0]);
    }

    private String getWhereClause() {
        String[] marks = new String[mHitIds.length];
        Arrays.fill(marks, "?");
        return "_id IN (" + String.join(",", marks) + ") AND " + mExcludeHiddenWhereClause + " AND "
                + NOT_RECYCLED;
    }

    /**
     * Searches the index, counts the hits that the gallery shows and groups them by day; 0 without
     * a search or a hit.
     */
    public int getQueryCount() {
        mHitIds = searchHitIds();
        if (mHitIds.length == 0) {
            mCachedCount = 0;
            mGroupDatas = new ArrayList<>();
            return 0;
        }
        mCachedCount = 0;
        try (Cursor cursor = mResolver.query(mBaseUri, new String[] {"_id"}, getWhereClause(), mHitIds, null)) {
            mCachedCount = cursor == null ? 0 : cursor.getCount();
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        }
        mGroupDatas = getGroupData(mQuery);
        return mCachedCount;
    }

    /**
     * The day groups of the current hits (query, the search text, names the result).
     */
    public ArrayList<LocalMediaAlbum.LocalGroupData> getGroupData(String query) {
        TimeGroupDbParameter param = new TimeGroupDbParameter();
        String mode = TimeBucketPageViewMode.DAY.getNormalizedDateFormat();
        param.setModeTimeColumn(mode);
        param.setCountColumn("COUNT(1)");
        param.setWhereClause(getWhereClause() + " ) GROUP BY (" + mode);
        param.setWhereArgs(mHitIds);
        param.setOrderBy(ORDER_BY);
        return TimeGroupAlbumHelper.getGroupData(mResolver, mBaseUri, param, false);
    }

    @Override
    public String getName() {
        return mQuery == null ? "" : mQuery;
    }

    @Override
    public long getSupportedOperations() {
        return mBaseOperation;
    }

    @Override
    public int getMediaItemCount() {
        if (mNeedGetGroupData || mCachedCount == -1) {
            resetData();
        }
        return mCachedCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        if (mHitIds.length == 0) {
            return new ArrayList<>();
        }
        return getMediaItem(start, count, getWhereClause(), mHitIds,
                new OrderColumnItem(ORDER_BY, "showDateToken"));
    }

    /**
     * The items of one group of the result.
     */
    public List<MediaItem> getMediaItem(int start, int count, AbsGroupData group) {
        if (group == null) {
            return new ArrayList<>();
        }
        return getMediaItem(start, count, group.getStartDateTaken(), group.getEndDateTaken());
    }

    @Override
    public List<MediaItem> getMediaItem(int start, int count, int slotIndex, AbsGroupData groupData) {
        return getMediaItem(start, count, groupData);
    }

    @Override
    public List<MediaItem> getMediaItem(int start, int count, long startTime, long endTime) {
        ArrayList<MediaItem> list = new ArrayList<>();
        if (mHitIds.length == 0) {
            return list;
        }
        String[] groupArgs = Arrays.copyOf(mHitIds, mHitIds.length + 2);
        groupArgs[mHitIds.length] = String.valueOf(startTime);
        groupArgs[mHitIds.length + 1] = String.valueOf(endTime);
        Uri uri = decorateQueryExternalFileUri(mBaseUri, ORDER_BY, start, count);
        Cursor cursor = null;
        try {
            cursor = mResolver.query(uri, getProjection(), getWhereClause()
                    + " AND showDateToken >= ? AND showDateToken <= ?", groupArgs, ORDER_BY);
            while (cursor != null && cursor.moveToNext()) {
                list.add(loadOrUpdateItem(cursor, mApplication.getDataManager(), mApplication)
                        .orElse(null));
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        return list;
    }

    /**
     * The groups of the current result.
     */
    public ArrayList<AbsGroupData> getGroupData() {
        if (mNeedGetGroupData) {
            resetData();
        }
        return new ArrayList<>(mGroupDatas);
    }

    @Override
    public List<AbsGroupData> getGroupDataList() {
        return getGroupData();
    }

    @Override
    public Optional<AbsGroupData> getGroupDataByIndex(int index) {
        List<LocalMediaAlbum.LocalGroupData> groups = mGroupDatas;
        return index >= 0 && index < groups.size() ? Optional.ofNullable(groups.get(index)) : Optional.empty();
    }

    @Override
    public int getBatchSize() {
        return 500;
    }

    @Override
    public void invalidateGroupData() {
        mNeedGetGroupData = true;
    }

    @Override
    public long reload() {
        long version = reload(mNotifier);
        if (mCachedCount == -1) {
            mNeedGetGroupData = true;
        }
        return version;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }
}
