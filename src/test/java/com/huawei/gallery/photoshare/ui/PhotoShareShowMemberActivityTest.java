/*
 * Stores one shared album row whose receiverList is a JSON array of two receivers, then opens the
 * members activity for that album's path. It reads the list from the first child of the content
 * view and compares the adapter's count and items, and the page title, with the stored row. An
 * activity built with no intent is expected to finish.
 */
package com.huawei.gallery.photoshare.ui;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.huawei.gallery.media.GalleryShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The members of a shared album are listed from the album's receivers; without the album's path
 * the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoShareShowMemberActivityTest {
    @Test
    public void theAlbumsReceiversAreListed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("shareId", "s-members");
        values.put("shareName", "Trip");
        values.put("ownerId", "owner");
        values.put("type", 0);
        // r1 has status 1 and r2 has status 0, and both are expected in the list in stored order.
        // So the listing here filters on neither status nor privilege.
        values.put("receiverList", "[{\"receiverId\":\"r1\",\"receiverAcc\":\"anna@example.com\",\"status\":1,"
                + "\"privilege\":0},{\"receiverId\":\"r2\",\"receiverAcc\":\"ben@example.com\",\"status\":0,"
                + "\"privilege\":0}]");
        onWorker(() -> app.getContentResolver().insert(GalleryShareInfo.URI, values));

        Intent intent = new Intent(app, PhotoShareShowMemberActivity.class)
                .putExtra("sharePath", "/photoshare/all/share/s-members").putExtra("shareName", "Trip");
        PhotoShareShowMemberActivity page = Robolectric.buildActivity(PhotoShareShowMemberActivity.class, intent)
                .setup().get();
        // The first child of android.R.id.content is cast directly to ListView, so the page has to
        // set a ListView as its whole content.
        ListView members = (ListView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, members.getAdapter().getCount());
        // Items are the receivers' account strings, in the order of the JSON array.
        assertEquals("anna@example.com", members.getAdapter().getItem(0));
        assertEquals("ben@example.com", members.getAdapter().getItem(1));
        // Trip is both the extra and the stored name, so this check can't tell which of the two
        // the title came from.
        assertEquals("Trip", page.getTitle().toString());

        assertTrue(Robolectric.buildActivity(PhotoShareShowMemberActivity.class).setup().get().isFinishing());
    }
}
