package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.album.LocalMediaAlbum;
import com.android.gallery3d.data.utils.TimeGroupDbParameter;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.search.util.SearchData;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a search of the gallery, shown in day groups. The search text matches the title,
 * the file name and the description of the photos and videos. A new search is given with
 * setSearchData; the count and the groups are then loaded again on the next use.
 */
public class SearchResultTimeBucketAlbum extends GalleryMediaSetBase {
    private static final String TAG = LogTags.getAppTag("SearchResultTimeBucketAlbum");
    private static final String ORDER_BY = "showDateToken DESC, _id DESC";
    private static final String MATCH_CLAUSE =
            "(title LIKE ? OR _display_name LIKE ? OR description LIKE ?)";
    private static final String NOT_RECYCLED =
            "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
    private static final int MATCH_ARGS = 3;

    protected List<LocalMediaAlbum.LocalGroupData> mGroupDatas = new ArrayList<>();
    protected boolean mNeedGetGroupData = true;
    protected String mExcludeHiddenWhereClause = " 1 = 1 ";
    private final ChangeNotifier mNotifier;
    private String mQuery;
    private int mBaseOperation;

    public SearchResultTimeBucketAlbum(Path path, GalleryApp application) {
        super(path, nextVersionNumber(), application);
        mNotifier = new ChangeNotifier(this, new Uri[] {GalleryMedia.URI}, application);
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
     * Takes a new search; isReload loads its result at once.
     */
    public void setSearchData(SearchData searchData, boolean isReload) {
        mQuery = searchData == null ? null : searchData.getKeyWord();
        mNeedGetGroupData = true;
        mCachedCount = -1;
        mDataVersion = nextVersionNumber();
        if (isReload) {
            resetData();
        }
    }

    protected void refreshExcludeHiddenWhereClause() {
        mExcludeHiddenWhereClause = GalleryAlbum.getExcludeHiddenWhereClause();
    }

    /**
     * Loads the count and the groups of the current search together.
     */
    protected void resetData() {
        refreshExcludeHiddenWhereClause();
        mCachedCount = getQueryCount();
        mNeedGetGroupData = false;
    }

    private String getWhereClause() {
        return MATCH_CLAUSE + " AND " + mExcludeHiddenWhereClause + " AND " + NOT_RECYCLED;
    }

    private String[] getWhereArgs() {
        String pattern = "%" + mQuery + "%";
        String[] args = new String[MATCH_ARGS];
        for (int i = 0; i < MATCH_ARGS; i++) {
            args[i] = pattern;
        }
        return args;
    }

    /**
     * Counts the items of the current search and groups them by day; 0 without a search.
     */
    public int getQueryCount() {
        if (TextUtils.isEmpty(mQuery)) {
            mGroupDatas = new ArrayList<>();
            return 0;
        }
        mGroupDatas = getGroupData(mQuery);
        int count = 0;
        for (LocalMediaAlbum.LocalGroupData group : mGroupDatas) {
            count += group.getCount();
        }
        return count;
    }

    /**
     * The day groups of the items the text matches.
     */
    public ArrayList<LocalMediaAlbum.LocalGroupData> getGroupData(String query) {
        TimeGroupDbParameter param = new TimeGroupDbParameter();
        String mode = TimeBucketPageViewMode.DAY.getNormalizedDateFormat();
        param.setModeTimeColumn(mode);
        param.setCountColumn("COUNT(1)");
        param.setWhereClause(getWhereClause() + " ) GROUP BY (" + mode);
        param.setWhereArgs(getWhereArgs());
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
        ArrayList<MediaItem> list = new ArrayList<>();
        if (TextUtils.isEmpty(mQuery)) {
            return list;
        }
        return getMediaItem(start, count, getWhereClause(), getWhereArgs(),
                new OrderColumnItem(ORDER_BY, "showDateToken"));
    }

    /**
     * The items of one group of the result.
     */
    public List<MediaItem> getMediaItem(int start, int count, AbsGroupData group) {
        ArrayList<MediaItem> list = new ArrayList<>();
        if (group == null || TextUtils.isEmpty(mQuery)) {
            return list;
        }
        String[] args = getWhereArgs();
        String[] groupArgs = new String[args.length + 2];
        System.arraycopy(args, 0, groupArgs, 0, args.length);
        groupArgs[args.length] = String.valueOf(group.getStartDateTaken());
        groupArgs[args.length + 1] = String.valueOf(group.getEndDateTaken());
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
