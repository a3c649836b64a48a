/*
 * Exercises the smart gallery content provider as the caller package that Robolectric's package
 * manager assigns to the calling uid, because the provider's answers depend on that package. setUp
 * seeds one favourite photo into GalleryMedia before each test. The chat app's package gets the
 * private albums, an album's photos by id and month results from the Lucene search index, while
 * another package gets null. Every provider call runs on a worker thread through onWorker. The
 * last test drives SmartGallerySearch directly with a counting SearchServiceProxy, to check that
 * an empty item search leaves no search session open.
 */
package com.huawei.gallery.provider;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;

import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.search.SearchService;
import com.huawei.gallery.search.service.LuceneHelper;
import com.huawei.nb.searchmanager.client.SearchClientUtils;
import com.huawei.nb.searchmanager.client.SearchServiceProxy;
import com.huawei.nb.searchmanager.client.SearchSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The smart gallery provider offers the chat app the gallery's private albums (favourites) and the
 * photos of one of them, and finds the photos of a month in the search index; any other app gets
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartGalleryProviderTest {
    private static final String SMART = "content://com.open.gallery.smart.provider/";
    /**
     * This is the path of the seeded favourite, and the album cover and album contents are
     * compared against it.
     */
    private static final String PHOTO = "/storage/emulated/0/DCIM/Camera/fav.jpg";

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("_data", PHOTO);
        values.put("_size", 100);
        values.put("media_type", 1);
        values.put("mime_type", "image/jpeg");
        values.put("local_media_id", 7);
        values.put("is_hw_favorite", 1);
        values.put("storage_id", 65537);
        // A null URI here would mean the provider refused the insert, so the tests would run
        // without their favourite photo.
        assertNotNull(onWorker(() -> mResolver.insert(GalleryMedia.URI, values)));
    }

    @Test
    public void chatAppGetsTheFavouritesAlbumAndItsPhotos() throws Exception {
        // The provider looks up the caller's package from the calling uid, so this uid is mapped
        // to the chat app's package first.
        shadowOf(mContext.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), "com.tencent.mm");
        String albumId = onWorker(() -> {
            try (Cursor cursor = mResolver.query(Uri.parse(SMART + "private"), null, null, null, null)) {
                assertTrue(cursor.moveToFirst());
                // Only one favourite was seeded, so the album holds 1 item and its cover is that
                // photo.
                assertEquals("1", cursor.getString(cursor.getColumnIndexOrThrow("albumCapacity")));
                assertEquals(PHOTO, cursor.getString(cursor.getColumnIndexOrThrow("coverData")));
                return cursor.getString(cursor.getColumnIndexOrThrow("albumID"));
            }
        });
        // The favourites album id is checked here, then passed back as the selection argument of
        // the albumInfo query.
        assertEquals("4|favorite", albumId);
        assertEquals(PHOTO, onWorker(() -> {
            // albumInfo takes the album id from selectionArgs, not from the URI path.
            try (Cursor cursor = mResolver.query(Uri.parse(SMART + "albumInfo"), null, null,
                    new String[]{albumId}, null)) {
                assertTrue(cursor.moveToFirst());
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        }));
    }

    @Test
    public void chatAppFindsTheMonthOfIndexedPhotos() throws Exception {
        // The same timestamp is used for both datetaken and showDateToken of both photos, so they
        // fall into one month.
        long december2026 = 1797000000000L;
        for (int i = 0; i < 2; i++) {
            ContentValues values = new ContentValues();
            values.put("_data", "/storage/emulated/0/Pictures/Trip/p" + i + ".jpg");
            values.put("media_type", 1);
            values.put("mime_type", "image/jpeg");
            values.put("local_media_id", 10 + i);
            values.put("storage_id", 65537);
            values.put("datetaken", december2026);
            values.put("showDateToken", december2026);
            // The bucket id is derived from the relative folder path with the app's own helper, so
            // it matches what the app computes.
            values.put("relative_bucket_id", GalleryUtils.getBucketIdByString("/Pictures/Trip"));
            onWorker(() -> mResolver.insert(GalleryMedia.URI, values));
        }
        // The search service indexes the new photos, as it does after each media sync.
        SearchService.getInstance().startAsyncService(new Intent(mContext, SearchService.class));
        // This polls at most 400 times with 100 ms sleeps, about 40 seconds, until no metadata
        // jobs are pending, so both photos are indexed before the search.
        for (int i = 0; i < 400 && SearchService.queryMetaDataJobCount(mContext) > 0; i++) {
            Thread.sleep(100);
        }

        shadowOf(mContext.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), "com.tencent.mm");
        // The expected album id is the month prefix followed by the month label, and the count 2
        // is one per inserted photo.
        assertEquals("month|2026.12 2", onWorker(() -> {
            try (Cursor cursor = mResolver.query(Uri.parse(SMART + "search"), new String[]{"albumID", "albumCapacity"},
                    null, new String[]{"12月"}, null)) {
                assertTrue(cursor.moveToFirst());
                return cursor.getString(0) + " " + cursor.getString(1);
            }
        }));
    }

    @Test
    public void aSearchWithoutColumnsGetsThemAll() throws Exception {
        shadowOf(mContext.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), "com.tencent.mm");
        try {
            onWorker(() -> {
                // With a null projection every search column comes back, and the position checks
                // pin the default column order.
                try (Cursor cursor = mResolver.query(Uri.parse(SMART + "search"), null, null,
                        new String[]{"12月"}, null)) {
                    assertNotNull(cursor);
                    assertEquals(1, cursor.getColumnIndexOrThrow("categoryName"));
                    assertEquals(7, cursor.getColumnIndexOrThrow("albumTag"));
                }
                return null;
            });
        } finally {
            // The index is kept in this test's own files folder: a later test opens its own.
            LuceneHelper.closeIndexSearcher();
            // The searcher is closed first, so no open searcher still holds the old directory when
            // the static field is reset.
            ReflectionHelpers.setStaticField(LuceneHelper.class, "mGalleryIndexDir", null);
        }
    }

    @Test
    public void otherAppsGetNothing() throws Exception {
        shadowOf(mContext.getPackageManager()).setPackagesForUid(Binder.getCallingUid(), "com.example.other");
        // For a package other than the chat app, query returns null, not an empty cursor.
        assertNull(onWorker(() -> mResolver.query(Uri.parse(SMART + "private"), null, null, null, null)));
    }

    @Test
    public void anItemSearchOfTheDevicesIndexThatFindsNothingEndsItsSession() throws Exception {
        // The search helper is built directly, bypassing the provider, so its proxy can be swapped
        // below.
        SmartGallerySearch search = new SmartGallerySearch(mContext, new String[0]);
        PackageInfo service = new PackageInfo();
        service.packageName = SearchClientUtils.SEARCH_SERVICE_PACKAGE;
        service.setLongVersionCode(1);
        // A package under the search service's name is installed so the package manager reports
        // that service as present.
        shadowOf(mContext.getPackageManager()).installPackage(service);
        // The open-session counter is kept in an array because the anonymous proxy can only
        // capture effectively final locals. beginSearch adds one and endSearch takes one away, so
        // 0 means every session begun was ended.
        int[] open = new int[1];
        SearchServiceProxy proxy = new SearchServiceProxy(mContext) {
            @Override
            public SearchSession beginSearch(String groupId, String packageName) {
                open[0]++;
                return super.beginSearch(groupId, packageName);
            }

            @Override
            public void endSearch(String groupId, String packageName, SearchSession session) {
                open[0]--;
                super.endSearch(groupId, packageName, session);
            }
        };
        proxy.connect(null);
        // The helper's proxy field is replaced by reflection so searchItem goes through the
        // counting proxy.
        ReflectionHelpers.setField(search, "mSearchServiceProxy", proxy);
        assertNull(search.searchItem("d_tag_name", "no such tag"));
        assertEquals(0, open[0]);
    }
}
