/*
 * Tells whether any pair in a list of string pairs has a first element equal to a given key.
 */
package com.huawei.gallery.util.commonutils;

import android.text.TextUtils;
import android.util.Pair;

import java.util.List;

/**
 * Utils for {@link Pair(String, String)}.
 *
 */
public class PairStrUtils {
    private PairStrUtils() {
    }

    /**
     * TextUtils.equals counts two nulls as equal, so a null key matches a pair whose first element
     * is null.
     */
    public static boolean containsFirst(List<Pair<String, String>> list, String firstkey) {
        if (ListUtil.isEmpty(list)) {
            return false;
        }

        for (Pair<String, String> pair : list) {
            if (TextUtils.equals(pair.first, firstkey)) {
                return true;
            }
        }
        return false;
    }
}
