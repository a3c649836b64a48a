package com.android.gallery3d.data.albumset;

import android.database.Cursor;
import android.util.SparseArray;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaObject;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.LocalImage;
import com.android.gallery3d.data.image.LocalRecycleImage;
import com.android.gallery3d.data.video.LocalRecycleVideo;
import com.android.gallery3d.data.video.LocalVideo;

/**
 * A set of media store files (photos and videos in one query of the files table). Its rows are
 * read with the merge projection; each row becomes the item of its path, reused and updated
 * when it is already alive. Trashed rows live under the recycle item paths, rows of partner
 * apps' storage under the partner item paths.
 */
public abstract class LocalMergeQuerySet extends MediaSet {
    /**
     * Where the columns LocalVideo reads by position stand in the merge projection.
     */
    public static final SparseArray<Integer> LOCAL_VIDEO_COLUMN_INDEX_MAP = new SparseArray<>();

    protected static final int INVALID_COUNT = -1;

    private static final String[] MERGE_PROJECTION = {
        "_id", "_data", "duration", "date_modified", "title", "mime_type", "datetaken",
        "date_added", "date_expires", "bucket_id", "_size", "width", "height", "_display_name",
        "orientation", "media_type", "is_favorite", "is_trashed", "latitude", "longitude"
    };
    private static final int MEDIA_TYPE_IMAGE_FILE = 1;
    private static final int MEDIA_TYPE_VIDEO_FILE = 3;
    // Files of partner apps' storage carry their own media types.
    private static final int MEDIA_TYPE_PARTNER_IMAGE = 17;
    private static final int MEDIA_TYPE_PARTNER_VIDEO = 19;

    static {
        LOCAL_VIDEO_COLUMN_INDEX_MAP.put(LocalVideo.COLUMN_ID, 0);
        LOCAL_VIDEO_COLUMN_INDEX_MAP.put(LocalVideo.COLUMN_DATA, 1);
        LOCAL_VIDEO_COLUMN_INDEX_MAP.put(LocalVideo.COLUMN_DURATION, 2);
        LOCAL_VIDEO_COLUMN_INDEX_MAP.put(LocalVideo.COLUMN_DATE_MODIFIED, 3);
    }

    /** Whether the set shows files of partner apps' storage. */
    protected boolean mModeHwPartner;
    protected int mCachedCount = INVALID_COUNT;

    protected LocalMergeQuerySet(Path path, long version) {
        super(path, version);
    }

    public static String[] getImageAndVideoMergeProjection() {
        return MERGE_PROJECTION.clone();
    }

    /**
     * Whether the row is a photo: by its media type, else by its mime type.
     */
    public static boolean isImageRow(Cursor cursor) {
        int typeIndex = cursor.getColumnIndex("media_type");
        int mediaType = typeIndex < 0 || cursor.isNull(typeIndex) ? 0 : cursor.getInt(typeIndex);
        if (mediaType == MEDIA_TYPE_IMAGE_FILE || mediaType == MEDIA_TYPE_PARTNER_IMAGE) {
            return true;
        }
        if (mediaType == MEDIA_TYPE_VIDEO_FILE || mediaType == MEDIA_TYPE_PARTNER_VIDEO) {
            return false;
        }
        int mimeIndex = cursor.getColumnIndex("mime_type");
        String mimeType = mimeIndex < 0 ? null : cursor.getString(mimeIndex);
        return mimeType == null || !mimeType.startsWith("video/");
    }

    /**
     * The path of the item of the row.
     */
    public static Path getItemPath(Cursor cursor, boolean isHwPartner) {
        boolean isImage = isImageRow(cursor);
        int trashedIndex = cursor.getColumnIndex("is_trashed");
        boolean isTrashed = trashedIndex >= 0 && !cursor.isNull(trashedIndex) && cursor.getInt(trashedIndex) == 1;
        Path parent;
        if (isTrashed) {
            parent = isImage ? LocalRecycleImage.IMAGE_PATH : LocalRecycleVideo.IMAGE_PATH;
        } else if (isHwPartner) {
            parent = isImage ? LocalImage.ITEM_HWPARTNER_PATH : LocalVideo.ITEM_HWPARTNER_PATH;
        } else {
            parent = isImage ? LocalImage.ITEM_PATH : LocalVideo.ITEM_PATH;
        }
        return parent.getChild(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
    }

    /**
     * Returns the live item of the row's path updated from the row, or a new item built by
     * getLocalMediaItem.
     */
    protected MediaItem loadOrUpdateItem(Cursor cursor, DataManager dataManager, GalleryApp application,
            boolean isHwPartner) {
        Path path = getItemPath(cursor, isHwPartner);
        synchronized (path) {
            MediaObject object = dataManager.peekMediaObject(path).orElse(null);
            if (object instanceof LocalMediaItem) {
                ((LocalMediaItem) object).updateContent(cursor);
                return (MediaItem) object;
            }
            return getLocalMediaItem(isImageRow(cursor), path, application, cursor);
        }
    }

    /**
     * Builds the item of a row that has no live item yet.
     */
    protected abstract LocalMediaItem getLocalMediaItem(boolean isImage, Path itemPath,
            GalleryApp application, Cursor cursor);

    /**
     * Forgets the counted number of items, so the next count queries again.
     */
    protected void invalidCachedCount() {
        mCachedCount = INVALID_COUNT;
    }
}
