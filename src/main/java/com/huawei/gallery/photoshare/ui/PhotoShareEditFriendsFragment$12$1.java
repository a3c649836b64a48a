package com.huawei.gallery.photoshare.ui;

import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Background thread for the account check of the one receiver held by the enclosing listener.
 */
class PhotoShareEditFriendsFragment$12$1 extends Thread {
    final /* synthetic */ PhotoShareEditFriendsFragment$12 this$1;

    PhotoShareEditFriendsFragment$12$1(PhotoShareEditFriendsFragment$12 this$1, String name) {
        super(name);
        this.this$1 = this$1;
    }

    public void run() {
        List<ShareReceiverData> addList = new ArrayList();
        addList.add(this.this$1.val$item);
        // The add list is set and the callback registered before checkAccount, so a fast result
        // still reaches a callback that knows which receiver it belongs to.
        this.this$1.this$0.mCheckAccountCallback.setAddList(addList);
        CloudCallbackDispatcher.getInstance().registerCheckAccountCallback(this.this$1.this$0.mCheckAccountCallback);
        List<String> accList = new ArrayList();
        accList.add(this.this$1.val$item.getReceiverAcc());
        CloudAlbumSdkHelper.checkAccount(accList);
    }
}
