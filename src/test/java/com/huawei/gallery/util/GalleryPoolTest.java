/*
 * Checks GalleryPool's keying and its DRM rule through its static methods. A bitmap recycled for a
 * path and modified time is handed back only for that exact pair, a bitmap flagged as DRM is not
 * kept, and clearPools empties everything. Because the pools are static, the test clears them
 * first to drop anything left by other tests.
 */
package com.huawei.gallery.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;

import com.android.gallery3d.data.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryPoolTest {
    @Test
    public void keptThumbnailsServeOnlyTheirVersionAndDrmIsNeverKept() {
        GalleryPool.clearPools();
        Path photo = Path.fromString("/local/image/item/1");
        Path drm = Path.fromString("/local/image/item/2");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

        GalleryPool.recycle(photo, 100L, bitmap, false);
        GalleryPool.recycle(drm, 100L, bitmap, true);

        assertSame(bitmap, GalleryPool.get(photo, 100L));
        // A modified time of 101 instead of 100 counts as another version and finds nothing.
        assertNull(GalleryPool.get(photo, 101L));
        assertNull(GalleryPool.get(drm, 100L));
        GalleryPool.clearPools();
        assertNull(GalleryPool.get(photo, 100L));
    }
}
