/*
 * Keeps an in-memory cache of the garbage album table, with one map from bucket ids to app entries
 * and one for nickname entries, and answers path lookups from it. updateGarbageAlbum reads a
 * version and entry lists from a GarbageXml source and compares that version with the one stored
 * in shared preferences. When the file is newer, or the table is empty at the same version, it
 * deletes all rows, bulk-inserts the new ones in chunks and reloads both maps. Lookups load a map
 * the first time it is needed, but never on the main thread. Lookups and updates synchronize on
 * the singleton, and map rewrites also lock a separate object.
 */
package com.huawei.android.hwalbumfilter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

public class GarbageAlbum {
    /**
     * Selects media rows outside every bucket listed with type 1 (gray) in garbage_album, but
     * keeps a row inside such a bucket when it has a non-empty uniqueId.
     */
    public static final String GARBAGE_EXCLUDE_WHERE_CLAUSE =
            "(relative_bucket_id NOT IN (SELECT relative_bucket_id from garbage_album where type="
                    + 1 + ") OR (uniqueId IS NOT NULL AND uniqueId != '' ))";
    /**
     * Exact complement of the exclude clause: rows in a gray bucket whose uniqueId is null or
     * empty.
     */
    public static final String GARBAGE_INCLUDE_WHERE_CLAUSE =
            "(relative_bucket_id IN (SELECT relative_bucket_id from garbage_album where type="
                    + 1 + ") AND (uniqueId IS NULL OR uniqueId = '' ))";
    public static final int GARBAGE_TYPE_GRAY = 1;
    public static final int GARBAGE_TYPE_NICK = 0;
    public static final String TABLE = "garbage_album";
    /**
     * Content URI of the garbage_album table, built by appending the table name to
     * MergedMedia.URI; both query classes read from it.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath(TABLE).build();
    private static final int BATCH = 50;
    private static final String CLOUD_DATA_PATH = "/data/data/";
    private static final String CLOUD_FILE_PATH = "/files/";
    /**
     * Shared-preferences key for the version of the last successful import; -1 is read when it is
     * absent.
     */
    private static final String GARBAGE_VERSION = "garbage-version";
    private static final MyPrinter LOG = new MyPrinter(LogTags.getGarbageAlbumTag("GarbageAlbum"));
    private static final String PHOTO_MANAGE_PATH = "/storage/emulated/0/pictures/.Gallery2/config/";
    private static final GalleryDatabaseUtils.QueryContent<Entry> QUERY_ENTRY = new EntryQuery();
    private static final GalleryDatabaseUtils.QueryContent<NickEntry> QUERY_NICK_ENTRY = new NickEntryQuery();
    private static GarbageAlbum sInstance;
    /**
     * Keyed by the bucket id that each entry's getKey returns; queryEntryMap replaces its whole
     * content.
     */
    private HashMap<String, Entry> mEntryMap = new HashMap<>();
    private GarbageXml mGarbageXml;
    /**
     * Set only after a load attempt off the main thread, so lookups query an empty table at most
     * once; main-thread calls leave it false and the load waits.
     */
    private boolean mIsHaveTryInitEntryMap = false;
    private boolean mIsHaveTryInitNickEntryMap = false;
    private final Object mObject = new Object();
    private HashMap<String, NickEntry> mNickEntryMap = new HashMap<>();

    /**
     * Creates the single instance on the first call; later calls return the same object.
     */
    public static synchronized GarbageAlbum getInstance() {
        GarbageAlbum garbageAlbum;
        synchronized (GarbageAlbum.class) {
            if (sInstance == null) {
                sInstance = new GarbageAlbum();
            }
            garbageAlbum = sInstance;
        }
        return garbageAlbum;
    }

    /**
     * True when the path or any ancestor directory maps to an app entry; always false outside the
     * Chinese version or on HomeVision products.
     */
    public boolean isGaryAlbum(String path) {
        if (!GalleryUtils.IS_CHINESE_VERSION || ProductShape.isHomeVision()) {
            return false;
        }
        return getEntry(path).orElse(null) != null;
    }

    /**
     * Formats the shield-delete tip with the owning app's name; empty outside the Chinese version
     * or when neither the path nor any ancestor matches.
     */
    public Optional<String> getGarbageTips(String path) {
        if (!GalleryUtils.IS_CHINESE_VERSION) {
            return Optional.empty();
        }
        Entry data = getEntry(path).orElse(null);
        if (data == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(GalleryUtils.getContext().getString(
                R.string.garbage_album_tips_shield_delete, data.appName));
    }

    public Optional<String> getGarbageName(String path) {
        if (!GalleryUtils.IS_CHINESE_VERSION) {
            return Optional.empty();
        }
        Entry data = getEntry(path).orElse(null);
        if (data == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(data.appName);
    }

    /**
     * parentPath must be non-empty and end with filePath, e.g. "/x/y/z" with "y/z". Unlike
     * getEntry, it matches only that exact directory and not its ancestors, and it returns "" on
     * any miss.
     */
    public String getNickName(String parentPath, String filePath) {
        if (!GalleryUtils.IS_CHINESE_VERSION || TextUtils.isEmpty(parentPath) || TextUtils.isEmpty(filePath) || !parentPath.endsWith(filePath)) {
            return "";
        }
        NickEntry nickEntry = getNickEntry(parentPath).orElse(null);
        if (nickEntry == null) {
            return "";
        }
        return nickEntry.nickName;
    }

    /**
     * Uses parentPath itself as the map key without converting it to a bucket id. Returns "" for
     * an empty map, an empty path, a missing key or a null value.
     */
    public String getNickName(String parentPath) {
        String nickName;
        synchronized (this) {
            tryInitNickEntryMap();
            if (mNickEntryMap.isEmpty()) {
                return "";
            }
            if (TextUtils.isEmpty(parentPath)) {
                return "";
            }
            if (mNickEntryMap.containsKey(parentPath)) {
                NickEntry nickEntry = mNickEntryMap.get(parentPath);
                if (nickEntry == null) {
                    nickName = "";
                } else {
                    nickName = nickEntry.nickName;
                }
                return nickName;
            }
            return "";
        }
    }

    /**
     * Any exception from the update, including IllegalArgumentException, is logged and reported as
     * false instead of propagating.
     */
    public boolean updateGarbageAlbum(boolean isEmui) {
        try {
            return updateGarbageAlbumInternal(isEmui);
        } catch (IllegalArgumentException e) {
            LOG.d("updateGarbageAlbum with illegal args");
            return false;
        } catch (Exception e2) {
            LOG.d("updateGarbageAlbum with error");
            return false;
        }
    }

    private synchronized boolean updateGarbageAlbumInternal(boolean isEmui) {
        Context context = GalleryUtils.getContext();
        // isEmui selects where the XML is read from: the app's private files directory under
        // /data/data, otherwise the fixed gallery config folder on shared storage.
        if (isEmui) {
            this.mGarbageXml = new GarbageXml(CLOUD_DATA_PATH + context.getPackageName() + CLOUD_FILE_PATH);
        } else {
            this.mGarbageXml = new GarbageXml(PHOTO_MANAGE_PATH);
        }
        int newVersion = this.mGarbageXml.getVersion();
        int version = getPrefsVersion(context);
        LOG.d("updateGarbageAlbum newVersion is " + newVersion + ", oldVersion is " + version);
        // Both maps are reloaded from the table before the version check, so lookups reflect the
        // stored rows even when no import follows.
        queryEntryMap(this.mEntryMap, QUERY_ENTRY);
        queryEntryMap(this.mNickEntryMap, QUERY_NICK_ENTRY);
        // Imports when the file is newer, e.g. stored 3 and file 4, or when both are 3 and the
        // table is empty; a stored -1 (never imported) is below any non-negative file version.
        if (version < newVersion || isDbUpdated(version, newVersion)) {
            List<Entry> entries = new ArrayList<>();
            List<NickEntry> nickEntries = new ArrayList<>();
            // Both lists start empty and are handed to the XML source. The table is cleared only
            // when update returns true, so a failed parse leaves the old rows in place.
            if (this.mGarbageXml.update(entries, nickEntries)) {
                clearAlbum();
                boolean isInserted = updateAllEntry(entries);
                // Compound &= still evaluates the right side, so nickname entries are inserted
                // even when the app entries failed. The result is true only if every chunk of both
                // lists inserted at least one row.
                isInserted &= updateAllEntry(nickEntries);
                queryEntryMap(this.mEntryMap, QUERY_ENTRY);
                queryEntryMap(this.mNickEntryMap, QUERY_NICK_ENTRY);
                // Save the version only after the insert. A failed parse or insert keeps the old
                // version and is retried next time.
                if (isInserted) {
                    setVersion(context, newVersion);
                }
                LOG.d("updateAlbum entries size is " + entries.size() + ", nickEntries size is " + nickEntries.size());
                // Observers of GalleryMedia.URI are notified after the rows change, whether or not
                // the insert succeeded.
                if (context != null) {
                    context.getContentResolver().notifyChange(GalleryMedia.URI, null);
                }
                return isInserted;
            }
        }
        return false;
    }

    // Same version but an empty table means the stored data has to be rebuilt.
    private boolean isDbUpdated(int version, int newVersion) {
        // A file version of -1 never triggers a rebuild, even when the table is empty.
        if (newVersion == -1 || version != newVersion || GalleryDatabaseUtils.queryCount(GalleryUtils.getContext().getContentResolver(), URI, null, null) != 0) {
            return false;
        }
        return true;
    }

    private int getPrefsVersion(Context context) {
        return SharePreferenceUtils.getInt(context, GARBAGE_VERSION, -1);
    }

    private void setVersion(Context context, int version) {
        SharePreferenceUtils.putInt(context, GARBAGE_VERSION, version);
    }

    private void clearAlbum() {
        int num = GalleryDatabaseUtils.delete(URI, null, null);
        LOG.d("delete old album list size = " + num);
    }

    /**
     * Splits the list into chunks of 50 and ANDs the chunk results, e.g. 120 entries give [0,50),
     * [50,100) and [100,120). An empty list inserts nothing and returns true.
     */
    private <T extends KVEntry> boolean updateAllEntry(List<T> entries) {
        final ContentResolver resolver = GalleryUtils.getContext().getContentResolver();
        boolean isInserted = true;
        int start = 0;
        final int size = entries.size();
        while (start < size) {
            int end = start + 50;
            if (end > size) {
                end = size;
            }
            LOG.d("updateAllEntry start is " + start + ", end is " + end);
            final int finalStart = start;
            final int finalEnd = end;
            final List<T> list = entries;
            isInserted &= updateBatchEntry(resolver, list.subList(finalStart, finalEnd));
            start = end;
        }
        return isInserted;
    }

    /**
     * Inserts one chunk with a single bulkInsert call; false when no row went in.
     */
    private <T extends KVEntry> boolean updateBatchEntry(ContentResolver resolver, List<T> entries) {
        List<ContentValues> list = new ArrayList<>(entries.size());
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            // Each entry supplies its own column values through KVEntry.getValues.
            list.add(entries.get(i).getValues());
        }

        final ContentValues[] values = new ContentValues[list.size()];
        list.toArray(values);
        return GalleryDatabaseUtils.bulkInsert(resolver, URI, values) > 0;
    }

    /**
     * On the main thread the database query is skipped, so such calls see an empty map until a
     * background call or an update fills it.
     */
    private void tryInitNickEntryMap() {
        if (mNickEntryMap.isEmpty() && !mIsHaveTryInitNickEntryMap) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return;
            }
            queryEntryMap(mNickEntryMap, QUERY_NICK_ENTRY);
            mIsHaveTryInitNickEntryMap = true;
        }
    }

    private Optional<NickEntry> getNickEntry(String path) {
        synchronized (this) {
            tryInitNickEntryMap();
            if (mNickEntryMap.isEmpty()) {
                return Optional.empty();
            }
            if (TextUtils.isEmpty(path)) {
                return Optional.empty();
            }
            // Map keys are bucket ids, so the path is converted before the lookup.
            String bucketId = GalleryUtils.getBucketIdByString(path);
            if (mNickEntryMap.containsKey(bucketId)) {
                return Optional.ofNullable(mNickEntryMap.get(bucketId));
            }
            return Optional.empty();
        }
    }

    private void tryInitEntryMap() {
        if (mEntryMap.isEmpty() && !mIsHaveTryInitEntryMap) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return;
            }
            queryEntryMap(this.mEntryMap, QUERY_ENTRY);
            mIsHaveTryInitEntryMap = true;
        }
    }

    // Walks up from the given path until a directory with a registered bucket id is found.
    private Optional<Entry> getEntry(String path) {
        synchronized (this) {
            tryInitEntryMap();
            if (this.mEntryMap.isEmpty()) {
                return Optional.empty();
            } else if (TextUtils.isEmpty(path)) {
                return Optional.empty();
            } else {
                File file = new File(path);
                while (true) {
                    // Each step converts the current path to a bucket id. The loop ends at the
                    // first match, or when getParent yields null or an empty string.
                    String bucketId = GalleryUtils.getBucketIdByString(file.getPath());
                    if (this.mEntryMap.containsKey(bucketId)) {
                        return Optional.ofNullable(this.mEntryMap.get(bucketId));
                    }
                    String parentPath = file.getParent();
                    if (TextUtils.isEmpty(parentPath)) {
                        return Optional.empty();
                    }
                    file = new File(parentPath);
                }
            }
        }
    }

    /**
     * The map is replaced with the query result, so an empty result empties it. Duplicate keys
     * keep the last row.
     */
    private <T extends KVEntry> void queryEntryMap(HashMap<String, T> map, GalleryDatabaseUtils.QueryContent<T> queryType) {
        TraceControllerUtils.beginSection("GarbageAlbum queryEntryMap");
        List<T> nickEntries = GalleryDatabaseUtils.query(
                GalleryUtils.getContext().getContentResolver(),
                queryType,
                null,
                null,
                null);
        TraceControllerUtils.endSection();
        // When both the result and the map are empty there is nothing to change, so the lock is
        // skipped; an empty result with a non-empty map clears the map.
        if (!nickEntries.isEmpty() || !map.isEmpty()) {
            // Locks mObject rather than this, so a rewrite is serialized only with other
            // queryEntryMap calls.
            synchronized (this.mObject) {
                map.clear();
                int size = nickEntries.size();
                for (int i = 0; i < size; i++) {
                    T entry = nickEntries.get(i);
                    map.put(entry.getKey(), entry);
                }
            }
        }
    }

    /**
     * Column names of the garbage_album table used by the entry classes and query projections;
     * TYPE and RELATIVE_BUCKET_ID match the where clauses.
     */
    public interface ColumnName {
        public static final String APP_NAME = "app_name";
        public static final String CACHE_DIR = "cache_dir";
        public static final String NICK_DIR = "nick_dir";
        public static final String NICK_NAME = "nick_name";
        public static final String RELATIVE_BUCKET_ID = "relative_bucket_id";
        public static final String TYPE = "type";
    }
}
