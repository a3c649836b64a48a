/*
 * A photo with coordinates is inserted and GeoService is started. The test then waits until
 * LocationFailedRecordUtils holds a non-zero value for that location key in the default language,
 * which is the record of a failed address lookup. It checks that the row's location_key equals
 * ReverseGeocoder.genLocationKey for the same coordinates, and that GeoKnowledge holds no rows.
 * tearDown stops the companion singleton.
 */
package com.huawei.gallery.media;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static com.android.gallery3d.app.TestGallery.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.gallery3d.util.ReverseGeocoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * A photo with a position gets its location key; when no address is found for the place, the
 * failed lookup is recorded so that it is not repeated, and no place is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoServiceTest {
    /**
     * The inserted row and the key computed below both use this pair, so the two must stay the
     * same.
     */
    private static final double LATITUDE = 45.764;
    private static final double LONGITUDE = 4.8357;

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    @After
    public void tearDown() {
        GeoService.Companion.getInstance().stopAsyncService();
    }

    @Test
    public void positionedPhotoGetsItsKeyAndAnUnknownPlaceIsNotAskedAgain() throws Exception {
        ContentValues values = new ContentValues();
        values.put("_data", "/storage/emulated/0/DCIM/Camera/lyon.jpg");
        values.put("media_type", 1);
        values.put("_size", 100);
        values.put("latitude", LATITUDE);
        values.put("longitude", LONGITUDE);
        assertNotNull(onWorker(() -> mResolver.insert(GalleryMedia.URI, values)));

        GeoService.startGeoService(mContext);

        long key = ReverseGeocoder.genLocationKey(LATITUDE, LONGITUDE);
        // The failure record is keyed by location key and language together, so a different
        // default locale names a different entry.
        String failedKey = LocationFailedRecordUtils.getLocalLocationKey(key, Locale.getDefault().getLanguage());
        // The value stays 0 until the failure is recorded.
        waitUntil(() -> LocationFailedRecordUtils.getPreferenceValue(failedKey) != 0);
        assertTrue(LocationFailedRecordUtils.getPreferenceValue(failedKey) > 0);
        assertEquals(Long.valueOf(key), onWorker(() -> {
            // Reads the single row this test inserts; if the table is empty, the result is null
            // and the equality check fails.
            try (Cursor cursor = mResolver.query(GalleryMedia.URI, new String[]{"location_key"}, null, null, null)) {
                return cursor.moveToFirst() ? cursor.getLong(0) : null;
            }
        }));
        assertEquals(Integer.valueOf(0), onWorker(() -> {
            try (Cursor cursor = mResolver.query(GeoKnowledge.URI, new String[]{"_id"}, null, null, null)) {
                // A count of 0 shows that no place was stored for the failed lookup.
                return cursor.getCount();
            }
        }));
    }
}
