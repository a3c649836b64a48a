/*
 * The temporary folder is given to TestGallery.serveMediaStore, a JPEG is written into its
 * DCIM/Camera folder, and startMediaSyncerService is run. waitForRow polls the gallery rows whose
 * _data equals the file path until a condition holds. It is used once for the copied row to
 * appear, and once more, after the file is deleted and the syncer runs again, for the row to go.
 * tearDown stops the sync.
 */
package com.huawei.gallery.media;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static com.android.gallery3d.app.TestGallery.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.gallery3d.app.TestGallery;
import com.huawei.gallery.util.datautils.MediaSyncerHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.function.Predicate;

/**
 * The media syncer copies the photos of the device's media store into the gallery database, with
 * what the files say of themselves, and drops the rows of files that went away.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSyncerServiceTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Context mContext;

    @Before
    public void setUp() {
        // This runs before anything syncs, so the media store is served from the rule's folder
        // root.
        TestGallery.serveMediaStore(mFolder.getRoot());
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws InterruptedException {
        TestGallery.stopMediaSync();
    }

    @Test
    public void syncCopiesPhotosOfTheMediaStoreAndDropsRemovedOnes() throws Exception {
        File camera = mFolder.newFolder("DCIM", "Camera");
        // The 64 by 48 size checked below must match what TestGallery.jpeg writes.
        File photo = TestGallery.jpeg(new File(camera, "IMG_20240501_101010.jpg"));

        MediaSyncerHelper.startMediaSyncerService(mContext);
        GalleryMedia media = waitForRow(photo, rows -> !rows.isEmpty()).get(0);
        assertEquals("image/jpeg", media.mimeType);
        assertEquals(photo.length(), media.size);
        assertEquals(64, media.width);
        assertEquals(48, media.height);
        // A positive localMediaId shows that the row is linked to a media store entry.
        assertTrue(media.localMediaId > 0);

        assertTrue(photo.delete());
        // The syncer runs again, so that it sees the deleted file and drops its row.
        MediaSyncerHelper.startMediaSyncerService(mContext);
        assertTrue(waitForRow(photo, List::isEmpty).isEmpty());
    }

    /**
     * Polls until done accepts the rows, then queries once more and returns that fresh list.
     */
    private List<GalleryMedia> waitForRow(File file, Predicate<List<GalleryMedia>> done) throws Exception {
        waitUntil(() -> done.test(rows(file)));
        return rows(file);
    }

    private List<GalleryMedia> rows(File file) throws Exception {
        // Matches the exact path, so other files in the folder do not count.
        return onWorker(() -> GalleryMediaUtils.query("_data = ?", new String[]{file.getPath()}, null));
    }
}
