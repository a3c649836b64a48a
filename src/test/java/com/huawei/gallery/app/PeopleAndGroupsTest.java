package com.huawei.gallery.app;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.huawei.gallery.classify.GalleryFace;
import com.huawei.gallery.classify.GalleryFaceAlbum;
import com.huawei.gallery.media.GalleryMedia;

import java.time.Duration;

/**
 * A person's photos and a group's photos open as the discover tab and the tag albums start them
 * (a person's album lists the photos that hold their face); without the album's path they close.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleAndGroupsTest {
    private static final String FACE_PATH = "/gallery/album/category/face/1";

    private Application mApplication;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        shadowOf(mApplication).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
    }

    private void insert(Uri uri, ContentValues values) throws Exception {
        onWorker(() -> mApplication.getContentResolver().insert(uri, values));
    }

    @Test
    public void aPersonShowsTheirPhotos() throws Exception {
        for (int i = 0; i < 2; i++) {
            ContentValues photo = new ContentValues();
            photo.put("_data", "/storage/emulated/0/DCIM/Camera/anna" + i + ".jpg");
            photo.put("media_type", 1);
            photo.put("hash", "h" + i);
            photo.put("relative_bucket_id", "11");
            photo.put("showDateToken", 1700000000000L + i);
            insert(GalleryMedia.URI, photo);
            ContentValues face = new ContentValues();
            face.put("hash", "h" + i);
            face.put("face_id", "f" + i);
            face.put("tag_id", "1");
            insert(GalleryFace.URI, face);
        }
        ContentValues person = new ContentValues();
        person.put("tag_id", "1");
        person.put("group_tag", "1");
        person.put("tag_name", "Anna");
        insert(GalleryFaceAlbum.URI, person);

        Intent intent = new Intent(mApplication, PeopleDetailAlbumActivity.class)
                .putExtra("media-path", FACE_PATH).putExtra("get-content", false);
        PeopleDetailAlbumActivity activity =
                Robolectric.buildActivity(PeopleDetailAlbumActivity.class, intent).setup().get();
        Fragment album = activity.mContent;
        assertTrue(String.valueOf(album), album instanceof PeopleDetailAlbumHost);
        PeopleDetailAlbumHost host = (PeopleDetailAlbumHost) album;
        for (int i = 0; i < 100 && host.mDataLoader.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertEquals(2, host.mDataLoader.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aGroupShowsItsPhotosNotAsASinglePhoto() {
        Intent intent = new Intent(mApplication, GroupPhotoDetailActivity.class).putExtra("media-path", FACE_PATH);
        GroupPhotoDetailActivity activity =
                Robolectric.buildActivity(GroupPhotoDetailActivity.class, intent).create().get();
        Fragment album = activity.mContent;
        assertTrue(String.valueOf(album), album instanceof PeopleDetailAlbumHost);
        assertFalse(album.getArguments().getBoolean("fromSinglePhoto", true));
    }

    @Test
    public void aGroupWithoutItsPathCloses() {
        Intent intent = new Intent(mApplication, GroupPhotoDetailActivity.class).putExtra("local-only", true);
        ActivityController<GroupPhotoDetailActivity> controller =
                Robolectric.buildActivity(GroupPhotoDetailActivity.class, intent).create();
        assertTrue(controller.get().isFinishing());
        // A device destroys it next, without starting or resuming it.
        controller.destroy();
    }
}
