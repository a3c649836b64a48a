/*
 * Gives the story tests a shared fixture under Robolectric. Each test writes small striped JPEGs
 * into its own temporary folder and inserts them as gallery rows through the content resolver. The
 * story service then clusters them, and the helpers read back the stories and their files. Every
 * resolver call is wrapped in onWorker, which hands it to TestGallery.onWorker. setUp must run
 * before any helper because the helpers use mApp and mResolver, and tearDown stops the story
 * service after each test.
 */
package com.huawei.photos.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.gallery3d.app.TestGallery;
import com.huawei.gallery.feature.story.IStoryAlbumFeature;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.phonestatus.StoryAlbumServiceConsumer;
import com.huawei.photos.highlight.media.StoryAlbumService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Photos of the gallery to make stories of, in a folder of the test's own, and the stories the app
 * made of them.
 */
public abstract class StoryAlbumTestBase {
    /**
     * Latitude first, then longitude, in degrees; addPhoto reads index 0 as latitude and index 1
     * as longitude.
     */
    static final double[] PARIS = {48.8566, 2.3522};
    static final double[] TOKYO = {35.6762, 139.6503};

    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards, so photo files never
     * carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Only makeWeekendStory fills this, with addWeekendInParis's ids in its order: sat10, sun10,
     * sat11, sun11, sat12, sun12, so index 0 is the Saturday 10 o'clock photo and index 1 the
     * Sunday one.
     */
    final List<Integer> mWeekend = new ArrayList<>();
    Application mApp;
    ContentResolver mResolver;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
    }

    @After
    public void tearDown() {
        StoryAlbumService.stopStoryService(mApp);
    }

    <T> T onWorker(Callable<T> work) throws Exception {
        return TestGallery.onWorker(work);
    }

    /**
     * The month is 1-based here and is turned into Calendar's 0-based month, so 5 becomes Calendar
     * month 4, May. clear() zeroes the seconds and milliseconds, so the result is exact in the
     * default time zone.
     */
    static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * A JPEG of its own picture: stripes whose count and direction come from the pattern number.
     */
    static void writePhoto(File file, int pattern) throws Exception {
        // The 160 by 120 size matches the width and height that addPhoto stores for the row.
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        // This ranges from 2 to 6 stripes; for example, pattern 13 gives 2 + 13 % 5 = 5.
        int stripes = 2 + pattern % 5;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Even patterns band across x and odd ones across y. For pattern 10, stripes is 2,
                // so x from 0 to 79 is band 0 and x from 80 to 159 is band 1.
                int position = pattern % 2 == 0 ? x * stripes / image.getWidth() : y * stripes / image.getHeight();
                // The remainder binds before the addition. For pattern 10, even bands get 40 + 200
                // % 200 = 40 and odd bands get 250 - 100 % 100 = 250.
                int shade = position % 2 == 0 ? 40 + pattern * 20 % 200 : 250 - pattern * 10 % 100;
                // Red is the shade, green is 255 minus it and blue is pattern * 37 % 255, so
                // photos with different patterns differ in content as well as in name.
                image.setRGB(x, y, shade << 16 | (255 - shade) << 8 | (pattern * 37 % 255));
            }
        }
        ImageIO.write(image, "jpg", file);
    }

    /**
     * Returns the new row's id, parsed from the URI that the insert gives back. The name must be
     * new within the test, because TemporaryFolder.newFile refuses a file that already exists.
     */
    int addPhoto(String name, long taken, double[] place, int pattern) throws Exception {
        File file = mFolder.newFile(name + ".jpg");
        writePhoto(file, pattern);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("media_type", 1);
        values.put("mime_type", "image/jpeg");
        values.put("datetaken", taken);
        values.put("showDateToken", taken);
        values.put("width", 160);
        values.put("height", 120);
        // The local media id comes from the pattern and the hash from the name, so each photo's
        // values follow from its arguments.
        values.put("local_media_id", 1000 + pattern);
        values.put("hash", name);
        // With a null place, the row gets no latitude or longitude column at all.
        if (place != null) {
            values.put("latitude", place[0]);
            values.put("longitude", place[1]);
        }
        Uri uri = onWorker(() -> mResolver.insert(GalleryMedia.URI, values));
        return (int) ContentUris.parseId(uri);
    }

    /**
     * Three photos in Paris on the Saturday and three on the Sunday of a weekend; their ids.
     */
    List<Integer> addWeekendInParis() throws Exception {
        // Sunday photos use pattern hour + 3 (13 to 15), so none repeats a Saturday pattern (10 to
        // 12).
        List<Integer> weekend = new ArrayList<>();
        for (int hour = 10; hour <= 12; hour++) {
            weekend.add(addPhoto("sat" + hour, at(2024, 5, 18, hour, 0), PARIS, hour));
            weekend.add(addPhoto("sun" + hour, at(2024, 5, 19, hour, 0), PARIS, hour + 3));
        }
        return weekend;
    }

    void runStoryService() throws Exception {
        runStoryService(IStoryAlbumFeature.JOB_CODE_CLUSTER_STORY);
    }

    void runStoryService(int jobCode) throws Exception {
        StoryAlbumService.startStoryService(mApp, jobCode);
        // Polls for at most 200 rounds of 100 ms, about 20 s, and idles the main looper each round
        // so that work posted there can run. The assert below fails the test if the job is still
        // running after that.
        for (int i = 0; i < 200 && StoryAlbumService.getInstance().isJobRunning(); i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("story service still running", !StoryAlbumService.getInstance().isJobRunning());
    }

    /**
     * Each story as "name|min|max|cover".
     */
    List<String[]> stories() throws Exception {
        // Each row holds six strings by position: 0 story_id, 1 name, 2 min_datetaken, 3
        // max_datetaken, 4 cover_id, 5 cluster_type. Rows are sorted by min_datetaken, so the
        // earliest story comes first.
        return onWorker(() -> {
            List<String[]> rows = new ArrayList<>();
            try (Cursor cursor = mResolver.query(IStoryAlbumFeature.URI, new String[] {"story_id", "name",
                "min_datetaken", "max_datetaken", "cover_id", "cluster_type"}, null, null, "min_datetaken")) {
                while (cursor.moveToNext()) {
                    rows.add(new String[] {cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5)});
                }
            }
            return rows;
        });
    }

    /**
     * The ids of the files shown in the story, in id order.
     */
    List<Integer> storyFiles(String storyId) throws Exception {
        return onWorker(() -> {
            List<Integer> ids = new ArrayList<>();
            // The pattern finds the id only between two commas in story_id, so story 1 matches
            // ",1," but not ",12,". Only rows whose state is done are counted.
            try (Cursor cursor = mResolver.query(GalleryMedia.URI, new String[] {"_id"},
                    "story_id LIKE ? AND story_cluster_state = 'done'", new String[] {"%," + storyId + ",%"},
                    "_id")) {
                while (cursor.moveToNext()) {
                    ids.add(cursor.getInt(0));
                }
            }
            return ids;
        });
    }

    /**
     * Reads the story_cluster_state of the row with this id; the tests compare it with done and
     * removed.
     */
    String state(int id) throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = mResolver.query(GalleryMedia.URI, new String[] {"story_cluster_state"}, "_id = ?",
                    new String[] {String.valueOf(id)}, null)) {
                cursor.moveToNext();
                return cursor.getString(0);
            }
        });
    }

    /**
     * Turns string resource ids into their texts in the app's current locale, keeping their order.
     */
    List<String> strings(int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(mApp.getString(id));
        }
        return texts;
    }

    /**
     * Collects texts depth first. A view that is not visible returns before any descent, so its
     * whole subtree is skipped.
     */
    static void collectTexts(View view, List<String> texts) {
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

    /**
     * Lets the app's loaders run and their results reach the screen.
     */
    static void settle() throws InterruptedException {
        // Forty rounds of 100 ms, about 4 s, with the main looper idled after each sleep so that
        // results posted to it are delivered.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(100);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The app starts the story service while the phone charges with its screen off.
     */
    static void startStoryServiceAsThePhoneCharges() throws InterruptedException {
        // Unlike runStoryService, this waits without idling the main looper and asserts nothing,
        // so after 200 rounds it returns even if the job still runs.
        new StoryAlbumServiceConsumer().startService(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200 && StoryAlbumService.getInstance().isJobRunning(); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * A weekend in Paris (its ids in mWeekend), made a story by the app's own start of the story
     * service; the story's row as stories() gives it.
     */
    String[] makeWeekendStory() throws Exception {
        // The assert needs exactly one story, so all six weekend photos must end up in one
        // cluster.
        mWeekend.addAll(addWeekendInParis());
        startStoryServiceAsThePhoneCharges();
        List<String[]> stories = stories();
        assertEquals(1, stories.size());
        return stories.get(0);
    }

    /**
     * The column of the first row the query gives, or null.
     */
    String query(Uri uri, String column, String where, String... args) throws Exception {
        // Reads only the first row and returns null when the cursor is null or empty. The args are
        // passed even with a null where, which StoryCardsTest uses to give the story id.
        return onWorker(() -> {
            try (Cursor cursor = mResolver.query(uri, new String[] {column}, where, args, null)) {
                return cursor != null && cursor.moveToNext() ? cursor.getString(cursor.getColumnIndexOrThrow(column))
                        : null;
            }
        });
    }

    /**
     * This is the _data that addPhoto set to the JPEG's absolute path.
     */
    String pathOf(String id) throws Exception {
        return query(GalleryMedia.URI, "_data", "_id = ?", id);
    }
}
