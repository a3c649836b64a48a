/*
 * Spreads thumbnail bytes over four KVDatabase stores: a main and a year store under a new thumbdb
 * directory, and a matching old pair under the photo-share database path. Writes go only to the
 * new store chosen by the key's PhotoRequestSize parameter. Reads, lookups and removals also
 * consult the matching old store, so entries in the old location stay reachable. getKeys merges
 * the keys of all four stores.
 */
package com.huawei.gallery.photoshare.kvdb;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.kvdb.KVDatabase;
import com.huawei.kvdb.KVFullException;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class KvDatabaseWrapper {
    public static final String NEW_DB_PATH = PhotoShareUtils.getExternalStorageDir()
                    + GalleryUtils.getPathBaseOnSys() + "data/"
                    + GalleryUtils.getAppPackageName() + "/files/thumbdb/";
    public static final String DB_PATH = PhotoShareUtils.getPhotoShareDataBasePath()
            + File.separator;
    public static final String DB_NAME = "photoshare.db";
    public static final String DB_NAME_FOR_YEAR = "photoshare_year.db";

    // max value is 50M
    private static final int MAX_VALUE_LENGTH = 50 * 1024 * 1024;

    private static final String TAG = LogTags.getAppTag("KvDatabaseWrapper");
    /**
     * Square request size, in pixels per side, that routes a key to the year store.
     */
    private static final int YEAR_SIZE = 64;

    private KVDatabase mKvDatabase ;
    private KVDatabase mYearKvDatabase;
    private KVDatabase mNewKvDatabase;
    private KVDatabase mNewYearKvDatabase;

    /**
     * The constructor declares IOException, so a failure opening any of the four stores propagates
     * to the caller.
     */
    KvDatabaseWrapper(final Context context) throws IOException {
        mKvDatabase = new KVDatabase(context.getApplicationContext(), DB_PATH + DB_NAME);
        mYearKvDatabase = new KVDatabase(context.getApplicationContext(),
                DB_PATH + DB_NAME_FOR_YEAR);
        mNewKvDatabase = new KVDatabase(context.getApplicationContext(), NEW_DB_PATH + DB_NAME);
        mNewYearKvDatabase = new KVDatabase(context.getApplicationContext(),
                NEW_DB_PATH + DB_NAME_FOR_YEAR);
    }

    public byte[] getBytes(String key) {
        TraceControllerUtils.beginSection("getKey");
        KVDatabase db = getDataBaseByKey(key);
        byte[] data = db.get(key);
        // An empty value counts as missing, so the old store is consulted. If that also yields
        // null, an empty array is returned, so this method never returns null.
        if (data == null || data.length == 0) {
            data = getOldByNew(db).get(key);
            if (data == null) {
                data = new byte[0];
            }
        }
        TraceControllerUtils.traceEnd();
        return data;
    }

    public Set<String> getKeys() {
        // The HashSet keeps one copy of a key present in several stores.
        Set<String> keyList = new HashSet<>(mNewKvDatabase.getKeys());
        keyList.addAll(mNewYearKvDatabase.getKeys());
        keyList.addAll(mKvDatabase.getKeys());
        keyList.addAll(mYearKvDatabase.getKeys());
        return keyList;
    }

    public boolean hasKey(String key) {
        TraceControllerUtils.beginSection("hasKey");
        KVDatabase db = getDataBaseByKey(key);
        boolean isContain = db.hasKey(key);
        if (!isContain) {
            isContain = getOldByNew(db).hasKey(key);
        }

        TraceControllerUtils.traceEnd();
        return isContain;
    }

    public boolean putBytes(String key, byte[] data) {
        if (data == null) {
            GalleryLog.debug(TAG, "invalid data");
            return false;
        }
        // Values above 50 MiB (52,428,800 bytes) are refused before any store is touched.
        if (data.length > MAX_VALUE_LENGTH) {
            GalleryLog.debug(TAG, "data too large: " + data.length);
            return false;
        }
        boolean ret = false;
        TraceControllerUtils.beginSection("putKey");
        try {
            // Only the new store chosen by the key is written; the old stores never receive new
            // data.
            ret = getDataBaseByKey(key).put(key, data, data.length);
        } catch (KVFullException fullException) {
            GalleryLog.error(TAG, "Failed to put key as kv is full!!");
        }
        TraceControllerUtils.traceEnd();
        return ret;
    }

    public boolean removeKey(String key) {
        boolean result = false;
        TraceControllerUtils.beginSection("removeKey");
        try {
            KVDatabase db = getDataBaseByKey(key);
            result = db.remove(key);
            // The call on the old store comes before the ||, so it runs even when the new removal
            // succeeded. The result is true if either removal succeeded.
            result = getOldByNew(db).remove(key) || result;
        } catch (final KVFullException fullException) {
            GalleryLog.error(TAG, "Failed to remove key as kv is full!!");
        }
        TraceControllerUtils.traceEnd();
        return result;
    }

    /**
     * The key is parsed as a URI. For example, PhotoRequestSize=64x64 selects the new year store,
     * while 64x32, 350x350, a missing parameter or unparsable sides (which parse as 0x0) select
     * the new main store.
     */
    private KVDatabase getDataBaseByKey(String key) {
        String photoRequestSize = Utils.getSafeUriParameter(Uri.parse(key),
                "PhotoRequestSize");
        if (TextUtils.isEmpty(photoRequestSize)) {
            return mNewKvDatabase;
        }
        // A split that does not yield exactly two parts, such as 64x64x1, falls back to the main
        // store.
        String[] size = photoRequestSize.split("x");
        if (size.length != 2) {
            return mNewKvDatabase;
        }

        final int width = Utils.parseIntSafely(size[0], 0);
        final int height = Utils.parseIntSafely(size[1], 0);
        if (width != height) {
            return mNewKvDatabase;
        }

        if (width == YEAR_SIZE) {
            return mNewYearKvDatabase;
        } else {
            return mNewKvDatabase;
        }
    }

    /**
     * Pairs each new store with its old counterpart. Any store other than the new year store maps
     * to the old main store.
     */
    private KVDatabase getOldByNew(final KVDatabase db) {
        if (db == mNewYearKvDatabase) {
            return mYearKvDatabase;
        } else {
            return mKvDatabase;
        }
    }
}
