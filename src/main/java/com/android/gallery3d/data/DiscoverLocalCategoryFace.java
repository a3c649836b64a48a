/*
 * Represents one face group as a time-grouped album: its media are the rows whose hash appears in
 * merge_face under a tag_id that merge_tag maps to this group_tag. Counts, time-bucket groups and
 * page or time-range item lists are all provider queries that bind mGroupId. Each result row
 * becomes a face image or video cached in the DataManager under a path built from group, tag, hash
 * and face id. mCachedCount is shared by setAlbumCount and both count methods, with -1 meaning not
 * yet loaded. Renaming passes the name to GalleryFaceUtils, then refreshes search status and the
 * comprehensive rating of every member item.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.media.ComprehensiveRatingHelper;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.LocalClassifyTableOperateHelper;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.gallery.util.BurstUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DiscoverLocalCategoryFace extends GalleryMediaTimegroupAlbum implements ClusterGroup {
    /**
     * Provider endpoint used only by getGroupData(mode) to count distinct hashes per time bucket.
     */
    private static final Uri DISTINCT_HASH_URI = GalleryProvider.BASE_URI.buildUpon()
            .appendPath("distinct_media").build();
    /**
     * Item endpoint for both getMediaItem overloads and queryCoverMediaItem; their where clauses
     * end with ")) y ON (y.hash = t.inner_hash", so the provider wraps them into a join, and the
     * bind arguments are the group id twice followed by offset and limit.
     */
    private static final Uri QUERY_PEOPLE_ALBUM_ITEMS_URI = Uri.withAppendedPath(
            GalleryProvider.BASE_URI, "query_people_album_media_item");
    private static final String TAG = LogTags.getLocalClassifyTag("DiscoverLocalCategoryFace");
    /**
     * Set from outside and handed to GalleryFaceUtils.renameFaceAlbum; rename clears it once the
     * name has been written.
     */
    private boolean mIsNameEmpty;
    /**
     * Never null, because setName maps null or empty input to "".
     */
    private String mName = "";
    /**
     * May be null; getRelationShip reports that as "".
     */
    private String mRelationShip;
    private String mGroupId;
    /**
     * Cover set through setCoverPath; used when no chosen cover is stored, and returned by
     * getChooseCoverPath in that case.
     */
    private Path mCoverPath = null;
    /**
     * True when the incoming group id ended with "from-video-edit"; getMediaItem(int, int) then
     * builds generic items with loadOrUpdateItem instead of face items.
     */
    private boolean mIsFromThirdParty = false;
    /**
     * Copy of the last count given to setAlbumCount.
     */
    private int mInitValidCount = 0;

    public DiscoverLocalCategoryFace(Path path, GalleryApp app, String groupId) {
        super(path, app);
        // mWatchUris must be assigned before the ChangeNotifier is built, since the notifier is
        // given that array.
        mWatchUris = getWatchUris();
        mNotifier = new ChangeNotifier(this, mWatchUris, app);
        try {
            // The suffix is stripped before storing the id, e.g. "42from-video-edit" becomes "42"
            // with mIsFromThirdParty true, so every query binds the bare group id.
            if (groupId.endsWith("from-video-edit")) {
                mIsFromThirdParty = true;
                groupId = groupId.substring(0, groupId
                        .indexOf("from-video-edit"));
            } else {
                mIsFromThirdParty = false;
            }
        } catch (StringIndexOutOfBoundsException ex) {
            // groupId string format error
            GalleryLog.e(TAG, "parse is from thirdparty fail " + groupId);
        }
        mGroupId = groupId;
    }

    /**
     * Returns PROJECTION plus MAX(scale_width * scale_height + is_cover). With no GROUP BY, SQLite
     * collapses the result to the single row holding that maximum, so the largest face wins, and
     * is_cover adds 1 to favour a marked cover. For example, a 0.3 x 0.4 cover face scores 1.12
     * and beats an unmarked 0.5 x 0.5 face at 0.25.
     */
    private static String[] copyMaxScaleFaceProjection() {
        List<String> result = new ArrayList(1);
        for (int i = 0; i < PROJECTION.length; i++) {
            result.add(PROJECTION[i]);
        }
        result.add("MAX(t.scale_width * t.scale_height + t.is_cover)");
        return result.toArray(new String[result.size()]);
    }

    public void setIsNameEmpty(boolean isNameEmpty) {
        mIsNameEmpty = isNameEmpty;
    }

    private Uri[] getWatchUris() {
        return new Uri[] { GalleryFace.URI, GalleryMedia.URI, GalleryFaceAlbum.URI,
                GalleryUtils.EXTERNAL_FILE_URI, ConstantUtils.RELOAD_DISCOVER_COVER, GalleryAlbum.URI };
    }

    @Override
    public String getQueryClauseExtra() {
        // This clause is returned as text with no bind arguments, so the single "?" is replaced by
        // the quoted group id; group 7 gives group_tag="7".
        String where = "hash IN (SELECT hash FROM merge_face WHERE tag_id IN ( SELECT tag_id FROM merge_tag WHERE group_tag=?))";
        // the group id is embedded as a quoted literal, so embedded quotes are doubled
        where = where.replace("?", "\"" + mGroupId.replace("\"", "\"\"") + "\"");
        return where;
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
        // Null and empty names are both stored as "", which getAblumName then treats as unnamed.
        if (!TextUtils.isEmpty(name)) {
            mName = name;
        } else {
            mName = "";
        }
    }

    @Override
    public String getAblumName() {
        // Unnamed groups show the localized rename placeholder, while getName still returns "".
        if (TextUtils.isEmpty(mName)) {
            return mApplication.getResources().getString(R.string.portrait_album_rename);
        }
        return getName();
    }

    public void setRelationShip(String relation) {
        mRelationShip = relation;
    }

    @Override
    public void setRelationInDB(String relation, ContentResolver resolver) {
        // A null resolver returns before the in-memory relationship is changed, so memory and
        // database stay in step.
        if (resolver == null) {
            return;
        }
        mRelationShip = relation;
        ContentValues values = new ContentValues();
        values.put("relationship", mRelationShip);
        // Unnamed groups update only the relationship column; dirty is set to 2 only when a name
        // exists.
        if (!TextUtils.isEmpty(mName)) {
            values.put("dirty", Integer.valueOf(2));
        }
        String where = "group_tag" + " = ?";
        String[] whereArgs = { mGroupId };
        // Updates every face album row carrying this group_tag.
        resolver.update(GalleryFaceAlbum.URI, values, where, whereArgs);
    }

    @Override
    public String getRelationShip() {
        if (TextUtils.isEmpty(mRelationShip)) {
            return "";
        }
        return mRelationShip;
    }

    public void setCoverPath(Path coverPath) {
        // Compares by reference, so a different Path object bumps mDataVersion and reassigning the
        // same object does not.
        if (mCoverPath != coverPath) {
            mDataVersion = nextVersionNumber();
        }
        mCoverPath = coverPath;
    }

    public void setAlbumCount(int count) {
        // Counts of 0 and -1 are stored without a version bump; storing -1 makes the next count
        // call query the provider again.
        if (count != 0 && count != -1) {
            mDataVersion = nextVersionNumber();
        }
        mCachedCount = count;
        mInitValidCount = count;
    }

    @Override
    public int getTotalMediaItemCount() {
        // Counts distinct hashes in the face table without the gallery filter clause, so it can
        // differ from getMediaItemCount. A null cursor or SQLiteException returns 0 and leaves the
        // cache at -1 for a retry, and a cursor with no row returns -1.
        if (mCachedCount == -1) {
            Cursor cursor = null;
            try {
                String where = "hash IN (SELECT hash FROM merge_face WHERE tag_id IN ( SELECT tag_id FROM merge_tag WHERE group_tag=?))";
                cursor = mResolver.query(GalleryFace.URI, new String[] { "count(distinct "
                        + "hash" + ")" }, where, new String[] { mGroupId }, null);
                if (cursor == null) {
                    GalleryLog.w(TAG, "query fail");
                    return 0;
                }
                if (cursor.moveToNext()) {
                    mCachedCount = cursor.getInt(0);
                }
            } catch (SQLiteException e) {
                GalleryLog.w(TAG, "getTotalMediaItemCount SQLiteException ,mGroupId = " + mGroupId);
                return 0;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        return mCachedCount;
    }

    @Override
    public int getMediaItemCount() {
        // Works on a local copy and writes it back only after a query succeeds; failures return 0
        // and keep -1 cached, and an empty cursor stores and returns -1.
        int tempCount = mCachedCount;
        if (tempCount == -1) {
            Cursor cursor = null;
            try {
                // Unlike getTotalMediaItemCount, this query runs against gallery media with the
                // face filter clause appended.
                String where = "hash IN (SELECT hash FROM merge_face WHERE tag_id IN ( SELECT tag_id FROM merge_tag WHERE group_tag=?))"
                        + " AND "
                        + LocalClassifyTableOperateHelper.getFaceGalleryFilterClause();
                // Adds a force_index query parameter naming the hash index, for the provider to
                // apply to this count.
                Uri uriForHash = GalleryMedia.URI
                        .buildUpon()
                        .appendQueryParameter("force_index", "gallery_media_hash_index").build();
                cursor = mResolver.query(uriForHash, new String[] { "count(distinct hash)" },
                        where, new String[] { mGroupId }, null);
                if (cursor == null) {
                    GalleryLog.w(TAG, "query fail");
                    return 0;
                }
                if (cursor.moveToNext()) {
                    tempCount = cursor.getInt(0);
                }
            } catch (SQLiteException e) {
                GalleryLog.w(TAG, "getMediaItemCount SQLiteException, mGroupId = " + mGroupId);
                return 0;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        mCachedCount = tempCount;
        return tempCount;
    }

    @Override
    protected ArrayList<LocalMediaAlbum.LocalGroupData> getGroupData(TimeBucketPageViewMode mode) {
        TraceControllerUtils.beginSection("getLocalGroupDatas");
        // endSection is still called on the early return so that it balances beginSection.
        if (mode == null) {
            TraceControllerUtils.endSection();
            return new ArrayList<LocalMediaAlbum.LocalGroupData>();
        }
        // Parentheses are left unbalanced on purpose: " )" closes a group opened by the
        // surrounding query and "GROUP BY (" is closed after the date expression, so the rows are
        // bucketed by the mode's normalized date.
        String where = LocalClassifyTableOperateHelper.getFaceGalleryFilterClause() + " )" + " GROUP BY " + "(" +
                mode.getNormalizedDateFormat();
        TimeGroupDbParameter parameter = new TimeGroupDbParameter();
        parameter.mModeTimeColumn = mode.getNormalizedDateFormat();
        parameter.mCountColumn = "COUNT(distinct hash)";
        parameter.mWhereClause = where;
        // The group id is the only bind argument supplied.
        parameter.mWhereArgs = new String[] { mGroupId };
        parameter.mOrderBy = "showDateToken DESC, _id DESC";

        ArrayList<LocalMediaAlbum.LocalGroupData> groupDatas = TimeGroupAlbumHelper.getGroupData(mResolver,
                DISTINCT_HASH_URI, parameter);
        TraceControllerUtils.endSection();
        return groupDatas;
    }

    @Override
    public ArrayList<AbsGroupData> getGroupData() {
        // Refreshes the mGroupDatas field as a side effect and returns those entries widened to
        // AbsGroupData.
        ArrayList<AbsGroupData> groupDatas = new ArrayList(1);
        long t = System.currentTimeMillis();
        mGroupDatas = getGroupData(getMode());
        groupDatas.addAll(mGroupDatas);
        GalleryLog.d(TAG, "getGroupData time(ms):" + (System.currentTimeMillis() - t));
        return groupDatas;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        long t = System.currentTimeMillis();
        DataManager dataManager = mApplication.getDataManager();
        ArrayList<MediaItem> result = new ArrayList<MediaItem>(10);
        Cursor cursor = null;
        // Must not run on the render thread, because the provider query blocks.
        GalleryUtils.assertNotInRenderThread();
        try {
            // The trailing GROUP BY (hash collapses several faces of one media into a single row.
            // Bind arguments are group, group, offset, limit, so start 20 and count 10 gives {g,
            // g, "20", "10"}.
            String WHERE_IMAGE_CLAUSE = LocalClassifyTableOperateHelper
                    .getFaceGalleryFilterClause() + ")) y ON (y.hash = t.inner_hash ) GROUP BY (hash";
            String order = "showDateToken DESC, _id DESC";
            cursor = mResolver.query(QUERY_PEOPLE_ALBUM_ITEMS_URI, MAX_SHOW_DATETOKEN_PROJECTION,
                    WHERE_IMAGE_CLAUSE, new String[] { mGroupId, mGroupId, String.valueOf(start), String.valueOf(count) }, order);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (mIsFromThirdParty) {
                        result.add(loadOrUpdateItem(cursor, dataManager, mApplication));
                    } else {
                        // media_type 1 is built as a face image; any other value is built as a
                        // face video.
                        boolean isImage = cursor.getInt(cursor.getColumnIndex("media_type")) == 1;
                        result.add(loadOrUpdateFaceItem(cursor, dataManager, mApplication, isImage));
                    }
                }
            } else {
                // A null cursor returns the empty list. A SecurityException is logged and returns
                // whatever rows were already loaded.
                GalleryLog.w(TAG, "query fail: " + QUERY_PEOPLE_ALBUM_ITEMS_URI);
                printExcuteInfo(t, "getMediaItem");
                return result;
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        printExcuteInfo(t, "getMediaItem");
        return result;
    }

    private MediaItem loadOrUpdateFaceItem(Cursor cursor, DataManager dataManager,
            GalleryApp application, boolean isImageType) {
        // Hash is read by the fixed column index 22, so the projections passed to
        // QUERY_PEOPLE_ALBUM_ITEMS_URI must keep hash in that position; copyMaxScaleFaceProjection
        // only appends to PROJECTION, which keeps it there.
        String hash = cursor.getString(22);
        String tagId = cursor.getString(cursor.getColumnIndex("tag_id"));
        int faceId = cursor.getInt(cursor.getColumnIndex("face_id"));
        // The path is root/group/tag/hash/faceId, e.g. group 5, tag 12, hash h and face 3 give
        // FACE_IMAGE/5/12/h/3, so the same face always resolves to the same cached object.
        Path path = (isImageType ? FaceImage.FACE_IMAGE : FaceVideo.FACE_VIDEO).getChild(mGroupId)
                .getChild(tagId).getChild(hash).getChild(faceId);
        MediaObject object = dataManager.peekMediaObject(path);
        IFaceItem item = null;
        // A cached object is reused and refreshed from the cursor only if it is both an IFaceItem
        // and a MediaItem, so the final cast holds; otherwise a new item is built on the path.
        if (object instanceof IFaceItem && object instanceof MediaItem) {
            item = (IFaceItem) object;
            item.updateContent(cursor, mGroupId, tagId, faceId);
        } else {
            if (isImageType) {
                item = new FaceImage(path, application, mGroupId, tagId, cursor, false);
            } else {
                item = new FaceVideo(path, application, mGroupId, tagId, cursor);
            }
        }
        return (MediaItem) item;
    }

    @Override
    public MediaItem getCoverMediaItem() {
        // The cover is chosen in this order: the stored chosen cover, then mCoverPath, then the
        // stored edit-portrait cover, then the largest acceptable face, then the first item by
        // date.
        Path coverPath = getChooseCoverPath(GalleryUtils.getChooseCoverPath(mGroupId, mApplication.getAndroidContext()));
        if (coverPath == null) {
            coverPath = mCoverPath != null ? mCoverPath : GalleryFaceUtils.getEditPortraitCoverInDB(mResolver,
                    mGroupId);
        }
        DataManager dataManager = mApplication.getDataManager();
        MediaItem coverMediaItem;
        if (coverPath != null) {
            coverMediaItem = (MediaItem) dataManager.getMediaObject(coverPath);
            // A cover that cannot be shared has its cached object detached from the path, so
            // getMediaObject builds a fresh one.
            if (coverMediaItem != null && !coverMediaItem.canShare()) {
                coverPath.clearObject();
                coverMediaItem = (MediaItem) dataManager.getMediaObject(coverPath);
            }
        } else {
            ArrayList<MediaItem> items = queryCoverMediaItem();
            // Falls back to the newest item when no face qualifies or the cover query fails.
            if (items.isEmpty()) {
                items = getMediaItem(0, 1);
            }
            if (items.size() > 0) {
                // A face image is turned into its FACE_COVER path and saved as the edit-portrait
                // cover, so the next call takes the stored-path branch. GalleryVideo items are
                // used as they are, and nothing is saved for them.
                if (items.get(0) instanceof FaceImage) {
                    coverMediaItem = getFaceCoverByFaceImage(dataManager, (FaceImage) items.get(0));
                    if (coverMediaItem != null) {
                        GalleryFaceUtils.setEditPortraitCoverInDB(mResolver, mGroupId,
                                coverMediaItem.getPath());
                    }
                } else if (items.get(0) instanceof GalleryVideo) {
                    coverMediaItem = items.get(0);
                } else {
                    coverMediaItem = null;
                    GalleryLog.w(TAG, "cover instance not found");
                }
            } else {
                coverMediaItem = null;
            }
        }
        if (coverMediaItem == null) {
            String name = getName();
            GalleryLog.w(TAG, "getCoverMediaItem is null, FaceSet Name " + name +
                ", set Path " +  mPath.toString());
            return null;
        }
        return coverMediaItem;
    }

    /**
     * Keeps the last four segments of the face path (group, tag, hash, face id) in the same order
     * but re-roots them under FACE_COVER, e.g. FACE_IMAGE/5/12/h/3 becomes FACE_COVER/5/12/h/3.
     */
    private MediaItem getFaceCoverByFaceImage(DataManager dataManager, FaceImage faceImage) {
        Path local = faceImage.mPath;
        String localId = local.getSuffix();
        String contentId = local.getParent().getSuffix();
        String faceId = local.getParent().getParent().getSuffix();
        String groupId = local.getParent().getParent().getParent().getSuffix();
        Path coverPath = FaceImage.FACE_COVER.getChild(groupId).getChild(faceId).getChild(contentId)
                .getChild(localId);
        MediaObject object = dataManager.getMediaObject(coverPath);
        if (object instanceof FaceImage) {
            return (FaceImage) object;
        }
        GalleryLog.w(TAG, "instanceof fail ");
        return null;
    }

    private Path getChooseCoverPath(String coverPath) {
        // With no stored choice this returns mCoverPath, which may itself be null; otherwise the
        // saved path string is re-rooted under FACE_COVER in the same way as
        // getFaceCoverByFaceImage.
        if (coverPath == null) {
            return mCoverPath;
        }
        Path local = Path.fromString(coverPath);
        String localId = local.getSuffix();
        String clusterId = local.getParent().getSuffix();
        String faceId = local.getParent().getParent().getSuffix();
        String groupId = local.getParent().getParent().getParent().getSuffix();
        Path choosePath = FaceImage.FACE_COVER.getChild(groupId).getChild(faceId)
                .getChild(clusterId).getChild(localId);
        return choosePath;
    }

    private ArrayList<MediaItem> queryCoverMediaItem() {
        DataManager dataManager = mApplication.getDataManager();
        Uri uri = mBaseUri.buildUpon().appendQueryParameter("limit", "0,1").build();
        ArrayList<MediaItem> result = new ArrayList<MediaItem>(10);
        Cursor cursor = null;
        GalleryUtils.assertNotInRenderThread();
        try {
            TraceControllerUtils.traceBegin("DiscoverLocalCategoryFace.queryCoverMediaItem");
            String WHERE_IMAGE_CLAUSE = LocalClassifyTableOperateHelper
                    .getFaceGalleryFilterClause() + ")) y ON (y.hash = t.inner_hash ";
            // There is no GROUP BY here, so the MAX aggregate yields at most one row; the bind
            // arguments are the group twice, offset 0 and limit 1.
            cursor = mResolver.query(QUERY_PEOPLE_ALBUM_ITEMS_URI, copyMaxScaleFaceProjection(),
                    WHERE_IMAGE_CLAUSE, new String[] { mGroupId, mGroupId, String.valueOf(0), String.valueOf(1) }, null);
            if (cursor == null) {
                GalleryLog.w(TAG, "queryCoverMediaItem fail: " + uri + " whereClause = " + WHERE_IMAGE_CLAUSE);
                return result;
            }
            while (cursor.moveToNext()) {
                MediaItem item;
                boolean isImageType = cursor.getInt(cursor.getColumnIndex("media_type")) == 1;
                // Videos are accepted whatever their size. An image whose face isUglyFaceCover
                // rejects returns the list so far, which is empty for the single row, so
                // getCoverMediaItem falls back to getMediaItem(0, 1).
                if (!isImageType) {
                    item = loadOrUpdateFaceItem(cursor, dataManager, mApplication, false);
                } else {
                    float scaleWidth = cursor.getFloat(cursor.getColumnIndex("scale_width"));
                    float scaleHeight = cursor.getFloat(cursor.getColumnIndex("scale_height"));
                    if (!GalleryFaceUtils.isUglyFaceCover(scaleWidth, scaleHeight)) {
                        item = loadOrUpdateFaceItem(cursor, dataManager, mApplication, true);
                    } else {
                        item = null;
                    }
                }
                if (item == null) {
                    return result;
                }
                result.add(item);
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            TraceControllerUtils.traceEnd();
            Utils.closeSilently(cursor);
        }
        return result;
    }

    @Override
    public boolean rename(String newName) {
        // The flag is captured before writing because renameFaceAlbum reads mIsNameEmpty; it is
        // cleared only after the database rename. The method always reports success.
        final boolean needClearFateName = mIsNameEmpty;
        // set in memory
        setName(newName);
        renameFaceAlbum(newName, mResolver);
        if (needClearFateName) {
            mIsNameEmpty = false;
        }
        return true;
    }

    public void renameFaceAlbum(String newName, ContentResolver resolver) {
        // The steps run in order: first the name is written, then search status is updated for
        // this group, then the ratings of its items are recomputed.
        GalleryFaceUtils.renameFaceAlbum(newName, resolver, mIsNameEmpty, mGroupId);
        updateSearchStatusForRelationShip(resolver, mGroupId);
        updateRenameItemsComprehensiveScore(resolver);
    }

    private void updateRenameItemsComprehensiveScore(ContentResolver resolver) {
        Cursor cursor = null;
        try {
            // Selects one row per hash of this group's filtered media and recomputes each item's
            // rating by _id, passing true only when is_hw_favorite is 1. The query uses mResolver,
            // but the updates go through the resolver that was passed in.
            String where = "hash IN (SELECT hash FROM merge_face WHERE tag_id IN ( SELECT tag_id FROM merge_tag WHERE group_tag=?))"
                    + " AND "
                    + LocalClassifyTableOperateHelper.getFaceGalleryFilterClause() + ")"
                    + " GROUP BY " + "(" + "hash";
            String order = "showDateToken DESC, _id DESC";
            cursor = mResolver.query(mBaseUri, new String[] { "_id",
                    "is_hw_favorite" }, where, new String[] { mGroupId },
                    order);
            if (cursor == null) {
                GalleryLog.w(TAG, "query fail: " + mBaseUri);
            } else {
                boolean hwFavorite;
                while (cursor.moveToNext()) {
                    if (cursor.getInt(1) == 1) {
                        hwFavorite = true;
                    } else {
                        hwFavorite = false;
                    }
                    ComprehensiveRatingHelper.updatePhotoComprehensiveRating(resolver, cursor.getInt(0), hwFavorite);
                }
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, long startTakenTime,
            long endTakenTime) {
        GalleryUtils.assertNotInRenderThread();
        long t = System.currentTimeMillis();
        ArrayList<MediaItem> result = new ArrayList<MediaItem>(10);
        // Returns nothing until mQueryClauseGroup has been set up.
        if (mQueryClauseGroup == null) {
            return result;
        }
        DataManager dataManager = mApplication.getDataManager();
        // The final argument order is group, group, the time arguments from mTimeLatLng, start,
        // count; time arguments {a, b, c} with start 0 and count 50 give {g, g, a, b, c, "0",
        // "50"}.
        List<String> args = new ArrayList(Arrays.asList(mTimeLatLng.getQueryClauseGroupArgs(mStartTakenTime, startTakenTime, endTakenTime)));
        args.add(0, mGroupId);
        args.add(1, mGroupId);
        args.add(String.valueOf(start));
        args.add(String.valueOf(count));
        String[] arg = new String[args.size()];
        args.toArray(arg);
        Cursor cursor = null;
        try {
            // The three showDateToken placeholders take the time arguments in order, and GROUP BY
            // (hash again gives one row per media.
            String queryClauseGroup = "showDateToken > ? AND showDateToken >= ? AND showDateToken <= ? AND "
                    + LocalClassifyTableOperateHelper.getFaceGalleryFilterClause()
                    + ")) y ON (y.hash = t.inner_hash ) GROUP BY (hash";
            cursor = mResolver.query(QUERY_PEOPLE_ALBUM_ITEMS_URI, MAX_SHOW_DATETOKEN_PROJECTION,
                    queryClauseGroup, arg, mOrderBy);
            if (cursor == null) {
                GalleryLog.w(TAG, "gallery media query fail: " + QUERY_PEOPLE_ALBUM_ITEMS_URI);
                return result;
            }
            while (cursor.moveToNext()) {
                boolean isImage = cursor.getInt(cursor.getColumnIndex("media_type")) == 1;
                MediaItem item = loadOrUpdateFaceItem(cursor, dataManager, mApplication, isImage);
                result.add(item);
            }
        } catch (SecurityException e) {
            GalleryLog.w(TAG, "No permission to query gallery media!");
        } finally {
            Utils.closeSilently(cursor);
        }
        GalleryLog.d(TAG, "getGroupMediaItem time(ms):" + (System.currentTimeMillis() - t));
        return result;
    }

    private void updateSearchStatusForRelationShip(final ContentResolver resolver, final String groupId) {
        try {
            // SearchUtil is looked up by name at runtime and its static method is invoked with a
            // null receiver. The four checked failures are only logged, so a missing search
            // component does not stop the rename.
            final Class<?> clazz = Class.forName("com.huawei.gallery.search.util.SearchUtil");
            final Method method = clazz.getMethod("updateSearchStatusForRelationShip", ContentResolver.class, String.class);
            method.setAccessible(true);
            method.invoke(null, resolver, groupId);
        } catch (final ClassNotFoundException e) {
            GalleryLog.w(TAG, "call updateSearchStatusForRelationShip error", e);
        } catch (final NoSuchMethodException e) {
            GalleryLog.w(TAG, "call updateSearchStatusForRelationShip error", e);
        } catch (final InvocationTargetException e) {
            GalleryLog.w(TAG, "call updateSearchStatusForRelationShip error", e);
        } catch (final IllegalAccessException e) {
            GalleryLog.w(TAG, "call updateSearchStatusForRelationShip error", e);
        }
    }

    @Override
    protected void initLocalClause() {
        mIsCloudAutoUploadSwitchOpen = PhotoShareUtils.isCloudPhotoSwitchOpen();
        // Rows are kept only if recycleFlag is NULL or lies outside the listed values.
        String queryClauseGroup = "(1=1) AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
        // With the cloud photo switch off, only rows with local_media_id > 0 or == -3 are kept.
        if (!mIsCloudAutoUploadSwitchOpen) {
            queryClauseGroup +=  " AND (local_media_id > 0 OR local_media_id == -3)";
        }
        String queryClauseExtra = BurstUtils.getExcludeBurstNotCoverInSet();
        // A null mTimeLatLng is recreated here, because initWhereClause and the time-range
        // getMediaItem both depend on it.
        if (mTimeLatLng == null) {
            GalleryLog.w(TAG, "mTimeLatLng is null , so re new a object");
            mTimeLatLng = new ITimeLatLng.TimeLatLng(this);
        }
        mTimeLatLng.initWhereClause(queryClauseGroup, queryClauseExtra);
    }

    @Override
    public boolean supportRowValueQuery() {
        return false;
    }

    @Override
    public int getAlbumType() {
        return 11;
    }
}
