/*
 * Adds two photos to the gallery's media table and runs the Set as action of MenuExecutor on each
 * in turn. One photo has local_media_id -1 and the other has a real local id. The activity's
 * shadow records started activities, so the test reads whether a chooser intent was started after
 * each click. Each path's cached object is cleared so the item comes from the freshly inserted
 * row.
 */
package com.android.gallery3d.ui;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.android.gallery3d.data.Path;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.media.GalleryMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Set as starts the chooser at once for a photo on the phone; a photo kept only in the cloud is
 * downloaded first, so no chooser opens yet.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuExecutorSetAsTest {
    /**
     * Inserts an image row and turns its new row id into a gallery item path. The uniqueId also
     * makes the file name and display name distinct.
     */
    private static Path addPhoto(AbstractGalleryActivity host, int localId, String uniqueId) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", "/storage/emulated/0/DCIM/Camera/SET_" + uniqueId + ".jpg");
        values.put("_display_name", "SET_" + uniqueId + ".jpg");
        values.put("mime_type", "image/jpeg");
        values.put("media_type", 1);
        values.put("local_media_id", localId);
        values.put("uniqueId", uniqueId);
        // The inserted row's uri ends in the new row id, which becomes the path's last segment.
        Uri row = onWorker(() -> host.getContentResolver().insert(GalleryMedia.URI, values));
        Path path = Path.fromString("/gallery/image/item/" + row.getLastPathSegment());
        // an earlier test's app may have left its item of the same row id on the path
        path.clearObject();
        return path;
    }

    @Test
    public void setAsWaitsForTheDownloadOfACloudOnlyPhoto() throws Exception {
        AbstractGalleryActivity host = Robolectric.buildActivity(MenuExecutorTest.Page.class).setup().get();
        // local_media_id -1 gives the photo kept only in the cloud; 42 gives a photo on the phone.
        Path cloudOnly = addPhoto(host, -1, "41");
        Path local = addPhoto(host, 42, "0");
        SelectionManager selection = new SelectionManager(host, false);
        MenuExecutor executor = new MenuExecutor(host, selection);

        selection.toggle(cloudOnly);
        executor.onMenuClicked(Action.SETAS, null, false, false);
        assertNull(shadowOf(host).getNextStartedActivity());

        // Toggling the cloud photo a second time removes it from the selection, so only the local
        // photo is selected for the second click.
        selection.toggle(cloudOnly);
        selection.toggle(local);
        executor.onMenuClicked(Action.SETAS, null, false, false);
        // getNextStartedActivity consumes each recorded intent. The earlier null therefore means
        // the first click started nothing.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host).getNextStartedActivity().getAction());
    }
}
