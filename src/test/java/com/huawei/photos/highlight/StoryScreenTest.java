/*
 * Drives a story's screen under Robolectric through a whole life. The video editor's result and
 * the rename dialog change the name, a picker result adds a photo, the data manager takes one out
 * and the menu's remove deletes the story. Each change is checked in the provider through the base
 * class helpers rather than on the screen. The order matters: the picked photo must join (seven
 * files) before one is taken out (six), and the story must still exist for the final remove.
 */
package com.huawei.photos.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.image.GalleryImage;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.story.app.StoryAlbumActivity;
import com.huawei.photos.R;
import com.huawei.photos.highlight.story.app.StoryAlbumHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;

/**
 * A story's screen renames the story (with the title the video editor gives it, or in its rename
 * dialog), takes in the photos picked for it, takes a photo out and removes the story; the photos
 * stay in the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryScreenTest extends StoryAlbumTestBase {
    @Test
    public void aStorysScreenRenamesItAddsAndTakesOutPhotosAndRemovesIt() throws Exception {
        String[] story = makeWeekendStory();
        // Added after the story was made, so it is not yet among the story's files.
        int picked = addPhoto("picked", at(2024, 6, 1, 9, 0), TOKYO, 40);
        // The media-path extra names the story by its id under /gallery/album/story/.
        StoryAlbumActivity screen = Robolectric.buildActivity(StoryAlbumActivity.class,
                new Intent(mApp, StoryAlbumActivity.class).putExtra("media-path", "/gallery/album/story/" + story[0]))
                .setup().get();
        settle();
        // The host fragment is found by the activity's simple class name, used as its tag.
        StoryAlbumHost host = (StoryAlbumHost) screen.getSupportFragmentManager()
                .findFragmentByTag(StoryAlbumActivity.class.getSimpleName());

        // the video editor gives the story the title the user edited there
        host.onActivityResult(701, 1213, new Intent().putExtra("video_editor_title", "Paris weekend"));
        // Index 1 is the name column of the only story.
        assertEquals("Paris weekend", stories().get(0)[1]);
        // and the user renames it in the rename dialog (made with the device's dialog theme)
        host.onActionItemClicked(Action.RENAME_MENU);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.rename, 0);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's field is the first child of its custom panel, and it must start with the
        // current name.
        EditText name = (EditText) ((ViewGroup) rename.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("Paris weekend", name.getText().toString());
        name.setText("Paris in May");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's work run before the name is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Paris in May", stories().get(0)[1]);

        ArrayList<String> pickedPaths = new ArrayList<>();
        // The picker's result lists items as path strings: the child of GalleryImage.IMAGE_PATH
        // with the new photo's id.
        pickedPaths.add(GalleryImage.IMAGE_PATH.getChild(picked).toString());
        host.onActivityResult(601, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select-item-list",
                pickedPaths));
        // Polls up to 50 times, 100 ms apart, until the picked photo shows among the story's
        // files; six weekend photos plus it make seven.
        for (int i = 0; i < 50 && !storyFiles(story[0]).contains(picked); i++) {
            Thread.sleep(100);
        }
        assertEquals(7, storyFiles(story[0]).size());
        assertTrue(storyFiles(story[0]).contains(picked));

        // the screen's "remove from story" on a selected photo
        int taken = mWeekend.get(1);
        onWorker(() -> {
            ((GalleryApp) mApp).getDataManager().removeFromStoryAlbum(GalleryImage.IMAGE_PATH.getChild(taken),
                    story[0]);
            return null;
        });
        // storyFiles counts only rows whose state is done, so the photo taken out no longer counts
        // once its state is removed.
        assertEquals(6, storyFiles(story[0]).size());
        assertEquals("removed", state(taken));

        host.onActionItemClicked(Action.RENAME_MENU);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.remove, 0);
        AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(0x82060017), shadowOf(remove).getTitle().toString());
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // No story is left, yet the first weekend photo's row is still there with state done.
        assertEquals(0, stories().size());
        assertEquals("done", state(mWeekend.get(0)));
    }
}
