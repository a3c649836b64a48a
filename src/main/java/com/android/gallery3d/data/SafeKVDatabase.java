/*
 * Wraps a shared key-value thumbnail store behind a singleton whose methods catch the store's
 * failures and return neutral defaults (0, an empty array, false or null) instead. getInstance
 * must run first, because it binds the static store handle that get, hasKey and getBitmap read.
 * Until a call succeeds, get returns an empty array, and hasKey and getBitmap return false and
 * null from their catch-all handlers. Keys come from generateKey, built either from raw fields or
 * from a media Path.
 */
package com.android.gallery3d.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.kvdb.KVConnection;
import com.huawei.kvdb.KVDatabase;
import com.huawei.kvdb.KVDatabaseDeleteException;

public class SafeKVDatabase {
    /**
     * Every getInstance call returns this one object; it has no fields of its own, and all state
     * sits in the static kvDatabase.
     */
    private static SafeKVDatabase sInstance = new SafeKVDatabase();
    private static final String TAG = LogTags.getCloudTag("SafeKVDatabase");
    /**
     * Reassigned on each getInstance call; it stays null until a call succeeds and keeps its last
     * value if a later call throws.
     */
    private static KVDatabase kvDatabase;

    /**
     * Returns the singleton even when opening the store failed, so callers cannot tell success
     * from failure here.
     */
    public static synchronized SafeKVDatabase getInstance(Context paramContext)
    {
        try
        {
            kvDatabase = KVDatabase.getInstance(paramContext);
        }
        catch(SecurityException ex)
        {
            GalleryLog.warning(TAG, "SecurityException: " + ex.getMessage());
        }
        catch (Throwable error)
        {
            // do nothing
        }

        return sInstance;
    }

    /**
     * Returns 0 whenever the library throws, so 0 serves as the "no key" value, which the Path
     * overload also returns.
     */
    public static long generateKey(int id, long time, int itemType, int thumbType)
    {
        long key = 0;
        try
        {
            key = KVDatabase.generateKey(id, time, itemType, thumbType);
        }
        catch(SecurityException ex)
        {
            GalleryLog.warning(TAG, "SecurityException: " + ex.getMessage());
        }
        catch (Throwable error)
        {
            // do nothing
        }
        return key;
    }

    /**
     * A nonzero key stored on a GalleryMediaItem wins; otherwise the key is computed from local
     * id, modified time in seconds, item type and thumbType. For example, a LocalMediaItem image
     * with id 42 leads to generateKey(42, time, 1, thumbType). Null paths, non-image and non-video
     * paths, unresolved objects and other item classes all yield 0.
     */
    public static long generateKey(Path path, int thumbType)
    {
        if (path == null) {
            GalleryLog.error(TAG, "path is null, can not generate key.");
            return 0l;
        }

        boolean isImage = MediaObject.isImageTypeFromPath(path);
        boolean isVideo = MediaObject.isVideoTypeFromPath(path);
        if (!isImage && !isVideo){
            return 0l;
        }

        long keyFromDB = 0l;
        int itemType = -1;
        int localId = -1;
        long time = 0l;
        MediaObject item = path.getObject();
        if (item == null) {
            return 0l;
        }

        // 1 for images, 3 for videos
        itemType = isImage ? 1 : 3;
        if (item instanceof GalleryMediaItem)
        {
            localId = ((GalleryMediaItem)item).getLocalMediaId();
            time = ((GalleryMediaItem)item).getDateModifiedInSec();
            keyFromDB = ((GalleryMediaItem)item).getKvKey();
        }
        else if (item instanceof LocalMediaItem)
        {
            localId = ((LocalMediaItem)item).getId();
            time = ((LocalMediaItem)item).getDateModifiedInSec();
        }
        else
        {
            return 0l;
        }
        // keyFromDB stays 0 for LocalMediaItem, so those items always take the computed key.
        return keyFromDB != 0 ? keyFromDB : generateKey(localId, time, itemType, thumbType);
    }

    /**
     * Never returns null: an empty array means no store, an absent key, or a deleted database.
     */
    public byte[] get(long key)
    {
        if (kvDatabase == null) {
            return new byte[0];
        }
        KVConnection connection = kvDatabase.getKVConnection();
        byte[] bytes = null;
        boolean isDatabaseValid = true;
        try
        {
            bytes = connection.getBytes(key);
        }
        catch (KVDatabaseDeleteException e) {
            GalleryLog.error(TAG, "database not exist.");
            isDatabaseValid = false;
        } finally {
            // The release runs in finally even on failure, passing whether the database still
            // exists; exceptions other than KVDatabaseDeleteException propagate after the release.
            kvDatabase.releaseKVConnection(connection, isDatabaseValid);
        }

        bytes = bytes != null ? bytes : new byte[0];
        return bytes;
    }

    public boolean hasKey(long key)
    {
        boolean hasKey = false;
        try
        {
            // When kvDatabase is null, the resulting NullPointerException is swallowed by the
            // Throwable catch and false is returned.
            hasKey = kvDatabase.hasKey(key);
        }
        catch(SecurityException ex)
        {
            GalleryLog.warning(TAG, "SecurityException: " + ex.getMessage());
        }
        catch (Throwable error)
        {
            // do nothing
        }

        return hasKey;
    }

    /**
     * Returns null on any failure, including when no store was ever opened.
     */
    public Bitmap getBitmap(long key, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            bitmap = kvDatabase.getBitmap(key, options);
        } catch(SecurityException ex) {
            GalleryLog.warning(TAG, "SecurityException: " + ex.getMessage());
        } catch (Throwable error) {
            // do nothing
        }
        return bitmap;
    }
}
