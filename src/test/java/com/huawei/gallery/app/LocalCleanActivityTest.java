/*
 * Starts the clean activity with no active network and polls until its alert dialog appears. It
 * checks the dialog's message against the no-network string, then presses the negative button. The
 * activity must finish with RESULT_CANCELED, meaning nothing was cleaned.
 */
package com.huawei.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Freeing local space needs a network for the cloud sync first: without one, the screen asks to
 * open the network settings, and cancelling ends it with nothing cleaned.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalCleanActivityTest {
    @Test
    public void withoutANetworkTheCleanAsksForItAndCancelEndsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network info, the device looks offline to ConnectivityManager.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        LocalCleanActivity activity = Robolectric.buildActivity(LocalCleanActivity.class).setup().get();
        AlertDialog dialog = null;
        // Up to 100 polls of 20 ms, about two seconds: the real sleep lets background checks run
        // and the idle runs the dialog they post.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(dialog);
        assertEquals(context.getString(R.string.free_space_no_wifi_new), shadowOf(dialog).getMessage().toString());
        // The negative button is the cancel choice, which must end the screen with no result
        // beyond cancelled.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
