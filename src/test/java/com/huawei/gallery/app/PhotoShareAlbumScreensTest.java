/*
 * Opens the discover tab's tag album and a person's similar photos in Robolectric and checks which
 * fragment hosts each screen. setUp grants media permissions. The tag album test writes two photos
 * and one recognition row with the AlbumScreensTest helpers and the content resolver. It then
 * switches the view mode and checks that the timeline host replaces the grid host.
 */
package com.huawei.gallery.app;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.huawei.gallery.feature.galleryvision.themerecognize.ThemeRecognizerCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tag and place albums of the discover tab, and the similar photos of a person, open in their
 * hosts, a tag album with its photos in the album grid, and by date (Show date); a tag album without
 * its path closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoShareAlbumScreensTest {
    /**
     * Things tag album 1; the recognition row below uses the same category id 1.
     */
    private static final String TAG_PATH = "/gallery/album/category/things/1";

    private Application mApplication;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        shadowOf(mApplication).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
    }

    @Test
    public void aLocalTagAlbumShowsItsPhotosInTheGrid() throws Exception {
        AlbumScreensTest.addPhoto("cat.jpg", "album-1", "category_id", 1);
        AlbumScreensTest.addPhoto("tree.jpg", "album-1", "category_id", 2);
        ContentValues recognized = new ContentValues();
        recognized.put("hash", "cat.jpg");
        // Only cat.jpg is recognized as category 1, so the grid expects one cell although two
        // photos were added.
        recognized.put("category_id", 1);
        onWorker(() -> mApplication.getContentResolver()
                .insert(ThemeRecognizerCommon.IMAGE_COLLECTION_URI, recognized));
        Intent intent = new Intent(mApplication, PhotoShareAlbumActivity.class)
                .putExtra("media-path", TAG_PATH).putExtra("local-only", true);
        // setup() runs create, start and resume, so mContent is set when it is read.
        PhotoShareAlbumActivity activity = Robolectric.buildActivity(PhotoShareAlbumActivity.class, intent).setup().get();
        Fragment album = activity.mContent;
        assertTrue(String.valueOf(album), album instanceof PhotoShareAlbumHost);
        assertEquals(1, AlbumScreensTest.gridCells(activity, 1));
        // Show date of the album's More, on a phone without drag or cast mode.
        activity.onViewModeChanged(1);
        // Idling lets the main-thread work left by the mode change run before mContent is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(activity.mContent), activity.mContent instanceof PhotoShareAlbumTimelineHost);
        // isAdded confirms that the timeline host is attached to the activity, not only assigned
        // to mContent.
        assertTrue(activity.mContent.isAdded());
    }

    @Test
    public void aTagAlbumWithoutItsPathCloses() {
        // Without media-path the activity finishes during setup.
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
