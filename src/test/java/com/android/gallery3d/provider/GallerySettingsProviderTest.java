/*
 * Sets up the settings provider under Robolectric, stores the HEIF choice in the app's default
 * preferences file, then queries the provider's base URI.
 */
package com.android.gallery3d.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The settings provider answers with the stored HEIF choice.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GallerySettingsProviderTest {
    @Test
    public void queryAnswersWithTheHeifSetting() {
        GallerySettingsProvider provider = Robolectric.setupContentProvider(GallerySettingsProvider.class);
        provider.getContext().getSharedPreferences("com.android.gallery3d_preferences", Context.MODE_PRIVATE)
                .edit().putInt("key-use-heif", 1).commit();
        try (Cursor cursor = provider.query(GallerySettingsProvider.BASE_URI, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The row holds the key name in column 0 and its stored value in column 1.
            assertEquals("key-use-heif", cursor.getString(0));
            assertEquals(1, cursor.getInt(1));
        }
    }
}
