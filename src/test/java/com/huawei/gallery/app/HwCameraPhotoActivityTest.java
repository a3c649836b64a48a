/*
 * Opens the camera photo activity through the camera's view action in two ways. The first passes a
 * media store URI made by SinglePhotoActivityTest.addPhotos and keeps drawing the window until the
 * preview image is no longer visible. It then expects the photo browser to be active on that file.
 * The second writes a small JPEG to the cache and flags the intent as coming from the secure
 * camera. A screen-off broadcast must then finish the activity. tearDown stops the media sync that
 * TestGallery runs.
 */
package com.huawei.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.android.gallery3d.app.TestGallery;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The camera shows the photo it took; from the secure camera, turning the screen off closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class HwCameraPhotoActivityTest {
    /**
     * Holds the photos the first test adds; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() throws InterruptedException {
        TestGallery.stopMediaSync();
    }

    /**
     * The camera hands over the media store URI of the photo it took: its preview shows first,
     * and the viewer takes over on that photo once it has drawn it.
     */
    @Test
    public void theCamerasPhotoShows() throws Exception {
        // The photo is added to the media store, and its file is expected to be named IMG_1.jpg,
        // as the assertion on the browser below checks.
        Uri photo = SinglePhotoActivityTest.addPhotos(mFolder);
        Intent intent = new Intent("com.huawei.gallery.action.VIEW_PHOTO_FROM_HWCAMERA")
                .setDataAndType(photo, "image/jpeg").setClass(RuntimeEnvironment.getApplication(), HwCameraPhotoActivity.class)
                .putExtra("local-merge-camera-album", true);
        HwCameraPhotoActivity activity = Robolectric.buildActivity(HwCameraPhotoActivity.class, intent).setup().get();
        View screen = activity.getWindow().getDecorView();
        // One ARGB bitmap the size of the window is reused as the drawing target for every pass.
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // At most 30 passes of 100 ms, about three seconds of looper time, and it stops early once
        // the preview leaves VISIBLE; the loop ends either way, so the assertions below decide the
        // outcome.
        for (int i = 0; i < 30 && activity.mPreviewImageView.getVisibility() == View.VISIBLE; i++) {
            // the screen is drawn as a display draws its frames
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A real sleep gives background loading threads time, since idleFor only advances the
            // main looper's clock.
            Thread.sleep(100);
            screen.draw(new Canvas(frame));
        }

        assertTrue(activity.mPhotoBrowser.isActive());
        assertEquals("IMG_1.jpg", new File(activity.mPhotoBrowser.getCurrentPhoto().getFilePath()).getName());
        assertEquals(View.GONE, activity.mPreviewImageView.getVisibility());
    }
    @Test
    public void theSecureCamerasPhotoClosesWithTheScreen() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
        File photo = new File(application.getCacheDir(), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 bitmap compressed at quality 90 is enough for a decodable JPEG file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent("com.huawei.gallery.action.VIEW_PHOTO_FROM_HWCAMERA")
                .setDataAndType(Uri.fromFile(photo), "image/jpeg").setPackage(application.getPackageName())
                .putExtra("is-secure-camera-album", true);
        // Confirms the manifest sends this action with a file URI and the package to this activity
        // before the activity is built directly.
        assertEquals(HwCameraPhotoActivity.class.getName(),
                application.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        HwCameraPhotoActivity activity = Robolectric.buildActivity(HwCameraPhotoActivity.class, intent).setup().get();
        // Runs the work posted during start-up before the broadcast is sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered on the main looper, so it must be idled before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
