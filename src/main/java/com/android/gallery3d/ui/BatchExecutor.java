package com.android.gallery3d.ui;

import android.content.Context;

/**
 * Gathers the items of a menu operation and runs them together at the end (one provider call for
 * many items) instead of one by one.
 *
 * @param <T> the item type
 */
public interface BatchExecutor<T> {
    /**
     * Marks an operation on a single item: it runs at once, not in a batch.
     */
    void handleSingleOperation();

    void addCache(T item);

    /**
     * Runs the gathered items; the number handled.
     */
    int executor(Context context);
}
