package com.huawei.gallery.media;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.providers.media.MediaProvider;
import com.huawei.gallery.storage.GalleryStorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * While the phone charges with its screen off, the first run clears the backup copies (.hwbk) that
 * the system left in the photo folders, and keeps other files; a day later, the next run puts the
 * backup of a photo that the gallery does not hold into the gallery's recycle bin.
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

    /**
     * Runs the service until the backup is handled and the run is over: it notes the time it ended,
     * then takes starts again (a start before that is dropped).
     */
    private static void runUntilGone(Context context, File backup) throws InterruptedException {
        long start = System.currentTimeMillis();
        SystemRecycleRecoverService.startSystemRecycleRecoverService(context);
        while ((backup.exists() || SharePreferenceUtils.getLong(null, "lastRecoverTime", 0) < start
                || (boolean) ReflectionHelpers.getField(SystemRecycleRecoverService.getInstance(), "mIsHashJob"))
                && System.currentTimeMillis() < start + WAIT_MS) {
            Thread.sleep(100);
        }
        assertFalse(backup.exists());
    }

    @Test
    public void firstRunClearsTheBackupsTheNextPutsThemIntoTheRecycleBin() throws Exception {
        File camera = new File(GalleryStorageManager.getInstance().getInnerGalleryStorage().getPath(), "DCIM/Camera");
        assertTrue(camera.mkdirs());
        File backup = new File(camera, "IMG_0001.jpg.hwbk");
        assertTrue(backup.createNewFile());
        // a photo of the folder, which the media store holds
        File photo = new File(camera, "IMG_0002.jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16, 'J', 'F',
            'I', 'F', 0, 1, 1, 0, 0, 1});

        runUntilGone(mContext, backup);
        assertTrue(photo.exists());

        File nextBackup = new File(camera, ".IMG_0003.jpg.hwbk");
        Files.write(nextBackup.toPath(), new byte[] {1, 2, 3});
        // a day later
        SharePreferenceUtils.putLong(null, "lastRecoverTime", System.currentTimeMillis() - 25 * 3600 * 1000L);
        runUntilGone(mContext, nextBackup);
        try (Cursor recycled = onWorker(() -> mContext.getContentResolver().query(GalleryMedia.URI,
                new String[] {"_data"}, "recycleFlag = 2 AND _display_name = ?", new String[] {"IMG_0003.jpg"},
                null))) {
            assertTrue(recycled.moveToFirst());
            assertTrue(new File(recycled.getString(0)).isFile());
        }
    }
}
