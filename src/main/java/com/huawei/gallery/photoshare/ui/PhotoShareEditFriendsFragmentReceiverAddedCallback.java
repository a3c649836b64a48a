/*
 * Handles the cloud reply to adding share receivers. It unregisters itself, reduces the reply to
 * one operation code through ShareAlbumMemberHelper, updates the local friend or no-account
 * records to match, and posts that code to the fragment's handler as message 3. Because it
 * unregisters first, each registration serves one add result.
 */
package com.huawei.gallery.photoshare.ui;

import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;
import com.huawei.gallery.photoshare.utils.ShareAlbumMemberHelper;

import java.util.List;

class PhotoShareEditFriendsFragmentReceiverAddedCallback implements CloudCallbackDispatcher.ShareReceiverAddedCallbacks {
    final PhotoShareEditFriendsFragment fragment;

    PhotoShareEditFriendsFragmentReceiverAddedCallback(PhotoShareEditFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public void onShareReceiverAdded(HttpResult ret, ShareAlbumData shareAlbumData, List<ShareReceiverData> receiverList) {
        CloudCallbackDispatcher.getInstance().unregisterShareReceiverAddedCallback(this.fragment.mShareReceiverAddedCallback);
        // The reply, album data and receiver list become one int; the branch below and message 3
        // both use it unchanged.
        int callResult = ShareAlbumMemberHelper.getOperationResult(ret, shareAlbumData, receiverList);
        // A nonzero result stores the receivers locally as friends; zero removes them from the
        // no-account records of this owner and share.
        if (callResult != 0) {
            ShareAlbumMemberHelper.insertHwFriendsLocal(receiverList, this.fragment.mShareInfo, this.fragment.mPhotoShareNoHwAccount);
        } else {
            this.fragment.mPhotoShareNoHwAccount.delete(receiverList, this.fragment.mShareInfo.getOwnerAcc(), this.fragment.mShareInfo.getShareId());
        }
        // If the handler is not valid, local records are still updated but no message 3 goes out;
        // otherwise arg1 carries the code and arg2 is 0.
        if (this.fragment.isHandlerValid(this.fragment.mHandler)) {
            this.fragment.mHandler.sendMessage(this.fragment.mHandler.obtainMessage(3, callResult, 0));
        }
    }
}
