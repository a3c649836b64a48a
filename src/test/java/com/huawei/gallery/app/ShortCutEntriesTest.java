/*
 * Starts each of the two shortcut activities from its action's intent in a first-start state, with
 * the media permissions granted and the welcome-page record set. It then checks that the activity
 * is already finishing and that the next activity it started is the welcome page. firstStart
 * prepares the application and checks that the action resolves to the expected class before either
 * test builds the activity.
 */
package com.huawei.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.gallery3d.util.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The newest-photo and favourites shortcuts, declared for their actions, show the welcome page first
 * on a first start.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortCutEntriesTest {
    /** A first start's intent for the shortcut's action, checked to reach the declared activity. */
    private static Intent firstStart(String action, Class<?> declared) {
        Application application = RuntimeEnvironment.getApplication();
        // Grants the permissions that AbstractGalleryActivity reports as media permissions, so the
        // shortcut runs with them already held.
        shadowOf(application).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
        // Stores true under key-show-welcome-page in the user-welcome-page-record preferences, the
        // first-start state in which the shortcut is expected to send the user to the welcome
        // page.
        SharePreferenceUtils.putBoolean(application, "user-welcome-page-record", "key-show-welcome-page", true);
        // setPackage limits resolution to this app, so the next line checks this app's own mapping
        // from the action to an activity.
        Intent intent = new Intent(action).setPackage(application.getPackageName());
        // If no activity matches, resolveActivity returns null and the test fails here, before any
        // activity is built.
        assertEquals(declared.getName(), application.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return intent;
    }

    @Test
    public void theNewestPhotoShortcutShowsTheWelcomePageFirst() {
        Intent intent = firstStart("hwgallery.intent.action.SHORT_CUT_NEWEST_PHOTO", ShortCutHwCameraPhotoActivity.class);
        ShortCutHwCameraPhotoActivity activity =
                Robolectric.buildActivity(ShortCutHwCameraPhotoActivity.class, intent).setup().get();
        // setup runs create, start and resume, and the activity must be finishing after that
        // sequence.
        assertTrue(activity.isFinishing());
        assertEquals(WelcomePage.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFavouritesShortcutShowsTheWelcomePageFirstAndEndsWithoutItsView() {
        Intent intent = firstStart("hwgallery.intent.action.SHORT_CUT_FAVORITE", ShortCutSlotAlbumActivity.class);
        // finished in onCreate, it is destroyed without being started, as on a device
        ActivityController<ShortCutSlotAlbumActivity> controller =
                Robolectric.buildActivity(ShortCutSlotAlbumActivity.class, intent).create();
        ShortCutSlotAlbumActivity activity = controller.get();
        assertTrue(activity.isFinishing());
        assertEquals(WelcomePage.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Destroying straight from the created state follows the finished-in-onCreate path, and
        // the assert confirms that this teardown completes.
        controller.destroy();
        assertTrue(activity.isDestroyed());
    }
}
