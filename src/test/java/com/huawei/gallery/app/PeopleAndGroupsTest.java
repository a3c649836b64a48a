package com.huawei.gallery.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A person's photos and a group's photos open as the discover tab and the tag albums start them;
 * without the album's path they close.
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

    @Test
    public void aPersonShowsTheirPhotos() {
        Intent intent = new Intent(mApplication, PeopleDetailAlbumActivity.class)
                .putExtra("media-path", FACE_PATH).putExtra("get-content", false);
        PeopleDetailAlbumActivity activity =
                Robolectric.buildActivity(PeopleDetailAlbumActivity.class, intent).create().get();
        Fragment album = activity.mContent;
        assertTrue(String.valueOf(album), album instanceof PeopleDetailAlbumHost);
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
        assertTrue(Robolectric.buildActivity(GroupPhotoDetailActivity.class, intent).create().get().isFinishing());
    }
}
