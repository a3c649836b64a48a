package com.android.gallery3d.provider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.android.gallery3d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The system settings search asks, through the declared provider, whether a settings entry may be
 * listed: the cloud entries only while the cloud drive app is there, the display page's entry for
 * time and location as that page shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class GallerySettingsSearchProviderTest {
    private Bundle ask(String title) {
        return RuntimeEnvironment.getApplication().getContentResolver().call(
                GallerySettingsSearchProvider.BASE_URI, GallerySettingsSearchProvider.IS_SUPPORT_TO_SEARCH_METHOD,
                title, new Bundle());
    }

    @Test
    public void cloudEntriesAreSearchableOnlyWithTheCloudDriveApp() {
        Application app = RuntimeEnvironment.getApplication();
        String network = app.getString(R.string.network_dialog_title);
        // The drive app's package name is looked up once per process, under either of its names.
        String[] drivePackages = {"com.huawei.hidisk", "com.huawei.hidisk.tv"};
        for (String name : drivePackages) {
            PackageInfo drive = new PackageInfo();
            drive.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(drive);
        }
        assertTrue(ask(network).getBoolean(GallerySettingsSearchProvider.IS_SUPPORT));

        for (String name : drivePackages) {
            shadowOf(app.getPackageManager()).removePackage(name);
        }
        assertFalse(ask(network).getBoolean(GallerySettingsSearchProvider.IS_SUPPORT, true));
        assertTrue(ask(app.getString(R.string.gallery_settings_title)).getBoolean(GallerySettingsSearchProvider.IS_SUPPORT));
    }

    @Test
    public void theMergedTimeAndLocationEntryIsSearchableWhereTheDisplayPageShowsIt() {
        // this device keeps time and location in one entry (ro.config.not_merge_time_location unset)
        String entry = RuntimeEnvironment.getApplication().getString(R.string.browse_info_display_time_and_location);
        assertTrue(ask(entry).getBoolean(GallerySettingsSearchProvider.IS_SUPPORT));
    }

    @Test
    public void otherMethodsAndEmptyTitlesGetNoAnswer() {
        assertNull(ask(""));
        assertNull(RuntimeEnvironment.getApplication().getContentResolver().call(
                GallerySettingsSearchProvider.BASE_URI, "getDynamicSearchData", "x", new Bundle()));
    }
}
