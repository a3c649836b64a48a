package com.android.gallery3d.data.datainterface;

import android.os.Bundle;

import com.android.gallery3d.data.Path;

import java.util.ArrayList;

/**
 * An item of the recycle bin: it knows when it was recycled and where it came from, and can be
 * deleted for good or put back.
 */
public interface IRecycle {
    long getRecycleTime();

    String getSourcePath();

    String getDisplayName();

    boolean isHwBurstCover();

    /**
     * The paths of the items of this burst; only the item's own path when it is no burst cover.
     */
    ArrayList<Path> getBurstCoverPath();

    /**
     * Deletes the item for good; data carries the options of the delete.
     */
    void onDeleteThrough(Bundle data);

    /**
     * Puts the item back where it came from; data carries the options of the recovery.
     */
    void onRecover(Bundle data);
}
