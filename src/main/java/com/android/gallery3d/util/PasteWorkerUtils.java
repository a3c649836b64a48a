package com.android.gallery3d.util;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.android.gallery3d.data.MediaItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names and places for pasted files: where an item goes, and a new name for a copy.
 */
public final class PasteWorkerUtils {
    private static final String KEY_TARGET_PATH = "key-targetpath";

    private static final String COPY_NAME_FORMAT = "yyyyMMdd_HHmmss_SSS";

    private PasteWorkerUtils() {
    }

    /**
     * The folder the item is pasted into: the target path of the paste data (relative to the
     * primary storage when it is relative), else the item's own folder.
     */
    public static String getTargetDir(MediaItem item, Bundle data) {
        String target = data == null ? null : data.getString(KEY_TARGET_PATH);
        if (!TextUtils.isEmpty(target)) {
            if (target.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                return target;
            }
            return Environment.getExternalStorageDirectory().getPath() + (target.startsWith("/") ? "" : "/") + target;
        }
        String path = item == null ? null : item.getFilePath();
        int index = path == null ? -1 : path.lastIndexOf('/');
        return index > 0 ? path.substring(0, index) : "";
    }

    /**
     * A new name for a copy of the file: its title with the time appended, the extension kept.
     */
    public static String getNewName(String displayName) {
        if (displayName == null) {
            return null;
        }
        String stamp = new SimpleDateFormat(COPY_NAME_FORMAT, Locale.ROOT).format(new Date());
        String title = GalleryUtils.getTitleFromDisplayName(displayName);
        return title + "_" + stamp + GalleryUtils.getSuffixFromDisplayName(displayName, true);
    }
}
