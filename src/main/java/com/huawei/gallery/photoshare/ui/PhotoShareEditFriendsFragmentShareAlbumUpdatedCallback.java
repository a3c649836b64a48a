/*
 * Saves the only-friends-can-share value from an album update reply into the locally stored share
 * info. The mIsOnlyFrdSeverDone flag lets one reply through after the fragment clears it. The flag
 * is set before the result is checked, so a failed reply also uses it up. On success the stored
 * row is found by share id, the value is added to its expand data, and the row is written back.
 */
package com.huawei.gallery.photoshare.ui;

import android.content.ContentValues;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.photoshare.cloudsdk.CloudCallbackDispatcher;

import java.util.List;

class PhotoShareEditFriendsFragmentShareAlbumUpdatedCallback implements CloudCallbackDispatcher.ShareAlbumUpdatedCallbacks {
    final PhotoShareEditFriendsFragment fragment;

    PhotoShareEditFriendsFragmentShareAlbumUpdatedCallback(PhotoShareEditFriendsFragment fragment) {
        this.fragment = fragment;
    }

    public void onShareAlbumUpdated(HttpResult ret, ShareAlbumData shareInfo) {
        if (!this.fragment.mIsOnlyFrdSeverDone) {
            this.fragment.mIsOnlyFrdSeverDone = true;
            if (ret != null && ret.isSuccess() && shareInfo != null) {
                GalleryLog.debug(PhotoShareEditFriendsFragment.TAG, "CloudAlbumSdkHelper ModifyShareAlbum Callback, shareInfo = " + shareInfo.getShareId());
                int currentOnlyFrdValue = shareInfo.getOnlyFrdCanBeShared();
                String shareId = shareInfo.getShareId();
                List<GalleryShareInfo> pshareInfo = GalleryShareInfo.query("shareId=?", new String[]{shareId}, null);
                // With no stored row for this share id, the code only logs and writes nothing.
                if (pshareInfo == null || pshareInfo.size() == 0) {
                    GalleryLog.debug(PhotoShareEditFriendsFragment.TAG, "fail to get share info with share id:" + shareId);
                    return;
                }
                // Values come from the first match, but the update applies to every row with this
                // share id.
                ContentValues values = pshareInfo.get(0).getValues();
                GalleryShareInfo.addOnlyFrdToExpand(values, currentOnlyFrdValue);
                GalleryShareInfo.update(values, "shareId=?", new String[]{shareId});
            }
        }
    }
}
