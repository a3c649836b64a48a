/*
 * Inserts one synced photo through the content provider with hot_value 0. It then fakes the free
 * space of the inner gallery storage with ShadowStatFs and calls StorageService.checkStorageSpace
 * twice, first with plenty of room and then with almost none. The check's effect shows up later
 * than the call, so the test sleeps or polls before reading hot_value back through hotValue.
 */
package com.huawei.gallery.media.services;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.huawei.gallery.media.GalleryMedia;
import com.huawei.gallery.storage.GalleryStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * When a download leaves the inner storage low on space, the synced photos get their hot value
 * (their latest use) for the offer to free space; with room to spare nothing is done.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageServiceTest {
    /**
     * A taken time in milliseconds that differs from the modified time, so the final assertion
     * shows which of the two becomes the hot value.
     */
    private static final long TAKEN = 1500000000000L;
    /**
     * date_modified is stored in seconds; the expected hot value is this times 1000, that is
     * 1600000000000.
     */
    private static final long MODIFIED_SECONDS = 1600000000L;

    /**
     * Reads hot_value for the row with this _id on the worker thread and returns -1 when no row
     * matches, which keeps a missing row apart from the 0 it was inserted with.
     */
    private long hotValue(String id) throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(GalleryMedia.URI,
                    new String[] {"hot_value"}, "_id = ?", new String[] {id}, null)) {
                return cursor.moveToFirst() ? cursor.getLong(0) : -1L;
            }
        });
    }

    @Test
    public void lowSpaceGivesTheSyncedPhotosTheirHotValue() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("_data", "/storage/emulated/0/DCIM/Camera/IMG_1.jpg");
        values.put("media_type", 1);
        values.put("local_media_id", 5);
        // A uniqueId is what makes the row a synced photo, the kind the low-space check works on.
        values.put("uniqueId", "cloud-1");
        values.put("storage_id", 65537);
        values.put("datetaken", TAKEN);
        values.put("date_modified", MODIFIED_SECONDS);
        values.put("hot_value", 0);
        // The provider returns the new row's URI, and its last path segment is the _id used by
        // hotValue.
        String id = onWorker(() -> context.getContentResolver().insert(GalleryMedia.URI, values)).getLastPathSegment();
        String inner = GalleryStorageManager.getInstance().getInnerGalleryStorage().getPath();

        // registerStats takes path, total, free and available blocks: 900000 of 1000000 free is
        // plenty, so the check must leave hot_value at 0, and the fixed sleep gives any background
        // work time to show.
        ShadowStatFs.registerStats(inner, 1000000, 900000, 900000);
        StorageService.checkStorageSpace(3);
        Thread.sleep(500);
        assertEquals(0L, hotValue(id));

        // Only 10 blocks free counts as low space, so this check must fill in the hot value.
        ShadowStatFs.registerStats(inner, 1000000, 10, 10);
        StorageService.checkStorageSpace(3);
        // Polls at most 100 times 50 ms, about five seconds, and stops as soon as the value leaves
        // 0.
        for (int i = 0; i < 100 && hotValue(id) == 0; i++) {
            Thread.sleep(50);
        }
        // The hot value is date_modified in milliseconds rather than datetaken: 1600000000 * 1000.
        assertEquals(MODIFIED_SECONDS * 1000, hotValue(id));
    }
}
