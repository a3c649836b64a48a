/*
 * Represents an image in the hidden album, addressed under IMAGE_PATH. It always reports itself as
 * hidden and never as a favorite, and it drops one entry from the details built by GalleryImage.
 * For a burst shot, getBurstCoverPath queries the gallery media table for rows whose display name
 * contains the burst name core and turns their ids into hidden-image paths. insertMediaFile writes
 * the item back as a row in the external files table.
 */
package com.android.gallery3d.data.image;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.MediaDetails;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class GalleryHiddenImage extends GalleryImage {
    public static final Path IMAGE_PATH = Path.fromString("/gallery/hidden/image/item/");
    private static final String TAG = LogTags.getAppTag("GalleryHiddenImage");

    private static final String COVER_JPG = "000_COVER.JPG";
    private static final int BEGIN = 4;

    public GalleryHiddenImage(Path path, GalleryApp application, String filePath) {
        super(path, application, filePath);
    }

    public GalleryHiddenImage(Path path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        details.deleteDetail(200);
        return details;
    }

    @Override
    public boolean isHwBurstCover() {
        // Burst cover status comes from the inherited mIsBurstCover flag, and isBurstCover
        // delegates here so that both methods give the same answer.
        return mIsBurstCover;
    }

    @Override
    public boolean isBurstCover() {
        return isHwBurstCover();
    }

    @Override
    public long getSupportedOperations() {
        return 301990913L;
    }

    @Override
    public boolean isHiddenItem() {
        return true;
    }

    @Override
    public ArrayList<Path> getBurstCoverPath() {
        ArrayList<Path> burstCoverPaths = new ArrayList<Path>();
        // A non-burst image is its own only cover, so the list holds just mPath and no query runs.
        if (!mIsHwBurst) {
            burstCoverPaths.add(mPath);
            return burstCoverPaths;
        }
        List<String> itemIds = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // A nonzero bucketId limits the search to that bucket, while zero searches every
            // bucket.
            String whereClause = bucketId == 0 ? "" : "bucket_id = "
                    + bucketId + " AND ";
            // The end index is the length minus 13 minus 4, so a 30-character name keeps
            // characters 4 through 12. A name shorter than 21 characters makes substring throw,
            // and the generic catch absorbs that, leaving the list empty.
            whereClause += "_display_name like ?";
            // Burst name core: strip the prefix and the cover suffix from the display name
            String[] whereArgs = new String[] {"%"
                    + mDisplayName.substring(BEGIN, mDisplayName.length() - COVER_JPG.length()
                    - BEGIN) + "%"};
            cursor = mApplication.getContentResolver().query(
                    GalleryMedia.URI, new String[] {"_id"}, whereClause, whereArgs, null,
                    null);
            // A null cursor returns the empty list, and the finally block still runs.
            if (null == cursor) {
                return burstCoverPaths;
            }
            while (cursor.moveToNext()) {
                itemIds.add(String.valueOf(cursor.getInt(0)));
            }
        } catch (SecurityException e) {
            GalleryLog.error(TAG, "No permission to query!");
        } catch (Exception e) {
            GalleryLog.error(TAG, "exception");
        } finally {
            // Closing in finally releases the cursor on every path. Ids are gathered first, so
            // paths are built only after the cursor is closed.
            Utils.closeSilently(cursor);
        }
        // Each id becomes a child of IMAGE_PATH, and clearObject is called on it before it is
        // added.
        for (String itemId : itemIds) {
            Path path = IMAGE_PATH.getChild(itemId);
            path.clearObject();
            burstCoverPaths.add(path);
        }
        return burstCoverPaths;
    }

    @Override
    public boolean isMyFavorite() {
        return false;
    }

    @Override
    public void insertMediaFile() {
        ContentValues values = getValues();
        values.put("_data", mSourcePath);
        values.put("is_hw_burst", BurstUtils.getBurstType(mDisplayName));
        // The base values gain the source path as _data and a burst type derived from the display
        // name before the row is inserted.
        GalleryDatabaseUtils.insert(mApplication.getContentResolver(), DataUtils.EXTERNAL_FILE_URI,
                values);
    }
}
