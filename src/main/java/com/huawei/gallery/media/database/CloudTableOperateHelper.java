/*
 * Builds placeholder paths for cloud items, recognizes burst cover image names, and reads a file's
 * modification time through static methods that share no mutable state.
 */
package com.huawei.gallery.media.database;

import com.huawei.gallery.util.File;

import java.util.Locale;
import java.util.regex.Pattern;

public class CloudTableOperateHelper {
    public static final String CLOUD_DATA_PLACEHOLDER = "cloud-";
    private static final String REGEX_BURST = "([^/]*)_BURST(\\d{3})_COVER.JPG$";
    private static final String S_COVER_TAG = "_COVER.JPG";
    private static final Pattern BURST_PATTERN = Pattern.compile(REGEX_BURST);

    private CloudTableOperateHelper() {
    }

    public static String genDefaultFilePath(String localPath, String cloudPath) {
        // This gives the same string as genPlaceHolder: for localPath "a" and cloudPath "b" both
        // give "cloud-a-b".
        return CLOUD_DATA_PLACEHOLDER + localPath + "-" + cloudPath;
    }

    public static String genPlaceHolder(String localPath, String cloudPath) {
        return CLOUD_DATA_PLACEHOLDER + localPath + "-" + cloudPath;
    }

    public static boolean matchBurstCover(String imgPath) {
        if (imgPath == null) {
            return false;
        }
        // The path is upper-cased first, so a name ending in "_burst001_cover.jpg" also matches;
        // the cheap suffix check rejects most paths before the regex runs.
        String path = imgPath.toUpperCase(Locale.US);
        if (!path.endsWith(S_COVER_TAG)) {
            return false;
        }
        return BURST_PATTERN.matcher(path).find();
    }

    public static long getLastModify(String path) {
        File file = new File(path);
        // 0 stands in for a file that does not exist.
        return file.exists() ? file.lastModified() : 0;
    }
}
