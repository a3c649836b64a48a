/*
 * Starts an account check, on its own thread, for the single receiver held by the add-receiver
 * dialog listener. It stores that receiver as the check-account callback's add list and registers
 * the callback. Only then does it ask the cloud SDK to check that receiver's account.
 */
package com.huawei.gallery.photoshare.ui;

import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;

import java.util.ArrayList;
import java.util.List;

class PhotoShareEditFriendsFragmentCheckAccountThread extends Thread {
    final PhotoShareEditFriendsFragmentAddReceiverListener dialogListener;

    PhotoShareEditFriendsFragmentCheckAccountThread(PhotoShareEditFriendsFragmentAddReceiverListener dialogListener, String name) {
        super(name);
        this.dialogListener = dialogListener;
    }

    public void run() {
        List<ShareReceiverData> addList = new ArrayList();
        addList.add(this.dialogListener.item);
        // The list is set and the callback registered before checkAccount, so the reply is paired
        // with this receiver and not an earlier one.
        this.dialogListener.fragment.mCheckAccountCallback.setAddList(addList);
        CloudCallbackDispatcher.getInstance().registerCheckAccountCallback(this.dialogListener.fragment.mCheckAccountCallback);
        List<String> accList = new ArrayList();
        accList.add(this.dialogListener.item.getReceiverAcc());
        CloudAlbumSdkHelper.checkAccount(accList);
    }
}
