/*
 * Runs one delete-and-restore round trip through the recycle bin against a MediaProvider
 * registered under Robolectric. A photo file is written under the inner gallery storage's camera
 * folder and registered in GalleryMedia. It is deleted with RecycleUtils.recyclePhotoItem, then
 * restored by pasting the recycle-bin path with the same id through DataManager. The Photos-tab
 * media set is counted after each step. The steps must run in this order, since the restore works
 * on the item and file that the delete moved into the bin.
 */
package com.huawei.gallery.recycle;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Bundle;
import android.os.Looper;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.image.GalleryImage;
import com.android.gallery3d.data.image.GalleryRecycleImage;
import com.android.gallery3d.util.GalleryUtils;
import com.android.providers.media.MediaProvider;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.storage.GalleryStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * A photo deleted to the recycle bin takes its file along into the bin and leaves the Photos tab;
 * restored, the file goes back to its folder and the photo to the Photos tab.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {
    /** The count of a set once the change notices of the main thread have reached it. */
    private int count(MediaSet set) throws Exception {
        // Queued main-looper tasks run first, so change notices posted there reach the set before
        // it reloads.
        shadowOf(Looper.getMainLooper()).idle();
        onWorker(set::reload);
        return onWorker(set::getMediaItemCount);
    }

    @Test
    public void aDeletedPhotoIsRestoredToItsFolderAndThePhotosTab() throws Exception {
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        // MediaProvider is registered under the media authority so resolver calls to that
        // authority reach it in this test.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        GalleryStorageManager.getInstance().initialize(app.getAndroidContext());
        File camera = new File(GalleryStorageManager.getInstance().getInnerGalleryStorage().getPath(), "DCIM/Camera");
        // mkdirs returns true only when it creates the folder, so the test expects a fresh storage
        // folder.
        assertTrue(camera.mkdirs());
        File photo = new File(camera, "IMG_0005.jpg");
        // A short file is written so the photo exists on disk with content that the delete can
        // move into the bin.
        Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 0, 16, 'J', 'F',
            'I', 'F', 0, 1, 1, 0, 0, 1});
        ContentValues values = new ContentValues();
        values.put("_data", photo.getPath());
        values.put("_display_name", photo.getName());
        values.put("media_type", 1);
        values.put("mime_type", "image/jpeg");
        values.put("local_media_id", 5);
        values.put("storage_id", 65537);
        values.put("datetaken", 1000000000000L);
        values.put("showDateToken", 1000000000000L);
        values.put("relative_bucket_id", GalleryUtils.getBucketIdByString("/DCIM/Camera"));
        // The id is the last path segment of the inserted row's URI, and both the image path and
        // the recycle-bin path use it as their child.
        int id = Integer.parseInt(onWorker(() -> app.getContentResolver().insert(GalleryMedia.URI, values))
                .getLastPathSegment());
        DataManager manager = app.getDataManager();
        // The Photos-tab set is looked up once and counted after the delete and again after the
        // restore.
        MediaSet photosTab = onWorker(() -> manager.getMediaSet("/gallery/album/timebucket").orElse(null));

        Bundle delete = new Bundle();
        // With the recycle flag, recyclePhotoItem moves the photo to the bin. It also writes the
        // file's new location into this same bundle under FILE_RENAMETO, which is read back below.
        delete.putInt("recycleFlag", RecycleUtils.RECYCLE_FLAG);
        onWorker(() -> {
            RecycleUtils.recyclePhotoItem(manager, delete, GalleryImage.IMAGE_PATH.getChild(id), null);
            return null;
        });
        assertFalse(photo.exists());
        assertTrue(new File(delete.getString(RecycleUtils.FILE_RENAMETO)).isFile());
        // A count of 0 shows the only photo has left the Photos tab.
        assertEquals(0, count(photosTab));

        // as the recycle bin's restore asks (MenuMediaOperation.recovery)
        Bundle restore = new Bundle();
        restore.putInt("recycleFlag", RecycleUtils.RECOVERY_FLAG);
        // The restore is given the file's original name, and the check below expects the file back
        // at its original path.
        restore.putString(RecycleUtils.RECOVERY_FILE_NAME, photo.getName());
        onWorker(() -> {
            manager.paste(GalleryRecycleImage.IMAGE_PATH.getChild(id), restore, null);
            return null;
        });
        assertTrue(photo.isFile());
        // A count of 1 means the restored row shows in the tab again, after the main-looper
        // notices and a reload.
        assertEquals(1, count(photosTab));
    }
}
