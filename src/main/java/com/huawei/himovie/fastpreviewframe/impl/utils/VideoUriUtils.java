/*
 * Masks a file path or URI for logging. The scheme text before the first slash is kept, while the
 * directory part and the file name are masked separately in their middles, so only their ends stay
 * readable.
 */
package com.huawei.himovie.fastpreviewframe.impl.utils;

import com.huawei.hvi.foundation.utils.StringUtils;

public final class VideoUriUtils {
    private static final int STR_MIN_LEN = 18;

    private static final int PERCENT_MIN_LEN = 3;

    private static final int PERCENT_MAX_LEN = 4;

    private VideoUriUtils() {
    }

    public static String transformPathForPrint(String contentUri) {
        StringBuilder tmp = new StringBuilder();
        if (StringUtils.isNotBlank(contentUri)) {
            if (contentUri.startsWith("file://") || contentUri.startsWith("content://")) {
                tmp.append(StringUtils.cutString(contentUri, 0, contentUri.indexOf("/")));
            }
            String substring = StringUtils.cutString(contentUri, contentUri.indexOf("/"),
                    contentUri.lastIndexOf("/") + 1);
            String subfix = StringUtils.cutString(contentUri, contentUri.lastIndexOf("/") + 1);
            tmp.append(getString(substring)).append(getString(subfix));
        }
        return tmp.toString();
    }

    /**
     * Keeps length/percent characters at the front, and length/percent + 1 at the back, masking
     * the rest. Example: "video.mp4" (9 characters, percent 3) masks positions 3 and 4, giving
     * "vid**.mp4". A 20-character string (percent 4) masks positions 5 to 13. Strings of length 0
     * or 1 are returned unchanged.
     */
    private static String getString(String str) {
        StringBuilder tmpBuilder = new StringBuilder(str);
        int percent = str.length() > STR_MIN_LEN ? PERCENT_MAX_LEN : PERCENT_MIN_LEN;
        for (int i = tmpBuilder.length() / percent; i < tmpBuilder.length()
                - tmpBuilder.length() / percent - 1; i++) {
            tmpBuilder.replace(i, i + 1, "*");
        }
        return tmpBuilder.toString();
    }
}
