package com.android.gallery3d.data;

import com.android.gallery3d.common.Utils;

import java.util.Comparator;

/**
 * Orders path ids by the number in the last segment of their paths, ascending; a segment that is
 * not a number counts as -1.
 */
public class IdComparator implements Comparator<MediaSource.PathId> {
    @Override
    public int compare(MediaSource.PathId p1, MediaSource.PathId p2) {
        int id1 = Utils.parseIntSafely(p1.getPath().getSuffix(), -1);
        int id2 = Utils.parseIntSafely(p2.getPath().getSuffix(), -1);
        return Integer.compare(id1, id2);
    }
}
