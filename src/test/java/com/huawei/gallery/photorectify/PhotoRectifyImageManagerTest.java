/*
 * Sets up a PhotoFragmentPluginManager on a created PhotoRectifyActivity, with a plugin host that
 * has no action bar. It then asks whether the plugin button should show for two inserted photos.
 * updatePhotoExtraButton must return true for the photo with a nonzero hw_rectify_offset and false
 * for the one with 0. insertPhoto writes each row through the provider and loads it back as a
 * MediaItem through the activity's data manager.
 */
package com.huawei.gallery.photorectify;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.FrameLayout;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.gallery.app.plugin.PhotoFragmentPluginManager;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The photo browser offers the rectify button on a rectified document photo only.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoRectifyImageManagerTest {
    @Test
    public void rectifyButtonShowsOnRectifiedPhotosOnly() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        // Only created, not started: the test needs it as a context and for its data manager.
        PhotoRectifyActivity activity = Robolectric.buildActivity(PhotoRectifyActivity.class, new Intent()).create().get();
        PhotoFragmentPluginManager manager = new PhotoFragmentPluginManager();
        // The host returns no action bar and ignores leaving plugin mode, since only the button's
        // answer is checked.
        manager.init(new FrameLayout(activity), activity, new PhotoFragmentPluginManager.PluginHost() {
            @Override
            public GalleryActionBar getGalleryActionBar() {
                return null;
            }

            @Override
            public void onLeavePluginMode(int requestCode, Intent data) {
            }
        }, null);
        PhotoExtraButton button = new PhotoExtraButton(activity);
        button.setId(R.id.plugin_button);

        // A rectify offset of 5000 marks the first photo as rectified; the second, with 0, is a
        // plain photo, so the button shows for the first only.
        assertTrue(manager.updatePhotoExtraButton(button, insertPhoto(activity, 201, "DOC.jpg", 5000)));
        assertFalse(manager.updatePhotoExtraButton(button, insertPhoto(activity, 202, "IMG.jpg", 0)));
    }

    /**
     * Ids of their own, as the data manager keeps the items of other tests by id.
     */
    private static MediaItem insertPhoto(PhotoRectifyActivity activity, long id, String name, int rectifyOffset)
            throws Exception {
        ContentValues values = new ContentValues();
        // The _id is set explicitly so that the item path below can be built from it.
        values.put("_id", id);
        values.put("_data", "/sdcard/DCIM/" + name);
        values.put("_display_name", name);
        values.put("media_type", 1);
        values.put("mime_type", "image/jpeg");
        values.put("hw_rectify_offset", rectifyOffset);
        onWorker(() -> activity.getContentResolver().insert(GalleryMedia.URI, values));
        // clearObject drops any media object cached under this path, so the lookup builds the item
        // from the new row.
        Path.fromString("/gallery/image/item/" + id).clearObject();
        // getMediaObject returns an Optional; when no item is found the manager is handed null.
        return (MediaItem) activity.getDataManager().getMediaObject("/gallery/image/item/" + id).orElse(null);
    }
}
