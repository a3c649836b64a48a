/*
 * Static string helpers for search text, comparison, trimming and list conversion, where null and
 * empty strings are mostly treated alike. The methods share no state. trim uses size for its
 * one-character check on trimChar.
 */
package com.huawei.gallery.util.commonutils;

import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringHelper {
    private static final String DEFAULT_SPLIT_REGREX = " ";
    public static final int ERROR_INDEX = -1;
    private static final String TAG = LogTags.getAppTag("StringHelper");

    private StringHelper() {
    }

    /**
     * Removes the already-searched history terms from the front of the input. History is joined
     * with single spaces and runs of spaces in the input are collapsed, so the two compare word by
     * word. For example, history [cat, dog] and input " cat  dog  sun" become "cat dog" and "cat
     * dog sun", the prefix matches at 0, and "sun" is returned. If the input does not start with
     * the history, the original input is returned unchanged, extra spaces included.
     */
    public static String filterSearchText(List<String> history, String input) {
        if (TextUtils.isEmpty(input)) {
            return "";
        }
        if (ListUtil.isEmpty(history)) {
            return input;
        }
        String historyStr = String.join(" ", history).trim();
        String inputTrim = input.trim().replaceAll(" +", " ");
        int index = inputTrim.indexOf(historyStr);
        if (index != 0) {
            GalleryLog.debug(TAG, "filterSearchText error, history:" + historyStr + " input:" + inputTrim);
            return input;
        }
        return inputTrim.substring(index + historyStr.length(), inputTrim.length()).trim();
    }

    /**
     * Returns a new mutable list on each call, so callers may add to it.
     */
    public static List<String> getEmptyList() {
        return new ArrayList(0);
    }

    /**
     * Null and empty count as equal, so equals(null, "") is true; otherwise String.equals decides.
     */
    public static boolean equals(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return TextUtils.isEmpty(b);
        }
        return a.equals(b);
    }

    public static int size(String str) {
        return TextUtils.isEmpty(str) ? 0 : str.length();
    }

    /**
     * Strips one repeated character from both ends, e.g. "--ab-" with "-" gives "ab". If trimChar
     * is not exactly one character, str is returned as is. A string made only of trimChar gives "".
     */
    public static String trim(String str, String trimChar) {
        if (TextUtils.isEmpty(str) || size(trimChar) != 1) {
            GalleryLog.debug("devtrace", "trim invalid trimChar size:" + size(trimChar));
            return str;
        }
        int start = 0;
        // end stays -1 when every character is trimChar, which makes start > end and yields "".
        int end = -1;
        while (start < size(str) && TextUtils.equals(String.valueOf(str.charAt(start)), trimChar)) {
            start++;
        }
        int last = size(str) - 1;
        while (true) {
            if (last < 0) {
                break;
            } else if (!TextUtils.equals(String.valueOf(str.charAt(last)), trimChar)) {
                end = last;
                break;
            } else {
                last--;
            }
        }
        try {
            return start > end ? "" : str.substring(start, end + 1);
        } catch (IndexOutOfBoundsException e) {
            GalleryLog.debug(TAG, "Invalid substring:" + str + " start:" + start + " end:" + end);
            return str;
        }
    }

    public static String getEmptyStringIfNull(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    public static boolean contains(String str, String key) {
        return str != null && key != null && str.contains(key);
    }

    /**
     * splitRex is a regular expression. The Arrays.asList result is fixed-size, while the empty
     * case returns a growable ArrayList.
     */
    public static List<String> convertToStrList(String str, String splitRex) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(splitRex)) {
            return new ArrayList();
        }
        return Arrays.asList(str.split(splitRex));
    }

    public static String joinToStr(List<String> strs, String splitRex) {
        return String.join(splitRex, strs);
    }

    /**
     * Null becomes "" rather than the text "null" that String.valueOf gives.
     */
    public static <E> String valueOf(E obj) {
        return obj == null ? "" : obj.toString();
    }
}
