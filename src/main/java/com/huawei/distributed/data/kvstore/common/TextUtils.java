package com.huawei.distributed.data.kvstore.common;

/**
 * Text helpers of the distributed data store, usable off the Android framework.
 */
public final class TextUtils {
    private TextUtils() {
    }

    /**
     * True for null or a text of length 0.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
