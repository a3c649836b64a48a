package com.huawei.gallery.app;

import static com.android.gallery3d.app.TestGallery.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.TestGallery;
import com.android.gallery3d.data.MediaItem;
import com.facebook.imagepipeline.request.ImageRequest;
import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GallerySource;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.ablumlist.ListAlbumShareActivity;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.materialselect.BaseSelectActivity;
import com.huawei.gallery.app.materialselect.ThirdSelectSlotAlbumActivity;
import com.huawei.gallery.app.picker.AlbumCoverPickerActivity;
import com.huawei.gallery.data.HandOffHelper;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.recycle.app.RecycleAlbumActivity;
import com.huawei.gallery.recycle.app.RecycleAlbumHost;
import com.huawei.gallery.recycle.utils.RecycleUtils;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.view.app.SlideshowActivity;
import com.huawei.gallery.view.app.singlephoto.AbsPhotoBrowser;
import com.huawei.gallery.view.app.singlephoto.PhotoDataAdapter;
import com.huawei.gallery.view.ui.PhotoBrowseView;
import com.huawei.photos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

/**
 * The main flows from the start: the storage is mounted, the media store's photos are synced into the
 * gallery, and the main screen shows them on the Photos tab, opens one in the photo viewer, its
 * slideshow and its favourite mark, and lists their album under the Albums tab's other albums,
 * which opens the album's grid; another app's picker shows them too.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryMainFlowsTest {
    private static final int PHOTOS = 3;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private Application mApplication;

    @Before
    public void setUp() throws Exception {
        // Sets keep the application that made them: those of earlier tests are dropped too.
        Path.fromString("/gallery/album/timebucket").clearObject();
        Path.fromString(DataManager.getAllGalleryMediaSetPath()).clearObject();
        // and the Albums tab's set, with Recently deleted, and its other albums
        Path.fromString("/combo/{/gallery/album/all/not/sortable,/gallery/album/virtual/recycle}").clearObject();
        Path.fromString("/gallery/album/all/sortable/other").clearObject();
        Path.fromString("/gallery/album/virtual/recycle").clearObject();
        Path.fromString("/gallery/album/virtual/recycle/single").clearObject();
        TestGallery.serveMediaStore(mFolder.getRoot());
        mApplication = TestGallery.userReady();
        File camera = mFolder.newFolder("DCIM", "Camera");
        long now = System.currentTimeMillis();
        for (int i = 0; i < PHOTOS; i++) {
            File photo = TestGallery.jpeg(new File(camera, "IMG_" + i + ".jpg"));
            assertTrue(photo.setLastModified(now - i * 3 * 24 * 3600 * 1000L));
        }
        TestGallery.mount(mFolder.getRoot(), PHOTOS);
    }

    @After
    public void tearDown() throws InterruptedException {
        TestGallery.stopMediaSync();
        mWorker.shutdownNow();
    }

    private GalleryMain startMain() throws InterruptedException {
        GalleryMain main = Robolectric.buildActivity(GalleryMain.class, new Intent(mApplication, GalleryMain.class))
                .setup().get();
        settle();
        return main;
    }

    private static List<View> find(View view, int id, List<View> found) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
        return found;
    }

    private static AbsAlbumFragment photosTab(GalleryMain main) {
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("gallery_main_tab_0");
        assertTrue(String.valueOf(tab), tab instanceof AbsAlbumFragment);
        return (AbsAlbumFragment) tab;
    }

    private static List<View> photos(GalleryMain main) {
        View days = photosTab(main).getRecyclerView().orElse(null);
        assertNotNull(days);
        return find(days, R.id.time_bucket_item_simple_drawee_view, new ArrayList<>());
    }

    /**
     * The Photos tab shows one day group a photo, newest first, each with its photo's thumbnail.
     */
    @Test
    @Config(qualifiers = "h640dp") // tall enough for three days between the head and the bottom bars
    public void photosTabShowsTheSyncedPhotosByDay() throws Exception {
        GalleryMain main = startMain();
        View days = photosTab(main).getRecyclerView().orElse(null);
        assertEquals(PHOTOS, find(days, R.id.time_bucket_header_title, new ArrayList<>()).size());
        List<View> thumbnails = photos(main);
        assertEquals(PHOTOS, thumbnails.size());
        for (int i = 0; i < PHOTOS; i++) {
            ImageRequest request = (ImageRequest) thumbnails.get(i).getTag(R.id.id_tag_image_request);
            assertEquals("IMG_" + i + ".jpg", request.getSourceFile().getName());
        }
    }

    private static List<View> tipWindows() {
        List<View> tips = new ArrayList<>();
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            find(window, R.id.help_tip_content, tips);
        }
        return tips;
    }

    /**
     * On a first start the tabs show the Discover tip in one bubble (the day and the month loads
     * both ask for it), which a tap closes.
     */
    @Test
    public void theTabsShowTheDiscoverTipOnceUntilTapped() throws Exception {
        // as in a new process, which has shown no tip yet
        ReflectionHelpers.setStaticField(TipsBubbleHelper.class, "sTipsBubbleHelper", null);
        startMain();
        List<View> tips = tipWindows();
        assertEquals(1, tips.size());
        ((View) tips.get(0).getParent()).performClick();
        settle();
        assertEquals(0, tipWindows().size());
    }

    /**
     * Tapping a thumbnail opens the photo viewer over the tab, on that photo, with its head in the
     * bar and without the tabs; back closes it and its head, and shows the tabs again.
     */
    @Test
    public void tappingAPhotoOpensItInTheViewer() throws Exception {
        GalleryMain main = startMain();
        AbsAlbumFragment photos = photosTab(main);
        View albumsTab = main.findViewById(R.id.id_tag_tab_albums);
        assertTrue(albumsTab.isShown());
        photos(main).get(1).performClick();
        settle();
        assertFalse(albumsTab.isShown());

        AbsPhotoBrowser viewer = photos.mCurrentPhotoBrowser;
        assertNotNull(viewer);
        assertTrue(viewer.isWorking());
        assertTrue(viewer.getPhotoBrowserRoot().isShown());
        MediaItem shown = ((PhotoDataAdapter) viewer.getTileAdapter()).getCurrentMediaItem();
        assertEquals("IMG_1.jpg", new File(shown.getFilePath()).getName());
        assertNotNull(main.getActionBar().getCustomView());

        // back on the tab, the bar no longer holds the viewer's head
        main.onBackPressed();
        settle();
        assertFalse(viewer.isWorking());
        assertNull(main.getActionBar().getCustomView());
        assertTrue(albumsTab.isShown());
    }

    /**
     * A hand-off asked for while a photo is open in the viewer gets that photo.
     */
    @Test
    public void aHandOffGetsThePhotoOpenInTheViewer() throws Exception {
        GalleryMain main = startMain();
        AbsAlbumFragment photos = photosTab(main);
        photos(main).get(1).performClick();
        settle();

        List<Uri> handed = new ArrayList<>();
        HandOffHelper.getInstance().processSelectedImageItems((uris, response, infos) -> handed.addAll(uris));
        MediaItem shown = ((PhotoDataAdapter) photos.mCurrentPhotoBrowser.getTileAdapter()).getCurrentMediaItem();
        assertEquals(Collections.singletonList(shown.getContentUri().get()), handed);
    }

    private static View cell(View name) {
        View cell = name;
        while (cell.getId() != R.id.gallery_statelist_view) {
            cell = (View) cell.getParent();
        }
        return cell;
    }

    private static View namedCell(View root, String name) {
        for (View text : find(root, R.id.text_album_name, new ArrayList<>())) {
            if (name.contentEquals(((TextView) text).getText())) {
                return cell(text);
            }
        }
        return null;
    }

    /**
     * The Albums tab shows no cell without a name. The photos' album is one of the other albums:
     * the "Other albums" entry opens their list, which shows it with its count, and tapping it
     * opens the album screen on that album, whose grid shows a square cell a photo.
     */
    @Test
    public void albumsTabOpensTheAlbumFromOtherAlbums() throws Exception {
        GalleryMain main = startMain();
        main.findViewById(R.id.id_tag_tab_albums).performClick();
        settle();
        Fragment albums = main.getSupportFragmentManager().findFragmentByTag("gallery_main_tab_1");
        assertTrue(String.valueOf(albums), albums instanceof ListAlbumSetFragment);
        for (View name : find(albums.getView(), R.id.text_album_name, new ArrayList<>())) {
            assertTrue("a cell without a name", ((TextView) name).getText().length() > 0);
        }
        // the cover of all photos is the newest photo
        View cover = namedCell(albums.getView(), "All photos").findViewById(R.id.album_cover_image);
        assertEquals("IMG_0.jpg", ((ImageRequest) cover.getTag(R.id.id_tag_image_request)).getSourceFile().getName());
        namedCell(albums.getView(), "Other albums").performClick();
        Intent others = shadowOf(main).getNextStartedActivity();
        assertEquals(ListAlbumShareActivity.class.getName(), others.getComponent().getClassName());
        ListAlbumShareActivity list = Robolectric.buildActivity(ListAlbumShareActivity.class, others).setup().get();
        settle();
        View camera = namedCell(list.getWindow().getDecorView(), "Camera");
        assertNotNull(camera);
        assertEquals(String.valueOf(PHOTOS), ((TextView) camera.findViewById(R.id.text_album_count)).getText());

        camera.performClick();
        Intent album = shadowOf(list).getNextStartedActivity();
        assertEquals(SlotAlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals("Camera", album.getStringExtra("album-name"));
        SlotAlbumActivity screen = Robolectric.buildActivity(SlotAlbumActivity.class, album).setup().get();
        settle();
        List<View> cells = find(screen.getWindow().getDecorView(), R.id.iv_thumbnail, new ArrayList<>());
        assertEquals(PHOTOS, cells.size());
        assertEquals(cells.get(0).getWidth(), cells.get(0).getHeight());
    }

    /**
     * An album opened from the Albums tab (the Camera, among its other albums) offers Change cover,
     * and its viewer Set as album cover, which makes the photo the album's cover in the list.
     */
    @Test
    public void anAlbumOpenedFromTheAlbumsTabTakesAPhotoAsItsCover() throws Exception {
        GalleryMain main = startMain();
        main.findViewById(R.id.id_tag_tab_albums).performClick();
        settle();
        namedCell(main.getSupportFragmentManager().findFragmentByTag("gallery_main_tab_1").getView(),
                "Other albums").performClick();
        ActivityController<ListAlbumShareActivity> others = Robolectric.buildActivity(ListAlbumShareActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListAlbumShareActivity list = others.get();
        settle();
        namedCell(list.getWindow().getDecorView(), "Camera").performClick();
        others.pause().stop();
        SlotAlbumActivity screen = Robolectric.buildActivity(SlotAlbumActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        settle();
        assertNotNull(shadowOf(screen).getOptionsMenu().findItem(Action.CHANGE_ALBUM_COVER.id));
        find(screen.getWindow().getDecorView(), R.id.iv_thumbnail, new ArrayList<>()).get(2).performClick();
        settle();
        MenuItem setCover = shadowOf(screen).getOptionsMenu().findItem(Action.SET_AS_ALBUM_COVER.id);
        assertNotNull(setCover);
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, setCover);
        settle();
        assertEquals("Album cover changed", ShadowToast.getTextOfLatestToast());
        // back in the list
        screen.finish();
        others.restart().start().resume();
        settle();
        View cover = namedCell(list.getWindow().getDecorView(), "Camera").findViewById(R.id.album_cover_image);
        assertEquals("IMG_2.jpg", ((ImageRequest) cover.getTag(R.id.id_tag_image_request)).getSourceFile().getName());
    }

    /**
     * Block, in an album opened from the other albums, asks and then takes the album out of their
     * list: the reopened list shows the Camera but no longer the blocked album, and its divider's
     * link opens the blocked albums, where the album shows whole; Unblock there puts it back.
     */
    @Test
    public void anAlbumBlockedFromItsScreenLeavesTheOtherAlbumsTillItIsUnblocked() throws Exception {
        // the media store's folder is the phone's storage, as from the start
        ShadowEnvironment.setExternalStorageDirectory(mFolder.getRoot().toPath());
        Object storage = ReflectionHelpers.getField(GalleryStorageManager.getInstance(), "mInnerStorage");
        ReflectionHelpers.setField(GalleryStorageManager.getInstance(), "mInnerStorage",
                ReflectionHelpers.callStaticMethod(GalleryStorageManager.class, "createDefaultInnerStorage"));
        File holiday = mFolder.newFolder("Pictures", "Holiday");
        TestGallery.jpeg(new File(holiday, "IMG_H.jpg"));
        TestGallery.mount(mFolder.getRoot(), PHOTOS + 1);
        GalleryMain main = startMain();
        main.findViewById(R.id.id_tag_tab_albums).performClick();
        settle();
        namedCell(main.getSupportFragmentManager().findFragmentByTag("gallery_main_tab_1").getView(),
                "Other albums").performClick();
        Intent others = shadowOf(main).getNextStartedActivity();
        ListAlbumShareActivity list = Robolectric.buildActivity(ListAlbumShareActivity.class, others).setup().get();
        settle();
        namedCell(list.getWindow().getDecorView(), "Holiday").performClick();
        SlotAlbumActivity screen = Robolectric.buildActivity(SlotAlbumActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        settle();
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                shadowOf(screen).getOptionsMenu().findItem(Action.PULL_BACK.id));
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(screen.isFinishing());
        TestGallery.waitUntil(() -> TestGallery.onWorker(() -> GalleryMediaUtils.query("media_type = ?",
                new String[] {"1"}, null)).size() == PHOTOS);
        // the album's sets and their change notes, which may be an earlier test's, are made again
        String common = GallerySource.encodeGalleryAlbumSet("/gallery/album/entity/common/*", 1);
        Path.fromString(common + "/" + GalleryUtils.getBucketId("/Pictures/Holiday")).clearObject();
        Path.fromString(common).clearObject();
        Path.fromString("/gallery/album/all/sortable/other").clearObject();
        ActivityController<ListAlbumShareActivity> reopened =
                Robolectric.buildActivity(ListAlbumShareActivity.class, others).setup();
        list = reopened.get();
        settle();
        assertNotNull(namedCell(list.getWindow().getDecorView(), "Camera"));
        assertNull(namedCell(list.getWindow().getDecorView(), "Holiday"));

        TextView link = list.findViewById(R.id.tv_content_action);
        assertTrue(link.isShown());
        link.performClick();
        reopened.pause().stop();
        ListAlbumPullBlackActivity blocked = Robolectric.buildActivity(ListAlbumPullBlackActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        settle();
        View name = blocked.findViewById(R.id.album_name);
        assertEquals("Holiday", ((TextView) name).getText().toString());
        assertTrue(name.getWidth() > 0);
        View row = (View) blocked.findViewById(R.id.album_cover).getParent().getParent();
        View unblock = blocked.findViewById(R.id.button);
        assertTrue(unblock.getRight() <= row.getWidth() - row.getPaddingEnd());
        unblock.performClick();
        settle();
        TestGallery.waitUntil(() -> TestGallery.onWorker(() -> GalleryMediaUtils.query("media_type = ?",
                new String[] {"1"}, null)).size() == PHOTOS + 1);
        ReflectionHelpers.setField(GalleryStorageManager.getInstance(), "mInnerStorage", storage);
        blocked.finish();
        reopened.restart().start().resume();
        settle();
        assertNotNull(namedCell(list.getWindow().getDecorView(), "Holiday"));
    }

    /**
     * New album on the Albums tab asks for a name, then for the photos to put in it: the two picked
     * are put into the album's folder, which opens.
     */
    @Test
    public void aNewAlbumTakesThePickedPhotos() throws Exception {
        GalleryMain main = startMain();
        main.findViewById(R.id.id_tag_tab_albums).performClick();
        settle();
        ((ListAlbumSetFragment) main.getSupportFragmentManager().findFragmentByTag("gallery_main_tab_1"))
                .onActionItemClicked(Action.CREATE);
        settle();
        AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) name.findViewById(android.R.id.custom)).getChildAt(0)).setText("Trip");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent pick = shadowOf(main).getNextStartedActivity();
        BaseSelectActivity picker = Robolectric.buildActivity(BaseSelectActivity.class, pick).setup().get();
        settle();
        List<View> cells = find(picker.getWindow().getDecorView(), R.id.iv_thumbnail, new ArrayList<>());
        cells.get(0).performClick();
        cells.get(1).performClick();
        picker.findViewById(R.id.rank_select_apply_text).performClick();
        settle();
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();

        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        assertEquals(Arrays.asList("IMG_0.jpg", "IMG_1.jpg"), Arrays.stream(trip.list()).sorted().collect(Collectors.toList()));
        assertEquals(SlotAlbumActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Change cover in an album opened with the cover flag (as the Albums tab opens it) shows its
     * photos in the cover picker; the third, tapped and confirmed in its preview, is the album's
     * cover, and the picker closes back to the album.
     */
    @Test
    public void aPhotoPickedThroughChangeCoverIsTheAlbumsCover() throws Exception {
        String camera = cameraPath();
        Intent open = new Intent(mApplication, SlotAlbumActivity.class).putExtra("media-path", camera)
                .putExtra("change_album_cover_for_album_list", true);
        SlotAlbumActivity album = Robolectric.buildActivity(SlotAlbumActivity.class, open).setup().get();
        settle();
        ((AbsAlbumFragment) album.mContent).onActionItemClicked(Action.CHANGE_ALBUM_COVER);
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        AlbumCoverPickerActivity picker = Robolectric.buildActivity(AlbumCoverPickerActivity.class, pick.intent)
                .setup().get();
        settle();
        View third = find(picker.getWindow().getDecorView(), R.id.iv_thumbnail, new ArrayList<>()).get(2);
        String picked = ((ImageRequest) third.getTag(R.id.id_tag_image_request)).getSourceFile().getName();
        third.performClick();
        settle();
        picker.findViewById(R.id.head_actionmode_right_action).performClick();
        settle();
        assertTrue(picker.isFinishing());
        shadowOf(album).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        assertEquals("Album cover changed", ShadowToast.getTextOfLatestToast());
        // the cover that the Albums tab shows for the album
        MediaSet set = album.getDataManager().getMediaSet(camera).orElse(null);
        assertEquals(picked, new File(TestGallery.onWorker(() -> set.getCoverMediaItem().get().getFilePath())).getName());
    }

    /**
     * The viewer's Slideshow plays the photos in the slideshow screen, from the photo shown.
     */
    @Test
    public void theViewersSlideshowPlaysThePhotos() throws Exception {
        GalleryMain main = startMain();
        AbsAlbumFragment photos = photosTab(main);
        photos(main).get(1).performClick();
        settle();
        photos.mCurrentPhotoBrowser.onActionItemClicked(Action.SLIDESHOW);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SlideshowActivity.class.getName(), started.getComponent().getClassName());

        SlideshowActivity slideshow = Robolectric.buildActivity(SlideshowActivity.class, started).setup().get();
        settle();
        View shown = ((ViewGroup) slideshow.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(ReflectionHelpers.getField(((ViewGroup) shown).getChildAt(0), "mCurrentBitmap"));
    }

    /**
     * Rotate left in the viewer turns the photo that the open viewer shows.
     */
    @Test
    public void rotateLeftInTheViewerTurnsThePhotoShown() throws Exception {
        GalleryMain main = startMain();
        AbsAlbumFragment photos = photosTab(main);
        photos(main).get(1).performClick();
        settle();
        photos.mCurrentPhotoBrowser.onActionItemClicked(Action.ROTATE_LEFT);
        settle();
        List<Integer> turns = find(main.getWindow().getDecorView(), View.NO_ID, new ArrayList<>()).stream()
                .filter(view -> view instanceof PhotoBrowseView)
                .map(view -> ((PhotoBrowseView) view).getCurrentMixRotation()).collect(Collectors.toList());
        assertTrue(String.valueOf(turns), turns.contains(270));
    }

    /**
     * A photo deleted from the viewer (the confirmation asks for the one item) goes to Recently
     * deleted, the Albums tab's last entry, which opens the recycle bin; recovering it there puts it
     * back on the Photos tab.
     */
    @Test
    public void aPhotoDeletedFromTheViewerIsRecoveredFromRecentlyDeleted() throws Exception {
        GalleryMain main = startMain();
        AbsAlbumFragment photos = photosTab(main);
        photos(main).get(1).performClick();
        settle();
        photos.mCurrentPhotoBrowser.onActionItemClicked(Action.DEL);
        settle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The item will be moved to Recently deleted and deleted for good after 30 days.",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        main.onBackPressed();
        settle();
        recoverFromRecentlyDeleted(main, 1);
    }

    /**
     * Lets the app's time run with the Photos tab's grid laid out after each of the main thread's
     * tasks, as a display's frames may come between any two of them.
     */
    private static void settleFrameByFrame(View grid) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            // a task that posts itself again (an animation's frame) ends the frame, as on a display
            for (int task = 0; task < 200 && !looper.isIdle(); task++) {
                looper.runOneTask();
                grid.forceLayout();
                grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
                grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
            }
        }
    }

    /**
     * After a change in the viewer that takes a day away (its only photo deleted) and back, the
     * Photos tab shows each photo left in its day, however its frames fall.
     */
    @Test
    public void afterAChangeInTheViewerThePhotosTabShowsEachPhotoInItsDay() throws Exception {
        GalleryMain main = startMain();
        View grid = photosTab(main).getRecyclerView().get();
        photos(main).get(1).performClick();
        settle();
        photosTab(main).mCurrentPhotoBrowser.onActionItemClicked(Action.DEL);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleFrameByFrame(grid);
        main.onBackPressed();
        settleFrameByFrame(grid);

        assertEquals(PHOTOS - 1, find(grid, R.id.time_bucket_header_title, new ArrayList<>()).size());
        List<String> shown = new ArrayList<>();
        for (View photo : photos(main)) {
            shown.add(((ImageRequest) photo.getTag(R.id.id_tag_image_request)).getSourceFile().getName());
        }
        assertEquals(Arrays.asList("IMG_0.jpg", "IMG_2.jpg"), shown);
    }

    /**
     * Two photos selected on the Photos tab and deleted from its menu move to Recently deleted, as
     * the confirmation says, and are recovered from there.
     */
    @Test
    public void photosDeletedInSelectionModeAreRecoveredFromRecentlyDeleted() throws Exception {
        GalleryMain main = startMain();
        photosTab(main).getSelectionManager().enterSelectionMode();
        photos(main).get(0).performClick();
        photos(main).get(1).performClick();
        settle();
        photosTab(main).onActionItemClicked(Action.DEL);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        recoverFromRecentlyDeleted(main, 2);
    }

    /**
     * Recently deleted, the Albums tab's last entry, holds the deleted photos and opens the recycle
     * bin, where recovering them all puts them back.
     */
    private void recoverFromRecentlyDeleted(GalleryMain main, int deleted) throws Exception {
        main.findViewById(R.id.id_tag_tab_albums).performClick();
        settle();
        View recycle = namedCell(main.getSupportFragmentManager().findFragmentByTag("gallery_main_tab_1").getView(),
                "Recently deleted");
        assertEquals(String.valueOf(deleted), ((TextView) recycle.findViewById(R.id.text_album_count)).getText());
        recycle.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(RecycleAlbumActivity.class.getName(), started.getComponent().getClassName());

        RecycleAlbumActivity bin = Robolectric.buildActivity(RecycleAlbumActivity.class, started).setup().get();
        settle();
        RecycleAlbumHost host = (RecycleAlbumHost) bin.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        List<View> cells = find(bin.getWindow().getDecorView(), R.id.iv_thumbnail, new ArrayList<>());
        assertEquals(deleted, cells.size());
        host.getSelectionManager().enterSelectionMode();
        host.getSelectionManager().selectAll();
        host.onActionItemClicked(Action.RECYCLE_RECOVERY);
        settle();
        assertEquals(0, mWorker.submit(() -> GalleryMediaUtils.query(
                RecycleUtils.RECYCLE_INCLUDE_ALL_WHERE_CLAUSE, null, null)).get().size());
        assertEquals(PHOTOS, mWorker.submit(() -> GalleryMediaUtils.query(
                RecycleUtils.RECYCLE_EXCLUDE_WHERE_CLAUSE, null, null)).get().size());
    }

    /**
     * Taps the action and draws it as the display draws the next frame: the mark's animation
     * starts on the frame that shows it.
     */
    private static void tapAndDraw(View action) throws InterruptedException {
        action.performClick();
        action.draw(new Canvas(Bitmap.createBitmap(action.getWidth(), action.getHeight(), Bitmap.Config.ARGB_8888)));
        settle();
    }

    private int favourites() throws Exception {
        return mWorker.submit(() -> GalleryMediaUtils.query("is_hw_favorite = ?", new String[] {"1"}, null))
                .get().size();
    }

    /**
     * "Add to favorites" in the viewer puts the photo in Favourites once its mark's animation ends;
     * "Remove from favorites" takes it out when the viewer is left.
     */
    @Test
    public void aPhotoFavouritedInTheViewerIsInFavouritesUntilUnfavourited() throws Exception {
        GalleryMain main = startMain();
        photos(main).get(1).performClick();
        settle();
        tapAndDraw(main.findViewById(Action.ACTION_ID_NOT_MYFAVORITE));
        assertEquals(1, favourites());
        tapAndDraw(main.findViewById(Action.ACTION_ID_MYFAVORITE));
        main.onBackPressed();
        TestGallery.waitUntil(() -> favourites() == 0);
        assertEquals(0, favourites());
    }

    /**
     * Another app's GET_CONTENT for an image opens the picker's grid on the photos; a tap on one
     * shows it, and OK hands its uri back to that app.
     */
    @Test
    public void aGetContentPickReturnsTheTappedPhoto() throws Exception {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        assertEquals(ThirdSelectSlotAlbumActivity.class.getName(),
                mApplication.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        intent.setClass(mApplication, ThirdSelectSlotAlbumActivity.class);
        ThirdSelectSlotAlbumActivity picker = Robolectric.buildActivity(ThirdSelectSlotAlbumActivity.class, intent)
                .setup().get();
        settle();
        List<View> cells = find(picker.getWindow().getDecorView(), R.id.iv_thumbnail, new ArrayList<>());
        assertEquals(PHOTOS, cells.size());
        cells.get(1).performClick();
        settle();
        picker.findViewById(R.id.head_actionmode_right_action).performClick();
        settle();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<Uri> uris = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("select-item-list");
        assertEquals(1, uris.size());
        try (Cursor cursor = mApplication.getContentResolver().query(uris.get(0),
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("IMG_1.jpg", new File(cursor.getString(0)).getName());
        }
    }

    /**
     * Adds the screenshots' album of the phone's storage with a photo, as the media sync writes it:
     * a folder with a localised name keeps that name with a leading dot.
     */
    private void addScreenshotsAlbum() throws Exception {
        int screenshots = GalleryUtils.getBucketId("/Pictures/Screenshots");
        ContentValues album = new ContentValues();
        album.put("albumId", "album-screenshots");
        album.put("albumName", ".Screenshots");
        album.put("relativeBucketId", String.valueOf(screenshots));
        album.put("lPath", "/Pictures/Screenshots");
        TestGallery.onWorker(() -> mApplication.getContentResolver().insert(GalleryAlbum.URI, album));
        AlbumScreensTest.addPhoto("shot.jpg", "album-screenshots", "relative_bucket_id", screenshots);
    }

    /**
     * The Camera album's path, as the album list opens it.
     */
    private String cameraPath() {
        return GallerySource.encodeGalleryAlbumSet("/gallery/album/entity/common/*", 1) + "/"
                + GalleryUtils.getBucketId(PhotoShareDataUtils.getRelativePath(mFolder.getRoot() + "/DCIM/Camera/IMG_0.jpg"));
    }

    /**
     * Renaming an album to the name of another, the screenshots', says the name is in use and
     * renames nothing.
     */
    @Test
    public void renamingAnAlbumToANameInUseRenamesNothing() throws Exception {
        addScreenshotsAlbum();
        GalleryMain main = startMain();
        main.findViewById(R.id.id_tag_tab_albums).performClick();
        settle();
        ListAlbumSetFragment albums = (ListAlbumSetFragment) main.getSupportFragmentManager()
                .findFragmentByTag("gallery_main_tab_1");
        String camera = cameraPath();
        albums.mSelectionManager.enterSelectionMode();
        albums.mSelectionManager.toggle(Path.fromString(camera));
        // as Rename does for the selected album (in the other albums here)
        albums.mListAlbumSetDialog.getCreateAlbumDialog().show("Camera", R.string.rename, false);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) rename.findViewById(android.R.id.custom)).getChildAt(0)).setText("Screenshots");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("An album with this name already exists.", ShadowToast.getTextOfLatestToast());
        assertEquals(PHOTOS, new File(mFolder.getRoot(), "DCIM/Camera").list().length);
        assertFalse(new File(mFolder.getRoot(), "DCIM/Screenshots").exists());
    }

    /**
     * Share, on the Albums tab, hands the share chooser every photo of the selected album.
     */
    @Test
    public void sharingAnAlbumSharesItsPhotos() throws Exception {
        GalleryMain main = startMain();
        main.findViewById(R.id.id_tag_tab_albums).performClick();
        settle();
        ListAlbumSetFragment albums = (ListAlbumSetFragment) main.getSupportFragmentManager()
                .findFragmentByTag("gallery_main_tab_1");
        albums.mSelectionManager.enterSelectionMode();
        albums.mSelectionManager.toggle(Path.fromString(cameraPath()));
        albums.onActionItemClicked(Action.SHARE);
        settle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(PHOTOS, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    /**
     * Delete, on the Albums tab, confirmed, moves every photo of the selected album to Recently
     * deleted, which the tab then shows, and from which they are recovered.
     */
    @Test
    public void deletingAnAlbumMovesItsPhotosToRecentlyDeleted() throws Exception {
        GalleryMain main = startMain();
        main.findViewById(R.id.id_tag_tab_albums).performClick();
        settle();
        ListAlbumSetFragment albums = (ListAlbumSetFragment) main.getSupportFragmentManager()
                .findFragmentByTag("gallery_main_tab_1");
        albums.mSelectionManager.enterSelectionMode();
        albums.mSelectionManager.toggle(Path.fromString(cameraPath()));
        albums.onActionItemClicked(Action.DEL);
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, new File(mFolder.getRoot(), "DCIM/Camera").list().length);
        recoverFromRecentlyDeleted(main, PHOTOS);
    }

    /**
     * Move, from the viewer's overflow, takes the photo into the album picked in the paste list:
     * the file is in that album's folder, and the Photos tab shows its days as before.
     */
    @Test
    public void aPhotoMovedFromTheViewerIsInTheOtherAlbumsFolder() throws Exception {
        addScreenshotsAlbum();
        GalleryMain main = startMain();
        AbsAlbumFragment photos = photosTab(main);
        int days = find(photos.getRecyclerView().get(), R.id.time_bucket_header_title, new ArrayList<>()).size();
        photos(main).get(1).performClick();
        settle();
        photos.mCurrentPhotoBrowser.onActionItemClicked(Action.MOVE);
        Intent paste = shadowOf(main).getNextStartedActivity();
        PasteActivity list = Robolectric.buildActivity(PasteActivity.class, paste).setup().get();
        settle();
        namedCell(list.getWindow().getDecorView(), "Screenshots").performClick();
        shadowOf(main).receiveResult(paste, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        settle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots/IMG_1.jpg").exists());
        main.onBackPressed();
        settle();
        assertEquals(days, find(photosTab(main).getRecyclerView().get(), R.id.time_bucket_header_title,
                new ArrayList<>()).size());
    }

    /**
     * Rename, from the viewer's overflow, renames the photo's file in its folder, and the viewer
     * shows the photo under its new name.
     */
    @Test
    public void aPhotoRenamedInTheViewerTakesTheNewName() throws Exception {
        GalleryMain main = startMain();
        AbsAlbumFragment photos = photosTab(main);
        photos(main).get(1).performClick();
        settle();
        photos.mCurrentPhotoBrowser.onActionItemClicked(Action.RENAME);
        settle();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) rename.findViewById(android.R.id.custom)).getChildAt(0)).setText("Beach");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(new File(mFolder.getRoot(), "DCIM/Camera/Beach.jpg").exists());
        MediaItem shown = ((PhotoDataAdapter) photos.mCurrentPhotoBrowser.getTileAdapter()).getCurrentMediaItem();
        assertEquals("Beach.jpg", new File(shown.getFilePath()).getName());
    }

    /**
     * Move, from a selection in an album's grid, takes the photo into the album picked in the paste
     * list.
     */
    @Test
    public void aPhotoMovedFromAnAlbumsSelectionIsInTheOtherAlbumsFolder() throws Exception {
        addScreenshotsAlbum();
        Intent open = new Intent(mApplication, SlotAlbumActivity.class).putExtra("media-path", cameraPath());
        SlotAlbumActivity album = Robolectric.buildActivity(SlotAlbumActivity.class, open).setup().get();
        settle();
        // a long press on the second photo
        ((SlotAlbumHost) album.mContent).processTvSelectClick(1);
        settle();
        ((AbsAlbumFragment) album.mContent).onActionItemClicked(Action.MOVE);
        ShadowActivity.IntentForResult paste = shadowOf(album).getNextStartedActivityForResult();
        PasteActivity list = Robolectric.buildActivity(PasteActivity.class, paste.intent).setup().get();
        settle();
        namedCell(list.getWindow().getDecorView(), "Screenshots").performClick();
        shadowOf(album).receiveResult(paste.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        settle();
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots").list().length);
        assertEquals(PHOTOS - 1, new File(mFolder.getRoot(), "DCIM/Camera").list().length);
    }

    /**
     * Select all, in an album's selection, checks every photo and turns into Deselect all.
     */
    @Test
    public void selectAllInAnAlbumTurnsIntoDeselectAll() throws Exception {
        Intent open = new Intent(mApplication, SlotAlbumActivity.class).putExtra("media-path", cameraPath());
        SlotAlbumActivity album = Robolectric.buildActivity(SlotAlbumActivity.class, open).setup().get();
        settle();
        ((SlotAlbumHost) album.mContent).processTvSelectClick(1);
        settle();
        album.findViewById(Action.ACTION_ID_ALL).performClick();
        settle();
        assertEquals(PHOTOS, ((AbsAlbumFragment) album.mContent).getSelectionManager().getSelectedCount());
        assertNull(album.findViewById(Action.ACTION_ID_ALL));
        assertTrue(album.findViewById(Action.ACTION_ID_DEALL).isShown());
    }

    /**
     * Show date, in an album's More, shows its photos by day.
     */
    @Test
    public void showDateInAnAlbumShowsItsPhotosByDay() throws Exception {
        Intent open = new Intent(mApplication, SlotAlbumActivity.class).putExtra("media-path", cameraPath());
        SlotAlbumActivity album = Robolectric.buildActivity(SlotAlbumActivity.class, open).setup().get();
        settle();
        album.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
                shadowOf(album).getOptionsMenu().findItem(Action.GRID_SHOW_DATE.id));
        settle();
        assertEquals(PHOTOS, find(album.getWindow().getDecorView(), R.id.time_bucket_header_title, new ArrayList<>())
                .stream().filter(View::isShown).count());
    }
}
