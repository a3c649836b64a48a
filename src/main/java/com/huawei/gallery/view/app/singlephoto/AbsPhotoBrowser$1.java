package com.huawei.gallery.view.app.singlephoto;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Passes every message to the browser's onHandleMessage, on the looper given at construction.
 */
class AbsPhotoBrowser$1 extends Handler {
    final AbsPhotoBrowser photoBrowser;

    AbsPhotoBrowser$1(AbsPhotoBrowser photoBrowser, Looper looper) {
        super(looper);
        this.photoBrowser = photoBrowser;
    }

    @Override
    public void handleMessage(Message message) {
        this.photoBrowser.onHandleMessage(message);
    }
}
