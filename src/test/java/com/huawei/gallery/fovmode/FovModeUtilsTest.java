package com.huawei.gallery.fovmode;

import static com.android.gallery3d.app.TestGallery.jpeg;
import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.storage.GalleryStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The viewer's switch of a double-shot photo with its hidden twin: the photo is moved aside, the
 * twin takes its place and the photo becomes the hidden, modified twin.
 */
@RunWith(RobolectricTestRunner.class)
public class FovModeUtilsTest {
    /**
     * A photo whose twin is missing stays where it is, and no temp file blocks the next switch.
     */
    @Test
    public void aSwitchWithoutTheHiddenTwinKeepsThePhoto() throws Exception {
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        File camera = new File(GalleryStorageManager.getInstance().getInnerGalleryStorage().getPath()
                + FovModeUtils.FOV_HIDDEN_PATH).getParentFile();
        File hidden = new File(FovModeUtils.getFovHiddenDirPathFromFilePath(camera.getPath()));
        assertTrue(hidden.mkdirs() || hidden.isDirectory());
        File photo = jpeg(new File(camera, "IMG_1.jpg"));
        ContentValues values = new ContentValues();
        values.put("_data", photo.getPath());
        values.put("_display_name", photo.getName());
        values.put("mime_type", "image/jpeg");
        values.put("media_type", 1);
        values.put("_size", photo.length());
        String id = onWorker(() -> app.getContentResolver().insert(GalleryMedia.URI, values)).getLastPathSegment();
        Path.fromString("/gallery/image/item/" + id).clearObject();
        MediaItem item = (MediaItem) onWorker(() -> app.getDataManager()
                .getMediaObject(Path.fromString("/gallery/image/item/" + id)).get());

        assertFalse(new FovModeUtils.ExchangePhotosJob(item, photo.lastModified()).run(null));
        assertTrue(photo.isFile());
        assertFalse(new File(hidden, "IMG_1_TEMP.jpg").exists());
    }
}
