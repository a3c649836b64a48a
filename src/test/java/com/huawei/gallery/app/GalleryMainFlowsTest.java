package com.huawei.gallery.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.providers.media.MediaProvider;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.gallery.media.MediaSyncerService;
import com.huawei.gallery.service.MediaMountReceiver;
import com.huawei.gallery.service.MediaMountService;
import com.huawei.photos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The main flows from the start: the storage is mounted, the media store's photos are synced into the
 * gallery, and the main screen shows them on the Photos tab, opens one in the photo viewer, and lists
 * their album on the Albums tab, which opens the album.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryMainFlowsTest {
    private static final long WAIT_MS = 20000;
    private static final int PHOTOS = 3;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private Application mApplication;

    @Before
    public void setUp() throws Exception {
        System.setProperty(MediaProvider.SETTING_MEDIA_DIR, mFolder.getRoot().getPath());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        mApplication = RuntimeEnvironment.getApplication();
        SharePreferenceUtils.putBoolean(mApplication, "user-welcome-page-record", "key-show-welcome-page", false);
        shadowOf(mApplication).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
        File camera = mFolder.newFolder("DCIM", "Camera");
        long now = System.currentTimeMillis();
        for (int i = 0; i < PHOTOS; i++) {
            File photo = new File(camera, "IMG_" + i + ".jpg");
            ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            assertTrue(photo.setLastModified(now - i * 3 * 24 * 3600 * 1000L));
        }
        mApplication.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(mFolder.getRoot()))
                .setClass(mApplication, MediaMountReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + WAIT_MS;
        while (mWorker.submit(() -> GalleryMediaUtils.query("media_type = ?", new String[] {"1"}, null).size()).get() < PHOTOS
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    @After
    public void tearDown() {
        MediaMountService.getInstance().stopAsyncService();
        MediaSyncerService.getInstance().stopAsyncService();
        mWorker.shutdownNow();
        System.clearProperty(MediaProvider.SETTING_MEDIA_DIR);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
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

    @Test
    public void photosTabShowsTheSyncedPhotosByDay() throws Exception {
        GalleryMain main = startMain();
        View days = photosTab(main).getRecyclerView().orElse(null);
        assertEquals(PHOTOS, find(days, R.id.time_bucket_header_title, new ArrayList<>()).size());
        List<View> thumbnails = photos(main);
        assertEquals(PHOTOS, thumbnails.size());
        for (View view : thumbnails) {
            com.facebook.drawee.view.SimpleDraweeView d = (com.facebook.drawee.view.SimpleDraweeView) view;
            System.out.println("DRAWEE attached=" + d.isAttachedToWindow() + " shown=" + d.isShown() + " dvis=" + (d.getDrawable() == null ? null : d.getDrawable().isVisible()) + " alpha=" + d.getAlpha() + " hasImage=" + d.getHierarchy().hasImage() + " ctrl=" + d.getController().hashCode() + " top=" + d.getTopLevelDrawable() + " " + d.getDrawable());
        }
    }

    @Test
    public void tappingAPhotoOpensItInTheViewer() throws Exception {
        GalleryMain main = startMain();
        AbsAlbumFragment photos = photosTab(main);
        photos(main).get(1).performClick();
        settle();
        assertNotNull(photos.mCurrentPhotoBrowser);
        assertTrue(photos.mCurrentPhotoBrowser.isWorking());
        System.out.println("index " + photos.mCurrentPhotoBrowser.getCurrentIndex());
    }

    @Test
    public void albumsTabListsTheAlbumsAndOpensOne() throws Exception {
        GalleryMain main = startMain();
        main.findViewById(R.id.id_tag_tab_albums).performClick();
        settle();
        Fragment albums = main.getSupportFragmentManager().findFragmentByTag("gallery_main_tab_1");
        assertTrue(String.valueOf(albums), albums instanceof ListAlbumSetFragment);
        View camera = null;
        for (View name : find(albums.getView(), R.id.text_album_name, new ArrayList<>())) {
            System.out.println("ALBUM " + ((android.widget.TextView) name).getText());
            if ("Camera".contentEquals(((android.widget.TextView) name).getText())) {
                camera = (View) name.getParent();
            }
        }
        assertNotNull(camera);
        assertEquals("3", ((android.widget.TextView) camera.findViewById(R.id.text_album_count)).getText().toString());
        while (camera.getId() != R.id.gallery_statelist_view) {
            camera = (View) camera.getParent();
        }
        camera.performClick();
        Intent album = shadowOf(main).getNextStartedActivity();
        assertNotNull(album);
        System.out.println("ALBUMINTENT " + album + " " + album.getExtras());
        SlotAlbumActivity screen = Robolectric.buildActivity(SlotAlbumActivity.class, album).setup().get();
        settle();
        System.out.println("SCREEN " + screen.mContent);
    }
}
