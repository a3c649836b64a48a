/*
 * Drives three picker flows in Robolectric: ThirdSelectModel returning a picked file,
 * ThirdSelectSlotAlbumActivity serving another app's GET_CONTENT for a wallpaper or a crop, and
 * the picker that GalleryUtils starts for the video editor. Photos come from
 * AlbumScreensTest.addPhoto or, in the first test, from a JPEG in the cache directory. Results are
 * read from the activities' shadows, either as the result an activity sets or as the next activity
 * it starts. The tests wait by idling the main looper, with real sleeps where work runs on other
 * threads.
 */
package com.huawei.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.app.materialselect.ThirdSelectSlotAlbumActivity;
import com.huawei.gallery.app.materialselect.model.ThirdSelectModel;
import com.huawei.gallery.app.picker.GalleryPickerActivity;
import com.android.gallery3d.util.GalleryUtils;
import com.android.providers.media.MediaProvider;
import com.huawei.photos.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The pickers: the GET_CONTENT picker's model hands back a file outside the media store (the pick
 * itself: GalleryMainFlowsTest), and the video editor's picker opens on all photos with its
 * defaults and counts the photos tapped in its grid, and a pick for a wallpaper or a crop hands
 * the tapped photo on.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private Application mApplication;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        shadowOf(mApplication).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
    }

    /**
     * The GET_CONTENT picker's model hands a picked file that the media store does not hold back
     * as its file uri.
     */
    @Test
    public void thePickedItemGoesBackAsItsUri() throws Exception {
        // The photo lives in the app's cache directory, where no media store row points at it.
        File photo = new File(mApplication.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 bitmap compressed as JPEG at quality 90 gives a real, decodable file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(mApplication, GalleryPickerActivity.class)
                .putExtra("media-path", DataManager.getAllSeletionPath(1));
        GalleryPickerActivity screen = Robolectric.buildActivity(GalleryPickerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Maps the file uri and its mime type to a gallery Path, the form that dataProcess takes.
        Path picked = screen.getDataManager().findPathByUri(Uri.fromFile(photo), "image/jpeg");

        // The model is built on the picker screen, so the result it produces is read from that
        // activity.
        new ThirdSelectModel(screen, null, new Bundle()).dataProcess(Collections.singletonList(picked));
        // Polls up to 100 times, sleeping 50 ms and then idling the looper, until the screen
        // finishes after setting its result.
        for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        ArrayList<Uri> uris = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("select-item-list");
        // The result list must hold that one file uri and nothing else.
        assertEquals(Collections.singletonList(Uri.fromFile(photo)), uris);
    }

    /**
     * Another app's pick for a wallpaper or a crop: a tap hands the photo to the wallpaper screen, or
     * to the crop screen with the caller's extras.
     */
    @Test
    public void aPickForAWallpaperOrACropHandsTheTappedPhotoOn() throws Exception {
        AlbumScreensTest.addPhoto("wall.jpg", "album-1", "media_type", 1);
        // Registers the media provider under the authority media, so the picked photo can be
        // handed on as a content uri of that authority.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Intent wallpaper = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .setClass(mApplication, ThirdSelectSlotAlbumActivity.class).putExtra("fetch-content-for-wallpaper", true);
        ThirdSelectSlotAlbumActivity picker = Robolectric.buildActivity(ThirdSelectSlotAlbumActivity.class, wallpaper)
                .setup().get();
        // One photo was added, so the grid expects one cell before the tap.
        assertEquals(1, AlbumScreensTest.gridCells(picker, 1));
        picker.findViewById(R.id.iv_thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Read as a started-for-result request; a plain start would not show up here.
        ShadowActivity.IntentForResult set = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SET_WALLPAPER, set.intent.getAction());
        assertEquals("com.huawei.android.thememanager", set.intent.getComponent().getPackageName());
        // Kept so that the crop case can be checked to hand on the same photo uri.
        Uri photo = set.intent.getData();
        assertEquals("media", photo.getAuthority());

        Intent crop = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .setClass(mApplication, ThirdSelectSlotAlbumActivity.class).putExtra("crop", "true").putExtra("aspectX", 1);
        picker = Robolectric.buildActivity(ThirdSelectSlotAlbumActivity.class, crop).setup().get();
        assertEquals(1, AlbumScreensTest.gridCells(picker, 1));
        picker.findViewById(R.id.iv_thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent cropped = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", cropped.getAction());
        assertEquals(photo, cropped.getData());
        // The default 0 makes the check fail if aspectX was not copied from the caller's intent.
        assertEquals(1, cropped.getIntExtra("aspectX", 0));
    }

    @Test
    public void theVideoEditorsPickerOpensOnAllPhotosAndCountsThePicks() throws Exception {
        AlbumScreensTest.addPhoto("clip.jpg", "album-1", "media_type", 1);
        // The all-photos path is cleared after the photo is added and before the picker opens on
        // it.
        Path.fromString(KeyguardManagerTest.ALL_PHOTOS).clearObject();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryUtils.startSelectSlotAlbumActivity(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Resolving through the package manager checks that the intent reaches
        // SelectSlotAlbumActivity by its manifest entry.
        assertEquals(SelectSlotAlbumActivity.class.getName(),
                mApplication.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        SelectSlotAlbumActivity picker = Robolectric.buildActivity(SelectSlotAlbumActivity.class, intent)
                .setup().get();
        Fragment grid = picker.mContent;
        assertTrue(String.valueOf(grid), grid instanceof SelectSlotAlbumHost);
        // The grid opens on the all-photos path and is asked to return uris for the video editor.
        assertEquals(KeyguardManagerTest.ALL_PHOTOS, grid.getArguments().getString("media-path"));
        assertTrue(grid.getArguments().getBoolean("return-uris-for-videoedit"));
        TextView count = picker.findViewById(R.id.rank_select_number_text);
        // The counter shows picks over a limit: 0 of 50 before any tap.
        assertEquals("0/50", count.getText().toString());

        assertEquals(1, AlbumScreensTest.gridCells(picker, 1));
        picker.findViewById(R.id.iv_thumbnail).performClick();
        // Idling lets the tap's selection reach the counter, which then reads 1 of 50.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/50", count.getText().toString());
    }
}
