package com.huawei.gallery.photoshare.ui;

import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;

/**
 * Coalesces avatar downloads: while a message 5 is pending, later successes add nothing, so one
 * refresh runs per 1-second window.
 */
class PhotoShareEditFriendsFragment$1 implements CloudCallbackDispatcher.DownloadAvatarSuccessCallbacks {
    final /* synthetic */ PhotoShareEditFriendsFragment this$0;

    PhotoShareEditFriendsFragment$1(PhotoShareEditFriendsFragment this$0) {
        this.this$0 = this$0;
    }

    public void downloadAvatarSuccess() {
        if (this.this$0.isHandlerValid(this.this$0.mHandler)) {
            if (!this.this$0.mHandler.hasMessages(5)) {
                this.this$0.mHandler.sendEmptyMessageDelayed(5, 1000);
            }
        }
    }
}
