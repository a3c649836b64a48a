package com.huawei.gallery.app.cuvahdrtrans;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;
import android.database.Cursor;
import android.provider.MediaStore;

import com.android.gallery3d.app.TestGallery;
import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.media.GalleryMedia;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Converting an HDR video of the gallery: the controller hands it to the CUVA SDK, which writes
 * the SDR copy beside it, and reports the progress and the end.
 */
@RunWith(RobolectricTestRunner.class)
public class CuvaHdrTransControllerTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() throws InterruptedException {
        TestGallery.stopMediaSync();
    }

    @Test
    public void aVideoIsTranscodedBesideItsSource() throws Exception {
        TestGallery.serveMediaStore(mFolder.getRoot());
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        File video = new File(mFolder.newFolder("DCIM", "Camera"), "VID_1.mp4");
        byte[] content = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
        Files.write(video.toPath(), content);
        long storeId;
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            storeId = cursor.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put("_data", video.getAbsolutePath());
        values.put("_display_name", video.getName());
        values.put("mime_type", "video/mp4");
        values.put("media_type", 3);
        values.put("_size", (long) content.length);
        values.put("local_media_id", storeId);
        values.put("datetaken", 1000L);
        values.put("showDateToken", 1000L);
        MediaItem item = onWorker(() -> {
            Uri row = app.getContentResolver().insert(GalleryMedia.URI, values);
            return (MediaItem) app.getDataManager().getMediaObject(
                    Path.fromString("/gallery/video/item/" + row.getLastPathSegment())).orElse(null);
        });

        CountDownLatch finished = new CountDownLatch(1);
        AtomicInteger progress = new AtomicInteger(-1);
        new CuvaHdrTransController(app.getAndroidContext()).doTrans(item, null, new CuvaHdrProcessUpdater() {
            @Override
            public void setProcess(int process) {
                progress.set(process);
            }

            @Override
            public void onFinish(Path path) {
                finished.countDown();
            }

            @Override
            public void onFinish(Uri uri) {
                finished.countDown();
            }
        });

        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(100, progress.get());
        File sdr = new File(video.getParent(), "VID_1_SDR.mp4");
        assertTrue(sdr.exists());
        assertArrayEquals(content, Files.readAllBytes(sdr.toPath()));
    }
}
