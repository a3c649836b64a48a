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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's corrections of the recognition: a video removed from a things category is marked
 * for a new search index, and only that video; a person taken out of the people albums takes
 * their own album rows with them, and no one else's.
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
        // Paths outlive a test: forget an object that an earlier test made for the same ids.
        Path videoPath = Path.fromString("/gallery/video/item/" + row.getLastPathSegment());
        videoPath.clearObject();
        Path.fromString("/gallery/album/category/things/2").clearObject();
        GalleryMediaItem video = onWorker(() -> (GalleryMediaItem) mApp.getDataManager()
                .getMediaObject(videoPath).orElse(null));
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

    @Test
    public void deletingAPersonsTagKeepsTheOtherPeoplesAlbums() throws Exception {
        // person 12, people 112 and 123, and a group photo album of 3 and 12
        for (String tag : new String[] {"12", "112", "123", "3|12"}) {
            ContentValues album = new ContentValues();
            album.put("tag_id", tag);
            album.put("group_tag", tag);
            onWorker(() -> mApp.getContentResolver().insert(GalleryFaceAlbum.URI, album));
        }

        onWorker(() -> {
            new UserOperation(mApp.getContentResolver(), mApp.getAndroidContext()).deleteTag("12");
            return null;
        });

        List<String> left = onWorker(() -> {
            List<String> tags = new ArrayList<>();
            try (Cursor cursor = mApp.getContentResolver().query(GalleryFaceAlbum.URI,
                    new String[] {"group_tag"}, null, null, "group_tag")) {
                while (cursor.moveToNext()) {
                    tags.add(cursor.getString(0));
                }
            }
            return tags;
        });
        assertEquals(Arrays.asList("112", "123"), left);
    }
}
