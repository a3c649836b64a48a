package com.huawei.gallery.photoshare.ui;

import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;
import com.huawei.gallery.photoshare.utils.ShareAlbumMemberHelper;

import java.util.List;

class PhotoShareEditFriendsFragment$7 implements CloudCallbackDispatcher.ShareReceiverAddedCallbacks {
    final /* synthetic */ PhotoShareEditFriendsFragment this$0;

    PhotoShareEditFriendsFragment$7(PhotoShareEditFriendsFragment this$0) {
        this.this$0 = this$0;
    }

    public void onShareReceiverAdded(HttpResult ret, ShareAlbumData shareAlbumData, List<ShareReceiverData> receiverList) {
        CloudCallbackDispatcher.getInstance().unregisterShareReceiverAddedCallback(this.this$0.mShareReceiverAddedCallback);
        int callResult = ShareAlbumMemberHelper.getOperationResult(ret, shareAlbumData, receiverList);
        // A nonzero result stores the receivers locally as friends; zero removes them from the
        // no-account records of this owner and share.
        if (callResult != 0) {
            ShareAlbumMemberHelper.insertHwFriendsLocal(receiverList, this.this$0.mShareInfo, this.this$0.mPhotoShareNoHwAccount);
        } else {
            this.this$0.mPhotoShareNoHwAccount.delete(receiverList, this.this$0.mShareInfo.getOwnerAcc(), this.this$0.mShareInfo.getShareId());
        }
        if (this.this$0.isHandlerValid(this.this$0.mHandler)) {
            this.this$0.mHandler.sendMessage(this.this$0.mHandler.obtainMessage(3, callResult, 0));
        }
    }
}
