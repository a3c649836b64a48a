/*
 * Stand-in for the secure SDK's Base64 helper (com.huawei.secure.android.common.util.SafeBase64),
 * on android.util.Base64.
 */

package com.huawei.secure.android.common.util;

import android.util.Base64;

/**
 * Base64 that gives "" instead of throwing.
 */
public final class SafeBase64 {
    private SafeBase64() {
    }

    public static String encodeToString(byte[] input, int flags) {
        if (input == null) {
            return "";
        }
        try {
            return Base64.encodeToString(input, flags);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
