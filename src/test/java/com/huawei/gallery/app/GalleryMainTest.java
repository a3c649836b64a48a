package com.huawei.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.android.gallery3d.util.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The program's start: the welcome page and the media permission come first, then the main screen
 * shows its tabs, and the tab an intent names.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryMainTest {
    private static final String WELCOME_RECORD = "user-welcome-page-record";
    private static final String KEY_SHOW_WELCOME = "key-show-welcome-page";

    private Application mApplication;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
    }

    private void grantMediaPermissions() {
        shadowOf(mApplication).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
    }

    private void welcomeAccepted() {
        SharePreferenceUtils.putBoolean(mApplication, WELCOME_RECORD, KEY_SHOW_WELCOME, false);
    }

    private GalleryMain start(Intent intent) {
        ActivityController<GalleryMain> controller = Robolectric.buildActivity(GalleryMain.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * With the agreement accepted and the media readable, the main screen shows its tabs, the
     * albums among them, and the first tab's content.
     */
    @Test
    public void showsItsTabs() {
        welcomeAccepted();
        grantMediaPermissions();
        GalleryMain main = start(new Intent(mApplication, GalleryMain.class));

        assertFalse(main.isFinishing());
        assertTrue("tabs: " + main.getTabCount(), main.getTabCount() >= 1);
        assertEquals(0, main.getCurrentTab());
        Fragment shown = main.getSupportFragmentManager().findFragmentByTag("gallery_main_tab_0");
        assertNotNull(shown);
        assertTrue(shown.isAdded());
        assertNotNull(main.findViewById(com.huawei.photos.R.id.gallery_main_root));
    }

    /**
     * The albums action opens the albums tab, which lists the albums.
     */
    @Test
    public void theAlbumsActionOpensTheAlbumsTab() {
        welcomeAccepted();
        grantMediaPermissions();
        GalleryMain main = start(new Intent(GalleryMain.ACTION_ALBUM).setClass(mApplication, GalleryMain.class));

        Fragment shown = main.getSupportFragmentManager()
                .findFragmentByTag("gallery_main_tab_" + main.getCurrentTab());
        assertTrue(String.valueOf(shown), shown instanceof ListAlbumSetFragment);
        assertTrue(((ListAlbumSetFragment) shown).isSelected());
    }

    /**
     * On the first start the welcome page (the agreement) shows before anything else, and the main
     * screen waits for it without asking for the permission.
     */
    @Test
    public void theWelcomePageComesFirst() {
        SharePreferenceUtils.putBoolean(mApplication, WELCOME_RECORD, KEY_SHOW_WELCOME, true);
        GalleryMain main = start(new Intent(mApplication, GalleryMain.class));

        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WelcomePage.class.getName(), next.getComponent().getClassName());
        assertEquals(0, main.getTabCount());

        // Leaving the welcome page leaves the gallery.
        shadowOf(main).receiveResult(next, WelcomePage.WELCOME_PAGE_FINISH_PARENT_RESULT, null);
        assertTrue(main.isFinishing());
    }

    /**
     * Without the media permission the gallery asks for it; refused, it closes.
     */
    @Test
    public void aRefusedPermissionClosesTheGallery() {
        welcomeAccepted();
        shadowOf(mApplication).denyPermissions(AbstractGalleryActivity.getMediaPermissions());
        GalleryMain main = start(new Intent(mApplication, GalleryMain.class));

        assertEquals(0, main.getTabCount());
        String[] permissions = AbstractGalleryActivity.getMediaPermissions();
        int[] denied = new int[permissions.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        main.onRequestPermissionsResult(AbstractGalleryActivity.REQUEST_CODE_PERMISSIONS, permissions, denied);
        assertTrue(main.isFinishing());
    }
}
