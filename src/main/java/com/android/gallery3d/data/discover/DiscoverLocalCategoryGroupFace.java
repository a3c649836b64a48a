/*
 * Presents a group of face tags (mTagString, one or more tags joined by '|') as a timeline album
 * whose photos are read through the gallery content provider. Items, date buckets and covers are
 * each queried with the face filter and grouped by hash, so a photo appears once however many
 * matching face rows it has. Counts are cached in mCachedCount, which getTotalMediaItemCount and
 * getMediaItemCount share. The cover is looked up in this order: a chosen cover path, then one
 * stored in the database, then the newest item, which is then stored as the cover. Name and
 * relationship edits are written back to the face album table by group_tag.
 */
package com.android.gallery3d.data.discover;

import com.android.gallery3d.data.ChangeNotifier;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.image.GroupPhotoImage;
import com.android.gallery3d.data.album.GalleryMediaTimegroupAlbum;
import com.android.gallery3d.data.album.LocalMediaAlbum;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.data.TimeGroupAlbumHelper;
import com.android.gallery3d.data.utils.TimeGroupDbParameter;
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
import com.huawei.gallery.data.TimelineLatLongHelper;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.LocalClassifyTableOperateHelper;
import com.huawei.gallery.photoshare.classify.GalleryFaceUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.gallery.util.BurstUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public class DiscoverLocalCategoryGroupFace extends GalleryMediaTimegroupAlbum {
    private static final String TAG = LogTags.getLocalClassifyTag(DiscoverLocalCategoryGroupFace.class
            .getSimpleName());
    /**
     * Provider path for the group's media rows; the callers below bind the tag first and then
     * paging values after their own arguments.
     */
    private static final Uri QUERY_PEOPLE_GROUP_ALBUM_ITEMS_URI = Uri.withAppendedPath(
            GalleryProvider.BASE_URI, "query_people_group_album_media_item");
    private static final Uri DISTINCT_HASH_URI =
            GalleryProvider.BASE_URI.buildUpon().appendPath("distinct_media").build();

    /**
     * Root under which getPortraitItem looks up the single-person face set for each tag in the
     * group.
     */
    private Path mFaceAlbumSetRootPath = Path.fromString("/gallery/album/category/face");
    private String mRelationShip;
    private String mName = "";
    /**
     * Passed to the rename helper and cleared only after the first rename has been written.
     */
    private boolean mIsNameEmpty = true;
    private String mTagString;
    /**
     * True when the tag string came with the video-edit suffix; getMediaItem then builds plain
     * items instead of face images.
     */
    private boolean mIsFromThirdParty = false;
    /**
     * Set only from the provider count in getTotalMediaItemCount; nothing in this class reads it.
     */
    private int mInitValidCount = 0;

    public DiscoverLocalCategoryGroupFace(Path path, GalleryApp application, String tagString) {
        super(path, application);
        // The watch list does not depend on the tag, so the notifier can be set up before the tag
        // is parsed.
        mWatchUris = getWatchUris();
        mNotifier = new ChangeNotifier(this, mWatchUris, application);
        try {
            // tagString must not be null. For example, "12|34from-video-edit" sets the flag and
            // keeps "12|34"; the cut is made at the first occurrence of the suffix text.
            if (tagString.endsWith("from-video-edit")) {
                mIsFromThirdParty = true;
                int fromThirdPartyIndex = tagString.indexOf("from-video-edit");
                tagString = tagString.substring(0, fromThirdPartyIndex);
            } else {
                mIsFromThirdParty = false;
            }
        } catch (StringIndexOutOfBoundsException exception) {
            GalleryLog.e(TAG, "parse is from thirdparty fail " + tagString);
        }
        mTagString = tagString;
    }

    public void setIsNameEmpty(boolean isNameEmpty) {
        mIsNameEmpty = isNameEmpty;
    }

    /**
     * Returns an empty clause for a null or empty tag, so callers get no filter rather than an
     * error. Otherwise the result is the group-merge face filter ANDed with the gallery face
     * filter.
     */
    public static String getFilterWhereClause(String tagString) {
        if (TextUtils.isEmpty(tagString)) {
            GalleryLog.e(TAG, "getFilterWhereClause fail: empty jointTag");
            return "";
        }
        return new StringBuilder(LocalClassifyTableOperateHelper.getGroupMergeFaceFilter(tagString))
                .append(" AND ")
                .append(LocalClassifyTableOperateHelper.getFaceGalleryFilterClause())
                .toString();
    }

    @Override
    public String getAblumName() {
        // Names are only set through setName or rename, so an unnamed group shows the localized
        // rename placeholder.
        if (TextUtils.isEmpty(mName)) {
            return mApplication.getResources().getString(R.string.portrait_album_rename);
        }
        return getName();
    }

    @Override
    public String getName() {
        return mName;
    }

    public String getTagString() {
        return mTagString;
    }

    @Override
    public void setName(String value) {
        mName = value;
    }

    @Override
    public void setRelationInDb(String value, ContentResolver contentResolver) {
        if (contentResolver == null) {
            return;
        }
        mRelationShip = value;
        ContentValues values = new ContentValues();
        values.put("relationship", mRelationShip);
        if (!TextUtils.isEmpty(mName)) {
            values.put("dirty", Integer.valueOf(2));
        }
        contentResolver.update(GalleryFaceAlbum.URI, values, "group_tag = ?",
                new String[] { mTagString });
    }

    @Override
    public String getRelationShipInfo() {
        if (TextUtils.isEmpty(mRelationShip)) {
            return "";
        }
        return mRelationShip;
    }

    @Override
    protected ArrayList<LocalMediaAlbum.LocalGroupData> getGroupData(TimeBucketPageViewMode pageViewMode) {
        TraceControllerUtils.beginSection("getGroupData");
        // The trace section is ended on this early return as well, so begin and end stay paired.
        if (null == pageViewMode) {
            TraceControllerUtils.endSection();
            return new ArrayList<LocalMediaAlbum.LocalGroupData>();
        }
        StringBuilder whereClause = new StringBuilder();
        whereClause.append(LocalClassifyTableOperateHelper.getFaceGalleryFilterClause());
        // The unmatched " ) GROUP BY (" yields valid SQL only when the selection is placed inside
        // parentheses in the final query. It closes the filter and opens the date-bucket grouping
        // term.
        whereClause.append(" ) GROUP BY (").append(pageViewMode.getNormalizedDateFormat());

        TimeGroupDbParameter dbParameter = new TimeGroupDbParameter();
        dbParameter.setModeTimeColumn(pageViewMode.getNormalizedDateFormat());
        // Counting distinct hashes makes rows that share a hash in one bucket count as one photo,
        // which matches the grouping used for items.
        dbParameter.setCountColumn("COUNT(distinct hash)");
        dbParameter.setWhereClause(whereClause.toString());
        // mTagString is the only bound argument for this query.
        dbParameter.setWhereArgs(new String[]{ mTagString });
        dbParameter.setOrderBy("showDateToken DESC, _id DESC");

        ArrayList<LocalMediaAlbum.LocalGroupData> result = TimeGroupAlbumHelper.getGroupData(mResolver,
                DISTINCT_HASH_URI, dbParameter, false);
        TraceControllerUtils.endSection();
        return result;
    }

    @Override
    public ArrayList<AbsGroupData> getGroupData() {
        ArrayList<AbsGroupData> result = new ArrayList<AbsGroupData>(10);
        long start = System.currentTimeMillis();
        // The buckets are kept in mGroupDatas and also copied into a new list, so callers can
        // change the returned list without touching the cached one.
        mGroupDatas = getGroupData(getMode());
        result.addAll(mGroupDatas);
        GalleryLog.d(TAG, "getGroupData time(ms):" + (System.currentTimeMillis() - start));
        return result;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count) {
        long startTime = System.currentTimeMillis();
        DataManager dataManager = mApplication.getDataManager();
        ArrayList<MediaItem> result = new ArrayList<MediaItem>(10);
        GalleryUtils.assertNotInRenderThread();
        Cursor cursor = null;
        try {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(LocalClassifyTableOperateHelper.getFaceGalleryFilterClause());
            // Grouping by hash turns several face rows of one photo into one item; the same ")
            // GROUP BY (" trick as in getGroupData is used here.
            whereClause.append(") GROUP BY (hash");
            cursor = mResolver.query(QUERY_PEOPLE_GROUP_ALBUM_ITEMS_URI,
                    getMaxShowDatetokenProjection(), whereClause.toString(), new String[] {
                            mTagString, String.valueOf(start), String.valueOf(count) },
                    "showDateToken DESC, _id DESC");
            if (null == cursor) {
                GalleryLog.w(TAG, "query fail: " + QUERY_PEOPLE_GROUP_ALBUM_ITEMS_URI);
                printExcuteInfo(startTime, "getMediaItem");
                return result;
            }
            while (cursor.moveToNext()) {
                MediaItem item;
                // Items from the video-edit entry are loaded as ordinary media items; otherwise
                // each row becomes a group face image keyed by the hash.
                if (mIsFromThirdParty) {
                    item = loadOrUpdateItem(cursor, dataManager, mApplication).orElse(null);
                } else {
                    item = loadOrUpdateFaceImage(cursor, dataManager, mApplication, mTagString, 0);
                }
                result.add(item);
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        printExcuteInfo(startTime, "getMediaItem");
        return result;
    }

    /**
     * Uses the last four segments of the stored path, group tag, joint tag, hash and last segment,
     * and rebuilds them under GROUP_IMAGE. For example ".../g/j/h/0" becomes GROUP_IMAGE/g/j/h/0.
     * The path needs at least four segments.
     */
    private Path getChooseCoverPath(String cutPath) {
        if (cutPath == null) {
            return null;
        }
        Path cropCoverPath = Path.fromString(cutPath);
        String temp = cropCoverPath.getSuffix();
        String hash = cropCoverPath.getParent().getSuffix();
        String jointTag = cropCoverPath.getParent().getParent().getSuffix();
        String groupTag = cropCoverPath.getParent().getParent().getParent().getSuffix();
        return GroupPhotoImage.GROUP_IMAGE.getChild(groupTag).getChild(jointTag).getChild(hash).getChild(temp);
    }

    @Override
    public int getTotalMediaItemCount() {
        // -1 means not yet counted. Failures return 0 without caching, so the next call queries
        // again.
        if (mCachedCount == -1) {
            Cursor cursor = null;
            try {
                String filterClause =
                        LocalClassifyTableOperateHelper.getGroupMergeFaceFilter(mTagString);
                // Only the group-merge filter is applied here, without the gallery filter that
                // getMediaItemCount adds, and the face table is read rather than the media table.
                cursor = mResolver.query(GalleryFace.URI,
                        new String[] { "count(distinct hash)" },
                        filterClause, null, null);
                if (null == cursor) {
                    GalleryLog.w(TAG, "query fail");
                    return 0;
                }
                // With no row, mCachedCount stays -1 and -1 is returned.
                if (cursor.moveToNext()) {
                    mCachedCount = cursor.getInt(0);
                    mInitValidCount = mCachedCount;
                }
            } catch (SQLiteException e) {
                GalleryLog.w(TAG, "getTotalMediaItemCount SQLiteException, mTagString = "
                        + mTagString);
                return 0;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        return mCachedCount;
    }

    @Override
    public int getMediaItemCount() {
        // Starts from the shared cache, so whichever count method fills mCachedCount first decides
        // what both methods return later.
        int count = mCachedCount;
        if (mCachedCount == -1) {
            String filterClause = null;
            Cursor cursor = null;
            try {
                StringBuilder builder = new StringBuilder();
                builder.append(LocalClassifyTableOperateHelper.getGroupMergeFaceFilter(mTagString));
                builder.append(" AND ")
                        .append(LocalClassifyTableOperateHelper.getFaceGalleryFilterClause());
                filterClause = builder.toString();
                // The force_index query parameter names the hash index for the provider to use on
                // this count.
                Uri uri = GalleryMedia.URI.buildUpon()
                        .appendQueryParameter("force_index", "gallery_media_hash_index").build();
                cursor = mResolver.query(uri,
                        new String[] { "count(distinct hash)" },
                        filterClause, null, null);
                if (null == cursor) {
                    GalleryLog.w(TAG, "query fail");
                    return 0;
                }
                // If the cursor has no row, count stays -1 and that -1 is cached, so the query
                // runs again on the next call.
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
            } catch (SQLiteException e) {
                GalleryLog.w(TAG, "getMediaItemCount SQLiteException , mTagString = " + mTagString);
                return 0;
            } finally {
                Utils.closeSilently(cursor);
            }
        }
        mCachedCount = count;
        return count;
    }

    public ArrayList<MediaSet> getPortraitItem() {
        long startTime = System.currentTimeMillis();
        DataManager dataManager = mApplication.getDataManager();
        ArrayList<MediaSet> result = new ArrayList<MediaSet>(10);
        GalleryUtils.assertNotInRenderThread();
        Cursor cursorTag = null;
        // The regex escapes '|', which split would otherwise treat as alternation; for example
        // "a|b" gives ["a", "b"].
        final String splitTags = "\\|";
        String[] tagStringList = mTagString.split(splitTags);
        for (int i = 0, n = tagStringList.length; i < n; i++) {
            try {
                // cursorTag is reused across iterations, and the finally block closes each cursor,
                // including when the loop continues.
                cursorTag =
                        mResolver.query(GalleryFaceAlbum.URI, new String[] {
                                "group_tag", "tag_name",
                                "relationship" }, "group_tag = ?",
                                new String[] { tagStringList[i] }, null);
                // A tag with no face album row is skipped and logged; the timing log is written
                // for each skipped tag too.
                if (null == cursorTag || cursorTag.getCount() <= 0) {
                    GalleryLog.w(TAG, "query tag fail: " + tagStringList[i]);
                    printExcuteInfo(startTime, "getPortraitItem");
                    continue;
                }
                cursorTag.moveToNext();
                String tagString = cursorTag.getString(0);
                String tagName = cursorTag.getString(1);
                String relationString = cursorTag.getString(2);
                // Rows whose group_tag reads "-1" are skipped and get no face set.
                if ("-1".equalsIgnoreCase(tagString)) {
                    continue;
                }
                Path tagPath = mFaceAlbumSetRootPath.getChild(tagString);
                // The set gets the album row's name and, for single-face sets, its relationship
                // before it is returned, so the list reflects the table as read now.
                MediaSet set = dataManager.getMediaSet(tagPath).orElse(null);
                if (set != null) {
                    set.setName(tagName);
                    if (set instanceof DiscoverLocalCategoryFace) {
                        ((DiscoverLocalCategoryFace) set).setRelationShip(relationString);

                    }
                    result.add(set);
                }
            } catch (RuntimeException e) {
                GalleryLog.e(TAG, "query getPortraitItem fail: " + e.getMessage());
            } finally {
                Utils.closeSilently(cursorTag);
            }
        }
        printExcuteInfo(startTime, "getPortraitItem");
        return result;
    }

    private MediaItem loadOrUpdateFaceImage(Cursor cursor, DataManager dataManager,
            GalleryApp galleryApp, String jointTag, int idx) {
        // temp is hash
        String temp = cursor.getString(22);
        // The path is GROUP_IMAGE/mTagString/jointTag/hash/idx; callers here pass mTagString as
        // jointTag and 0 as idx, so for tag T and hash h it is GROUP_IMAGE/T/T/h/0.
        Path tempImagePath =
                GroupPhotoImage.GROUP_IMAGE.getChild(mTagString).getChild(jointTag).getChild(temp)
                        .getChild(idx);
        // Peek-then-create for one path runs under the path object's monitor, so a cached item is
        // updated in place rather than replaced.
        synchronized (tempImagePath) {
            MediaObject object = dataManager.peekMediaObject(tempImagePath).orElse(null);
            GroupPhotoImage item;
            if (object instanceof GroupPhotoImage) {
                item = (GroupPhotoImage) object;
                item.updateContent(cursor, mTagString, jointTag, idx);
            } else {
                item = new GroupPhotoImage.Builder().setPath(tempImagePath).setApplication(galleryApp)
                        .setTagString(mTagString).setTagId(jointTag).setFaceId(idx)
                        .setGalleryMedia(cursor).setFaceCover(false).build();
            }
            return item;
        }
    }

    @Override
    public Optional<MediaItem> getCoverMediaItem() {
        DataManager dataManager = mApplication.getDataManager();
        String editTempPath = GalleryUtils.getChooseCoverPath(mTagString,
                 mApplication.getAndroidContext());
        Path coverpath = null;
        // A cover chosen through the edit flow takes priority; only when none exists is the cover
        // path read from the face tables.
        if (editTempPath != null) {
            coverpath = getChooseCoverPath(editTempPath);
        } else {
            GalleryLog.w(TAG, "editTempPath is null, set coverPath from GalleryFaceUtils.");
            coverpath = GalleryFaceUtils.getEditGroupCoverInDB(mResolver, mTagString);
        }
        if (coverpath != null) {
            MediaItem mediaItem = (MediaItem) dataManager.getMediaObject(coverpath).orElse(null);
            // An item that cannot be shared has its cached object cleared and is fetched again, so
            // a fresh object is built for the same path.
            if (null != mediaItem && !mediaItem.canShare()) {
                coverpath.clearObject();
                mediaItem = (MediaItem) dataManager.getMediaObject(coverpath).orElse(null);
            }
            if (null != mediaItem) {
                mediaItem.updateDataVersion();
                return Optional.of(mediaItem);
            }
        }

        // Falls back to the newest face image, then to the first item of the paged query, which
        // can be a plain item for a video-edit album.
        ArrayList<MediaItem> mediaList = queryCoverMediaItem(true);
        if (mediaList == null || mediaList.isEmpty()) {
            mediaList = getMediaItem(0, 1);
        }
        if (mediaList.size() > 0 && mediaList.get(0) instanceof GroupPhotoImage) {
            GroupPhotoImage itemImage = (GroupPhotoImage) mediaList.get(0);
            Path mPath = itemImage.getPath();
            String temp = mPath.getSuffix();
            String hash = mPath.getParent().getSuffix();
            String jointPath = mPath.getParent().getParent().getSuffix();
            // The four trailing segments are those built by loadOrUpdateFaceImage; storing the
            // path makes it the database cover next time.
            String groupPath = mPath.getParent().getParent().getParent().getSuffix();
            GalleryFaceUtils.setEditGroupCoverInDB(mApplication.getAndroidContext()
                    .getContentResolver(), groupPath, itemImage.getPath());
            // For item path GROUP_IMAGE/T/T/h/0 this resolves
            // "/gallery/album/category/group/cover/T/T/h/0", a cover object over the same photo.
            return dataManager.getMediaObject("/gallery/album/category/group/cover/"
                    + groupPath + "/" + jointPath + "/" + hash + "/" + temp).map(o -> (MediaItem) o);
        } else {
            // Here mPath is the album's own path field, because the local mPath exists only inside
            // the if branch.
            GalleryLog.w(TAG, "getCoverMediaItem is null, FaceSet Name " + getName()
                    + ", set Path " + mPath.toString());
            return Optional.empty();
        }
    }

    /**
     * Fetches at most the first photo, by the same order and hash grouping as getMediaItem, with
     * paging fixed to start 0 and count 1. isFaceImage chooses between a group face image and a
     * plain media item.
     */
    public ArrayList<MediaItem> queryCoverMediaItem(boolean isFaceImage) {
        TraceControllerUtils
                .traceBegin("DiscoverLocalCategoryGroupFace.queryCoverMediaItem");
        DataManager dataManager = mApplication.getDataManager();
        Uri tempUri = mBaseUri.buildUpon().appendQueryParameter("limit", "0,1").build();
        ArrayList<MediaItem> result = new ArrayList<MediaItem>(10);
        GalleryUtils.assertNotInRenderThread();
        Cursor cursor = null;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(LocalClassifyTableOperateHelper.getFaceGalleryFilterClause());
            builder.append(") GROUP BY (hash");
            cursor = mResolver.query(QUERY_PEOPLE_GROUP_ALBUM_ITEMS_URI,
                    getMaxShowDatetokenProjection(), builder.toString(), new String[] {
                            mTagString, String.valueOf(0), String.valueOf(1) },
                    "showDateToken DESC, _id DESC");
            if (null == cursor) {
                GalleryLog.w(TAG, "queryCoverMediaItem group face fail: "
                        + QUERY_PEOPLE_GROUP_ALBUM_ITEMS_URI);
                TraceControllerUtils.traceEnd();
                return result;
            }
            while (cursor.moveToNext()) {
                MediaItem item;
                if (isFaceImage) {
                    item = loadOrUpdateFaceImage(cursor, dataManager, mApplication, mTagString, 0);
                } else {
                    item = loadOrUpdateItem(cursor, dataManager, mApplication).orElse(null);
                }
                // A row that cannot be turned into an item stops the loop and returns what was
                // collected, closing the trace first.
                if (item == null) {
                    TraceControllerUtils.traceEnd();
                    return result;
                }
                result.add(item);
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        TraceControllerUtils.traceEnd();
        return result;
    }

    @Override
    public boolean rename(String name) {
        ContentResolver contentResolver = mApplication.getAndroidContext().getContentResolver();
        // The name is written with the old mIsNameEmpty value, so the helper can tell a first
        // naming from a rename; the flag is cleared only afterwards. The method returns true
        // whatever the write does.
        setName(name);
        renameFaceAlbum(name, contentResolver);
        if (mIsNameEmpty) {
            mIsNameEmpty = false;
        }
        return true;
    }

    public void renameFaceAlbum(String newName, ContentResolver resolver) {
        GalleryFaceUtils.renameFaceAlbum(newName, resolver, mIsNameEmpty, mTagString);
    }

    /**
     * A change to any of these provider URIs reaches this album's ChangeNotifier.
     */
    private Uri[] getWatchUris() {
        Uri[] uris = {
                GalleryFace.URI, GalleryMedia.URI, GalleryFaceAlbum.URI, GalleryUtils.EXTERNAL_FILE_URI,
                ConstantUtils.RELOAD_DISCOVER_COVER, GalleryAlbum.URI
        };
        return uris;
    }

    @Override
    public ArrayList<MediaItem> getMediaItem(int start, int count, long startDateToken,
            long endDateToken) {
        GalleryUtils.assertNotInRenderThread();
        long startTime = System.currentTimeMillis();
        DataManager dataManager = mApplication.getDataManager();
        // Argument order must match the provider's placeholders: tag, then the date-range values
        // from mTimeLineLatLongHelper, then start and count. With three date values that makes six
        // arguments, for example tag, t0, t1, t2, 0, 50.
        List<String> args = new ArrayList<String>(
                Arrays.asList(mTimeLineLatLongHelper.getQueryClauseGroupArgs(mStartTakenTime, startDateToken,
                        endDateToken)));
        args.add(0, mTagString);
        args.add(String.valueOf(start));
        args.add(String.valueOf(count));
        String[] queryClauseGroupArgs = new String[args.size()];
        args.toArray(queryClauseGroupArgs);
        ArrayList<MediaItem> result = new ArrayList<MediaItem>(10);
        Cursor cursor = null;
        try {
            cursor = mResolver.query(
                    QUERY_PEOPLE_GROUP_ALBUM_ITEMS_URI,
                    getMaxShowDatetokenProjection(),
                    "showDateToken > ? AND showDateToken >= ? AND showDateToken <= ?"
                            + " AND "
                            + LocalClassifyTableOperateHelper.getFaceGalleryFilterClause()
                            + ") GROUP BY (hash",
                    queryClauseGroupArgs, "showDateToken DESC, _id DESC");
            if (cursor == null) {
                GalleryLog.w(TAG, "gallery media query fail: "
                        + QUERY_PEOPLE_GROUP_ALBUM_ITEMS_URI);
                return result;
            }
            while (cursor.moveToNext()) {
                // Rows are always built as group face images here, whatever mIsFromThirdParty
                // says.
                MediaItem item = loadOrUpdateFaceImage(cursor, dataManager, mApplication, mTagString, 0);
                result.add(item);
            }
        } catch (SecurityException e) {
            GalleryLog.w(TAG, "No permission to query gallery media!");
            return result;
        } finally {
            Utils.closeSilently(cursor);
        }
        GalleryLog.d(TAG, "getGroupMediaItem time(ms):" + (System.currentTimeMillis() - startTime));
        return result;
    }

    @Override
    protected void initLocalClause() {
        // The cloud switch state is read each time this runs and decides whether rows must be
        // local.
        mIsCloudAutoUploadSwitchOpen = PhotoShareUtils.isCloudPhotoSwitchOpen();
        // Starts from an always-true term so further conditions can be appended with AND; rows
        // whose recycleFlag is in the listed set are excluded, and NULL is allowed.
        String localClause = "(1=1) AND (recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
        if (!mIsCloudAutoUploadSwitchOpen) {
            localClause += " AND (local_media_id > 0 OR local_media_id == -3)";
        }
        String burstMin = BurstUtils.getExcludeBurstNotCoverInSet();
        // mTimeLineLatLongHelper is created here if absent, so initWhereClause always has an object to fill.
        if (mTimeLineLatLongHelper == null) {
            GalleryLog.w(TAG, "mTimeLineLatLongHelper is null , so re new a object");
            mTimeLineLatLongHelper = new TimelineLatLongHelper("showDateToken");
        }
        // The local clause and the burst exclusion feed the date-range clauses used by
        // getMediaItem with date tokens.
        mTimeLineLatLongHelper.initWhereClause(localClause, burstMin);
    }

    @Override
    public boolean supportRowValueQuery() {
        // Returning false tells the base album not to use row-value queries for this album.
        return false;
    }

    @Override
    public int getAlbumType() {
        // Fixed album type id reported for group face albums.
        return 13;
    }
}
