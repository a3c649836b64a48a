package com.huawei.gallery.app.realtimesearch.realtimesuggestiontag.listeners;

import android.view.View;

/**
 * Listen to the slot item click event .
 *
 */
public interface SlotClickListener {
    /**
     * Handling Clicking Slot Items
     *
     * @param view  View.
     * @param index index
     */
    public void onClickSlot(View view, int index);
}
