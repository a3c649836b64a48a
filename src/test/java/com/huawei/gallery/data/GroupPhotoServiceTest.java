/*
 * Checks the group photo service end to end against the face tables under Robolectric. Helpers
 * insert rows through the content resolver on the worker thread and count face albums with
 * album_type 1, the group albums. The service is started through
 * GroupPhotoService.getInstance().startAsyncService and runs asynchronously, so each test polls
 * that count with short sleeps before asserting. One test gives two tagged people ten shared
 * photos and expects a group album tagged 1|2 that lists them; the other inserts a group with
 * nothing behind it and expects it to be deleted.
 */
package com.huawei.gallery.data;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaSet;
import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.media.GalleryMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The group photo service, started the way the discover feature starts it, rebuilds the group albums from the
 * face tags: two people seen together on enough photos make a group; a group whose people no longer appear
 * together enough is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupPhotoServiceTest {
    /**
     * Counts only rows with album_type 1, the group albums the service creates and removes.
     */
    private static int groups() throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                    GalleryFaceAlbum.URI, new String[] {"tag_id"}, "album_type = 1", null, null)) {
                return cursor.getCount();
            }
        });
    }

    private static void insert(Uri uri, ContentValues values) throws Exception {
        onWorker(() -> RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values));
    }

    private static void startService() {
        // As the discover feature starts it (DiscoverFeatureImpl.startGroupPhotoService).
        GroupPhotoService.getInstance().startAsyncService(
                new Intent(RuntimeEnvironment.getApplication(), GroupPhotoService.class));
    }

    @Test
    public void twoPeopleOnTenPhotosMakeAGroup() throws Exception {
        // Each entry is a tag id and a name; both person albums report a photo_count of 10.
        String[][] people = {{"1", "Anna"}, {"2", "Ben"}};
        for (String[] person : people) {
            ContentValues tag = new ContentValues();
            tag.put("tag_id", person[0]);
            tag.put("group_tag", person[0]);
            tag.put("tag_name", person[1]);
            tag.put("photo_count", 10);
            insert(GalleryFaceAlbum.URI, tag);
        }
        for (int i = 0; i < 10; i++) {
            ContentValues photo = new ContentValues();
            photo.put("_data", "/storage/emulated/0/DCIM/Camera/both" + i + ".jpg");
            photo.put("media_type", 1);
            photo.put("mime_type", "image/jpeg");
            photo.put("hash", "both" + i);
            photo.put("relative_bucket_id", 11);
            insert(GalleryMedia.URI, photo);
            // one face row a person on the photo
            for (String[] person : people) {
                // One face row per person on each photo, tagged with that person's id and a
                // total_face of 2, so both people appear together on all ten photos.
                ContentValues face = new ContentValues();
                face.put("hash", "both" + i);
                face.put("face_id", person[0]);
                face.put("tag_id", person[0]);
                face.put("total_face", 2);
                face.put("file_type", 1);
                insert(GalleryFace.URI, face);
            }
        }

        startService();
        // Polls up to 400 times with 50 ms sleeps, about 20 seconds, and stops as soon as a group
        // appears; on timeout the assertion below fails.
        for (int i = 0; i < 400 && groups() == 0; i++) {
            Thread.sleep(50);
        }
        // The group's tag joins the two person ids with a bar, so people 1 and 2 give 1|2.
        assertEquals("1|2", onWorker(() -> {
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                    GalleryFaceAlbum.URI, new String[] {"tag_id"}, "album_type = 1", null, null)) {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        }));
        // the group's album lists the ten photos
        MediaSet group = onWorker(() -> ((GalleryApp) RuntimeEnvironment.getApplication()).getDataManager()
                .getMediaSet("/gallery/album/category/group/1|2").orElse(null));
        // Asks for up to 20 items, so any photo beyond the ten shared ones would change the size.
        assertEquals(10, onWorker(() -> group.getMediaItem(0, 20)).size());
    }

    @Test
    public void aGroupWithoutItsPhotosIsRemoved() throws Exception {
        ContentValues group = new ContentValues();
        group.put("album_type", 1);
        group.put("tag_id", "1|2");
        group.put("group_tag", "1|2");
        group.put("tag_name", "");
        // A group row for two people who have no tags or face rows in this test, so no photos
        // support it.
        insert(GalleryFaceAlbum.URI, group);
        assertEquals(1, groups());

        startService();
        // Polls up to 100 times with 50 ms sleeps, about five seconds, while the group is still
        // there.
        for (int i = 0; i < 100 && groups() > 0; i++) {
            Thread.sleep(50);
        }
        assertEquals(0, groups());
    }
}
