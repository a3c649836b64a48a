/*
 * Converts millisecond durations to whole seconds and detects GIF media items by MIME type or path
 * suffix.
 */
package com.huawei.gallery.util;

import android.text.TextUtils;

import com.android.gallery3d.data.MediaItem;

public class MediaItemUtils {
    public static int getDurationInSecond(int totalDuration) {
        // Any positive duration up to 1000 ms gives 1; longer values truncate, so 2500 gives 2.
        if (totalDuration > 0 && totalDuration <= 1000) {
            return 1;
        }
        return totalDuration / 1000;
    }

    public static boolean isGif(MediaItem mediaItem) {
        if (mediaItem == null) {
            return false;
        }
        String filePath = TextUtils.isEmpty(mediaItem.getFilePath()) ? "" : mediaItem.getFilePath();
        return "image/gif".equals(mediaItem.getMimeType())
                || filePath.endsWith(".gif");
    }
}
