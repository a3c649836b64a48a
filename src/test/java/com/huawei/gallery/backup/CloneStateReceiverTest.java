/*
 * Puts a favourites list file on external storage, a photo row in the gallery media provider and a
 * matching favourite row in the clone backup table, then sends the picture-restore-complete
 * broadcast. It waits until the photo's favourite flag reads 1 and checks that the backup table is
 * empty afterwards. Provider reads and writes go through onWorker.
 */
package com.huawei.gallery.backup;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static com.android.gallery3d.app.TestGallery.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.media.GalleryMedia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * When the phone clone reports the pictures restored, the favourites of the old phone are marked
 * again on the restored photos.
 */
@RunWith(RobolectricTestRunner.class)
public class CloneStateReceiverTest {
    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    @After
    public void tearDown() {
        // Stops the restore service's background work after each case, so it does not go on
        // running into the next one.
        RestoreCloneDataService.getInstance().stopAsyncService();
    }

    @Test
    public void restoredPhotoGetsItsFavouriteBack() throws Exception {
        String camera = "/storage/emulated/0/DCIM/Camera";
        String path = camera + "/IMG_0001.jpg";
        File list = new File(Environment.getExternalStorageDirectory(), "Huawei/CloudClone/pic_favorite.txt");
        // mkdirs returns false when the folder already exists, so this also checks that the case
        // starts without one.
        assertTrue(list.getParentFile().mkdirs());
        // One line per photo: its path, a comma and the flag 1.
        Files.write(list.toPath(), (path + ",1\n").getBytes(StandardCharsets.UTF_8));

        ContentValues photo = new ContentValues();
        photo.put("_data", path);
        photo.put("_size", 100);
        photo.put("media_type", 1);
        photo.put("local_media_id", 1);
        photo.put("storage_id", 65537);
        // The bucket id is computed from the camera folder, so the row belongs to the same folder
        // as its path.
        photo.put("bucket_id", GalleryUtils.getBucketId(camera));
        assertNotNull(onWorker(() -> mResolver.insert(GalleryMedia.URI, photo)));
        ContentValues favourite = new ContentValues();
        favourite.put("_data", path);
        favourite.put("is_hw_favorite", 1);
        favourite.put("storage_id", 65537);
        // The favourite row carries the same path and storage id as the photo row, which is how
        // the two rows line up.
        assertNotNull(onWorker(() -> mResolver.insert(CloneBackupData.URI, favourite)));

        mContext.sendBroadcast(new Intent("com.huawei.KoBackup.intent.action.RESTORE_PICTURE_COMPLETE"));
        // Idling the main looper delivers the broadcast to its receiver; the restore itself may go
        // on in the background, hence the wait below.
        shadowOf(Looper.getMainLooper()).idle();

        waitUntil(() -> readFavourite(path) == 1);
        assertEquals(1, readFavourite(path));
        // After the restore, the backup table has no rows left.
        assertEquals(0, (int) onWorker(() -> count(CloneBackupData.URI)));
    }

    private int readFavourite(String path) throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = mResolver.query(GalleryMedia.URI, new String[]{"is_hw_favorite"}, "_data = ?",
                    new String[]{path}, null)) {
                // -1 when no row has the path, so a missing photo cannot pass as 0 or 1.
                return cursor.moveToFirst() ? cursor.getInt(0) : -1;
            }
        });
    }

    /**
     * Does not switch threads itself; its caller at the assertion above wraps it in onWorker.
     */
    private int count(Uri uri) {
        try (Cursor cursor = mResolver.query(uri, new String[]{"_data"}, null, null, null)) {
            return cursor.getCount();
        }
    }
}
