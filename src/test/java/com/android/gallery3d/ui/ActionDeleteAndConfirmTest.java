/*
 * Drives the delete confirmation dialog inside a Robolectric activity and checks it through the
 * shadow of the latest dialog shown. One test wires a click listener and presses the positive
 * button. The other attaches a change listener so the check box appears, toggles it, reads the
 * tips row beside it, and then hides the box again through updateStatus. Both tests find their
 * widgets in the shown AlertDialog, so show must come before any lookup.
 */
package com.android.gallery3d.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huawei.gallery.app.DialogOnChangeListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The delete confirmation: its buttons reach the caller, and the check box and its tips.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActionDeleteAndConfirmTest {
    /**
     * A new activity is built and set up for each test instance, because JUnit creates a new
     * instance for each test. The dialog needs a live activity as its context.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void positiveButtonRunsTheCallersAction() {
        AtomicInteger clicked = new AtomicInteger();
        ActionDeleteAndConfirm dialog = new ActionDeleteAndConfirm(mActivity, "Delete this photo?");
        dialog.setOnClickListener((d, which) -> clicked.set(which));
        dialog.show();
        assertTrue(dialog.isShowing());
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks as a message on the main looper, so the queue is
        // drained before the recorded button is read. Without the idle, clicked would still hold
        // 0.
        shadowOf(Looper.getMainLooper()).idle();
        // The listener stores its which argument, so BUTTON_POSITIVE here proves the caller's
        // listener received the positive click.
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked.get());
    }

    @Test
    public void checkBoxShowsOnlyWithAChangeListenerAndTogglingShowsTips() {
        ActionDeleteAndConfirm dialog = new ActionDeleteAndConfirm(mActivity, null, "Delete 3 items?");
        DialogOnChangeListener listener = new DialogOnChangeListener(dialog);
        // The change listener is set before show, and that is what makes the check box visible.
        // The box also starts checked.
        dialog.setOnChangeListener(listener);
        dialog.show();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        CheckBox box = findCheckBox(shown.getWindow().getDecorView());
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(box.isChecked());
        // One click flips the box to unchecked, and the listener's isChecked follows it.
        box.performClick();
        assertFalse(listener.isChecked());
        // The tips text is taken as the third child of the check box's parent, so this lookup
        // depends on that layout order. A reordered layout would break the cast or read the wrong
        // view.
        TextView tips = (TextView) ((android.view.ViewGroup) box.getParent()).getChildAt(2);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("They stay on your synced devices.", tips.getText().toString());

        // Calling updateStatus with both flags false hides the check box as GONE rather than
        // INVISIBLE.
        dialog.updateStatus(false, false);
        assertEquals(View.GONE, box.getVisibility());
    }

    /**
     * Searches the view tree depth first, in child order, and returns the first CheckBox it meets.
     * It returns null when the tree holds none.
     */
    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CheckBox box = findCheckBox(group.getChildAt(i));
                if (box != null) {
                    return box;
                }
            }
        }
        return null;
    }
}
