/*
 * Keeps an in-memory, per-album copy of two upload flags, uploadStatus and hdcUploadStatus, read
 * from the gallery album table, so callers can check an album without a database query. init
 * queries the rows where either flag equals 1 and fills fresh maps. It then swaps those maps into
 * the volatile fields in one step and notifies observers of the media URI. The setters change the
 * current maps afterwards, and the isX checks treat an unknown album as not uploaded. All state
 * lives in the single shared instance returned by getInstance.
 */
package com.huawei.gallery.photoshare;

import android.content.Context;
import android.database.Cursor;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class records the cloud upload status of each album. It is used to distinguish those pictures uploaded or not.
 */

public class GalleryAlbumCache {
    private static final String TAG = LogTags.getAppTag(GalleryAlbumCache.class.getSimpleName());
    /**
     * Only albums with at least one flag equal to 1 are loaded, and any album missing from the
     * maps reads as not uploaded.
     */
    private static final String WHERE_CLAUSE = "uploadStatus=1 or hdcUploadStatus=1";

    /**
     * Both maps are keyed by relativeBucketId, and the fields are volatile so other threads see
     * the reference swap at the end of init without locking.
     */
    private volatile ConcurrentHashMap<String, Integer> cloudUploadStatusMap = new ConcurrentHashMap<String, Integer>();
    private volatile ConcurrentHashMap<String, Integer> hdcUploadStatusMap = new ConcurrentHashMap<String, Integer>();
    private static GalleryAlbumCache albumCache = new GalleryAlbumCache();

    public static GalleryAlbumCache getInstance() {
        return albumCache;
    }

    public void init(final Context mContext) {
        GalleryLog.info(TAG, "init start");
        // A null context leaves the existing maps untouched and sends no change notification.
        if (mContext == null) {
            return;
        }

        // Filling temporary maps means readers keep seeing the previous complete state, not a
        // half-filled map, until the query finishes.
        ConcurrentHashMap<String, Integer> tempCloudMap = new ConcurrentHashMap<String, Integer>();
        ConcurrentHashMap<String, Integer> tempHdcMap = new ConcurrentHashMap<String, Integer>();
        Cursor cursor = null;
        try {
            cursor = GalleryDatabaseUtils.query(mContext.getContentResolver(), GalleryAlbum.URI,
                    new String[] { "relativeBucketId", "uploadStatus",
                    "hdcUploadStatus" }, WHERE_CLAUSE, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String albumId = cursor.getString(cursor.getColumnIndex("relativeBucketId"));
                    // Each matching row adds an entry to both maps even when only one flag is set:
                    // for example, uploadStatus=1 with hdcUploadStatus=0 stores cloud 1 and hdc 0,
                    // so isHdcUpload still returns false.
                    tempCloudMap.put(albumId,
                            cursor.getInt(cursor.getColumnIndex("uploadStatus")));
                    tempHdcMap.put(albumId,
                            cursor.getInt(cursor.getColumnIndex("hdcUploadStatus")));
                }
            }
        } finally {
            // The cursor is closed even if the query or iteration throws, in which case the
            // exception propagates and the old maps stay in place.
            Utils.closeSilently(cursor);
        }

        GalleryLog.info(TAG, "init result, cloud: " + tempCloudMap.size() + " hdc: " + tempHdcMap.size());
        cloudUploadStatusMap = tempCloudMap;
        hdcUploadStatusMap = tempHdcMap;

        // Observers are notified only after the swap, so anything they reload sees the new
        // statuses.
        mContext.getContentResolver().notifyChange(GalleryMedia.URI, null);
    }

    public void setCloudUpload(String albumId, int flag) {
        cloudUploadStatusMap.put(albumId, flag);
    }

    public void setHdcUpload(String albumId, int flag) {
        hdcUploadStatusMap.put(albumId, flag);
    }

    /**
     * Applies the same flag to each id in the set, one put per id.
     */
    public void setCloudUpload(Set<String> bucketIdSet, int flag) {
        Iterator<String> iterInit = bucketIdSet.iterator();
        while (iterInit.hasNext()) {
            String album = iterInit.next();
            setCloudUpload(album, flag);
        }
    }

    public void setHdcUpload(Set<String> bucketIdSet, int flag) {
        Iterator<String> iterInit = bucketIdSet.iterator();
        while (iterInit.hasNext()) {
            String album = iterInit.next();
            setHdcUpload(album, flag);
        }
    }

    public boolean isCloudUpload(String albumId) {
        Integer status = cloudUploadStatusMap.get(albumId);
        // Only the exact value 1 counts as uploaded, so any other stored flag, or an unknown
        // album, gives false.
        return status != null && status == 1;
    }

    public boolean isHdcUpload(String albumId) {
        Integer status = hdcUploadStatusMap.get(albumId);
        return status != null && status == 1;
    }
}
