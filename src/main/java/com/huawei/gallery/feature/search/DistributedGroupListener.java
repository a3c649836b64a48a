/*
 * Callback that delivers a group id string through onDistributedGroupIdReceived.
 */
package com.huawei.gallery.feature.search;

public interface DistributedGroupListener {
    void onDistributedGroupIdReceived(String groupId);
}
