/*
 * Reads and writes image orientation and capture time in EXIF metadata. It uses the gallery's own
 * ExifInterface for streams and JPEG byte arrays, and android.media.ExifInterface for files on
 * disk. The readers never throw: any failure while opening or parsing is logged and becomes 0
 * degrees for orientation, or null or an empty string for time. Two pure mapping methods convert
 * between degrees (0, 90, 180, 270) and EXIF orientation codes (1, 6, 3, 8). getRotationFromExif
 * relies on the codes-to-degrees mapping, while the writer uses
 * ExifInterface.getOrientationValueForRotation instead. The class holds no state.
 */
package com.android.gallery3d.data.utils;

import android.text.TextUtils;

import com.android.gallery3d.exif.ExifInterface;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.File;

import java.io.IOException;
import java.io.InputStream;
import java.util.OptionalInt;
import java.util.regex.Pattern;

public class ExifHelper {
    private static final int INVALID = -1;
    private static final int ORIENTATION_ROTATE_0 = 0;
    private static final int ORIENTATION_ROTATE_180 = 180;
    private static final int ORIENTATION_ROTATE_270 = 270;
    private static final int ORIENTATION_ROTATE_90 = 90;
    // A date/time value counts as set only if it contains at least one non-zero digit.
    private static final Pattern NONZERO_TIME_PATTERN = Pattern.compile(".*[1-9].*");
    private static final String TAG = LogTags.getAppTag("GalleryExif");

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private ExifHelper() {
    }

    /**
     * Returns degrees for the stream's orientation tag, or 0 for a null stream, an absent tag, or
     * anything thrown while reading.
     */
    public static int getOrientation(InputStream inputStream) {
        if (inputStream == null) {
            return 0;
        }
        ExifInterface exifInterface = new ExifInterface();
        try {
            exifInterface.readExif(inputStream);
            OptionalInt tagIntValue = exifInterface.getTagIntValue(ExifInterface.TAG_ORIENTATION);
            // With no orientation tag the image is treated as unrotated; the tag value is narrowed
            // to short for the lookup.
            return !tagIntValue.isPresent() ? 0 : ExifInterface
                    .getRotationForOrientationValue((short) tagIntValue.getAsInt());
        } catch (IOException e) {
            GalleryLog.warning(TAG, "Failed to read EXIF orientation." + e.getMessage());
            return 0;
        } catch (Throwable t) {
            GalleryLog
                    .warning(TAG, "Could not read exif from input stream" + t.getMessage());
            return 0;
        }
    }

    public static int getOrientation(byte[] jpegData) {
        if (jpegData == null) {
            return 0;
        }
        // getExif never returns null, so the tag lookup runs even when parsing failed.
        return getOrientation(getExif(jpegData));
    }

    private static int getOrientation(ExifInterface exif) {
        OptionalInt tagIntValue = exif.getTagIntValue(ExifInterface.TAG_ORIENTATION);
        return !tagIntValue.isPresent() ? 0 : ExifInterface
                .getRotationForOrientationValue((short) tagIntValue.getAsInt());
    }

    /**
     * Returns the interface even when readExif throws, so callers receive whatever state it holds
     * after the failure rather than null.
     */
    private static ExifInterface getExif(byte[] jpegData) {
        ExifInterface exifInterface = new ExifInterface();
        try {
            exifInterface.readExif(jpegData);
        } catch (IOException e) {
            GalleryLog.warning(TAG, "Failed to read EXIF data." + e.getMessage());
        } catch (Throwable t) {
            GalleryLog.warning(TAG, "Could not read exif from jpegData: " + t.getMessage());
        }
        return exifInterface;
    }

    /**
     * Prefers DateTimeOriginal and falls back to DateTime. Returns null if the file could not be
     * opened, and an empty string if neither tag holds a non-zero value.
     */
    public static String getDetailTimeByExif(String filePath) {
        android.media.ExifInterface exifInterface = null;
        try {
            exifInterface = new android.media.ExifInterface(filePath);
        } catch (IOException e) {
            GalleryLog.verbose(TAG, "getDetailTimeByExif Exception " + e.getMessage());
        } catch (Throwable t) {
            GalleryLog.warning(TAG, "getDetailTimeByExif Exception " + t.getMessage());
        }
        String dateTime = null;
        if (exifInterface != null) {
            dateTime = parseFromExif(exifInterface, android.media.ExifInterface.TAG_DATETIME_ORIGINAL);
            // For example, an original of 0000:00:00 00:00:00 has no digit 1-9, so parseFromExif
            // yields an empty string and DateTime is tried.
            if (TextUtils.isEmpty(dateTime)) {
                dateTime = parseFromExif(exifInterface, android.media.ExifInterface.TAG_DATETIME);
            }
        }
        return dateTime;
    }

    public static int getRotationFromExif(String filePath) {
        android.media.ExifInterface exifInterface = null;
        try {
            exifInterface = new android.media.ExifInterface(filePath);
        } catch (IOException e) {
            GalleryLog.verbose(TAG, "getRotationFromExif Exception " + e.getMessage());
        } catch (Throwable t) {
            GalleryLog.warning(TAG, "getRotationFromExif Exception " + t.getMessage());
        }
        // A missing orientation tag reads as -1, which getOrientation(int) maps to 0; a file that
        // cannot be opened also gives 0.
        return exifInterface != null
                ? getOrientation(exifInterface.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, -1))
                : 0;
    }

    /**
     * Normalizes both a missing tag and an all-zero value to the empty string, so callers test
     * only for emptiness.
     */
    private static String parseFromExif(android.media.ExifInterface exif, String tag) {
        String attribute = exif.getAttribute(tag);
        return (attribute == null || !NONZERO_TIME_PATTERN.matcher(attribute).matches()) ? ""
                : attribute;
    }

    /**
     * Returns true only when the new orientation is saved. An empty path, a file that cannot be
     * opened, or a failed save each give false.
     */
    public static boolean updateExifOrientation(String filePath, int rotation) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        android.media.ExifInterface exifInterface = null;
        try {
            exifInterface = new android.media.ExifInterface(filePath);
        } catch (IOException e) {
            GalleryLog.verbose(TAG, "getRotationFromExif Exception " + e.getMessage());
        } catch (Throwable t) {
            GalleryLog.warning(TAG, "getRotationFromExif Exception " + t.getMessage());
        }
        if (exifInterface == null) {
            return false;
        }
        // The attribute API takes strings, so the numeric orientation code is written as decimal
        // text.
        exifInterface.setAttribute(android.media.ExifInterface.TAG_ORIENTATION,
                String.valueOf(ExifInterface.getOrientationValueForRotation(rotation)));
        try {
            exifInterface.saveAttributes();
            // Runs only after saveAttributes succeeds, stamping the file with the current time so
            // its modification time reflects the rewrite.
            new File(filePath).setLastModified(System.currentTimeMillis());
            return true;
        } catch (IOException e) {
            GalleryLog.warning(TAG, "updateExifOrientation Exception " + e.getMessage());
            return false;
        } catch (Throwable t) {
            GalleryLog.warning(TAG, "updateExifOrientation Exception " + t.getMessage());
            return false;
        }
    }

    // Maps a rotation in degrees to the EXIF orientation tag value (1 = normal).
    public static int getExifOrientation(int orientation) {
        // Any value other than 90, 180 or 270, such as -90 or 360, falls through to 1, so callers
        // must normalize degrees first.
        if (orientation != ORIENTATION_ROTATE_90) {
            if (orientation != ORIENTATION_ROTATE_180) {
                return orientation != ORIENTATION_ROTATE_270 ? 1 : 8;
            }
            return 3;
        }
        return 6;
    }

    // Maps an EXIF orientation tag value to a rotation in degrees (0 for unknown values).
    public static int getOrientation(int orientation) {
        // Inverse of getExifOrientation for codes 3, 6 and 8; other codes such as 2, 4, 5 and 7,
        // and the -1 default from getRotationFromExif, all give 0.
        if (orientation != 3) {
            if (orientation != 6) {
                return orientation != 8 ? ORIENTATION_ROTATE_0 : ORIENTATION_ROTATE_270;
            }
            return ORIENTATION_ROTATE_90;
        }
        return ORIENTATION_ROTATE_180;
    }
}
