/*
 * Pairs an account-check result with the receivers that were waiting on it, posts both to the
 * fragment's handler as message 4, then unregisters the fragment's check-account callback.
 */
package com.huawei.gallery.photoshare.ui;

import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;

import java.util.ArrayList;
import java.util.List;

class PhotoShareEditFriendsFragmentCheckAccountCallback implements CloudCallbackDispatcher.CheckAccountCallbacks {
    List<ShareReceiverData> addList;
    final PhotoShareEditFriendsFragment fragment;

    PhotoShareEditFriendsFragmentCheckAccountCallback(PhotoShareEditFriendsFragment fragment) {
        this.fragment = fragment;
        this.addList = new ArrayList(0);
    }

    public void setAddList(List<ShareReceiverData> list) {
        this.addList = list;
    }

    public void onCheckAccount(List<String> list, List<ShareReceiverData> successList) {
        // Index 0 holds the pending receivers and index 1 the ones the check returned, so the
        // handler must read them in that order.
        List<List<ShareReceiverData>> resultList = new ArrayList(0);
        resultList.add(this.addList);
        resultList.add(successList);
        // When the handler is not valid the result is dropped, but the callback is still
        // unregistered.
        if (this.fragment.isHandlerValid(this.fragment.mHandler)) {
            this.fragment.mHandler.sendMessage(this.fragment.mHandler.obtainMessage(4, resultList));
        }
        CloudCallbackDispatcher.getInstance().unRegisterCheckAccountCallback(this.fragment.mCheckAccountCallback);
    }
}
