package com.huawei.gallery.app.timebucket.irregular;

import com.huawei.gallery.ui.IrregularItemInfo;

import java.util.ArrayList;

/**
 * Implemented by whatever keeps a per-group cache of IrregularItemInfo lists, keyed by group id
 * and checked against a list size.
 */
public interface GroupIrregularLayoutInfoLookup {

    /**
     * Check whether cache exists.
     *
     * @param groupId the group id
     * @param size the size
     * @return the result
     */
    boolean isIrregularItemInfoCached(long groupId, int size);

    /**
     * Update the cached IrregularItemInfo.
     *
     * @param groupId the group id
     * @param data the data
     */
    void updateIrregularItemInfoToCache(long groupId, ArrayList<IrregularItemInfo> data);
}
