/*
 * Builds photos with the base class's helpers, runs the story service as a job and reads the
 * resulting story rows back. Each row is a string array: index 0 is the story id, 1 the name, 2
 * and 3 the start and end times, 4 the cover's file id and 5 a kind tag. state reports how the
 * service marked a file. The tests cover grouping, naming, near-copy removal and the cover-update
 * job, which runs under its own job code.
 */
package com.huawei.photos.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;

import com.android.gallery3d.util.ReverseGeocoder;
import com.huawei.gallery.feature.story.IStoryAlbumFeature;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GeoKnowledge;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * The story service makes story albums of the photos taken on two days or more at one place, named
 * by the name holders, without the near copies among them.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryAlbumServiceTest extends StoryAlbumTestBase {
    @Test
    public void aWeekendAtOnePlaceBecomesAStoryNamedForTheWeekend() throws Exception {
        // Only the weekend should become a story. The Tokyo photo is at another place, the April
        // photo stands alone, and the three March photos share one day, so none of those may join
        // one.
        List<Integer> weekend = addWeekendInParis();
        int farAway = addPhoto("tokyo", at(2024, 5, 19, 13, 0), TOKYO, 20);
        int alone = addPhoto("alone", at(2024, 4, 2, 9, 0), PARIS, 21);
        List<Integer> oneDay = Arrays.asList(addPhoto("day1", at(2024, 3, 6, 10, 0), PARIS, 22),
                addPhoto("day2", at(2024, 3, 6, 11, 0), PARIS, 23),
                addPhoto("day3", at(2024, 3, 6, 12, 0), PARIS, 24));

        runStoryService();

        List<String[]> stories = stories();
        assertEquals(1, stories.size());
        String[] story = stories.get(0);
        // The name is one of five weekend titles, so any of them is accepted.
        assertTrue(story[1], strings(R.string.title_happy_weekend1, R.string.title_happy_weekend2,
                R.string.title_happy_weekend3, R.string.title_happy_weekend4, R.string.title_happy_weekend5)
                .contains(story[1]));
        assertEquals(weekend.stream().sorted().collect(Collectors.toList()), storyFiles(story[0]));
        // Start and end are the earliest and latest weekend photo times, given to at() the same
        // way they were added.
        assertEquals(String.valueOf(at(2024, 5, 18, 10, 0)), story[2]);
        assertEquals(String.valueOf(at(2024, 5, 19, 12, 0)), story[3]);
        assertTrue(story[4], weekend.contains(Integer.parseInt(story[4])));
        assertEquals("DBSCANTIME", story[5]);
        NotificationManager notifications = mApp.getSystemService(NotificationManager.class);
        // The service posts a notification whose text is the story's name.
        assertEquals(story[1], Shadows.shadowOf(notifications).getAllNotifications().get(0).extras
                .getString(Notification.EXTRA_TEXT));
        assertEquals("todo", state(farAway));
        assertEquals("todo", state(alone));
        for (int id : oneDay) {
            assertEquals("todo", state(id));
        }
    }

    @Test
    public void aTripIsNamedByItsHolidayOrItsPlaceOrAnOutingTitle() throws Exception {
        ContentValues address = new ContentValues();
        // A geocode row for the Paris point, under its location key and in the current language,
        // gives the service a locality for the Paris trip.
        address.put("location_key", ReverseGeocoder.genLocationKey(PARIS[0], PARIS[1]));
        address.put("language", Locale.getDefault().getLanguage());
        address.put("admin_area", "Ile-de-France");
        address.put("locality", "Paris");
        address.put("sub_locality", "Marais");
        onWorker(() -> mResolver.insert(GeoKnowledge.URI, address));
        // Two days of three photos each, at Paris and at Tokyo months apart, make two trips. The
        // last argument differs per photo; day 4 hour 9 gives 21 for Paris and 29 for Tokyo.
        for (int day = 4; day <= 5; day++) {
            for (int hour = 9; hour <= 11; hour++) {
                addPhoto("paris" + day + hour, at(2024, 6, day, hour, 0), PARIS, day * 3 + hour);
                addPhoto("tokyo" + day + hour, at(2024, 9, day, hour, 0), TOKYO, day * 5 + hour);
            }
        }

        for (int day = 1; day <= 2; day++) {
            for (int hour = 9; hour <= 11; hour++) {
                // These photos carry no place, so they can be named only by the holiday they fall
                // on.
                addPhoto("newyear" + day + hour, at(2025, 1, day, hour, 0), null, day * 7 + hour);
            }
        }

        runStoryService();

        List<String[]> stories = stories();
        assertEquals(3, stories.size());
        // Here the stories come back as Paris, Tokyo, New Year. Paris takes the locality stored
        // above, while Tokyo, with no geocode row, takes one of five address titles.
        assertEquals("Paris", stories.get(0)[1]);
        assertTrue(stories.get(1)[1], strings(R.string.title_beijing_address, R.string.title_sanya_address,
                R.string.title_shanghai_address, R.string.title_shenzhen_address,
                R.string.title_xishuangbanna_address).contains(stories.get(1)[1]));
        assertEquals(6, storyFiles(stories.get(1)[0]).size());
        List<String> newYear = new ArrayList<>();
        for (String format : strings(R.string.title_happy_holiday_format,
                R.string.title_happy_dragon_boat_festival_format, R.string.title_happy_mid_autumn_festival_format,
                R.string.title_happy_national_day_holiday_format, R.string.title_happy_spring_festival_format)) {
            // Each holiday format is filled with the New Year title, and any of the five results
            // is accepted.
            newYear.add(String.format(Locale.ROOT, format, mApp.getString(R.string.story_album_title_new_year)));
        }
        assertTrue(stories.get(2)[1], newYear.contains(stories.get(2)[1]));
    }

    @Test
    public void aNearCopyTakenMomentsLaterStaysOutOfTheStory() throws Exception {
        addWeekendInParis();
        // Taken 30000 ms after a weekend photo at the same place. The story must keep its six
        // files and this photo must be marked duplicated.
        int copy = addPhoto("copy", at(2024, 5, 18, 10, 0) + 30000, PARIS, 10);

        runStoryService();

        List<String[]> stories = stories();
        assertEquals(1, stories.size());
        assertEquals(6, storyFiles(stories.get(0)[0]).size());
        assertEquals("duplicated", state(copy));
    }

    @Test
    public void theCoverJobMovesTheCoverOffARecycledFileAndDropsAnEmptiedStory() throws Exception {
        List<Integer> weekend = addWeekendInParis();
        runStoryService();
        String storyId = stories().get(0)[0];
        int cover = Integer.parseInt(stories().get(0)[4]);
        ContentValues recycled = new ContentValues();
        // recycleFlag is set to 2, and the selection limits the update to the cover's row.
        recycled.put("recycleFlag", 2);
        onWorker(() -> mResolver.update(GalleryMedia.URI, recycled, "_id = ?", new String[] {String.valueOf(cover)}));

        runStoryService(IStoryAlbumFeature.JOB_CODE_UPDATE_COVER);

        int newCover = Integer.parseInt(stories().get(0)[4]);
        // The new cover must be a different weekend photo.
        assertTrue(newCover + " of " + weekend, newCover != cover && weekend.contains(newCover));
        // With no selection the flag goes on every file. The next cover job then finds no photo
        // left and drops both the story and its file rows.
        onWorker(() -> mResolver.update(GalleryMedia.URI, recycled, null, null));
        runStoryService(IStoryAlbumFeature.JOB_CODE_UPDATE_COVER);
        assertEquals(0, stories().size());
        assertEquals(0, storyFiles(storyId).size());
    }
}
