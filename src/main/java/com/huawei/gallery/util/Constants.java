/*
 * Shared constants: screen ratio thresholds, a request size, -1 sentinels for int and long, string
 * keys, delays in milliseconds, and product model prefixes. The interface declares only fields.
 */
package com.huawei.gallery.util;

public interface Constants {
    /**
     * The expression is folded at compile time to 0.85.
     */
    public static final float FULL_SCREEN_THRESHOLD = (1.7f / 2.0f);
    public static final float HALF = 0.5f;
    public static final int HEIF_REQ_SIZE = 320;
    /**
     * The same -1 sentinel, given as an int here and as a long on the next line.
     */
    public static final int INVALID = -1;
    public static final long INVALID_L = -1;
    public static final String KEY_HAS_REACTIVE_TITLE = "key_has_reactive_title";
    public static final String KEY_IS_KEEP_LAST_MODE = "key_is_keep_last_mode";
    public static final long MS_1500 = 1500;
    public static final long MS_2000 = 2000;
    public static final long MS_500 = 500;
    public static final String PRODUCT_DHF = "DHF-";
    public static final String PRODUCT_HDL = "HDL-L0J";
    public static final String PRODUCT_PAL = "PAL-";
    public static final String PRODUCT_RLI = "RLI-";
    public static final String PRODUCT_TAH = "TAH-";
    public static final String PRODUCT_TET = "TET-";
    public static final String PRODUCT_TXL = "TXL-";
    public static final int TWO = 2;
}
