/*
 * When an avatar finishes downloading, queues message 5 on the fragment's handler one second
 * later.
 */
package com.huawei.gallery.photoshare.ui;

import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;

class PhotoShareEditFriendsFragmentAvatarDownloadCallback implements CloudCallbackDispatcher.DownloadAvatarSuccessCallbacks {
    final PhotoShareEditFriendsFragment fragment;

    PhotoShareEditFriendsFragmentAvatarDownloadCallback(PhotoShareEditFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public void downloadAvatarSuccess() {
        if (this.fragment.isHandlerValid(this.fragment.mHandler)) {
            // Skips sending while a 5 is still queued, so downloads that finish within the same
            // second give one message; ten avatars done at once yield a single 5.
            if (!this.fragment.mHandler.hasMessages(5)) {
                this.fragment.mHandler.sendEmptyMessageDelayed(5, 1000);
            }
        }
    }
}
