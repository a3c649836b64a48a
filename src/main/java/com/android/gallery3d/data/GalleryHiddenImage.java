/*
 * Image item for the hidden album. It marks itself hidden and never a favorite, and reports a
 * fixed operations mask. For a burst image, it queries GalleryMedia for the display names that
 * share its middle name segment and returns their paths, so the whole burst can be handled
 * together.
 */
package com.android.gallery3d.data;

import android.database.Cursor;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryMedia;

import java.util.ArrayList;
import java.util.List;

public class GalleryHiddenImage extends GalleryImage {
    public static final Path IMAGE_PATH = Path.fromString("/gallery/hidden/image/item/");
    private static final String TAG = LogTags.getAppTag("GalleryHiddenImage");

    public GalleryHiddenImage(Path path, GalleryApp application, Cursor cursor) {
        super(path, application, cursor);
    }

    public GalleryHiddenImage(Path path, GalleryApp application, String type) {
        super(path, application, type);
    }

    @Override
    public boolean isHwBurstCover() {
        return mIsBurstCover;
    }

    @Override
    public ArrayList<Path> getBurstCoverPath() {
        List<Path> pathList = new ArrayList<Path>();
        // A non-burst image returns only its own path.
        if (!mIsHwBurst) {
            pathList.add(mPath);
            return (ArrayList<Path>) pathList;
        }
        List<String> idList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // A bucketId of 0 drops the bucket condition, so the name match runs across all
            // buckets.
            String whereClause = (bucketId == 0 ? "" :
                    ("bucket_id = " + bucketId + " AND "))
                    + "_display_name like ?";
            // Four characters are cut from the front, and 13 + 4 from the end. For a 30-character
            // name, substring(4, 13) keeps characters 4 to 12, which are matched anywhere with
            // %...%.
            String likeArg = "%" + mDisplayName.substring(4, mDisplayName.length() -
                    13 - 4) + "%";
            cursor = mApplication.getContentResolver().query(GalleryMedia.URI,
                    new String[]{"_id"}, whereClause, new String[]{likeArg}, null, null);
            while (cursor.moveToNext()) {
                idList.add(String.valueOf(cursor.getInt(0)));
            }
        } catch (SecurityException e) {
            GalleryLog.e(TAG, "No permission to query!");
        } catch (Exception e) {
            GalleryLog.e(TAG, "exception");
        } finally {
            Utils.closeSilently(cursor);
        }

        for (String id : idList) {
            Path item = IMAGE_PATH.getChild(id);
            // Each matched id becomes an image path. Its cached object is cleared so it is loaded
            // again from the database.
            item.clearObject();
            pathList.add(item);
        }
        return (ArrayList<Path>) pathList;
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
    public boolean isMyFavorite() {
        return false;
    }
}
