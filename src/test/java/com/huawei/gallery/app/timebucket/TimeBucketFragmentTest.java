/*
 * Drives the photos tab end to end: rows are inserted into the gallery media provider, the main
 * activity is started under Robolectric, and the tab's day groups, adapter rows, selection, delete
 * flow and options menu are checked. Each case inserts its photos first, then starts the tab, then
 * waits for the loaders through settle or settleUntilDays before it reads state. The activity
 * controller is kept in a field so that the shared before-and-after method can tear down the last
 * screen and drop cached row objects between cases.
 */
package com.huawei.gallery.app.timebucket;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.gallery3d.app.TestGallery;
import com.android.gallery3d.data.Path;
import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.ConstantUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.actionbar.Action;
import com.huawei.gallery.app.GalleryMain;
import com.huawei.gallery.app.timebucket.normal.TimeBucketViewHolder;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.photos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The photos tab: the gallery's photos grouped by day in the main screen's first tab, loaded
 * through the time bucket data loaders.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeBucketFragmentTest {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private Application mApplication;
    /**
     * Set by startPhotosTab and kept so dropRowObjects can take the activity through its lifecycle
     * to destroy.
     */
    private ActivityController<GalleryMain> mMain;

    /**
     * After a case its main screen is closed first, so that its loaders stop and hold no row
     * objects of its database into the next case.
     */
    @Before
    @After
    public void dropRowObjects() {
        // Null before the first case starts a screen; the steps go pause, stop, destroy in the
        // order the lifecycle needs.
        if (mMain != null) {
            mMain.pause().stop().destroy();
        }
        mApplication = RuntimeEnvironment.getApplication();
        // The cached objects of item paths 1 to 5 and of both time-bucket source paths are
        // cleared, so a case does not find objects that an earlier case left behind.
        for (int id = 1; id <= 5; id++) {
            Path.fromString("/gallery/image/item/" + id).clearObject();
        }
        Path.fromString(ConstantUtils.TIMEBUCKET_SOURCE_DATA_PATH).clearObject();
        Path.fromString(ConstantUtils.TIMEBUCKET_MONTH_SOURCE_DATA_PATH).clearObject();
    }

    /**
     * Returns the last path segment of the inserted row's URI, which the cases use to build the
     * photo's path for selection.
     */
    private String addPhoto(String name, long taken) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", "/storage/emulated/0/DCIM/Camera/" + name);
        values.put("_display_name", name);
        values.put("mime_type", "image/jpeg");
        values.put("media_type", 1);
        values.put("_size", 4096L);
        // The id is the taken time modulo 100,000, so it always fits an int; for example a time
        // ending in 12345 gives 12345.
        values.put("local_media_id", (int) (taken % 100000));
        values.put("datetaken", taken);
        values.put("showDateToken", taken);
        values.put("albumId", "album-1");
        values.put("bucket_id", 11);
        values.put("relative_bucket_id", "11");
        return onWorker(() -> mApplication.getContentResolver().insert(GalleryMedia.URI, values)).getLastPathSegment();
    }

    private TimeBucketFragment startPhotosTab() throws Exception {
        SharePreferenceUtils.putBoolean(mApplication, "user-welcome-page-record", "key-show-welcome-page", false);
        shadowOf(mApplication).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
        // setup() takes the activity through create, start and resume, so its fragments exist
        // before the lookup below.
        mMain = Robolectric.buildActivity(GalleryMain.class, new Intent(mApplication, GalleryMain.class)).setup();
        GalleryMain main = mMain.get();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("gallery_main_tab_0");
        // The failure message is the found fragment as text, so a null or an unexpected fragment
        // type shows up in the report.
        assertTrue(String.valueOf(tab), tab instanceof TimeBucketFragment);
        return (TimeBucketFragment) tab;
    }

    /**
     * Only the hour is set, so the minutes and seconds of now are kept. Starting at noon keeps
     * whole-day steps back, and the extra second in one case, well inside their calendar day.
     */
    private static long noonToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        return calendar.getTimeInMillis();
    }

    private static void settle() throws InterruptedException {
        TestGallery.settle(30);
        // The main looper is drained afterwards so that results posted by the background work are
        // also delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As settle, then on until the time line shows this many days (its loaders may take longer on
     * a busy machine), for at most 20 seconds more.
     */
    private static void settleUntilDays(TimeBucketFragment photos, int days) throws InterruptedException {
        settle();
        // Each extra round calls settle(1) and stops as soon as the group count matches; 200
        // rounds is the upper bound.
        for (int i = 0; i < 200 && photos.getGroupDatas().size() != days; i++) {
            TestGallery.settle(1);
        }
    }

    @Test
    public void photosTabShowsThePhotosByDay() throws Exception {
        long now = noonToday();
        addPhoto("a.jpg", now);
        // Three days back and one second apart, b and c fall on the same day, so there are two
        // groups: today with one photo and that day with two.
        addPhoto("b.jpg", now - 3 * DAY);
        addPhoto("c.jpg", now - 3 * DAY - 1000);
        TimeBucketFragment photos = startPhotosTab();
        settle();

        RecyclerView days = photos.getRecyclerView().orElse(null);
        assertNotNull(days);
        // two day groups: the head rows, then each group's title and its photos
        assertEquals(2, photos.getGroupDatas().size());
        // Two head rows, two titles and three photo items: 2 + 2 + 3 = 7.
        assertEquals(2 + 2 + 3, days.getAdapter().getItemCount());
    }

    /**
     * Pinching the day view in switches to the month view, which groups the photos by month.
     */
    @Test
    public void pinchingTheDaysShowsTheMonths() throws Exception {
        long now = noonToday();
        addPhoto("a.jpg", now);
        // Forty days is more than the longest month, so the two photos always fall in different
        // months.
        addPhoto("b.jpg", now - 40 * DAY);
        TimeBucketFragment photos = startPhotosTab();
        settle();
        TimelineViewModel timeline = new ViewModelProvider(photos.requireActivity()).get(TimelineViewModel.class);
        assertEquals(TimeBucketPageViewMode.DAY, timeline.getMode());

        // Pinch begins at a scale below 1, and ending at 0.5 completes the zoom out from days to
        // months.
        timeline.scaleBegin(new HashMap<>(Map.of("scale", 0.8f)));
        timeline.scaleEnd(0.5f);
        settle();

        assertEquals(TimeBucketPageViewMode.MONTH, timeline.getMode());
        assertEquals(2, photos.mMonthAdapter.getGroupDataList().size());
        // The day grid stays in the layout but is hidden while the month adapter shows the groups.
        assertEquals(View.INVISIBLE, photos.getRecyclerView().get().getVisibility());
    }

    /**
     * A photo selected in the photos tab and deleted from its menu leaves the time line.
     */
    @Test
    public void deletingASelectedPhotoTakesItOffTheTimeline() throws Exception {
        long now = noonToday();
        addPhoto("a.jpg", now);
        String gone = addPhoto("b.jpg", now - 3 * DAY);
        TimeBucketFragment photos = startPhotosTab();
        // Both days must be loaded before the selection, or the selected path could not match a
        // row yet.
        settleUntilDays(photos, 2);
        photos.getSelectionManager().enterSelectionMode();
        photos.getSelectionManager().toggle(Path.fromString("/gallery/image/item/" + gone));
        settle();

        photos.onActionItemClicked(Action.DEL);
        settle();
        // The delete action opens a confirmation dialog, and pressing its positive button carries
        // out the delete.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleUntilDays(photos, 1);

        assertEquals(1, photos.getGroupDatas().size());
        // Only today's group is left, holding photo a.
        assertEquals(1, photos.getGroupDatas().get(0).getCount());
    }

    /**
     * Select all, with one photo selected, checks every photo on screen, not only that one.
     */
    @Test
    public void selectAllChecksEveryPhotoOnScreen() throws Exception {
        long now = noonToday();
        String first = addPhoto("a.jpg", now);
        addPhoto("b.jpg", now - 3 * DAY);
        TimeBucketFragment photos = startPhotosTab();
        settleUntilDays(photos, 2);
        photos.getSelectionManager().enterSelectionMode();
        photos.getSelectionManager().toggle(Path.fromString("/gallery/image/item/" + first));
        settle();

        photos.onActionItemClicked(Action.ALL);
        settle();

        RecyclerView days = photos.getRecyclerView().get();
        int checked = 0;
        // Only the attached children are looked at; the instanceof check skips title and head
        // rows, so 2 means both photos are checked.
        for (int i = 0; i < days.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = days.getChildViewHolder(days.getChildAt(i));
            if (holder instanceof TimeBucketViewHolder && ((TimeBucketViewHolder) holder).isSelected()) {
                checked++;
            }
        }
        assertEquals(2, checked);
    }

    /**
     * The Photos tab builds its bar once its day loader is there: the overflow holds Settings.
     */
    @Test
    public void photosTabOverflowHoldsSettings() throws Exception {
        addPhoto("a.jpg", noonToday());
        TimeBucketFragment photos = startPhotosTab();
        settle();
        // The options menu is read from the shadow activity, so it is the menu the activity
        // actually built.
        Menu menu = shadowOf(photos.getActivity()).getOptionsMenu();
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle());
        }
        // On failure the message lists all titles that were found.
        assertTrue(titles.toString(), titles.contains(mApplication.getString(R.string.action_settings)));
    }
}
