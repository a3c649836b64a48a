package com.android.gallery3d.util;

/**
 * The folders whose pictures are app caches rather than the user's photos (kept out of search and
 * albums): a file matches when it lies in such a folder.
 */
public final class BlackList {
    private static final BlackList INSTANCE = new BlackList();

    private BlackList() {
    }

    public static BlackList getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the file's folder (relative to its storage) is black-listed.
     */
    public boolean match(String filePath) {
        if (filePath == null) {
            return false;
        }
        for (String root : GalleryUtils.getAllStoragePathByRelativePath("")) {
            if (filePath.startsWith(root + "/")) {
                String relative = filePath.substring(root.length());
                int index = relative.lastIndexOf('/');
                return index > 0 && AlbumListUtils.isBlackList(relative.substring(0, index));
            }
        }
        return false;
    }
}
