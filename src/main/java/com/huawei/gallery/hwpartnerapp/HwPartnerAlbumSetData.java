/*
 * Holds one group of partner albums: its path, the live list of MediaSet entries that callers
 * fill, a display name taken from the path, and a flag marking the root group. The list adapter
 * walks these groups with running totals to place a title row before each non-empty group.
 */
package com.huawei.gallery.hwpartnerapp;

import com.android.gallery3d.data.MediaSet;
import com.huawei.gallery.util.File;

import java.util.ArrayList;
import java.util.List;

public class HwPartnerAlbumSetData {
    private static final int DEFAULT_LIST_SIZE = 10;

    private static final String MIDDLE = "-";

    private String mAlbumSetPath;

    private List<MediaSet> mAlbums = new ArrayList<>(DEFAULT_LIST_SIZE);

    private String mName = "";

    private boolean mIsRootAlbumSet = false;

    /**
     * The name is the last path segment, cut before its first underscore. With '/' as separator,
     * "a/b/Music_3" gives "Music". A null path, or one without a separator, leaves the name empty.
     */
    public HwPartnerAlbumSetData(String path) {
        this.mAlbumSetPath = path;
        if (mAlbumSetPath != null && mAlbumSetPath.contains(File.separator)) {
            mName = mAlbumSetPath.substring(mAlbumSetPath.lastIndexOf(File.separatorChar) + 1);
            if (mName.contains("_")) {
                mName = mName.substring(0, mName.indexOf('_'));
            }
        }
    }

    /**
     * Returns the list itself, so entries added by callers change size().
     */
    public List<MediaSet> getAlbums() {
        return mAlbums;
    }

    public String getAlbumSetPath() {
        return mAlbumSetPath;
    }

    public int size() {
        return getAlbums().size();
    }

    public String getName() {
        return mName;
    }

    /**
     * Only a positive suffix is appended, so "Music" with 2 becomes "Music-2". Each call appends
     * again.
     */
    public void setNameSuffix(int suffix) {
        if (suffix > 0) {
            mName += MIDDLE + suffix;
        }
    }

    public void setIsRootAlbumSet(boolean isRootAlbumSet) {
        mIsRootAlbumSet = isRootAlbumSet;
    }

    public boolean isRootAlbumSet() {
        return mIsRootAlbumSet;
    }
}
