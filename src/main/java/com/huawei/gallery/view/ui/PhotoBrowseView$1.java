package com.huawei.gallery.view.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Every message posted to this handler runs onUnSelect on the looper's thread, whatever its code.
 */
class PhotoBrowseView$1 extends Handler {
    final PhotoBrowseView this$0;

    PhotoBrowseView$1(PhotoBrowseView view, Looper looper) {
        super(looper);
        this.this$0 = view;
    }

    @Override
    public void handleMessage(Message message) {
        this.this$0.onUnSelect();
    }
}
