/*
 * Runs CuvaHdrTransController against a media store served from a temporary folder and a video row
 * inserted into the gallery's own table. The single-item doTrans gets a video tied to its store id
 * in one test and a video tied to id 0 in another. The selection form of doTrans gets a grid
 * selection holding a video tied to id 0. Each test waits up to ten seconds on a latch that a
 * finish callback counts down, so a missing callback fails the test instead of hanging it.
 * insertVideo writes the row and returns the resolved MediaItem.
 */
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
import com.android.gallery3d.ui.SelectionManager;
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
    /**
     * These fixed bytes are the video's whole content; a successful transcode must reproduce them
     * exactly in the copy, and their count is stored as the row's _size.
     */
    private static final byte[] CONTENT = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() throws InterruptedException {
        // Stops media syncing after each test so that its state does not carry into the next one.
        TestGallery.stopMediaSync();
    }

    @Test
    public void aVideoIsTranscodedBesideItsSource() throws Exception {
        TestGallery.serveMediaStore(mFolder.getRoot());
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        File video = new File(mFolder.newFolder("DCIM", "Camera"), "VID_1.mp4");
        Files.write(video.toPath(), CONTENT);
        long storeId;
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_id"}, null, null, null)) {
            // The assert fails the test if the store holds no video row, instead of reading from
            // an empty cursor.
            assertTrue(cursor.moveToFirst());
            storeId = cursor.getLong(0);
        }
        // Passing the real store id puts it in local_media_id, the link that the next test leaves
        // at 0.
        MediaItem item = insertVideo(app, video, storeId);

        CountDownLatch finished = new CountDownLatch(1);
        // Starts at -1, so a value of 100 after the wait can only come from a setProcess call.
        AtomicInteger progress = new AtomicInteger(-1);
        // Both onFinish overloads count down, so a finish reported either as a path or as a uri
        // ends the wait.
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

        // await returns false on timeout, which fails the test; after it, the last reported
        // progress must be 100.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        assertEquals(100, progress.get());
        // The copy must sit beside the source, with _SDR added before the extension: VID_1.mp4
        // becomes VID_1_SDR.mp4.
        File sdr = new File(video.getParent(), "VID_1_SDR.mp4");
        assertTrue(sdr.exists());
        assertArrayEquals(CONTENT, Files.readAllBytes(sdr.toPath()));
    }

    /**
     * A video that the media store does not hold has no content uri to transcode from: the job
     * ends with no result, which closes the wait dialog.
     */
    @Test
    public void aVideoWithoutContentUriEndsWithNoResult() throws Exception {
        TestGallery.serveMediaStore(mFolder.getRoot());
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        File video = new File(mFolder.newFolder("DCIM", "Camera"), "VID_1.mp4");
        Files.write(video.toPath(), CONTENT);
        // A store id of 0 leaves the row without a link to a media store row.
        MediaItem item = insertVideo(app, video, 0L);

        CountDownLatch finished = new CountDownLatch(1);
        new CuvaHdrTransController(app.getAndroidContext()).doTrans(item, null, new CuvaHdrProcessUpdater() {
            @Override
            public void setProcess(int process) {
            }

            @Override
            public void onFinish(Path path) {
                // Only a null path counts; a non-null path would leave the latch at 1, and the
                // wait would time out.
                if (path == null) {
                    finished.countDown();
                }
            }

            @Override
            public void onFinish(Uri uri) {
            }
        });

        assertTrue(finished.await(10, TimeUnit.SECONDS));
    }

    /**
     * A selection of the grid with no HDR video in it leaves nothing to transcode: the job ends
     * at once, which closes the wait dialog.
     */
    @Test
    public void aSelectionWithoutHdrVideoEndsAtOnce() throws Exception {
        TestGallery.serveMediaStore(mFolder.getRoot());
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        File video = new File(mFolder.newFolder("DCIM", "Camera"), "VID_1.mp4");
        Files.write(video.toPath(), CONTENT);
        MediaItem item = insertVideo(app, video, 0L);
        SelectionManager selection = new SelectionManager(null, false);
        // toggle adds the one video's path to an empty selection, so the selection holds no HDR
        // video.
        selection.toggle(item.getPath());

        CountDownLatch finished = new CountDownLatch(1);
        // The selection form also takes the app's data manager, and only its no-argument onFinish
        // is counted.
        new CuvaHdrTransController(app.getAndroidContext()).doTrans(selection, app.getDataManager(),
                new CuvaHdrProcessMutiUpdater() {
                    @Override
                    public void setProcess(int totalFiles, int fileIndex, int process) {
                    }

                    @Override
                    public void onFinish() {
                        finished.countDown();
                    }
                });

        assertTrue(finished.await(10, TimeUnit.SECONDS));
    }

    /**
     * The video's row in the gallery's database, tied to its media store row when storeId is not 0.
     */
    private static MediaItem insertVideo(GalleryApp app, File video, long storeId) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", video.getAbsolutePath());
        values.put("_display_name", video.getName());
        values.put("mime_type", "video/mp4");
        // media_type 3 matches MediaStore's MEDIA_TYPE_VIDEO value.
        values.put("media_type", 3);
        values.put("_size", (long) CONTENT.length);
        // local_media_id holds the media store id, or 0 for no link.
        values.put("local_media_id", storeId);
        // datetaken and showDateToken both get 1000, so the row has a fixed time.
        values.put("datetaken", 1000L);
        values.put("showDateToken", 1000L);
        // The insert and the lookup run through onWorker and return its result.
        return onWorker(() -> {
            Uri row = app.getContentResolver().insert(GalleryMedia.URI, values);
            // Clears the object held on that path before the lookup, so getMediaObject reads the
            // row just inserted.
            Path.fromString("/gallery/video/item/" + row.getLastPathSegment()).clearObject();
            // The path is /gallery/video/item/ plus the id that the insert returns as the uri's
            // last segment; a row id of 5 gives /gallery/video/item/5. If no object is found, the
            // result is null.
            return (MediaItem) app.getDataManager().getMediaObject(
                    Path.fromString("/gallery/video/item/" + row.getLastPathSegment())).orElse(null);
        });
    }
}
