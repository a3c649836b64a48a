package com.huawei.gallery.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.gallery3d.util.GalleryUtils;
import com.android.providers.media.MediaProvider;
import com.huawei.gallery.util.datautils.MediaSyncerHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * The media syncer copies the photos of the device's media store into the gallery database, with
 * what the files say of themselves, and drops the rows of files that went away.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSyncerServiceTest {
    private static final long WAIT_MS = 20000;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private Context mContext;

    @Before
    public void setUp() {
        System.setProperty(MediaProvider.SETTING_MEDIA_DIR, mFolder.getRoot().getPath());
        // The manifest's media store stand-in serves "media", in place of Robolectric's own fake.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        mContext = RuntimeEnvironment.getApplication();
        GalleryUtils.initialize(mContext);
    }

    @After
    public void tearDown() {
        MediaSyncerService.getInstance().stopAsyncService();
        mWorker.shutdownNow();
        System.clearProperty(MediaProvider.SETTING_MEDIA_DIR);
    }

    @Test
    public void syncCopiesPhotosOfTheMediaStoreAndDropsRemovedOnes() throws Exception {
        File camera = mFolder.newFolder("DCIM", "Camera");
        File photo = new File(camera, "IMG_20240501_101010.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        MediaSyncerHelper.startMediaSyncerService(mContext);
        GalleryMedia media = waitForRow(photo, rows -> !rows.isEmpty()).get(0);
        assertEquals("image/jpeg", media.mimeType);
        assertEquals(photo.length(), media.size);
        assertEquals(64, media.width);
        assertEquals(48, media.height);
        assertTrue(media.localMediaId > 0);

        assertTrue(photo.delete());
        MediaSyncerHelper.startMediaSyncerService(mContext);
        assertTrue(waitForRow(photo, List::isEmpty).isEmpty());
    }

    private List<GalleryMedia> waitForRow(File file, Predicate<List<GalleryMedia>> done) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        List<GalleryMedia> rows = null;
        while (System.currentTimeMillis() < end) {
            rows = mWorker.submit(() -> GalleryMediaUtils.query("_data = ?", new String[]{file.getPath()}, null))
                    .get();
            if (done.test(rows)) {
                return rows;
            }
            Thread.sleep(100);
        }
        assertNotNull(rows);
        return rows;
    }
}
