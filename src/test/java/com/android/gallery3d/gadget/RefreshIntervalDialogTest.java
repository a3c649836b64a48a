/*
 * Shows the refresh interval dialog on a plain Robolectric activity and clicks an entry. It also
 * checks the widget lock against the secure settings for the app-lock switch and the app-lock
 * list.
 */
package com.android.gallery3d.gadget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The photo card's settings: the refresh interval choice and the app lock state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RefreshIntervalDialogTest {
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void pickedIntervalGoesToTheListenerInMilliseconds() {
        AtomicLong chosen = new AtomicLong();
        RefreshIntervalDialog dialog = new RefreshIntervalDialog(mActivity);
        dialog.setListener((context, interval) -> chosen.set(interval));
        // 5000 ms is passed as the current interval, and it shows as checked at position 0.
        dialog.show(5000L);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(0, shown.getListView().getCheckedItemPosition());
        assertEquals("10 seconds", shown.getListView().getAdapter().getItem(1).toString());
        // Position 1, labelled 10 seconds, reaches the listener as 10000 ms, and the click also
        // dismisses the dialog.
        shown.getListView().performItemClick(null, 1, 1);
        assertEquals(10000L, chosen.get());
        assertFalse(shown.isShowing());
    }

    @Test
    public void widgetIsLockedOnlyWhenTheGalleryIsAmongTheLockedApps() {
        Settings.Secure.putInt(mActivity.getContentResolver(), "app_lock_func_status", 1);
        Settings.Secure.putString(mActivity.getContentResolver(), "app_lock_list", "com.other;com.more");
        // The switch is on, but neither of the two ';'-separated entries is this package, so the
        // widget is not locked.
        assertFalse(WidgetPhotoManager.isAppWidgetLock(mActivity));
        Settings.Secure.putString(mActivity.getContentResolver(), "app_lock_list",
                "com.other;" + mActivity.getPackageName());
        assertEquals(true, WidgetPhotoManager.isAppWidgetLock(mActivity));
        // Turning the switch off unlocks the widget even though the package is still listed.
        Settings.Secure.putInt(mActivity.getContentResolver(), "app_lock_func_status", 0);
        assertFalse(WidgetPhotoManager.isAppWidgetLock(mActivity));
    }
}
