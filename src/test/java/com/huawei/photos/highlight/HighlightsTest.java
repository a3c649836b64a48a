/*
 * Walks the highlights path through two activities under Robolectric, using the story built by the
 * shared base class. The main screen opens with the highlights action. The intent from the cover
 * click builds the story screen. A name given in the rename dialog is then checked on the list
 * once the main screen resumes. Lifecycles are driven by hand in the order of a real switch: one
 * screen pauses before the next is set up and stops after it.
 */
package com.huawei.photos.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.SharePreferenceUtils;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.gallery.story.app.StoryAlbumActivity;
import com.huawei.photos.R;
import com.huawei.photos.highlight.story.app.StoryAlbumHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The highlights list the story the app made, with its name, days and cover; a tap opens the
 * story's photos, and a name given there shows on the list after back.
 */
@RunWith(RobolectricTestRunner.class)
public class HighlightsTest extends StoryAlbumTestBase {
    @Test
    public void theHighlightsShowTheStoryWithItsCoverATapOpensItsPhotosAndANameGivenThereShowsAfterBack()
            throws Exception {
        // The story's fields come back by index: 1 is its name and 4 its cover's file id, as the
        // asserts below use them.
        String[] story = makeWeekendStory();
        // The welcome page is marked as shown and media read permissions are granted before the
        // main screen starts.
        SharePreferenceUtils.putBoolean(mApp, "user-welcome-page-record", "key-show-welcome-page", false);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);

        ActivityController<GalleryMain> controller = Robolectric.buildActivity(GalleryMain.class,
                new Intent("hwgallery.intent.action.GET_HIGHLIGHTS_CONTENT").setClass(mApp, GalleryMain.class))
                .setup();
        GalleryMain main = controller.get();
        settle();

        List<String> texts = new ArrayList<>();
        collectTexts(main.findViewById(R.id.highlights_list), texts);
        assertTrue(String.valueOf(texts), texts.contains(story[1]));
        View cover = main.findViewById(R.id.album_cover_image);
        // The cover view keeps its image request as a tag. The request's source path must be the
        // path of the cover file.
        ImageRequest request = (ImageRequest) cover.getTag(R.id.id_tag_image_request);
        assertNotNull(request);
        assertEquals(pathOf(story[4]), request.getSourceUri().getPath());

        cover.performClick();
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(StoryAlbumActivity.class.getName(), opened.getComponent().getClassName());
        // Pausing the main screen before the story screen is set up, and stopping it only after,
        // follows the order of a real activity switch.
        controller.pause();
        ActivityController<StoryAlbumActivity> screen = Robolectric.buildActivity(StoryAlbumActivity.class, opened)
                .setup();
        controller.stop();
        StoryAlbumActivity storyScreen = screen.get();
        settle();
        RecyclerView grid = storyScreen.findViewById(R.id.grid_photo_view);
        // a header for each of the two days and the six photos
        assertEquals(8, grid.getAdapter().getItemCount());
        texts.clear();
        collectTexts(grid, texts);
        assertTrue(String.valueOf(texts), texts.contains(story[1]));
        // under the slideshow, the first day's date shows whole and its photos on the screen
        TextView date = grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.item_header_title_date);
        // A header at least one line tall shows that the date is not clipped.
        assertTrue(date.getHeight() >= date.getLineHeight());
        View firstPhoto = grid.getLayoutManager().findViewByPosition(1);
        // The first photo, at position 1 under the header, must end within the grid's height, so
        // it is on screen.
        assertTrue(firstPhoto != null && firstPhoto.getBottom() <= grid.getHeight());

        // the story renamed on its screen shows its new name on the list after back
        StoryAlbumHost host = (StoryAlbumHost) storyScreen.getSupportFragmentManager()
                .findFragmentByTag(StoryAlbumActivity.class.getSimpleName());
        host.onActionItemClicked(Action.RENAME_MENU);
        // The rename entry is reached through the popup menu the rename action shows. The dialog's
        // custom view holds the name field as its first child.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.rename, 0);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) rename.findViewById(android.R.id.custom)).getChildAt(0)).setText("Paris in May");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        screen.pause();
        // The story screen pauses, the main screen restarts and resumes, and only then is the
        // story screen stopped and destroyed. settle then lets the list take in the new name.
        controller.restart().resume();
        screen.stop().destroy();
        settle();
        texts.clear();
        collectTexts(main.findViewById(R.id.highlights_list), texts);
        assertTrue(String.valueOf(texts), texts.contains("Paris in May"));
    }
}
