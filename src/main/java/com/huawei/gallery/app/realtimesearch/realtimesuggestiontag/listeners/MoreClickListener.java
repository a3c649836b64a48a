package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners;

/**
 * More Click Listener
 */
public interface MoreClickListener {
    /**
     * distribute more click action
     *
     * @param id    distribute id
     * @param title more title string
     */
    void onDistributeMoreClick(String id, String title);
}
