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

    /**
     * A drag of the row at this adapter position began.
     */
    void startDragging(int position);

    /**
     * The drag ended (the row was dropped): the adapter may now apply the new order.
     */
    void startSortAlbumsAfterDragEnd();
}
