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

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ReverseGeocoder;
import com.huawei.gallery.feature.story.IStoryAlbumFeature;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GeoKnowledge;
import com.huawei.photos.R;
import com.huawei.photos.highlight.media.StoryAlbumService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The story service makes story albums of the photos taken on two days or more at one place, named
 * by the name holders, without the near copies among them.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryAlbumServiceTest {
    static final double[] PARIS = {48.8566, 2.3522};
    static final double[] TOKYO = {35.6762, 139.6503};

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private Application mApp;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        GalleryUtils.initialize(mApp);
        mResolver = mApp.getContentResolver();
    }

    @After
    public void tearDown() {
        StoryAlbumService.stopStoryService(mApp);
        mWorker.shutdownNow();
    }

    private <T> T onWorker(Callable<T> work) throws Exception {
        return mWorker.submit(work).get();
    }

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
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        int stripes = 2 + pattern % 5;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int position = pattern % 2 == 0 ? x * stripes / image.getWidth() : y * stripes / image.getHeight();
                int shade = position % 2 == 0 ? 40 + pattern * 20 % 200 : 250 - pattern * 10 % 100;
                image.setRGB(x, y, shade << 16 | (255 - shade) << 8 | (pattern * 37 % 255));
            }
        }
        ImageIO.write(image, "jpg", file);
    }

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
        values.put("local_media_id", 1000 + pattern);
        values.put("hash", name);
        if (place != null) {
            values.put("latitude", place[0]);
            values.put("longitude", place[1]);
        }
        Uri uri = onWorker(() -> mResolver.insert(GalleryMedia.URI, values));
        return (int) ContentUris.parseId(uri);
    }

    void runStoryService() throws Exception {
        StoryAlbumService.startStoryService(mApp, IStoryAlbumFeature.JOB_CODE_CLUSTER_STORY);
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

    String state(int id) throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = mResolver.query(GalleryMedia.URI, new String[] {"story_cluster_state"}, "_id = ?",
                    new String[] {String.valueOf(id)}, null)) {
                cursor.moveToNext();
                return cursor.getString(0);
            }
        });
    }

    List<String> strings(int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(mApp.getString(id));
        }
        return texts;
    }

    @Test
    public void aWeekendAtOnePlaceBecomesAStoryNamedForTheWeekend() throws Exception {
        List<Integer> weekend = new ArrayList<>();
        for (int hour = 10; hour <= 12; hour++) {
            weekend.add(addPhoto("sat" + hour, at(2024, 5, 11, hour, 0), PARIS, hour));
            weekend.add(addPhoto("sun" + hour, at(2024, 5, 12, hour, 0), PARIS, hour + 3));
        }
        int farAway = addPhoto("tokyo", at(2024, 5, 12, 13, 0), TOKYO, 20);
        int alone = addPhoto("alone", at(2024, 4, 2, 9, 0), PARIS, 21);
        List<Integer> oneDay = Arrays.asList(addPhoto("day1", at(2024, 3, 6, 10, 0), PARIS, 22),
                addPhoto("day2", at(2024, 3, 6, 11, 0), PARIS, 23),
                addPhoto("day3", at(2024, 3, 6, 12, 0), PARIS, 24));

        runStoryService();

        List<String[]> stories = stories();
        assertEquals(1, stories.size());
        String[] story = stories.get(0);
        assertTrue(story[1], strings(R.string.title_happy_weekend1, R.string.title_happy_weekend2,
                R.string.title_happy_weekend3, R.string.title_happy_weekend4, R.string.title_happy_weekend5)
                .contains(story[1]));
        assertEquals(weekend.stream().sorted().collect(java.util.stream.Collectors.toList()), storyFiles(story[0]));
        assertEquals(String.valueOf(at(2024, 5, 11, 10, 0)), story[2]);
        assertEquals(String.valueOf(at(2024, 5, 12, 12, 0)), story[3]);
        assertTrue(story[4], weekend.contains(Integer.parseInt(story[4])));
        assertEquals("DBSCANTIME", story[5]);
        assertEquals("todo", state(farAway));
        assertEquals("todo", state(alone));
        for (int id : oneDay) {
            assertEquals("todo", state(id));
        }
    }

    @Test
    public void aTripOnWeekdaysIsNamedByItsPlaceOrByAnOutingTitle() throws Exception {
        ContentValues address = new ContentValues();
        address.put("location_key", ReverseGeocoder.genLocationKey(PARIS[0], PARIS[1]));
        address.put("language", Locale.getDefault().getLanguage());
        address.put("admin_area", "Ile-de-France");
        address.put("locality", "Paris");
        address.put("sub_locality", "Marais");
        onWorker(() -> mResolver.insert(GeoKnowledge.URI, address));
        for (int day = 4; day <= 5; day++) {
            for (int hour = 9; hour <= 11; hour++) {
                addPhoto("paris" + day + hour, at(2024, 6, day, hour, 0), PARIS, day * 3 + hour);
                addPhoto("tokyo" + day + hour, at(2024, 9, day, hour, 0), TOKYO, day * 5 + hour);
            }
        }

        runStoryService();

        List<String[]> stories = stories();
        assertEquals(2, stories.size());
        assertEquals("Paris", stories.get(0)[1]);
        assertTrue(stories.get(1)[1], strings(R.string.title_beijing_address, R.string.title_sanya_address,
                R.string.title_shanghai_address, R.string.title_shenzhen_address,
                R.string.title_xishuangbanna_address).contains(stories.get(1)[1]));
        assertEquals(6, storyFiles(stories.get(1)[0]).size());
    }

    @Test
    public void aNearCopyTakenMomentsLaterStaysOutOfTheStory() throws Exception {
        List<Integer> distinct = new ArrayList<>();
        for (int hour = 10; hour <= 12; hour++) {
            distinct.add(addPhoto("sat" + hour, at(2024, 5, 11, hour, 0), PARIS, hour));
            distinct.add(addPhoto("sun" + hour, at(2024, 5, 12, hour, 0), PARIS, hour + 3));
        }
        int copy = addPhoto("copy", at(2024, 5, 11, 10, 0) + 30000, PARIS, 10);

        runStoryService();

        List<String[]> stories = stories();
        assertEquals(1, stories.size());
        assertEquals(6, storyFiles(stories.get(0)[0]).size());
        assertEquals("duplicated", state(copy));
    }
}
