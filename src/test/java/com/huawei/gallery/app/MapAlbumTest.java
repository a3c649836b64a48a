/*
 * Builds a media library for the map album. setUp serves a media store from the temporary folder,
 * writes four camera photos with EXIF positions and ages, and mounts the folder. Each test then
 * drives the app's screens and waits with settle. marks and find walk the view tree, and
 * waitForMarks polls until the wanted count shows or WAIT_MS passes. showMap builds the map
 * activity from the intent the caller started. openEachPlace taps every mark and loads the opened
 * set's items on mWorker. tearDown stops the media sync and the worker.
 */
package com.huawei.gallery.app;

import static com.android.gallery3d.app.TestGallery.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.TestGallery;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.timeline.utils.TimelineUtils;
import com.huawei.gallery.map.app.MapAlbumActivity;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.photos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The map album from the start: photos with a GPS position are synced from the media store; the
 * Photos tab's map entry opens the map album, which shows a mark for each place with its count,
 * and a tap on a mark opens the place's photos. A period's map shows the period's photos of the
 * place and widens to all of them. The viewer's photo info shows a located photo's place on a
 * map, which opens the map album on that photo, and no map for a photo without a place.
 */
@RunWith(RobolectricTestRunner.class)
public class MapAlbumTest {
    /**
     * Upper bound in milliseconds for each polling loop, twenty seconds.
     */
    private static final long WAIT_MS = 20000;
    /**
     * One day in milliseconds, 86,400,000, used to age the photos and to build the period range.
     */
    private static final long DAY_MS = 24 * 3600 * 1000L;
    /**
     * Latitude then longitude; photo passes index 0 as latitude and index 1 as longitude.
     */
    private static final double[] LYON = {45.764, 4.8357};
    private static final double[] TOKYO = {35.6762, 139.6503};

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private Application mApplication;
    private long mNow;

    @Before
    public void setUp() throws Exception {
        // Cached sets are cleared so they are rebuilt for this test's application and library.
        Path.fromString("/gallery/album/timebucket").clearObject();
        Path.fromString(DataManager.getAllGalleryMediaSetPath()).clearObject();
        TestGallery.serveMediaStore(mFolder.getRoot());
        mApplication = TestGallery.userReady();
        File camera = mFolder.newFolder("DCIM", "Camera");
        mNow = System.currentTimeMillis();
        photo(camera, "lyon_1.jpg", LYON, 1);
        photo(camera, "lyon_2.jpg", LYON, 2);
        photo(camera, "tokyo.jpg", TOKYO, 10);
        // No place, so this photo gets no EXIF position and must appear in no mark.
        photo(camera, "nowhere.jpg", null, 3);
        TestGallery.mount(mFolder.getRoot(), 4);
    }

    private void photo(File folder, String name, double[] place, int daysAgo) throws Exception {
        File photo = TestGallery.jpeg(new File(folder, name));
        // A null place skips the EXIF write, leaving the plain JPEG.
        if (place != null) {
            ExifInterface exif = new ExifInterface(photo.getPath());
            exif.setLatLong(place[0], place[1]);
            exif.saveAttributes();
        }
        // The file's date is set daysAgo days before mNow; for lyon_2 that is mNow minus
        // 172,800,000 ms. The assertion fails if the file system refuses the change.
        assertTrue(photo.setLastModified(mNow - daysAgo * DAY_MS));
    }

    @After
    public void tearDown() throws InterruptedException {
        TestGallery.stopMediaSync();
        mWorker.shutdownNow();
    }

    private static List<View> marks(View view, List<View> found) {
        // String.valueOf turns a missing description into "null", which never matches; isShown
        // leaves out hidden marks.
        if ("marker".contentEquals(String.valueOf(view.getContentDescription())) && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                marks(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static List<View> waitForMarks(Activity map, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        List<View> marks = marks(map.getWindow().getDecorView(), new ArrayList<>());
        // Walks the tree again after each settle; the last walk is returned even when the count is
        // not reached, so callers assert the size.
        while (marks.size() != count && System.currentTimeMillis() < end) {
            settle();
            marks = marks(map.getWindow().getDecorView(), new ArrayList<>());
        }
        return marks;
    }

    private MapAlbumActivity showMap(Activity from) throws InterruptedException {
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // checked once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(MapAlbumActivity.class.getName(), intent.getComponent().getClassName());
        MapAlbumActivity map = Robolectric.buildActivity(MapAlbumActivity.class, intent).setup().get();
        settle();
        return map;
    }

    /**
     * Taps each mark; the album each opens, by its name ("2 photos"), with its photos' names.
     */
    private Map<String, List<String>> openEachPlace(Activity map, List<View> marks) throws Exception {
        Map<String, List<String>> places = new HashMap<>();
        for (View mark : marks) {
            mark.performClick();
            Intent album = shadowOf(map).getNextStartedActivity();
            // Every mark tap must start the slot album for that place.
            assertEquals(SlotAlbumActivity.class.getName(), album.getComponent().getClassName());
            // The set is looked up from the intent's media path through the app's data manager.
            MediaSet set = ((GalleryApp) mApplication).getDataManager()
                    .getMediaSet(album.getStringExtra("media-path")).orElse(null);
            List<String> names = new ArrayList<>();
            // The items load on the worker thread while the test blocks on get(); up to ten items,
            // more than any place here has.
            for (MediaItem item : mWorker.submit(() -> set.getMediaItem(0, 10)).get()) {
                names.add(new File(item.getFilePath()).getName());
            }
            // Sorted so the lists compare with Arrays.asList regardless of load order.
            names.sort(null);
            // Keyed by the album name, such as "2 photos"; two places with the same name would
            // overwrite each other.
            places.put(album.getStringExtra("album-name"), names);
        }
        return places;
    }

    @Test
    public void photosTabMapEntryShowsAMarkPerPlaceThatOpensItsPhotos() throws Exception {
        GalleryMain main = Robolectric.buildActivity(GalleryMain.class, new Intent(mApplication, GalleryMain.class))
                .setup().get();
        settle();
        Fragment photos = main.getSupportFragmentManager().findFragmentByTag("gallery_main_tab_0");
        ((AbsAlbumFragment) photos).onActionItemClicked(Action.MAP);
        MapAlbumActivity map = showMap(main);

        // Two marks are expected, one for both Lyon photos and one for Tokyo; nowhere.jpg has no
        // position.
        List<View> marks = waitForMarks(map, 2);
        assertEquals(2, marks.size());
        Map<String, List<String>> places = openEachPlace(map, marks);
        assertEquals(Arrays.asList("lyon_1.jpg", "lyon_2.jpg"), places.get("2 photos"));
        assertEquals(Arrays.asList("tokyo.jpg"), places.get("1 photo"));
    }

    @Test
    public void periodMapShowsThePeriodsPlaceAndWidensToAllItsPhotos() throws Exception {
        GalleryMain main = Robolectric.buildActivity(GalleryMain.class, new Intent(mApplication, GalleryMain.class))
                .setup().get();
        // day is one day before mNow, so the range runs from 1.5 days to 0.5 days ago: lyon_1, at
        // 1 day, is inside, and lyon_2, at 2 days, is not.
        long day = mNow - DAY_MS;
        TimelineUtils.startMapAlbum(main, (day - DAY_MS / 2) + "-" + (day + DAY_MS / 2),
                new RectF((float) LYON[1], (float) LYON[0], (float) LYON[1], (float) LYON[0]));
        MapAlbumActivity map = showMap(main);

        List<View> marks = waitForMarks(map, 1);
        assertEquals(Arrays.asList("lyon_1.jpg"), openEachPlace(map, marks).get("1 photo"));

        // The reload mode control widens the map from the period to all photos of the place.
        map.findViewById(R.id.map_reload_mode).performClick();
        long end = System.currentTimeMillis() + WAIT_MS;
        Map<String, List<String>> places = openEachPlace(map, waitForMarks(map, 1));
        // Reopens the places until the widened Lyon mark reports "2 photos" or WAIT_MS runs out.
        while (!places.containsKey("2 photos") && System.currentTimeMillis() < end) {
            settle();
            places = openEachPlace(map, waitForMarks(map, 1));
        }
        assertEquals(Arrays.asList("lyon_1.jpg", "lyon_2.jpg"), places.get("2 photos"));
    }

    /**
     * Opens the viewer on the Photos tab's photo at index (newest first) and slides up to its photo
     * info.
     */
    private AbsPhotoBrowser showPhotoInfo(GalleryMain main, int index) throws InterruptedException {
        AbsAlbumFragment photos = (AbsAlbumFragment) main.getSupportFragmentManager()
                .findFragmentByTag("gallery_main_tab_0");
        View days = photos.getRecyclerView().orElse(null);
        List<View> thumbnails = new ArrayList<>();
        find(days, R.id.time_bucket_item_simple_drawee_view, thumbnails);
        // The index follows tree order of the visible thumbnails, which is newest first.
        thumbnails.get(index).performClick();
        settle();
        AbsPhotoBrowser viewer = photos.mCurrentPhotoBrowser;
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
        // A synthetic move event drives the current facade's scroll handler to reveal the photo
        // info.
        viewer.getCurrentFacade().onBrowseViewScroll(move, 0, 40, 0, -200);
        settle();
        return viewer;
    }

    private static void find(View view, int id, List<View> found) {
        // Only visible views are collected; views that are invisible or gone are skipped.
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    @Test
    public void photoInfoShowsTheMapOfALocatedPhotoWhichOpensItsPlace() throws Exception {
        GalleryMain main = Robolectric.buildActivity(GalleryMain.class, new Intent(mApplication, GalleryMain.class))
                .setup().get();
        settle();
        // Index 0 is the newest photo, lyon_1 at 1 day old, which has a position.
        showPhotoInfo(main, 0);
        assertTrue(main.findViewById(R.id.map_title).isShown());
        // The photo info's map mark sits in the main screen's own window.
        List<View> marks = waitForMarks(main, 1);
        assertEquals(1, marks.size());

        marks.get(0).performClick();
        MapAlbumActivity map = showMap(main);
        assertEquals(Arrays.asList("lyon_1.jpg"), openEachPlace(map, waitForMarks(map, 1)).get("1 photo"));
    }

    @Test
    @Config(qualifiers = "h640dp") // tall enough for three days between the head and the bottom bars
    public void photoInfoOfAPhotoWithoutPlaceShowsNoMap() throws Exception {
        GalleryMain main = Robolectric.buildActivity(GalleryMain.class, new Intent(mApplication, GalleryMain.class))
                .setup().get();
        settle();
        // Newest first gives lyon_1, lyon_2 and then nowhere.jpg at index 2, the photo without a
        // position.
        showPhotoInfo(main, 2);
        assertNotNull(main.findViewById(R.id.map_title));
        // The map title view exists but must not be shown for a photo without a place.
        assertFalse(main.findViewById(R.id.map_title).isShown());
        assertTrue(marks(main.getWindow().getDecorView(), new ArrayList<>()).isEmpty());
    }
}
