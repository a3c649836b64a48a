/*
 * Checks that on a device reported as a TV the main screen's sub tab widget and its view pager
 * stay in step. setUp forces the TV build characteristic and a "Highlight" split, and clears the
 * static singletons so they are built again from these settings. The test then starts the gallery
 * past the welcome page with media permissions and clicks the second sub tab. The pager, the
 * current tab and the selected fragment must all move to it. tearDown clears the same singletons
 * so later tests read their own settings.
 */
package com.huawei.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.feature.BundleFeatureLoader;
import com.huawei.photos.R;
import com.huawei.uikit.hwviewpager.widget.HwFragmentPagerAdapter;
import com.huawei.uikit.tv.hwsubtab.widget.HwSubTabWidget;
import com.huawei.uikit.tv.hwviewpager.widget.HwViewPager;
import com.huawei.util.SystemPropertiesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/**
 * On a TV the main screen's tabs are sub tabs in its head bar, over a pager of the tabs' fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryMainTvTest {
    @Before
    public void setUp() {
        ShadowSystemProperties.override("ro.build.characteristics", "tv");
        // Cleared after the override so that no instance made before it is reused for this test.
        ReflectionHelpers.setStaticField(SystemPropertiesManager.class, "sSystemPropertiesManager", null);
        // The highlights bundle is installed, so that the TV has a second tab beside the photos.
        RuntimeEnvironment.getApplication().getApplicationInfo().splitNames = new String[] {"Highlight"};
        // Cleared after the split names are set, for the same reason as the properties manager
        // above.
        ReflectionHelpers.setStaticField(BundleFeatureLoader.class, "sBundleFeatureLoader", null);
    }

    @After
    public void tearDown() {
        // Reset again so a later test does not get the TV instances built here.
        ReflectionHelpers.setStaticField(SystemPropertiesManager.class, "sSystemPropertiesManager", null);
        ReflectionHelpers.setStaticField(BundleFeatureLoader.class, "sBundleFeatureLoader", null);
    }

    @Test
    public void aSubTabSwitchesThePagerToItsTab() {
        Application application = RuntimeEnvironment.getApplication();
        // Marks the welcome page as already accepted, with the same record and key GalleryMainTest
        // uses, so the main screen goes straight to its tabs.
        SharePreferenceUtils.putBoolean(application, "user-welcome-page-record", "key-show-welcome-page", false);
        shadowOf(application).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
        GalleryMain main = Robolectric.buildActivity(GalleryMain.class, new Intent(application, GalleryMain.class))
                .setup().get();
        // Runs the work posted while the activity started, so the tab widget and pager are filled
        // before they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        HwSubTabWidget tabs = main.findViewById(R.id.hwsubtab_layout);
        HwViewPager pager = main.findViewById(R.id.hwsubtab_viewpager);
        assertTrue(tabs.isShown());
        // Two tabs are expected: the photos and the highlights enabled by the split set in setUp.
        assertEquals(2, tabs.getSubTabContentView().getChildCount());
        HwFragmentPagerAdapter pages = (HwFragmentPagerAdapter) pager.getAdapter();
        assertEquals(2, pages.getCount());
        assertEquals(0, pager.getCurrentItem());

        // Clicks the second sub tab, then idles the looper so the pager change posted by the click
        // runs before the checks.
        tabs.getSubTabContentView().getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, main.getCurrentTab());
        // Selection must follow the switch: the new page is selected and the first one no longer
        // is.
        assertTrue(((AbstractGalleryFragment) pages.getItem(1)).isSelected());
        assertFalse(((AbstractGalleryFragment) pages.getItem(0)).isSelected());
    }
}
