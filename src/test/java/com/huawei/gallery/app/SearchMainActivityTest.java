/*
 * Exercises the search screens against a media store served from a temporary folder, with the
 * gallery's search index built in the background. setUp writes three JPEGs into DCIM/Camera and
 * mounts the storage so that they sync. The tests then open SearchMainActivity and poll the
 * index's document count until every photo is indexed, before reading any results. Views are found
 * by walking the hierarchy for visible views of a type, and private adapters are reached by
 * reflection. tearDown undoes the process-wide service and sync state.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.gallery3d.app.TestGallery;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.ConstantUtils;
import com.huawei.gallery.app.timebucket.TimeBucketFragment;
import com.huawei.gallery.search.IndexSearchManager;
import com.huawei.gallery.search.SearchService;
import com.huawei.gallery.view.ui.SlotGridViewItemView;
import com.huawei.photos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Search, with the Search split installed: the Photos tab's search bar and the shortcut open the
 * search screen; typing a word that the photos carry (their album's name) shows the photos that the
 * gallery's search index finds, a tap opens one, and More opens all of them by day.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchMainActivityTest {
    /**
     * Upper bound of 30 seconds on waiting for the index; once it passes, the tests go on and fail
     * on their assertions.
     */
    private static final long WAIT_MS = 30000;
    /**
     * Photos written in setUp; the word Camera is expected to find all of them.
     */
    private static final int PHOTOS = 3;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Application mApplication;

    /**
     * Three photos of the Camera album are synced into the gallery, as at boot.
     */
    @Before
    public void setUp() throws Exception {
        Path.fromString(ConstantUtils.TIMEBUCKET_SOURCE_DATA_PATH).clearObject();
        Path.fromString("/gallery/album/time").clearObject();
        // The media store is served from the temporary root before userReady returns the
        // application that the tests use.
        TestGallery.serveMediaStore(mFolder.getRoot());
        mApplication = TestGallery.userReady();
        File camera = mFolder.newFolder("DCIM", "Camera");
        for (int i = 0; i < PHOTOS; i++) {
            // The files are named IMG_0 to IMG_2 in the Camera folder, whose name is the word the
            // tests search for.
            TestGallery.jpeg(new File(camera, "IMG_" + i + ".jpg"));
        }
        mount(PHOTOS);
    }

    /**
     * The storage is announced as mounted, as at boot, and the gallery syncs the given number of photos.
     */
    private void mount(int photos) throws Exception {
        TestGallery.mount(mFolder.getRoot(), photos);
    }

    @After
    public void tearDown() throws Exception {
        // The index service is one instance in the process, attached to the application it first ran
        // in; each test has an application (and files) of its own, so the next test makes its own.
        SearchService.getInstance().stopAsyncService();
        // sInstance is private and static, so it is cleared by reflection; set(null, null) writes
        // the static field.
        Field instance = SearchService.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Stops the media sync that mount started, after the index service is down.
        TestGallery.stopMediaSync();
    }

    private static int indexedDocuments() {
        // A new manager is opened for each count and closed in finally, so no reader stays open
        // between polls.
        IndexSearchManager index = new IndexSearchManager();
        index.open();
        try {
            // Before the index exists there is no searcher, which counts as zero documents;
            // otherwise numDocs gives the indexed count.
            return index.getIndexSearcher() == null ? 0 : index.getIndexSearcher().getIndexReader().numDocs();
        } finally {
            index.close();
        }
    }

    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        // Only visible views of the type are kept, the root included; a view that is skipped still
        // has its children searched.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            // Depth first, so matches come in layout order; they all go into the caller's list,
            // which is also returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The search screen with the word typed into its search field as soon as it opens, before the
     * index service (started by the screen some seconds later) has indexed the photos, once it has.
     */
    private SearchMainActivity searchFor(String word) throws InterruptedException {
        SearchMainActivity search = start(SearchMainActivity.class,
                new Intent(ConstantUtils.ACTION_SEARCH_MAIN).setClass(mApplication, SearchMainActivity.class));
        // The search field is the framework's search_src_text view, looked up by its name in the
        // android package.
        EditText field = search.findViewById(search.getResources().getIdentifier("android:id/search_src_text", null, null));
        field.setText(word);
        awaitIndex(PHOTOS);
        return search;
    }

    private static void awaitIndex(int photos) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        // Polls the count, settling between checks, until it reaches the given number or WAIT_MS
        // has passed.
        while (indexedDocuments() < photos && System.currentTimeMillis() < end) {
            settle(5);
        }
        // This final settle runs in either case, before the caller reads the screen.
        settle(30);
    }

    @Test
    public void searchBarAndShortcutOpenTheSearchScreen() throws Exception {
        GalleryMain main = start(GalleryMain.class, new Intent(mApplication, GalleryMain.class));
        // The main screen is settled before its search bar is clicked.
        settle(20);
        main.findViewById(R.id.search_view_layout).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ConstantUtils.ACTION_SEARCH_MAIN, opened.getAction());
        assertEquals(SearchMainActivity.class.getName(), opened.getComponent().getClassName());

        // The intent the search bar started is reused as is, to open the search screen the same
        // way.
        SearchMainActivity search = start(SearchMainActivity.class, opened);
        assertNotNull(search.findViewById(R.id.search_listview));
        assertNotNull(search.findViewById(R.id.realtime_search_module_container));
        // The shortcut entry takes ACTION_VIEW and must stay open with the same result list.
        ShortCutSearchMainActivity shortcut = start(ShortCutSearchMainActivity.class,
                new Intent(Intent.ACTION_VIEW).setClass(mApplication, ShortCutSearchMainActivity.class));
        assertFalse(shortcut.isFinishing());
        assertNotNull(shortcut.findViewById(R.id.search_listview));
    }

    @Test
    public void typingAnAlbumNameShowsItsPhotosAndATapOpensOne() throws Exception {
        SearchMainActivity search = searchFor("Camera");
        View rows = search.findViewById(R.id.realtime_search_module_container);
        assertEquals(View.VISIBLE, rows.getVisibility());
        TextView title = search.findViewById(R.id.image_slots_type_title);
        // The title counts the three Camera photos, and each one appears as a visible grid item.
        assertEquals("3 photos", title.getText().toString());
        List<SlotGridViewItemView> found = find(rows, SlotGridViewItemView.class, new ArrayList<>());
        assertEquals(PHOTOS, found.size());

        // A tap on the first found item must fill the search screen's photobrowse container.
        found.get(0).performClick();
        settle(20);
        ViewGroup viewer = search.findViewById(R.id.photobrowse_module_container);
        assertTrue(viewer.getChildCount() > 0);
    }

    @Test
    public void timeSuggestionsOfferThePeriodsThatHavePhotos() throws Exception {
        File lastYear = new File(mFolder.getRoot(), "DCIM/Camera/IMG_old.jpg");
        // A fourth photo, 64 by 48, written with ImageIO.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", lastYear);
        Calendar taken = Calendar.getInstance();
        // January 15 of the previous year, at the current time of day; setLastModified dates the
        // file there.
        taken.set(taken.get(Calendar.YEAR) - 1, Calendar.JANUARY, 15);
        assertTrue(lastYear.setLastModified(taken.getTimeInMillis()));
        // mount is called again with four, so the new photo is synced too.
        mount(PHOTOS + 1);
        Intent open = new Intent(ConstantUtils.ACTION_SEARCH_MAIN).setClass(mApplication, SearchMainActivity.class);
        // The first screen starts indexing and is finished once all four photos are indexed; a
        // second screen then reads the suggestions from the full index.
        SearchMainActivity first = start(SearchMainActivity.class, open);
        awaitIndex(PHOTOS + 1);
        first.finish();

        SearchMainActivity search = start(SearchMainActivity.class, open);
        settle(30);
        List<String> labels = new ArrayList<>();
        for (TextView label : find(search.findViewById(R.id.suggest_time_list), TextView.class, new ArrayList<>())) {
            labels.add(label.getText().toString());
        }
        assertTrue(labels.toString(), labels.contains("This year") && labels.contains("Last year"));
        // Last month must be absent, because no photo is dated in the month before the current
        // one.
        assertFalse(labels.toString(), labels.contains("Last month"));
        // the section's title, which the screen finds by its number in the Search split
        TextView title = search.findViewById(-2096889804);
        assertEquals("TIME", title.getText().toString());
    }

    @Test
    public void anEmptyTimeSetLeavesNoTimeSuggestionOfTheSetBefore() throws Exception {
        SearchMainActivity search = start(SearchMainActivity.class,
                new Intent(ConstantUtils.ACTION_SEARCH_MAIN).setClass(mApplication, SearchMainActivity.class));
        settle(30);
        // The time adapter is private, so it is read by reflection.
        Field time = SearchMainActivity.class.getDeclaredField("mSearchSuggestionTimeDataAdapter");
        time.setAccessible(true);
        SearchSuggestionRecyclerDataAdapter adapter = (SearchSuggestionRecyclerDataAdapter) time.get(search);
        List<String> labels = adapter.getAlbumLabelList();
        // Updating with the adapter's own labels gives at least one item while an entry set is
        // present.
        adapter.updateEntry(labels);
        assertTrue(labels.toString(), adapter.getItemCount() > 0);
        // With the entry set cleared, the same labels must give no items at all.
        adapter.setEntry(null);
        adapter.updateEntry(labels);
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void tappingAPortraitWhoseCoverPathIsShortReportsAnEmptyTag() throws Exception {
        SearchMainActivity search = start(SearchMainActivity.class,
                new Intent(ConstantUtils.ACTION_SEARCH_MAIN).setClass(mApplication, SearchMainActivity.class));
        Field people = SearchMainActivity.class.getDeclaredField("mSearchSuggestionPeopleDataAdapter");
        people.setAccessible(true);
        SearchSuggestionRecyclerDataAdapter adapter = (SearchSuggestionRecyclerDataAdapter) people.get(search);
        SearchSuggestionRecyclerDataAdapter.Entry portrait = new SearchSuggestionRecyclerDataAdapter.Entry();
        // A path of just two segments, face and 1, is the short cover path that the test name
        // refers to.
        portrait.path = Path.fromString("/face/1");
        // mData is replaced with one entry, so this portrait is at index 0.
        adapter.mData = new ArrayList<>(List.of(portrait));
        List<String> tags = new ArrayList<>();
        adapter.setSuggestClickListener((tag, position, viewType) -> tags.add(tag));
        View item = new View(search);
        // The view is tagged "0", the index of the only entry in mData.
        item.setTag("0");
        adapter.onClick(item);
        // the same empty key that the adapter matches such a portrait by
        assertEquals(List.of(""), tags);
    }

    @Test
    public void moreOpensAllFoundPhotosByDay() throws Exception {
        SearchMainActivity search = searchFor("Camera");
        search.findViewById(R.id.more).performClick();
        Intent results = shadowOf(search).getNextStartedActivity();
        // More starts SearchTimeBucketAlbumActivity, which in turn starts SearchTimeBucketPage;
        // both hops are followed through the shadows.
        assertEquals(SearchTimeBucketAlbumActivity.class.getName(), results.getComponent().getClassName());

        Activity forward = start(SearchTimeBucketAlbumActivity.class, results);
        Intent page = shadowOf(forward).getNextStartedActivity();
        assertEquals(SearchTimeBucketPage.class.getName(), page.getComponent().getClassName());
        SearchTimeBucketPage resultPage = start(SearchTimeBucketPage.class, page);
        settle(30);
        // The page's fragment is found by a tag equal to the page class's simple name.
        TimeBucketFragment days = (TimeBucketFragment) resultPage.getSupportFragmentManager()
                .findFragmentByTag(SearchTimeBucketPage.class.getSimpleName());
        // All three photos fall into one day group, whose count is three.
        assertEquals(1, days.getGroupDatas().size());
        assertEquals(PHOTOS, days.getGroupDatas().get(0).getCount());
    }
}
