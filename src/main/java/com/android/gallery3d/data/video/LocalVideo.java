/*
 * Builds a media-store video from a cursor row and refreshes its fields from later rows. The
 * constructor stores the optional column-index map and the favorite flag, then calls
 * updateFromCursor; its index helper tries the map first and falls back to a lookup by name. Only
 * the four COLUMN_* keys can be mapped, while the other columns always go through LocalImage's
 * name-based readers. getValues writes the fields back under the same column names, getContentUri
 * forms the media-store URI from the id, and requestImage hands the file path and modification
 * time to a LocalVideoRequest that grabs a frame.
 */
package com.android.gallery3d.data.video;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.SparseArray;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.CacheInfo;
import com.android.gallery3d.data.ImageCacheRequest;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.LocalImage;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.UpdateHelper;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

/**
 * A video of the media store, under "/local/video/item/<media store id>" (or, for a video of a
 * partner app's storage, under ITEM_HWPARTNER_PATH). The caller tells whether it is a favorite
 * and may give the cursor positions of the columns, keyed by COLUMN_* index; columns missing from
 * that map are found by name.
 */
public class LocalVideo extends LocalMediaItem implements IVideo {
    public static final Path ITEM_PATH = Path.fromString("/local/video/item");
    public static final Path ITEM_HWPARTNER_PATH = Path.fromString("/local/hwpartner/video/item");

    /**
     * These are keys into the column-index map, not cursor positions.
     */
    public static final int COLUMN_ID = 0;
    public static final int COLUMN_DATA = 1;
    public static final int COLUMN_DURATION = 2;
    public static final int COLUMN_DATE_MODIFIED = 3;

    private static final String TAG = LogTags.getAppTag("LocalVideo");
    private static final int ONE_THOUSAND = 1000;
    /**
     * One fixed flag set for every local video; unlike GalleryVideo, nothing is added for DRM.
     */
    private static final long OPERATIONS = 0x1L | 0x4L | 0x400L | 0x1000L | 0x800000L
            | 0x1000000L | 0x20000000L | 0x40000000L;

    /**
     * May be null; then every column is found by name.
     */
    private final SparseArray<Integer> mColumnIndexMap;
    /**
     * Raw duration column in milliseconds; 0 when the column is missing or null.
     */
    private long mDurationInMs;

    public LocalVideo(Path path, GalleryApp application, Cursor cursor, boolean isMyFavorite,
            SparseArray<Integer> columnIndexMap) {
        super(path, nextVersionNumber(), application);
        // Must be set before updateFromCursor below, which reads it through index().
        mColumnIndexMap = columnIndexMap;
        mIsHwFavorite = isMyFavorite ? 1 : 0;
        updateFromCursor(cursor);
    }

    private int index(Cursor cursor, int key, String column) {
        // A mapped position wins over the name; a key absent from the map gives null, and the name
        // lookup then returns -1 if the cursor lacks the column.
        Integer mapped = mColumnIndexMap == null ? null : mColumnIndexMap.get(key);
        return mapped != null ? mapped : cursor.getColumnIndex(column);
    }

    private static long getLong(Cursor cursor, int index) {
        // A negative index means a missing column; both a missing column and SQL NULL read as 0.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    @Override
    protected UpdateHelper updateFromCursor(Cursor cursor) {
        UpdateHelper uh = new UpdateHelper();
        // Each field goes through uh.update with its old and new value, and uh is returned to the
        // caller; the id is narrowed to int.
        id = uh.update(id, (int) getLong(cursor, index(cursor, COLUMN_ID, "_id")));
        int dataIndex = index(cursor, COLUMN_DATA, "_data");
        // _data is read only when the column exists; otherwise checkFilePathNull receives null.
        filePath = uh.update(filePath,
                checkFilePathNull(dataIndex < 0 ? null : cursor.getString(dataIndex)));
        mDurationInMs = uh.update(mDurationInMs,
                getLong(cursor, index(cursor, COLUMN_DURATION, "duration")));
        dateModifiedInSec = uh.update(dateModifiedInSec,
                getLong(cursor, index(cursor, COLUMN_DATE_MODIFIED, "date_modified")));
        // The columns from here on have no map key and are always looked up by name through
        // LocalImage.
        caption = uh.update(caption, LocalImage.getString(cursor, "title"));
        mimeType = uh.update(mimeType, LocalImage.getString(cursor, "mime_type"));
        dateTakenInMs = uh.update(dateTakenInMs, LocalImage.getLong(cursor, "datetaken", 0));
        dateAddedInSec = uh.update(dateAddedInSec, LocalImage.getLong(cursor, "date_added", 0));
        dateExpires = uh.update(dateExpires, LocalImage.getLong(cursor, "date_expires", 0));
        bucketId = uh.update(bucketId, (int) LocalImage.getLong(cursor, "bucket_id", 0));
        fileSize = uh.update(fileSize, LocalImage.getLong(cursor, "_size", 0));
        width = uh.update(width, (int) LocalImage.getLong(cursor, "width", 0));
        height = uh.update(height, (int) LocalImage.getLong(cursor, "height", 0));
        // The display name is set directly, not through uh.
        setDisplayName(LocalImage.getString(cursor, "_display_name"));
        return uh;
    }

    @Override
    public ContentValues getValues() {
        // Uses the same column names updateFromCursor reads, except that _id, bucket_id and
        // date_expires are read but not written here.
        ContentValues values = new ContentValues();
        values.put("title", caption);
        values.put("_display_name", getDisplayName());
        values.put("mime_type", mimeType);
        values.put("datetaken", dateTakenInMs);
        values.put("date_added", dateAddedInSec);
        values.put("date_modified", dateModifiedInSec);
        values.put("_data", filePath);
        values.put("duration", mDurationInMs);
        values.put("_size", fileSize);
        values.put("width", width);
        values.put("height", height);
        return values;
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_VIDEO;
    }

    @Override
    public long getSupportedOperations() {
        return OPERATIONS;
    }

    @Override
    public int getDurationInSec() {
        // Integer division truncates: 59999 ms gives 59 s.
        return (int) (mDurationInMs / ONE_THOUSAND);
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public Optional<Uri> getContentUri() {
        // Appends the numeric id to the external video URI, so id 42 gives a URI ending in /42; it
        // is present even when the id is 0.
        return Optional.of(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(id)).build());
    }

    @Override
    public Optional<Uri> getPlayUri() {
        // Playback uses the same content URI.
        return getContentUri();
    }

    @Override
    public void delete() {
        // Passes false, the log tag and this item to the inherited delete overload.
        delete(false, TAG, this);
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // dateModifiedInSec and filePath are copied now, so the job keeps the values from the
        // moment it was made.
        return new LocalVideoRequest(mApplication, this, dateModifiedInSec, type, filePath);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        throw new UnsupportedOperationException("cannot do large image for video " + mPath);
    }

    /**
     * Takes a frame of a video file as the thumbnail of an item.
     */
    public static class LocalVideoRequest extends ImageCacheRequest {
        private final String mFilePath;

        public LocalVideoRequest(GalleryApp application, MediaItem item, long timeModified,
                int type, String filePath) {
            super(application, new CacheInfo(item, filePath, timeModified, type,
                    getTargetSize(type, true)));
            mFilePath = filePath;
        }

        @Override
        public Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int type) {
            // A null path or a missing file gives null without creating a retriever.
            return mFilePath == null || !new File(mFilePath).exists() ? null : decodeFrame(mFilePath);
        }

        /**
         * A frame of the video file (also GalleryVideo's thumbnail of a local video); null when
         * none can be taken.
         */
        static Bitmap decodeFrame(String filePath) {
            // A new retriever is made on each call and released in finally, whether or not a frame
            // was taken.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
                // With no argument the retriever picks the frame itself; it may return null.
                return retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                GalleryLog.warning(TAG, "cannot take a frame: " + e.getMessage());
                return null;
            } finally {
                try {
                    retriever.release();
                } catch (IOException | RuntimeException e) {
                    GalleryLog.doNothing();
                }
            }
        }

        @Override
        public String workContent() {
            return "decode local video thumbnail";
        }
    }
}
