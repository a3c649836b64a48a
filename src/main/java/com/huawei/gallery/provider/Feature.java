/*
 * Holds feature bit flags; the supported set starts as only the OCR flag.
 */
package com.huawei.gallery.provider;

public class Feature {
    public static int CURRENT_SUPPORT_FEATURES;
    public static final int OCR_FEATURE = 1;

    private Feature() {
    }

    static {
        CURRENT_SUPPORT_FEATURES = OCR_FEATURE;
    }
}
