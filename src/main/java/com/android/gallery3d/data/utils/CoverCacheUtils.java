/*
 * Keeps album cover choices in a database table and mirrors them in an in-memory map keyed by
 * column name and value, with both guarded by one lock. The first updateAllCache call starts a
 * background thread. It loads the map for the current tab, pauses, then reloads the map from all
 * rows, preloads the matching media items into a holding set, and deletes rows whose cover id is
 * gone from the gallery table. getCacheCover reads the map, marks the entry consumed, validates
 * the item and drops stale entries. updateCache writes the map entry and replaces the table row
 * together.
 */
package com.android.gallery3d.data.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.R;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.GalleryMediaItemUtils;
import com.android.gallery3d.data.GalleryMediaSetBase;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.video.GalleryVideo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.commonutils.ResourceUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.huava.model.MutablePair;
import com.huawei.huava.model.query.BatchQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class CoverCacheUtils {
    private static final String TAG = LogTags.getAppTag("CoverCache");

    /**
     * Lock for sCoverCacheMap and sTempSet. Map reads and writes in this class synchronize on it,
     * except the reference swap's source map, which is built unlocked.
     */
    private static final Object OBJECT = new Object();

    public static final String TABLE = "gallery_cover_cache";

    public static final Uri URI = MergedMedia.makeMergeUri(TABLE);

    private static final int INVALID = -1;

    /**
     * Assigned only by the first updateAllCache call and never cleared here, so at most one update
     * thread is started.
     */
    private static UpdateCacheThread sThread;

    /**
     * Multipliers combining field hashes in Key and Value. For example, a Key hashes as 7 times
     * the name's hash plus 11 times the value's hash.
     */
    private static final int PRIME_NUM_01 = 7;

    private static final int PRIME_NUM_02 = 11;

    private static final String EQUALS = " = ? ";

    /**
     * Replaced wholesale by process. All other reads and writes happen while holding OBJECT.
     */
    private static Map<Key, Value> sCoverCacheMap = new HashMap<Key, Value>(1);

    /**
     * Holds strong references to items built by QueryGallery during preload. getCacheCover removes
     * an item once it hands that item out.
     */
    private static Set<MediaObject> sTempSet = new HashSet<>(1);

    /**
     * The cursor reader in process looks columns up by name, so this order does not matter there.
     */
    private static final String[] PROJECTIONS = new String[] {
            ColumnName.COLUMN_NAME, ColumnName.COLUMN_VALUE, ColumnName.COVER_ID,
            ColumnName.MEDIA_TYPE, ColumnName.FROM_USER
    };

    static final String[] FROM_USER_PROJECTIONS = new String[] {
            ColumnName.FROM_USER,
    };

    private static final MyPrinter LOG = new MyPrinter(TAG);

    private static GalleryDatabaseUtils.QueryContent<String> sQueryCacheId = new GalleryDatabaseUtils.StringQueryContent(URI,
            ColumnName.COVER_ID);

    private static GalleryDatabaseUtils.QueryContent<Integer> sQueryFromUser = new GalleryDatabaseUtils.QueryContent<Integer>() {
        @Override
        public Uri getUri() {
            return URI;
        }

        @Override
        public String[] getProjections() {
            return FROM_USER_PROJECTIONS;
        }

        @Override
        public Optional<Integer> createObjectByCursor(Cursor cursor) {
            if (cursor == null) {
                return Optional.empty();
            }
            // Index 0 is from_user, the only projected column.
            return Optional.ofNullable(cursor.getInt(0));
        }
    };

    /**
     * Identity of a cache row: the column kind, such as relative_bucket_id or story_id, and its
     * value. Both strings must be non-null for equals and hashCode.
     */
    private static class Key {
        String mColName;

        String mColValue;

        Key(String colName, String colValue) {
            mColName = colName;
            mColValue = colValue;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Key)) {
                return false;
            }
            return mColName.equals(((Key) obj).mColName) &&
                    mColValue.equals(((Key) obj).mColValue);
        }

        @Override
        public int hashCode() {
            return mColName.hashCode() * PRIME_NUM_01 + mColValue.hashCode() * PRIME_NUM_02;
        }

        @Override
        public String toString() {
            return mColName + ", " + mColValue;
        }
    }

    /**
     * equals compares cover id, media type and source type but ignores mStatus, so a consumed
     * entry equals a produced one for the same cover. hashCode uses only cover id and media type,
     * which stays consistent with equals.
     */
    private static class Value {
        int mCoverId;

        int mMediaType;

        int mSourceType;

        int mStatus;

        Value(int coverId, int type, int sourceType, int status) {
            mCoverId = coverId;
            mMediaType = type;
            mSourceType = sourceType;
            mStatus = status;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Value)) {
                return false;
            }
            return mCoverId == ((Value) obj).mCoverId &&
                    mMediaType == ((Value) obj).mMediaType &&
                    mSourceType == ((Value) obj).mSourceType;
        }

        @Override
        public int hashCode() {
            return mCoverId * PRIME_NUM_01 + mMediaType * PRIME_NUM_02;
        }

        @Override
        public String toString() {
            return mCoverId + ", " + mMediaType + ", " + mSourceType;
        }

        /**
         * Called when getCacheCover hands the entry out. Later calls with checkProduct set then
         * reject it.
         */
        public void consume() {
            mStatus = STATUS_CONSUMED;
        }

        public boolean isProduct() {
            return mStatus == STATUS_PRODUCTED;
        }

        public boolean isUserSet() {
            return mSourceType == USER_SET;
        }
    }

    /**
     * A loaded entry starts as produced and becomes consumed once it is read or written by
     * updateCache.
     */
    private static final int STATUS_PRODUCTED = 0;

    private static final int STATUS_CONSUMED = 1;

    /**
     * Values stored in the from_user column. A row counts as user-set only when the column is 1.
     */
    private static final int USER_NOT_SET = 0;

    private static final int USER_SET = 1;

    /**
     * Reads the ids of the rows in the gallery media table. process uses them to keep only cache
     * rows whose cover still exists.
     */
    private static GalleryDatabaseUtils.QueryContent<String> sQueryGalleryId = new GalleryDatabaseUtils.StringQueryContent(GalleryMedia.URI,
            "_id");

    /**
     * {@link UpdateCacheThread} query and update the cache for UI.
     */
    private static class UpdateCacheThread extends Thread{
        /**
         * Chooses which cache rows the first pass loads: 0 loads none, 1 loads album buckets, 2
         * loads stories, and any other value loads geo and category rows.
         */
        private final int mTabIndex;

        UpdateCacheThread(int tabIndex) {
            mTabIndex = tabIndex;
        }

        private void albumTabUpdateCache(ContentResolver cr) {
            TraceControllerUtils.beginSection("QueryListAlbumCacheIds");
            List<String> ids = GalleryDatabaseUtils.query(cr, sQueryCacheId,
                    ColumnName.COLUMN_NAME + EQUALS,
                    new String[]{ "relative_bucket_id" }, null);
            TraceControllerUtils.endSection();
            process(ids, cr, false);
        }

        private void highLightTabUpdateCache(ContentResolver cr) {
            TraceControllerUtils.beginSection("QueryListAlbumCacheIds");
            List<String> ids = GalleryDatabaseUtils.query(cr, sQueryCacheId,
                    ColumnName.COLUMN_NAME + EQUALS,
                    new String[]{ "story_id" }, null);
            TraceControllerUtils.endSection();
            process(ids, cr, false);
        }

        private void discoverTabUpdateCache(ContentResolver cr) {
            TraceControllerUtils.beginSection("QueryDiscoverCacheIds");
            // Two placeholders, each matched by one argument, select both discover row kinds.
            List<String> ids = GalleryDatabaseUtils.query(cr, sQueryCacheId,
                    ColumnName.COLUMN_NAME + EQUALS + " OR "
                    + ColumnName.COLUMN_NAME + EQUALS,
                    new String[]{ "geo_code", "category_id" }, null);
            TraceControllerUtils.endSection();
            process(ids, cr, false);
        }

        @Override
        public void run() {
            ContentResolver cr = GalleryUtils.getContext().getContentResolver();

            switch (mTabIndex) {
                case 0:
                    // nothing to do
                    break;
                case 1:
                    albumTabUpdateCache(cr);
                    break;
                case 2:
                    highLightTabUpdateCache(cr);
                    break;
                default:
                    discoverTabUpdateCache(cr);
                    break;
            }

            // Pauses for up to one second on the thread's own monitor before the full pass.
            synchronized (this) {
                Utils.waitWithoutInterrupt(this, 1000L);
            }

            // The second pass has no where clause, so it covers every cache row. With needRemove
            // set, it also prunes rows whose cover has vanished.
            TraceControllerUtils.beginSection("QueryCacheIds");
            List<String> ids = GalleryDatabaseUtils.query(cr, sQueryCacheId, null, null, null);
            TraceControllerUtils.endSection();
            process(ids, cr, true);

            ResourceUtils.getDrawable(GalleryUtils.getContext().getResources(),
                    R.drawable.pic_gallery_huaweiselected);
        }

        /**
         * Runs the steps in order: filter the ids against the gallery table, build the map,
         * preload the items, and optionally delete orphans. The later steps all depend on
         * galleryIds.
         */
        private void process(List<String> ids, ContentResolver cr, boolean needRemove) {
            TraceControllerUtils.beginSection("QueryGalleryIds");
            // galleryIds contains only the given cover ids that still exist as gallery media rows.
            // For example, cache ids [5, 9] with only 5 still present give [5].
            List<String> galleryIds = GalleryDatabaseUtils.query(cr, sQueryGalleryId,
                    QueryUtils.getWhereClause(ids, " IN ", "_id"), null,
                    null);
            TraceControllerUtils.endSection();
            TraceControllerUtils.beginSection("QueryCacheAll");
            // Builds the map from rows whose cover_id is in galleryIds, ordered by column name.
            // Every value starts as produced, and a duplicate key keeps the row read last.
            Map<Key, Value> map = new BatchQuery.Builder<MutablePair<Key, Value>>()
                    .withContext(GalleryUtils.getContext())
                    .withUri(URI)
                    .withProj(PROJECTIONS)
                    .withOrder(ColumnName.COLUMN_NAME, true)
                    .withWhereClause(
                            QueryUtils.getWhereClause(galleryIds, " IN ", ColumnName.COVER_ID))
                    .build()
                    .getQueryResult(cursor ->{
                        if(cursor == null){
                            return Optional.empty();
                        }
                        Key key = new Key(cursor.getString(cursor.getColumnIndex(ColumnName.COLUMN_NAME)),
                                cursor.getString(cursor.getColumnIndex(ColumnName.COLUMN_VALUE)));
                        Value value = new Value(
                                cursor.getInt(cursor.getColumnIndex(ColumnName.COVER_ID)),
                                cursor.getInt(cursor.getColumnIndex(ColumnName.MEDIA_TYPE)),
                                cursor.getInt(cursor.getColumnIndex(ColumnName.FROM_USER)),
                                STATUS_PRODUCTED);
                        return Optional.of(new MutablePair<>(key, value));
                    })
                    .map(superSet -> superSet.getRowResult())
                    .orElse(new ArrayList<>(0)).stream()
                    .collect(Collectors.toMap(MutablePair::getFirst, MutablePair::getSecond,
                            (oldValue, newValue) -> newValue));
            // The new map replaces the old one outright. Entries and consumed flags from an
            // earlier pass or from updateCache are dropped.
            synchronized (OBJECT) {
                sCoverCacheMap = map;
            }
            TraceControllerUtils.endSection();

            TraceControllerUtils.beginSection("init mediaObject");
            // The returned list is discarded, because QueryGallery works only through side
            // effects.
            GalleryDatabaseUtils.query(cr, new QueryGallery(),
                    QueryUtils
                    .getWhereClause(galleryIds, " IN ", "_id"),
                    null, null);
            TraceControllerUtils.endSection();
            if (needRemove) {
                TraceControllerUtils.beginSection("DeleteCache");
                // Deletes every cache row whose cover_id is not among the surviving gallery ids.
                int ret = GalleryDatabaseUtils.delete(cr, URI,
                        QueryUtils.getWhereClause(galleryIds, " NOT IN ", ColumnName.COVER_ID),
                        null);
                LOG.d("delete no useful coverCache :" + ret);
                TraceControllerUtils.endSection();
            }
        }
    }

    /**
     * Loads each gallery row into the data manager, removes cache rows for burst covers, and parks
     * the item in sTempSet. It produces no results.
     */
    private static class QueryGallery implements GalleryDatabaseUtils.QueryContent<Object> {
        @Override
        public Uri getUri() {
            return GalleryMedia.URI;
        }

        @Override
        public String[] getProjections() {
            return GalleryMediaItemUtils.copyProjection();
        }

        @Override
        public Optional<Object> createObjectByCursor(Cursor cursor) {
            Context context = GalleryUtils.getContext();
            if (context instanceof GalleryApp) {
                GalleryApp app = (GalleryApp) context;
                MediaItem item = (MediaItem) GalleryMediaSetBase.loadOrUpdateItem(cursor, app.getDataManager(), app).orElse(null);
                if (item == null) {
                    return Optional.empty();
                }
                // The name test ignores case because the name is upper-cased first, so
                // "img_cover.jpg" also matches.
                if (item.isBurstCover() || item.getDisplayName()
                        .toUpperCase(Locale.ENGLISH).contains("_COVER.JPG")) {
                    // Only the table row is deleted here, while the map built just before keeps
                    // its entry.
                    int ret = GalleryDatabaseUtils.delete(URI, "cover_id = " + item.getId(), null);
                    LOG.d("delete burst cover in cache! ret is " + ret);
                }
                synchronized (OBJECT) {
                    sTempSet.add(item);
                }
            }
            return Optional.empty();
        }
    }

    private CoverCacheUtils() {
    }

    /**
     * Checks whether the cover for one album bucket was chosen by the user. No row gives false,
     * more than one row logs an error and gives false, and exactly one row gives true only when
     * from_user is 1.
     */
    public static boolean isCoverUserSet(Activity context, String relativeBucketId) {

        if (context == null) {
            GalleryLog.error(TAG, "context is null");
            return false;
        }
        String whereClause = "(" + ColumnName.COLUMN_NAME + EQUALS
                + "AND " + ColumnName.COLUMN_VALUE + EQUALS + ")";
        String[] whereArgs = new String[] {
            "relative_bucket_id", String.valueOf(relativeBucketId)
        };
        TraceControllerUtils.beginSection("QueryCoverCacheTable");
        List<Integer> result = GalleryDatabaseUtils.query(context.getContentResolver(),
                sQueryFromUser,
                whereClause, whereArgs, null);
        TraceControllerUtils.endSection();
        if (result.isEmpty()) {
            return false;
        }

        boolean ret = false;

        if (result.size() > 1) {
            GalleryLog.error(TAG, "CoverCache Table size: " + result.size() + " colValue: "
                    + relativeBucketId);
        } else {
            ret = result.get(0) == USER_SET;
        }
        return ret;
    }

    /**
     * Synchronized on the class so that two callers cannot both start a thread. The drawable
     * preload for indexes outside 0 to 2 runs on every call, while the thread is started only
     * once.
     */
    public static synchronized void updateAllCache(int index) {
        if (index != 0 && index != 1 && index != 2) {
            // preload the selected-mark drawable
            ResourceUtils.getDrawable(GalleryUtils.getContext().getResources(),
                    R.drawable.pic_gallery_huaweiselected);
        }
        if (sThread == null) {
            UpdateCacheThread temp = new UpdateCacheThread(index);
            temp.start();
            sThread = temp;
        }
    }
    
    public static Optional<MediaObject> getCacheCover(String colName, String colValue) {
        return getCacheCover(colName, colValue, false, false);
    }

    public static Optional<MediaObject> getCacheCover(String colName, String colValue,
            boolean checkProduct, boolean isRefreshCover) {
        return getCacheCover(colName, colValue, checkProduct, isRefreshCover, false);
    }

    /**
     * Looks up the key, checks freshness and source, marks the entry consumed, resolves the
     * cover's media object and validates it. An invalid or recycled cover is removed from both the
     * table and the map. Every miss returns empty.
     */
    public static Optional<MediaObject> getCacheCover(String colName, String colValue,
            boolean checkProduct, boolean isRefreshCover, boolean isMyFavorite) {
        Key key = new Key(colName, colValue);
        synchronized (OBJECT) {
            if (sCoverCacheMap.containsKey(key)) {
                Value value = sCoverCacheMap.get(key);
                // Rejects the entry when checkProduct is set and it was already consumed, or when
                // an album-bucket entry was not user-set and this is not a refresh. For example, a
                // relative_bucket_id entry with source 0 and isRefreshCover false returns empty.
                if ((!value.isProduct() && checkProduct) || !isUseCacheCover(colName,
                        isRefreshCover, value)) {
                    LOG.d("cache is not fit." + key);
                    return Optional.empty();
                }
                LOG.d("cache is fit.");
                value.consume();
                // Media type 1 selects the image path, and any other value selects the video path.
                // The cover id becomes the child segment.
                boolean isImage = value.mMediaType == 1;
                Path path = (isImage ? GalleryImage.IMAGE_PATH : GalleryVideo.VIDEO_PATH)
                        .getChild(value.mCoverId);
                MediaObject obj = path.getObject();
                if (obj instanceof MediaItem) {
                    MediaItem mediaItem = (MediaItem) obj;
                    if (mediaItem.isCloudPlaceholder() || GalleryUtils
                            .isFovModeTypePhoto(mediaItem.getSpecialFileType())) {
                        // Clearing the cached object makes the getMediaObject call below build a
                        // fresh one for placeholders and this special photo type.
                        path.clearObject();
                    }
                }
                if (!isValidItem(obj, colValue, colName, isMyFavorite)) {
                    // removeCache locks OBJECT again, which is allowed because Java monitors are
                    // reentrant on the same thread.
                    removeCache(colName, colValue);
                    return Optional.empty();
                }
                Context context = GalleryUtils.getContext();
                // When the context is not a GalleryApp, the entry stays consumed but the call
                // falls through to empty.
                if (context instanceof GalleryApp) {
                    MediaObject mediaObject = ((GalleryApp) context).getDataManager()
                            .getMediaObject(path, true).orElse(null);
                    // release the item kept by the preload
                    sTempSet.remove(mediaObject);
                    if (RecycleUtils.isRecycleItem(mediaObject)) {
                        removeCache(colName, colValue);
                        return Optional.empty();
                    }
                    return Optional.ofNullable(mediaObject);
                }
            }
        }
        LOG.d("cache is not fit." + key);
        return Optional.empty();
    }

    /**
     * Covers keyed by anything other than relative_bucket_id are always usable. Album covers are
     * usable only on refresh or when the user set them.
     */
    private static boolean isUseCacheCover(String colName, boolean isRefreshCover,
            Value value) {
        return !colName.equals("relative_bucket_id")
                || isRefreshCover
                || value.isUserSet();
    }

    /**
     * The path parameter receives the cache key's column value. Checks apply only to album-bucket
     * keys and only to GalleryMediaItem objects, so other objects, including null, pass.
     */
    private static boolean isValidItem(MediaObject obj, String path,
            String colName, boolean isMyFavorite) {
        if (!colName.equals("relative_bucket_id")) {
            return true;
        }
        if (obj instanceof GalleryMediaItem) {
            GalleryMediaItem item = (GalleryMediaItem) obj;
            if (TextUtils.isEmpty(path)
                    || TextUtils.isEmpty(item.getRelativeBucketId())) {
                GalleryLog.debug(TAG, "colValue isEmpty " + colName + " " + isMyFavorite);
                return false;
            }
            // The key value must end with the item's bucket id, unless it has the virtual common
            // prefix. For example, "x/123" passes for bucket "123".
            if (!path.endsWith(item.getRelativeBucketId())
                    && !path.startsWith("/gallery/album/virtual/common/*")) {
                return false;
            }
            if (isMyFavorite && !item.isMyFavorite()) {
                return false;
            }
            // An item with local media id -1 is accepted only while data sync is open.
            if (item.getLocalMediaId() == -1
                    && !PhotoShareUtils.isDataSyncOpen()) {
                return false;
            }
            if (HideUtils.GALLERY_HIDE_RELATIVE_BUCKET_ID
                    .equals(item.getRelativeBucketId())) {
                return false;
            }
            // The item's storage must be one of the current inner or outer storages.
            if (!GalleryStorageManager.getInstance().getInnerAndOuterStorageIds()
                    .contains(item.getStorageId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deletes the table rows for the key first, then drops the map entry under the lock.
     */
    public static void removeCache(String colName, String colValue) {
        Key key = new Key(colName, colValue);
        GalleryDatabaseUtils.delete(URI,
                ColumnName.COLUMN_NAME + EQUALS
                        + " AND "
                        + ColumnName.COLUMN_VALUE + EQUALS,
                new String[] {
                    key.mColName,
                    key.mColValue
                });
        synchronized (OBJECT) {
            sCoverCacheMap.remove(key);
        }
    }

    public static void updateCache(String colName, String colValue, String coverId, int mediaType) {
        updateCache(colName, colValue, coverId, mediaType, false);
    }

    /**
     * @param isFromUser refresh cover or set it from user
     */
    public static void updateCache(String colName, String colValue, String coverId, int mediaType,
            boolean isFromUser) {
        // Text that does not parse becomes -1, and the call is ignored. A genuine cover id of -1
        // is ignored the same way.
        int id = Utils.parseIntSafely(coverId, INVALID);
        if (id == INVALID) {
            return;
        }
        updateCache(colName, colValue, id, mediaType, isFromUser);
    }

    public static void updateCache(String colName, String colValue, int coverId,
            int mediaType) {
        updateCache(colName, colValue, coverId, mediaType, false);
    }

    /**
     * @param isFromUser refresh cover or set it from user
     */
    public static void updateCache(String colName, String colValue, int coverId,
            int mediaType, boolean isFromUser) {
        // insert cache to db
        ContentValues cv = new ContentValues();
        // Builds the row to insert. from_user is stored as 1 for a user choice and 0 otherwise.
        cv.put(ColumnName.COLUMN_NAME, colName);
        cv.put(ColumnName.COLUMN_VALUE, colValue);
        cv.put(ColumnName.MEDIA_TYPE, mediaType);
        cv.put(ColumnName.FROM_USER, getSourceType(isFromUser));
        cv.put(ColumnName.COVER_ID, coverId);

        Key key = new Key(colName, colValue);
        // A written entry is marked consumed at once, so it does not count as a fresh product for
        // checkProduct callers.
        Value value = new Value(coverId, mediaType, getSourceType(isFromUser), STATUS_CONSUMED);
        synchronized (OBJECT) {
            boolean checkoutOldValue = true;
            // Skips the write when the new value equals the old one, or when an automatic update
            // would replace a user-set cover. For example, old cover 42 set by the user followed
            // by automatic cover 57 keeps 42.
            if (sCoverCacheMap.containsKey(key)) {
                Value oldValue = sCoverCacheMap.get(key);
                // Compare value.
                if (value.equals(oldValue) || (!isFromUser && oldValue.isUserSet())) {
                    checkoutOldValue = false;
                    GalleryLog.debug(TAG, "no need update cache.  key is " + key
                            + ", old value is " + oldValue
                            + ", new value is " + value);
                }
            }

            if (checkoutOldValue) {
                Value oldValue = sCoverCacheMap.get(key);
                synchronized (OBJECT) {
                    sCoverCacheMap.put(key, value);
                }
                LOG.d("update cache.  key is " + key + ", old value is " + oldValue
                        + ", new value is " + value);
                TraceControllerUtils.beginSection("update cover cache");
                // Deleting then inserting leaves exactly one table row for the key. Both happen
                // while OBJECT is held, so the map and the table change together relative to other
                // lock holders.
                GalleryDatabaseUtils.delete(URI,
                        ColumnName.COLUMN_NAME + EQUALS
                                + " AND "
                                + ColumnName.COLUMN_VALUE + EQUALS,
                        new String[] { key.mColName,
                                key.mColValue
                        });
                GalleryDatabaseUtils.insert(URI, cv);
                TraceControllerUtils.endSection();
            }
        }
    }


    /**
     * Moves album cover rows from an old bucket id to a new one. Either id being empty makes this
     * a no-op.
     */
    static void updateAlbumCover(String oldAlbumId, String newAlbumId) {
        if (TextUtils.isEmpty(oldAlbumId) || TextUtils.isEmpty(newAlbumId)) {
            GalleryLog.debug(TAG, "updateAlbumCache albumId is null");
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put(ColumnName.COLUMN_VALUE, newAlbumId);
        // The table update matches on column_value alone, whatever the column_name.
        GalleryDatabaseUtils.update(URI, cv, ColumnName.COLUMN_VALUE + EQUALS,
                new String[] { oldAlbumId });
        Key key = new Key("relative_bucket_id", oldAlbumId);
        synchronized (OBJECT) {
            // Only the relative_bucket_id entry is moved in memory, and its value object is reused
            // under the new key.
            if (sCoverCacheMap.containsKey(key)) {
                Key albumKey = new Key("relative_bucket_id", newAlbumId);
                Value value = sCoverCacheMap.get(key);
                sCoverCacheMap.put(albumKey, value);
                sCoverCacheMap.remove(key);
            }
        }
    }

    /**
     * Unpacks a row-shaped ContentValues and delegates. A from_user of 1 is treated as a user
     * choice.
     */
    public static void updateCache(ContentValues contentValues) {
        if (contentValues == null) {
            GalleryLog.error(TAG, "updateCache fail cause contentValues is null");
            return;
        }

        String colName = contentValues.getAsString(ColumnName.COLUMN_NAME);
        String colValue = contentValues.getAsString(ColumnName.COLUMN_VALUE);
        int coverId = contentValues.getAsInteger(ColumnName.COVER_ID);
        int mediaType = contentValues.getAsInteger(ColumnName.MEDIA_TYPE);

        int fromUser = contentValues.getAsInteger(ColumnName.FROM_USER);
        updateCache(colName, colValue, coverId, mediaType, fromUser == USER_SET);
    }

    private static int getSourceType(boolean isFromUser) {
        return isFromUser ? USER_SET : USER_NOT_SET;
    }

    public static class ColumnName {
        public static final String COLUMN_NAME = "column_name";

        public static final String COLUMN_VALUE = "column_value";

        public static final String COVER_ID = "cover_id";

        public static final String MEDIA_TYPE = "media_type";

        public static final String FROM_USER = "from_user";
    }
}
