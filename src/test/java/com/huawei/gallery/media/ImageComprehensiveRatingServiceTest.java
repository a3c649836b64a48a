/*
 * setUp gives the service an 80 percent battery and an off screen before it starts. Two photos are
 * inserted that differ only in is_hw_favorite, and each gets a classification row linked by the
 * same hash. After the rating service starts, picture_score is polled for both photos. tearDown
 * stops the singleton service.
 */
package com.huawei.gallery.media;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static com.android.gallery3d.app.TestGallery.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.huawei.gallery.classify.ImageCollectionFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With the screen off, classified photos get a rating from their aesthetic score, and a favourite
 * rates above an equal photo that is not one.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageComprehensiveRatingServiceTest {
    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        // BatteryManager reports a capacity of 80 through its shadow.
        shadowOf(mContext.getSystemService(BatteryManager.class))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        // Makes PowerManager.isInteractive report false, which is the screen-off state.
        shadowOf(mContext.getSystemService(PowerManager.class)).setIsInteractive(false);
    }

    @After
    public void tearDown() {
        ImageComprehensiveRatingService.getInstance().stopAsyncService();
    }

    @Test
    public void favouriteRatesAboveAnEqualPhoto() throws Exception {
        // The two photos match in every column except the favourite flag, so any gap between their
        // scores comes from that flag.
        insertPhoto("plain", 0);
        insertPhoto("favourite", 1);

        ImageComprehensiveRatingService.startComprehensiveRatingService(mContext);

        // readScore returns 0 both for an unscored row and for a missing one, so the wait lasts
        // until both photos have a score.
        waitUntil(() -> readScore("plain") != 0 && readScore("favourite") != 0);
        assertTrue(readScore("plain") > 0);
        assertTrue(readScore("favourite") > readScore("plain"));
    }

    private void insertPhoto(String name, int favourite) throws Exception {
        ContentValues photo = new ContentValues();
        photo.put("_data", "/storage/emulated/0/DCIM/Camera/" + name + ".jpg");
        photo.put("media_type", 1);
        photo.put("_size", 100);
        // The hash column carries the name. It links the photo to its classification row and lets
        // readScore find the photo.
        photo.put("hash", name);
        photo.put("is_hw_favorite", favourite);
        photo.put("showDateToken", 1000);
        assertNotNull(onWorker(() -> mResolver.insert(GalleryMedia.URI, photo)));
        ContentValues classified = new ContentValues();
        classified.put("hash", name);
        classified.put("category_id", 1);
        // Both photos get the same category, sub_label and aesthetic_score, so their base ratings
        // are equal.
        classified.put("sub_label", "5");
        classified.put("aesthetic_score", 3);
        assertNotNull(onWorker(() -> mResolver.insert(ImageCollectionFile.URI, classified)));
    }

    /**
     * Returns 0 when no row has this hash.
     */
    private int readScore(String name) throws Exception {
        return onWorker(() -> {
            try (Cursor cursor = mResolver.query(GalleryMedia.URI, new String[]{"picture_score"}, "hash = ?",
                    new String[]{name}, null)) {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            }
        });
    }
}
