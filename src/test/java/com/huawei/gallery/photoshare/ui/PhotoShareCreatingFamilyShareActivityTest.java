/*
 * Opens the family-share activity twice with a family id and a group name, and counts the stored
 * share rows with that id after each open. It then opens the activity with no extras at all. Each
 * open waits until the page finishes before anything is counted.
 */
package com.huawei.gallery.photoshare.ui;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.huawei.gallery.media.GalleryShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A family album that is not on this device yet is stored once as a shared album, for the next
 * sync to fill; the page then closes. Without a family id it closes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoShareCreatingFamilyShareActivityTest {
    /**
     * Polls at most 100 times, 50 ms apart (about 5 s), and idles the main looper each round so
     * posted work runs. It stops as soon as the page is finishing, and returns the page either
     * way, leaving the checks to the caller.
     */
    private static PhotoShareCreatingFamilyShareActivity open(Intent intent) throws InterruptedException {
        PhotoShareCreatingFamilyShareActivity page =
                Robolectric.buildActivity(PhotoShareCreatingFamilyShareActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && !page.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    /**
     * Counts the rows whose shareId is family-1, the id the intent below carries.
     */
    private static int families() throws Exception {
        return onWorker(() -> GalleryShareInfo.queryCount("shareId=?", new String[] {"family-1"}));
    }

    @Test
    public void theFamilyAlbumIsStoredOnceAndThePageCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PhotoShareCreatingFamilyShareActivity.class)
                .putExtra("familyID", "family-1").putExtra("groupName", "Family");
        assertTrue(open(intent).isFinishing());
        assertEquals(1, families());
        // A second open with the same intent must not add a row, so the count stays at 1.
        assertTrue(open(intent).isFinishing());
        assertEquals(1, families());

        assertTrue(open(new Intent(app, PhotoShareCreatingFamilyShareActivity.class)).isFinishing());
    }
}
