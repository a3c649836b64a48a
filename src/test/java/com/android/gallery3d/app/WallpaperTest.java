package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.huawei.gallery.app.materialselect.ThirdSelectSlotAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Setting the wallpaper from the gallery: the gallery's picker opens for a wallpaper (its tap hands
 * the photo to the wallpaper screen: PickersTest); the screen ends when the picker returns.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    @Test
    public void picksOnePhotoFromTheGalleryPicker() {
        ActivityController<Wallpaper> controller = Robolectric.buildActivity(Wallpaper.class).setup();
        Wallpaper activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(ThirdSelectSlotAlbumActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertTrue(pick.intent.getBooleanExtra("fetch-content-for-wallpaper", false));

        controller.pause().resume();
        assertNull(shadow.getNextStartedActivityForResult());
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
