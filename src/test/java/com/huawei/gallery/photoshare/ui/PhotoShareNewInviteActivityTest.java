/*
 * Opens the invite activity with extras for share id, owner, inviting account and album name, and
 * reads the message of the dialog it shows. It then presses the positive button and checks the
 * failure toast and that the page is finishing.
 */
package com.huawei.gallery.photoshare.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An invitation to a shared album names who invites to which album; an answer that the cloud
 * album service can't take (it is not bound here) is reported as failed, and the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoShareNewInviteActivityTest {
    @Test
    public void anAnswerTheCloudCannotTakeIsReportedAsFailed() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PhotoShareNewInviteActivity.class).putExtra("shareid", "s-1")
                .putExtra("ownerID", "o-1").putExtra("shareAccount", "anna@example.com")
                .putExtra("shareName", "Trip");
        PhotoShareNewInviteActivity page = Robolectric.buildActivity(PhotoShareNewInviteActivity.class, intent)
                .setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("anna@example.com invites you to the shared album Trip", shadowOf(dialog).getMessage().toString());
        // The positive answer is the one the cloud service is asked to take. Idling afterwards
        // lets the posted toast and finish run before the checks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.photoshare_invite_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }
}
