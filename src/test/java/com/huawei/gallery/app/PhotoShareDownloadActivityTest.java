/*
 * Builds the download page and checks that it is registered with DownloadUtils as a listener while
 * shown and removed when paused. Two finish callbacks are fed in between, and once the main looper
 * idles, no download counts as running.
 */
package com.huawei.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.gallery.photoshare.utils.DownloadUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The download page follows the downloads while it shows: how many run, are done and failed.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoShareDownloadActivityTest {
    @Test
    public void countsTheDownloads() {
        ActivityController<PhotoShareDownloadActivity> controller =
                Robolectric.buildActivity(PhotoShareDownloadActivity.class).setup();
        PhotoShareDownloadActivity page = controller.get();
        assertTrue(DownloadUtils.hasListener(page));

        // Neither call passes file data; they differ only in their second number, and the page
        // must leave no download counted as running after either.
        page.downloadFinish((FileData) null, 0, 1);
        page.downloadFinish((FileData) null, 5, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, page.getRunningCount());
        // Pausing, without destroying the page, is enough to unregister it.
        controller.pause();
        assertFalse(DownloadUtils.hasListener(page));
    }
}
