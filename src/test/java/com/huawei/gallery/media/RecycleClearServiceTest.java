/*
 * Three gallery rows are inserted, and each is then moved into the recycle bin by an update that
 * sets recycleFlag to 2 and a recycledTime. Two rows get a time past RESTORE_DURATION_MAX, and one
 * is a minute old. After startRecycleClearService runs, the expired local-only row and its file
 * must be gone. The expired row with a uniqueId must carry RECYCLE_FLAG_HARD_DELETE_UNSYNCED, and
 * the recent row must keep flag 2. readFlag returns null for a missing row, which is how a
 * deletion shows up.
 */
package com.huawei.gallery.media;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static com.android.gallery3d.app.TestGallery.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.huawei.gallery.recycle.utils.RecycleUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Items that stayed in the recycle bin past the keeping time are cleared: a file kept only here is
 * deleted with its row, one the cloud holds too is marked for the cloud to delete, and recent
 * items stay.
 */
@RunWith(RobolectricTestRunner.class)
public class RecycleClearServiceTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    @Test
    public void expiredItemsAreClearedAndRecentOnesKept() throws Exception {
        long now = System.currentTimeMillis();
        // Now minus the keeping limit minus 60000 ms, so the item is one minute past the limit.
        long expired = now - RecycleUtils.RESTORE_DURATION_MAX - 60000;
        File localFile = mFolder.newFile("old.jpg");
        long localOnly = insertRecycled(localFile.getPath(), null, expired);
        // This path is never created on disk; only the uniqueId marks the item as held by the
        // cloud.
        long inCloud = insertRecycled(mFolder.getRoot() + "/cloud.jpg", "cloud-1", expired);
        // Sixty seconds old, well inside the keeping time.
        long recent = insertRecycled(mFolder.newFile("new.jpg").getPath(), null, now - 60000);

        RecycleClearService.startRecycleClearService(mContext, true);

        waitUntil(() -> readFlag(localOnly) == null);
        assertEquals(null, readFlag(localOnly));
        assertFalse(localFile.exists());
        // The wait compares against the literal -4, and the assertion then uses the constant, so
        // it passes only if the two agree.
        waitUntil(() -> Integer.valueOf(-4).equals(readFlag(inCloud)));
        assertEquals(Integer.valueOf(RecycleUtils.RECYCLE_FLAG_HARD_DELETE_UNSYNCED), readFlag(inCloud));
        // Checked only after the expired rows were handled, so the recent row has been through the
        // same run.
        assertEquals(Integer.valueOf(2), readFlag(recent));
    }

    private long insertRecycled(String path, String uniqueId, long recycledTime) throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", new File(path).getName());
        values.put("media_type", 1);
        values.put("mime_type", "image/jpeg");
        values.put("_size", 10);
        // Local rows are inserted without a uniqueId value at all.
        if (uniqueId != null) {
            values.put("uniqueId", uniqueId);
        }
        long id = ContentUris.parseId(onWorker(() -> mResolver.insert(GalleryMedia.URI, values)));
        ContentValues recycled = new ContentValues();
        // The recycle flag and time are set by a separate update on the new _id, after the insert.
        recycled.put("recycleFlag", 2);
        recycled.put("recycledTime", recycledTime);
        onWorker(() -> mResolver.update(GalleryMedia.URI, recycled, "_id = ?", new String[]{String.valueOf(id)}));
        assertTrue(id > 0);
        return id;
    }

    private Integer readFlag(long id) throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = mResolver.query(GalleryMedia.URI, new String[]{"recycleFlag"}, "_id = ?",
                    new String[]{String.valueOf(id)}, null)) {
                // A missing cursor and a missing row both give null.
                return cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : null;
            }
        });
    }
}
