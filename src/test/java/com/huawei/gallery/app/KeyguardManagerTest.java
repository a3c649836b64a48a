/*
 * Exercises the lock screen album activity and its agreement dialog, with media permissions
 * granted in setUp for every test. One test adds a photo and clears the cached set for ALL_PHOTOS.
 * It then opens the activity on that path and checks the content host, the grid count and the
 * showing dialog. Another starts the activity with no intent and expects it to finish. The third
 * builds a UserAgreementDialog on a plain activity and records which callback a button press
 * triggers.
 */
package com.huawei.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.gallery3d.data.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The magazine lock screen's album (KeyguardManager) shows its photos in the album grid, and asks
 * for the user's agreement (UserAgreementDialog) as it opens; without its extras it does not open.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyguardManagerTest {
    /**
     * Media path of the set of all photos; it is passed as the "media-path" extra and its cached
     * object is cleared before use.
     */
    static final String ALL_PHOTOS = "/gallery/album/virtual/common/*/0";

    private Application mApplication;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        shadowOf(mApplication).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
    }

    @Test
    public void theLockScreensAlbumShowsItsPhotos() throws Exception {
        // Adds one photo named magazine.jpg, the single cell the grid check below expects.
        AlbumScreensTest.addPhoto("magazine.jpg", "album-1", "media_type", 1);
        // Sets keep the application that made them: an earlier test's is dropped.
        Path.fromString(ALL_PHOTOS).clearObject();
        Intent intent = new Intent(mApplication, KeyguardManager.class).putExtra("media-path", ALL_PHOTOS);
        KeyguardManager activity = Robolectric.buildActivity(KeyguardManager.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(String.valueOf(activity.mContent), activity.mContent instanceof KeyguardAlbumHost);
        assertEquals(1, AlbumScreensTest.gridCells(activity, 1));
        // It opens with the agreement, shown while the album is resumed.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void withoutExtrasItDoesNotOpen() {
        // Built with no intent at all, so the activity has no media path and must finish during
        // setup.
        assertTrue(Robolectric.buildActivity(KeyguardManager.class).setup().get().isFinishing());
    }

    @Test
    public void theAgreementAnswersItsCallerAndCannotBeSkipped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A device default theme is applied before the dialog is built on this activity.
        activity.setTheme(android.R.style.Theme_DeviceDefault_Light);
        // Each callback appends its name and flag, so the final string shows both which callbacks
        // ran and how many times.
        List<String> answers = new ArrayList<>();
        UserAgreementDialog dialog = new UserAgreementDialog(activity, new UserAgreementDialog.ActionCallback() {
            @Override
            public void onCancel(boolean value) {
                answers.add("cancel " + value);
            }

            @Override
            public void onConfirm(boolean value) {
                answers.add("confirm " + value);
            }
        }, true);
        dialog.show();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // A dialog that is not cancelable cannot be dismissed by back or an outside touch, so only
        // its buttons answer.
        assertFalse(shadowOf(shown).isCancelable());

        // The positive button must call onConfirm with true exactly once and never onCancel,
        // giving "[confirm true]".
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[confirm true]", answers.toString());
    }
}
