package com.android.gallery3d.data.datainterface;

import android.os.Bundle;

/**
 * An item of the recycle bin: it knows when it was recycled and where it came from, and can be
 * deleted for good or put back.
 */
public interface IRecycle {
    long getRecycleTime();

    String getSourcePath();

    /**
     * Deletes the item for good; data carries the options of the delete.
     */
    void onDeleteThrough(Bundle data);

    /**
     * Puts the item back where it came from; data carries the options of the recovery.
     */
    void onRecover(Bundle data);
}
