/*
 * Video item for the hidden area of the gallery. It reports itself as hidden and never as a
 * favorite, offers a fixed set of operations, and drops one entry from the parent's details.
 * Insertion writes the item's values into the external files table.
 */
package com.android.gallery3d.data.video;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaDetails;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.util.DataUtils;

public class GalleryHiddenVideo extends GalleryVideo {
    public static final Path VIDEO_PATH = Path.fromString("/gallery/hidden/video/item/");
    private static final String TAG = LogTags.getAppTag(GalleryHiddenVideo.class.getSimpleName());

    public GalleryHiddenVideo(Path path, GalleryApp exitApp, Cursor cursor) {
        super(path, exitApp, cursor);
    }

    public GalleryHiddenVideo(Path path, GalleryApp exitApp, String filePath) {
        super(path, exitApp, filePath);
    }

    @Override
    public void insertMediaFile() {
        // The row comes from getValues, and the result of the insert is neither checked nor
        // returned.
        ContentValues values = getValues();
        GalleryDatabaseUtils.insert(mApplication.getContentResolver(), DataUtils.EXTERNAL_FILE_URI, values);
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails mediaDetails = super.getDetails();
        // Removes the detail keyed 200 from the parent's details before returning them.
        mediaDetails.deleteDetail(200);
        return mediaDetails;
    }

    @Override
    public long getSupportedOperations() {
        // A fixed mask, the same for every hidden video whatever its state.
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
