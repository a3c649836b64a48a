/*
 * Adapter hooks for a grid layout: item count, header-free index mapping, sliding-window and
 * filter-change updates.
 */
package com.huawei.gallery.view.ui;

public interface IGridAlbumGridLayoutManagerAdapter {
    void clearBindUpdateBehave();

    int getIndexWithoutHeader(int layoutIndex);

    int getItemCount();

    void setIsFilterTypeChanged(boolean isFilterTypeChanged);

    void updateSlidingWindow(int position);
}
