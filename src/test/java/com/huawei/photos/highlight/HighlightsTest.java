package com.huawei.photos.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.data.image.GalleryImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.feature.story.StoryAlbumInfo;
import com.huawei.gallery.phonestatus.StoryAlbumServiceConsumer;
import com.huawei.gallery.provider.GalleryProvider;
import com.huawei.gallery.story.app.StoryAlbumActivity;
import com.huawei.photos.R;
import com.huawei.photos.highlight.media.StoryAlbumService;
import com.huawei.photos.highlight.story.app.StoryAlbumHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The stories the app made are shown: the highlights list each with its name, dates and cover, a
 * tap opens the story's photos, and the service cards and other apps read them.
 */
@RunWith(RobolectricTestRunner.class)
public class HighlightsTest extends StoryAlbumTestBase {
    private final List<Integer> mWeekend = new ArrayList<>();

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A weekend in Paris, made a story by the app's own start of the story service (the phone
     * charges with its screen off).
     */
    private String[] makeWeekendStory() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().splitNames = new String[] {"Highlight"};
        for (int hour = 10; hour <= 12; hour++) {
            mWeekend.add(addPhoto("sat" + hour, at(2024, 5, 18, hour, 0), PARIS, hour));
            mWeekend.add(addPhoto("sun" + hour, at(2024, 5, 19, hour, 0), PARIS, hour + 3));
        }
        new StoryAlbumServiceConsumer().startService(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && StoryAlbumService.getInstance().isJobRunning(); i++) {
            Thread.sleep(100);
        }
        List<String[]> stories = stories();
        assertEquals(1, stories.size());
        return stories.get(0);
    }

    @Test
    public void theHighlightsShowTheStoryWithItsCoverAndATapOpensItsPhotos() throws Exception {
        String[] story = makeWeekendStory();
        Application app = RuntimeEnvironment.getApplication();
        SharePreferenceUtils.putBoolean(app, "user-welcome-page-record", "key-show-welcome-page", false);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);

        GalleryMain main = Robolectric.buildActivity(GalleryMain.class,
                new Intent("hwgallery.intent.action.GET_HIGHLIGHTS_CONTENT").setClass(app, GalleryMain.class))
                .setup().get();
        settle();

        List<String> texts = new ArrayList<>();
        collectTexts(main.findViewById(R.id.highlights_list), texts);
        assertTrue(String.valueOf(texts), texts.contains(story[1]));
        View cover = main.findViewById(R.id.album_cover_image);
        ImageRequest request = (ImageRequest) cover.getTag(R.id.id_tag_image_request);
        assertNotNull(request);
        String coverPath = query(GalleryProvider.BASE_URI.buildUpon().appendPath("merge").appendPath("gallery_media")
                .build(), "_data", "_id = ?", story[4]);
        assertEquals(coverPath, request.getSourceUri().getPath());

        cover.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(StoryAlbumActivity.class.getName(), opened.getComponent().getClassName());
        StoryAlbumActivity storyScreen = Robolectric.buildActivity(StoryAlbumActivity.class, opened).setup().get();
        settle();
        RecyclerView grid = storyScreen.findViewById(R.id.grid_photo_view);
        // a header for each of the two days and the six photos
        assertEquals(8, grid.getAdapter().getItemCount());
        texts.clear();
        collectTexts(grid, texts);
        assertTrue(String.valueOf(texts), texts.contains(story[1]));
    }

    private String query(Uri uri, String column, String where, String... args) throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                    new String[] {column}, where, args, null)) {
                return cursor != null && cursor.moveToNext() ? cursor.getString(cursor.getColumnIndexOrThrow(column)) : null;
            }
        });
    }

    @Test
    public void theCardsAndOtherAppsReadTheStory() throws Exception {
        String[] story = makeWeekendStory();
        Uri cards = Uri.parse("content://com.huawei.gallery.provider/query_for_facard/query_recommend_story_cover");
        List<String> row = onWorker(() -> {
            List<String> found = new ArrayList<>();
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(cards, null, null,
                    new String[] {""}, null)) {
                while (cursor.moveToNext()) {
                    found.add(cursor.getString(cursor.getColumnIndex("story_id")) + " "
                            + cursor.getString(cursor.getColumnIndex("story_name")) + " "
                            + cursor.getString(cursor.getColumnIndex("_data")));
                }
            }
            return found;
        });
        String coverPath = query(GalleryProvider.BASE_URI.buildUpon().appendPath("merge").appendPath("gallery_media")
                .build(), "_data", "_id = ?", story[4]);
        assertEquals(List.of(story[0] + " " + story[1] + " " + coverPath), row);

        Uri recent = GalleryProvider.BASE_URI.buildUpon().appendPath("story_album_provider").build();
        assertEquals(story[1], query(recent, "name", null, story[0]));
        assertEquals(coverPath, query(recent, "cover_path", null, story[0]));
    }

    @Test
    public void aStorysScreenRenamesItTakesPickedPhotosAndRemovesIt() throws Exception {
        String[] story = makeWeekendStory();
        int picked = addPhoto("picked", at(2024, 6, 1, 9, 0), TOKYO, 40);
        Application app = RuntimeEnvironment.getApplication();
        StoryAlbumActivity screen = Robolectric.buildActivity(StoryAlbumActivity.class,
                new Intent(app, StoryAlbumActivity.class).putExtra("media-path", "/gallery/album/story/" + story[0]))
                .setup().get();
        settle();
        StoryAlbumHost host = (StoryAlbumHost) screen.getSupportFragmentManager()
                .findFragmentByTag(StoryAlbumActivity.class.getSimpleName());

        host.onActionItemClicked(Action.RENAME_MENU);
        System.out.println("DBG popup " + ShadowPopupMenu.getLatestPopupMenu() + " mode " + host.getActivity());
        System.out.println("DBG action " + ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.rename, 0));
        System.out.println("DBG dialog " + ShadowDialog.getLatestDialog() + " " + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = findEditText(rename.getWindow().getDecorView());
        name.setText("Paris weekend");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Paris weekend", stories().get(0)[1]);

        ArrayList<String> pickedPaths = new ArrayList<>();
        pickedPaths.add(GalleryImage.IMAGE_PATH.getChild(picked).toString());
        host.onActivityResult(601, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select-item-list",
                pickedPaths));
        for (int i = 0; i < 50 && !storyFiles(story[0]).contains(picked); i++) {
            Thread.sleep(100);
        }
        assertEquals(7, storyFiles(story[0]).size());
        assertTrue(storyFiles(story[0]).contains(picked));

        host.onActionItemClicked(Action.RENAME_MENU);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.remove, 0);
        AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(0x82060017), shadowOf(remove).getTitle().toString());
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, stories().size());
        assertEquals("done", state(mWeekend.get(0)));
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aScreenOnSuggestsTheStoryOfThisDayAndTheStoryOfWhereTodaysPhotoWasTaken() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().splitNames = new String[] {"Highlight"};
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -1);
        day.set(Calendar.HOUR_OF_DAY, 9);
        for (int i = 0; i < 6; i++) {
            addPhoto("lastyear" + i, day.getTimeInMillis() + i * 8 * 60 * 60 * 1000L, TOKYO, i);
        }
        for (int hour = 10; hour <= 12; hour++) {
            addPhoto("sat" + hour, at(2024, 5, 18, hour, 0), PARIS, hour);
            addPhoto("sun" + hour, at(2024, 5, 19, hour, 0), PARIS, hour + 3);
        }
        new StoryAlbumServiceConsumer().startService(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && StoryAlbumService.getInstance().isJobRunning(); i++) {
            Thread.sleep(100);
        }
        addPhoto("today", System.currentTimeMillis(), PARIS, 30);
        Application app = RuntimeEnvironment.getApplication();
        StoryAlbumFeatureWrapper story = StoryAlbumFeatureWrapper.getInstanceInAppProcess(app);

        story.checkPreviousYearStoryAlbum(app);
        story.notifyOldHauntStoryAlbum(app);

        List<String> featured = new ArrayList<>();
        for (StoryAlbumInfo info : story.getFeaturedHighLightData(app)) {
            featured.add(info.getClusterCode() + " " + info.getStoryAlbumName());
        }
        String paris = null;
        String lastYear = null;
        for (String[] made : stories()) {
            if (made[2].equals(String.valueOf(day.getTimeInMillis()))) {
                lastYear = made[0];
            } else {
                paris = made[0];
            }
        }
        assertTrue(String.valueOf(featured),
                featured.contains(lastYear + " " + app.getString(R.string.story_suggestion_previous_year)));
        assertTrue(String.valueOf(featured), featured.contains(paris + " " + app.getString(R.string.story_suggestion_old_haunt)));
        assertEquals(2, story.getRecommendStoryAlbumIds().size());
    }
}
