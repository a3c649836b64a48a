package com.huawei.gallery.util;

import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.util.LruCache;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.Path;

import java.util.Optional;

/**
 * Memory cache of small thumbnails that views have finished with, so that a view shown again
 * (scrolling back, returning from the photo browser) gets its picture at once. A thumbnail is
 * keyed by its item's path and version; DRM pictures are never kept.
 */
public final class GalleryPool {
    private static final int MAX_BYTES = 16 * 1024 * 1024;

    private static final LruCache<String, Bitmap> POOL = new LruCache<String, Bitmap>(MAX_BYTES) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * How a loader shapes a thumbnail before it is shown and cached.
     */
    public enum PackingType {
        /**
         * As decoded.
         */
        NONE,
        /**
         * Cut to the centre square, as the discover (people, places) covers are shown.
         */
        DISCOVER
    }

    private GalleryPool() {
    }

    private static String key(Path path, long version) {
        return path + "@" + version;
    }

    /**
     * The cached thumbnail of this item version, or null.
     */
    public static Bitmap get(Path path, long version) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = POOL.get(key(path, version));
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    /**
     * Keeps a thumbnail a view no longer shows.
     */
    public static void recycle(Path path, long version, Bitmap bitmap, boolean isDrm) {
        if (path == null || bitmap == null || bitmap.isRecycled() || isDrm) {
            return;
        }
        POOL.put(key(path, version), bitmap);
    }

    /**
     * The cover kept under an album cover tag (see ListAlbumUtil.getTagByMediaItem).
     */
    public static Optional<Bitmap> getAlbumCoverBitmap(String tag) {
        if (tag == null || tag.isEmpty()) {
            return Optional.empty();
        }
        Bitmap bitmap = POOL.get(tag);
        return bitmap == null || bitmap.isRecycled() ? Optional.empty() : Optional.of(bitmap);
    }

    /**
     * The duration text (e.g. 01:05) of the video the path stands for, when it is loaded.
     */
    public static String getVideoDuration(Path path) {
        MediaObject object = path == null ? null : path.getObject();
        if (!(object instanceof MediaItem) || object.getMediaType() != MediaObject.MEDIA_TYPE_VIDEO) {
            return null;
        }
        int seconds = ((MediaItem) object).getDurationInSec();
        return seconds > 0 ? DateUtils.formatElapsedTime(seconds) : null;
    }

    public static void clearPools() {
        POOL.evictAll();
    }
}
