/*
 * Stand-in for the hvi foundation SDK's language helpers (com.huawei.hvi.foundation.utils
 * .LanguageUtils).
 */

package com.huawei.hvi.foundation.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Layout direction of the current language.
 */
public final class LanguageUtils {
    private LanguageUtils() {
    }

    public static boolean isRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
