/*
 * Hands every message that arrives on the given looper to the adapter's onHandleMessage, so that
 * handling runs on the looper's thread rather than on the sender's thread.
 */
package com.huawei.gallery.view.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class GridAlbumDataAdapterHandler extends Handler {
    GridAlbumDataAdapterHandler(GridAlbumDataAdapter outer, Looper looper) {
        super(looper);
        this.outer = outer;
    }

    @Override
    public void handleMessage(Message message) {
        outer.onHandleMessage(message);
    }

    private final GridAlbumDataAdapter outer;
}
