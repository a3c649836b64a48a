package com.huawei.gallery.fresco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import org.robolectric.android.controller.ActivityController;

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
public class ImageLoaderTest {
    @Test
    public void aLocalPhotoIsDecodedIntoItsView() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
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

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        SimpleDraweeView view = new SimpleDraweeView(screen.get());
        screen.get().setContentView(view);
        screen.start().resume().visible();
        AtomicReference<ImageInfo> shown = new AtomicReference<>();
        new ImageLoader.Builder(view, item).setSize(40)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo info, android.graphics.drawable.Animatable anim) {
                        shown.set(info);
                    }

                    @Override
                    public void onFailure(String id, Throwable t) {
                        t.printStackTrace(System.out);
                    }
                }).build().loadImage();
        System.out.println("CTRL " + view.getController() + " tag " + view.getTag(com.huawei.photos.R.id.id_tag_image_request) + " attached " + view.isAttachedToWindow());
        System.out.println("SHOWN " + view.isShown() + " winvis " + view.getWindowVisibility());
        view.onVisibilityAggregated(true);
        for (int i = 0; i < 50 && shown.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TimeUnit.MILLISECONDS.sleep(100);
        }

        System.out.println("AFTER " + view);
        assertNotNull(shown.get());
        assertEquals(40, shown.get().getWidth());
        assertEquals(30, shown.get().getHeight());
    }
}
