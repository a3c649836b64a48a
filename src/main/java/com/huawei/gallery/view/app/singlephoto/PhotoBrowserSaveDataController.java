/*
 * Adapts the photo browser to the data controller used when saving a video or GIF. Freeze requests
 * pass straight through, and load waits are forwarded with the optional target unwrapped.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.net.Uri;

import com.huawei.gallery.view.app.singlephoto.photomenu.actioncontext.SaveVideoOrGifActionContext;

import java.util.Optional;

class PhotoBrowserSaveDataController implements SaveVideoOrGifActionContext.DataController {
    final PhotoBrowser photoBrowser;

    PhotoBrowserSaveDataController(PhotoBrowser photoBrowser) {
        this.photoBrowser = photoBrowser;
    }

    @Override
    public void freezeDataLoader() {
        photoBrowser.freezeDataLoader();
    }

    @Override
    public void waitForDataLoad(Uri uri, Optional<Uri> target, boolean needWait) {
        // An absent target becomes null, and the last argument is always false on this path.
        photoBrowser.waitForDataLoad(uri, target.orElse(null), needWait, false);
    }
}
