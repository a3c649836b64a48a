package com.huawei.watermark.wmutil;

/**
 * Bit flag checks of the watermark module.
 */
public final class WMBaseUtil {
    private WMBaseUtil() {
    }

    /**
     * True when every bit of type is set in types, for example 5 contains 1 and 4.
     */
    public static boolean containType(int types, int type) {
        return (types & type) == type;
    }
}
