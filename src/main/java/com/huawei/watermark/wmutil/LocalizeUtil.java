package com.huawei.watermark.wmutil;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Numbers written in the digits of the current language.
 */
public final class LocalizeUtil {
    private LocalizeUtil() {
    }

    public static String getLocalizeNumber(int number) {
        return NumberFormat.getIntegerInstance(Locale.getDefault()).format(number);
    }
}
