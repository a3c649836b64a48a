/*
 * Takes a created short link, passes it through the fragment's checkLink and hands the result to
 * the fragment's handler as message 1.
 */
package com.huawei.gallery.photoshare.ui;

import android.text.TextUtils;

import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;

class PhotoShareEditFriendsFragmentShortLinkCallback implements CloudCallbackDispatcher.ShortLinkCreatedCallbacks {
    final PhotoShareEditFriendsFragment fragment;

    PhotoShareEditFriendsFragmentShortLinkCallback(PhotoShareEditFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public void onShortLinkCreated(String uriKey, String shortLink) {
        // An empty uriKey drops the callback, whatever the link is.
        if (!TextUtils.isEmpty(uriKey)) {
            String link = this.fragment.checkLink(shortLink);
            // The message is sent only when isHandlerValid accepts the handler; otherwise the
            // checked link is dropped.
            if (this.fragment.isHandlerValid(this.fragment.mHandler)) {
                this.fragment.mHandler.sendMessage(this.fragment.mHandler.obtainMessage(1, link));
            }
        }
    }
}
