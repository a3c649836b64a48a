package com.huawei.gallery.photoshare.ui;

import android.text.TextUtils;

import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;

class PhotoShareEditFriendsFragment$2 implements CloudCallbackDispatcher.ShortLinkCreatedCallbacks {
    final /* synthetic */ PhotoShareEditFriendsFragment this$0;

    PhotoShareEditFriendsFragment$2(PhotoShareEditFriendsFragment this$0) {
        this.this$0 = this$0;
    }

    public void onShortLinkCreated(String uriKey, String shortLink) {
        // Results with an empty uriKey are ignored; otherwise the link passes through checkLink
        // before it goes out as message 1.
        if (!TextUtils.isEmpty(uriKey)) {
            String link = this.this$0.checkLink(shortLink);
            if (this.this$0.isHandlerValid(this.this$0.mHandler)) {
                this.this$0.mHandler.sendMessage(this.this$0.mHandler.obtainMessage(1, link));
            }
        }
    }
}
