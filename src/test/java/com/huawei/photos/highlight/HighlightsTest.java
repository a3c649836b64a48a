package com.huawei.photos.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.SharePreferenceUtils;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.gallery.story.app.StoryAlbumActivity;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The highlights list the story the app made, with its name, days and cover; a tap opens the
 * story's photos.
 */
@RunWith(RobolectricTestRunner.class)
public class HighlightsTest extends StoryAlbumTestBase {
    @Test
    public void theHighlightsShowTheStoryWithItsCoverAndATapOpensItsPhotos() throws Exception {
        String[] story = makeWeekendStory();
        SharePreferenceUtils.putBoolean(mApp, "user-welcome-page-record", "key-show-welcome-page", false);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);

        GalleryMain main = Robolectric.buildActivity(GalleryMain.class,
                new Intent("hwgallery.intent.action.GET_HIGHLIGHTS_CONTENT").setClass(mApp, GalleryMain.class))
                .setup().get();
        settle();

        List<String> texts = new ArrayList<>();
        collectTexts(main.findViewById(R.id.highlights_list), texts);
        assertTrue(String.valueOf(texts), texts.contains(story[1]));
        View cover = main.findViewById(R.id.album_cover_image);
        ImageRequest request = (ImageRequest) cover.getTag(R.id.id_tag_image_request);
        assertNotNull(request);
        assertEquals(pathOf(story[4]), request.getSourceUri().getPath());

        cover.performClick();
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(StoryAlbumActivity.class.getName(), opened.getComponent().getClassName());
        StoryAlbumActivity storyScreen = Robolectric.buildActivity(StoryAlbumActivity.class, opened).setup().get();
        settle();
        RecyclerView grid = storyScreen.findViewById(R.id.grid_photo_view);
        // a header for each of the two days and the six photos
        assertEquals(8, grid.getAdapter().getItemCount());
        texts.clear();
        collectTexts(grid, texts);
        assertTrue(String.valueOf(texts), texts.contains(story[1]));
        // under the slideshow, the first day's date shows whole and its photos on the screen
        TextView date = grid.getLayoutManager().findViewByPosition(0).findViewById(R.id.item_header_title_date);
        assertTrue(date.getHeight() >= date.getLineHeight());
        View firstPhoto = grid.getLayoutManager().findViewByPosition(1);
        assertTrue(firstPhoto != null && firstPhoto.getBottom() <= grid.getHeight());
    }
}
