/*
 * Covers how the picker chooses its album set path and which album list fragment it shows. The
 * static getAlbumSetPathForCaller is checked directly for a plain pick, a local-only pick, and a
 * local-only pick without virtual albums. The activity tests start it through Robolectric with the
 * media permissions granted and idle the main looper so that fragment transactions finish, then
 * look in the fragment container or at the result code.
 */
package com.huawei.gallery.app.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.android.gallery3d.data.DataManager;
import com.huawei.gallery.util.SafeIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The album picker: a select screen names the albums to pick from and gets the album back to
 * show; another app (ACTION_PICK) gets the bucket of the album it picks.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryPickerActivityTest {
    @Test
    public void anotherAppPicksFromAllAlbumsOrItsLocalOnes() {
        // A plain ACTION_PICK gets the selection path built with 1, the same path the other-app
        // list receives as its argument further down.
        assertEquals(DataManager.getAllSeletionPath(1),
                GalleryPickerActivity.getAlbumSetPathForCaller(new SafeIntent(new Intent(Intent.ACTION_PICK))));
        // EXTRA_LOCAL_ONLY alone changes only the number passed to getAllSeletionPath, to 5.
        assertEquals(DataManager.getAllSeletionPath(5), GalleryPickerActivity.getAlbumSetPathForCaller(
                new SafeIntent(new Intent(Intent.ACTION_PICK).putExtra(Intent.EXTRA_LOCAL_ONLY, true))));
        // Setting get-album-include-virtual to false on a local-only pick switches to the builder
        // without virtual albums, still with 5.
        assertEquals(DataManager.getAllSeletNoVirtualPath(5), GalleryPickerActivity.getAlbumSetPathForCaller(
                new SafeIntent(new Intent(Intent.ACTION_PICK).putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                        .putExtra("get-album-include-virtual", false))));
    }

    @Test
    public void aSelectScreenGetsTheAlbumList() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO);
        Intent intent = new Intent(application, GalleryPickerActivity.class)
                .putExtra("media-path", DataManager.getAllSeletionPath(1));
        GalleryPickerActivity activity = Robolectric.buildActivity(GalleryPickerActivity.class, intent).setup().get();
        // Runs fragment work posted during setup, so the container holds the list before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment list = activity.getSupportFragmentManager().findFragmentById(com.huawei.photos.R.id.fragment_container);
        assertTrue(String.valueOf(list), list instanceof GalleryPickerListAlbumSetFragment);
        // Rules out the other-app variant explicitly, so the test fails if an intent naming a
        // media path is handled as a pick.
        assertTrue(!(list instanceof ThirdGalleryPickerListAlbumSetFragment));
    }

    @Test
    public void anotherAppGetsTheAlbumPicker() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO);
        // No media-path extra: the activity works from the pick action alone, and the list it
        // shows gets the plain pick path as its argument.
        Intent intent = new Intent(Intent.ACTION_PICK).setClass(application, GalleryPickerActivity.class);
        GalleryPickerActivity activity = Robolectric.buildActivity(GalleryPickerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment list = activity.getSupportFragmentManager().findFragmentById(com.huawei.photos.R.id.fragment_container);
        assertTrue(String.valueOf(list), list instanceof ThirdGalleryPickerListAlbumSetFragment);
        assertEquals(DataManager.getAllSeletionPath(1), list.getArguments().getString("media-path"));
    }

    @Test
    public void backCancelsThePick() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO);
        Intent intent = new Intent(application, GalleryPickerActivity.class)
                .putExtra("media-path", DataManager.getAllSeletionPath(1));
        GalleryPickerActivity activity = Robolectric.buildActivity(GalleryPickerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // A back press must end the activity with RESULT_CANCELED, so the caller receives no pick.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
