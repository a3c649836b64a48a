/*
 * Drives the gallery's backup provider through a ContentResolver, the way a backup client would.
 * The backup_query call reports a format version and the URIs to back up. Querying the favourites
 * URI returns only rows flagged as favourite. backup_recover_start permits a restore at version 1
 * but refuses version 2 with an empty URI list. Test rows go into the gallery media table on the
 * worker thread before the provider is asked.
 */
package com.huawei.gallery.backup;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.gallery.media.GalleryMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The backup app learns what the gallery backs up, gets the favourites, and is refused a restore
 * from a newer backup format.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryBackupProviderTest {
    /**
     * Authority URI that the call() requests go to; the favourites URI extends it with the path
     * that the provider must list in uri_list.
     */
    private static final Uri BACKUP = Uri.parse("content://com.huawei.gallery.backup.GalleryBackupProvider");
    private static final Uri FAVORITES = Uri.parse(
            "content://com.huawei.gallery.backup.GalleryBackupProvider/open_api/favorite_items/backup");

    private ContentResolver mResolver;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mResolver = context.getContentResolver();
    }

    @Test
    public void favouritesAreHandedToTheBackup() throws Exception {
        // Two photos that differ only in is_hw_favorite, so the count of 1 below shows the
        // favourites query filters on that flag.
        insert("/storage/emulated/0/DCIM/Camera/fav.jpg", 1);
        insert("/storage/emulated/0/DCIM/Camera/plain.jpg", 0);

        Bundle query = mResolver.call(BACKUP, "backup_query", null, null);
        assertEquals(1, query.getInt("version"));
        assertTrue(query.getStringArrayList("uri_list").contains(FAVORITES.toString()));

        try (Cursor cursor = mResolver.query(FAVORITES, null, null, null, null)) {
            assertNotNull(cursor);
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            // Column 0 of the favourites cursor holds the file path, matched against the path
            // given to insert.
            assertEquals("/storage/emulated/0/DCIM/Camera/fav.jpg", cursor.getString(0));
        }
    }

    @Test
    public void restoreFromANewerBackupFormatIsRefused() {
        Bundle older = new Bundle();
        older.putInt("version", 1);
        // Version 1 equals the version backup_query reports, so the restore is permitted.
        assertTrue(mResolver.call(BACKUP, "backup_recover_start", null, older).getBoolean("permit"));

        Bundle newer = new Bundle();
        newer.putInt("version", 2);
        Bundle answer = mResolver.call(BACKUP, "backup_recover_start", null, newer);
        assertFalse(answer.getBoolean("permit"));
        assertTrue(answer.getStringArrayList("uri_list").isEmpty());
    }

    /**
     * Inserts a photo row on the worker thread; masking the path's hash with 0xffff keeps
     * local_media_id within 16 bits, e.g. a hash of 0x12345678 gives 0x5678.
     */
    private void insert(String path, int favorite) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_size", 100);
        values.put("media_type", 1);
        values.put("local_media_id", path.hashCode() & 0xffff);
        values.put("is_hw_favorite", favorite);
        values.put("storage_id", 65537);
        assertNotNull(onWorker(() -> mResolver.insert(GalleryMedia.URI, values)));
    }
}
