/*
 * Stores one shared album row, opens the TV switch activity for its path, clicks the switch and
 * polls the stored row until its TV flag is on. The same intent, pointed at an unknown share id,
 * must make the page finish.
 */
package com.huawei.gallery.photoshare.ui;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Switch;

import com.huawei.gallery.media.GalleryShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The TV switch of a shared album shows the album's state; turning it on stores the change with the
 * album, marked for the sync. An album that is not there closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoShareTvSwitchActivityTest {
    /**
     * Returns the first row with the given shareId. An empty result makes get(0) throw
     * IndexOutOfBoundsException, so this is only called for an album that exists.
     */
    private static GalleryShareInfo share(String shareId) throws Exception {
        List<GalleryShareInfo> shares = onWorker(() -> GalleryShareInfo.query("shareId = ?", new String[] {shareId},
                null));
        return shares.get(0);
    }

    @Test
    public void turningTheSwitchOnIsStoredWithTheAlbum() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("shareId", "s-tv");
        values.put("shareName", "Holidays");
        values.put("ownerId", "owner");
        // No TV switch column is given, so the row starts off and the switch is expected to be
        // unchecked.
        values.put("type", 0);
        onWorker(() -> app.getContentResolver().insert(GalleryShareInfo.URI, values));

        Intent intent = new Intent(app, PhotoShareTvSwitchActivity.class)
                .putExtra("sharePath", "/photoshare/all/share/s-tv").putExtra("shareName", "Holidays");
        PhotoShareTvSwitchActivity page = Robolectric.buildActivity(PhotoShareTvSwitchActivity.class, intent)
                .setup().get();
        // Like the members page, the first child of the content view is cast directly, here to
        // Switch.
        Switch tvSwitch = (Switch) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertFalse(tvSwitch.isChecked());
        tvSwitch.performClick();
        // Polls at most 100 times, 50 ms apart (about 5 s), without idling any looper, and queries
        // the row afresh each round. The write therefore has to complete without the main looper
        // being run.
        for (int i = 0; i < 100 && !share("s-tv").isTvSwitchOn(); i++) {
            Thread.sleep(50);
        }
        assertTrue(share("s-tv").isTvSwitchOn());

        // Only the path changes and shareName stays, so the missing album alone has to close the
        // page.
        intent.putExtra("sharePath", "/photoshare/all/share/s-none");
        assertTrue(Robolectric.buildActivity(PhotoShareTvSwitchActivity.class, intent).setup().get().isFinishing());
    }
}
