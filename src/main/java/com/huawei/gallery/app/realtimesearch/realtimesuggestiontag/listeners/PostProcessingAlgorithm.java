package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners;

import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.ProcessedTagData;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SuggestTagData;

import java.util.List;

/**
 * To process RealTimeTag after search from database.
 */
public interface PostProcessingAlgorithm {
    /**
     * To process suggestTagDatas from database.
     *
     * @param suggestTagDatas search result of group.
     * @return results after processing.
     */
    ProcessedTagData postProcess(List<SuggestTagData> suggestTagDatas);
}
