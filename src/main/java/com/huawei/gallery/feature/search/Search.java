/*
 * Holds int constants in a holder that cannot be instantiated. The RAW_ values are ten distinct
 * powers of two from 1 to 512, so any of them can be OR-ed into one mask and tested back with AND;
 * the HEX_OFFSET values cover 0 through 9.
 */
package com.huawei.gallery.feature.search;

public class Search {
    public static final int HEX_OFFSET_EIGHT = 8;
    public static final int HEX_OFFSET_FIVE = 5;
    public static final int HEX_OFFSET_FOUR = 4;
    public static final int HEX_OFFSET_NINE = 9;
    public static final int HEX_OFFSET_ONE = 1;
    public static final int HEX_OFFSET_SEVEN = 7;
    public static final int HEX_OFFSET_SIX = 6;
    public static final int HEX_OFFSET_THREE = 3;
    public static final int HEX_OFFSET_TWO = 2;
    public static final int HEX_OFFSET_ZERO = 0;
    public static final int RAW_ALBUM_MERGE = 512;
    public static final int RAW_ALBUM_NAME = 256;
    public static final int RAW_APP_NAME = 128;
    public static final int RAW_CLASSIFICATION = 16;
    public static final int RAW_COMMENT = 4;
    public static final int RAW_GEO_DEFAULT = 2;
    public static final int RAW_GEO_LOCAL = 8;
    public static final int RAW_META_DATA = 1;
    public static final int RAW_OCR_TEXT = 32;
    public static final int RAW_RELATIONSHIP = 64;

    /**
     * The private constructor keeps the class from being instantiated, so it serves only as a
     * namespace for the constants.
     */
    private Search() {
    }
}
