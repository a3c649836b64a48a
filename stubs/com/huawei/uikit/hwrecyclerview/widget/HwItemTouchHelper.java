/*
 * Stand-in for the UI kit's HwItemTouchHelper (com.huawei.uikit.hwrecyclerview.widget): drags and
 * swipes list items; here the androidx ItemTouchHelper.
 */

package com.huawei.uikit.hwrecyclerview.widget;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Moves the items of an attached RecyclerView as its callback allows.
 */
public class HwItemTouchHelper extends ItemTouchHelper {
    public HwItemTouchHelper(ItemTouchHelper.Callback callback) {
        super(callback);
    }
}
