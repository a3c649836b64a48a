/*
 * Stand-in for the device search service client (com.huawei.nb.searchmanager): what changed in an
 * index group, as its change listener is told. No search service runs here, so nothing sends one.
 */

package com.huawei.nb.searchmanager.client.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of an index group that were updated, deleted or cleared.
 */
public class ChangedIndexContent {
    private final List<IndexData> mUpdatedItems;
    private final List<IndexData> mDeletedItems;
    private final boolean mIsCleared;

    public ChangedIndexContent() {
        this(null, null, false);
    }

    public ChangedIndexContent(List<IndexData> updatedItems, List<IndexData> deletedItems, boolean isCleared) {
        mUpdatedItems = updatedItems == null ? new ArrayList<>() : updatedItems;
        mDeletedItems = deletedItems == null ? new ArrayList<>() : deletedItems;
        mIsCleared = isCleared;
    }

    public List<IndexData> getUpdatedItems() {
        return mUpdatedItems;
    }

    public List<IndexData> getDeletedItems() {
        return mDeletedItems;
    }

    public boolean isCleared() {
        return mIsCleared;
    }
}
