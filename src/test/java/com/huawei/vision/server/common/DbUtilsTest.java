/*
 * Inserts two videos, with media_type 3, that differ only in their hash. It then runs
 * updateVideoClassifyType with a map from hash to type and reads back each row's category_id by
 * hash. Every provider call and the update itself go through onWorker. Giving each hash its own
 * negative value means a swapped value, or one value written to both rows, fails an assertion.
 */
package com.huawei.vision.server.common;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.huawei.gallery.media.GalleryMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The vision service's writes to the gallery database: after portrait association each video is
 * given the classify type found for its own hash.
 */
@RunWith(RobolectricTestRunner.class)
public class DbUtilsTest {
    @Test
    public void eachVideoKeepsTheClassifyTypeOfItsOwnHash() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        for (String hash : new String[] {"hash-a", "hash-b"}) {
            ContentValues values = new ContentValues();
            values.put("_data", "/storage/emulated/0/DCIM/Camera/" + hash + ".mp4");
            values.put("media_type", 3);
            values.put("hash", hash);
            onWorker(() -> resolver.insert(GalleryMedia.URI, values));
        }
        Map<String, Integer> types = new HashMap<>();
        // The two values differ so that each row shows which hash its value came from.
        types.put("hash-a", -21);
        types.put("hash-b", -10);

        onWorker(() -> {
            DbUtils.updateVideoClassifyType(context, types);
            return null;
        });

        for (Map.Entry<String, Integer> type : types.entrySet()) {
            try (Cursor cursor = onWorker(() -> resolver.query(GalleryMedia.URI, new String[] {"category_id"},
                    "hash = ?", new String[] {type.getKey()}, null))) {
                // Each hash was inserted exactly once, so the first row is the video the value
                // belongs to.
                cursor.moveToFirst();
                assertEquals(type.getValue().intValue(), cursor.getInt(0));
            }
        }
    }
}
