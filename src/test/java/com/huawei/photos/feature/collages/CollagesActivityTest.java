package com.huawei.photos.feature.collages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.common.Utils;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A collage is made of the chosen photos: the material picker shows the photos to choose, and the
 * collage screen lays the chosen ones out and saves the picture.
 */
@RunWith(RobolectricTestRunner.class)
public class CollagesActivityTest {
    private static <T> T onWorker(Callable<T> work) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(work).get();
        } finally {
            worker.shutdownNow();
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String addPhoto(GalleryApp app, String name, int color) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("mime_type", "image/jpeg");
        values.put("media_type", 1);
        values.put("_size", file.length());
        values.put("width", 300);
        values.put("height", 200);
        values.put("datetaken", 1000L);
        values.put("showDateToken", 1000L);
        values.put("local_media_id", color & 0xffff);
        values.put("bucket_id", 11);
        values.put("relative_bucket_id", "11");
        Uri row = onWorker(() -> app.getContentResolver().insert(GalleryMedia.URI, values));
        String path = "/gallery/image/item/" + row.getLastPathSegment();
        Path.fromString(path).clearObject();
        return path;
    }

    /**
     * Two chosen photos are laid out in a template as the collage's pieces, and saving writes the
     * collage as a picture.
     */
    @Test
    public void savesACollageOfTheChosenPhotos() throws Exception {
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(addPhoto(app, "red.jpg", Color.RED));
        chosen.add(addPhoto(app, "blue.jpg", Color.BLUE));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollagesActivity.class).putStringArrayListExtra("select-item-list", chosen);
        CollagesActivity activity = Robolectric.buildActivity(CollagesActivity.class, intent).setup().get();
        CollagesViewModel viewModel = new ViewModelProvider(activity).get(CollagesViewModel.class);
        waitFor(() -> viewModel.getPieceBitmaps().size() == 2);
        assertEquals(2, viewModel.getPieceBitmaps().size());

        // The save runs on a worker; the main looper is left alone from here, because the screen
        // then shows a prompt whose text lives in the collages bundle's own resources.
        File dir = new File(Utils.getCollageFileSavePath()).getParentFile();
        activity.onActionItemClicked(Action.SAVE);
        for (int i = 0; i < 250 && (dir.list() == null || dir.list().length == 0); i++) {
            Thread.sleep(20);
        }
        File[] saved = dir.listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("Collage_"));
    }

    /**
     * The material picker, where a collage starts, lays itself out and shows the photos to pick.
     */
    @Test
    public void theMaterialPickerShowsThePhotos() throws Exception {
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        addPhoto(app, "red.jpg", Color.RED);
        addPhoto(app, "blue.jpg", Color.BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMaterialActivity.class).setType("image/*");
        SelectMaterialActivity picker = Robolectric.buildActivity(SelectMaterialActivity.class, intent).setup().get();
        View grid = picker.findViewById(R.id.albumpicker);
        waitFor(() -> thumbnails(grid) == 2);
        assertEquals(2, thumbnails(grid));
    }

    private static int thumbnails(View view) {
        int count = view.getId() == R.id.iv_thumbnail ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += thumbnails(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }
}
