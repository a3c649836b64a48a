/*
 * Inserts one gallery row for a small JPEG, binds ThumbWriteToKvService through Robolectric,
 * starts the write task through ThumbWriteToKvManager, and then polls the row's is_hw_privacy
 * column until it reads 1 or WAIT_MS runs out. The main looper is idled after every wait because
 * Robolectric's main looper runs queued work only when the test idles it. Without that, anything
 * the task posts back would never run.
 */
package com.huawei.gallery.service;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.huawei.gallery.fresco.ReusingBitmapFactoryShadow;
import com.huawei.gallery.media.GalleryMedia;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The thumbnails of photos not yet in the key-value store are written there, and each photo is
 * marked done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReusingBitmapFactoryShadow.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ThumbWriteToKvServiceTest {
    /**
     * Upper bound on polling for the done flag. At 20000 ms with a check every 100 ms, that is
     * roughly 200 polls at most.
     */
    private static final long WAIT_MS = 20000;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    @Test
    public void photoThumbnailIsWrittenAndMarkedDone() throws Exception {
        File photo = mFolder.newFile("IMG_0003.jpg");
        // A real 64 by 48 JPEG on disk gives the service a file it can decode, and its size
        // matches the width and height stored in the row.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ContentValues values = new ContentValues();
        values.put("_data", photo.getPath());
        values.put("_display_name", photo.getName());
        values.put("mime_type", "image/jpeg");
        values.put("media_type", 1);
        values.put("_size", photo.length());
        values.put("width", 64);
        values.put("height", 48);
        values.put("local_media_id", 3);
        values.put("storage_id", 65537);
        values.put("showDateToken", 1000);
        // The row starts at 0 here, and the test reads this same column as the done flag, waiting
        // for it to become 1.
        values.put("is_hw_privacy", 0);
        // The insert must return a non-null URI, or the test stops before any service work begins.
        assertNotNull(onWorker(() -> mResolver.insert(GalleryMedia.URI, values)));

        // Robolectric binds a declared service only to a binder that it is given: that of the service.
        Intent bind = new Intent(mContext, ThumbWriteToKvService.class);
        // The binder is taken from a service that Robolectric has built and created, so its
        // onCreate has already run when onBind hands the binder over.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                bind.getComponent(), Robolectric.buildService(ThumbWriteToKvService.class).create().get().onBind(bind));
        ThumbWriteToKvManager.getInstance().startThumbWriteTask(mContext);
        // One idle lets the bind, and anything the task posted to the main looper, run before
        // polling starts.
        shadowOf(Looper.getMainLooper()).idle();

        long end = System.currentTimeMillis() + WAIT_MS;
        // The loop continues only while the flag reads 0. A missing row reads -100 and ends the
        // loop at once, so the assertion below fails straight away instead of waiting out WAIT_MS.
        while (readFlag(photo) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, readFlag(photo));
    }

    /**
     * Reads is_hw_privacy for the row whose _data is the photo's path and returns -100 when no row
     * matches. The cursor is closed by try-with-resources.
     */
    private int readFlag(File photo) throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = mResolver.query(GalleryMedia.URI, new String[]{"is_hw_privacy"}, "_data = ?",
                    new String[]{photo.getPath()}, null)) {
                return cursor.moveToFirst() ? cursor.getInt(0) : -100;
            }
        });
    }
}
