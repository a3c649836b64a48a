/*
 * Regexes that MakerNoteExifTag.getTag can test against sub-tag value strings, matching either a
 * prefix or an exact length, plus the maker-note tag key.
 */
package com.huawei.gallery.common.exif;

import com.android.gallery3d.exif.ExifInterface;

public interface MakerNoteConstants {
    String TYPE_1_MN_REGEX = "^(####)(.|\\s)*";
    String TYPE_2_MN_REGEX = "^(.|\\s){4}$";
    String CAPTURE_MODE_MN_REGEX = "^(##\\*\\*)(.|\\s)*";
    String HUAWEI_MN_REGEX = "^(HUAWEI)(.|\\s)*";
    String FOCUS_MODE_MN_REGEX = "^(.|\\s){5,6}$";
    short MAKER_NOTE_TAG = ExifInterface.getTrueTagKey(ExifInterface.TAG_MAKER_NOTE);
}
