package com.huawei.watermark.wmutil;

/**
 * General helpers of the watermark module.
 */
public final class WMUtil {
    private WMUtil() {
    }

    /**
     * "ClassName: message" of the throwable, for log lines.
     */
    public static String getExceptionMessage(Throwable throwable) {
        return throwable == null ? "" : throwable.getClass().getSimpleName() + ": " + throwable.getMessage();
    }
}
