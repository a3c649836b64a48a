/*
 * Inserts one hidden album row into GalleryAlbum with dirty 0, then starts DataMigrationService
 * with its unhide request. The test polls the row until it is no longer hidden and checks that
 * dirty became 2. Provider reads and writes go through onWorker, and tearDown stops the service's
 * async work so it cannot reach into the next test.
 */
package com.huawei.gallery.service;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static com.android.gallery3d.app.TestGallery.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.huawei.gallery.media.GalleryAlbum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Albums hidden the old way are shown again when the user chooses so, and marked for the cloud to
 * learn of it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataMigrationServiceTest {
    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    @After
    public void tearDown() {
        DataMigrationService.getInstance().stopAsyncService();
    }

    @Test
    public void hiddenAlbumIsShownAgain() throws Exception {
        ContentValues album = new ContentValues();
        album.put("albumId", "album-trips");
        album.put("relativeBucketId", "1234");
        album.put("albumName", "Trips");
        album.put("lPath", "/Pictures/Trips");
        album.put("hide", 1);
        // dirty starts at 0, so a later 2 can only come from the migration.
        album.put("dirty", 0);
        assertNotNull(onWorker(() -> mResolver.insert(GalleryAlbum.URI, album)));
        // The row is confirmed hidden before the service runs, so the later 0 is the service's
        // doing.
        assertEquals(1, read("hide"));

        DataMigrationService.getInstance().startDataMigrationService(mContext, DataMigrationService.BEGIN_UNHIDE_ALBUM);

        // The service works asynchronously, so the test waits for the flag to clear instead of
        // reading it at once.
        waitUntil(() -> read("hide") == 0);
        assertEquals(0, read("hide"));
        assertEquals(2, read("dirty"));
    }

    private int read(String column) throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = mResolver.query(GalleryAlbum.URI, new String[]{column}, "albumId = ?",
                    new String[]{"album-trips"}, null)) {
                // -100 marks a missing row with a value neither column holds, so a lost row fails
                // the checks instead of reading as 0.
                return cursor.moveToFirst() ? cursor.getInt(0) : -100;
            }
        });
    }
}
