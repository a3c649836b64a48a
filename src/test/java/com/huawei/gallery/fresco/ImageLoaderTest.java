/*
 * Runs the gallery's Fresco-based ImageLoader under Robolectric, with legacy graphics and a
 * bitmap-factory shadow. addItem inserts a media row and fetches the matching MediaItem from the
 * data manager. show puts a SimpleDraweeView into a fresh activity and starts a load at size 40.
 * It then advances the main looper while sleeping, until the controller listener reports the final
 * image. One test decodes a real 40 by 30 PNG and expects those dimensions; the other registers a
 * shadow video frame at the clip's start and expects that 32 by 18 frame.
 */
package com.huawei.gallery.fresco;

import static com.android.gallery3d.app.TestGallery.onWorker;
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
import com.android.gallery3d.util.ConstantUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.huawei.gallery.media.GalleryMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The thumbnail pipeline: a photo of the gallery is decoded from its file, and a video clip's
 * frame is taken, into the view that shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReusingBitmapFactoryShadow.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ImageLoaderTest {
    /**
     * kind picks the path segment, image or video, so the path matches the row's media type; the
     * id is the last segment of the inserted row's URI.
     */
    private static MediaItem addItem(GalleryApp app, ContentValues values, String kind) throws Exception {
        String id = onWorker(() -> app.getContentResolver().insert(GalleryMedia.URI, values)).getLastPathSegment();
        return (MediaItem) onWorker(() -> app.getDataManager()
                .getMediaObject(Path.fromString("/gallery/" + kind + "/item/" + id)).get());
    }

    /**
     * Loads the item into a view on screen as the screens do and gives what the view shows.
     */
    private static ImageInfo show(MediaItem item) throws InterruptedException {
        // As on a device, the window shown is visible: a view in a hidden window loads nothing.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        // setup() takes the activity through create, start and resume, so its window is showing
        // when the view is attached.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleDraweeView view = new SimpleDraweeView(activity);
        activity.setContentView(view);
        AtomicReference<ImageInfo> shown = new AtomicReference<>();
        // The listener stores the ImageInfo only when the final image is set, not for intermediate
        // ones.
        new ImageLoader.Builder(view, item).setSize(40)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo info, Animatable anim) {
                        shown.set(info);
                    }
                }).build().loadImage();
        // Up to 200 rounds, each advancing the main looper by 100 ms and sleeping 100 ms of real
        // time, about 20 seconds in all. This lets both the pipeline's background threads and its
        // main-thread callbacks make progress.
        for (int i = 0; i < 200 && shown.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TimeUnit.MILLISECONDS.sleep(100);
        }
        // A null here means the load did not finish within the polling window.
        assertNotNull(shown.get());
        return shown.get();
    }

    @Test
    public void aLocalPhotoIsDecodedIntoItsView() throws Exception {
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        File file = new File(app.getAndroidContext().getFilesDir(), "red.png");
        // The 40 by 30 size matches the width and height given in the row, so the shown size
        // checks the decode against both.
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

        ImageInfo shown = show(addItem(app, values, "image"));
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }

    /**
     * A clip of a video (a story's cover) shows the frame where the clip starts.
     */
    @Test
    public void aVideoClipShowsTheFrameWhereItStarts() throws Exception {
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        String path = "/storage/emulated/0/DCIM/Camera/clip.mp4";
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", "clip.mp4");
        values.put("mime_type", "video/mp4");
        values.put("media_type", 3);
        values.put("_size", 4096L);
        values.put("duration", 10000);
        values.put("local_media_id", 1);
        values.put("thumbType", 3);
        MediaItem clip = addItem(app, values, "video");
        // The clip plays from 2500 ms; the frame below is registered at that time in microseconds,
        // 2500 × 1000 = 2,500,000.
        clip.setPlayParameter(2500, 3000);
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        // The frame is registered under the clip's path, its start time and MINI_SIZE as the
        // scaled size.
        ShadowMediaMetadataRetriever.addScaledFrame(DataSource.toDataSource(path), 2500L * 1000,
                ConstantUtils.ThumbnailConstants.MINI_SIZE.x, ConstantUtils.ThumbnailConstants.MINI_SIZE.y, frame);

        ImageInfo shown = show(clip);
        // The shown size is the registered frame's 32 by 18; the row's _data path names no file
        // written by this test.
        assertEquals(32, shown.getWidth());
        assertEquals(18, shown.getHeight());
    }
}
