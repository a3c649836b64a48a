package com.huawei.gallery.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.android.gallery3d.util.GalleryUtils;
import com.android.providers.media.MediaProvider;
import com.huawei.gallery.storage.GalleryStorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * While the phone charges with its screen off, the first run clears the backup copies (.hwbk) that
 * the system left in the photo folders, and keeps other files.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemRecycleRecoverServiceTest {
    private static final long WAIT_MS = 20000;

    private Context mContext;

    @Before
    public void setUp() {
        // The media store stand-in answers whether deletes are pending (none here).
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        mContext = RuntimeEnvironment.getApplication();
        GalleryUtils.initialize(mContext);
        GalleryStorageManager.getInstance().initialize(mContext);
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(mContext.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        shadowOf(mContext.getSystemService(PowerManager.class)).setIsInteractive(false);
    }

    @After
    public void tearDown() {
        SystemRecycleRecoverService.stopSystemRecycleRecoverService(mContext);
    }

    @Test
    public void firstRunClearsTheSystemsBackupCopies() throws Exception {
        File camera = new File(GalleryStorageManager.getInstance().getInnerGalleryStorage().getPath(), "DCIM/Camera");
        assertTrue(camera.mkdirs());
        File backup = new File(camera, "IMG_0001.jpg.hwbk");
        File photo = new File(camera, "IMG_0002.jpg");
        assertTrue(backup.createNewFile() && photo.createNewFile());

        SystemRecycleRecoverService.startSystemRecycleRecoverService(mContext);

        long end = System.currentTimeMillis() + WAIT_MS;
        while (backup.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertFalse(backup.exists());
        assertTrue(photo.exists());
    }
}
