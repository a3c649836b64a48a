package com.huawei.gallery.ablumlist.animation;

/**
 * An adapter whose rows can be dragged to another place or swiped away.
 */
public interface ItemTouchHelperAdapter {
    /**
     * A dragged row passed over another; true when the rows were swapped.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
