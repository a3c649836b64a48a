/*
 * Reacts to the action bar menu opening or closing. When it opens, recognition for the current
 * photo starts, with the browser's handler and the browser itself passed in. In both cases the new
 * visibility is recorded as the view model's popup-menu state.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.app.ActionBar;

import com.android.gallery3d.util.GalleryLog;

class PhotoBrowserMenuVisibilityListener implements ActionBar.OnMenuVisibilityListener {
    final PhotoBrowser photoBrowser;

    PhotoBrowserMenuVisibilityListener(PhotoBrowser photoBrowser) {
        this.photoBrowser = photoBrowser;
    }

    @Override
    public void onMenuVisibilityChanged(boolean isVisible) {
        GalleryLog.debug(PhotoBrowser.TAG, "mMenuVisibilityListener onMenuVisibilityChanged isVisible is "
                + isVisible);
        if (isVisible) {
            photoBrowser.mRecognizeProxy.startDetectInMenu(photoBrowser.mCurrentPhoto,
                    photoBrowser.mHandler, photoBrowser);
        }
        photoBrowser.mPhotoBrowserViewModel.setIsShowPopupMenu(isVisible);
    }
}
