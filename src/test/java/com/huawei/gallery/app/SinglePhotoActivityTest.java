package com.huawei.gallery.app;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static com.android.gallery3d.app.TestGallery.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ActionMenuView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.android.gallery3d.app.TestGallery;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.image.LocalImage;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.ActionBarStateBase;
import com.huawei.gallery.util.UIUtils;
import com.huawei.gallery.view.app.singlephoto.NormalPhotoMenuOperationStrategy;
import com.huawei.gallery.view.app.singlephoto.PhotoDataAdapter;
import com.huawei.photos.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The viewer of one item that another app hands over: a photo of the media store shows among the
 * photos of its album, with its details and a head that holds its date; without an item it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class SinglePhotoActivityTest {
    private static final double[] PARIS = {48.8566, 2.3522};

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @After
    public void tearDown() throws InterruptedException {
        TestGallery.stopMediaSync();
    }

    @Test
    public void withoutAnItemItCloses() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
        Intent intent = new Intent(Intent.ACTION_VIEW).setClass(application, SinglePhotoActivity.class);
        SinglePhotoActivity activity = Robolectric.buildActivity(SinglePhotoActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }

    /**
     * Three photos of one folder in the media store (the store's stand-in indexes the folder), the
     * second taken in Paris; gives the media store URI of the second.
     */
    static Uri addPhotos(TemporaryFolder folder) throws Exception {
        File camera = folder.newFolder("DCIM", "Camera");
        for (int i = 0; i < 3; i++) {
            TestGallery.jpeg(new File(camera, "IMG_" + i + ".jpg"));
        }
        ExifInterface exif = new ExifInterface(new File(camera, "IMG_1.jpg").getPath());
        exif.setLatLong(PARIS[0], PARIS[1]);
        exif.saveAttributes();
        TestGallery.serveMediaStore(folder.getRoot());
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(AbstractGalleryActivity.getMediaPermissions());
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idOf("IMG_1.jpg"));
    }

    /**
     * The media store id of the photo of that name.
     */
    private static long idOf(String name) throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, "_display_name = ?",
                    new String[] {name}, null)) {
                cursor.moveToFirst();
                return cursor.getLong(0);
            }
        });
    }

    static void settle() throws InterruptedException {
        TestGallery.settle(30);
    }

    private SinglePhotoActivity view(Uri uri) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClass(RuntimeEnvironment.getApplication(),
                SinglePhotoActivity.class);
        SinglePhotoActivity activity = Robolectric.buildActivity(SinglePhotoActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * A photo's media store URI opens the viewer on that photo, among the photos of its album, with
     * its place, which the map of its info (a swipe up) shows.
     */
    @Test
    public void aMediaStorePhotoShowsAmongItsAlbum() throws Exception {
        SinglePhotoActivity activity = view(addPhotos(mFolder));
        assertTrue(activity.mPhotoBrowser.isActive());
        PhotoDataAdapter pages = (PhotoDataAdapter) activity.mPhotoBrowser.getTileAdapter();
        MediaItem shown = activity.mPhotoBrowser.getCurrentPhoto();
        assertEquals("IMG_1.jpg", new File(shown.getFilePath()).getName());
        assertEquals(3, pages.getSize());
        double[] place = new double[2];
        shown.getLatLong(place);
        assertArrayEquals(PARIS, place, 1e-4);
    }

    /**
     * Another app's photo shows the viewer's tip once: the browser that the screen starts resumes
     * itself, and the screen's resume leaves it.
     */
    @Test
    public void anotherAppsPhotoShowsTheTipOnce() throws Exception {
        view(addPhotos(mFolder));
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
                .filter(dialog -> dialog.findViewById(R.id.photomore_help_tips_title) != null).count());
    }

    /**
     * The details of a media store photo give its dimensions and size; its date is in the head.
     */
    @Test
    public void theDetailsOfAMediaStorePhoto() throws Exception {
        SinglePhotoActivity activity = view(addPhotos(mFolder));
        activity.findViewById(R.id.head_actionmode_right_action).performClick();
        settle();
        assertEquals("64x48", ((TextView) activity.findViewById(R.id.detail_resolution)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.detail_size)).getText().toString().endsWith("B"));
        assertTrue(((TextView) activity.findViewById(R.id.head_detail_time)).getText().length() > 0);
    }

    /**
     * The head shows the photo's date and time; its actions are in the bottom bar.
     */
    @Test
    public void theHeadShowsTheDateWithTheActionsBelow() throws Exception {
        SinglePhotoActivity activity = view(addPhotos(mFolder));
        assertTrue(activity.findViewById(R.id.head_detail_time).getWidth() > 0);
        View bottom = activity.getWindow().getDecorView().findViewById(UIUtils.getAndroidId(activity, "split_action_bar"));
        ActionMenuView actions = (ActionMenuView) ((android.view.ViewGroup) bottom).getChildAt(0);
        assertTrue(actions.getChildCount() > 0);
        assertTrue(bottom.getTop() > activity.findViewById(R.id.photo_browse_root).getTop());
    }

    /**
     * A local photo's favorite entry is read on a pool thread and set on the main thread, for the
     * photo shown last: the result for a photo left before it came does not apply.
     */
    @Test
    public void theFavoriteEntryFollowsTheLastPhotoOnTheMainThread() throws Exception {
        SinglePhotoActivity activity = view(addPhotos(mFolder));
        List<Thread> threads = new CopyOnWriteArrayList<>();
        List<Integer> entries = new CopyOnWriteArrayList<>();
        ActionBarStateBase state = new ActionBarStateBase() {
            @Override
            public int getMode() {
                return 0;
            }

            @Override
            protected void showHeadView() {
            }

            @Override
            public void changeAction(int oldActionId, int newActionId) {
                if (oldActionId == Action.ACTION_ID_MYFAVORITE || oldActionId == Action.ACTION_ID_NOT_MYFAVORITE) {
                    threads.add(Thread.currentThread());
                    entries.add(newActionId);
                }
            }
        };
        MediaItem shown = activity.mPhotoBrowser.getCurrentPhoto();
        Path leftPath = shown.getPath().getParent().getChild(idOf("IMG_0.jpg"));
        MediaItem left = onWorker(() -> (MediaItem) activity.getDataManager().getMediaObject(leftPath).orElse(null));
        assertTrue(shown instanceof LocalImage && left instanceof LocalImage);
        NormalPhotoMenuOperationStrategy strategy = new NormalPhotoMenuOperationStrategy(activity);
        strategy.updateMenuOperations(state, left, Collections.singletonMap(left.getPath(), Action.MYFAVORITE));
        strategy.updateMenuOperations(state, shown, Collections.<Path, Action>emptyMap());
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !entries.isEmpty();
        });
        settle();
        assertEquals(List.of(Action.ACTION_ID_NOT_MYFAVORITE), entries);
        assertEquals(List.of(Looper.getMainLooper().getThread()), threads);
    }
}
