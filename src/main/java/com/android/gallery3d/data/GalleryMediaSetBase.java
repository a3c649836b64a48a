/*
 * Builds content-resolver queries for a media set and turns each returned row into a shared media
 * item object. Where clauses are assembled from static exclude clauses (hidden and unmounted
 * storage), recycle-flag filters, select-type bits, the filter type and the storage id; order
 * clauses come from a numeric sort type. Rows are matched to objects through the DataManager by a
 * path built from media type and row id, so an existing object is updated in place and a new one
 * is created only when none is cached. reload advances the data version when the notifier is dirty
 * or the data-sync state changed, and cloudSyncUpdateLimit uses a main-looper Handler to post
 * delayed MSG_UPDATE_LAST messages that end in a change notification on the media URI.
 */
package com.android.gallery3d.data;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.image.ThingsImage;
import com.android.gallery3d.data.utils.CoverCacheUtils;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.data.video.IVideo;
import com.android.gallery3d.util.GalleryDataUtils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.servicemanager.CloudManager;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.huava.util.Throttle;

import java.util.ArrayList;
import java.util.Optional;

public abstract class GalleryMediaSetBase extends MediaSet {
    /**
     * Marks "no storage filter": getExpandWhereClause adds a storage_id condition only when
     * mStorageId differs from -1.
     */
    public static final int STORAGE_ID_ERROR_VALUE = -1;
    protected static final int MSG_UPDATE_LAST = 1;

    private static final String EQUAL = " = ";
    private static final String AND = " AND ";
    private static final String OR = " OR ";
    /**
     * Used only as the initial capacity of the list built by getMediaItem; it does not cap the
     * number of rows read.
     */
    private static final int BATCH_SIZE = 500;
    /**
     * Serves both as the Throttle interval and as the delay of the posted MSG_UPDATE_LAST message,
     * so a blocked update is retried after one interval.
     */
    private static final long MAX_LIMIT_TIME = 300;
    private static final String TAG = LogTags.getAppTag(GalleryMediaSetBase.class.getSimpleName());
    static final String[] PROJECTION = GalleryMediaItemUtils.copyProjection();
    static final String[] MAX_SHOW_DATETOKEN_PROJECTION =
            GalleryMediaItemUtils.copyMaxShowDateTokenProjection();
    private static final int INIT_QUERY_CONDITION_AMOUNT = 3;
    /**
     * Static, so every instance shares it; it starts as an always-true condition and is
     * overwritten by each constructor and each reload through refreshGlobalExcludeWhereClause.
     */
    private static String sExcludeHiddenWhereClause = " 1 = 1 ";
    private static String sExcludeUnMountStorageWhereClause = " 1 = 1 ";
    /**
     * Static and shared by all instances; written by setScrollStatus and read through isScroll.
     */
    private static boolean mIsScroll = false;
    protected final Object mLock = new Object();
    private final Throttle mMediaSetThrottle = new Throttle(MAX_LIMIT_TIME);
    protected ContentResolver mResolver;
    protected Application mContext;
    protected GalleryApp mApplication;
    protected Uri mBaseUri;
    protected Handler mHandler;
    protected int mSelectType = 1;
    protected int mFilterType = 0;
    protected String mOrderClause = "showDateToken DESC, _display_name DESC, _id DESC";
    protected int mStorageId = STORAGE_ID_ERROR_VALUE;
    /**
     * -1 means the count is not cached; invalidCachedCount and a dirty reload both reset it to
     * this value.
     */
    protected int mCachedCount = -1;
    protected int mCachedVideoCount = -1;
    /**
     * Holds the previous count passed to setMediaCount so that the next call can tell whether the
     * count changed.
     */
    protected int mLastCachedCount = 0;
    protected boolean mIsCountChange = false;
    protected boolean mIsCloudAutoUploadSwitchOpen = false;
    protected boolean mIsDataDirty = false;
    protected boolean mIsSupportRowValue = false;
    protected boolean mIsNeedNewCover = false;
    protected boolean mIsForceUseCacheCover = true;
    protected int mCurrentSortType = 0;

    /**
     * Sets only the path, version, exclude clauses and handler; application, resolver and base URI
     * stay unset with this constructor.
     */
    public GalleryMediaSetBase(Path path, long nextVersion) {
        super(path, nextVersion);
        refreshGlobalExcludeWhereClause();
        // The handler is bound to the main looper, so onHandleMessage always runs on the main
        // thread; returning true marks each message as consumed.
        mHandler = new Handler(Looper.getMainLooper(), message -> {
            onHandleMessage(message);
            return true;
        });
    }

    public GalleryMediaSetBase(Path path, long nextVersion,
                               GalleryApp application) {
        super(path, nextVersion);
        mApplication = application;
        mResolver = application.getContentResolver();
        mBaseUri = GalleryMedia.URI;
        refreshGlobalExcludeWhereClause();
        // The lambda reads mSelectType when it is invoked, not when it is registered, so later
        // changes to the select type are seen by the callback.
        setMediaSetCallback(() -> mSelectType);
        mHandler = new Handler(Looper.getMainLooper(), message -> {
            onHandleMessage(message);
            return true;
        });
    }

    public static void setScrollStatus(boolean flag) {
        mIsScroll = flag;
    }

    /**
     * Row to object: the path is IMAGE_PATH or VIDEO_PATH plus the row id, e.g. a row with media
     * type 1 and id 42 maps to the child 42 of IMAGE_PATH. A cached object is refreshed with
     * updateContent; otherwise a new image or video is built from the cursor's current row.
     */
    public GalleryMediaItem loadOrUpdateItemInfo(Cursor cursor) {
        // column 23 holds the media type (1 = image), column 0 the id
        int mediaType = cursor.getInt(23);
        boolean isImage = mediaType == 1;
        int id = cursor.getInt(0);
        Path p = isImage ? GalleryImage.IMAGE_PATH : GalleryVideo.VIDEO_PATH;
        p = p.getChild(id);
        // Locks on the child path while peeking and creating, so two threads holding that same
        // Path instance cannot both create an item for it.
        synchronized (p) {
            MediaObject obj = mApplication.getDataManager().peekMediaObject(p).orElse(null);
            if (obj == null) {
                if (isImage) {
                    obj = new GalleryImage(p, mApplication, cursor);
                } else {
                    obj = new GalleryVideo(p, mApplication, cursor);
                }
            } else if (obj instanceof GalleryMediaItem) {
                GalleryMediaItem item = (GalleryMediaItem) obj;
                item.updateContent(cursor);
            }
            return (GalleryMediaItem) obj;
        }
    }

    /**
     * Reads a page of rows through getMediaItemCursorForThings and maps each with
     * loadOrUpdateThingsImage. The limit parameter is "start,count", e.g. start 20 and count 10
     * give "20,10"; path is only checked for null and is not otherwise used.
     */
    protected <T> ArrayList<MediaItem> getMediaItemForThings(
            int start, int count, T path) {
        long start_time = System.currentTimeMillis();
        DataManager dm = mApplication.getDataManager();
        Uri itemUri = mBaseUri.buildUpon()
                .appendQueryParameter("limit", String.valueOf(start) + "," + String.valueOf(count))
                .build();
        Cursor cursor = null;
        ArrayList<MediaItem> list = new ArrayList<>(10);
        if (path == null) {
            Utils.closeSilently(cursor);
            return list;
        }
        try {
            Optional<Cursor> optional = getMediaItemCursorForThings(itemUri);
            // The default getMediaItemCursorForThings returns empty, so unless a subclass
            // overrides it this logs a warning and yields an empty list.
            if (!optional.isPresent()) {
                GalleryLog.warning(TAG, "query fail: " + itemUri);
                printExcuteInfo(start_time, "getMediaItem");
                return list;
            }
            cursor = optional.get();
            while (cursor.moveToNext()) {
                MediaItem obj = loadOrUpdateThingsImage(cursor, dm, mApplication);
                list.add(obj);
            }
        } catch (SecurityException e) {
            GalleryLog.noPermissionForMediaProviderLog(TAG);
        } finally {
            Utils.closeSilently(cursor);
        }
        printExcuteInfo(start_time, "getMediaItem");
        return list;
    }

    protected Optional<Cursor> getMediaItemCursorForThings(Uri uri) {
        return Optional.empty();
    }

    /**
     * Returns an empty list when sortItem is null; otherwise queries one page using sortItem's
     * order, builds an item per row, and on the first page refreshes the cover cache from the
     * result.
     */
    public ArrayList<MediaItem> getMediaItem(int start, int count, String whereClause,
                                             String[] selectionArgs, OrderColumnItem sortItem) {
        long start_time = System.currentTimeMillis();
        ArrayList<MediaItem> list = new ArrayList<>(BATCH_SIZE);
        if (sortItem == null) {
            return list;
        }
        String order = sortItem.getOrder();
        Uri uri = decorateQueryExternalFileUri(mBaseUri, order, start, count);
        Cursor cursor = null;
        try {
            // A fresh copy of the projection is passed, so the query cannot alter the shared
            // array.
            cursor = mResolver.query(uri, GalleryMediaItemUtils.copyProjection(), whereClause,
                    selectionArgs, order);
            if (cursor == null) {
                GalleryLog.warning(TAG, "query fail: " + uri);
                printExcuteInfo(start_time, "getMediaItem");
                return list;
            }
            while (cursor.moveToNext()) {
                list.add(loadOrUpdateItemInfo(cursor));
            }
        } catch (SecurityException e) {
            GalleryLog.warning(TAG, "getMediaItem query fail! ");
        } catch (IllegalArgumentException e) {
            printIllegalArgument(selectionArgs);
        } finally {
            Utils.closeSilently(cursor);
        }
        printExcuteInfo(start_time, "getMediaItem");
        // Only the first page feeds the cover cache; an empty first page, including one left empty
        // by an exception, removes the cache entry. A null cursor returns earlier and leaves the
        // cache alone.
        if (start == 0) {
            updateCoverCache(list, sortItem.getColName(), mPath.toString());
        }
        return list;
    }

    /**
     * Marks data dirty only when the type actually changes, so setting the same filter twice does
     * not force a reload.
     */
    public void setDataFilterType(int type) {
        if (mFilterType != type) {
            mFilterType = type;
            mIsDataDirty = true;
        }
    }

    /**
     * The sort type is always recorded, but the dirty flag is written, and may be cleared, only
     * when the resulting order clause differs from the current one.
     */
    public void setDataSortType(int type, boolean isDataDirty) {
        mCurrentSortType = type;
        final String curOrderClause = getOrderClause(type);
        if (!curOrderClause.equals(mOrderClause)) {
            mOrderClause = curOrderClause;
            mIsDataDirty = isDataDirty;
        }
    }

    /**
     * Types 1 to 7 select the listed clauses; 0 and any unknown value fall back to newest
     * showDateToken first, which is also the initial mOrderClause.
     */
    protected String getOrderClause(int type) {
        switch (type) {
            case 1:
                return "showDateToken ASC, _display_name ASC, _id ASC";
            case 2:
                return "first_update_time DESC, _display_name DESC, _id DESC";
            case 3:
                return "first_update_time ASC, _display_name ASC, _id ASC";
            case 4:
                return ORDER_BY_DISPLAY_NAME;
            case 5:
                return ORDER_BY_DISPLAY_NAME_REVERSE;
            case 6:
                return "_size DESC, _id DESC";
            case 7:
                return "_size ASC, _id ASC";
            default:
                return "showDateToken DESC, _display_name DESC, _id DESC";
        }
    }

    /**
     * True for sort type 0 or any unknown type, because both produce this clause in
     * getOrderClause.
     */
    protected boolean isDefaultOrder() {
        return "showDateToken DESC, _display_name DESC, _id DESC".equals(mOrderClause);
    }

    /**
     * Returns a clone so callers cannot change the shared static projection.
     */
    public static String[] getProjection() {
        return PROJECTION.clone();
    }

    public static String[] getMaxShowDatetokenProjection() {
        return MAX_SHOW_DATETOKEN_PROJECTION.clone();
    }

    /**
     * Returns empty when any argument is null. Image rows go under IMAGE_PATH; video rows go under
     * VIDEO_PATH when isItemFromAlbum is true and SLOT_PLAY_VIDEO_PATH otherwise, so the same
     * video id can map to two separate objects.
     */
    public static Optional<GalleryMediaItem> loadOrUpdateItem(Cursor cursor, DataManager dm,
                                                              GalleryApp app,
                                                              boolean isItemFromAlbum) {
        if (cursor == null || dm == null || app == null) {
            GalleryLog.error(TAG, "param is null ! cursor=" + cursor + " datamanager="
                    + dm + " app=" + app);
            return Optional.empty();
        }
        int mediaType = cursor.getInt(23);
        boolean isImage = mediaType == 1;
        int id = cursor.getInt(0);
        Path p = isImage ? GalleryImage.IMAGE_PATH
                : isItemFromAlbum ? GalleryVideo.VIDEO_PATH : GalleryVideo.SLOT_PLAY_VIDEO_PATH;
        p = p.getChild(id);
        synchronized (p) {
            GalleryMediaItem objItem = null;
            MediaObject obj = dm.peekMediaObject(p).orElse(null);
            // A cached object of another type is ignored and a new item is built in its place.
            if (obj instanceof GalleryMediaItem) {
                objItem = (GalleryMediaItem) obj;
            }
            if (objItem == null) {
                if (isImage) {
                    objItem = new GalleryImage(p, app, cursor);
                } else {
                    objItem = new GalleryVideo(p, app, cursor);
                }
            } else {
                objItem.updateContent(cursor);
            }
            return Optional.of(objItem);
        }
    }

    public static Optional<GalleryMediaItem> loadOrUpdateItem(Cursor cursor,
                                                              DataManager dm, GalleryApp app) {
        return loadOrUpdateItem(cursor, dm, app, true);
    }

    @Override
    public boolean supportRowValueQuery() {
        return mIsSupportRowValue;
    }

    protected void invalidCachedCount() {
        mCachedCount = -1;
        mCachedVideoCount = -1;
    }

    @Override
    public int getTotalVideoCount() {
        // A value of -1 makes getMediaItemCount run first so it can refresh the count; the field
        // is then returned as it stands, still -1 if that call did not set it.
        if (mCachedVideoCount == -1) {
            getMediaItemCount();
        }
        return mCachedVideoCount;
    }

    private void printIllegalArgument(String[] selectionArgs) {
        GalleryLog.error(TAG, "getMediaItem/Count with illegal argument");
        if (selectionArgs == null) {
            return;
        }
        int length = selectionArgs.length;
        for (int i = 0; i < length; i++) {
            GalleryLog.error(TAG, "illegal argument: " + selectionArgs[i]);
        }
    }

    private void refreshExcludeHiddenWhereClause() {
        sExcludeHiddenWhereClause = GalleryAlbum.getExcludeHiddenWhereClause();
    }

    protected String getExcludeHiddenWhereClause() {
        return sExcludeHiddenWhereClause;
    }

    private void refreshExcludeUnMountStorageWhereClause() {
        sExcludeUnMountStorageWhereClause = GalleryDataUtils.getExcludeUnMountStorageString();
    }

    private String getExcludeUnMountStorageWhereClause() {
        return sExcludeUnMountStorageWhereClause;
    }

    protected void refreshGlobalExcludeWhereClause() {
        refreshExcludeHiddenWhereClause();
        refreshExcludeUnMountStorageWhereClause();
    }

    protected String getGlobalExcludeWhereClause() {
        return getGlobalExcludeWhereClause(true);
    }

    /**
     * Result has the shape "<hidden> AND <unmounted> AND (recycleFlag NOT IN ... OR recycleFlag IS
     * NULL)", the recycle part only when isNeedDefaultFilter is true.
     */
    protected String getGlobalExcludeWhereClause(boolean isNeedDefaultFilter) {
        String globalExcludeWhereClause = getExcludeHiddenWhereClause() + AND
                + getExcludeUnMountStorageWhereClause();
        if (isNeedDefaultFilter) {
            globalExcludeWhereClause += AND + "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
        }
        return globalExcludeWhereClause;
    }

    /**
     * Update where clause by storage id and cloud filter type.
     *
     * @return Complete where clause.
     */
    protected String getExpandWhereClause() {
        // The clause from updateClauseBySelectType starts with " AND ", so the full result is
        // meant to be appended to an existing condition, not used on its own.
        String whereClause = updateClauseBySelectType();
        boolean filterStorage = false;
        if (mFilterType == 1) {
            GalleryLog.debug(TAG, "filter type " + mFilterType);
            whereClause += AND + PhotoShareUtils.CLOUD_ITEM_CLAUSE;
        } else if (mFilterType == 5) {
            whereClause += " AND hdc_unique_id > 0";
        } else if (mFilterType != 2 && mFilterType != 3 && mFilterType != 4) {
            GalleryLog.doNothing();
        } else {
            GalleryLog.debug(TAG, "filter type " + mFilterType);
            whereClause += " AND local_media_id!= -1 ";
            if (mFilterType == 3) {
                ArrayList<String> storageIds = new ArrayList<>();
                storageIds.add(String.valueOf(0));
                storageIds.add(String.valueOf(65537));
                String rangeWhereClause = GalleryMediaUtils.getRangeWhereClause(storageIds, " IN ", "storage_id");
                // For type 3 the storage restriction counts only when a range clause came back;
                // otherwise filterStorage stays false and the unmounted-storage exclusion is added
                // below.
                if (!TextUtils.isEmpty(rangeWhereClause)) {
                    whereClause += AND + rangeWhereClause;
                    filterStorage = true;
                }
            } else if (mFilterType == 4) {
                String rangeWhereClause = GalleryMediaUtils.getRangeWhereClause(GalleryStorageManager.getInstance()
                        .getOuterGalleryStorageIdsMountedOnCurrentUser(), " IN ", "storage_id");
                // With no mounted outer storage the clause becomes "1 != 1", which matches no row.
                whereClause += AND + (TextUtils.isEmpty(rangeWhereClause) ? " 1 != 1" : rangeWhereClause);
                filterStorage = true;
            } else {
                GalleryLog.warning(TAG, "filter type just local.");
            }
        }
        if (mStorageId != -1) {
            // Storage ids 0 and 65537 are treated as one group that also takes rows with a null
            // storage_id; any other id is matched exactly.
            if (mStorageId == 0 || mStorageId == 65537) {
                whereClause += " AND (storage_id = 0 OR storage_id = 65537 OR storage_id IS NULL )";
            } else {
                whereClause += AND + "storage_id" + EQUAL + mStorageId;
            }
            filterStorage = true;
        }
        // The unmounted-storage exclusion is added only when no storage condition was applied, and
        // it is read fresh from GalleryDataUtils, not from the cached static clause.
        if (!filterStorage) {
            whereClause += AND + GalleryDataUtils.getExcludeUnMountStorageString();
        }
        return whereClause;
    }

    private String updateClauseBySelectType() {
        // Each bit of mSelectType adds one condition. With the default value 1 the result is " AND
        // (1=1) AND (recycle filter) AND <hidden exclusion>", plus the local_media_id condition
        // while data sync is off.
        String mWhereClause = AND + ((mSelectType & 0x40) != 0
                ? PhotoShareUtils.PLACEHOLDER_FILTER : "(1=1)") + AND
                + "(recycleFlag NOT IN (2, -1, 1, -2, -4) OR recycleFlag IS NULL)";
        if ((mSelectType & 0x20) == 0) {
            mWhereClause += AND + sExcludeHiddenWhereClause;
        }
        if ((mSelectType & 0x8) != 0) {
            mWhereClause += " AND media_type= 1 ";
        }
        if ((mSelectType & 0x10) != 0) {
            mWhereClause += " AND media_type= 3 ";
        }
        if ((mSelectType & 0x2) != 0) {
            mWhereClause += AND + PhotoShareUtils.CLOUD_ITEM_CLAUSE;
        }
        // The local-only condition is added when data sync is closed or bit 0x4 is set, even if
        // neither cloud bit is set.
        if (!PhotoShareUtils.isDataSyncOpen() || (mSelectType & 0x4) != 0) {
            mWhereClause += " AND local_media_id!= -1 ";
        }
        return mWhereClause;
    }

    public int getFilterType() {
        return mFilterType;
    }

    /**
     * Example: with a last count of 10, passing 12 sets mIsCountChange to true and both fields to
     * 12; passing 12 again then sets it to false.
     */
    public void setMediaCount(int cachedCount) {
        mIsCountChange = cachedCount != mLastCachedCount;
        mCachedCount = cachedCount;
        mLastCachedCount = cachedCount;
    }

    public void setVideoMediaCount(int videoCount) {
        mCachedVideoCount = videoCount;
    }

    protected void notifyCoverChange() {
    }

    /**
     * An empty or null list removes the cover entry; otherwise the first item becomes the cover,
     * stored as type 3 for video items and 1 otherwise, the values the where clauses use for
     * media_type.
     */
    protected void updateCoverCache(ArrayList<MediaItem> itemList, String albumId, String url) {
        if (itemList == null || itemList.size() <= 0) {
            CoverCacheUtils.removeCache(albumId, url);
        } else {
            MediaItem mediaItem = itemList.get(0);
            if (isNeedUpdateCoverCache(mediaItem)) {
                CoverCacheUtils.updateCache(albumId, url, mediaItem.getId(),
                        mediaItem instanceof IVideo ? 3 : 1);
            }
        }
    }

    /**
     * Burst-cover items are skipped, so an existing cache entry stays in place rather than
     * pointing at them.
     */
    protected boolean isNeedUpdateCoverCache(MediaItem mediaItem) {
        if (mediaItem == null) {
            return false;
        } else if (mediaItem.isBurstCover()) {
            return false;
        }
        return true;
    }

    public String getAlbumCoverPath() {
        return mPath.toString();
    }

    /**
     * Image rows map to THINGS_IMAGE paths and other rows to SLOT_PLAY_VIDEO_PATH; a cached object
     * is reused only when it is a ThingsImage or GalleryVideo. Unlike loadOrUpdateItem, no
     * argument is checked for null.
     */
    public static MediaItem loadOrUpdateThingsImage(Cursor cursor, DataManager dm,
                                                    GalleryApp app) {
        int id = cursor.getInt(0);
        int mediaType = cursor.getInt(23);
        boolean isImage = mediaType == 1;
        Path p = isImage ? ThingsImage.THINGS_IMAGE : GalleryVideo.SLOT_PLAY_VIDEO_PATH;
        p = p.getChild(id);
        synchronized (p) {
            MediaObject object = dm.peekMediaObject(p).orElse(null);
            GalleryMediaItem objItem = null;
            if (object instanceof ThingsImage) {
                objItem = (ThingsImage) object;
            } else if (object instanceof GalleryVideo) {
                objItem = (GalleryVideo) object;
            } else {
                GalleryLog.doNothing();
            }
            if (objItem == null) {
                if (isImage) {
                    objItem = new ThingsImage(p, app, cursor);
                } else {
                    objItem = new GalleryVideo(p, app, cursor);
                }
            } else {
                objItem.updateContent(cursor);
            }
            return objItem;
        }
    }

    public long reload(ChangeNotifier notifier) {
        // isDataSyncStateChanged is evaluated before mIsCloudAutoUploadSwitchOpen is overwritten
        // with the current switch state.
        boolean isDataSyncStateChanged = isDataSyncStateChanged();
        mIsCloudAutoUploadSwitchOpen = PhotoShareUtils.isDataSyncOpen();
        synchronized (mLock) {
            refreshGlobalExcludeWhereClause();
            boolean dirty = isDataDirty(notifier);
            // A data-sync change alone advances the version without clearing the cached count;
            // only a dirty notifier resets the count. The version is returned whether or not it
            // changed.
            if (dirty || isDataSyncStateChanged) {
                if (dirty) {
                    mCachedCount = -1;
                }
                mDataVersion = nextVersionNumber();
                notifyCoverChange();
            }
        }
        return mDataVersion;
    }

    protected boolean isDataDirty(ChangeNotifier notifier) {
        if (notifier == null) {
            return false;
        } else {
            return notifier.isDirty();
        }
    }

    public int getStorageId() {
        return mStorageId;
    }

    /**
     * Returns null on null arguments. When a subclass asks for reacquisition, the path's cached
     * object is cleared and fetched again; if the second fetch is not a MediaItem, the first
     * result is kept.
     */
    protected MediaItem getCoverMediaItem(DataManager dm, Path coverPath) {
        if (dm == null || coverPath == null) {
            return null;
        }
        MediaObject coverItem = dm.getMediaObject(coverPath).orElse(null);
        MediaItem coverMediaItem = coverItem instanceof MediaItem ?
                (MediaItem) coverItem : null;
        if (isNeedReacquireCoverObject(coverMediaItem)) {
            coverPath.clearObject();
            coverItem = dm.getMediaObject(coverPath).orElse(null);
            if (coverItem instanceof MediaItem) {
                coverMediaItem = (MediaItem) coverItem;
            }
        }
        return coverMediaItem;
    }

    protected boolean isNeedReacquireCoverObject(MediaItem coverItem) {
        return false;
    }

    /**
     * Stores the context used by isSyncingState. By default the fresh limit is unsupported and the
     * no-argument reload is used; otherwise reloadDirectly runs only when isNeedFresh allows it,
     * and the current version is returned.
     */
    public long reloadNew(Application context) {
        mContext = context;
        if (!isSupportFreshLimit()) {
            return reload();
        }
        if (isNeedFresh()) {
            reloadDirectly();
        }
        return mDataVersion;
    }

    protected boolean isSupportFreshLimit() {
        return false;
    }

    protected boolean isNeedFresh() {
        return true;
    }

    protected void reloadDirectly() {
        GalleryLog.doNothing();
    }

    protected boolean isSyncingState() {
        Application context = mContext;
        // Without a context the state is taken as 0, so the set is treated as not syncing.
        int syncState = context != null ?
                CloudManager.getInstance(mContext).getSyncPromptState() : 0;
        // 902 is the prompt state reported while cloud sync is running
        return syncState == 902;
    }

    /**
     * Returns true when an update may proceed now, dropping any pending MSG_UPDATE_LAST. Only
     * while cloud sync is running and the throttle refuses does it post the message after
     * MAX_LIMIT_TIME and return false; each blocked call posts one more, and all pending ones are
     * dropped the next time a call passes.
     */
    protected boolean cloudSyncUpdateLimit() {
        if (mContext == null) {
            removeMessages(MSG_UPDATE_LAST);
            return true;
        }
        if (!isSyncingState()) {
            removeMessages(MSG_UPDATE_LAST);
            return true;
        }
        if (!mMediaSetThrottle.isPassable()) {
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_LAST,
                    MAX_LIMIT_TIME);
            return false;
        }
        removeMessages(MSG_UPDATE_LAST);
        return true;
    }

    protected void removeMessages(int what) {
        // The null check covers instances whose handler is not set; hasMessages avoids calling
        // removeMessages when nothing is queued.
        if (mHandler != null && mHandler.hasMessages(what)) {
            mHandler.removeMessages(what);
        }
    }

    /**
     * Runs on the main thread via the handler; any message other than MSG_UPDATE_LAST is ignored.
     */
    protected void onHandleMessage(Message message) {
        switch (message.what) {
            case GalleryMediaSetBase.MSG_UPDATE_LAST:
                updateLast();
                break;
            default:
                break;
        }
    }

    protected void updateLast() {
        // Notifies observers of the whole media URI, with no observer excluded, so the delayed
        // update reaches every listener registered on it.
        mResolver.notifyChange(GalleryMedia.URI, null);
    }

    protected static boolean isScroll() {
        return mIsScroll;
    }

    /**
     * Pairs the order clause passed to the query with the column name that getMediaItem hands to
     * the cover cache as its album id argument.
     */
    public static class OrderColumnItem {
        private String mOrder;
        private String mColName;

        public OrderColumnItem(String order, String colName) {
            mOrder = order;
            mColName = colName;
        }

        public String getOrder() {
            return mOrder;
        }

        public String getColName() {
            return mColName;
        }
    }

    /**
     * Sort type 0 maps to the default newest-first order in getOrderClause.
     */
    public int getDefaultSortType() {
        return 0;
    }

    /**
     * With neat sort the order is always ascending, by first_update_time when the default sort is
     * requested and by showDateToken otherwise; without it, orderColName is returned unchanged as
     * the full clause.
     */
    protected String getOrderByClause(boolean isUseNeatSort, boolean isUseDefaultSort,
                                      String orderColName) {
        String order;
        if (isUseNeatSort) {
            order = isUseDefaultSort ? "first_update_time ASC, _display_name ASC, _id ASC"
                    : "showDateToken ASC, _display_name ASC, _id ASC";
        } else {
            order = orderColName;
        }
        return order;
    }

    public boolean isMergeAlbum() {
        return false;
    }
}
