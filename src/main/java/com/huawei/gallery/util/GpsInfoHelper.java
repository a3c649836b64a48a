/*
 * Reads a photo's or video's GPS position into a caller-supplied two-element float array, latitude
 * first and longitude second, and returns whether a position was found. getLatLong routes by type
 * to one of two readers. Images go through ExifInterface, but only for JPEG, HEIF or a MIME type
 * in the raw-format table. Videos go through MediaMetadataRetriever, and the reader parses its
 * location text by hand. Both readers time themselves; the image reader logs the cost only above
 * COST_LEVEL milliseconds.
 */
package com.huawei.gallery.util;

import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GpsInfoHelper {
    /**
     * Keys are exact MIME strings, so this lookup is case-sensitive, unlike the JPEG check, which
     * ignores case; a non-null value is what admits a type to the EXIF path.
     */
    private static final Map<String, Integer> RAW_IMAGE_MIME_TYPE_MAP;
    private static final int RAW_IMAGE_MIME_TYPE_MAP_SIZE = 12;
    private static final String TAG = LogTags.getSyncTag("GpsInfoHelper");

    private static final int FILE_TYPE_DNG = 300;
    private static final int FILE_TYPE_CR2 = 301;
    private static final int FILE_TYPE_ARW = 304;
    private static final int FILE_TYPE_NEF = 302;
    private static final int FILE_TYPE_NRW = 303;
    private static final int FILE_TYPE_RW2 = 305;
    private static final int FILE_TYPE_ORF = 306;
    private static final int FILE_TYPE_RAF = 307;
    private static final int FILE_TYPE_PEF = 308;
    private static final int FILE_TYPE_SRW = 309;
    private static final int FILE_TYPE_HEIC = 310;

    static {
        // Sized 12 for the 11 entries put below.
        RAW_IMAGE_MIME_TYPE_MAP = new HashMap<>(RAW_IMAGE_MIME_TYPE_MAP_SIZE);
        RAW_IMAGE_MIME_TYPE_MAP.put("image/x-adobe-dng", Integer.valueOf(FILE_TYPE_DNG));
        RAW_IMAGE_MIME_TYPE_MAP.put("image/x-canon-cr2", Integer.valueOf(FILE_TYPE_CR2));
        RAW_IMAGE_MIME_TYPE_MAP.put("image/x-nikon-nef", Integer.valueOf(FILE_TYPE_NEF));
        RAW_IMAGE_MIME_TYPE_MAP.put("image/x-nikon-nrw", Integer.valueOf(FILE_TYPE_NRW));
        RAW_IMAGE_MIME_TYPE_MAP.put("image/x-sony-arw", Integer.valueOf(FILE_TYPE_ARW));
        RAW_IMAGE_MIME_TYPE_MAP.put("image/x-panasonic-rw2", Integer.valueOf(FILE_TYPE_RW2));
        RAW_IMAGE_MIME_TYPE_MAP.put("image/x-olympus-orf", Integer.valueOf(FILE_TYPE_ORF));
        RAW_IMAGE_MIME_TYPE_MAP.put("image/x-fuji-raf", Integer.valueOf(FILE_TYPE_RAF));
        RAW_IMAGE_MIME_TYPE_MAP.put("image/x-pentax-pef", Integer.valueOf(FILE_TYPE_PEF));
        RAW_IMAGE_MIME_TYPE_MAP.put("image/x-samsung-srw", Integer.valueOf(FILE_TYPE_SRW));
        RAW_IMAGE_MIME_TYPE_MAP.put("image/heic", Integer.valueOf(FILE_TYPE_HEIC));
    }

    /**
     * Threshold in milliseconds above which an image lookup's duration is logged.
     */
    private static final long COST_LEVEL = 10;

    private GpsInfoHelper() {
    }

    /**
     * Type 1 selects the image reader, which needs mimeType; every other value is treated as video
     * and mimeType is ignored.
     */
    public static boolean getLatLong(String mimeType, int type, String filePath, float[] latlng) {
        if (type == 1) {
            return getImageLatLong(mimeType, filePath, latlng);
        } else {
            return getVideoLatLong(filePath, latlng);
        }
    }

    public static boolean getVideoLatLong(String filePath, float[] latlng) {
        long startTime = System.currentTimeMillis();
        boolean ret = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Stays empty if setDataSource or extraction throws, so the parse below is skipped and
        // false is returned; isEmpty also covers a null result.
        String location = "";
        try {
            retriever.setDataSource(filePath);
            location = retriever.extractMetadata(23);
        } catch (Exception e) {
            GalleryLog.debug(TAG, "MediaMetadataRetriever extractMetadata exception " + filePath);
        } finally {
            Utils.closeSilently(retriever);
        }
        if (!TextUtils.isEmpty(location)) {
            // The location looks like "+lat+lng/": split it at the sign that starts the longitude.
            String stripped = location.replaceAll("/", "");
            char[] mydata = stripped.toCharArray();
            int mydatalength = mydata.length;
            int index = 0;
            // Example: "+37.5090-122.3000/" becomes "+37.5090-122.3000"; the '+' at index 0 is
            // passed over by the index check, and the '-' at index 8 splits it into "+37.5090" and
            // "-122.3000". If no sign appears after index 0, ret stays false and latlng is left
            // untouched.
            while (index < mydatalength) {
                if ((mydata[index] == '+') || (mydata[index] == '-')) {
                    if (index > 0) {
                        // 0 is passed as the fallback for a part that does not parse, and ret is
                        // set true whatever values result.
                        latlng[0] = Utils.parseFloatSafely(stripped.substring(0, index), 0);
                        latlng[1] = Utils.parseFloatSafely(stripped.substring(index, mydatalength), 0);
                        ret = true;
                        break;
                    }
                }
                index++;
            }
        }
        long costTime = System.currentTimeMillis() - startTime;
        GalleryLog.debug(TAG, "get video Gps Cost " + costTime);
        return ret;
    }

    public static boolean getImageLatLong(String mimeType, String filePath, float[] latlng) {
        boolean ret = false;
        // Null inputs return false before timing starts and leave latlng unchanged.
        if (mimeType == null || filePath == null) {
            GalleryLog.debug(TAG, "getImageLatLong data not right.");
            return false;
        } else if (latlng == null) {
            GalleryLog.debug(TAG, "getImageLatLong no latlng data.");
            return false;
        } else {
            long startTime = System.currentTimeMillis();
            // Other image types, such as PNG, skip EXIF entirely and return false, though the cost
            // is still measured.
            if ("image/jpeg".equalsIgnoreCase(mimeType) || GalleryUtils.isHeifImage(mimeType)
                || RAW_IMAGE_MIME_TYPE_MAP.get(mimeType) != null) {
                ExifInterface exifInterface = null;
                try {
                    // Construction failures are only logged; exifInterface stays null and ret
                    // stays false.
                    exifInterface = new ExifInterface(filePath);
                } catch (IOException e) {
                    GalleryLog.debug(TAG, "ExifInterface IOException " + filePath);
                } catch (Exception e) {
                    GalleryLog.debug(TAG, "ExifInterface Exception " + filePath);
                }
                if (exifInterface != null) {
                    // ExifInterface.getLatLong fills latlng with latitude then longitude and
                    // returns false when the file has no usable GPS tags.
                    ret = exifInterface.getLatLong(latlng);
                }
            }
            long costTime = System.currentTimeMillis() - startTime;
            if (costTime > COST_LEVEL) {
                GalleryLog.debug(TAG, "get image Gps Cost " + costTime);
            }
            return ret;
        }
    }
}
