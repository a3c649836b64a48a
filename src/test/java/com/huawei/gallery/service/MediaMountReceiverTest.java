/*
 * Writes a JPEG under a temporary folder's DCIM/Camera, mounts that folder through the TestGallery
 * helpers, then looks up the gallery row by the file's path. setUp points TestGallery's media
 * store at the same temporary root before each test, and tearDown stops the media sync afterwards,
 * so every test begins with an empty folder.
 */
package com.huawei.gallery.service;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.gallery3d.app.TestGallery;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;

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

/**
 * A mounted storage, as the device announces it at boot, has the photos of the media store
 * synced into the gallery database.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaMountReceiverTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Context mContext;

    @Before
    public void setUp() {
        TestGallery.serveMediaStore(mFolder.getRoot());
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws InterruptedException {
        TestGallery.stopMediaSync();
    }

    @Test
    public void mountedStorageHasItsPhotosSyncedIntoTheGallery() throws Exception {
        File photo = new File(mFolder.newFolder("DCIM", "Camera"), "IMG_20240601_090000.jpg");
        TestGallery.jpeg(photo);

        // The root mounted here is the one serveMediaStore was given in setUp, so the photo just
        // written lies under it.
        TestGallery.mount(mFolder.getRoot(), 1);

        // The query runs through onWorker rather than on the test thread, and it matches the row
        // by its _data column, the photo's full path.
        List<GalleryMedia> rows = onWorker(
                () -> GalleryMediaUtils.query("_data = ?", new String[]{photo.getPath()}, null));
        assertEquals(1, rows.size());
        // Having a row is not enough: its local media id must also be above zero.
        assertTrue(rows.get(0).getLocalMediaId() > 0);
    }
}
