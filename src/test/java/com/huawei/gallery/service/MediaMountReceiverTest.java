package com.huawei.gallery.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.gallery3d.util.GalleryUtils;
import com.android.providers.media.MediaProvider;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.MediaSyncerService;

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

import javax.imageio.ImageIO;

/**
 * A mounted storage, as the device announces it at boot, has the photos of the media store
 * synced into the gallery database.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaMountReceiverTest {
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
    public void tearDown() throws InterruptedException {
        MediaMountService.getInstance().stopAsyncService();
        MediaSyncerService.getInstance().stopAsyncService();
        // A sync still running would write into the next test's gallery provider.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("media syncer thread".equals(thread.getName()) || "media mount thread".equals(thread.getName())) {
                thread.join(10000);
            }
        }
        mWorker.shutdownNow();
        System.clearProperty(MediaProvider.SETTING_MEDIA_DIR);
    }

    @Test
    public void mountedStorageHasItsPhotosSyncedIntoTheGallery() throws Exception {
        File photo = new File(mFolder.newFolder("DCIM", "Camera"), "IMG_20240601_090000.jpg");
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        // Robolectric registers manifest receivers by their actions only: the device's broadcast,
        // with its file data, goes to the receiver by name.
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(mFolder.getRoot()))
                .setClass(mContext, MediaMountReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        List<GalleryMedia> rows = null;
        long end = System.currentTimeMillis() + WAIT_MS;
        while ((rows == null || rows.isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            rows = mWorker.submit(() -> GalleryMediaUtils.query("_data = ?", new String[]{photo.getPath()}, null))
                    .get();
        }
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getLocalMediaId() > 0);
    }
}
