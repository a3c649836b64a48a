package com.android.gallery3d.util.filter;

import com.android.gallery3d.util.BucketNames;

/**
 * The system folders the gallery always keeps (camera, screenshots, received files, magazine):
 * an album there is never treated as an ordinary user folder.
 */
public final class WhiteList {
    private static final WhiteList INSTANCE = new WhiteList();

    private static final String[] FOLDERS = {
        "/DCIM/Camera", "/" + BucketNames.SCREENSHOTS, "/bluetooth", "/WLAN Direct", "/beam", "/" + BucketNames.MAGAZINE_UNLOCK,
        "/" + BucketNames.HWTHEME_WALLPAPER, "/" + BucketNames.HUAWEI_PRESET
    };

    private WhiteList() {
    }

    public static WhiteList getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the path ends in one of the white-listed folders.
     */
    public boolean onMatchFile(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase(java.util.Locale.ROOT);
        for (String folder : FOLDERS) {
            if (lower.endsWith(folder.toLowerCase(java.util.Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}
