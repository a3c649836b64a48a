/*
 * Classifies a type string as photo or video by looking it up, upper-cased, in one of two fixed
 * name sets. Both sets are filled once in the static initializer and only read afterwards. The
 * sets share no entry, so a value matches at most one of isPhotoType and isVideoType.
 */
package com.android.gallery3d.util.media;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Locale;

public class MediaCheckUtils {

    private static final HashSet<String> PHOTO_TYPES = new HashSet<>();
    private static final HashSet<String> VIDEO_TYPES = new HashSet<>();

    static {
        PHOTO_TYPES.add("JPG");
        PHOTO_TYPES.add("JPEG");
        PHOTO_TYPES.add("GIF");
        PHOTO_TYPES.add("PNG");
        PHOTO_TYPES.add("WPNG");
        PHOTO_TYPES.add("SVG");
        PHOTO_TYPES.add("BMP");
        PHOTO_TYPES.add("WBMP");
        PHOTO_TYPES.add("WEBP");
        PHOTO_TYPES.add("HEIC");
        PHOTO_TYPES.add("DNG");
        PHOTO_TYPES.add("CR2");
        PHOTO_TYPES.add("NEF");
        PHOTO_TYPES.add("NRW");
        PHOTO_TYPES.add("ARW");
        PHOTO_TYPES.add("RW2");
        PHOTO_TYPES.add("ORF");
        PHOTO_TYPES.add("RAF");
        PHOTO_TYPES.add("PEF");
        PHOTO_TYPES.add("SRW");

        VIDEO_TYPES.add("MPEG");
        VIDEO_TYPES.add("MPG");
        VIDEO_TYPES.add("MP4");
        VIDEO_TYPES.add("M4V");
        VIDEO_TYPES.add("MOV");
        VIDEO_TYPES.add("3GP");
        VIDEO_TYPES.add("3GPP");
        VIDEO_TYPES.add("3G2");
        VIDEO_TYPES.add("3GPP2");
        VIDEO_TYPES.add("MKV");
        VIDEO_TYPES.add("WEBM");
        VIDEO_TYPES.add("TS");
        VIDEO_TYPES.add("AVI");
        VIDEO_TYPES.add("WMV");
        VIDEO_TYPES.add("ASF");
        VIDEO_TYPES.add("RV");
        VIDEO_TYPES.add("RMVB");
        VIDEO_TYPES.add("RMHD");
    }

    public static boolean isPhotoType(String mimeType) {
        // Null or empty input returns false before toUpperCase could run on a null string.
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }

        // Locale.ENGLISH keeps the case mapping the same whatever the device locale. The whole
        // string is compared, so "jpg" becomes "JPG" and matches, while "image/jpeg" does not.
        return PHOTO_TYPES.contains(mimeType.toUpperCase(Locale.ENGLISH));
    }

    public static boolean isVideoType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }

        // Same rule as isPhotoType: "mp4" becomes "MP4" and matches.
        return VIDEO_TYPES.contains(mimeType.toUpperCase(Locale.ENGLISH));
    }

}
