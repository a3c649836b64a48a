package com.huawei.gallery.util;

import android.content.Context;
import android.system.ErrnoException;
import android.system.Os;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Marks files the gallery writes (photos, thumbnails, settings) with the high data-protection
 * level, as an extended attribute of the file, so the system keeps them under the stricter
 * protection class. A file system without extended attributes leaves the file unmarked.
 */
public final class LabelUtils {
    private static final String TAG = LogTags.getAppTag("LabelUtils");
    private static final String LABEL_NAME = "user.security";
    private static final String LABEL_HIGH = "s2";

    private LabelUtils() {
    }

    public static boolean setLabelWithHighLevel(Context context, File file) {
        return file != null && setLabelWithHighLevel(context, file.getPath());
    }

    /**
     * True when the file now carries the label; false for a missing file or a file system that
     * refuses it.
     */
    public static boolean setLabelWithHighLevel(Context context, String path) {
        if (context == null || path == null || !new File(path).exists()) {
            return false;
        }
        try {
            Os.setxattr(path, LABEL_NAME, LABEL_HIGH.getBytes(StandardCharsets.UTF_8), 0);
            return true;
        } catch (ErrnoException | RuntimeException e) {
            GalleryLog.warning(TAG, "label not set: " + e.getClass().getSimpleName());
            return false;
        }
    }
}
