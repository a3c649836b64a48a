/*
 * Builds one weekend story and checks that it can be read in three ways. The card query URI must
 * return one row of story id, name and cover file path. The story_album_provider path must return
 * the story's name and cover path when given its id as the only selection argument. The photomore
 * story media set for the first weekend photo must list exactly that story.
 */
package com.huawei.photos.highlight;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaSet;
import com.huawei.gallery.photomore.GalleryMediaIdInfo;
import com.huawei.gallery.photomore.PhotoMoreInfo;
import com.huawei.gallery.provider.GalleryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The service cards and other apps read the stories (their id, name and cover), and a photo's
 * information lists the stories it is in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryCardsTest extends StoryAlbumTestBase {
    @Test
    public void theCardsOtherAppsAndAPhotosInformationReadTheStory() throws Exception {
        String[] story = makeWeekendStory();
        Uri cards = Uri.parse("content://com.huawei.gallery.provider/query_for_facard/query_recommend_story_cover");
        List<String> rows = onWorker(() -> {
            List<String> found = new ArrayList<>();
            // With no projection, every column the provider returns can be found by
            // getColumnIndex; the single empty selection argument is passed as is.
            try (Cursor cursor = mResolver.query(cards, null, null, new String[] {""}, null)) {
                while (cursor.moveToNext()) {
                    found.add(cursor.getString(cursor.getColumnIndex("story_id")) + " "
                            + cursor.getString(cursor.getColumnIndex("story_name")) + " "
                            + cursor.getString(cursor.getColumnIndex("_data")));
                }
            }
            return found;
        });
        // story[4] is cover_id; the _data of that row is the path both providers must report as
        // the cover.
        String coverPath = pathOf(story[4]);
        // Exactly one card row is expected: id, name and cover path joined with single spaces.
        assertEquals(List.of(story[0] + " " + story[1] + " " + coverPath), rows);

        Uri recent = GalleryProvider.BASE_URI.buildUpon().appendPath("story_album_provider").build();
        assertEquals(story[1], query(recent, "name", null, story[0]));
        assertEquals(coverPath, query(recent, "cover_path", null, story[0]));

        MediaSet storiesOfPhoto = ((GalleryApp) mApp).getDataManager()
                .getMediaSet("/gallery/album/photomore/story").get();
        ((PhotoMoreInfo) storiesOfPhoto).setGalleryMediaIdInfo(new GalleryMediaIdInfo() {
            @Override
            public int getGalleryMediaId() {
                return mWeekend.get(0);
            }

            @Override
            public int getMediaType() {
                return 1;
            }
        });
        // Reloads on a worker up to 50 times, 100 ms apart, until the set finds a story. The
        // asserts then want exactly one, carrying the story's name.
        for (int i = 0; i < 50 && storiesOfPhoto.getSubMediaSetCount() == 0; i++) {
            onWorker(storiesOfPhoto::reload);
            Thread.sleep(100);
        }
        assertEquals(1, storiesOfPhoto.getSubMediaSetCount());
        assertEquals(story[1], storiesOfPhoto.getSubMediaSet(0).get().getName());
    }
}
