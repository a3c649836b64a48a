package com.android.gallery3d.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The general settings page shows its rows as the gallery's own preferences, which drop the side
 * padding of the rows on a screen that is not a full display.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SettingsPreferenceTest {
    @Test
    public void generalPageRowsAreTheGallerysPreferences() {
        GallerySettings settings = Robolectric.buildActivity(GallerySettings.class).setup().get();
        GallerySettings.GeneralFragment page = new GallerySettings.GeneralFragment();
        settings.getFragmentManager().beginTransaction().add(page, "general").commitNow();

        Preference network = page.findPreference("key-use-network");
        assertTrue(network instanceof SettingsSwitchPreference);
        assertTrue(page.findPreference("key-slideshow-interval") instanceof SettingsListPreference);
        View row = network.getView(null, new ListView(settings));
        assertEquals(0, row.getPaddingStart());
        assertEquals(0, row.getPaddingEnd());
    }
}
