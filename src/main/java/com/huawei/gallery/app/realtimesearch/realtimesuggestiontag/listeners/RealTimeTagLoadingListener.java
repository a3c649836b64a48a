package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners;

import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SuggestTagData;

import java.util.List;

/**
 * @description : Get Suggestion Tag Result Listener.
 */
public interface RealTimeTagLoadingListener {
    /**
     * @param suggestTagDatas Suggestion tag list.
     */
    public void onSizeChanged(List<SuggestTagData> suggestTagDatas);
}
