package com.android.gallery3d.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.recycle.app.PasteBatchOperation;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of every media item and media set. An object is bound to its Path when it is created, and
 * carries a data version that advances whenever its content changes, so that loaders can tell a
 * changed object from an unchanged one. The operations a kind of object supports are given as a
 * bit mask by getSupportedOperations; the base class supports none of them.
 */
public abstract class MediaObject {
    public static final int MEDIA_TYPE_UNKNOWN = 1;
    public static final int MEDIA_TYPE_IMAGE = 2;
    public static final int MEDIA_TYPE_VIDEO = 4;

    public static final long INVALID_DATA_VERSION = -1;

    /**
     * Cache flags of getCacheFlag and cache(int): 1 keeps only the screen nail, 2 keeps the full
     * image.
     */
    public static final int CACHE_FLAG_NO = 0;
    public static final int CACHE_FLAG_SCREENNAIL = 1;
    public static final int CACHE_FLAG_FULL = 2;

    private static final String TAG = LogTags.getAppTag("MediaObject");
    private static final String IMAGE_SEGMENT = "image";
    private static final String VIDEO_SEGMENT = "video";
    private static final AtomicLong VERSION_SERIAL = new AtomicLong(0);

    protected final Path mPath;
    protected long mDataVersion;

    public MediaObject(Path path, long version) {
        path.setObject(this);
        mPath = path;
        mDataVersion = version;
    }

    /**
     * Returns a version number larger than every one returned before, shared by all objects.
     */
    public static long nextVersionNumber() {
        return VERSION_SERIAL.incrementAndGet();
    }

    /**
     * True when a segment other than the last one is "image", as in "/gallery/image/item/12" or
     * "/local/image/item/3".
     */
    public static boolean isImageTypeFromPath(Path path) {
        return hasTypeSegment(path, IMAGE_SEGMENT);
    }

    /**
     * True when a segment other than the last one is "video", as in "/gallery/video/item/12".
     */
    public static boolean isVideoTypeFromPath(Path path) {
        return hasTypeSegment(path, VIDEO_SEGMENT);
    }

    private static boolean hasTypeSegment(Path path, String type) {
        if (path == null) {
            return false;
        }
        String[] segments = path.split();
        for (int i = 0; i < segments.length - 1; i++) {
            if (type.equals(segments[i])) {
                return true;
            }
        }
        return false;
    }

    public Path getPath() {
        return mPath;
    }

    public long getDataVersion() {
        return mDataVersion;
    }

    public int getMediaType() {
        return MEDIA_TYPE_UNKNOWN;
    }

    public long getSupportedOperations() {
        return 0;
    }

    public MediaDetails getDetails() {
        return new MediaDetails();
    }

    public int getCacheFlag() {
        return CACHE_FLAG_NO;
    }

    public void cache(int flag) {
        throw new UnsupportedOperationException("cache " + mPath);
    }

    public boolean importMedia() {
        throw new UnsupportedOperationException("import " + mPath);
    }

    public void delete() {
        throw new UnsupportedOperationException("delete " + mPath);
    }

    /**
     * Deletes with a delete flag of the menu; the base ignores the flag. Returns whether the
     * deletion was taken.
     */
    public boolean delete(int deleteFlag) {
        delete();
        return true;
    }

    public void moveIn() {
        throw new UnsupportedOperationException("move in " + mPath);
    }

    public void moveOut() {
        throw new UnsupportedOperationException("move out " + mPath);
    }

    public void rotate(int degrees) {
        throw new UnsupportedOperationException("rotate " + mPath);
    }

    public boolean rename(String newName) {
        GalleryLog.warning(TAG, "rename is not supported by " + mPath);
        return false;
    }

    public void recycle(Bundle extra) {
        throw new UnsupportedOperationException("recycle " + mPath);
    }

    public void cutFile(Bundle extra) {
        throw new UnsupportedOperationException("cut " + mPath);
    }

    public void cutFile(Bundle extra, PasteBatchOperation pbo, String minitorAlbum) {
        throw new UnsupportedOperationException("cut " + mPath);
    }

    public void copyFile(Bundle extra) {
        throw new UnsupportedOperationException("copy " + mPath);
    }

    public void copyFile(Bundle extra, PasteBatchOperation pbo, String minitorAlbum) {
        throw new UnsupportedOperationException("copy " + mPath);
    }

    /**
     * Moves the local copy of this item to the recycle bin inside the given transaction; returns
     * the number of rows written.
     */
    public int recycleLocalOnly(SQLiteDatabase db, ContentValues extra) {
        return 0;
    }

    public boolean doRecycleLocalOnly(SQLiteDatabase db, ContentValues extra) {
        return false;
    }

    /**
     * Moves the cloud copy of this item to the recycle bin inside the given transaction of the
     * gallery database; returns the number of rows written.
     */
    public int recycleCloudOnly(SQLiteOpenHelper helper, SQLiteDatabase db,
            ContentValues extra) {
        return 0;
    }

    public int recycleHdcOnly(SQLiteOpenHelper helper, SQLiteDatabase db,
            ContentValues extra) {
        return 0;
    }
}
