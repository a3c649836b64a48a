/*
 * Round-trips a fault record through its schema on an in-memory SQLite database. It inserts the
 * record, replaces it with a changed code, then reads back every column.
 */
package com.android.gallery3d.dft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A fault record goes into its table and comes back as it was written.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DftEntrySchemaTest {
    @Test
    public void recordIsWrittenAndReadBack() {
        // A null path gives an in-memory database that lasts until close, so the test needs no
        // file.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        DftEntry.SCHEMA.createTables(db);
        DftEntry entry = new DftEntry();
        entry.filePath = "/sdcard/DCIM/Camera/a.jpg";
        entry.code = 7;
        entry.isReported = true;
        entry.reportDate = 1234L;
        long id = DftEntry.SCHEMA.insertOrReplace(db, entry);
        assertTrue(id > 0);
        // The insert writes the new row id back into the entry, so the second insertOrReplace
        // targets the same row.
        assertEquals(id, entry.id);

        entry.code = 8;
        DftEntry.SCHEMA.insertOrReplace(db, entry);
        try (Cursor cursor = db.query(DftEntry.SCHEMA.getTableName(), DftEntry.SCHEMA.getProjection(),
                null, null, null, null, null)) {
            // One row after two writes shows that the second call replaced the first row rather
            // than adding another.
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            DftEntry read = DftEntry.SCHEMA.cursorToObject(cursor, new DftEntry());
            assertEquals(id, read.id);
            assertEquals("/sdcard/DCIM/Camera/a.jpg", read.filePath);
            assertEquals(8, read.code);
            assertTrue(read.isReported);
            assertEquals(1234L, read.reportDate);
        }
        DftEntry.SCHEMA.dropTables(db);
        db.close();
    }
}
