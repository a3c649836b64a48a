/*
 * Stand-in for the device search service client (com.huawei.nb.searchmanager): the listener for
 * changes of an index group.
 */

package com.huawei.nb.searchmanager.client.listener;

import com.huawei.nb.searchmanager.client.model.ChangedIndexContent;

/**
 * Told after records of a registered index group were updated, deleted or cleared.
 */
public interface IIndexChangeListener {
    void onDataChanged(String groupId, ChangedIndexContent changedIndexContent);
}
