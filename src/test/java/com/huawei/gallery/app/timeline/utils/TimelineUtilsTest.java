/*
 * Tests the time line helpers on their own: the date keys that decide which photos share a group
 * in the day, month and year views, the group heights worked out from a spec and a given content
 * width, and the year and month slot counts on an unfolded large foldable in landscape. The
 * foldable case forces device state through reflection and clears the spec singletons both before
 * and after, so that the specs are rebuilt under that state and the later cases get defaults.
 */
package com.huawei.gallery.app.timeline.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.util.SparseIntArray;

import com.android.gallery3d.data.TimeBucketPageViewMode;
import com.android.gallery3d.util.FoldDisplayModeManager;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.app.timeline.view.MonthSlotSpec;
import com.huawei.gallery.app.timeline.view.RecyclerViewDelegate;
import com.huawei.gallery.app.timeline.view.TimelineSpec;
import com.huawei.gallery.app.timeline.view.YearSlotSpec;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.app.timebucket.normal.TimeBucketTitle;
import com.huawei.photos.R;
import com.huawei.util.ProductShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The time line's groups: which photos share a group in each view, and how tall a group is.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineUtilsTest {
    /**
     * Calendar months are zero-based, so the Calendar constants are used for them; noon keeps
     * every date well inside its day.
     */
    private static long time(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, 12, 0, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void photosShareAGroupByDayMonthOrYear() {
        // March 1 and March 20 differ by day but share a month; March 20 and July 20 differ by
        // month; March 1 and July 20 share the year 2023.
        long first = time(2023, Calendar.MARCH, 1);
        long second = time(2023, Calendar.MARCH, 20);
        long third = time(2023, Calendar.JULY, 20);
        assertNotEquals(TimelineUtils.getDateKey(first, TimeBucketPageViewMode.DAY),
                TimelineUtils.getDateKey(second, TimeBucketPageViewMode.DAY));
        assertEquals(TimelineUtils.getDateKey(first, TimeBucketPageViewMode.MONTH),
                TimelineUtils.getDateKey(second, TimeBucketPageViewMode.MONTH));
        assertNotEquals(TimelineUtils.getDateKey(second, TimeBucketPageViewMode.MONTH),
                TimelineUtils.getDateKey(third, TimeBucketPageViewMode.MONTH));
        assertEquals(TimelineUtils.getDateKey(first, TimeBucketPageViewMode.YEAR),
                TimelineUtils.getDateKey(third, TimeBucketPageViewMode.YEAR));
    }

    @Test
    public void aGroupIsItsTitleAndItsRowsOfSquareSlots() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimelineSpec spec = TimelineUtils.getSpecByMode(activity, TimeBucketPageViewMode.DAY);
        int columns = spec.getSlotCount(activity);
        int gap = spec.getSlotGap();
        AbsGroupData oneRow = new AbsGroupData();
        oneRow.setCount(1);
        AbsGroupData threeRows = new AbsGroupData();
        // With 2 * columns + 1 photos there are two full rows and a third row holding one photo.
        threeRows.setCount(2 * columns + 1);
        // Widths of columns slots of 100 px plus the gaps between them, so each slot comes out
        // exactly 100 px; with 4 columns and a gap of 2 that is 400 + 6 = 406.
        int width = 100 * columns + (columns - 1) * gap;
        SparseIntArray heights = TimelineUtils.calculateGroupHeights(activity,
                Arrays.asList(oneRow, null, threeRows), spec, new RecyclerViewDelegate() {
                    @Override
                    public int getContentWidth() {
                        return width;
                    }

                    @Override
                    public int getViewHeight() {
                        return 0;
                    }
                });

        int title = TimeBucketTitle.getInstance().getTitleHeight(GalleryUtils.getTitleLayoutId());
        // Square slots are 100 px tall, so a single photo gives one title plus one 100 px row.
        assertEquals(title + 100, heights.get(0));
        assertEquals(0, heights.get(1));
        // Three rows with two gaps between them: title + 300 + 2 * gap.
        assertEquals(title + 3 * 100 + 2 * gap, heights.get(2));
    }

    /**
     * An unfolded foldable in landscape shows the year and month views' unfolded landscape counts in
     * a row.
     */
    @Test
    @Config(qualifiers = "w900dp-h600dp-land")
    public void theUnfoldedYearAndMonthViewsTakeTheirLandscapeCountsInLandscape() {
        // The large-foldable check is marked as done and true, and the display mode is set to 1,
        // so the specs take their unfolded layout without reading the device.
        ReflectionHelpers.setStaticField(ProductShape.class, "sHasCheckedLargeFoldable", true);
        ReflectionHelpers.setStaticField(ProductShape.class, "sIsLargeFoldable", true);
        ReflectionHelpers.setField(FoldDisplayModeManager.getInstance(), "mDisplayMode", 1);
        // Both spec singletons are dropped so they are rebuilt under the forced state, not reused
        // from an earlier case.
        ReflectionHelpers.setStaticField(YearSlotSpec.class, "sInstance", null);
        ReflectionHelpers.setStaticField(MonthSlotSpec.class, "sInstance", null);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TimelineSpec spec = TimelineUtils.getSpecByMode(activity, TimeBucketPageViewMode.YEAR);

            assertEquals(activity.getResources().getInteger(R.integer.timeline_album_unfold_land_slot_count_year),
                    spec.getSlotCount(activity));
            assertEquals(activity.getResources().getInteger(R.integer.timeline_album_unfold_land_slot_count_month),
                    TimelineUtils.getSpecByMode(activity, TimeBucketPageViewMode.MONTH).getSlotCount(activity));
        } finally {
            ReflectionHelpers.setStaticField(ProductShape.class, "sHasCheckedLargeFoldable", false);
            ReflectionHelpers.setStaticField(ProductShape.class, "sIsLargeFoldable", false);
            ReflectionHelpers.setField(FoldDisplayModeManager.getInstance(), "mDisplayMode", 0);
            ReflectionHelpers.setStaticField(YearSlotSpec.class, "sInstance", null);
            ReflectionHelpers.setStaticField(MonthSlotSpec.class, "sInstance", null);
        }
    }
}
