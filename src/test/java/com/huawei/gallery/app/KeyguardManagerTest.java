package com.huawei.gallery.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The magazine lock screen's album asks for the user's agreement first; declining closes it, and
 * without its extras it does not open.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyguardManagerTest {
    private Application mApplication;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        shadowOf(mApplication).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
    }

    @Test
    public void declingTheAgreementClosesTheAlbum() {
        Intent intent = new Intent(mApplication, KeyguardManager.class)
                .putExtra("media-path", "/gallery/album/virtual/common/*/0");
        KeyguardManager activity = Robolectric.buildActivity(KeyguardManager.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(agreement);
        assertTrue(agreement.isShowing());
        agreement.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutExtrasItDoesNotOpen() {
        assertTrue(Robolectric.buildActivity(KeyguardManager.class).setup().get().isFinishing());
    }
}
