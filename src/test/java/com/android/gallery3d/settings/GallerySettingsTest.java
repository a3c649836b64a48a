/*
 * Builds the settings activity, asks it for its headers and checks which fragment names it
 * accepts.
 */
package com.android.gallery3d.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen opens with its pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GallerySettingsTest {
    @Test
    public void settingsScreenOpensWithItsPages() {
        // setup drives create, start and resume before the headers are read.
        GallerySettings settings = Robolectric.buildActivity(GallerySettings.class).setup().get();
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        // onBuildHeaders fills the caller's list: five headers, the first being the general page.
        settings.onBuildHeaders(headers);
        assertEquals(5, headers.size());
        assertEquals(GallerySettings.GeneralFragment.class.getName(), headers.get(0).fragment);
        // isValidFragment accepts the display page by class name and rejects an unknown name.
        assertTrue(settings.isValidFragment("com.android.gallery3d.settings.DisplayFragment"));
        assertFalse(settings.isValidFragment("com.example.Unknown"));
    }
}
