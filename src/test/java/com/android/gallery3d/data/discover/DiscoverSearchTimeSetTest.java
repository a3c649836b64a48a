package com.android.gallery3d.data.discover;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.feature.search.SearchDateTimeUtils;
import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.photos.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The search-by-time suggestions: one album for the latest holiday with photos, then last week,
 * last month, this year and last year. The photos are dated relative to today, each on the latest
 * day that falls in its category, so the test holds on any date.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverSearchTimeSetTest {
    private final GalleryApp mApp = (GalleryApp) RuntimeEnvironment.getApplication();

    /**
     * Paths keep their objects for the whole process, and the set keeps the application that made
     * it: the set is dropped before and after the test, and the hidden albums' clause, which an
     * earlier test's albums may have left, is read again.
     */
    @Before
    @After
    public void dropTheSet() {
        Path.fromString("/gallery/album/time").clearObject();
        GalleryAlbum.invalidateExcludeHiddenWhereClause();
    }

    /** 0 for a holiday, 1 to 4 for last week, last month, this year and last year, -1 for none. */
    private static int category(long time, String dayMode) {
        if (SearchDateTimeUtils.getHolidayCode(time, time) != 0) {
            return 0;
        }
        if (SearchDateTimeUtils.isLastWeek(dayMode)) {
            return 1;
        }
        if (SearchDateTimeUtils.isLastMonth(dayMode)) {
            return 2;
        }
        if (SearchDateTimeUtils.isThisYear(dayMode)) {
            return 3;
        }
        return SearchDateTimeUtils.isLastYear(dayMode) ? 4 : -1;
    }

    @Test
    public void photosAreGroupedIntoHolidayAndPeriodAlbums() throws Exception {
        Context context = mApp.getAndroidContext();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 12);
        long[] latest = new long[5];
        long[] earlier = new long[5];
        for (int back = 0; back < 800; back++, day.add(Calendar.DAY_OF_MONTH, -1)) {
            long time = day.getTimeInMillis();
            int category = category(time, format.format(day.getTime()));
            if (category >= 0 && latest[category] == 0) {
                latest[category] = time;
            } else if (category > 0 && earlier[category] == 0) {
                earlier[category] = time;
            }
        }
        int[] names = {0, R.string.search_suggestion_timeitem_lastweek, R.string.search_suggestion_timeitem_lastmonth,
                R.string.search_suggestion_timeitem_thisyear, R.string.search_suggestion_timeitem_lastyear};
        List<String> expected = new ArrayList<>();
        for (int category = 0; category < latest.length; category++) {
            long time = latest[category];
            if (time == 0) {
                continue;
            }
            int holiday = SearchDateTimeUtils.getHolidayCode(time, time);
            expected.add(category == 0 ? SearchDateTimeUtils.getSingleHoliday(holiday, context).trim()
                    : context.getString(names[category]));
            addPhoto("IMG_" + category + ".jpg", time);
            // an earlier day of the same period makes no album of its own
            if (earlier[category] != 0) {
                addPhoto("IMG_" + category + "_earlier.jpg", earlier[category]);
            }
        }

        MediaSet set = onWorker(() -> mApp.getDataManager().getMediaSet("/gallery/album/time").orElse(null));
        onWorker(set::reload);
        for (int i = 0; i < 200 && set.isLoading(); i++) {
            Thread.sleep(50);
        }
        onWorker(set::reload);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < set.getSubMediaSetCount(); i++) {
            shown.add(set.getSubMediaSet(i).get().getName());
        }
        assertEquals(expected, shown);
    }

    /**
     * A period holds its first and last day: the first and last day of last month, and New Year's
     * Day and New Year's Eve of this year.
     */
    @Test
    public void periodsHoldTheirFirstAndLastDays() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, -1);
        day.set(Calendar.DAY_OF_MONTH, 1);
        assertTrue(SearchDateTimeUtils.isLastMonth(format.format(day.getTime())));
        day.set(Calendar.DAY_OF_MONTH, day.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertTrue(SearchDateTimeUtils.isLastMonth(format.format(day.getTime())));
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertTrue(SearchDateTimeUtils.isThisYear(year + "0101"));
        assertTrue(SearchDateTimeUtils.isThisYear(year + "1231"));
    }

    private void addPhoto(String name, long taken) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", "/storage/emulated/0/DCIM/Camera/" + name);
        values.put("_display_name", name);
        values.put("mime_type", "image/jpeg");
        values.put("media_type", 1);
        values.put("datetaken", taken);
        values.put("showDateToken", taken);
        values.put("local_media_id", name.hashCode() & 0xffff);
        values.put("bucket_id", 11);
        values.put("relative_bucket_id", "11");
        onWorker(() -> mApp.getContentResolver().insert(GalleryMedia.URI, values));
    }
}
