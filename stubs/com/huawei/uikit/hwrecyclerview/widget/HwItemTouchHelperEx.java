/*
 * Stand-in for the UI kit's HwItemTouchHelperEx (com.huawei.uikit.hwrecyclerview.widget): holds
 * the kit's drag and swipe callback, here the androidx ItemTouchHelper.Callback.
 */

package com.huawei.uikit.hwrecyclerview.widget;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Home of the drag and swipe callback used with HwItemTouchHelper.
 */
public final class HwItemTouchHelperEx {
    private HwItemTouchHelperEx() {
    }

    /**
     * Tells the helper which moves an item allows and gets the moves it makes.
     */
    public abstract static class Callback extends ItemTouchHelper.Callback {
    }
}
