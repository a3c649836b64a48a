package com.huawei.gallery.view.ui;

/**
 * Contract the grid layout manager calls on its adapter.
 */
public interface IGridAlbumGridLayoutManagerAdapter {
    void clearBindUpdateBehave();

    int getIndexWithoutHeader(int i);

    int getItemCount();

    void setIsFilterTypeChanged(boolean z);

    void updateSlidingWindow(int i);
}
