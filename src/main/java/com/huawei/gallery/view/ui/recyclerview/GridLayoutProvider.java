package com.huawei.gallery.view.ui.recyclerview;

import android.content.Context;

/**
 * Supplies the grid's row geometry: slots per row, slot height and the gap between items.
 */
public interface GridLayoutProvider {

    /**
     * get slot count for one row.
     * @return slot count.
     */
    int getSlotCount();

    /**
     * get item height for each slot.
     * @return slot height.
     */
    int getItemHeight();

    /**
     * get slot gap between 2 items.
     * @param context context.
     * @return gap.
     */
    int getSlotGap(Context context);
}
