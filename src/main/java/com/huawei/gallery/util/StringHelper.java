/*
 * String helpers that treat null and "" alike. They cover search-text filtering that strips a
 * prefix formed by the history terms, null-tolerant equality and length, trimming of one repeated
 * character from both ends, and null-to-empty conversion.
 */
package com.huawei.gallery.util;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.ArrayList;
import java.util.List;

public class StringHelper {
    private static final String TAG = LogTags.getAppTag("StringHelper");

    public static String filterSearchText(List<String> history, String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        if (ListUtil.isEmpty(history)) {
            return text;
        }

        // Example: history ["cat","dog"] joins to "cat dog". Input "  cat   dog  park " collapses
        // and trims to "cat dog park", the prefix is found at index 0, and the result is "park".
        String historyStr = String.join(" ", history).trim();
        String textStr = text.trim().replaceAll(" +", " ");
        int index = textStr.indexOf(historyStr);
        // When the history is not a prefix, the original text is returned without any trimming or
        // space collapsing.
        if (index != 0) {
            GalleryLog.d(TAG, "filterSearchText error, history:" + historyStr + " input:"
                    + textStr);
            return text;
        }

        String result = textStr.substring(index + historyStr.length(), textStr.length()).trim();
        return result;
    }

    public static List<String> getEmptyList() {
        return new ArrayList<String>(0);
    }

    public static boolean equals(String str0, String str1) {
        if (TextUtils.isEmpty(str0)) {
            return TextUtils.isEmpty(str1);
        } else {
            return str0.equals(str1);
        }
    }

    public static int size(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        return str.length();
    }

    public static String trim(String str, String ch) {
        // ch must be exactly one character; otherwise, or for an empty str, str comes back
        // unchanged.
        if (TextUtils.isEmpty(str) || size(ch) != 1) {
            GalleryLog.d("jordan", "trim invalid trimChar size:" + size(ch));
            return str;
        }

        int start = 0;
        int end = 0;
        for (start = 0; start < size(str); ++start) {
            if (!TextUtils.equals(String.valueOf(str.charAt(start)), ch)) {
                break;
            }
        }

        for (end = size(str) - 1; end >= 0; --end) {
            if (!TextUtils.equals(String.valueOf(str.charAt(end)), ch)) {
                break;
            }
        }

        try {
            // When every character equals ch, start passes end and the result is "". For example,
            // "xxaxx" with "x" gives "a", and "xxx" gives "".
            String result = start > end ? "" : str.substring(start, end + 1);
            return result;
        } catch (IndexOutOfBoundsException e) {
            GalleryLog.d(TAG, "Invalid substring:" + str + " start:" + start + " end:" + end);
            return str;
        }
    }

    public static String getEmptyStringIfNull(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }
}
