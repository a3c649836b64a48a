/*
 * Keeps one cover choice for each (column name, column value) pair in an in-memory map and mirrors
 * it to a cover-cache table reached through URI. Writers call updateCache, which rewrites the row
 * only when the cover id or media type changed. Readers call getCacheCover, which turns the stored
 * id into an image or video path and resolves it through the app's data manager. updateAllCache
 * starts a background thread that reloads entries for one tab, pauses, reloads every entry, loads
 * the matching gallery items and then deletes cache rows whose cover is gone from the gallery
 * table. The map, the set of items loaded during a refresh and each entry's status are changed
 * under the OBJECT lock.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.util.MyPrinter;
import com.huawei.gallery.util.ResourceUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CoverCacheUtils {
    /**
     * Every delete, insert and cache query in this class goes to this table URI.
     */
    public static final Uri URI = MergedMedia.makeMergeUri("gallery_cover_cache");

    private static final String TAG = LogTags.getAppTag("CoverCache");
    private static final MyPrinter LOG = new MyPrinter(TAG);

    /**
     * Lock guarding sCoverCache, sTempSet and the status of cached values.
     */
    private static final Object OBJECT = new Object();

    // cache for media set, access it often
    private static Map<Key, Value> sCoverCache = new HashMap<Key, Value>(1);

    // media items loaded while refreshing the cache
    private static Set<MediaObject> sTempSet = new HashSet<MediaObject>(1);

    /**
     * QueryCache reads these columns by index 0 to 3, so their order must not change.
     */
    private static final String[] PROJECTIONS = new String[] {
            "column_name", "column_value", "cover_id", "media_type",
    };

    /**
     * Assigned only in updateAllCache and never cleared, so only the first call there starts a
     * refresh thread.
     */
    private static UpdateCacheThread sThread;

    /**
     * The thread reads the tab index as follows: 0 has no tab pass, 1 is albums, 2 is stories, and
     * any other value is the discover pass.
     */
    public static synchronized void updateAllCache(int tabIndex) {
        switch (tabIndex) {
            case 0:
            case 1:
            case 2:
                break;
            default:
                // For tab indexes outside 0 to 2, this loads the selection drawable before the
                // thread check and does not keep the result.
                ResourceUtils.getDrawable(GalleryUtils.getContext().getResources(),
                        R.drawable.pic_gallery_huaweiselected);
                break;
        }

        // The method is static synchronized, so two callers cannot both see null and start two
        // threads.
        if (sThread == null) {
            UpdateCacheThread tempThread = new UpdateCacheThread(tabIndex);
            tempThread.start();
            sThread = tempThread;
        }
    }

    /**
     * Passes requireProduct as false, so an entry that was already consumed is still accepted.
     */
    static MediaObject getCacheCover(String colName, String colValue) {
        return getCacheCover(colName, colValue, false);
    }

    /**
     * Returns null if the key is missing, if the entry was consumed while requireProduct is true,
     * if the context is not a GalleryApp, or if the item is in the recycle bin; any entry that
     * gets past the status check is marked consumed.
     */
    static MediaObject getCacheCover(String colName, String colValue, boolean requireProduct) {
        Key key = new Key(colName, colValue);
        synchronized (OBJECT) {
            if (sCoverCache.containsKey(key)) {
                Value value = sCoverCache.get(key);
                // Status 0 comes only from a refresh through QueryCache, while updateCache stores
                // status 1. For example, after updateCache("story_id", "5", 42, 1), a lookup with
                // requireProduct true misses until the thread reloads that row.
                if (value.isProduct() || !requireProduct) {
                    LOG.d("cache is fit.");
                    value.consume();
                    // Media type 1 picks the image path and any other value picks the video path;
                    // the cover id names the child.
                    boolean isImage = (value.mMediaType == 1);
                    Path path = (isImage ? GalleryImage.IMAGE_PATH : GalleryVideo.VIDEO_PATH)
                            .getChild(value.mCoverId);

                    MediaObject object = path.getObject();
                    if (object instanceof MediaItem) {
                        MediaItem item = (MediaItem) object;
                        // A cloud placeholder object is detached from the path before the data
                        // manager lookup below.
                        if (item.isCloudPlaceholder()) {
                            path.clearObject();
                        }
                    }

                    Context context = GalleryUtils.getContext();
                    if (context instanceof GalleryApp) {
                        object = ((GalleryApp) context).getDataManager().getMediaObject(path);
                        // The item has been handed out, so it is taken out of the set that
                        // QueryGallery fills during a refresh.
                        sTempSet.remove(object);
                        // A recycled item is not returned as a cover, but its map entry stays and
                        // is already marked consumed.
                        if (RecycleUtils.isRecycleItem(object)) {
                            return null;
                        }
                        return object;
                    }
                }
            }
        }

        LOG.d("cache is not fit." + key);
        return null;
    }

    /**
     * Deletes the table row first and then the map entry; a SQLException is only logged, and the
     * map entry is still removed.
     */
    static void removeCache(String colName, String colValue) {
        ContentResolver resolver = GalleryUtils.getContext().getContentResolver();
        Key key = new Key(colName, colValue);
        try {
            resolver.delete(URI, "column_name = ? "
                    + " AND column_value = ? ", new String[] { key.mColName, key.mColValue });
        } catch (SQLException sqlEx) {
            LOG.e("removeCache SQLException, colName is  " + key.mColName + " , colValue is "
                    + key.mColValue);
        }
        synchronized (OBJECT) {
            sCoverCache.remove(key);
        }
    }

    /**
     * The cover id arrives as text; if Utils.parseIntSafely cannot parse it, the result is -1 and
     * the call does nothing.
     */
    public static void updateCache(String colName, String colValue, String coverId, int mediaType) {
        int id = Utils.parseIntSafely(coverId, -1);
        if (id == -1) {
            return;
        }
        updateCache(colName, colValue, id, mediaType);
    }

    /**
     * Builds the row before taking the lock. Value.equals compares only the cover id and media
     * type, so a change in status alone does not count as a change.
     */
    static void updateCache(String colName, String colValue, int coverId, int mediaType) {
        boolean updateDb = false;
        ContentValues contentValues = new ContentValues();
        contentValues.put("column_name", colName);
        contentValues.put("column_value", colValue);
        contentValues.put("media_type", mediaType);
        contentValues.put("cover_id", coverId);

        Key key = new Key(colName, colValue);
        Value value = new Value(coverId, mediaType, 1);
        synchronized (OBJECT) {
            // For example, if the map holds ("relative_bucket_id", "7") -> (42, 1), a call with 42
            // and 1 skips the database, while a call with 43 and 1 replaces the entry.
            if (!sCoverCache.containsKey(key) || !value.equals(sCoverCache.get(key))) {
                updateDb = true;
            }
            if (updateDb) {
                // Read only so the log line can show what was replaced.
                Value oldValue = sCoverCache.get(key);
                synchronized (OBJECT) {
                    // The new value has status 1, so it already counts as consumed for
                    // requireProduct lookups.
                    sCoverCache.put(key, value);
                }
                LOG.d("update cache. " + " key is " + key + ", old value is " + oldValue
                        + ", new value is " + value);
                ContentResolver resolver = GalleryUtils.getContext().getContentResolver();
                TraceControllerUtils.beginSection("update cover cache");
                try {
                    // Deleting and then inserting replaces the row for this key. The database work
                    // runs while OBJECT is held, so getCacheCover waits for it.
                    resolver.delete(URI, "column_name = ? "
                            + " AND column_value = ? ", new String[] { key.mColName,
                            key.mColValue });
                    resolver.insert(URI, contentValues);
                } catch (SQLException sqlEx) {
                    LOG.e("updateCache SQLException, colName is  " + key.mColName
                            + " , colValue is " + key.mColValue);
                }
                TraceControllerUtils.endSection();
            } else {
                LOG.d("cache no need update!");
            }
        }
    }

    /**
     * Reads the four values by their table column names and forwards them to the int overload; a
     * null argument is logged and ignored.
     */
    public static void updateCache(ContentValues contentValues) {
        if (contentValues == null) {
            GalleryLog.e(TAG, "updateCache fail cause contentValues is null");
            return;
        }

        updateCache(contentValues.getAsString("column_name"),
                contentValues.getAsString("column_value"),
                contentValues.getAsInteger("cover_id"),
                contentValues.getAsInteger("media_type"));
    }

    // column_name, column_value as the primary_key
    private static class Key {
        String mColName;
        String mColValue;

        Key(String name, String value) {
            mColName = name;
            mColValue = value;
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof Key)) {
                return false;
            }

            return (mColName.equals(((Key) object).mColName)
                    && mColValue.equals(((Key) object).mColValue));

        }

        @Override
        public int hashCode() {
            // Weights the two hashes by 7 and 11; keys that are equal by both fields always get
            // equal hashes, which HashMap needs.
            return (mColName.hashCode() * 7 + mColValue.hashCode() * 11);
        }

        @Override
        public String toString() {
            // Used in the log messages of getCacheCover and updateCache.
            return (mColName + ", " + mColValue);
        }
    }

    // cover_id and media_type as the value
    private static class Value {
        int mCoverId;
        int mMediaType;

        // 0 means a PRODUCT status, 1 means has been used once
        int mStatus;

        /**
         * Status is 0 when a refresh loads the value and 1 when updateCache creates it.
         */
        Value(int coverId, int mediaType, int status) {
            this.mCoverId = coverId;
            this.mMediaType = mediaType;
            this.mStatus = status;
        }

        // marks the value as used
        public void consume() {
            // Once set to 1, the status stays 1 until the entry is replaced in the map.
            mStatus = 1;
        }

        public boolean isProduct() {
            return mStatus == 0;
        }

        @Override
        public boolean equals(Object object) {
            if (!(object instanceof Value)) {
                return false;
            }
            // The status is left out, so a consumed entry and a fresh one with the same cover
            // still compare equal.
            return (mCoverId == ((Value) object).mCoverId
                    && mMediaType == ((Value) object).mMediaType);
        }

        @Override
        public int hashCode() {
            // The status is left out of the hash to stay consistent with equals.
            return (mCoverId * 7 + mMediaType * 11);
        }

        @Override
        public String toString() {
            return (mCoverId + ", " + mMediaType);
        }
    }

    /**
     * One run does a tab-specific pass and then a full pass over every cached cover.
     */
    private static class UpdateCacheThread extends Thread {
        private final int mTabIndex;

        UpdateCacheThread(int tabIndex) {
            mTabIndex = tabIndex;
        }

        /**
         * Takes the cover ids of rows keyed by relative_bucket_id and processes them without
         * deleting.
         */
        private void albumTabUpdateCache(ContentResolver resolver) {
            TraceControllerUtils.beginSection("QueryListAlbumCacheIds");
            List<String> list = QueryUtils.query(resolver, new QueryCacheIds(), "column_name = ? ",
                    new String[] { "relative_bucket_id" }, null);
            TraceControllerUtils.endSection();
            process(list, resolver, false);
        }

        /**
         * Same as the album pass, but for rows keyed by story_id.
         */
        private void highLightTabUpdateCache(ContentResolver resolver) {
            TraceControllerUtils.beginSection("QueryListAlbumCacheIds");
            List<String> list = QueryUtils.query(resolver, new QueryCacheIds(), "column_name = ? ",
                    new String[] { "story_id" }, null);
            TraceControllerUtils.endSection();
            process(list, resolver, false);
        }

        /**
         * Covers rows keyed by either geo_code or category_id.
         */
        private void discoverTabUpdateCache(ContentResolver resolver) {
            TraceControllerUtils.beginSection("QueryDiscoverCacheIds");
            List<String> list = QueryUtils.query(resolver, new QueryCacheIds(),
                    "column_name = ? "
                            + " OR column_name = ? ",
                    new String[] { "geo_code", "category_id" }, null);
            TraceControllerUtils.endSection();
            process(list, resolver, false);
        }

        @Override
        public void run() {
            ContentResolver resolver = GalleryUtils.getContext().getContentResolver();
            switch (mTabIndex) {
                case 0:
                    // nothing to refresh for this tab
                    break;
                case 1:
                    albumTabUpdateCache(resolver);
                    break;
                case 2:
                    highLightTabUpdateCache(resolver);
                    break;
                // Any index other than 0, 1 or 2 lands here, which matches the default branch of
                // updateAllCache.
                default:
                    discoverTabUpdateCache(resolver);

            }

            // Waits on this thread's own monitor with a 1000 ms timeout between the tab pass and
            // the full pass.
            synchronized (this) {
                Utils.waitWithoutInterrupt(this, 1000);
            }
            TraceControllerUtils.beginSection("QueryCacheIds");
            // With no selection, this returns the cover id of every row in the cache table.
            List<String> list = QueryUtils.query(resolver, new QueryCacheIds(), null, null, null);
            TraceControllerUtils.endSection();

            // Only the full pass deletes rows. The delete keeps only the ids in its list, so a tab
            // pass, which sees only some rows, would remove valid covers of other tabs.
            process(list, resolver, true);

            ResourceUtils.getDrawable(GalleryUtils.getContext().getResources(),
                    R.drawable.pic_gallery_huaweiselected);
        }

        /**
         * First narrows the given cover ids to those still present in the gallery table, then
         * reloads the cache entries and media items for those ids, and optionally deletes the
         * rest.
         */
        private void process(List<String> ids, ContentResolver resolver, boolean deleteUnused) {
            TraceControllerUtils.beginSection("QueryGalleryIds");
            List<String> list = QueryUtils.query(resolver, new QueryGalleryIds(),
                    QueryUtils.getWhereClause(ids, " IN ", "_id"), null, null);
            TraceControllerUtils.endSection();

            TraceControllerUtils.beginSection("QueryCacheAll");
            Map<Key, Value> map;
            synchronized (OBJECT) {
                // Takes a reference to the live map rather than a copy, so QueryCache writes
                // straight into sCoverCache.
                map = sCoverCache;
            }
            // Each cache row whose cover still exists is loaded with status 0. This overwrites the
            // current entry and makes it available again to lookups with requireProduct set.
            QueryUtils.query(resolver, new QueryCache(map), QueryUtils.getWhereClause(list,
                    " IN ", "cover_id"), null, null);
            TraceControllerUtils.endSection();

            TraceControllerUtils.beginSection("init mediaObject");
            // Loads or updates the media item for each surviving id; QueryGallery adds each item
            // to sTempSet.
            QueryUtils.query(resolver, new QueryGallery(), QueryUtils.getWhereClause(list,
                    " IN ", "_id"), null, null);
            TraceControllerUtils.endSection();

            if (deleteUnused) {
                TraceControllerUtils.beginSection("DeleteCache");
                // delete cache.
                try {
                    // For example, if the table holds covers 10, 11 and 12 and the gallery has
                    // only 10 and 12, then the list is [10, 12] and the rows for 11 are deleted.
                    // An IllegalArgumentException from the delete is only logged.
                    int result = resolver.delete(URI, QueryUtils.getWhereClause(list,
                            " NOT IN ", "cover_id"), null);
                    LOG.d("delete no useful coverCache :" + result);
                } catch (IllegalArgumentException argEx) {
                    LOG.e("delete cache has a known uri");
                }
                TraceControllerUtils.endSection();
            }
        }
    }

    /**
     * Runs once for each gallery row, loading it as a media item and filtering burst covers out of
     * the cache table.
     */
    private static class QueryGallery implements QueryUtils.QueryContent<Void> {
        @Override
        public Uri getUri() {
            return GalleryMedia.URI;
        }

        @Override
        public String[] getProjection() {
            return GalleryMediaItem.copyProjection();
        }

        @Override
        public Void createObj(Cursor cursor) {
            Context context = GalleryUtils.getContext();
            if (context instanceof GalleryApp) {
                GalleryApp app = (GalleryApp) context;
                MediaItem item = GalleryMediaSetBase.loadOrUpdateItem(cursor,
                        app.getDataManager(), app);

                try {
                    // The name check upper-cases in the English locale, so "img_cover.jpg" also
                    // matches. Cache rows using a matching item as cover are deleted by its id.
                    if (item.isBurstCover()
                            || item.getDisplayName().toUpperCase(Locale.ENGLISH)
                                    .contains("_COVER.JPG")) {
                        int result = GalleryUtils
                                .getContext()
                                .getContentResolver()
                                .delete(URI, "cover_id = ? ",
                                        new String[] { String.valueOf(item.getId()) });
                        LOG.d("delete burstcover in cache! " + "ret is " + result);
                    }
                    synchronized (OBJECT) {
                        sTempSet.add(item);
                    }
                } catch (SQLException sqlEx) {
                    LOG.e(" create SQLException,item id = " + item.getId());
                }
            }
            return null;
        }
    }

    /**
     * Turns each cache row into a Key and Value and puts them into the given map.
     */
    private static class QueryCache implements QueryUtils.QueryContent {
        final Map<Key, Value> mMap;

        QueryCache(Map<Key, Value> map) {
            mMap = map;
        }

        @Override
        public Uri getUri() {
            return URI;
        }

        @Override
        public String[] getProjection() {
            return PROJECTIONS;
        }

        @Override
        public Object createObj(Cursor cursor) {
            if (cursor == null) {
                return null;
            }
            // Indexes 0 to 3 follow the order of PROJECTIONS.
            Key key = new Key(cursor.getString(0), cursor.getString(1));
            // Status 0 marks the entry as fresh, so it can satisfy a lookup with requireProduct
            // set.
            Value value = new Value(cursor.getInt(2), cursor.getInt(3), 0);
            synchronized (OBJECT) {
                mMap.put(key, value);
            }
            return null;
        }
    }

    /**
     * Collects the _id of each gallery row that matches the selection.
     */
    private static class QueryGalleryIds implements QueryUtils.QueryContent<String> {
        @Override
        public Uri getUri() {
            return GalleryMedia.URI;
        }

        @Override
        public String[] getProjection() {
            return new String[] { "_id" };
        }

        @Override
        public String createObj(Cursor cursor) {
            if (cursor == null) {
                return null;
            }
            return cursor.getString(0);
        }
    }

    /**
     * Collects the cover_id of each cache row that matches the selection.
     */
    private static class QueryCacheIds implements QueryUtils.QueryContent<String> {
        @Override
        public Uri getUri() {
            return URI;
        }

        @Override
        public String[] getProjection() {
            return new String[] { "cover_id" };
        }

        @Override
        public String createObj(Cursor cursor) {
            if (cursor == null) {
                return null;
            }
            return cursor.getString(0);
        }
    }
}
