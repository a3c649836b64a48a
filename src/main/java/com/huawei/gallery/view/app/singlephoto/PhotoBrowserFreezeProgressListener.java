/*
 * Progress listener that freezes the photo browser's data loader when a menu operation starts and
 * unfreezes it on completion, whatever the result code.
 */
package com.huawei.gallery.view.app.singlephoto;

import com.android.gallery3d.ui.MenuExecutor;

class PhotoBrowserFreezeProgressListener extends MenuExecutor.SimpleProgressListener {
    final PhotoBrowser photoBrowser;

    PhotoBrowserFreezeProgressListener(PhotoBrowser photoBrowser) {
        this.photoBrowser = photoBrowser;
    }

    @Override
    public void onProgressStart() {
        photoBrowser.freezeDataLoader();
    }

    @Override
    public void onProgressComplete(int result) {
        photoBrowser.unfreezeDataLoader();
    }
}
