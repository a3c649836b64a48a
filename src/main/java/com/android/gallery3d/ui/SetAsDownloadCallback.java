/*
 * Gives the photo action helper the set-as step, which starts the executor's inner set-as action,
 * and a test for downloading first.
 */
package com.android.gallery3d.ui;

import com.android.gallery3d.data.GalleryMediaItem;
import com.huawei.gallery.view.app.singlephoto.photomenu.PhotoActionUtils;

/**
 * Callback that starts the set-as action, downloading the item first if needed.
 */
class SetAsDownloadCallback implements PhotoActionUtils.CheckDownloadAndDoActionCallback {
    final MenuExecutor executor;

    final GalleryMediaItem currentPhotoItem;

    SetAsDownloadCallback(MenuExecutor executor, GalleryMediaItem currentPhotoItem) {
        this.executor = executor;
        this.currentPhotoItem = currentPhotoItem;
    }

    @Override
    public void doAction() {
        executor.startInnerActionSetAs();
    }

    @Override
    public boolean needDownload() {
        // True only for items marked cloud or HDC that are also cloud-only; any other item needs
        // no download.
        return ((currentPhotoItem.isContainCloud() || currentPhotoItem.isContainHdc()) && currentPhotoItem
                .isOnlyCloudItem());
    }
}
