/*
 * Exercises burst handling in the photo browser's plugin layer under Robolectric. setUp writes
 * four small JPEGs into a temporary Camera folder, three named as one burst and one plain photo.
 * It inserts matching media rows with ids from 101, each with the burst type BurstUtils derives
 * from its name, loads item 101 (the cover) and attaches a PhotoFragmentPluginManager to a bare
 * FrameLayout. The host records each request code passed to onLeavePluginMode. openBurst presses
 * the extra button for the cover and gathers the burst's check boxes; the tests tick some, run the
 * save or GIF action and wait for the leave callback that ends the background job.
 */
package com.huawei.gallery.burst;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static com.android.gallery3d.app.TestGallery.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.actionbar.GalleryActionBar;
import com.huawei.gallery.app.plugin.PhotoExtraButton;
import com.huawei.gallery.app.plugin.PhotoFragmentPluginManager;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.photorectify.PhotoRectifyActivity;
import com.huawei.gallery.util.BurstUtils;
import com.huawei.photos.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * On a burst's cover the photo browser's extra button lays out the burst's photos; the ticked
 * ones are kept as photos of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class BurstPhotoManagerTest {
    /**
     * TemporaryFolder gives each test a fresh directory, so file counts start from the four photos
     * written in setUp.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private File mDir;
    private MediaItem mCover;
    private PhotoRectifyActivity mActivity;
    private FrameLayout mRoot;
    private PhotoFragmentPluginManager mManager;
    /**
     * Filled by the host's onLeavePluginMode; its size counts how often the burst view was left.
     */
    private final List<Integer> mLeaves = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        mDir = mFolder.newFolder("Camera");
        String[] names = {"A_BURST001_COVER.JPG", "A_BURST002.JPG", "A_BURST003.JPG", "B.JPG"};
        // Ids of their own, as the data manager keeps the items of other tests by id.
        long id = 101;
        for (String name : names) {
            File photo = new File(mDir, name);
            try (OutputStream out = new FileOutputStream(photo)) {
                // An 8 by 8 bitmap compressed as JPEG gives each file real image data for the
                // actions that decode it.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues values = new ContentValues();
            values.put("_id", id++);
            values.put("_data", photo.getPath());
            values.put("_display_name", name);
            values.put("bucket_id", 7);
            values.put("media_type", 1);
            values.put("_size", 100);
            // The burst type comes from the file name, so the three A_BURST files form one burst
            // and B.JPG stays a plain photo.
            values.put("is_hw_burst", BurstUtils.getBurstType(name));
            onWorker(() -> application.getContentResolver().insert(GalleryMedia.URI, values));
        }
        mActivity = Robolectric.buildActivity(PhotoRectifyActivity.class, new Intent()).create().get();
        // Path objects keep their media object across tests; clearing the cover's path makes the
        // data manager build it again from this test's row.
        Path.fromString("/gallery/image/item/101").clearObject();
        mCover = (MediaItem) mActivity.getDataManager().getMediaObject("/gallery/image/item/101")
                .orElse(null);
        mRoot = new FrameLayout(mActivity);
        mManager = new PhotoFragmentPluginManager();
        // The host returns no action bar, so the only effect the tests observe is the request code
        // recorded on leave.
        mManager.init(mRoot, mActivity, new PhotoFragmentPluginManager.PluginHost() {
            @Override
            public GalleryActionBar getGalleryActionBar() {
                return null;
            }

            @Override
            public void onLeavePluginMode(int requestCode, Intent data) {
                mLeaves.add(requestCode);
            }
        }, null);
    }

    private List<CheckBox> openBurst() {
        PhotoExtraButton button = new PhotoExtraButton(mActivity);
        button.setId(R.id.plugin_button);
        // updatePhotoExtraButton has to accept the cover before onEventsHappens opens the burst
        // view inside mRoot.
        assertTrue(mManager.updatePhotoExtraButton(button, mCover));
        assertTrue(mManager.onEventsHappens(mCover, button));
        List<CheckBox> checks = new ArrayList<>();
        // Check boxes are found by walking the whole tree under mRoot, so their list order follows
        // the view order.
        collectChecks(mRoot, checks);
        return checks;
    }

    @Test
    public void chosenBurstPhotoIsKeptAsAPhotoOfItsOwn() throws Exception {
        List<CheckBox> checks = openBurst();
        // Three boxes, one per burst photo; B.JPG is not part of the burst.
        assertEquals(3, checks.size());
        checks.get(1).setChecked(true);
        assertTrue(mManager.onInterceptActionItemClick(Action.SAVE_BURST));
        waitForLeave();

        // Saving the ticked second photo adds one file, A_1.JPG, taking the folder from four files
        // to five. The burst view is removed from mRoot and the plugin is left once.
        assertTrue(new File(mDir, "A_1.JPG").exists());
        assertEquals(5, mDir.list().length);
        assertEquals(0, mRoot.getChildCount());
        assertEquals(1, mLeaves.size());
    }

    @Test
    public void chosenBurstPhotosMakeOneGifAndNoneChosenStaysInTheBurst() throws Exception {
        List<CheckBox> checks = openBurst();
        // With nothing ticked the GIF action writes no file and the burst view stays open, as the
        // count of 4 files and the one child of mRoot show.
        assertTrue(mManager.onInterceptActionItemClick(Action.TOGIF));
        assertEquals(4, mDir.list().length);
        assertEquals(1, mRoot.getChildCount());
        checks.get(0).setChecked(true);
        checks.get(2).setChecked(true);
        assertTrue(mManager.onInterceptActionItemClick(Action.TOGIF));
        waitForLeave();
        // Two ticked photos give exactly one GIF named with the A_ prefix; once the burst is left,
        // back is no longer handled by the manager.
        assertEquals(1, mDir.list((dir, name) -> name.startsWith("A_") && name.endsWith(".gif")).length);
        assertTrue(mLeaves.size() == 1 && !mManager.onBackPressed());
    }

    @Test
    public void burstListsItsOwnPhotosInOrderOrReversedWithTheirSize() {
        BurstPhotoSet burst = BurstPhotoManager.createBurstSet(mActivity, mCover);
        assertEquals(3, burst.getMediaItemCount());
        // Three burst photos with a _size of 100 each sum to 300.
        assertEquals(300, burst.getBurstSize());
        assertEquals("A_BURST001_COVER.JPG", burst.getMediaItem(0, 3).get(0).getDisplayName());
        burst.setOrderClauseReverse(true);
        // Reversing the order clause puts the last burst photo first.
        assertEquals("A_BURST003.JPG", burst.getMediaItem(0, 3).get(0).getDisplayName());
    }

    /**
     * The action runs off the main thread; the burst is left once it is done.
     */
    private void waitForLeave() throws Exception {
        // Idles the main looper on each poll so posted callbacks, onLeavePluginMode among them,
        // run while waitUntil repeats.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !mLeaves.isEmpty();
        });
    }

    /**
     * Depth-first walk that collects CheckBoxes; the children of a CheckBox are not searched.
     */
    private static void collectChecks(View view, List<CheckBox> checks) {
        if (view instanceof CheckBox) {
            checks.add((CheckBox) view);
        } else if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                collectChecks(((ViewGroup) view).getChildAt(index), checks);
            }
        }
    }
}
