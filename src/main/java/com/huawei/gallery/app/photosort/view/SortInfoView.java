/*
 * Lets a list item refresh its sort display in place during updateSortState.
 */
package com.huawei.gallery.app.photosort.view;

public interface SortInfoView {
    void updateSortInfoView();
}
