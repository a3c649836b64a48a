package com.huawei.gallery.app;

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
 * The tag and place albums of the discover tab, and the similar photos of a person, open in their
 * hosts; a tag album without its path closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoShareAlbumScreensTest {
    private static final String TAG_PATH = "/gallery/album/category/things/1";

    private Application mApplication;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        shadowOf(mApplication).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
    }

    @Test
    public void aLocalTagAlbumShowsItsGrid() {
        Intent intent = new Intent(mApplication, PhotoShareAlbumActivity.class)
                .putExtra("media-path", TAG_PATH).putExtra("local-only", true);
        PhotoShareAlbumActivity activity = Robolectric.buildActivity(PhotoShareAlbumActivity.class, intent).create().get();
        Fragment album = activity.mContent;
        assertTrue(String.valueOf(album), album instanceof PhotoShareAlbumHost);
    }

    @Test
    public void aTagAlbumWithoutItsPathCloses() {
        Intent intent = new Intent(mApplication, PhotoShareAlbumActivity.class).putExtra("local-only", true);
        assertTrue(Robolectric.buildActivity(PhotoShareAlbumActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void aPersonsSimilarPhotosShow() {
        Intent intent = new Intent(mApplication, PhotoShareSimilarAlbumActivity.class)
                .putExtra("media-path", "/gallery/album/category/face/1");
        PhotoShareSimilarAlbumActivity activity =
                Robolectric.buildActivity(PhotoShareSimilarAlbumActivity.class, intent).create().get();
        Fragment album = activity.mContent;
        assertTrue(String.valueOf(album), album instanceof PhotoShareSimilarAlbumHost);
    }
}
