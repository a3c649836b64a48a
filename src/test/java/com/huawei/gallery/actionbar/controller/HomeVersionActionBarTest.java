/*
 * Runs the gallery action bar with the build characteristics property set to "tv". With that value
 * the bar uses the home-version container manager, whose menu manager shows a mode's actions in a
 * bottom navigation view. Each test enters an action mode, sets its menu, shows it and makes the
 * action panel visible. It then idles the main looper so posted work runs, clicks navigation
 * children and reads the actions RecordingActivity recorded. setUp and tearDown null the
 * SystemPropertiesManager static instance around each test.
 */
package com.huawei.gallery.actionbar.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionMode;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.actionbar.GalleryActionBarTest.RecordingActivity;
import com.huawei.photos.R;
import com.huawei.uikit.tv.hwbottomnavigationview.widget.HwBottomNavigationView;
import com.huawei.util.SystemPropertiesManager;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/**
 * On a TV the action bar is the home version's: the menu of a mode is a bottom navigation bar
 * whose items reach the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeVersionActionBarTest {
    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.build.characteristics", "tv");
        // Resetting the static instance means the next access builds a fresh one, not one from an
        // earlier test that read another property value.
        ReflectionHelpers.setStaticField(SystemPropertiesManager.class, "sSystemPropertiesManager", null);
    }

    @After
    public void tearDown() {
        // Reset again so tests that run later do not get the instance built under the "tv"
        // override.
        ReflectionHelpers.setStaticField(SystemPropertiesManager.class, "sSystemPropertiesManager", null);
    }

    @Test
    public void theMenuIsABottomNavigationWhoseItemsReachTheScreen() {
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        GalleryActionBar bar = activity.getGalleryActionBar();
        assertTrue(bar.getActionBarBaseContainerManager() instanceof ActionBarHomeVersionContainerManager);

        ActionMode mode = bar.enterActionMode(false).get();
        mode.setMenu(2, Action.SHARE, Action.DEL);
        mode.show();
        bar.setActionPanelVisible(true);
        // Idling runs the posted work, so the navigation children exist before they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        HwBottomNavigationView navigation = ((ActionBarHomeVersionContainerManager)
                bar.getActionBarBaseContainerManager()).mMenuManager.mBottomNavigationView;
        // Each action gets one child, so SHARE and DEL give two.
        assertEquals(2, navigation.getChildCount());
        navigation.getChildAt(1).performClick();
        // The last recorded action is the one the tap on the second child ran.
        assertEquals(Action.DEL, activity.clicked.get(activity.clicked.size() - 1));
    }

    @Test
    public void aTapRunsTheActionShownPastAnEmptySlot() {
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        GalleryActionBar bar = activity.getGalleryActionBar();
        ActionMode mode = bar.enterActionMode(false).get();
        // NONE takes the first slot of three and should produce no item.
        mode.setMenu(3, Action.NONE, Action.SHARE, Action.DEL);
        mode.show();
        bar.setActionPanelVisible(true);
        shadowOf(Looper.getMainLooper()).idle();

        HwBottomNavigationView navigation = ((ActionBarHomeVersionContainerManager)
                bar.getActionBarBaseContainerManager()).mMenuManager.mBottomNavigationView;
        // Three actions minus NONE leave two children: SHARE at index 0 and DEL at index 1.
        assertEquals(2, navigation.getChildCount());
        navigation.getChildAt(1).performClick();
        // The tap at index 1 runs DEL, the action shown there, not the action at slot 1 of setMenu
        // (SHARE).
        assertEquals(Action.DEL, activity.clicked.get(activity.clicked.size() - 1));
    }

    @Test
    public void eachTapRunsOnlyItsOwnActionAndLeavesOneItemChecked() {
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        GalleryActionBar bar = activity.getGalleryActionBar();
        ActionMode mode = bar.enterActionMode(false).get();
        mode.setMenu(2, Action.SHARE, Action.DEL);
        mode.show();
        bar.setActionPanelVisible(true);
        shadowOf(Looper.getMainLooper()).idle();

        HwBottomNavigationView navigation = ((ActionBarHomeVersionContainerManager)
                bar.getActionBarBaseContainerManager()).mMenuManager.mBottomNavigationView;
        // SHARE's title view, read before any tap, gives its colour while unchecked.
        TextView shareTitle = navigation.getChildAt(0).findViewById(R.id.content);
        int uncheckedColor = shareTitle.getCurrentTextColor();
        // Clearing drops anything recorded while the screen was set up, so the list holds only the
        // three taps below.
        activity.clicked.clear();
        navigation.getChildAt(0).performClick();
        navigation.getChildAt(1).performClick();
        // A second tap on the already chosen item still runs its action again.
        navigation.getChildAt(1).performClick();

        assertEquals(Arrays.asList(Action.SHARE, Action.DEL, Action.DEL), activity.clicked);
        // After DEL is tapped, SHARE's title is back to its unchecked colour, so only one item
        // stays checked.
        assertEquals(uncheckedColor, shareTitle.getCurrentTextColor());
    }
}
