/*
 * Handler bound to a given looper that forwards each message to the photo browser's
 * onHandleMessage, so messages are handled on that looper's thread.
 */
package com.huawei.gallery.view.app.singlephoto;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class AbsPhotoBrowserMessageHandler extends Handler {
    final AbsPhotoBrowser photoBrowser;

    AbsPhotoBrowserMessageHandler(AbsPhotoBrowser photoBrowser, Looper looper) {
        super(looper);
        this.photoBrowser = photoBrowser;
    }

    @Override
    public void handleMessage(Message message) {
        this.photoBrowser.onHandleMessage(message);
    }
}
