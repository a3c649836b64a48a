/*
 * Runs the owning view's unselect step on the looper passed in, for any message it receives; what
 * or when the message says is ignored.
 */
package com.huawei.gallery.view.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PhotoBrowseViewUnSelectHandler extends Handler {
    final PhotoBrowseView view;

    PhotoBrowseViewUnSelectHandler(PhotoBrowseView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public void handleMessage(Message message) {
        this.view.onUnSelect();
    }
}
