/*
 * Connects a tag loader to SearchManager and reports results to one listener. startRealTimeSearch
 * wraps the typed text, the shared append query and the AI flag in a RealTimeSearchParam. It then
 * passes the injected loader, that param and this object as callback to SearchManager. When
 * onTagSearchDone fires, the list goes to the listener, so it must be set before results arrive or
 * they are dropped.
 */
package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model;

import com.android.gallery3d.app.GalleryContext;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners.RealTimeTagLoadingListener;
import com.huawei.gallery.search.service.SearchTools;
import com.huawei.gallery.search.util.SearchManager;

import java.util.List;

/**
 * suggestion tag loader.
 */
public class RealTimeSuggestionTagLoader implements SearchManager.TagSearchListener {
    private static final String TAG = LogTags.getAppTag("RealTimeSuggestionTagLoader");

    private RealTimeSearchTagLoader mTagLoader;

    private RealTimeTagLoadingListener mTagLoadingListener;

    public RealTimeSuggestionTagLoader(RealTimeSearchTagLoader loader) {
        mTagLoader = loader;
    }

    /**
     * Listening to real-time suggestion tag loading.
     */
    public void setSuggestLoadingListener(RealTimeTagLoadingListener suggestLoadingListener) {
        mTagLoadingListener = suggestLoadingListener;
    }

    /**
     * Start RealTime tag search.
     */
    public void startRealTimeSearch(GalleryContext galleryContext, TagSearchHistory history, String userText,
            boolean secondScene, boolean isAiSearch) {
        // The group limit is fixed at 2048, and the append query comes from SearchTools for every
        // search.
        RealTimeSearchParam param = new RealTimeSearchParam.Builder().searchText(userText)
            .appendQuery(SearchTools.getAppendQuery())
            .groupLimitCount(2048)
            .aiSearch(isAiSearch)
            .build();
        SearchManager.getInstance().startRealTimeSearch(galleryContext, mTagLoader, param, this, history, secondScene);
    }

    /**
     * Method triggered after retrieval is complete.
     *
     * @param param Search parameters.
     * @param data Searched data.
     */
    @Override
    public void onTagSearchDone(RealTimeSearchParam param, List<SuggestTagData> data) {
        // The param is ignored; data goes to the listener as received, which may be null or empty.
        if (mTagLoadingListener != null) {
            mTagLoadingListener.onSizeChanged(data);
        }
    }
}
