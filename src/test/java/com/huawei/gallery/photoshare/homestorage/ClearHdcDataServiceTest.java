/*
 * Seeds one gallery photo and two face rows through the content resolver, runs the HDC clearing,
 * then counts face rows by hash to see which survived. Every database call and the clearing go
 * through onWorker, and the rows are in place before clearHdcData runs.
 */
package com.huawei.gallery.photoshare.homestorage;

import static com.android.gallery3d.app.TestGallery.onWorker;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.huawei.gallery.feature.galleryvision.basemodel.FaceFile;
import com.huawei.gallery.media.GalleryDatabaseUtils;
import com.huawei.gallery.media.GalleryMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Clearing the smart storage's (HDC) data drops the face rows that were kept under an HDC id and
 * that no photo holds any more, and keeps the faces of the phone's own photos.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearHdcDataServiceTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Takes alternating column names and values, and stores each value as its String.valueOf text,
     * so 5 becomes "5". pairs must hold an even count, because a trailing key with no value reads
     * past the end of the array.
     */
    private void insert(Uri uri, Object... pairs) throws Exception {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        onWorker(() -> mContext.getContentResolver().insert(uri, values));
    }

    /**
     * Counts the face rows whose hash column equals the given text exactly.
     */
    private int faces(String hash) throws Exception {
        return onWorker(() -> GalleryDatabaseUtils.queryCount(mContext.getContentResolver(), FaceFile.URI,
                "hash = ?", new String[] {hash}));
    }

    @Test
    public void clearDropsTheFacesKeptUnderAnHdcId() throws Exception {
        insert(GalleryMedia.URI, "_data", "/storage/emulated/0/DCIM/Camera/hill.jpg", "media_type", 1,
                "local_media_id", 5, "hash", "md5hill", "hdc_unique_id", 123);
        // This face's hash is the photo's hdc_unique_id, 123, written as text, and it is the row
        // the clearing should drop. The next face uses the photo's own hash and should stay.
        insert(FaceFile.URI, "hash", "123", "face_id", "1", "tag_id", "7");
        insert(FaceFile.URI, "hash", "md5hill", "face_id", "2", "tag_id", "7");

        // clearHdcData gives no result, so the lambda returns null to hand onWorker a value.
        onWorker(() -> {
            ClearHdcDataService.clearHdcData(mContext);
            return null;
        });

        assertEquals(0, faces("123"));
        assertEquals(1, faces("md5hill"));
    }
}
