/*
 * Callbacks SelectedPhotos receives as the model updates and prepares covers.
 */
package com.huawei.gallery.selectedphotos;

public interface SelectedPhotosModelListener {
    void onUpdateInfoFinished();

    void onDownLoadCoverFinished();

    void onCoverReady();
}
