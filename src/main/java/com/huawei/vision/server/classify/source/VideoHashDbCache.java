/*
 * Keeps a map from video hash to process_state, read from the video_ai_story table on first use.
 * Each public method loads the map if it is not yet loaded, so callers need no separate init step.
 * containsHash and getProcessState answer from memory, and addHash records new states in the map
 * only, without writing to the database. clear drops the map and forces the next call to read the
 * table again.
 */
package com.huawei.vision.server.classify.source;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.basemodel.videodatabasemodel.VideoAiStoryColumn;
import com.huawei.gallery.feature.galleryvision.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class VideoHashDbCache {
    private static final String TAG = LogTags.getAppTag("VideoHashDbCache");

    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first calls share
     * one instance.
     */
    private static VideoHashDbCache sInstance;

    private boolean mIsLoadFromDb = false;

    private Map<String, Integer> mHashProcessMap;

    private VideoHashDbCache() {
    }

    public static synchronized VideoHashDbCache getInstance() {
        if (sInstance == null) {
            sInstance = new VideoHashDbCache();
        }
        return sInstance;
    }

    /**
     * Obtains this hash is contains in table video_ai_story.
     *
     * @param context context.
     * @param hash the hash of a video.
     */
    public boolean containsHash(Context context, String hash) {
        if (!isAlreadyInit()) {
            GalleryLog.debug(TAG, "getHash, is not load from db,"
                    + " init hash from database");
            initHash(context);
        }
        // If the load failed, the map is an empty HashMap, so this returns false rather than
        // throwing; a null hash gives false without a lookup.
        return hash == null ? false : mHashProcessMap.containsKey(hash);
    }

    /**
     * Obtains process_state of one video.
     *
     * @param context context.
     * @param hash the hash of a video.
     */
    public int getProcessState(Context context, String hash) {
        if (!isAlreadyInit()) {
            GalleryLog.debug(TAG, "getProcessState, is not load from db,"
                    + " init hash from database");
            initHash(context);
        }
        // -1 covers both a null hash and a hash missing from the table, and the whole map is
        // logged to help trace the miss.
        if (hash == null || !mHashProcessMap.containsKey(hash)) {
            GalleryLog.debug(TAG, "hash not contained:" + hash);
            dfxPrintHashMap(mHashProcessMap);
            return -1;
        }
        return mHashProcessMap.get(hash);
    }

    /**
     * Add a hash to HashCache.
     *
     * @param context context.
     * @param hash video hash.
     * @param addState process_state
     */
    public void addHash(Context context, String hash, int addState) {
        if (!isAlreadyInit()) {
            GalleryLog.debug(TAG, "addHash, is not load from db,"
                    + " init hash from database");
            initHash(context);
        }
        GalleryLog.debug(TAG, "add hash:" + hash + " addState:" + addState);
        // Checked again because a failed load leaves the cache unloaded, in which case the new
        // state is dropped rather than stored.
        if (isAlreadyInit()) {
            mHashProcessMap.put(hash, addState);
        }
    }

    /**
     * Clears cache.
     */
    public void clear() {
        // Clearing an unloaded cache does nothing; after a clear, the next call reloads from the
        // table.
        if (isAlreadyInit()) {
            mHashProcessMap.clear();
            mIsLoadFromDb = false;
        }
    }

    /**
     * Marks the cache loaded when the query returned, even with nothing. A failed query leaves it
     * unloaded, so the next call reads the table again.
     */
    private void initHash(Context context) {
        Map<String, Integer> hashes = readHashesFromDb(context);
        // An empty map is kept even on failure, so lookups made in the same call see no hashes
        // instead of a null map.
        mHashProcessMap = hashes != null ? hashes : new HashMap<>();
        mIsLoadFromDb = hashes != null;
    }

    private boolean isAlreadyInit() {
        return mIsLoadFromDb && mHashProcessMap != null;
    }

    private Map<String, Integer> readHashesFromDb(Context original) {
        // Adds a DISTINCT query parameter naming hash to the content URI; the columns read are
        // hash and process_state.
        Uri uri = VideoAiStoryColumn.URI.buildUpon()
                .appendQueryParameter("DISTINCT", "hash")
                .build();
        Map<String, Integer> resultMap = new HashMap<>();
        // A null context falls back to GalleryUtils.getContext().
        Context galleryAlbumContext = original != null ? original : GalleryUtils.getContext();
        String[] projection = {"hash", "process_state"};
        Cursor cursor = null;
        try {
            cursor = galleryAlbumContext.getContentResolver().query(uri,
                    projection,
                    null,
                    null,
                    null);
            if (cursor != null) {
                GalleryLog.debug(TAG, "getExistVideoHash count:" + cursor.getCount());
                while (cursor.moveToNext()) {
                    // If a hash comes back on several rows, the last row's process_state wins.
                    resultMap.put(cursor.getString(0), cursor.getInt(1));
                    GalleryLog.debug(TAG, "hash:" + cursor.getString(0) + " process_state:" + cursor.getInt(1));
                }
                GalleryLog.debug(TAG, "");
            }
        } catch (Exception e) {
            GalleryLog.debug(TAG, "getExistVideoStoryHashes exception:" + e.getClass().getSimpleName()
                    + " " + e.getMessage());
            // Any exception yields null, which initHash treats as a failed load; the cursor is
            // still closed in finally.
            return null;
        } finally {
            Utils.closeSilently(cursor);
        }
        return resultMap;
    }

    private void dfxPrintHashMap(Map<String, Integer> existMap) {
        GalleryLog.debug(TAG, "print exist hash start");
        for (Map.Entry<String, Integer> pair:existMap.entrySet()) {
            GalleryLog.debug(TAG, "------key:" + pair.getKey() + " value:" + pair.getValue());
        }
        GalleryLog.debug(TAG, "print exist hash end");
    }
}
