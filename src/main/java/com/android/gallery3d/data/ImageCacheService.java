/*
 * Wraps a BlobCache from CacheManager for the image cache file and offers byte-level lookups and
 * inserts by long key. Every cache access locks on the cache object. When no cache is held, reads
 * return an empty array and writes do nothing.
 */
package com.android.gallery3d.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.gallery3d.common.BlobCache;
import com.android.gallery3d.util.CacheManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;

import java.io.IOException;
import java.util.Optional;

public class ImageCacheService {
    private static final String IMAGE_CACHE_FILE = "imgcache";
    /**
     * 50 * 20 MiB = 1,048,576,000 bytes, which is still below Integer.MAX_VALUE, so the int
     * product does not overflow.
     */
    private static final int IMAGE_CACHE_MAX_BYTES = 50 * 20 * 1024 * 1024;
    private static final int IMAGE_CACHE_MAX_ENTRIES = 40000;
    private static final int IMAGE_CACHE_VERSION = 20;
    private static final String TAG = LogTags.getAppTag("ImageCacheService");
    private final BlobCache mCache;

    public ImageCacheService(Context context) {
        this.mCache = CacheManager.getCache(context, IMAGE_CACHE_FILE,
                IMAGE_CACHE_MAX_ENTRIES, IMAGE_CACHE_MAX_BYTES, IMAGE_CACHE_VERSION);
    }

    public Optional<Bitmap> getImageBitmap(Path path, int type, BitmapFactory.Options options) {
        SafeKVDatabase.generateKey(path, type);
        return Optional.empty();
    }

    public byte[] getImageData(long key) {
        byte[] bs;
        // A null cache, an IO failure and an absent key all yield an empty array. Callers never
        // receive null, but they cannot tell a miss from a stored empty value.
        if (this.mCache == null) {
            GalleryLog.error(TAG, "cache get invalid inputs.");
            return new byte[0];
        }
        TraceControllerUtils.beginSection("blob cache lookup.");
        // Locking on the shared cache object serializes this lookup with putImageData and with any
        // other code that locks the same cache.
        synchronized (this.mCache) {
            bs = null;
            try {
                bs = this.mCache.lookup(key).orElse(null);
            } catch (IOException e) {
                GalleryLog.error(TAG, "cache lookup exception. key: " + key);
            }
        }
        TraceControllerUtils.endSection();
        if (bs == null) {
            return new byte[0];
        }
        return bs;
    }

    /**
     * Stores the bytes under the key; without a cache nothing is stored.
     */
    public void putImageData(long key, byte[] value) {
        if (this.mCache == null) {
            GalleryLog.error(TAG, "cache put invalid inputs.");
            return;
        }
        // Uses the same lock as getImageData, so an insert never interleaves with a lookup through
        // this service; insert failures are logged and swallowed.
        synchronized (this.mCache) {
            try {
                this.mCache.insert(key, value);
            } catch (IOException e) {
                GalleryLog.error(TAG, "cache insert exception. key: " + key);
            }
        }
    }

    public boolean hasKey(Path path, long key, int type) {
        return false;
    }
}
