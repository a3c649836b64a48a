/*
 * Holds one media store photo row in fields, filled at construction and refreshed by
 * updateFromCursor. Those fields are handed to the viewer, written back to the row through
 * getValues, and used for decoding. The static by-name readers let any projection fill the fields,
 * with defaults for whatever it lacks. Thumbnails and large images decode the file at filePath,
 * and LocalImageRequest also serves GalleryImage, which passes its own decode path.
 */
package com.android.gallery3d.data.image;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.CacheInfo;
import com.android.gallery3d.data.ImageCacheRequest;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.ThreadPool;
import com.android.gallery3d.util.UpdateHelper;

import java.util.Optional;

/**
 * A photo of the media store, under "/local/image/item/<media store id>" (or, for a photo of a
 * partner app's storage, under ITEM_HWPARTNER_PATH). The row is read by column name, so any
 * projection holding the media store image columns will do.
 */
public class LocalImage extends LocalMediaItem {
    public static final Path ITEM_PATH = Path.fromString("/local/image/item");
    public static final Path ITEM_HWPARTNER_PATH = Path.fromString("/local/hwpartner/image/item");

    private static final long OPERATIONS = 0x1L | 0x2L | 0x4L | 0x20L | 0x40L | 0x200L | 0x400L
            | 0x800000L | 0x1000000L | 0x20000000L | 0x40000000L;

    /**
     * The orientation in degrees, read from the row's orientation column; getValues writes it
     * back.
     */
    protected int mRotation;

    public LocalImage(Path path, GalleryApp application, Cursor cursor) {
        super(path, nextVersionNumber(), application);
        // Every field comes from the row, with missing columns taking the defaults the readers
        // give.
        updateFromCursor(cursor);
    }

    /**
     * Column readers by name, shared by the items and sources that read media store rows: a
     * missing column gives the default (0, or null for text).
     */
    public static int getInt(Cursor cursor, String column, int defaultValue) {
        int index = cursor.getColumnIndex(column);
        // A column that is present but null also gives the default.
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getInt(index);
    }

    public static long getLong(Cursor cursor, String column, long defaultValue) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? defaultValue : cursor.getLong(index);
    }

    public static double getDouble(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // This reader takes no default parameter, so a missing or null value always reads as 0.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getDouble(index);
    }

    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // Only a missing column is checked here; a present column is returned as cursor.getString
        // gives it.
        return index < 0 ? null : cursor.getString(index);
    }

    @Override
    protected UpdateHelper updateFromCursor(Cursor cursor) {
        // Each uh.update returns the new value and lets the helper note whether it differs from
        // the old one. The caller can then tell from the returned helper whether the row changed
        // anything.
        UpdateHelper uh = new UpdateHelper();
        // The id falls back to the current id, so a projection without _id keeps it, while the
        // number fields below fall back to 0.
        id = uh.update(id, getInt(cursor, "_id", id));
        caption = uh.update(caption, getString(cursor, "title"));
        mimeType = uh.update(mimeType, getString(cursor, "mime_type"));
        latitude = uh.update(latitude, getDouble(cursor, "latitude"));
        longitude = uh.update(longitude, getDouble(cursor, "longitude"));
        dateTakenInMs = uh.update(dateTakenInMs, getLong(cursor, "datetaken", 0));
        dateAddedInSec = uh.update(dateAddedInSec, getLong(cursor, "date_added", 0));
        dateModifiedInSec = uh.update(dateModifiedInSec, getLong(cursor, "date_modified", 0));
        dateExpires = uh.update(dateExpires, getLong(cursor, "date_expires", 0));
        filePath = uh.update(filePath, checkFilePathNull(getString(cursor, "_data")));
        mRotation = uh.update(mRotation, getInt(cursor, "orientation", 0));
        bucketId = uh.update(bucketId, getInt(cursor, "bucket_id", 0));
        fileSize = uh.update(fileSize, getLong(cursor, "_size", 0));
        width = uh.update(width, getInt(cursor, "width", 0));
        height = uh.update(height, getInt(cursor, "height", 0));
        specialFileType = uh.update(specialFileType, getInt(cursor, "special_file_type", 0));
        specialFileOffset = uh.update(specialFileOffset, getLong(cursor, "special_file_offset", 0));
        // The display name goes through its setter outside the helper, so a change of name alone
        // does not mark the helper as updated.
        setDisplayName(getString(cursor, "_display_name"));
        return uh;
    }

    @Override
    public ContentValues getValues() {
        // Only these columns are written back; the id, bucket, expiry and special file fields are
        // left out.
        ContentValues values = new ContentValues();
        values.put("title", caption);
        values.put("_display_name", getDisplayName());
        values.put("mime_type", mimeType);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("datetaken", dateTakenInMs);
        values.put("date_added", dateAddedInSec);
        values.put("date_modified", dateModifiedInSec);
        values.put("_data", filePath);
        values.put("orientation", mRotation);
        values.put("_size", fileSize);
        values.put("width", width);
        values.put("height", height);
        return values;
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }

    @Override
    public long getSupportedOperations() {
        return OPERATIONS;
    }

    @Override
    public int getRotation() {
        return mRotation;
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
    public String getFilePath() {
        return filePath;
    }

    @Override
    public Optional<Uri> getContentUri() {
        // The uri is built from the id alone on the images table, also for partner items. For
        // example, id 42 gives the images content uri with "/42" appended.
        return Optional.of(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(id)).build());
    }

    @Override
    public void delete() {
        delete(true, "LocalImage", this);
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        // The cache info carries the item, the path, the modification time, the type and the
        // type's target size along with the decode.
        return new LocalImageRequest(mApplication, this, filePath, dateModifiedInSec, type);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        return new LocalLargeImageRequest(filePath);
    }

    /**
     * Decodes a thumbnail of a photo's file (also of GalleryImage's decode path), sampled down
     * close to the type's target size.
     */
    static class LocalImageRequest extends ImageCacheRequest {
        private final String mFilePath;

        LocalImageRequest(GalleryApp application, MediaItem image, String filePath, long dateModifiedInSec,
                int type) {
            super(application, new CacheInfo(image, filePath, dateModifiedInSec, type, getTargetSize(type)));
            mFilePath = filePath;
        }

        @Override
        public Bitmap onDecodeOriginal(ThreadPool.JobContext jc, int type) {
            // Decodes the path given at construction, which for GalleryImage may be a downloaded
            // cloud thumbnail rather than the photo file.
            return decodeSampledFile(jc, mFilePath);
        }

        @Override
        public String workContent() {
            return "decode image thumbnail";
        }
    }
}
