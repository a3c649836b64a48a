/*
 * Keeps a process-wide, in-memory copy of the garbage album table, both app cache directories and
 * nickname directories, and answers path lookups against it. updateGarbageAlbum compares the
 * version from GarbageXml with the one stored in shared preferences. When a reload is due, it
 * replaces every table row with the parsed XML entries, inserted in batches, then rebuilds both
 * maps. Lookups fill their map lazily on first use, but never on the main thread. Map contents are
 * keyed by bucket id, so each lookup first converts its path into a bucket id. Most public answers
 * are null or false unless IS_CHINESE_VERSION is set.
 */
package huawei.android.hwalbumfilter;

import static com.android.gallery3d.util.GalleryUtils.IS_CHINESE_VERSION;
import static com.android.gallery3d.util.GalleryUtils.getContext;
import static com.huawei.util.ProductShape.isHomeVision;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.fyusion.sdk.R;
import com.huawei.gallery.media.classifymerge.QueryUtils;
import com.huawei.gallery.media.database.MergedMedia;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.MyPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GarbageAlbum {
    private static final MyPrinter LOG = new MyPrinter(LogTags.getGarbageAlbumTag("GarbageAlbum"));

    public static final String APP_NAME = "app_name";

    public static final String CACHE_DIR = "cache_dir";

    public static final String NICK_NAME = "nick_name";

    public static final String NICK_DIR = "nick_dir";

    /**
     * A child path of MergedMedia.URI; every query, count, delete and bulk insert in this class
     * targets it.
     */
    public static final Uri URI = MergedMedia.URI.buildUpon().appendPath("garbage_album")
            .build();

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static GarbageAlbum mInstance;

    /**
     * Guards the clear-and-refill of a map in queryEntryMap; public lookups lock on this instead.
     */
    private final Object mObject = new Object();

    /**
     * Set by any failing batch insert and reset before each reload, so updateGarbageAlbum can tell
     * whether the whole reload succeeded.
     */
    private boolean mBatchFailed = false;
    /**
     * Maps app_name/cache_dir rows to Entry objects for QueryUtils.query.
     */
    private static class QueryEntry implements QueryUtils.QueryContent<Entry>{

        @Override
        public Uri getUri() {
            return URI;
        }

        @Override
        public String[] getProjection() {
            return new String[]{ APP_NAME, CACHE_DIR };
        }

        @Override
        public Entry createObj(Cursor cursor) {
            if (cursor == null) {
                return null;
            }
            // Index 0 and 1 follow the order of getProjection; changing one means changing the
            // other.
            String appName = cursor.getString(0);
            String cacheDir = cursor.getString(1);
            // A row with either column null or empty produces null instead of an Entry.
            if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(cacheDir)) {
                return null;
            }
            return new Entry(appName, cacheDir);
        }
    }

    /**
     * Same as QueryEntry but reads the nick_name/nick_dir columns into NickEntry objects.
     */
    private static class QueryNickEntry implements QueryUtils.QueryContent<NickEntry>{

        @Override
        public Uri getUri() {
            return URI;
        }

        @Override
        public String[] getProjection() {
            return new String[] { NICK_NAME, NICK_DIR };
        }

        @Override
        public NickEntry createObj(Cursor cursor) {
            if (cursor == null) {
                return null;
            }
            String nickName = cursor.getString(0);
            String nickDir = cursor.getString(1);
            if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(nickDir)) {
                return null;
            }
            return new NickEntry(nickName, nickDir);
        }
    }

    /**
     * Whether mEntryMap has already been queried once.
     */
    private boolean mHasTryInitEntryMap = false;

    /**
     * Whether mNickEntryMap has already been queried once.
     */
    private boolean mHasTryInitNickEntryMap = false;

    /**
     * Keyed by Entry.getKey, the bucket id of the cache directory.
     */
    private HashMap<String, Entry> mEntryMap = new HashMap<String, Entry>();

    /**
     * Keyed by NickEntry.getKey, the bucket id of the nick directory.
     */
    private HashMap<String, NickEntry> mNickEntryMap = new HashMap<String, NickEntry>();

    private GarbageXml mGarbageXml = new GarbageXml();

    private QueryEntry mQueryContent = new QueryEntry();

    private QueryNickEntry mQueryNickContent = new QueryNickEntry();

    public static synchronized GarbageAlbum getInstance() {
        if (mInstance == null) {
            mInstance = new GarbageAlbum();
        }
        return mInstance;
    }

    /**
     * Only the Chinese version on a product where isHomeVision is false can report a match;
     * everywhere else this is false.
     */
    public boolean isGaryAlbum(String bucketPathString) {
        if (IS_CHINESE_VERSION && !isHomeVision()) {
            return getEntry(bucketPathString) != null;
        } else {
            return false;
        }
    }

    /**
     * Formats the string resource with the matching entry's app name; returns null when there is
     * no match or on non-Chinese builds.
     */
    public String getGarbageTips(String bucketPathString) {
        if (!IS_CHINESE_VERSION) {
            return null;
        }
        Entry entry = getEntry(bucketPathString);
        if (entry == null) {
            return null;
        } else {
            return getContext().getString(R.string.garbage_album_tips_shield_delete, entry.appName);
        }
    }

    public String getGarbageName(String bucketPathString) {
        if (!IS_CHINESE_VERSION) {
            return null;
        }
        Entry entry = getEntry(bucketPathString);
        if (entry == null) {
            return null;
        } else {
            return entry.appName;
        }
    }

    /**
     * albumPath must end with expectRelativePath; otherwise no lookup happens. The match itself is
     * exact on the full albumPath.
     */
    public String getNickName(String albumPath, String expectRelativePath) {
        if (!IS_CHINESE_VERSION || TextUtils.isEmpty(albumPath) ||
                TextUtils.isEmpty(expectRelativePath) || !albumPath.endsWith(expectRelativePath)) {
            return null;
        }
        NickEntry nickEntry = getNickEntry(albumPath);
        if (nickEntry == null) {
            return null;
        } else {
            return nickEntry.nickName;
        }
    }

    /**
     * Returns true only when a reload ran and every batch insert succeeded; the stored version is
     * only written in that case.
     */
    public synchronized boolean updateGarbageAlbum() {
        Context context = getContext();
        int newVersion = mGarbageXml.getVersion();
        int oldVersion = getPrefsVersion(context);
        LOG.d("updateGarbageAlbum newVersion is " + newVersion +
                ", oldVersion is " + oldVersion);
        // Both maps are refreshed from the database before the version check, so they reflect the
        // table even when no reload follows.
        queryEntryMap(mEntryMap, mQueryContent);
        queryEntryMap(mNickEntryMap, mQueryNickContent);
        // Reload when the XML is newer than the stored version, or when the versions match but the
        // table is empty. For example, stored 3 with XML 4 reloads; stored 4 with XML 4 reloads
        // only if the table has zero rows.
        if (oldVersion < newVersion || isDBUpdated(oldVersion, newVersion)) {
            ArrayList<Entry> entries = new ArrayList<Entry>();
            ArrayList<NickEntry> nickEntries = new ArrayList<NickEntry>();
            // The XML fills both lists; if it reports failure, the table is left untouched and
            // false is returned.
            if (mGarbageXml.update(entries, nickEntries)) {
                // All old rows are deleted before the new ones are inserted, so entries dropped
                // from the XML disappear.
                clearAlbum();

                mBatchFailed = false;
                updateAllEntry(entries);
                updateAllEntry(nickEntries);
                // Maps are rebuilt from what actually reached the table, which can be a subset if
                // some batches failed.
                queryEntryMap(mEntryMap, mQueryContent);
                queryEntryMap(mNickEntryMap, mQueryNickContent);
                // With the version left unsaved, the next call still sees oldVersion lower than
                // newVersion and retries the reload.
                if (mBatchFailed) {
                    return false;
                }
                setVersion(context, newVersion);
                LOG.d("updateAlbum entries size is " + entries.size() + ", nickEntries " +
                        "size is " + nickEntries.size());
                return true;
            }
        }
        return false;
    }

    /**
     * A newVersion of -1 never triggers a reload through this path.
     */
    private boolean isDBUpdated(int oldVersion, int newVersion) {
        return (newVersion != -1 && oldVersion == newVersion
                    && QueryUtils.queryCount(getContext().getContentResolver(), URI, null, null) == 0);
    }

    /**
     * Returns -1 when nothing has been stored yet, so any XML version of 0 or more counts as
     * newer.
     */
    private int getPrefsVersion(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        if (sharedPreferences == null) {
            return -1;
        }
        return sharedPreferences.getInt("garbage-version", -1);
    }

    private void setVersion(Context context, int version) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        if (sharedPreferences == null) {
            return;
        }
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("garbage-version", version);
        editor.apply();
    }

    /**
     * An IllegalArgumentException from the delete is only logged and does not stop the reload that
     * follows.
     */
    private void clearAlbum() {
        ContentResolver resolver = getContext().getContentResolver();
        try {
            int rows = resolver.delete(URI, null, null);
            LOG.d("delete old album list size = " + rows);
        } catch (IllegalArgumentException e) {
            LOG.e("clear garbage album exception");
        }
    }

    private static final int UPDATE_BATCH_SIZE = 50;

    /**
     * Sends the list in slices of UPDATE_BATCH_SIZE. For 120 entries the slices are [0,50),
     * [50,100) and [100,120). An empty list sends nothing.
     */
    private <T extends KVEntry> void updateAllEntry(List<T> entries) {
        ContentResolver resolver = getContext().getContentResolver();
        final int BATCH_SIZE = UPDATE_BATCH_SIZE;
        int start = 0;
        int size = entries.size();
        while (start < size) {
            int end = start + BATCH_SIZE;
            if (end > size) {
                end = size;
            }

            LOG.d("updateAllEntry start is " + start + ", end is " + end);
            updateBatchEntry(resolver, entries.subList(start, end));
            start = end;
        }
    }

    /**
     * Any exception while building or inserting one batch marks the whole update as failed, but
     * later batches are still attempted.
     */
    private <T extends KVEntry> void updateBatchEntry(ContentResolver resolver, List<T> list) {
        try {
            List<ContentValues> values = new ArrayList<ContentValues>(list.size());
            for (int i = 0, size = list.size(); i < size; i++) {
                values.add(list.get(i).getValues());
            }
            ContentValues[] valuesArray = new ContentValues[values.size()];
            values.toArray(valuesArray);
            resolver.bulkInsert(URI, valuesArray);
        } catch (Exception e) {
            mBatchFailed = true;
            LOG.e("updateBatchEntry  failed! e = " + e);
        }
    }

    /**
     * Does not query on the main looper, so a first lookup made there finds an empty map. The flag
     * is set only after a real query, so a later call from another thread still gets to try.
     */
    private void tryInitNickEntryMap() {
        if (!mNickEntryMap.isEmpty() || mHasTryInitNickEntryMap
                || Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        queryEntryMap(mNickEntryMap, mQueryNickContent);
        mHasTryInitNickEntryMap = true;
    }

    /**
     * Exact bucket-id match only; unlike getEntry, it does not walk up to parent directories.
     */
    private NickEntry getNickEntry(String targetPath) {
        synchronized (this) {
            tryInitNickEntryMap();
            if (mNickEntryMap.isEmpty() || TextUtils.isEmpty(targetPath))
                return null;
            String targetBucketId = GalleryUtils.getBucketIdByString(targetPath);
            if (mNickEntryMap.containsKey(targetBucketId)) {
                return mNickEntryMap.get(targetBucketId);
            }
            return null;
        }
    }

    /**
     * Same rules as tryInitNickEntryMap, for mEntryMap.
     */
    private void tryInitEntryMap() {
        if (!mEntryMap.isEmpty() || mHasTryInitEntryMap
                || Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        queryEntryMap(mEntryMap, mQueryContent);
        mHasTryInitEntryMap = true;
    }

    /**
     * Checks the bucket id of targetPath and then of each path returned by repeated getParent
     * calls. It returns the first entry found, or null once getParent gives an empty path.
     */
    private Entry getEntry(String targetPath) {
        synchronized (this) {
            tryInitEntryMap();
            if (mEntryMap.isEmpty() || TextUtils.isEmpty(targetPath))
                return null;
            File file = new File(targetPath);
            while (true) {
                String targetBucketId = GalleryUtils.getBucketIdByString(file.getPath());
                if (mEntryMap.containsKey(targetBucketId)) {
                    return mEntryMap.get(targetBucketId);
                }
                String parentPath = file.getParent();
                if (TextUtils.isEmpty(parentPath)) {
                    break;
                }
                file = new File(parentPath);
            }
        }
        return null;
    }

    /**
     * Replaces the map's contents with the query result. If two rows share a key, the later row
     * wins.
     */
    private <T extends KVEntry> void queryEntryMap(HashMap<String, T> map, QueryUtils.QueryContent<T> content) {
        TraceControllerUtils.beginSection("GarbageAlbum queryEntryMap");
        List<T> list = QueryUtils.query(getContext().getContentResolver(), content, null, null, null);
        TraceControllerUtils.endSection();
        // Skips the lock only when there is nothing to clear and nothing to add; an empty result
        // still empties a filled map.
        if (list.isEmpty() && map.isEmpty()) {
            return;
        }
        synchronized (mObject) {
            map.clear();
            for (int i = 0, size = list.size(); i < size; i++) {
                T entry = list.get(i);
                map.put(entry.getKey(), entry);
            }
        }
    }
}
