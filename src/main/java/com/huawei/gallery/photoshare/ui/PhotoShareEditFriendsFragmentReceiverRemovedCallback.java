/*
 * Handles the server's reply to removing receivers from a shared album, either as a plain removal
 * or as the first step of a re-invite. It unregisters the fragment's removal callback and reduces
 * the reply to one result code with ShareAlbumMemberHelper. If the fragment's handler is valid, it
 * posts message 2; for a re-invite it instead refreshes share info and posts message 6 with the
 * receivers to add again. The result code goes in arg1 either way.
 */
package com.huawei.gallery.photoshare.ui;

import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;
import com.huawei.gallery.photoshare.utils.ShareAlbumMemberHelper;

import java.util.ArrayList;
import java.util.List;

class PhotoShareEditFriendsFragmentReceiverRemovedCallback implements CloudCallbackDispatcher.ShareReceiverRemovedCallbacks {
    /**
     * Set by the caller before a removal and cleared only after a re-invite message is sent, so it
     * stays set when the handler was invalid.
     */
    private boolean mIsReInvite;
    private List<ShareReceiverData> mAddList;
    final PhotoShareEditFriendsFragment fragment;

    PhotoShareEditFriendsFragmentReceiverRemovedCallback(PhotoShareEditFriendsFragment fragment) {
        this.fragment = fragment;
        this.mAddList = new ArrayList(0);
    }

    public void setReInviteFlag(boolean isReInvite) {
        this.mIsReInvite = isReInvite;
    }

    public void setAddList(List<ShareReceiverData> addList) {
        this.mAddList = addList;
    }

    public void onShareReceiverRemoved(HttpResult ret, ShareAlbumData shareAlbumData, List<ShareReceiverData> receiverList) {
        CloudCallbackDispatcher.getInstance().unRegisterShareReceiverRemovedCallback(this.fragment.mShareReceiverRemovedCallback);
        int callResult = ShareAlbumMemberHelper.getOperationResult(ret, shareAlbumData, receiverList);
        if (this.fragment.isHandlerValid(this.fragment.mHandler)) {
            if (this.mIsReInvite) {
                this.fragment.updateShareInfo();
                // A copy, so later changes to the list held in mAddList do not alter what the
                // handler receives.
                List<ShareReceiverData> resultList = new ArrayList(0);
                resultList.addAll(this.mAddList);
                this.fragment.mHandler.sendMessage(this.fragment.mHandler.obtainMessage(6, callResult, 0, resultList));
                setReInviteFlag(false);
                return;
            }
            this.fragment.mHandler.sendMessage(this.fragment.mHandler.obtainMessage(2, callResult, 0));
        }
    }
}
