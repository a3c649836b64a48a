/*
 * Runs the collage flow end to end under Robolectric on a gallery set up by TestGallery. setUp
 * writes two solid-colour JPEGs into a temporary folder and mounts it. The helpers read gallery
 * ids back on a worker thread and pump the main looper while they poll. Each test builds the next
 * activity from the intent the previous screen recorded. The first test goes from the Photos tab
 * through the picker to the collage screen. The second starts the collage screen directly, saves,
 * opens the viewer and rescans to find the saved file.
 */
package com.huawei.photos.feature.collages;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.android.gallery3d.app.TestGallery;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.util.ConstantUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.gallery.app.SinglePhotoActivity;
import com.huawei.gallery.app.timebucket.TimeBucketFragment;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.media.GalleryMediaUtils;
import com.huawei.photos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * A collage is made of photos chosen from the Photos tab's menu (the Collages split is installed):
 * the collage screen lays the photos out, and saving writes the collage, tells so, and adds it to
 * the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class CollagesActivityTest {
    /**
     * Upper bound, in milliseconds, of the final wait for the saved collage to show up in a query.
     */
    private static final long WAIT_MS = 20000;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Application mApplication;

    /**
     * Polls up to 250 times. Each round advances the main looper's clock by 20 ms and sleeps 20 ms
     * of real time so background threads can move, about 5 s in all. On timeout it returns quietly
     * and leaves the failure to the caller's assert. The closing idle runs tasks already due.
     * waitFor(() -> false) is used as a pause of the full length.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> photos(String where) throws Exception {
        List<String> paths = new ArrayList<>();
        // The query runs off the main thread through onWorker. Each row's _id becomes a gallery
        // item path, so id 7 gives /gallery/image/item/7.
        for (GalleryMedia media : onWorker(() -> GalleryMediaUtils.query(where, null, "_id"))) {
            paths.add("/gallery/image/item/" + media.getValues().getAsInteger("_id"));
        }
        return paths;
    }

    /**
     * Two photos of the media store (the stand-in indexes the test's folder) are synced into the
     * gallery, as at boot.
     */
    @Before
    public void setUp() throws Exception {
        // Clears the object held for the time-bucket source path before the gallery is readied for
        // this test.
        Path.fromString(ConstantUtils.TIMEBUCKET_SOURCE_DATA_PATH).clearObject();
        TestGallery.serveMediaStore(mFolder.getRoot());
        // The media store is served from the temporary folder before the user is made ready. The
        // photos are written only afterwards and then mounted.
        mApplication = TestGallery.userReady();
        File camera = mFolder.newFolder("DCIM", "Camera");
        int[] colors = {Color.RED.getRGB(), Color.BLUE.getRGB()};
        for (int i = 0; i < colors.length; i++) {
            // Each image is 300 by 200 pixels of one colour, red for IMG_0 and blue for IMG_1, so
            // the two files differ.
            BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 200; y++) {
                    image.setRGB(x, y, colors[i]);
                }
            }
            ImageIO.write(image, "jpg", new File(camera, "IMG_" + i + ".jpg"));
        }
        // Called with 2 once both files exist; the later mount() passes 0 instead.
        TestGallery.mount(mFolder.getRoot(), 2);
    }

    @After
    public void tearDown() throws InterruptedException {
        TestGallery.stopMediaSync();
    }

    private void mount() throws Exception {
        // Rescans the same folder, so the gallery takes in files added since setUp, here the saved
        // collage.
        TestGallery.mount(mFolder.getRoot(), 0);
    }

    /**
     * The Photos tab's menu offers a collage: its picker shows the photos and takes the chosen ones,
     * and Apply opens the collage screen on them.
     */
    @Test
    public void photosTabMenuMakesACollageOfChosenPhotos() throws Exception {
        // media_type = 1 selects image rows, which here are the two photos from setUp.
        List<String> chosen = photos("media_type = 1");
        GalleryMain main = Robolectric.buildActivity(GalleryMain.class, new Intent(mApplication, GalleryMain.class))
                .setup().get();
        // A full-length pause lets the main screen and its tabs finish loading before the Photos
        // tab is looked up by tag.
        waitFor(() -> false);
        TimeBucketFragment photosTab = (TimeBucketFragment) main.getSupportFragmentManager()
                .findFragmentByTag("gallery_main_tab_0");
        // Robolectric records the started picker rather than running it, so the intent is taken
        // back and built into an activity by hand.
        photosTab.onActionItemClicked(Action.CREATE_COLLAGES);
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectMaterialActivity.class.getName(), picker.getComponent().getClassName());

        SelectMaterialActivity material = Robolectric.buildActivity(SelectMaterialActivity.class, picker).setup().get();
        View grid = material.findViewById(R.id.albumpicker);
        // Thumbnails load asynchronously. Counting views with the thumbnail id across the whole
        // tree shows when every chosen photo is on screen.
        waitFor(() -> thumbnails(grid) == chosen.size());
        assertEquals(chosen.size(), thumbnails(grid));
        SelectPhotoFragment photoPicker = (SelectPhotoFragment) material.getSupportFragmentManager()
                .findFragmentByTag(SelectMaterialActivity.class.getSimpleName());
        for (String path : chosen) {
            // Photos are selected through the fragment's selection manager with the same paths the
            // query gave, not by taps on the grid.
            photoPicker.getSelectionManager().toggle(Path.fromString(path));
        }
        waitFor(() -> false);
        material.findViewById(R.id.jigsaw_apply_material).performClick();
        // Apply may start the collage screen later, so the test waits until an intent has been
        // recorded.
        waitFor(() -> shadowOf(material).peekNextStartedActivity() != null);

        Intent collage = shadowOf(material).getNextStartedActivity();
        assertEquals(CollagesActivity.class.getName(), collage.getComponent().getClassName());
        // The chosen paths travel in the select-item-list extra, whose size must equal the number
        // chosen.
        assertEquals(chosen.size(), collage.getStringArrayListExtra("select-item-list").size());
    }

    private static String headTime(SinglePhotoActivity viewer) {
        TextView time = viewer.findViewById(R.id.head_detail_time);
        // Returns an empty string while the head's time view is absent, so waitFor can poll before
        // the viewer is laid out.
        return time == null ? "" : time.getText().toString();
    }

    private static int thumbnails(View view) {
        // Counts the view itself when it carries the thumbnail id, then recurses into its
        // children; a view that is not a group adds nothing more.
        int count = view.getId() == R.id.iv_thumbnail ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += thumbnails(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    /**
     * Two chosen photos are laid out as the collage's pieces; saving writes the collage, the toast
     * says so, the viewer shows the collage with its date and time in the head, and the collage
     * joins the gallery's photos.
     */
    @Test
    public void savesACollageOfTheChosenPhotos() throws Exception {
        Intent intent = new Intent(mApplication, CollagesActivity.class)
                .putStringArrayListExtra("select-item-list", new ArrayList<>(photos("media_type = 1")));
        CollagesActivity activity = Robolectric.buildActivity(CollagesActivity.class, intent).setup().get();
        CollagesViewModel viewModel = new ViewModelProvider(activity).get(CollagesViewModel.class);
        // Piece bitmaps are filled in the background; a size of two means each chosen photo has
        // become a piece.
        waitFor(() -> viewModel.getPieceBitmaps().size() == 2);
        assertEquals(2, viewModel.getPieceBitmaps().size());

        activity.onActionItemClicked(Action.SAVE);
        // String.valueOf turns a null toast text into "null", so polling before any toast exists
        // fails the match instead of throwing.
        waitFor(() -> "Collage saved".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Collage saved", ShadowToast.getTextOfLatestToast());
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        SinglePhotoActivity viewer = Robolectric.buildActivity(SinglePhotoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> headTime(viewer).length() > 0);
        assertNotEquals("", headTime(viewer));
        // the media store has the collage; the gallery takes it in with its next sync, as at a start
        mount();
        // Polls every 100 ms for up to WAIT_MS, idling the main looper each round, until a row
        // whose name starts with Collage_ appears. Exactly one such row must then exist.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (photos("_display_name LIKE 'Collage_%'").isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(1, photos("_display_name LIKE 'Collage_%'").size());
    }
}
