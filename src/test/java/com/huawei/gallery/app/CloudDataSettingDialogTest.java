/*
 * Shows the cloud data dialog on a bare Robolectric activity and clicks its positive button. The
 * listener records each call in order as a string in a list. ShadowAlertDialog returns the latest
 * AlertDialog shown, so the test reaches the dialog without a reference from
 * CloudDataSettingDialog.
 */
package com.huawei.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud data dialog of the upload albums: with the cloud switch closed it offers to merge,
 * and tells its listener the state it was shown for, then that it closed.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDataSettingDialogTest {
    @Test
    public void mergingTellsTheListenerTheShownState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A platform DeviceDefault light theme is set on the activity before the dialog is built
        // from it.
        activity.setTheme(android.R.style.Theme_DeviceDefault_Light);
        List<String> calls = new ArrayList<>();
        new CloudDataSettingDialog(activity, new CloudDataSettingDialog.CloudSettingListener() {
            @Override
            public void onDialogDismiss() {
                calls.add("dismiss");
            }

            @Override
            public void onSetDataFinish(boolean isCloudDataSwitchOpen, boolean isSmartStoreSync) {
                calls.add("set " + isCloudDataSwitchOpen + " " + isSmartStoreSync);
            }
        }).setCloudDataDialog();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // With the cloud switch closed, the positive button reads as the merge string
        // photoshare_combine.
        assertEquals(activity.getString(R.string.photoshare_combine),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the callbacks posted after the click, so both listener calls are recorded
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The listener gets the shown state (switch closed, no smart store sync) first and the
        // dismissal second.
        assertEquals("[set false false, dismiss]", calls.toString());
    }
}
