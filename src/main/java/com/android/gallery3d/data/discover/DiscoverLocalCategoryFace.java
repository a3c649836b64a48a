/*
 * Presents one face group as a people album: a media row belongs to it when its hash appears in
 * merge_face under a tag_id whose merge_tag row has this group_tag. Counts, day groups and paged
 * item lists all come from provider queries keyed by mGroupId, and rows are turned into face items
 * whose paths encode group, tag, hash and face id. Cover choice tries a user-chosen cover, then
 * the set cover path, then a stored cover, then the best-scored face. The list queries also set a
 * flag telling callers when rows came only from the merge-tag fallback. Renaming updates the album
 * row, the search status and each member's rating.
 */
package com.android.gallery3d.data.discover;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GalleryMediaItemUtils;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.data.TimeGroupAlbumHelper;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.data.album.LocalMediaAlbum;
import com.android.gallery3d.data.datainterface.ClusterGroup;
import com.android.gallery3d.data.datainterface.IFaceItem;
import com.android.gallery3d.data.image.FaceImage;
import com.android.gallery3d.data.utils.TimeGroupDbParameter;
import com.android.gallery3d.data.video.FaceVideo;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.media.ComprehensiveRatingHelper;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.LocalClassifyTableOperateHelper;
import com.huawei.gallery.photoshare.classify.GalleryFaceState;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.util.DataUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Also acts as a ClusterGroup, so the name, relationship and cover setters here keep state that
 * later queries and views read back.
 */
public class DiscoverLocalCategoryFace extends GalleryMediaTimegroupAlbum implements ClusterGroup {
    private static final String AND_CONJ = " AND ";

    /**
     * Log tag built by the local-classify tag helper so these messages share that category.
     */
    private static final String TAG = LogTags.getLocalClassifyTag("DiscoverLocalCategoryFace");

    /**
     * Provider endpoint that returns one row per distinct hash; getGroupData uses it to build the
     * day groups.
     */
    private static final Uri DISTINCT_HASH_URI = GalleryProvider.BASE_URI.buildUpon()
            .appendPath("portrait_distinct_media").build();

    /**
     * Endpoint for paged items; its query takes the group id twice, then offset and limit, after
     * the where-clause arguments.
     */
    private static final Uri QUERY_PEOPLE_ALBUM_ITEMS_URI = Uri.withAppendedPath(
            GalleryProvider.BASE_URI, "query_people_album_media_item");

    /**
     * Endpoint used when the normal item query is empty while only merge faces are syncing; it
     * takes just the group id.
     */
    private static final Uri QUERY_PEOPLE_ALBUM_ITEMS_WITH_TAG_URI = Uri.withAppendedPath(
            GalleryProvider.BASE_URI, "query_people_album_media_item_with_tag");

    private static final Uri QUERY_PEOPLE_TIME_BUCKET_ITEMS_URI = Uri.withAppendedPath(
            GalleryProvider.BASE_URI, "query_people_time_bucket_media_item");

    /**
     * Gallery join projection copied once and shared by every id-cache query.
     */
    private static final String[] GALLERY_JOIN_PROJECTION = GalleryMediaItemUtils.copyGalleryMediaJoinProjection();
    /**
     * Group tag that keys every query; the constructor strips any third-party suffix before
     * storing it.
     */
    private String mGroupId;
    /**
     * Never null: setName turns null or empty input into "".
     */
    private String mName = "";

    /**
     * Cover set from outside; a change bumps the data version so views reload the cover.
     */
    private Path mCoverPath = null;
    /**
     * Only stored and handed back as a string by getCoverPathCached; it plays no part in cover
     * lookup here.
     */
    private Path mCacheCoverPath = null;
    private String mRelationShip;
    /**
     * Value before the first rename; rename reads it, passes it on to the database rename, and
     * then clears it.
     */
    private boolean mIsNameEmpty;
    /**
     * True when the group id carried the "from-video-edit" suffix; items are then loaded through
     * loadOrUpdateItem, not built as face paths.
     */
    private boolean mIsFromThirdParty = false;
    /**
     * Written by each call to the two paged list queries: true only when rows came from the
     * merge-tag fallback endpoint.
     */
    private boolean isInfoCanOnlyGetFromMergeTag = false;

    /**
     * Builds the base projection plus one max_score column, so the cover query returns the row
     * with the highest score. The score is face area plus beauty*1000 plus is_cover*10000; for
     * example, scale 0.5 by 0.4 with beauty 0.8 and is_cover 1 gives 0.2 + 800 + 10000 = 10800.2,
     * so a row flagged as cover outranks unflagged rows whose beauty_score is below 10.
     */
    private static String[] copyMaxScaleFaceProjection() {
        List<String> temp = new ArrayList<String>(1);
        String[] columnProjection = getProjection();
        int len = columnProjection.length;

        for (int i = 0; i < len; i++) {
            temp.add(columnProjection[i]);
        }
        temp.add("MAX(t.scale_width * t.scale_height " +
                "+ t.beauty_score * 1000 " + "+ t.is_cover * 10000) max_score ");
        return temp.toArray(new String[temp.size()]);
    }

    /**
     * The watch URIs must be set before the ChangeNotifier is built, because the notifier
     * subscribes to them. Example: "g12from-video-edit" becomes group id "g12" with
     * mIsFromThirdParty true, while "g12" is kept as is with the flag false.
     */
    public DiscoverLocalCategoryFace(Path path, GalleryApp application, String groupId) {
        super(path, application);

        mWatchUris = getWatchUris();
        mNotifier = new ChangeNotifier(this, mWatchUris, application);
        try {
            if (groupId.endsWith("from-video-edit")) {
                mIsFromThirdParty = true;
                groupId = groupId.substring(0, groupId.indexOf("from-video-edit"));
            } else {
                mIsFromThirdParty = false;
            }
        } catch (StringIndexOutOfBoundsException e) {
            GalleryLog.error(TAG, "parse is from thirdparty fail " + groupId);
        }
        mGroupId = groupId;
    }

    public void setIsNameEmpty(boolean isNameEmpty) {
        this.mIsNameEmpty = isNameEmpty;
    }

    private Uri[] getWatchUris() {
        return new Uri[] {
                GalleryFace.URI, GalleryMedia.URI, GalleryFaceAlbum.URI,
                DataUtils.EXTERNAL_FILE_URI, ConstantUtils.RELOAD_DISCOVER_COVER, GalleryAlbum.URI
        };
    }

    /**
     * Returns the membership condition with the group id inlined in place of the placeholder, for
     * callers that cannot pass selection arguments.
     */
    @Override
    public String getQueryClauseExtra() {
        String faceRelation = "hash IN (SELECT hash FROM merge_face WHERE tag_id IN "
                + "( SELECT tag_id FROM merge_tag WHERE group_tag=?))";
        // the group id is inlined as a quoted literal, so embedded quotes are doubled
        return faceRelation.replace("?", "\"" + String.valueOf(mGroupId).replace("\"", "\"\"") + "\"");
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getGroupId() {
        return mGroupId;
    }

    @Override
    public void setName(String name) {
        if (TextUtils.isEmpty(name)) {
            mName = "";
        } else {
            mName = name;
        }
    }

    /**
     * Unnamed groups show the resource's rename prompt instead of an empty title.
     */
    @Override
    public String getAblumName() {
        if (TextUtils.isEmpty(mName)) {
            return mApplication.getResources().getString(R.string.portrait_album_rename);
        } else {
            return getName();
        }
    }

    @Override
    public int getAlbumType() {
        return 11;
    }

    public void setRelationShip(String relationship) {
        mRelationShip = relationship;
    }

    /**
     * Writes the relationship to the face album row matched by group_tag; a named group also gets
     * dirty = 2, while an unnamed one keeps its dirty value.
     */
    @Override
    public void setRelationInDb(String relationship, ContentResolver resolver) {
        mRelationShip = relationship;
        ContentValues values = new ContentValues();
        values.put("relationship", mRelationShip);
        if (!TextUtils.isEmpty(mName)) {
            values.put("dirty", Integer.valueOf(2));
        }
        GalleryDatabaseUtils.update(resolver, GalleryFaceAlbum.URI, values,
                "group_tag = ?", new String[]{mGroupId});
    }

    @Override
    public String getRelationShipInfo() {
        if (TextUtils.isEmpty(mRelationShip)) {
            return "";
        }
        return mRelationShip;
    }

    /**
     * Compares by reference, so only a different Path instance (including null versus non-null)
     * bumps the data version.
     */
    public void setCoverPath(Path path) {
        if (mCoverPath != path) {
            mDataVersion = nextVersionNumber();
        }
        mCoverPath = path;
    }

    public void setCoverPathCached(Path path) {
        mCacheCoverPath = path;
    }

    public String getCoverPathCached() {
        return (mCacheCoverPath == null) ? "" : mCacheCoverPath.toString();
    }

    /**
     * -1 means "not counted yet" and makes the count methods query again; 0 and -1 leave the data
     * version alone, so only a real count forces views to reload.
     */
    public void setAlbumCount(int count) {
        if (count != 0 && count != -1) {
            mDataVersion = nextVersionNumber();
        }
        mCachedCount = count;
    }

    /**
     * Counts distinct hashes among all face rows of the group, without the gallery filter. The
     * result goes into mCachedCount, which getMediaItemCount also reads, so whichever count method
     * runs first fills the cache for both. If the query yields no row, the cache stays -1 and -1
     * is returned.
     */
    @Override
    public int getTotalMediaItemCount() {
        Cursor cursor = null;
        if (mCachedCount == -1) {
            try {
                // A null group would bind a null selection argument, so 0 is returned before any
                // query runs.
                if (mGroupId == null) {
                    GalleryLog.warning(TAG, "getTotalMediaItemCount groupId is null");
                    return 0;
                }
                String groupTagSelection = "hash IN (SELECT hash FROM merge_face WHERE tag_id IN "
                        + "( SELECT tag_id FROM merge_tag WHERE group_tag=?))";
                cursor = mResolver.query(GalleryFace.URI, new String[]{"count(distinct hash)"}, groupTagSelection,
                        new String[]{mGroupId}, null);
                if (cursor == null) {
                    GalleryLog.warning(TAG, "query fail");
                    return 0;
                }
                if (cursor.moveToNext()) {
                    mCachedCount = cursor.getInt(0);
                }
            } catch (SQLiteException ex) {
                GalleryLog.warning(TAG, "getTotalMediaItemCount SQLiteException ," + "mGroupId = " + mGroupId);
                return 0;
            } finally {
                Utils.closeSilently(cursor);
            }

            GalleryLog.warnToDfs("PEOPLE_ALBUM", TAG,
                    "getTotalMediaItemCount mGroupId = " + mGroupId + " ,count = " + mCachedCount);
        }
        return mCachedCount;
    }

    /**
     * Same -1 cache as getTotalMediaItemCount, but it counts gallery_media rows that pass the
     * gallery filter. It forces the hash index, since the membership test is "hash IN (...)". On a
     * SQLiteException it returns 0 and leaves the cache unset, so the next call tries again.
     */
    @Override
    public int getMediaItemCount() {
        Cursor cursor = null;
        if (mCachedCount == -1) {
            try {
                String portraitAndGallerySelection = "hash IN (SELECT hash FROM merge_face WHERE tag_id IN "
                        + "( SELECT tag_id FROM merge_tag WHERE group_tag=?)) AND "
                        + LocalClassifyTableOperateHelper.getGalleryFilterClause();
                cursor = mResolver.query(GalleryMedia.URI
                        .buildUpon().appendQueryParameter("force_index", "gallery_media_hash_index").build(),
                        new String[]{"count(distinct hash)"}, portraitAndGallerySelection,
                        new String[]{mGroupId}, null);
                if (cursor == null) {
                    GalleryLog.warning(TAG, "query fail");
                    return 0;
                }
                if (cursor.moveToNext()) {
                    mCachedCount = cursor.getInt(0);
                }
            } catch (SQLiteException ex) {
                GalleryLog.warning(TAG, "getMediaItemCount SQLiteException, " + "mGroupId = " + mGroupId);
                return 0;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        GalleryLog.warnToDfs("PEOPLE_ALBUM", TAG,
                "getMediaItemCount mGroupId = " + mGroupId + " ,count = " + mCachedCount);
        return mCachedCount;
    }

    /**
     * Groups the group's distinct media by the mode's date format. The selection ends in " ) GROUP
     * BY (" because the provider wraps the selection in parentheses, giving "(filter ) GROUP BY
     * (format)". A null mode returns an empty list, and the trace section is closed on both paths.
     */
    @Override
    protected ArrayList<LocalMediaAlbum.LocalGroupData> getGroupData(TimeBucketPageViewMode mode) {
        TraceControllerUtils.beginSection("getLocalGroupDatas");
        if (mode == null) {
            TraceControllerUtils.endSection();
            return new ArrayList<LocalMediaAlbum.LocalGroupData>();
        }
        String selection = LocalClassifyTableOperateHelper.getGalleryFilterClause();
        selection += " ) GROUP BY (" + mode.getNormalizedDateFormat();
        TimeGroupDbParameter param = new TimeGroupDbParameter();
        param.setModeTimeColumn(mode.getNormalizedDateFormat());
        param.setCountColumn("COUNT(distinct hash)");
        param.setWhereClause(selection);
        param.setWhereArgs(new String[]{mGroupId});
        param.setOrderBy("showDateToken DESC, _id DESC");
        ArrayList<LocalMediaAlbum.LocalGroupData> result = TimeGroupAlbumHelper.getGroupData(mResolver,
                DISTINCT_HASH_URI, param, false);
        TraceControllerUtils.endSection();
        return result;
    }

    /**
     * Always groups by day, and stores the groups in mGroupDatas before copying them into the
     * returned list.
     */
    @Override
    public List<AbsGroupData> getGroupDataList() {
        List<AbsGroupData> resultList = new ArrayList<>(1);
        long start = System.currentTimeMillis();
        mGroupDatas = getGroupData(TimeBucketPageViewMode.DAY);
        resultList.addAll(mGroupDatas);
        GalleryLog.debug(TAG, "getGroupData time(ms):" + (System.currentTimeMillis() - start));
        GalleryLog.debugToDfs(
                "PEOPLE_ALBUM", TAG, "getGroupData size is:" + mGroupDatas.size());
        return resultList;
    }

    /**
     * Any group that is not a LocalGroupData yields an empty list; otherwise the group's start and
     * end date tokens limit the query.
     */
    @Override
    public List<MediaItem> getMediaItem(int start, int count, int tabPos,
                                AbsGroupData group) {
        if (!(group instanceof LocalMediaAlbum.LocalGroupData)) return new ArrayList<>(0);
        LocalMediaAlbum.LocalGroupData data = (LocalMediaAlbum.LocalGroupData) group;
        return getMediaItem(start, count, data.getStartDateTaken(), data.getEndDateTaken());
    }

    /**
     * The where clause closes the provider's inner subquery with "))", joins it on hash and groups
     * by hash, so each photo appears once even with several faces. The arguments must stay in the
     * order group, group, offset, limit. The newest items come first, by showDateToken and then
     * _id.
     */
    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        long start1 = System.currentTimeMillis();
        DataManager dataManager = mApplication.getDataManager();
        ArrayList<MediaItem> result = new ArrayList<MediaItem>(10);

        Cursor cursor = null;
        try {
            String whereClause = LocalClassifyTableOperateHelper.getGalleryFilterClause();
            whereClause += ")) y ON (y.hash = t.inner_hash )" +
                    " GROUP BY (hash";
            cursor = mResolver.query(QUERY_PEOPLE_ALBUM_ITEMS_URI, getMaxShowDatetokenProjection(),
                    whereClause, new String[]{mGroupId, mGroupId, String.valueOf(start), String.valueOf(count)},
                    "showDateToken DESC, _id DESC");
            // When the normal query is empty and only merge faces are syncing, the merge-tag
            // endpoint is tried instead. Its rows set the flag so each item's data version is
            // bumped, and views then redraw items that are later filled from the normal tables.
            if (cursor == null || cursor.getCount() == 0) {
                if (GalleryFaceState.getInstance().isOnlyMergeFaceSyncing()) {
                    Utils.closeSilently(cursor);
                    cursor = mResolver.query(QUERY_PEOPLE_ALBUM_ITEMS_WITH_TAG_URI, getMaxShowDatetokenProjection(),
                            null,
                            new String[]{mGroupId}, null);
                }
                if (cursor == null || cursor.getCount() == 0) {
                    isInfoCanOnlyGetFromMergeTag = false;
                    printExcuteInfo(start1, "getMediaItem");
                    return result;
                }
                // data can only get from merge tag, need update
                isInfoCanOnlyGetFromMergeTag = true;
            } else {
                isInfoCanOnlyGetFromMergeTag = false;
            }
            while (cursor.moveToNext()) {
                if (mIsFromThirdParty) {
                    MediaItem item = loadOrUpdateItem(cursor, dataManager, mApplication).orElse(null);
                    result.add(item);
                } else {
                    // A media_type of 1 marks an image; every other value is built as a face
                    // video.
                    boolean isImage = cursor.getInt(cursor.getColumnIndex("media_type")) == 1;
                    MediaItem item = loadOrUpdateFaceItem(cursor, dataManager,
                            mApplication, isImage);
                    if (isInfoCanOnlyGetFromMergeTag) {
                        item.updateDataVersion();
                    }
                    result.add(item);
                }
            }
        } catch (SecurityException ex) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        printExcuteInfo(start1, "getMediaItem");
        GalleryLog.debugToDfs(
                "PEOPLE_ALBUM", TAG, "getMediaItem size is:" + result.size());
        return result;
    }

    /**
     * Returns the first row of the merge-tag endpoint as a face item, or empty when there is no
     * row. The try-with-resources closes the cursor on every path.
     */
    public Optional<MediaItem> getMarkMediaItem() {
        try (Cursor cursor = mResolver.query(QUERY_PEOPLE_ALBUM_ITEMS_WITH_TAG_URI,
                getMaxShowDatetokenProjection(),
                null,
                new String[]{mGroupId}, null)) {
            if (cursor != null && cursor.moveToNext()) {
                boolean isImage = cursor.getInt(cursor.getColumnIndex("media_type")) == 1;
                return Optional.ofNullable(
                        loadOrUpdateFaceItem(cursor, mApplication.getDataManager(), mApplication, isImage));
            }
        }
        return Optional.empty();
    }

    public boolean isInfoOnlyGetFromMergeTag() {
        return isInfoCanOnlyGetFromMergeTag;
    }

    /**
     * Pages through one date-token range. The helper's arguments fill the three showDateToken
     * placeholders, so the group id is put twice at the front and offset and limit at the back.
     * With helper args [a, b, c], start 0 and count 20, the array is [g, g, a, b, c, 0, 20].
     * Returns empty when mQueryClauseGroup has not been set.
     */
    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, long tokenStart, long tokenend) {
        long start1 = System.currentTimeMillis();

        ArrayList<MediaItem> list = new ArrayList<MediaItem>(10);
        if (mQueryClauseGroup == null) {
            return list;
        }
        DataManager dataManager = mApplication.getDataManager();

        List<String> argsList = new ArrayList<String>(Arrays.asList(
                mTimeLineLatLongHelper.getQueryClauseGroupArgs(mStartTakenTime, tokenStart, tokenend)));
        argsList.add(0, mGroupId);
        argsList.add(1, mGroupId);
        argsList.add(String.valueOf(start));
        argsList.add(String.valueOf(count));

        String[] argsArray = new String[argsList.size()];
        argsList.toArray(argsArray);

        Cursor cursor = null;
        try {
            String whereClause = "showDateToken > ? AND showDateToken >= ? AND showDateToken <= ?"
                    + AND_CONJ + LocalClassifyTableOperateHelper.getGalleryFilterClause()
                    + ")) y ON (y.hash = t.inner_hash )" +
                    " GROUP BY (hash";
            cursor = mResolver.query(QUERY_PEOPLE_ALBUM_ITEMS_URI, getMaxShowDatetokenProjection(),
                    whereClause, argsArray, mOrderBy);
            if (cursor == null) {
                GalleryLog.warning(TAG, "gallery media query fail: " + QUERY_PEOPLE_ALBUM_ITEMS_URI);
                return list;
            }
            while (cursor.moveToNext()) {
                boolean isImage = cursor.getInt(cursor.getColumnIndex("media_type")) == 1;
                MediaItem item = loadOrUpdateFaceItem(cursor, dataManager, mApplication, isImage);
                list.add(item);
            }
        } catch (SecurityException ex) {
            GalleryLog.warning(TAG, "No permission to query gallery media!");
            return list;
        } finally {
            Utils.closeSilently(cursor);
        }
        GalleryLog.debug(TAG, "getGroupMediaItem time(ms):" + (System.currentTimeMillis() - start1));
        return list;
    }

    /**
     * Builds or reuses the item at path group/tag/hash/faceId under the image or video root. The
     * hash comes from cursor column 22, so any projection passed in must keep hash at that
     * position. A cached item that is both IFaceItem and MediaItem is refreshed in place from the
     * row, so views that hold it stay valid. Any other cached object is logged and replaced.
     */
    private MediaItem loadOrUpdateFaceItem(Cursor cursor, DataManager dataManager,
                                           GalleryApp application, boolean isImage) {

        String hash = cursor.getString(22);
        String tagId = cursor.getString(cursor.getColumnIndex("tag_id"));
        int faceId = cursor.getInt(cursor.getColumnIndex("face_id"));
        Path portraitItemPath = isImage ? FaceImage.FACE_IMAGE
                : FaceVideo.FACE_VIDEO;

        Path path = portraitItemPath.getChild(mGroupId).getChild(tagId).
                getChild(hash).getChild(faceId);
        // Locking on the Path lets threads that obtain the same Path instance perform the check
        // and the creation one at a time, so one item is created per path.
        synchronized (path) {
            MediaObject oldObject = dataManager.peekMediaObject(path).orElse(null);

            if (oldObject instanceof IFaceItem && oldObject instanceof MediaItem) {
                ((IFaceItem) oldObject).updateContent(cursor, mGroupId, tagId, faceId);
                return (MediaItem) oldObject;
            }

            if (oldObject != null) {
                GalleryLog.debug(TAG, "loadOrUpdateFaceItem() ret class is: " + oldObject.getClass());
            }

            if (isImage) {
                String groupedID = mGroupId;
                String[] groupedIdWithTagID = new String[]{groupedID, tagId};
                return new FaceImage(path, application, groupedIdWithTagID, cursor, false);
            } else {
                return new FaceVideo(path, application, mGroupId, tagId, cursor);
            }
        }
    }

    /**
     * Cover order: the user-chosen cover mapped to a face-cover path, then mCoverPath, then the
     * edited cover stored in the database, and finally the best default. A cover that is in the
     * recycle bin is always replaced by a default. A cover that needs reacquiring is replaced only
     * after the first face sync is done. In both cases the old item is passed in as the fallback.
     */
    @Override
    public Optional<MediaItem> getCoverMediaItem() {
        Path coverPath = getChooseCoverPath(
                GalleryUtils.getChooseCoverPath(mGroupId, mApplication.getAndroidContext()));
        if (coverPath == null) {
            coverPath = mCoverPath;
        }
        if (coverPath == null) {
            coverPath = GalleryFaceUtils.getEditPortraitCoverInDatabase(mResolver, mGroupId).orElse(null);
        }

        DataManager dataManager = mApplication.getDataManager();
        MediaItem mediaItem = (coverPath != null) ?
                getCoverMediaItem(dataManager, coverPath) : getDefaultCover(dataManager, null);
        if (mediaItem == null) {
            GalleryLog.warning(TAG,
                    "getCoverMediaItem is null, FaceSet Name " + getName() + ", set Path " + mPath.toString());
            return Optional.empty();
        }
        boolean isFaceSyncDone = GalleryFaceState.isFirstFaceSyncDone();
        return Optional.ofNullable((RecycleUtils.isRecycleItem(mediaItem)
                || (isNeedReacquireCoverObject(mediaItem) && isFaceSyncDone) ?
                getDefaultCover(dataManager, mediaItem) : mediaItem));
    }

    /**
     * Tries the best-scored face first and then the newest item. An image is turned into its
     * face-cover item and stored as the edited cover. A video is used as it is. If neither query
     * yields an item, the given fallback is returned, which may be null.
     */
    private MediaItem getDefaultCover(DataManager dataManager, MediaItem defaultCover) {
        MediaItem recycleItem = defaultCover;
        List<MediaItem> faceImages = queryCoverMediaItem();
        if (faceImages.isEmpty()) {
            faceImages = getMediaItem(0, 1);
        }
        if (faceImages.size() > 0) {
            MediaItem currentCover = faceImages.get(0);
            if (currentCover instanceof FaceImage) {
                recycleItem = getFaceCoverByFaceImage(dataManager, (FaceImage) currentCover).orElse(null);
                GalleryFaceUtils.setEditPortraitCoverInDatabase(mResolver, mGroupId, recycleItem);
            } else if (faceImages.get(0) instanceof GalleryVideo) {
                recycleItem = faceImages.get(0);
            } else {
                GalleryLog.warning(TAG, "cover instance not found");
            }
        }
        return recycleItem;
    }

    /**
     * Takes the last four path segments (group, tag, hash and face id, as loadOrUpdateFaceItem
     * builds them) and rebuilds them under FACE_COVER. For example, FACE_IMAGE/g1/t7/abc/3 becomes
     * FACE_COVER/g1/t7/abc/3. Returns empty if that path does not resolve to a FaceImage.
     */
    private Optional<MediaItem> getFaceCoverByFaceImage(DataManager dataManager, FaceImage faceItem) {
        Path portraitAbumPath = faceItem.getPath();
        String localityPlace = portraitAbumPath.getSuffix();
        String localityState = portraitAbumPath.getParent().getSuffix();
        String localityAddress = portraitAbumPath.getParent().getParent().getSuffix();
        String groupIDPath = portraitAbumPath.getParent().getParent().getParent().getSuffix();

        Path imgPath = FaceImage.FACE_COVER.getChild(groupIDPath)
                .getChild(localityAddress)
                .getChild(localityState)
                .getChild(localityPlace);

        MediaObject mediaItem = dataManager.getMediaObject(imgPath).orElse(null);
        if (mediaItem instanceof FaceImage) {
            return Optional.of(((FaceImage) mediaItem));
        }
        GalleryLog.warning(TAG, "instanceof fail ");
        return Optional.empty();
    }

    /**
     * An empty stored string falls back to mCoverPath. Otherwise the stored path's last four
     * segments are moved under FACE_COVER, as in getFaceCoverByFaceImage, so the stored value must
     * have at least four segments below its root.
     */
    private Path getChooseCoverPath(String pathString) {
        if (TextUtils.isEmpty(pathString)) {
            return mCoverPath;
        } else {
            Path coverPath = Path.fromString(pathString);
            String localityPlace = coverPath.getSuffix();
            String localityState = coverPath.getParent().getSuffix();
            String localityAddress = coverPath.getParent().getParent().getSuffix();
            String groupIDPath = coverPath.getParent().getParent().getParent().getSuffix();

            return FaceImage.FACE_COVER.getChild(groupIDPath)
                    .getChild(localityAddress)
                    .getChild(localityState)
                    .getChild(localityPlace);
        }
    }

    /**
     * Asks for one row (offset 0, limit 1). With no GROUP BY, the MAX(...) max_score column
     * collapses the group's rows into a single row.
     */
    private ArrayList<MediaItem> queryCoverMediaItem() {
        TraceControllerUtils.traceBegin("DiscoverLocalCategoryFace.queryCoverMediaItem");
        DataManager dataManager = mApplication.getDataManager();

        final String[] projection = copyMaxScaleFaceProjection();
        // This limit URI only appears in the failure log; the query itself takes offset and limit
        // through the arguments.
        Uri uri = mBaseUri.buildUpon().appendQueryParameter("limit", "0,1").build();
        ArrayList<MediaItem> result = new ArrayList<MediaItem>(10);
        Cursor cursor = null;
        try {
            String whereClause = LocalClassifyTableOperateHelper.getGalleryFilterClause();
            whereClause += ")) y ON (y.hash = t.inner_hash ";
            cursor = mResolver.query(QUERY_PEOPLE_ALBUM_ITEMS_URI, projection, whereClause,
                    new String[]{mGroupId, mGroupId, String.valueOf(0), String.valueOf(1)}, null);
            if (cursor == null) {
                GalleryLog.warning(TAG, "queryCoverMediaItem fail: " + uri + " whereClause = " + whereClause);
                return result;
            }

            while (cursor.moveToNext()) {
                MediaItem item;
                boolean isImage =
                        cursor.getInt(cursor.getColumnIndex("media_type")) == 1;
                if (isImage) {
                    float scaleWidth = cursor.getFloat(cursor.getColumnIndex("scale_width"));
                    float scaleHeight = cursor.getFloat(cursor.getColumnIndex("scale_height"));
                    // An image whose scaled face size is rejected by isUglyFaceCover gives null.
                    // That ends the loop with the list empty, so getDefaultCover falls back to the
                    // newest item.
                    item = !GalleryFaceUtils.isUglyFaceCover(scaleWidth, scaleHeight) ? loadOrUpdateFaceItem(cursor,
                            dataManager, mApplication, true) : null;
                } else {
                    item = loadOrUpdateFaceItem(cursor, dataManager, mApplication, false);
                }
                if (item != null) {
                    result.add(item);
                } else {
                    break;
                }
            }
        } catch (SecurityException ex) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            // The trace is closed in finally so it is ended on the early return and on the
            // exception path as well.
            TraceControllerUtils.traceEnd();
            Utils.closeSilently(cursor);
        }
        return result;
    }

    /**
     * mIsNameEmpty is read before the rename and cleared only after renameFaceAlbum, because the
     * database rename is passed the flag as it stood before the first naming. Always returns true.
     */
    @Override
    public boolean rename(String name) {
        boolean isNameEmpty = mIsNameEmpty;
        setName(name);
        renameFaceAlbum(name, mResolver);
        if (isNameEmpty) {
            this.mIsNameEmpty = false;
        }
        return true;
    }

    /**
     * Order: rename the album rows, refresh search status for the relationship, then recompute
     * each member's comprehensive rating, which may depend on the new name.
     */
    public void renameFaceAlbum(String name, ContentResolver contentResolver) {
        GalleryFaceUtils.renameFaceAlbum(name, contentResolver, mIsNameEmpty, mGroupId);
        updateSearchStatusForRelationShip(contentResolver, mGroupId);
        updateRenameItemsComprehensiveScore(contentResolver);
    }

    /**
     * Queries one _id and favorite flag per distinct hash in the group. It passes each to the
     * rating helper, which writes through the given resolver. A null cursor is only logged.
     */
    private void updateRenameItemsComprehensiveScore(ContentResolver contentResolver) {
        Cursor cursor = null;
        try {
            String whereClause = "hash IN (SELECT hash FROM merge_face WHERE tag_id IN "
                    + "( SELECT tag_id FROM merge_tag WHERE group_tag=?)) AND "
                    + LocalClassifyTableOperateHelper.getGalleryFilterClause() + ") GROUP BY ("
                    + "hash";
            cursor = mResolver.query(mBaseUri,
                    new String[]{"_id", "is_hw_favorite"},
                    whereClause,
                    new String[]{mGroupId},
                    "showDateToken DESC, _id DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    boolean isHwFavorite = (cursor.getInt(1) == 1);
                    ComprehensiveRatingHelper.updatePhotoComprehensiveRating(contentResolver,
                            cursor.getInt(0), isHwFavorite);
                }
            } else {
                GalleryLog.warning(TAG, "query fail: " + mBaseUri);
            }
        } catch (SecurityException ex) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    /**
     * Calls the static search-status updater through reflection, with a null target. A missing
     * class or method, or an exception it throws, is logged and does not stop the rename.
     */
    private void updateSearchStatusForRelationShip(ContentResolver contentResolver, String groupId) {
        try {
            Class clazz = Class.forName("com.huawei.gallery.search.util.SearchUtil");
            Method method = clazz.getMethod("updateSearchStatusForRelationShip",
                    ContentResolver.class, String.class);
            method.setAccessible(true);
            method.invoke(null, contentResolver, groupId);
        } catch (ClassNotFoundException | NoSuchMethodException
                | InvocationTargetException | IllegalAccessException e) {
            GalleryLog.warning(TAG, "call updateSearchStatusForRelationShip error", e);
        }
    }

    @Override
    protected void initLocalClause() {
        initLocalClauseForLocalCategory();
    }

    /**
     * A cover must be reacquired when it cannot be shared, its file is missing, or it is a
     * FOV-mode photo. A null cover is never reacquired here.
     */
    @Override
    protected boolean isNeedReacquireCoverObject(MediaItem coverItem) {
        if (coverItem == null) {
            return false;
        }
        return !coverItem.canShare()
                || !PhotoShareDataUtils.isFileExists(coverItem.getFilePath())
                || GalleryUtils.isFovModeTypePhoto(coverItem.getSpecialFileType());
    }

    /**
     * Loads only the slice [start, min(size, start + count)) of the cached ids, with the group id
     * as the first argument. For example, 10 ids, start 8 and count 5 give end 10 and arguments
     * [group, id8, id9]. An empty cache, or a start past its end, falls back to the paged query.
     */
    @Override
    public ArrayList<MediaItem> getMediaItemWithIdCache(int start, int count, List<String> ids) {
        if (ListUtil.isEmpty(ids) || start >= ids.size()) {
            GalleryLog.debug(TAG, "idCache is Empty or Over Size：start:" + start + ", count:" + count);
            return getMediaItem(start, count);
        }
        int end = Math.min(ids.size(), start + count);
        List<String> args = new ArrayList<>();
        args.add(mGroupId);
        for (int i = start; i < end; i++) {
            args.add(ids.get(i));
        }
        String whereClause = GalleryFaceUtils.getSelectionInString("gallery_media._id", args.size());
        Cursor cursor = null;
        ArrayList<MediaItem> result = new ArrayList<>(count);
        try {
            cursor = mResolver.query(QUERY_PEOPLE_TIME_BUCKET_ITEMS_URI, GALLERY_JOIN_PROJECTION,
                    whereClause, args.toArray(new String[0]), null);
            if (cursor == null || cursor.getCount() == 0) {
                if (GalleryFaceState.getInstance().isOnlyMergeFaceSyncing()) {
                    Utils.closeSilently(cursor);
                    cursor = mResolver.query(QUERY_PEOPLE_ALBUM_ITEMS_WITH_TAG_URI, getMaxShowDatetokenProjection(),
                            null,
                            new String[]{mGroupId}, null);
                }
                if (cursor == null || cursor.getCount() == 0) {
                    isInfoCanOnlyGetFromMergeTag = false;
                    return result;
                }
                // data can only get from merge tag, need update
                isInfoCanOnlyGetFromMergeTag = true;
            } else {
                isInfoCanOnlyGetFromMergeTag = false;
            }
            DataManager dataManager = mApplication.getDataManager();
            while (cursor.moveToNext()) {
                MediaItem item;
                // Third-party groups load plain items and skip the version bump, while face items
                // from the merge-tag fallback get one.
                if (mIsFromThirdParty) {
                    item = loadOrUpdateItem(cursor, dataManager, mApplication).orElse(null);
                } else {
                    item = loadOrUpdateFaceItem(cursor, dataManager, mApplication,
                            cursor.getInt(cursor.getColumnIndex("media_type")) == 1);
                }
                if (isInfoCanOnlyGetFromMergeTag && !mIsFromThirdParty) {
                    item.updateDataVersion();
                }
                result.add(item);
            }
        } catch (SecurityException ex) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        return result;
    }

    /**
     * Collects one gallery_media _id per distinct hash, newest first, for getMediaItemWithIdCache
     * to page through. The "nonotify" parameter marks the query URI. The where clause closes its
     * own parentheses before GROUP BY, in the same way as getGroupData. Returns the immutable
     * empty list when there are no rows.
     */
    @Override
    public List<String> updateIdCache() {
        List<String> ids = Collections.emptyList();
        Uri uri = GalleryMedia.URI.buildUpon()
                .appendQueryParameter("nonotify", "1").build();
        Cursor cursor = null;
        try {
            String whereClause = "hash IN (SELECT hash FROM merge_face WHERE tag_id IN "
                    + "( SELECT tag_id FROM merge_tag WHERE group_tag=?)) AND ("
                    + LocalClassifyTableOperateHelper.getGalleryFilterClause() + ") )GROUP BY( "
                    + "hash ";
            cursor = mResolver.query(uri, new String[] {"MAX(showDateToken) AS showDateToken", "_id"},
                    whereClause, new String[]{mGroupId}, "showDateToken DESC, _id DESC");
            if (cursor == null || cursor.getCount() == 0) {
                return ids;
            }
            ids = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(1));
            }
        } catch (SecurityException ex) {
            GalleryLog.warning(TAG, "No permission to query!");
        } finally {
            Utils.closeSilently(cursor);
        }
        return ids;
    }

    /**
     * True, so callers may page through updateIdCache and getMediaItemWithIdCache instead of
     * offset queries.
     */
    @Override
    public boolean isSupportIdCache() {
        return true;
    }

    /**
     * False, so callers do not page this album with row-value comparisons.
     */
    @Override
    public boolean supportRowValueQuery() {
        return false;
    }
}
