package com.android.gallery3d.data.album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.data.TimeGroupAlbumHelper;
import com.android.gallery3d.data.utils.TimeGroupDbParameter;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.data.GroupAlbum;
import com.huawei.gallery.data.TimelineLatLongHelper;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.photos.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

/**
 * All photos and videos of the gallery in time order, grouped by day, month or year: the album of
 * the time line ("/gallery/album/timebucket", with "/month" and "/year" for the other modes).
 * Subclasses narrow it to a part of the gallery through getQueryClauseExtra, such as the photos
 * of one person.
 */
public class GalleryMediaTimegroupAlbum extends LocalMediaAlbum implements GroupAlbum {
    /**
     * While the user switches between modes, cloud changes are applied at most this often.
     */
    private static final long CLOUD_LIMIT_TIME = 3000L;
    private static final String TAG = LogTags.getAppTag("GalleryMediaTimegroupAlbum");
    private static final String ORDER_BY = "showDateToken DESC, _id DESC";
    private static final String LOCAL_CLAUSE = "(media_type = 1 OR media_type = 3)";
    private static final String AND = " AND ";
    private static final int BATCH_SIZE = 500;
    private static final int ID_BATCH = 500;
    private static final Uri[] WATCH_URIS = {GalleryMedia.URI, GalleryAlbum.URI};

    private static long sSwitchTime = 0;

    protected Uri[] mWatchUris;
    protected ArrayList<LocalGroupData> mGroupDatas = new ArrayList<>();
    protected String mWhereClause = LOCAL_CLAUSE;
    protected String[] mWhereClauseArgs;
    /**
     * Builds the clauses that pick the items of one time group; mQueryClauseGroup is its clause
     * for the current rows, with the start taken time and the group's time range as arguments.
     */
    protected TimelineLatLongHelper mTimeLineLatLongHelper =
            new TimelineLatLongHelper("showDateToken");
    protected String mQueryClauseGroup;
    protected String mOrderBy = ORDER_BY;
    private final TimeBucketPageViewMode mMode;
    private long mLastGroupDataVersion = -1;

    public GalleryMediaTimegroupAlbum(Path path, GalleryApp application) {
        this(path, application, TimeBucketPageViewMode.DAY);
    }

    public GalleryMediaTimegroupAlbum(Path path, GalleryApp application,
            TimeBucketPageViewMode mode) {
        super(path, nextVersionNumber(), application);
        mMode = mode;
        mWatchUris = WATCH_URIS;
        mNotifier = new ChangeNotifier(this, mWatchUris, application);
        initLocalClause();
    }

    /**
     * Marks that the user just switched the view mode.
     */
    public static void setSwitchTime() {
        sSwitchTime = System.currentTimeMillis();
    }

    /**
     * The time, in milliseconds, within which a cloud change counts as recent.
     */
    public static long getCloudLimitTime() {
        return CLOUD_LIMIT_TIME;
    }

    /**
     * Returns the items of the gallery rows with the given ids, in the order of the ids; an id
     * without row gives null at its place.
     */
    public static MediaItem[] getMediaItemById(GalleryApp app, ArrayList<Integer> ids) {
        MediaItem[] result = new MediaItem[ids.size()];
        HashMap<Integer, Integer> positions = new HashMap<>();
        for (int i = 0; i < ids.size(); i++) {
            positions.put(ids.get(i), i);
        }
        DataManager dataManager = app.getDataManager();
        ContentResolver resolver = app.getContentResolver();
        for (int from = 0; from < ids.size(); from += ID_BATCH) {
            List<Integer> batch = ids.subList(from, Math.min(ids.size(), from + ID_BATCH));
            String[] args = new String[batch.size()];
            StringBuilder where = new StringBuilder("_id IN (");
            for (int i = 0; i < args.length; i++) {
                args[i] = String.valueOf(batch.get(i));
                where.append(i == 0 ? "?" : ",?");
            }
            where.append(')');
            Cursor cursor = null;
            try {
                cursor = resolver.query(GalleryMedia.URI, getProjection(), where.toString(), args,
                        null);
                while (cursor != null && cursor.moveToNext()) {
                    Integer position = positions.get(cursor.getInt(0));
                    GalleryMediaItem item = loadOrUpdateItem(cursor, dataManager, app).orElse(null);
                    if (position != null) {
                        result[position] = item;
                    }
                }
            } catch (SecurityException e) {
                GalleryLog.noPermissionForMediaProviderLog(TAG);
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        return result;
    }

    /**
     * Sets the clause that picks the rows of the album: all photos and videos, narrowed by
     * getQueryClauseExtra.
     */
    protected void initLocalClause() {
        String extra = getQueryClauseExtra();
        mWhereClause = TextUtils.isEmpty(extra) ? LOCAL_CLAUSE : LOCAL_CLAUSE + AND + extra;
        mWhereClauseArgs = null;
        initGroupClause();
    }

    /**
     * The clause of an album of a category: only the rows getQueryClauseExtra picks.
     */
    protected void initLocalClauseForLocalCategory() {
        String extra = getQueryClauseExtra();
        mWhereClause = TextUtils.isEmpty(extra) ? LOCAL_CLAUSE : extra;
        mWhereClauseArgs = null;
        initGroupClause();
    }

    private void initGroupClause() {
        mTimeLineLatLongHelper.initWhereClause("(" + mWhereClause + ")",
                "(1 = 1" + getExpandWhereClause() + ")");
        mQueryClauseGroup = mTimeLineLatLongHelper.getQueryClauseGroup();
    }

    /**
     * A further condition on the rows; none for the whole time line.
     */
    public String getQueryClauseExtra() {
        return "";
    }

    public String getGroupId() {
        return "";
    }

    public String getRelationShipInfo() {
        return "";
    }

    /**
     * Stores the relationship of an album of a person; the time line has none to store.
     */
    public void setRelationInDb(String relationship, ContentResolver resolver) {
        GalleryLog.warning(TAG, "no relationship kept by " + mPath);
    }

    public TimeBucketPageViewMode getMode() {
        return mMode;
    }

    public String getWhereQueryClause() {
        return "(" + mWhereClause + getExpandWhereClause() + ")";
    }

    /**
     * The arguments of the where clause; an empty array when it takes none (TimeGroupDbParameter
     * takes no null).
     */
    public String[] getWhereQueryClauseArgs() {
        return mWhereClauseArgs == null ? new String[0] : mWhereClauseArgs.clone();
    }

    public String getOrderBy() {
        return ORDER_BY;
    }

    @Override
    public String getName() {
        return mApplication.getResources().getString(R.string.photos);
    }

    @Override
    public int getAlbumType() {
        return 0;
    }

    @Override
    public boolean isLeafAlbum() {
        return true;
    }

    @Override
    public int getMediaItemCount() {
        if (mCachedCount == -1) {
            int count = 0;
            Cursor cursor = null;
            try {
                cursor = mResolver.query(mBaseUri, COUNT_PROJECTION, getWhereQueryClause(),
                        getWhereQueryClauseArgs(), null);
                if (cursor != null && cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            } catch (SecurityException e) {
                GalleryLog.noPermissionForMediaProviderLog(TAG);
            } finally {
                Utils.closeSilently(cursor);
            }
            setMediaCount(count);
        }
        return mCachedCount;
    }

    @Override
    public int getTotalMediaItemCount() {
        return getMediaItemCount();
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        return getMediaItem(start, count, getWhereQueryClause(), getWhereQueryClauseArgs(),
                new OrderColumnItem(ORDER_BY, "showDateToken"));
    }

    /**
     * The items whose show date lies between startTime and endTime, both included, newest first.
     */
    @Override
    public List<MediaItem> getMediaItem(int start, int count, long startTime, long endTime) {
        ArrayList<MediaItem> list = new ArrayList<>();
        if (mQueryClauseGroup == null) {
            return list;
        }
        ArrayList<String> args = new ArrayList<>(Arrays.asList(mTimeLineLatLongHelper
                .getQueryClauseGroupArgs(mStartTakenTime, startTime, endTime)));
        if (mWhereClauseArgs != null) {
            args.addAll(Arrays.asList(mWhereClauseArgs));
        }
        Uri uri = decorateQueryExternalFileUri(mBaseUri, mOrderBy, start, count);
        DataManager dataManager = mApplication.getDataManager();
        Cursor cursor = null;
        try {
            cursor = mResolver.query(uri, getProjection(), mQueryClauseGroup,
                    args.toArray(new String[0]), mOrderBy);
            while (cursor != null && cursor.moveToNext()) {
                list.add(loadOrUpdateItem(cursor, dataManager, mApplication).orElse(null));
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        return list;
    }

    @Override
    public List<MediaItem> getMediaItem(int start, int count, int slotIndex,
            AbsGroupData groupData) {
        if (groupData == null) {
            return new ArrayList<>(0);
        }
        return getMediaItem(start, count, groupData.getStartDateTaken(),
                groupData.getEndDateTaken());
    }

    /**
     * The items at the positions of the cached ids; the paged query when the cache does not reach
     * that far.
     */
    public ArrayList<MediaItem> getMediaItemWithIdCache(int start, int count, List<String> ids) {
        return getMediaItem(start, count);
    }

    /**
     * Reloads the cache of item ids; the time line keeps none.
     */
    public List<String> updateIdCache() {
        return new ArrayList<>(0);
    }

    public boolean isSupportIdCache() {
        return false;
    }

    /**
     * The groups of the album in the given mode, newest first.
     */
    protected ArrayList<LocalGroupData> getGroupData(TimeBucketPageViewMode mode) {
        if (mode == null) {
            return new ArrayList<>();
        }
        TimeGroupDbParameter param = new TimeGroupDbParameter();
        param.setModeTimeColumn(mode.getNormalizedDateFormat());
        param.setCountColumn("COUNT(1)");
        param.setWhereClause(getWhereQueryClause() + " ) GROUP BY ("
                + mode.getNormalizedDateFormat());
        param.setWhereArgs(getWhereQueryClauseArgs());
        param.setOrderBy(ORDER_BY);
        ArrayList<LocalGroupData> groups =
                TimeGroupAlbumHelper.getGroupData(mResolver, mBaseUri, param, false);
        if (mode == TimeBucketPageViewMode.YEAR) {
            return new ArrayList<>(TimeGroupAlbumHelper.getGroupData(groups, mode));
        }
        return groups;
    }

    /**
     * The groups in the album's own mode, loaded again when the data changed.
     */
    public ArrayList<AbsGroupData> getGroupData() {
        if (mLastGroupDataVersion != mDataVersion) {
            mGroupDatas = getGroupData(mMode);
            mLastGroupDataVersion = mDataVersion;
        }
        return new ArrayList<>(mGroupDatas);
    }

    @Override
    public List<AbsGroupData> getGroupDataList() {
        return getGroupData();
    }

    @Override
    public Optional<AbsGroupData> getGroupDataByIndex(int index) {
        if (index < 0 || index >= mGroupDatas.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(mGroupDatas.get(index));
    }

    @Override
    public int getBatchSize() {
        return BATCH_SIZE;
    }

    @Override
    public void invalidateGroupData() {
        mLastGroupDataVersion = -1;
    }

    @Override
    public long reload() {
        return reload(mNotifier);
    }

    @Override
    protected boolean isDataDirty(ChangeNotifier notifier) {
        boolean dirty = super.isDataDirty(notifier) || mIsDataDirty;
        mIsDataDirty = false;
        if (dirty) {
            initLocalClause();
        }
        return dirty;
    }

    /**
     * Makes the next reload load again, as after a change of the content.
     */
    public void forceIsDataDirtyTrue() {
        mIsDataDirty = true;
    }

    /**
     * Takes the current state of the cloud sync switch, so that a change of it made while the
     * album was not shown counts as a change on the next reload.
     */
    public void resetCloudAutoUploadSwitchIfNeed() {
        boolean isOpen = PhotoShareUtils.isDataSyncOpen();
        if (isOpen != mIsCloudAutoUploadSwitchOpen
                && System.currentTimeMillis() - sSwitchTime > CLOUD_LIMIT_TIME) {
            mIsDataDirty = true;
        }
    }
}
