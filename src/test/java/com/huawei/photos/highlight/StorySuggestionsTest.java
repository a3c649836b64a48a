/*
 * Checks the two screen-on suggestions and the notification that follows them. Two stories are
 * made: six Tokyo photos from 9 o'clock on this day a year ago, and the weekend in Paris. A photo
 * taken now in Paris then becomes today's newest. After both checks, the featured list must hold
 * each story with its suggestion text. Opening GalleryMain must then post a notification with one
 * of those texts, which NotifyManager also stores.
 */
package com.huawei.photos.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;

import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.feature.story.StoryAlbumInfo;
import com.huawei.gallery.feature.story.notification.NotifyManager;
import com.huawei.photos.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * When the screen comes on, the app suggests the story taken on this day in an earlier year and an
 * earlier story of the place where today's newest photo was taken; when the Photos tab shows, a
 * suggested story that the user was not told of is notified.
 */
@RunWith(RobolectricTestRunner.class)
public class StorySuggestionsTest extends StoryAlbumTestBase {
    @Test
    public void aScreenOnSuggestsTheStoryOfThisDayAndTheStoryOfWhereTodaysPhotoWasTaken() throws Exception {
        // Only the year and the hour change, so the previous-year story starts at exactly
        // day.getTimeInMillis(), which the match further down relies on.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -1);
        day.set(Calendar.HOUR_OF_DAY, 9);
        for (int i = 0; i < 6; i++) {
            // Six photos 8 h apart, 40 h from the first to the last.
            addPhoto("lastyear" + i, day.getTimeInMillis() + i * 8 * 60 * 60 * 1000L, TOKYO, i);
        }
        addWeekendInParis();
        startStoryServiceAsThePhoneCharges();
        // Added after the stories were made, so it belongs to none of them; it is the newest photo
        // and it is in Paris.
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
        // The story whose min_datetaken equals the first Tokyo photo's time is last year's; any
        // other story is taken to be Paris.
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
        // Two recommended ids, one for each suggestion.
        assertEquals(2, story.getRecommendStoryAlbumIds().size());

        // the Photos tab shows at an hour of the day when a featured story is told of (10 to 19 h)
        NotificationManager notifications = mApp.getSystemService(NotificationManager.class);
        notifications.cancelAll();
        // The welcome page is switched off and the media permissions are granted before
        // GalleryMain opens.
        SharePreferenceUtils.putBoolean(mApp, "user-welcome-page-record", "key-show-welcome-page", false);
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        TimeZone zone = TimeZone.getDefault();
        // Sets the default zone to GMT plus (14 - UTC hour), which puts local time near 14 h,
        // inside the window. For example, at 3 UTC it is GMT+11:00 and at 20 UTC it is GMT-06:00.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        try {
            TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:00", 14 - hour)));
            Robolectric.buildActivity(GalleryMain.class, new Intent(mApp, GalleryMain.class)).setup();
            settle();
        } finally {
            // Restores the original zone even if the start fails, so later tests are not affected.
            TimeZone.setDefault(zone);
        }
        // The first notification's text must be one of the two suggestion texts, paired with the
        // matching story's id.
        String told = shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT);
        assertTrue(told, featured.contains(lastYear + " " + told) || featured.contains(paris + " " + told));
        try (Cursor stored = NotifyManager.getLastNotifyInfo(mApp)) {
            stored.moveToFirst();
            // Column 1 of the stored record begins with a story id before its first comma, and
            // that story's suggestion must be the text that was shown.
            assertTrue(stored.getString(1), featured.contains(stored.getString(1).split(",")[0] + " " + told));
        }
    }
}
