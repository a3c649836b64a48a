/*
 * Turns a fetched list of friends' avatar info into share receivers for the edit-friends fragment.
 * It handles one reply only: it unregisters the fragment's avatar callback and clears
 * isFromFriendsBySns before reading the result. A failed, null or empty reply closes the progress
 * dialog and shows the invalid dialog. Otherwise each usable entry becomes a ShareReceiverData
 * that is passed to addShareReceiver.
 */
package com.huawei.gallery.photoshare.ui;

import android.text.TextUtils;

import com.huawei.android.hicloud.album.service.vo.AvatarInfo;
import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.ArrayList;
import java.util.List;

class PhotoShareEditFriendsFragmentAvatarInfoCallback implements CloudCallbackDispatcher.FetchAvatarInfoCallbacks {
    final PhotoShareEditFriendsFragment fragment;

    PhotoShareEditFriendsFragmentAvatarInfoCallback(PhotoShareEditFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public void onAvatarInfo(HttpResult ret, List<AvatarInfo> avatarInfoList) {
        CloudCallbackDispatcher.getInstance().unRegisterGetAvatarInfoCallback(this.fragment.mAvatarInfoCallback);
        this.fragment.isFromFriendsBySns = false;
        if (ret == null || !ret.isSuccess() || ListUtil.isEmpty(avatarInfoList)) {
            this.fragment.dismissProgressDialog();
            this.fragment.showInvalidDialog(-1, true);
            return;
        }
        // Sized for every entry, though skipped ids can leave it shorter or even empty;
        // addShareReceiver is still called then.
        List<ShareReceiverData> addList = new ArrayList(avatarInfoList.size());
        for (AvatarInfo avatarInfo : avatarInfoList) {
            String receiverId = avatarInfo.getUserId();
            // An empty id or the owner's own id is skipped; entries after it are still added.
            if (TextUtils.isEmpty(receiverId) || TextUtils.equals(receiverId, this.fragment.mOwnerId)) {
                continue;
            }
            ShareReceiverData receiver = new ShareReceiverData();
            receiver.setReceiverId(receiverId);
            // The account is the decimal hash of the id, so it can be negative; for example "ab"
            // gives 97*31+98 = 3105, stored as "3105".
            receiver.setReceiverAcc(String.valueOf(receiverId.hashCode()));
            receiver.setReceiverName(avatarInfo.getNickName());
            addList.add(receiver);
        }
        this.fragment.addShareReceiver(addList, 0);
    }
}
