package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.huawei.gallery.app.materialselect.BaseSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Setting the wallpaper from the gallery: the gallery's picker opens for one photo at once; the
 * picked photo goes to the wallpaper service (here, with no crop-and-set screen, as it is); a
 * cancelled pick ends the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    @Test
    public void picksOnePhotoFromTheGalleryPicker() {
        ActivityController<Wallpaper> controller = Robolectric.buildActivity(Wallpaper.class).setup();
        Wallpaper activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(BaseSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertTrue(pick.intent.getBooleanExtra("fetch-content-for-wallpaper", false));

        controller.pause().resume();
        assertNull(shadow.getNextStartedActivityForResult());
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePickedPhotoBecomesTheWallpaper() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blue.png");
        Bitmap blue = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Wallpaper activity = Robolectric.buildActivity(Wallpaper.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));

        Bitmap home = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(40, home.getWidth());
        assertEquals(Color.BLUE, home.getPixel(20, 15));
        assertTrue(activity.isFinishing());
    }
}
