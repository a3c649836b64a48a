/*
 * Launches the create-share activity, which opens its name dialog at once, and drives that
 * dialog's EditText and buttons. The first test presses OK with a blank name and then Cancel, and
 * checks the toast, the dialog and whether the page finishes after each step. The second test
 * takes the page through pause, stop and destroy, then checks that the dialog is no longer
 * showing.
 */
package com.huawei.gallery.photoshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A new shared album needs a valid name: a blank one is refused with the reason and the name
 * stays to be corrected; cancelling ends the page, and the dialog goes with the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoShareCreateNewShareActivityTest {
    @Test
    public void aBlankNameIsRefusedAndCancelEndsThePage() {
        Application app = RuntimeEnvironment.getApplication();
        PhotoShareCreateNewShareActivity page = Robolectric.buildActivity(PhotoShareCreateNewShareActivity.class,
                new Intent(app, PhotoShareCreateNewShareActivity.class)).setup().get();
        // Taken to be the name dialog, because nothing else in this test shows an AlertDialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("   ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the posted toast, and any posted dismissal, run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.photoshare_name_invalid), ShadowToast.getTextOfLatestToast());
        // The dialog is still showing, so the positive click did not close it and the name can be
        // corrected.
        assertTrue(dialog.isShowing());
        assertFalse(page.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void theNameDialogClosesWithThePage() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<PhotoShareCreateNewShareActivity> page = Robolectric.buildActivity(
                PhotoShareCreateNewShareActivity.class, new Intent(app, PhotoShareCreateNewShareActivity.class)).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // The dialog is checked straight after destroy with no idle, so its dismissal has to
        // happen within these lifecycle calls.
        page.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }
}
