package com.android.gallery3d.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Before the first boot after an update, the receiver opens the gallery database, so that its
 * upgrade runs then.
 */
@RunWith(RobolectricTestRunner.class)
public class PreBootCompletedReceiverTest {
    @Test
    public void preBootOpensTheGalleryDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_PRE_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.getDatabasePath("gallery.db").exists());
    }
}
