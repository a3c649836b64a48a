/*
 * Lets a selected-photos banner view take a model and a click listener, react to navigation-bar
 * changes and refresh the info it shows.
 */
package com.huawei.gallery.selectedphotos;

public interface InterfaceSelectedPhotosView {
    void onNavigationBarChanged(boolean visible, int height);

    void setClickListener(SelectedPhotosView.OnClickListener listener);

    void setModel(SelectedPhotosModel model);

    void updateSelectedPhotoInfo();
}
