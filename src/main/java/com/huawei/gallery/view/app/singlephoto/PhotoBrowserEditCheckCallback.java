/*
 * Runs after the base download check and opens the photo editor on the picture now shown. It needs
 * a current bitmap and a current MediaItem that the editor accepts as its source; if either is
 * missing, it logs and returns without changing any state. On success it frees region-decoder
 * textures, builds EditParams from the adapter and current index, enters the editor, shows the
 * editor root, marks the browser as editing and hides the bars.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.graphics.Bitmap;
import android.view.View;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.feature.editor.EditParams;
import com.huawei.gallery.view.app.singlephoto.photomenu.PhotoActionUtils;

class PhotoBrowserEditCheckCallback extends PhotoActionUtils.BaseCheckDownloadAndDoActionCallback {
    final PhotoBrowser photoBrowser;

    PhotoBrowserEditCheckCallback(PhotoBrowser photoBrowser, MediaItem item) {
        super(item);
        this.photoBrowser = photoBrowser;
    }

    @Override
    public void doAction() {
        Bitmap bitmap = photoBrowser.getCurrentBitmap();
        if (bitmap == null) {
            GalleryLog.warning(PhotoBrowser.TAG, "Current item bitmap is null when edit");
            return;
        }
        GalleryLog.debug(PhotoBrowser.TAG, "enter edit for current photo ");
        // The short-circuit keeps setSource from being called with a null item. A false return
        // from setSource also aborts, so textures are freed only after the editor has accepted the
        // source.
        if (photoBrowser.mCurrentPhoto == null || !photoBrowser.mEditorWrapper.setSource(photoBrowser.mCurrentPhoto,
                bitmap, photoBrowser.mCurrentPhoto.getRotation())) {
            GalleryLog.warning(PhotoBrowser.TAG, "mediaItem is null or set editor source failed, quit edit.");
            return;
        }
        photoBrowser.mRegionDecoderManager.freeTextures();
        EditParams editParams = PhotoBrowserHelper.getEditParams(photoBrowser.mAdapter, photoBrowser.mCurrentIndex,
                photoBrowser.mCurrentPhoto);
        photoBrowser.mEditorWrapper.enterEditor(editParams);
        photoBrowser.mEditorWrapper.requestLayout();
        photoBrowser.mEditorRoot.setVisibility(View.VISIBLE);
        photoBrowser.mIsEditor = true;
        photoBrowser.hideBars(false);
    }
}
