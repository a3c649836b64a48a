/*
 * Runs every provider call through onWorker, which hands back the call's value and wraps a failure
 * in ExecutionException. Rows are created with insert and checked with the readString and count
 * helpers. The tests cover a media row's full life cycle, the album timestamp and a single change
 * notification. They also cover the force_index query parameter, an unknown table, and the
 * service-card query path.
 */
package com.huawei.gallery.provider;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.gallery.media.GalleryAlbum;
import com.huawei.gallery.media.GalleryMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutionException;

/**
 * The gallery's own database through its provider: rows of gallery_media and gallery_album are
 * inserted, read, changed and removed as the app does it (off the main thread).
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryProviderTest {
    /**
     * Set afresh before each test from the application's resolver.
     */
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mResolver = context.getContentResolver();
    }

    @Test
    public void galleryMediaRowGoesThroughInsertQueryUpdateDelete() throws Exception {
        // local_media_id 11 is not used by the later lookups, which go by the generated _id.
        ContentValues values = new ContentValues();
        values.put("_data", "/storage/emulated/0/DCIM/Camera/IMG_0001.jpg");
        values.put("_display_name", "IMG_0001.jpg");
        values.put("mime_type", "image/jpeg");
        values.put("media_type", 1);
        values.put("_size", 2048L);
        values.put("local_media_id", 11);
        Uri inserted = onWorker(() -> mResolver.insert(GalleryMedia.URI, values));
        assertNotNull(inserted);
        // parseId reads the trailing number of the returned uri, the row's _id, which is then
        // wrapped as a one-element selection argument.
        String[] id = {String.valueOf(ContentUris.parseId(inserted))};

        assertEquals("IMG_0001.jpg", readString(GalleryMedia.URI, "_display_name", "_id", id));

        ContentValues change = new ContentValues();
        change.put("_display_name", "renamed.jpg");
        // update returns the number of affected rows, unboxed here for assertEquals. A value of 1
        // means the _id matched exactly one row.
        assertEquals(1, (int) onWorker(() -> mResolver.update(GalleryMedia.URI, change, "_id = ?", id)));
        assertEquals("renamed.jpg", readString(GalleryMedia.URI, "_display_name", "_id", id));

        // After delete, the count helper must find no row left for the same _id.
        assertEquals(1, (int) onWorker(() -> mResolver.delete(GalleryMedia.URI, "_id = ?", id)));
        assertEquals(0, count(GalleryMedia.URI, id));
    }

    @Test
    public void albumRowIsStampedWhenInserted() throws Exception {
        ContentValues values = new ContentValues();
        values.put("albumId", "album-trips");
        // relativeBucketId is stored as text.
        values.put("relativeBucketId", "1234");
        values.put("albumName", "Trips");
        assertNotNull(onWorker(() -> mResolver.insert(GalleryAlbum.URI, values)));
        String[] id = {"album-trips"};
        assertEquals("Trips", readString(GalleryAlbum.URI, "albumName", "albumId", id));
        // No timeStamp was given, so a positive value shows that the provider stamped the row
        // during insert. The helper returns the column as a string, which is parsed as a long.
        assertTrue(Long.parseLong(readString(GalleryAlbum.URI, "timeStamp", "albumId", id)) > 0);
    }

    @Test
    public void anAlbumChangeIsToldOnce() throws Exception {
        ContentValues values = new ContentValues();
        values.put("albumId", "album-pets");
        values.put("relativeBucketId", "5678");
        values.put("albumName", "Pets");
        assertNotNull(onWorker(() -> mResolver.insert(GalleryAlbum.URI, values)));
        // A one-element array lets the anonymous observer change a counter that the test can read
        // afterwards.
        int[] changes = {0};
        // Registered after the insert, so that insert's own notification is not counted. A
        // notifyForDescendants value of false limits the observer to this exact uri.
        mResolver.registerContentObserver(GalleryAlbum.URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changes[0]++;
            }
        });
        ContentValues change = new ContentValues();
        change.put("albumName", "My pets");
        assertEquals(1, (int) onWorker(() -> mResolver.update(GalleryAlbum.URI, change, "albumId = ?",
                new String[] {"album-pets"})));
        // One update must bring exactly one notification; a second one for the same change fails
        // here.
        assertEquals(1, changes[0]);
    }

    /**
     * The sets force these indexes by name on their gallery_media queries (people, photo modes,
     * favourites, videos, albums, the map); SQLite refuses a query whose index is missing.
     */
    @Test
    public void queriesMayForceTheIndexesTheSetsName() throws Exception {
        // Each name goes into the force_index query parameter. The query must succeed, and it
        // returns zero rows because this test inserts no media.
        for (String index : new String[] {"gallery_media_hash_index", "sort_index", "lat_lng_idx",
                "media_type_index", "is_hw_favorite_index", "relative_bucket_id_index"}) {
            Uri forced = GalleryMedia.URI.buildUpon().appendQueryParameter("force_index", index).build();
            int rows = onWorker(() -> {
                try (Cursor cursor = mResolver.query(forced, new String[]{"_id"}, null, null, null)) {
                    return cursor.getCount();
                }
            });
            // The index name is the assertion message, so a failure names the index that broke.
            assertEquals(index, 0, rows);
        }
    }

    @Test
    public void insertIntoAnUnknownTableIsRefused() throws Exception {
        // no_such_table names no table the provider serves.
        Uri unknown = Uri.parse("content://com.huawei.gallery.provider/no_such_table");
        try {
            onWorker(() -> mResolver.insert(unknown, new ContentValues()));
            fail("insert into an unknown uri must fail");
        } catch (ExecutionException e) {
            // onWorker wraps the provider's exception, so the check is on its cause.
            assertTrue(e.getCause() instanceof UnsupportedOperationException);
        }
    }

    /**
     * A service card asks for its photos' columns; a photo without a title still comes back, its
     * title null.
     */
    @Test
    public void aCardGetsAPhotoWithAnEmptyColumn() throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", "/storage/emulated/0/DCIM/Camera/IMG_0002.jpg");
        values.put("_display_name", "IMG_0002.jpg");
        values.put("media_type", 1);
        values.put("local_media_id", 12);
        assertNotNull(onWorker(() -> mResolver.insert(GalleryMedia.URI, values)));
        // The card uri is queried for the local_media_id of the row just inserted, 12.
        Uri card = Uri.parse("content://com.huawei.gallery.provider/query_for_facard/query_photo_info");
        // The assertions run inside the worker, so a failed assertion reaches the test wrapped in
        // ExecutionException.
        onWorker(() -> {
            try (Cursor cursor = mResolver.query(card, new String[] {"_display_name", "title"},
                    "local_media_id = ?", new String[] {"12"}, null)) {
                assertTrue(cursor.moveToFirst());
                assertEquals("IMG_0002.jpg", cursor.getString(0));
                // No title was inserted, so the column comes back as SQL NULL; isNull tells that
                // apart from an empty string.
                assertTrue(cursor.isNull(1));
            }
            return null;
        });
    }

    /**
     * Reads one column of the first row matching key = id, returned as text even when the value is
     * a number. It asserts a cursor with at least one row, so it is only used for rows that exist.
     */
    private String readString(Uri uri, String column, String key, String[] id) throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = mResolver.query(uri, new String[]{column}, key + " = ?", id, null)) {
                assertNotNull(cursor);
                assertTrue(cursor.moveToFirst());
                return cursor.getString(0);
            }
        });
    }

    /**
     * Returns how many rows have the given _id and counts a null cursor as none. Unlike
     * readString, it always filters on _id.
     */
    private int count(Uri uri, String[] id) throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = mResolver.query(uri, new String[]{"_id"}, "_id = ?", id, null)) {
                return cursor == null ? 0 : cursor.getCount();
            }
        });
    }
}
