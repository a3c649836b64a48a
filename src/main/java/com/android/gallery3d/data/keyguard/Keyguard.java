package com.android.gallery3d.data.keyguard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

/**
 * The magazine lock screen's store of pictures, a provider of the device's lock screen: the
 * gallery tells it which albums are hidden, so their pictures stay off the lock screen. On a
 * device without that provider the calls only log.
 */
public final class Keyguard {
    public static final String AUTHORITY = "com.android.keyguard.magazinelock";
    public static final Uri URI = Uri.parse("content://" + AUTHORITY + "/pictures");
    public static final String COLUMN_BUCKET_ID = "bucket_id";
    public static final String COLUMN_HIDDEN = "hidden";
    public static final String COLUMN_EXTRA_TAG = "extra_tag";

    private static final String TAG = LogTags.getAppTag("Keyguard");

    private Keyguard() {
    }

    /**
     * Marks the pictures of the bucket hidden (or shown) on the lock screen.
     */
    public static void updateHiddenFlag(ContentResolver resolver, int bucketId, boolean isHidden) {
        if (resolver == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_HIDDEN, isHidden ? 1 : 0);
        try {
            int count = resolver.update(URI, values, COLUMN_BUCKET_ID + " = ?",
                    new String[] {String.valueOf(bucketId)});
            GalleryLog.debug(TAG, "updateHiddenFlag " + bucketId + " " + isHidden + ": " + count);
        } catch (IllegalArgumentException | SecurityException | UnsupportedOperationException e) {
            GalleryLog.warning(TAG, "no lock screen pictures to update: " + e.getMessage());
        }
    }
}
