/*
 * Forwards each message to the fragment's onHandleMessage, delivered on the looper of the thread
 * that built the handler.
 */
package com.huawei.gallery.photoshare.ui;

import android.os.Handler;
import android.os.Message;

class PhotoShareEditFriendsFragmentHandler extends Handler {
    final PhotoShareEditFriendsFragment fragment;

    PhotoShareEditFriendsFragmentHandler(PhotoShareEditFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public void handleMessage(Message msg) {
        this.fragment.onHandleMessage(msg);
    }
}
