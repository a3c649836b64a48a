/*
 * Builds a SortDialog from a fixed param listing two orders, Time and Name, with the suffixes up
 * and down. It shows the dialog for a current order given as a pair of indexes. One test reads an
 * item label, taps a row and records the listener's arguments as a string. The other test passes
 * an order outside the lists and expects that no dialog appears.
 */
package com.huawei.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sort dialog of an album marks the current order with its arrow and reports the row tapped;
 * a current order it does not list shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SortDialogTest {
    private static SortDialog.PhotoSortDialogParam param() {
        // The two lists combine by index: the pair (1, 1) used below selects Name and " down",
        // which gives the item label "Name down".
        return new SortDialog.PhotoSortDialogParam("Sort", "Default",
                new ArrayList<>(Arrays.asList("Time", "Name")), Arrays.asList(" up", " down"));
    }

    @Test
    public void marksTheCurrentOrderAndReportsTheTappedRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(android.R.style.Theme_DeviceDefault_Light);
        List<String> calls = new ArrayList<>();
        new SortDialog(activity, param(), (selected, which, isRestoreDefault) ->
                calls.add(selected.first + "," + selected.second + " -> " + which + " " + isRestoreDefault))
                .show(new Pair<>(1, 1));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Name down", shadowOf(dialog).getItems()[1].toString());
        // Tapping row 0 and idling the main looper delivers the callback, so the recorded string
        // holds the current pair 1,1, the tapped index 0 and false for restore-default.
        shadowOf(dialog).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1,1 -> 0 false]", calls.toString());
    }

    @Test
    public void anUnlistedOrderShowsNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing Robolectric's dialog record first means a null latest dialog can only come from
        // the show call below, not from an earlier test.
        ShadowDialog.reset();
        // The pair (2, 0) points at index 2 of a two-entry order list, one past its end.
        new SortDialog(activity, param(), (selected, which, isRestoreDefault) -> { }).show(new Pair<>(2, 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
