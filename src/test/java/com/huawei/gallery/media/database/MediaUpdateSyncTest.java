/*
 * Builds an in-memory SQLite database with the old gallery_media table and one photo row, runs
 * MediaUpdateSync.update on it, then reads gallery_album back to check that the photo's folder
 * became one album. The media table must exist and hold its row before update is called. The test
 * never creates gallery_album, so the query afterwards only works if the upgrade made that table.
 */
package com.huawei.gallery.media.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The cloud sync v2 upgrade builds one album per folder of the media that the database held.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaUpdateSyncTest {
    @Test
    public void theUpgradeBuildsAnAlbumForEachFolderOfTheOldMedia() {
        // create(null) gives a database held only in memory with no cursor factory, so each run
        // starts empty and nothing is left on disk.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // The full column set of the media table before the upgrade; the insert below fills seven
        // of these columns and leaves the rest null.
        db.execSQL("CREATE TABLE gallery_media (_id INTEGER PRIMARY KEY AUTOINCREMENT, local_media_id INTEGER, "
                + "cloud_media_id INTEGER, _data TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, "
                + "mime_type TEXT, title TEXT, description TEXT, _display_name TEXT, orientation INTEGER, "
                + "latitude DOUBLE, longitude DOUBLE, datetaken INTEGER, bucket_id TEXT, bucket_display_name TEXT, "
                + "duration INTEGER, resolution TEXT, media_type INTEGER, storage_id INTEGER, width INTEGER, "
                + "height INTEGER, is_hdr INTEGER, is_hw_privacy INTEGER, hw_voice_offset INTEGER, "
                + "is_hw_favorite INTEGER, hw_image_refocus INTEGER, is_hw_burst INTEGER, hw_rectify_offset INTEGER, "
                + "contenturi TEXT, hash TEXT, special_file_list INTEGER, special_file_type INTEGER, dirty INTEGER, "
                + "cloud_bucket_id TEXT, bucket_relative_path TEXT, fileType INTEGER, fileId TEXT, "
                + "videoThumbId TEXT, thumbType INTEGER, localThumbPath TEXT, localBigThumbPath TEXT, expand TEXT, "
                + "showDateToken INTEGER, source TEXT, visit_time INTEGER, relative_cloud_media_id INTEGER, "
                + "geo_code TEXT, location_key INTEGER, story_id TEXT, story_cluster_state TEXT, "
                + "last_update_time INTEGER, search_data_status INTEGER, category_id INTEGER, portrait_id TEXT, "
                + "portrait_cluster_state TEXT, special_file_offset INTEGER, uniqueId TEXT, picture_score INTEGER)");
        // One photo in folder "DCIM/Trip/" with bucket name "Trip": the relative path is the value
        // later looked up as lPath, and the bucket display name is the albumName expected for it.
        db.execSQL("INSERT INTO gallery_media (local_media_id, _data, _display_name, bucket_display_name, "
                + "bucket_relative_path, media_type, hash) VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[] {1,
                "/storage/emulated/0/DCIM/Trip/hill.jpg", "hill.jpg", "Trip", "DCIM/Trip/", 1, "md5hill"});

        // The upgrade is called straight on the handle, with no open helper around it, so only the
        // upgrade's own statements change the database.
        MediaUpdateSync.update(db);

        try (Cursor cursor = db.rawQuery("SELECT albumName FROM gallery_album WHERE lPath = ?",
                new String[] {"DCIM/Trip/"})) {
            // Exactly one row for that path: a folder holding one photo yields one album, not
            // duplicates, and its name comes from the bucket display name.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Trip", cursor.getString(0));
        }
    }
}
