/*
 * Builds each picker screen only through onCreate and reads one boolean from its content
 * fragment's arguments. The service card's FaSelectSlotAlbumActivity must leave it false, and the
 * base SelectSlotAlbumActivity must set it true.
 */
package com.huawei.gallery.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.huawei.gallery.app.materialselect.SelectSlotAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The service card's photo picker keeps its picks instead of handing them back and closing, as the
 * gallery's own picker does.
 */
@RunWith(RobolectricTestRunner.class)
public class FaSelectSlotAlbumActivityTest {
    private static boolean handsBackAndCloses(Class<? extends SelectSlotAlbumActivity> screen) {
        Application application = RuntimeEnvironment.getApplication();
        // The media permissions are granted before the screen is built.
        shadowOf(application).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
        SelectSlotAlbumActivity picker = Robolectric.buildActivity(screen, new Intent(application, screen))
                .create().get();
        assertNotNull(picker.mContent);
        // The key is used exactly as written, space included. Bundle.getBoolean gives false for a
        // missing key, so an absent key also reads as not handing back.
        return picker.mContent.getArguments().getBoolean("is_need_set_result_and finish");
    }

    @Test
    public void theCardsPickerKeepsItsPicks() {
        assertFalse(handsBackAndCloses(FaSelectSlotAlbumActivity.class));
        assertTrue(handsBackAndCloses(SelectSlotAlbumActivity.class));
    }
}
