/*
 * Checks that the singleton helper does not reuse a progress dialog that was dismissed on one
 * activity when it is asked for one on the next activity. The dialog's context should wrap the new
 * activity. dismissProgressDialog at the end leaves the shared helper without a dialog for later
 * tests.
 */
package com.huawei.util;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The progress dialog shown while the cloud space is asked for, before photos are added to a
 * shared album.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSpaceNotEnoughHelperTest {
    @Test
    public void aProgressDialogClosedByItsScreenIsNotShownAgainOnTheNextScreen() {
        CloudSpaceNotEnoughHelper helper = CloudSpaceNotEnoughHelper.getInstance();
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        helper.showProgressDialog(first, null, null, "Adding", null).dismiss();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();

        ProgressDialog dialog = helper.showProgressDialog(next, null, null, "Adding", null);
        // The dialog's context is a ContextWrapper whose base must be the activity just passed in.
        assertSame(next, ((ContextWrapper) dialog.getContext()).getBaseContext());
        helper.dismissProgressDialog();
    }
}
