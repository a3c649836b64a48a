package com.huawei.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The camera shows the photo it took; from the secure camera, turning the screen off closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class HwCameraPhotoActivityTest {
    @Test
    public void theSecureCamerasPhotoClosesWithTheScreen() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
        File photo = new File(application.getCacheDir(), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent("com.huawei.gallery.action.VIEW_PHOTO_FROM_HWCAMERA")
                .setDataAndType(Uri.fromFile(photo), "image/jpeg").setPackage(application.getPackageName())
                .putExtra("is-secure-camera-album", true);
        assertEquals(HwCameraPhotoActivity.class.getName(),
                application.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        HwCameraPhotoActivity activity = Robolectric.buildActivity(HwCameraPhotoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
