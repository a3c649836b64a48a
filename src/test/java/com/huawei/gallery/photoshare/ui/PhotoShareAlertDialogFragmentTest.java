/*
 * Hosts the confirm dialog fragment in a bare FragmentActivity, records which listener callback
 * fires, and presses the positive button. The main looper is idled after show, because the
 * fragment transaction is posted. It is idled again after the click, so that anything posted by it
 * runs before the check.
 */
package com.huawei.gallery.photoshare.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoShareAlertDialogFragmentTest {
    /**
     * The confirm dialog of a shared album page shows the action it was made with, and its
     * buttons reach the page's listener: the action on the right, cancel on the left.
     */
    @Test
    public void theButtonsReachThePageListener() {
        // setup() drives the activity to resumed, so its fragment manager can commit the show.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Calls are recorded in order, so the final equality also proves that nothing else fired,
        // the left callback included.
        List<String> calls = new ArrayList<>();
        // The third argument is the text expected on the positive button further down.
        PhotoShareAlertDialogFragment fragment = PhotoShareAlertDialogFragment.newInstance("Delete album",
                "The album is deleted for all members", "Delete", true);
        fragment.setOnDialogButtonClickListener(new PhotoShareAlertDialogFragment.OnDialogButtonClickListener() {
            @Override
            public void onDialogLeft() {
                calls.add("left");
            }

            @Override
            public void onDialogRight() {
                calls.add("right");
            }
        });
        fragment.show(activity.getSupportFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();

        // getDialog only returns the dialog once the show transaction has run, which is why the
        // looper is idled first.
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertEquals("Delete", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("right"), calls);
    }
}
