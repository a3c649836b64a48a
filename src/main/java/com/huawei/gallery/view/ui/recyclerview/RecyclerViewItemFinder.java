package com.huawei.gallery.view.ui.recyclerview;

/**
 * Reports the first visible, last visible and first fully visible item positions of the current
 * layout.
 */
public interface RecyclerViewItemFinder {
    /**
     * get layout manager first visible item index.
     * @return index.
     */
    int findFirstVisibleItemPosition();

    /**
     * get layout manager last visible item index.
     * @return index.
     */
    int findLastVisibleItemPosition();

    /**
     * Returns the adapter position of the first fully visible view in the layout.
     * @return first completely visible pos
     */
    int findFirstCompletelyVisibleItemPosition();
}
