package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners;

import com.huawei.gallery.app.distributedsearch.model.DeviceInfo;

import java.util.List;

/**
 * Overall listener of group/tag.
 */
public interface OverallProcessListener {

    /**
     * Invoke when group loading finished.
     *
     * @param suggestTagDatas Search result of group.
     */
    void onGroupLoadingFinish(List<DeviceInfo> suggestTagDatas);

    /**
     * Invoke when tag loading finished.
     *
     * @param tagHasUpdated Is the tag result change.
     */
    void onTagLoadingFinish(boolean tagHasUpdated);
}
