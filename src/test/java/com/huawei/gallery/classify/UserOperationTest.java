package com.huawei.gallery.classify;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.GalleryMediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.media.GalleryMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The user's corrections of the recognition: a video removed from a things category is marked
 * for a new search index, and only that video.
 */
@RunWith(RobolectricTestRunner.class)
public class UserOperationTest {
    private final GalleryApp mApp = (GalleryApp) RuntimeEnvironment.getApplication();

    private Uri insertVideo(String name, String hash) throws Exception {
        ContentValues video = new ContentValues();
        video.put("_data", "/storage/emulated/0/DCIM/Camera/" + name);
        video.put("media_type", 3);
        video.put("mime_type", "video/mp4");
        video.put("hash", hash);
        video.put("category_id", 2);
        return onWorker(() -> mApp.getContentResolver().insert(GalleryMedia.URI, video));
    }

    private long searchDataStatus(String hash) throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = mApp.getContentResolver().query(ImageFile.URI,
                    new String[] {"search_data_status"}, "hash = ?", new String[] {hash}, null)) {
                cursor.moveToFirst();
                return cursor.getLong(0);
            }
        });
    }

    @Test
    public void removingAVideoFromAThingsCategoryMarksOnlyThatVideo() throws Exception {
        Uri row = insertVideo("hill.mp4", "v1");
        insertVideo("sea.mp4", "v2");
        GalleryMediaItem video = onWorker(() -> (GalleryMediaItem) mApp.getDataManager().getMediaObject(
                Path.fromString("/gallery/video/item/" + row.getLastPathSegment())).orElse(null));
        MediaSet landscape = onWorker(() -> mApp.getDataManager()
                .getMediaSet("/gallery/album/category/things/2").orElse(null));

        // An insert stamps the row for indexing: start both from an indexed state.
        ContentValues indexed = new ContentValues();
        indexed.put("search_data_status", 0);
        onWorker(() -> mApp.getContentResolver().update(GalleryMedia.URI, indexed, null, null));

        onWorker(() -> {
            new UserOperation(mApp.getContentResolver(), mApp.getAndroidContext())
                    .deleteClassify(video, landscape);
            return null;
        });

        assertNotEquals(0, searchDataStatus("v1"));
        assertEquals(0, searchDataStatus("v2"));
    }
}
