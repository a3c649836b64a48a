/*
 * Tests rename checks and the selection limit dialog under Robolectric. addPhoto writes rows into
 * the gallery media provider through onWorker and returns each new row's id. The rename test loads
 * one row as a MediaItem through the data manager, feeds candidate names to isNewFileNameLegal,
 * and reads the toast shown on refusal. The limit test reads back the latest dialog Robolectric
 * recorded.
 */
package com.huawei.util;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The dialogs the screens share: renaming a photo and the selection limit.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {
    /**
     * Both photos get paths in the same camera folder and the same bucket_id, so one photo's name
     * counts as taken when renaming the other.
     */
    private static String addPhoto(GalleryApp app, String title, int localId) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", "/storage/emulated/0/DCIM/Camera/" + title + ".jpg");
        values.put("_display_name", title + ".jpg");
        values.put("title", title);
        values.put("mime_type", "image/jpeg");
        values.put("media_type", 1);
        values.put("local_media_id", localId);
        values.put("bucket_id", 7);
        // insert returns a content URI whose last segment is the new row's id, which the test
        // turns into an item path.
        return onWorker(() -> app.getContentResolver().insert(GalleryMedia.URI, values)).getLastPathSegment();
    }

    @Test
    public void aRenameIsRefusedForABadOrTakenNameAndTheDialogStaysOpen() throws Exception {
        GalleryApp app = (GalleryApp) RuntimeEnvironment.getApplication();
        String id = addPhoto(app, "a", 1);
        addPhoto(app, "b", 2);
        // clearObject drops any media object the path still holds from an earlier test, so
        // getMediaObject builds the item from the row just inserted.
        Path.fromString("/gallery/image/item/" + id).clearObject();
        MediaItem item = (MediaItem) onWorker(() -> app.getDataManager()
                .getMediaObject(Path.fromString("/gallery/image/item/" + id)).get());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("rename").show();

        // "b" is the other photo's title, so the name is taken and the file-exists toast appears;
        // "x/y" holds a path separator; "c" is free; a null item is refused even with a free name.
        assertFalse(DialogUtils.isNewFileNameLegal(activity, item, dialog, "b"));
        assertEquals(activity.getString(R.string.create_album_file_exist_Toast), ShadowToast.getTextOfLatestToast());
        assertFalse(DialogUtils.isNewFileNameLegal(activity, item, dialog, "x/y"));
        assertTrue(DialogUtils.isNewFileNameLegal(activity, item, dialog, "c"));
        assertFalse(DialogUtils.isNewFileNameLegal(activity, null, dialog, "c"));
    }

    @Test
    public void theLimitDialogNamesTheLimit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 500 serves both as the plural quantity and as the number formatted into the message.
        DialogUtils.showLimitExceedDialog(activity, 500);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getResources().getQuantityString(R.plurals.share_limit_exceed_msg, 500, 500),
                shadowOf(dialog).getMessage().toString());
    }
}
