/*
 * Drives the TV cast screen through the TvVirtualCastManager singleton. The first test writes a
 * small JPEG, opens it in SinglePhotoActivity so that the manager holds a photos model, then
 * starts TvVirtualCastActivity and ends the cast through the manager. The second test only starts
 * and tears down the cast screen, checking that the manager's isExist result follows the screen's
 * life.
 */
package com.huawei.gallery.app;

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
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The screen cast to a TV shows the photos the viewer handed to the cast manager, and closes when
 * the cast ends.
 */
@RunWith(RobolectricTestRunner.class)
public class TvVirtualCastActivityTest {
    @Test
    public void theCastShowsTheViewersPhotosUntilItEnds() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
        File photo = new File(application.getCacheDir(), "cast.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 bitmap compressed as a JPEG at quality 90 gives a real image file for the
            // viewer to open.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/jpeg")
                .setClass(application, SinglePhotoActivity.class);
        Robolectric.buildActivity(SinglePhotoActivity.class, view).setup();
        // Idling the main looper lets the viewer's posted work run before the manager's photos
        // model is checked for null.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TvVirtualCastManager.getInstance().getPhotosModel() != null);

        TvVirtualCastActivity cast = Robolectric.buildActivity(TvVirtualCastActivity.class,
                new Intent(application, TvVirtualCastActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast screen must stay open while the cast runs.
        assertFalse(cast.isFinishing());
        TvVirtualCastManager.getInstance().finish();
        // No looper idle comes between finish and this assert, so the manager's finish must close
        // the screen synchronously.
        assertTrue(cast.isFinishing());
    }

    /**
     * A cast screen that is closed lets the manager start the next cast.
     */
    @Test
    public void aClosedCastScreenLetsTheNextCastStart() {
        ActivityController<TvVirtualCastActivity> cast = Robolectric.buildActivity(TvVirtualCastActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TvVirtualCastActivity.class)).setup();
        assertTrue(TvVirtualCastManager.getInstance().isExist());
        // Runs the full pause, stop and destroy sequence so that the screen's teardown happens,
        // after which the manager must no longer report a cast.
        cast.pause().stop().destroy();
        assertFalse(TvVirtualCastManager.getInstance().isExist());
    }
}
