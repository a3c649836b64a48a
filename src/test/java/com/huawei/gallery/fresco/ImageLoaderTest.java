package com.huawei.gallery.fresco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Looper;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.huawei.gallery.media.GalleryMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The thumbnail pipeline: a photo of the gallery is decoded from its file into the view that
 * shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    @Test
    public void aLocalPhotoIsDecodedIntoItsView() throws Exception {
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        File file = new File(app.getAndroidContext().getFilesDir(), "red.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("mime_type", "image/png");
        values.put("media_type", 1);
        values.put("_size", file.length());
        values.put("width", 40);
        values.put("height", 30);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        String id = worker.submit(() -> app.getContentResolver().insert(GalleryMedia.URI, values))
                .get().getLastPathSegment();
        MediaItem item = (MediaItem) worker.submit(() -> app.getDataManager()
                .getMediaObject(Path.fromString("/gallery/image/item/" + id)).get()).get();
        worker.shutdown();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleDraweeView view = new SimpleDraweeView(activity);
        activity.setContentView(view);
        AtomicReference<ImageInfo> shown = new AtomicReference<>();
        new ImageLoader.Builder(view, item).setSize(40)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo info, Animatable anim) {
                        shown.set(info);
                    }
                }).build().loadImage();
        for (int i = 0; i < 50 && shown.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TimeUnit.MILLISECONDS.sleep(100);
        }

        assertNotNull(shown.get());
        assertEquals(40, shown.get().getWidth());
        assertEquals(30, shown.get().getHeight());
    }
}
