/*
 * Keeps one shared byte-array key-value store for the process, created lazily on first request and
 * replaced by an UnsupportedKvManager when the database wrapper cannot be built. Inserts and
 * single-key deletes synchronize on a lock object kept per key in a weak map, so calls on the same
 * key run one at a time while calls on different keys run in parallel. Reads, key listing and
 * existence checks go straight to the wrapper without that lock. Inserts on file-URI keys are also
 * traced and logged when slow.
 */
package com.huawei.gallery.photoshare.kvdb;

import android.os.SystemClock;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.LogUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class PhotoShareKvManager extends KvManager {
    /**
     * Guards the lazy creation of sInstance so that concurrent first calls build only one manager.
     */
    private static final Object LOCK = new Object();
    /**
     * Read by initInstance; when false, every caller gets an UnsupportedKvManager.
     */
    private static final boolean IS_KV_ENABLED = true;
    private static final String TAG = LogTags.getAppTag(PhotoShareKvManager.class.getSimpleName());
    /**
     * Typed as KvManager so it can hold either this class or the fallback.
     */
    private static KvManager sInstance = null;
    private KvDatabaseWrapper mKvDatabase;

    private PhotoShareKvManager(KvDatabaseWrapper database) {
        mKvDatabase = database;
    }

    /**
     * Creates the instance only on the first call; later calls return the same object even when it
     * is the fallback, so a failed open is not retried.
     */
    public static KvManager getInstance() {
        synchronized (LOCK) {
            if (sInstance == null) {
                initInstance();
            }
            return sInstance;
        }
    }

    private static void initInstance() {
        if (!IS_KV_ENABLED) {
            sInstance = new UnsupportedKvManager();
            return;
        }
        try {
            sInstance = new PhotoShareKvManager(new KvDatabaseWrapper(GalleryUtils.getContext()));
        } catch (NoSuchMethodError | IOException | IllegalStateException | IllegalArgumentException e) {
            GalleryLog.error(TAG, "Get kv manager instance failed");
            sInstance = new UnsupportedKvManager();
        }
    }

    @Override
    public boolean insert(String key, byte[] value) {
        // An empty key, a null value or a zero-length value writes nothing and returns false.
        if (TextUtils.isEmpty(key) || value == null || value.length == 0) {
            GalleryLog.error(TAG, "Invalid parameters to insert");
            return false;
        }
        boolean result;
        // Holds the same per-key lock as delete, so a put and a removal of one key cannot
        // interleave.
        synchronized (KeyLock.get(key)) {
            long startTime = 0;
            // Timing and tracing run only for file-URI keys, and the garbled form of the key is
            // used in both the trace and the log.
            boolean isFileOperation = LogUtils.isFileUri(key);
            String logInfo = "";
            if (isFileOperation) {
                startTime = SystemClock.uptimeMillis();
                logInfo = LogUtils.garbleFileUri(key);
                TraceControllerUtils.beginSection("putKey: " + logInfo);
            }
            result = mKvDatabase.putBytes(key, value);
            if (isFileOperation) {
                long interval = SystemClock.uptimeMillis() - startTime;
                // A put that takes 20 ms is logged; one that takes 15 ms or less is not.
                if (interval > 15) {
                    GalleryLog.debug(TAG, "after putting key: " + interval + " ms, " + logInfo);
                }
                TraceControllerUtils.endSection();
            }
        }
        return result;
    }

    @Override
    public byte[] getBytes(String key) {
        if (TextUtils.isEmpty(key)) {
            // An empty key returns an empty array without querying the database.
            return new byte[0];
        }
        return mKvDatabase.getBytes(key);
    }

    @Override
    public Set<String> getKeys() {
        return mKvDatabase.getKeys();
    }

    @Override
    public boolean has(String key) {
        return mKvDatabase.hasKey(key);
    }

    @Override
    public boolean delete(String key) {
        Object lock = KeyLock.get(key);
        if (lock == null) {
            return false;
        }
        // Takes the per-key lock that insert uses before removing the key.
        synchronized (lock) {
            return mKvDatabase.removeKey(key);
        }
    }

    @Override
    public boolean delete(String[] keys) {
        // A null or empty array returns false; otherwise the result is true, whatever each single
        // delete returned.
        if (ListUtil.isEmpty(keys)) {
            return false;
        }
        for (String key : keys) {
            delete(key);
        }
        return true;
    }

    @Override
    public boolean deleteAll() {
        // Removes nothing and still reports success.
        GalleryLog.debug(TAG, "nothing needs to be deleted");
        return true;
    }

    private static class KeyLock {
        /**
         * WeakHashMap is not thread-safe, so it is wrapped; its weak keys let an entry be dropped
         * once the key string is no longer referenced elsewhere.
         */
        private static Map<String, Object> lockMap = Collections.synchronizedMap(new WeakHashMap<>());

        static Object get(String key) {
            // computeIfAbsent on the synchronized wrapper runs under the map's mutex, so threads
            // asking for equal keys receive the same lock object.
            return lockMap.computeIfAbsent(key, s -> new Object());
        }
    }
}
