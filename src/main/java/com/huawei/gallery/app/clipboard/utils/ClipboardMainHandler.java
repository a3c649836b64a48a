/*
 * Main-looper handler that turns ClipboardHelper's finish message into a copyFinished call, so the
 * result toast is shown on the UI thread using the count carried in arg1. Other message codes are
 * ignored.
 */
package com.huawei.gallery.app.clipboard.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.gallery3d.util.GalleryLog;

class ClipboardMainHandler extends Handler {
    final ClipboardHelper helper;

    ClipboardMainHandler(ClipboardHelper helper, Looper mainLooper) {
        super(mainLooper);
        this.helper = helper;
    }

    @Override
    public void handleMessage(Message msg) {
        // at here, runs in mainThread already
        switch (msg.what) {
            case ClipboardHelper.MSG_COPY_FINISH:
                helper.copyFinished(msg.arg1);
                break;
            default:
                GalleryLog.doNothing();
                break;
        }
    }
}
