package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners;

import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SuggestTagData;

/**
 * When a tag is clicked.
 */
public interface TagClickListener {
    /**
     * When a tag is clicked.
     *
     * @param suggestTagData tag data.
     */
    public void onClickTag(SuggestTagData suggestTagData);
}
