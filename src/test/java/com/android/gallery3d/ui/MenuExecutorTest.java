/*
 * Runs MenuExecutor actions on photos inserted into the gallery's media table, then queries the
 * rows to check the result. Every action goes through run, which passes a progress listener and
 * pumps the main looper until the listener reports completion. The single test marks a photo as
 * favourite, unmarks it, and then deletes both photos. It toggles the selection before each
 * action, because the executor ends the selection once the action is done.
 */
package com.android.gallery3d.ui;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.android.gallery3d.data.Path;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.media.GalleryMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The menu of a page with selected photos runs its operations on the gallery's data in the
 * background, reports when it is done and ends the selection: favourite marks (the action of a photo
 * that is no favourite yet) and unmarks, delete removes the rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuExecutorTest {
    /**
     * A fresh Page is built for each test in setUp.
     */
    private AbstractGalleryActivity mHost;

    /**
     * A gallery page, as the album pages are, that holds the selection and its menu.
     */
    public static class Page extends AbstractGalleryActivity {
        @Override
        protected boolean needToRequestPermissions() {
            return false;
        }
    }

    @Before
    public void setUp() {
        mHost = Robolectric.buildActivity(Page.class).setup().get();
    }

    /**
     * Inserts an image row whose datetaken is 1000 ms times the local id, so photo 31 gets 31000.
     */
    private Path addPhoto(int localId) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", "/storage/emulated/0/DCIM/Camera/IMG_" + localId + ".jpg");
        values.put("_display_name", "IMG_" + localId + ".jpg");
        values.put("mime_type", "image/jpeg");
        values.put("media_type", 1);
        values.put("local_media_id", localId);
        values.put("datetaken", 1000L * localId);
        Uri row = onWorker(() -> mHost.getContentResolver().insert(GalleryMedia.URI, values));
        Path path = Path.fromString("/gallery/image/item/" + row.getLastPathSegment());
        // Clears any object cached on the path so the item is built from the new row.
        path.clearObject();
        return path;
    }

    /**
     * Reads one column of the row whose _id is the path's suffix, which is the row id the path was
     * built from. It returns null when no row matches, which is how the test checks deletion.
     */
    private String column(Path path, String column) throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = mHost.getContentResolver().query(GalleryMedia.URI, new String[] {column},
                    "_id = ?", new String[] {path.getSuffix()}, null)) {
                // getString on a numeric column returns its text, so the favourite flag compares
                // as "1" or "0".
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            }
        });
    }

    /**
     * Clicks the action, then repeats up to 200 rounds of idling the main looper and sleeping 25
     * ms, about five seconds in all, until onProgressComplete runs. Exactly one completion is then
     * required.
     */
    private void run(MenuExecutor executor, Action action) throws InterruptedException {
        AtomicInteger done = new AtomicInteger();
        executor.onMenuClicked(action, new MenuExecutor.SimpleProgressListener() {
            @Override
            public void onProgressComplete(int result) {
                done.incrementAndGet();
            }
        }, false, false);
        for (int i = 0; i < 200 && done.get() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(1, done.get());
    }

    @Test
    public void favouriteThenDeleteTheSelectedPhotos() throws Exception {
        Path first = addPhoto(31);
        Path second = addPhoto(32);
        SelectionManager selection = new SelectionManager(mHost, false);
        MenuExecutor executor = new MenuExecutor(mHost, selection);

        selection.toggle(first);
        // NOT_MYFAVORITE is the action shown for a photo that is not yet a favourite, so running
        // it sets is_hw_favorite to 1. The selection is emptied afterwards, so the photo has to be
        // toggled back in.
        run(executor, Action.NOT_MYFAVORITE);
        assertEquals("1", column(first, "is_hw_favorite"));
        assertEquals(0, selection.getSelectedCount());
        selection.toggle(first);
        run(executor, Action.MYFAVORITE);
        assertEquals("0", column(first, "is_hw_favorite"));

        selection.toggle(first);
        selection.toggle(second);
        // Deleting removes both rows, so the _id lookup finds nothing. The host activity keeps
        // running.
        run(executor, Action.DEL);
        assertEquals(null, column(first, "_id"));
        assertEquals(null, column(second, "_id"));
        assertFalse(mHost.isFinishing());
    }
}
