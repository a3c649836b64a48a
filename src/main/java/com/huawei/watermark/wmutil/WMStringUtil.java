package com.huawei.watermark.wmutil;

/**
 * String checks of the watermark module.
 */
public final class WMStringUtil {
    private WMStringUtil() {
    }

    /**
     * True for null, "" and whitespace only.
     */
    public static boolean isEmptyString(String str) {
        return str == null || str.trim().isEmpty();
    }
}
