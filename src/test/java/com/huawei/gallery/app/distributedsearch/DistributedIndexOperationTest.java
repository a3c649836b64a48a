/*
 * Checks that photo rows written to the gallery's media table reach the distributed search index
 * and come back out grouped, first as year suggestions and then as a day album read in pages. Each
 * test registers the search service package, inserts rows, and then runs the connect, the wait and
 * the index update in that order. connectedOperation returns only after onConnect has run. The
 * wait and updateIndex then run on the same single worker thread that did the inserts, and
 * tearDown disconnects the shared helper after every test.
 */
package com.huawei.gallery.app.distributedsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageInfo;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.data.DistributedSearchTimeBucketAlbum;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.Path;
import com.huawei.gallery.app.distributedsearch.model.RealTimeDistributeTagLoader;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SuggestTagData;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.TagSearchHistory;
import com.huawei.gallery.data.AbsGroupData;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.nb.searchmanager.client.SearchClientUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Distributed search: the gallery's items are written into the devices' shared search index, and
 * the suggestions of a search are grouped from it.
 */
@RunWith(RobolectricTestRunner.class)
public class DistributedIndexOperationTest {
    /**
     * Builds a capture time at a fixed midday in the given year, in the local time zone.
     * Calendar.set with six fields leaves the millisecond field as getInstance found it, so two
     * calls can differ by under a second while the year stays fixed.
     */
    private static long taken(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, Calendar.JUNE, 1, 12, 0, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * An operation whose connect, started as the search service starts it, has gone through:
     * initIndexStructure connects on a thread of its own, and wait() holds no one until that
     * thread has marked the connect as pending.
     */
    private static DistributedIndexOperation connectedOperation(Application app) throws InterruptedException {
        // The latch is counted down only after super.onConnect returns. A countDown happens-before
        // the matching await returns, so whatever onConnect set is visible to the caller once the
        // await succeeds.
        CountDownLatch connected = new CountDownLatch(1);
        DistributedIndexOperation operation = new DistributedIndexOperation(app) {
            @Override
            public void onConnect() {
                super.onConnect();
                connected.countDown();
            }
        };
        operation.initIndexStructure();
        // await returns false on timeout, so a connect that never arrives fails the test after ten
        // seconds instead of hanging it.
        assertTrue(connected.await(10, TimeUnit.SECONDS));
        return operation;
    }

    @After
    public void tearDown() {
        // The helper is reached through getInstance, so disconnecting here keeps a connection made
        // in one test from carrying into the next.
        DistributedSearchHelper.getInstance().disconnect();
    }

    @Test
    public void indexedItemsAreSuggestedByYear() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo service = new PackageInfo();
        // Registers the search service package with version code 1 in Robolectric's package
        // manager, so a lookup of that package finds it installed.
        service.packageName = SearchClientUtils.SEARCH_SERVICE_PACKAGE;
        service.setLongVersionCode(1);
        shadowOf(app.getPackageManager()).installPackage(service);
        // One worker thread runs every insert, the update and the search in submission order. Each
        // get() waits for its task and rethrows its failure, so no step starts before the previous
        // one has finished.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // Two photos in 2021 and one in 2023 give the expected counts of 2 and 1.
        int[] years = {2021, 2021, 2023};
        for (int i = 0; i < years.length; i++) {
            ContentValues values = new ContentValues();
            values.put("_data", "/storage/emulated/0/DCIM/Camera/IMG_" + i + ".jpg");
            values.put("_display_name", "IMG_" + i + ".jpg");
            values.put("mime_type", "image/jpeg");
            values.put("media_type", 1);
            values.put("_size", 4096L);
            values.put("local_media_id", i + 1);
            values.put("datetaken", taken(years[i]));
            values.put("showDateToken", taken(years[i]));
            worker.submit(() -> app.getContentResolver().insert(GalleryMedia.URI, values)).get();
        }

        DistributedIndexOperation operation = connectedOperation(app);
        worker.submit(() -> {
            // Runs on the worker after connectedOperation has already seen onConnect, so the
            // update follows a completed connect.
            operation.wait(null);
            operation.updateIndex();
        }).get();
        List<SuggestTagData> tags = worker.submit(() -> new RealTimeDistributeTagLoader()
                .getSearchResult(null, TagSearchHistory.getInstance(), false)).get();

        // Maps each suggestion word to its count. The assertion message prints the whole map, so a
        // missing year shows what came back instead.
        Map<String, Long> years2Count = new HashMap<>();
        for (SuggestTagData tag : tags) {
            years2Count.put(tag.getSuggestWord(), tag.getCount());
        }
        assertTrue(String.valueOf(years2Count), years2Count.containsKey("2021"));
        assertEquals(2L, (long) years2Count.get("2021"));
        assertEquals(1L, (long) years2Count.get("2023"));
    }

    /**
     * A day of the result is read a page at a time: the page from the day's second photo on holds
     * the day's other photos.
     */
    @Test
    public void aDayIsPagedFromAnyOfItsPhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo service = new PackageInfo();
        service.packageName = SearchClientUtils.SEARCH_SERVICE_PACKAGE;
        service.setLongVersionCode(1);
        shadowOf(app.getPackageManager()).installPackage(service);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // Three photos 0, 1 and 2 ms after a 2021 midday fall on one day, so the album has a
        // single day group holding all three.
        for (int i = 0; i < 3; i++) {
            ContentValues values = new ContentValues();
            values.put("_data", "/storage/emulated/0/DCIM/Camera/IMG_" + i + ".jpg");
            values.put("_display_name", "IMG_" + i + ".jpg");
            values.put("mime_type", "image/jpeg");
            values.put("media_type", 1);
            values.put("_size", 4096L);
            values.put("local_media_id", i + 1);
            values.put("datetaken", taken(2021) + i);
            values.put("showDateToken", taken(2021) + i);
            worker.submit(() -> app.getContentResolver().insert(GalleryMedia.URI, values)).get();
        }
        DistributedIndexOperation operation = connectedOperation(app);
        worker.submit(() -> {
            operation.wait(null);
            operation.updateIndex();
        }).get();

        DistributedSearchTimeBucketAlbum album = new DistributedSearchTimeBucketAlbum(
                Path.fromString("/distributesearch/distributesearch/album"), (GalleryApp) app);
        assertEquals(3, (int) worker.submit(album::getQueryCount).get());
        // The first group is the one day that all three photos share.
        AbsGroupData day = album.getGroupDataList().get(0);
        // Start 1 and count 2 ask for the day's second and third photos, so a full page has 2
        // items.
        List<MediaItem> page = worker.submit(() -> album.getMediaItem(1, 2, day)).get();
        assertEquals(2, page.size());
    }
}
