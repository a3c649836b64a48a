/*
 * Broadcast receiver that finishes the photo browser's activity on any broadcast it receives, but
 * only when the browser was opened from the camera.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PhotoBrowserFinishReceiver extends BroadcastReceiver {
    final PhotoBrowser photoBrowser;

    PhotoBrowserFinishReceiver(PhotoBrowser photoBrowser) {
        this.photoBrowser = photoBrowser;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (photoBrowser.mIsFromCamera) {
            photoBrowser.mActivity.finish();
        }
    }
}
