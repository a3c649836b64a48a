package com.android.gallery3d.exif;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.io.IOException;

/**
 * Reads single EXIF values from image files (JPEG, HEIF and the other formats the platform
 * reader knows).
 */
public final class ExifParser {
    private static final String TAG = LogTags.getAppTag("ExifParser");

    private ExifParser() {
    }

    /**
     * Returns the clockwise rotation in degrees that the file's orientation tag asks for; 0 when
     * the tag is missing or the file can't be read.
     */
    public static int parseOrientation(String filePath) {
        if (filePath == null) {
            return 0;
        }
        try {
            android.media.ExifInterface exif = new android.media.ExifInterface(filePath);
            int orientation = exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, 0);
            return ExifInterface.getRotationForOrientationValue((short) orientation);
        } catch (IOException e) {
            GalleryLog.warning(TAG, "parseOrientation failed: " + e.getMessage());
            return 0;
        }
    }
}
