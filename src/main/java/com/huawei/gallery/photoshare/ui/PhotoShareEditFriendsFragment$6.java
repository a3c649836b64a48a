package com.huawei.gallery.photoshare.ui;

import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;
import com.huawei.gallery.photoshare.utils.ShareAlbumMemberHelper;

import java.util.ArrayList;
import java.util.List;

class PhotoShareEditFriendsFragment$6 implements CloudCallbackDispatcher.ShareReceiverRemovedCallbacks {
    private boolean mIsReInvite;
    private List<ShareReceiverData> mAddList;
    final /* synthetic */ PhotoShareEditFriendsFragment this$0;

    PhotoShareEditFriendsFragment$6(PhotoShareEditFriendsFragment this$0) {
        this.this$0 = this$0;
        this.mAddList = new ArrayList(0);
    }

    public void setReInviteFlag(boolean isReInvite) {
        this.mIsReInvite = isReInvite;
    }

    public void setAddList(List<ShareReceiverData> addList) {
        this.mAddList = addList;
    }

    /**
     * Unregisters before handling, so each registration receives one removal result.
     */
    public void onShareReceiverRemoved(HttpResult ret, ShareAlbumData shareAlbumData, List<ShareReceiverData> receiverList) {
        CloudCallbackDispatcher.getInstance().unRegisterShareReceiverRemovedCallback(this.this$0.mShareReceiverRemovedCallback);
        int callResult = ShareAlbumMemberHelper.getOperationResult(ret, shareAlbumData, receiverList);
        if (this.this$0.isHandlerValid(this.this$0.mHandler)) {
            // In re-invite mode it refreshes share info and sends message 6 with a copy of the add
            // list, then clears the flag. If the handler is not valid, the flag stays set.
            if (this.mIsReInvite) {
                this.this$0.updateShareInfo();
                List<ShareReceiverData> resultList = new ArrayList(0);
                resultList.addAll(this.mAddList);
                this.this$0.mHandler.sendMessage(this.this$0.mHandler.obtainMessage(6, callResult, 0, resultList));
                setReInviteFlag(false);
                return;
            }
            // A plain removal sends message 2, with the operation result in arg1.
            this.this$0.mHandler.sendMessage(this.this$0.mHandler.obtainMessage(2, callResult, 0));
        }
    }
}
