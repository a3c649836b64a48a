package com.android.gallery3d.data.image;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.text.TextUtils;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.LocalMediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.utils.ExifHelper;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A photo of the gallery media table, under "/gallery/image/item/<row id>". Its thumbnails are
 * decoded from the local file, or from the downloaded cloud thumbnail when there is no local
 * file.
 */
public class GalleryImage extends GalleryMediaItem {
    public static final Path IMAGE_PATH = Path.fromString("/gallery/image/item");

    private static final String TAG = LogTags.getAppTag("GalleryImage");
    private static final String BURST_COVER_SUFFIX = "_COVER.JPG";
    // The tail after a burst's name core: the 3-digit index and the cover suffix.
    private static final String BURST_NAME_TAIL = "000_COVER.JPG";
    private static final long LOCAL_OPERATIONS = 0x1L | 0x2L | 0x4L | 0x20L | 0x40L | 0x200L
            | 0x400L | 0x20000L | 0x800000L | 0x1000000L | 0x2000000L | 0x20000000L
            | 0x40000000L | (1L << 32) | (1L << 33) | (1L << 34);
    private static final long CLOUD_OPERATIONS = 0x1L | 0x4L | 0x400L | 0x10000000L
            | 0x20000000L | (1L << 34);
    private static final long DRM_PROTECTED = 0x80L;
    private static final long DRM_FORBIDDEN = 0x4L | 0x20L | 0x200L;

    protected boolean mIsBurstCover;
    protected boolean mIsFaceCover;
    protected Path mBurstSetPath;

    public GalleryImage(Path path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
        updateBurstCover();
    }

    public GalleryImage(Path path, GalleryApp application, int id) {
        super(path, application, id);
        updateBurstCover();
    }

    public GalleryImage(Path path, GalleryApp application, String filePath) {
        super(path, application, filePath);
        updateBurstCover();
    }

    @Override
    public void updateContent(Cursor cursor) {
        super.updateContent(cursor);
        updateBurstCover();
    }

    /**
     * A burst cover is the burst photo whose name ends in "_COVER.JPG".
     */
    private void updateBurstCover() {
        mIsBurstCover = mIsHwBurst && mDisplayName != null
                && mDisplayName.toUpperCase(Locale.ROOT).endsWith(BURST_COVER_SUFFIX);
    }

    @Override
    public int getMediaType() {
        return MEDIA_TYPE_IMAGE;
    }

    @Override
    public long getSupportedOperations() {
        long operations = isContainLocal() ? LOCAL_OPERATIONS : CLOUD_OPERATIONS;
        if (isDrm) {
            operations = (operations & ~DRM_FORBIDDEN) | DRM_PROTECTED;
        }
        return operations;
    }

    /**
     * Turns the photo by degrees: the new orientation goes into the file's EXIF, which also
     * touches the file, and into the row, where the viewer and the grid read it.
     */
    @Override
    public void rotate(int degrees) {
        int rotation = Math.floorMod(mRotation + degrees, 360);
        ExifHelper.updateExifOrientation(filePath, rotation);
        ContentValues values = new ContentValues();
        values.put("orientation", rotation);
        GalleryDatabaseUtils.update(mApplication.getContentResolver(), GalleryMedia.URI, values,
                "_id = ?", new String[] {String.valueOf(id)});
    }

    @Override
    public boolean isBurstCover() {
        return mIsBurstCover;
    }

    public boolean isHwBurstCover() {
        return mIsBurstCover;
    }

    @Override
    public Path getBurstSetPath() {
        return mBurstSetPath;
    }

    /**
     * The paths of the photos of this burst (rows of the same bucket whose name starts with the
     * burst's name core), under this item's parent path; only this item's path for a photo that
     * is no burst cover.
     */
    public ArrayList<Path> getBurstCoverPath() {
        ArrayList<Path> paths = new ArrayList<>();
        if (!mIsBurstCover || mDisplayName.length() < BURST_NAME_TAIL.length()) {
            paths.add(mPath);
            return paths;
        }
        String nameCore = mDisplayName.substring(0, mDisplayName.length() - BURST_NAME_TAIL.length());
        Path parent = mPath.getParent();
        try (Cursor cursor = mApplication.getContentResolver().query(GalleryMedia.URI, new String[] {"_id"},
                "bucket_id = ? AND is_hw_burst != 0 AND _display_name LIKE ?",
                new String[] {String.valueOf(bucketId), nameCore + "%"}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(parent.getChild(cursor.getInt(0)));
            }
        } catch (SQLiteException | SecurityException e) {
            GalleryLog.error(TAG, "getBurstCoverPath query failed: " + e.getMessage());
        }
        if (paths.isEmpty()) {
            paths.add(mPath);
        }
        return paths;
    }

    @Override
    public ThreadPool.Job<Bitmap> requestImage(int type) {
        return new LocalImage.LocalImageRequest(mApplication, this, getDecodePath(), dateModifiedInSec, type);
    }

    @Override
    public ThreadPool.Job<BitmapRegionDecoder> requestLargeImage() {
        return new LocalMediaItem.LocalLargeImageRequest(getDecodePath());
    }

    /**
     * The file thumbnails are decoded from: the local file, else the big then the small
     * downloaded cloud thumbnail.
     */
    String getDecodePath() {
        if (isContainLocal() && !TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        return !TextUtils.isEmpty(mLocalBigThumbPath) ? mLocalBigThumbPath : mLocalThumbPath;
    }
}
