/*
 * Opens the screens reached from the album list under Robolectric. For each it checks which
 * fragment lands in the container, the media path in that fragment's arguments, and the rows or
 * grid cells shown. Test data is inserted through the content resolver via onWorker: albums into
 * GalleryAlbum.URI and photos into GalleryMedia.URI. Screens load in the background, so listOf and
 * gridCells poll, alternating a real sleep with idling the main looper so that both background
 * work and main-thread posts move on. Path objects outlive a test, so some tests clear a path's
 * object before opening its screen.
 */
package com.huawei.gallery.app;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.gallery3d.app.TestGallery;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.filter.LocalPullBlackAlbumUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.ablumlist.ListAlbumShareActivity;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.hiddenalbum.AlbumModeHiddenAlbumActivity;
import com.huawei.gallery.app.hiddenalbum.AlbumModeHiddenAlbumHost;
import com.huawei.gallery.app.hiddenalbum.ListAlbumHiddenActivity;
import com.huawei.gallery.app.picker.GalleryPickerListAlbumSetFragment;
import com.huawei.photos.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The screens the album list opens: the pulled-out albums and the other albums' link to them, the
 * item picker by albums, the paste target list, the hidden albums, the upload albums, the favourites
 * shortcut and an album's cover picker; and what they do without the extras they need. The
 * favourites and a hidden album show their photos in the album grid, whose photo opens in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumScreensTest {
    /**
     * Gives the blocked-album test a fresh external storage root; JUnit deletes it after each
     * test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Application mApplication;

    @Before
    public void setUp() {
        mApplication = RuntimeEnvironment.getApplication();
        // Every screen here is a gallery activity, so each test starts with the media permissions
        // that AbstractGalleryActivity lists.
        shadowOf(mApplication).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
    }

    private Fragment content(androidx.fragment.app.FragmentActivity activity) {
        // Fragment transactions committed during setup run only when the main looper is idled, so
        // the lookup comes after that.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void thePulledOutAlbumsListTheirSet() {
        ListAlbumPullBlackActivity activity = Robolectric.buildActivity(ListAlbumPullBlackActivity.class).setup().get();
        Fragment list = content(activity);
        // The fragment's own string, or "null", is the failure message, so a wrong screen shows
        // what was found.
        assertTrue(String.valueOf(list), list instanceof ListSetAlbumPullBlackFragment);
        assertEquals(ListAlbumPullBlackActivity.PULL_BLACK_ALBUM_SET_PATH,
                list.getArguments().getString("media-path"));
    }

    /**
     * With a blocked album and no other album, the other albums list shows its divider, whose link
     * opens the blocked albums.
     */
    @Test
    public void theOtherAlbumsWithOnlyABlockedAlbumLinkToTheBlockedAlbums() throws Exception {
        // The storage root is moved to the temporary folder before pullBlack, so the blocked path
        // goes under it.
        ShadowEnvironment.setExternalStorageDirectory(mFolder.getRoot().toPath());
        LocalPullBlackAlbumUtils.pullBlack("/Pictures/Blocked");
        // Clearing the other-albums set's object makes the screen build it again, so it sees the
        // album just blocked.
        Path.fromString("/gallery/album/all/sortable/other").clearObject();
        Intent intent = new Intent(mApplication, ListAlbumShareActivity.class)
                .putExtra(ListAlbumShareActivity.TYPE, ListAlbumShareActivity.OTHER_ALBUM)
                .putExtra("media-path", "/gallery/album/all/sortable/other");
        ListAlbumShareActivity others = Robolectric.buildActivity(ListAlbumShareActivity.class, intent).setup().get();
        TestGallery.settle();
        View link = others.findViewById(R.id.tv_content_action);
        assertTrue(link.isShown());
        link.performClick();
        // getNextStartedActivity returns the intent the link's click started, which must name the
        // blocked albums screen.
        assertEquals(ListAlbumPullBlackActivity.class.getName(),
                shadowOf(others).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theItemPickerShowsTheAlbumsToPickIn() {
        // A GET_CONTENT request for any type with the multi-pick extra set should open the picker
        // in item-pick mode.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .setClass(mApplication, ListAlbumPickerActivity.class).putExtra("support-multipick-items", true);
        ListAlbumPickerActivity activity = Robolectric.buildActivity(ListAlbumPickerActivity.class, intent).setup().get();
        Fragment list = content(activity);
        assertTrue(String.valueOf(list), list instanceof GalleryPickerListAlbumSetFragment);
        assertTrue(list.getArguments().getBoolean(GalleryPickerListAlbumSetFragment.KEY_PICK_ITEMS));
        assertEquals(DataManager.getAllSeletNoVirtualPath(1), list.getArguments().getString("media-path"));
    }

    /**
     * The hidden albums screen lists the albums, each with its switch; the "more albums" divider
     * shows its title and no switch.
     */
    @Test
    public void theHiddenAlbumsListShowsItsDividerAsADivider() throws Exception {
        addAlbum();
        // The intent comes from ListAlbumSetFragment's own factory, so the test also checks where
        // that factory points.
        Intent intent = ListAlbumSetFragment.createHiddenAlbumsIntent(mApplication);
        assertEquals(ListAlbumHiddenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(DataManager.getAllSeletNoVirtualPath(32), intent.getStringExtra("media-path"));

        ListView list = listOf(Robolectric.buildActivity(ListAlbumHiddenActivity.class, intent).setup().get());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.album_name)).getText().toString();
            names.add(name);
            // The divider is known by its "More albums" title; its switch must be GONE and every
            // album row's switch VISIBLE, with the name as the failure message.
            assertEquals(name, "More albums".equals(name) ? View.GONE : View.VISIBLE,
                    row.findViewById(R.id.switchButton).getVisibility());
        }
        // The divider comes before the Trips album that addAlbum inserted.
        assertEquals(Arrays.asList("More albums", "Trips"), names);
    }

    /**
     * Adds the album Trips with a photo to the gallery.
     */
    private void addAlbum() throws Exception {
        // The album and its photo are tied by albumId "album-trips" and by the relative bucket id
        // "11" that both rows carry.
        ContentValues album = new ContentValues();
        album.put("albumId", "album-trips");
        album.put("albumName", "Trips");
        album.put("relativeBucketId", "11");
        album.put("lPath", "/Pictures/Trips");
        album.put("createTime", System.currentTimeMillis());
        ContentValues photo = new ContentValues();
        photo.put("_data", "/storage/emulated/0/Pictures/Trips/a.jpg");
        photo.put("_display_name", "a.jpg");
        photo.put("mime_type", "image/jpeg");
        photo.put("media_type", 1);
        photo.put("_size", 4096L);
        photo.put("datetaken", System.currentTimeMillis());
        photo.put("local_media_id", 1);
        photo.put("albumId", "album-trips");
        photo.put("bucket_id", 11);
        photo.put("relative_bucket_id", "11");
        // The album row is inserted before its photo row.
        onWorker(() -> mApplication.getContentResolver().insert(GalleryAlbum.URI, album));
        onWorker(() -> mApplication.getContentResolver().insert(GalleryMedia.URI, photo));
    }

    /**
     * Waits for the screen's list of albums to show its rows.
     */
    private static ListView listOf(Activity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.album_set_list_view);
        // Up to 50 rounds of 100 ms (about 5 s), stopping once a row exists; an empty list is
        // still returned, and the caller's assertions then fail.
        for (int i = 0; i < 50 && list.getChildCount() == 0; i++) {
            // The real sleep lets background loading run, and idleFor moves the main looper clock
            // 100 ms so its due posts run.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return list;
    }

    /**
     * Adds a photo row to the gallery's table, as the media sync does (its name as its hash), with
     * one column set.
     */
    static void addPhoto(String name, String albumId, String column, int value) throws Exception {
        ContentValues values = new ContentValues();
        values.put("hash", name);
        values.put("_data", "/storage/emulated/0/DCIM/" + albumId + "/" + name);
        values.put("_display_name", name);
        values.put("mime_type", "image/jpeg");
        values.put("media_type", 1);
        values.put("datetaken", 1000000000000L);
        values.put("showDateToken", 1000000000000L);
        values.put("albumId", albumId);
        // The relative bucket id is the album id's hashCode as a string; a hidden album row built
        // the same way links to these photos.
        values.put("relative_bucket_id", String.valueOf(albumId.hashCode()));
        // The local media id is the name's hashCode, so each name used here gets its own id.
        values.put("local_media_id", name.hashCode());
        // The chosen column is written last, so it overwrites a value set above, as media_type
        // does in the hidden album test.
        values.put(column, value);
        onWorker(() -> RuntimeEnvironment.getApplication().getContentResolver().insert(GalleryMedia.URI, values));
    }

    /**
     * The cells of the activity's album grid once it shows the expected number (or after 20 s).
     */
    static int gridCells(Activity activity, int expected) throws InterruptedException {
        int cells = 0;
        // Up to 100 rounds of 100 ms (20 s). The loop stops only on an exact match, and the last
        // count is returned so a mismatch shows in the caller's assertion.
        for (int i = 0; i < 100 && cells != expected; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            cells = count(activity.getWindow().getDecorView(), R.id.iv_thumbnail);
        }
        return cells;
    }

    private static int count(View view, int id) {
        // Counts the view itself if its id matches, then recurses depth-first into each child of a
        // ViewGroup.
        int found = view.getId() == id ? 1 : 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found += count(((ViewGroup) view).getChildAt(i), id);
            }
        }
        return found;
    }

    @Test
    public void theFavouritesShortcutOpensTheFavouritesGrid() throws Exception {
        addPhoto("liked.jpg", "album-1", "is_hw_favorite", 1);
        // Two photos in one album, only one of them marked favourite, so the favourites grid
        // should show one cell.
        addPhoto("other.jpg", "album-1", "is_hw_favorite", 0);
        // Paths outlive a test: forget the favourites set that an earlier test made.
        Path.fromString("/gallery/album/virtual/common/*/2").clearObject();
        // The stored welcome-page flag is set to false before the shortcut screen starts.
        SharePreferenceUtils.putBoolean(mApplication, "user-welcome-page-record", "key-show-welcome-page", false);
        Intent intent = new Intent("hwgallery.intent.action.SHORT_CUT_FAVORITE").setPackage(mApplication.getPackageName());
        // Resolving the shortcut action inside the package checks that the manifest routes it to
        // ShortCutSlotAlbumActivity.
        assertEquals(ShortCutSlotAlbumActivity.class.getName(),
                mApplication.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ShortCutSlotAlbumActivity activity = Robolectric.buildActivity(ShortCutSlotAlbumActivity.class, intent).setup().get();
        Fragment album = activity.mContent;
        assertTrue(String.valueOf(album), album instanceof SlotAlbumHost);
        assertEquals("/gallery/album/virtual/common/*/2", album.getArguments().getString("media-path"));
        assertEquals(1, gridCells(activity, 1));
        // the grid starts right under the head bar
        View head = activity.getWindow().getDecorView().findViewById(
                activity.getResources().getIdentifier("action_bar_container", "id", "android"));
        int[] headAt = new int[2];
        int[] gridAt = new int[2];
        head.getLocationOnScreen(headAt);
        ((View) activity.findViewById(R.id.iv_thumbnail).getParent().getParent()).getLocationOnScreen(gridAt);
        // The top of the thumbnail's grandparent must equal the head bar's bottom edge on screen.
        assertEquals(headAt[1] + head.getHeight(), gridAt[1]);
        // a tapped photo opens the viewer: its date in the head, its actions in the bottom bar
        activity.findViewById(R.id.iv_thumbnail).performClick();
        TestGallery.settle();
        assertTrue(activity.findViewById(R.id.head_detail_time).getWidth() > 0);
        int[] action = new int[2];
        activity.findViewById(Action.ACTION_ID_MYFAVORITE).getLocationInWindow(action);
        // The favourite action's top lies below half the viewer root's height, which places it in
        // the bottom bar.
        assertTrue(action[1] > activity.findViewById(R.id.photo_browse_root).getHeight() / 2);
    }

    @Test
    public void aHiddenAlbumShowsItsItemsInTheGrid() throws Exception {
        ContentValues hidden = new ContentValues();
        hidden.put("albumId", "secret");
        hidden.put("albumName", "Secret");
        hidden.put("lPath", "/DCIM/Secret");
        // This must match addPhoto's relative_bucket_id for album "secret", or the photos would
        // not belong to the album.
        hidden.put("relativeBucketId", String.valueOf("secret".hashCode()));
        hidden.put("hide", 1);
        onWorker(() -> mApplication.getContentResolver().insert(GalleryAlbum.URI, hidden));
        // media_type 1 is the extra column only because addPhoto needs one; it keeps the value
        // addPhoto already sets.
        addPhoto("secret1.jpg", "secret", "media_type", 1);
        addPhoto("secret2.jpg", "secret", "media_type", 1);
        Intent intent = new Intent(mApplication, AlbumModeHiddenAlbumActivity.class)
                .putExtra("media-path", "/gallery/album/hidden/albummode/secret");
        AlbumModeHiddenAlbumActivity activity =
                Robolectric.buildActivity(AlbumModeHiddenAlbumActivity.class, intent).setup().get();
        assertTrue(String.valueOf(activity.mContent), activity.mContent instanceof AlbumModeHiddenAlbumHost);
        // Both photos of the hidden album should become grid cells.
        assertEquals(2, gridCells(activity, 2));
    }

    @Test
    public void theUploadAlbumsListTheirSet() throws Exception {
        addAlbum();
        ListAlbumUploadActivity activity = Robolectric.buildActivity(ListAlbumUploadActivity.class).setup().get();
        assertTrue(String.valueOf(activity.mContent), activity.mContent instanceof ListSetAlbumUploadFragment);
        // The expected path is the data manager's top set path for the number passed, compared
        // with the fragment's argument.
        assertEquals(activity.getDataManager().getTopSetPath(67108864),
                activity.mContent.getArguments().getString("media-path"));
        // Its rows are made, each with the sub tabs it switches the sync between.
        ListView list = listOf(activity);
        assertNotNull(list.getChildAt(0).findViewById(R.id.subTab_layout));
        // a switch row shows its title, an album row its name: no row shows an empty line
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is searched for both a title and an album name, and only the views shown
            // are collected.
            for (int id : new int[] {R.id.title, R.id.album_name}) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text.isShown()) {
                    shown.add(text.getText().toString());
                }
            }
        }
        // Exactly the switch row's title and the Trips name appear, so no shown view is empty or
        // doubled.
        assertEquals(Arrays.asList("All albums", "Trips"), shown);
    }

    @Test
    public void aPasteWithoutAlbumsCloses() {
        // A paste state is given but no albums to paste into, so the screen should finish during
        // setup.
        Intent intent = new Intent(mApplication, PasteActivity.class).putExtra("key-pastestate", 1);
        PasteActivity activity = Robolectric.buildActivity(PasteActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSharedAlbumWithoutItsPathCloses() {
        // The activity is started with no extras at all, so it has no shared album path.
        PhotoShareTimeBucketActivity activity =
                Robolectric.buildActivity(PhotoShareTimeBucketActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }
}
