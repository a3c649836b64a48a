/*
 * Stores a Listener set through setListener, next to a list of ItemCoordinate entries that starts
 * empty; Listener declares no methods.
 */
package com.huawei.gallery.ui;

import java.util.ArrayList;

public class ListSlotScrollSelectionManager {
    private ArrayList<ItemCoordinate> mScrollItemIndexList = new ArrayList<ItemCoordinate>();
    private Listener mListener;

    public ListSlotScrollSelectionManager() {
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
    }
}
