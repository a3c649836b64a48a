package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners;

import android.view.View;

import com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.model.SuggestTagData;

/**
 * Bridge between realTime suggestion tag and tag maker.
 */
public interface RealTimeTagSlotClickListener {
    /**
     * Handling suggestion tagView.
     *
     * @param view          view.
     * @param slotIndex     View slot index.
     * @param ignoreIfEmpty is ignore if empty.
     * @param isFrom        Whether the source is click on the cancel button.
     */
    void onSlotClick(View view, int slotIndex, int ignoreIfEmpty, boolean isFrom);

    /**
     * Handling more group tag.
     */
    void onMoreClick();

    /**
     * Handling collapse for more tag.
     */
    void onCollapseClick();

    /**
     * Handling tag for search.
     *
     * @param tagItem tag item.
     */
    void onTagClick(SuggestTagData tagItem);

    /**
     * Handling distribute tag for more.
     *
     * @param id      recognition id.
     * @param keyText Recognize word.
     */
    void onDistributeMoreClick(String id, String keyText);
}
