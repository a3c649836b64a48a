/*
 * Handles messages on the given looper's thread. Only MSG_PREPARE_DELETE is acted on, by preparing
 * the recycle dialog; every other message is ignored.
 */
package com.huawei.gallery.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ListAlbumSetFragmentHandler extends Handler {
    final ListAlbumSetFragment fragment;

    ListAlbumSetFragmentHandler(ListAlbumSetFragment listAlbumSetFragment, Looper looper) {
        super(looper);
        fragment = listAlbumSetFragment;
    }

    public void handleMessage(Message msg) {
        if (msg.what == ListAlbumSetFragment.MSG_PREPARE_DELETE) {
            fragment.mListAlbumSetDialog.prepareForShowRecycleDialog();
        }
    }
}
