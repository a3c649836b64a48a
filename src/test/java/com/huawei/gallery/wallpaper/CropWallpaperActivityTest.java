/*
 * Opens CropWallpaperActivity on a 400 by 300 red PNG in the cache folder and waits for its load
 * task to clear. It then clicks the set button, picks a dialog item, and reads what Robolectric's
 * WallpaperManager shadow holds for the home and lock screens. waitFor idles the main looper and
 * sleeps between checks, so work on other threads can finish and post back. It gives up after 200
 * tries, about 4 seconds, and leaves the assertions to report what is missing.
 */
package com.huawei.gallery.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The wallpaper screen crops the picture it was handed and sets it on the screens chosen in its
 * set-as dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CropWallpaperActivityTest {
    private static Bitmap wallpaper(Context context, int which) {
        // Returns the bitmap the shadow holds for FLAG_SYSTEM or FLAG_LOCK. The tests expect null
        // for a screen that was not set.
        return shadowOf(WallpaperManager.getInstance(context)).getBitmap(which);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 20 ms. It returns early once the condition holds, and idles one
        // last time so any work posted at the end still runs.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CropWallpaperActivity open(Context context) throws Exception {
        File picture = new File(context.getCacheDir(), "picture.png");
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The picture is red everywhere, so any crop of it must also be red at its middle pixel.
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture is handed over as a file URI in an ACTION_SET_WALLPAPER intent.
        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER, Uri.fromFile(picture));
        CropWallpaperActivity activity =
                Robolectric.buildActivity(CropWallpaperActivity.class, intent).setup().get();
        waitFor(() -> activity.mLoadBitmapTask == null);
        return activity;
    }

    private static void setAs(CropWallpaperActivity activity, int item) throws Exception {
        activity.findViewById(R.id.wallpaper_set).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Items are chosen by position. These tests use 1 for the home screen, 0 for the lock
        // screen, and 2 in the scrolling case.
        shadowOf(dialog).clickOnItem(item);
        // Setting ends with the activity finishing, so that is what the wait looks for. The
        // assertion fails if finishing never happened within the wait.
        waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }

    /**
     * Choosing the home screen sets a screen-sized crop of the picture there and leaves the lock
     * screen alone; the screen then finishes.
     */
    @Test
    public void setsTheCropOnTheHomeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CropWallpaperActivity activity = open(context);
        setAs(activity, 1);

        assertEquals("home", activity.mSetAsThemeResult);
        Bitmap home = wallpaper(context, WallpaperManager.FLAG_SYSTEM);
        assertNotNull(home);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Without scroll mode, the home crop is exactly the display's size in pixels.
        assertEquals(metrics.widthPixels, home.getWidth());
        assertEquals(metrics.heightPixels, home.getHeight());
        assertEquals(Color.RED, home.getPixel(home.getWidth() / 2, home.getHeight() / 2));
        // Choosing only the home screen leaves no bitmap on the lock screen.
        assertNull(wallpaper(context, WallpaperManager.FLAG_LOCK));
    }

    /**
     * A scrolling wallpaper is cropped twice as wide for the home screen, but the lock screen,
     * which does not scroll, gets the screen's width.
     */
    @Test
    public void onlyTheHomeScreenGetsAScrollingCrop() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int width = context.getResources().getDisplayMetrics().widthPixels;
        CropWallpaperActivity activity = open(context);
        // This click turns on scroll mode, which makes the home crop twice the screen's width.
        activity.findViewById(R.id.wallpaper_control_scroll).performClick();
        setAs(activity, 2);
        assertEquals(width * 2, wallpaper(context, WallpaperManager.FLAG_SYSTEM).getWidth());

        // A second activity, opened on a freshly written picture, checks that the lock screen's
        // crop stays one screen wide even with scroll mode on.
        activity = open(context);
        activity.findViewById(R.id.wallpaper_control_scroll).performClick();
        setAs(activity, 0);
        assertEquals("unlock", activity.mSetAsThemeResult);
        assertEquals(width, wallpaper(context, WallpaperManager.FLAG_LOCK).getWidth());
    }
}
