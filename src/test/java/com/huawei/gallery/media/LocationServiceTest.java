/*
 * setUp sends a sticky charging broadcast and sets the battery capacity to 80. A photo at latitude
 * 0 and longitude 0 is inserted, and startLocationServiceSync runs twice. After the first run,
 * with the screen on, the photo must still have no analysis row. After the second run, with the
 * screen off, its location_status must reach 1. readStatus looks up LocationAnalyzeResult by the
 * photo's id, and tearDown stops the singleton service.
 */
package com.huawei.gallery.media;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static com.android.gallery3d.app.TestGallery.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.PowerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The place analysis runs while the phone charges with its screen off: a photo without a position
 * is marked analysed; while the screen is on, nothing is analysed.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    /**
     * Returned by readStatus when no analysis row exists, so it cannot be confused with the status
     * 1 checked below.
     */
    private static final int NOT_ANALYSED = -100;

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        // The broadcast is sticky, so code that registers for ACTION_BATTERY_CHANGED later still
        // gets this charging status at once.
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(mContext.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
    }

    @After
    public void tearDown() {
        LocationService.getInstance().stopAsyncService();
    }

    @Test
    public void photoWithoutPositionIsMarkedAnalysedOnlyWithTheScreenOff() throws Exception {
        long id = insertPhoto();
        shadowOf(mContext.getSystemService(PowerManager.class)).setIsInteractive(true);
        LocationService.getInstance().startLocationServiceSync(mContext);
        // When nothing should change, there is nothing to poll for. The test waits a fixed second,
        // which would give a run time to write, and then expects no row.
        Thread.sleep(1000);
        assertEquals(NOT_ANALYSED, readStatus(id));

        shadowOf(mContext.getSystemService(PowerManager.class)).setIsInteractive(false);
        LocationService.getInstance().startLocationServiceSync(mContext);
        waitUntil(() -> readStatus(id) == 1);
        assertEquals(1, readStatus(id));
    }

    private long insertPhoto() throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", "/storage/emulated/0/DCIM/Camera/nowhere.jpg");
        values.put("media_type", 1);
        values.put("_size", 100);
        // A position of 0, 0 is what this test treats as a photo without a position.
        values.put("latitude", 0);
        values.put("longitude", 0);
        // parseId takes the id at the end of the returned URI, which is the same _id that
        // readStatus queries.
        return ContentUris.parseId(onWorker(() -> mResolver.insert(GalleryMedia.URI, values)));
    }

    private int readStatus(long id) throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = mResolver.query(LocationAnalyzeResult.URI, new String[]{"location_status"},
                    "_id = ?", new String[]{String.valueOf(id)}, null)) {
                // A missing cursor fails here with an assertion, not with a NullPointerException
                // on moveToFirst.
                assertNotNull(cursor);
                return cursor.moveToFirst() ? cursor.getInt(0) : NOT_ANALYSED;
            }
        });
    }
}
