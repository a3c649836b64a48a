package com.huawei.photos.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.feature.story.StoryAlbumInfo;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * When the screen comes on, the app suggests the story taken on this day in an earlier year and an
 * earlier story of the place where today's newest photo was taken.
 */
@RunWith(RobolectricTestRunner.class)
public class StorySuggestionsTest extends StoryAlbumTestBase {
    @Test
    public void aScreenOnSuggestsTheStoryOfThisDayAndTheStoryOfWhereTodaysPhotoWasTaken() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -1);
        day.set(Calendar.HOUR_OF_DAY, 9);
        for (int i = 0; i < 6; i++) {
            addPhoto("lastyear" + i, day.getTimeInMillis() + i * 8 * 60 * 60 * 1000L, TOKYO, i);
        }
        addWeekendInParis();
        startStoryServiceAsThePhoneCharges();
        addPhoto("today", System.currentTimeMillis(), PARIS, 30);
        StoryAlbumFeatureWrapper story = StoryAlbumFeatureWrapper.getInstanceInAppProcess(mApp);

        story.checkPreviousYearStoryAlbum(mApp);
        story.notifyOldHauntStoryAlbum(mApp);

        List<String> featured = new ArrayList<>();
        for (StoryAlbumInfo info : story.getFeaturedHighLightData(mApp)) {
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
                featured.contains(lastYear + " " + mApp.getString(R.string.story_suggestion_previous_year)));
        assertTrue(String.valueOf(featured),
                featured.contains(paris + " " + mApp.getString(R.string.story_suggestion_old_haunt)));
        assertEquals(2, story.getRecommendStoryAlbumIds().size());
    }
}
