package com.android.gallery3d.util;

import android.content.Context;

import com.android.gallery3d.common.BlobCache;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the blob caches of the app, one per file name, kept in the app's cache folder. A new
 * version of a cache starts it afresh.
 */
public final class CacheManager {
    private static final String TAG = LogTags.getAppTag("CacheManager");
    private static final Map<String, BlobCache> CACHES = new HashMap<>();

    private CacheManager() {
    }

    /**
     * Returns the cache of the given name, or null where it can't be opened.
     */
    public static synchronized BlobCache getCache(Context context, String filename, int maxEntries,
            int maxBytes, int version) {
        BlobCache cache = CACHES.get(filename);
        if (cache != null) {
            return cache;
        }
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        dropOldVersions(cacheDir, filename, version);
        try {
            cache = new BlobCache(new File(cacheDir, filename + "." + version), maxEntries, maxBytes);
            CACHES.put(filename, cache);
        } catch (IOException e) {
            GalleryLog.error(TAG, "cannot open cache " + filename);
        }
        return cache;
    }

    private static void dropOldVersions(File cacheDir, String filename, int version) {
        File[] olds = cacheDir.listFiles((dir, name) -> name.startsWith(filename + ".")
                && !name.equals(filename + "." + version));
        if (olds == null) {
            return;
        }
        for (File old : olds) {
            File[] blobs = old.listFiles();
            if (blobs != null) {
                for (File blob : blobs) {
                    blob.delete();
                }
            }
            old.delete();
        }
    }
}
