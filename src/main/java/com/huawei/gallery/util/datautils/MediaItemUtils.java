/*
 * Static helpers over MediaItem: converting a millisecond duration to whole seconds, detecting
 * GIFs by MIME type or file name, and checking that an item's file exists on disk.
 */
package com.huawei.gallery.util.datautils;

import android.text.TextUtils;

import com.android.gallery3d.data.MediaItem;

import java.io.File;

public class MediaItemUtils {
    private static final int DURATION_ONE_THOUSAND_MILLI_SECOND = 1000;
    private static final String GIF_SUFFIX = ".gif";

    private MediaItemUtils() {
    }

    /**
     * Get the duration in second.
     *
     * @return The duration in second. When (0 < duration <=
     *         DURATION_ONE_THOUSAND_MILLI_SECOND), it returns 1.
     */
    public static int getDurationInSecond(int duration) {
        // A duration of 1 to 1000 ms, such as 400, returns 1 so that a short clip never shows as
        // zero seconds; 0 returns 0.
        if (duration > 0 && duration <= DURATION_ONE_THOUSAND_MILLI_SECOND) {
            return 1;
        }
        // Integer division truncates, so 2999 ms gives 2 and -1500 gives -1.
        return duration / DURATION_ONE_THOUSAND_MILLI_SECOND;
    }

    public static boolean isGif(MediaItem mediaItem) {
        if (mediaItem == null) {
            return false;
        }
        String path = TextUtils.isEmpty(mediaItem.getFilePath()) ? "" : mediaItem.getFilePath();
        // The suffix check is case-sensitive, so a path ending in ".GIF" counts only if the MIME
        // type is exactly "image/gif".
        return "image/gif".equals(mediaItem.getMimeType()) || path.endsWith(GIF_SUFFIX);
    }

    public static boolean isFileExist(MediaItem mediaItem) {
        if (mediaItem == null) {
            return false;
        }
        if (TextUtils.isEmpty(mediaItem.getFilePath())) {
            return false;
        }
        String path = mediaItem.getFilePath();
        File file = new File(path);

        return file.exists();
    }
}
