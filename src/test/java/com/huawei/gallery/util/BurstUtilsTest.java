/*
 * Checks BurstUtils on display names and paths, then on a real query. The third test builds an
 * in-memory SQLite table, stores the type getBurstType gives each name, and filters by the
 * selection that getExcludeBurstNotCoverInSet wraps around a bucket clause. The expected list
 * shows two things: the wrapped clause still binds the bucket argument, and it hides the frames of
 * any burst that has a cover.
 */
package com.huawei.gallery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BurstUtilsTest {
    @Test
    public void displayNamesGiveCoverFrameOrNone() {
        assertEquals(BurstUtils.BURST_COVER, BurstUtils.getBurstType("IMG_20200101_BURST001_COVER.jpg"));
        // The upper-case .JPG extension is recognised here, just as the lower-case .jpg is in the
        // cover case above.
        assertEquals(BurstUtils.BURST_FRAME, BurstUtils.getBurstType("IMG_20200101_BURST002.JPG"));
        assertEquals(BurstUtils.BURST_NONE, BurstUtils.getBurstType("IMG_20200101.jpg"));
        // A null name gives BURST_NONE rather than throwing.
        assertEquals(BurstUtils.BURST_NONE, BurstUtils.getBurstType(null));
    }

    @Test
    public void coverAndFramePatternsGiveTheBurstPrefix() {
        Matcher cover = BurstUtils.BURST_PATTERN.matcher("/DCIM/CAMERA/IMG_1_BURST001_COVER.JPG");
        assertTrue(cover.find());
        // Group 1 of the cover pattern is the prefix before _BURST.
        assertEquals("IMG_1", cover.group(1));
        Matcher frame = BurstUtils.BURST_PATTERN_OTHERS.matcher("/DCIM/CAMERA/IMG_1_BURST007");
        assertTrue(frame.find());
        // In the frame pattern the prefix is group 2, not group 1.
        assertEquals("IMG_1", frame.group(2));
        // This cover name, which has no leading folder, finds no match in the frame pattern.
        assertFalse(BurstUtils.BURST_PATTERN_OTHERS.matcher("IMG_1_BURST001_COVER.JPG").find());
    }

    @Test
    public void listsShowABurstByItsCoverAndKeepFramesWithoutOne() {
        // A null path gives an in-memory database, which is discarded when closed.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE gallery_media (_id INTEGER, bucket_id INTEGER, _display_name TEXT,"
                + " is_hw_burst INTEGER)");
        // A has a cover and two frames, B has one frame but no cover, and C is not a burst at all.
        String[] names = {"A_BURST001_COVER.JPG", "A_BURST001.JPG", "A_BURST002.JPG", "B_BURST001.JPG", "C.JPG"};
        for (int i = 0; i < names.length; i++) {
            ContentValues values = new ContentValues();
            values.put("_id", i);
            values.put("bucket_id", 7);
            values.put("_display_name", names[i]);
            // The type column is filled by getBurstType, so the filter is tested against the
            // values that method produces.
            values.put("is_hw_burst", BurstUtils.getBurstType(names[i]));
            db.insert("gallery_media", null, values);
        }

        List<String> shown = new ArrayList<>();
        try (Cursor cursor = db.query("gallery_media", new String[] {"_display_name"},
                BurstUtils.getExcludeBurstNotCoverInSet("bucket_id = ?"), new String[] {"7"}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                shown.add(cursor.getString(0));
            }
        }
        db.close();

        // A's frames are hidden behind its cover, while B's lone frame stays because B has no
        // cover.
        assertEquals(List.of("A_BURST001_COVER.JPG", "B_BURST001.JPG", "C.JPG"), shown);
    }
}
