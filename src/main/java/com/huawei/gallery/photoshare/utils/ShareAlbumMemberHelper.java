/*
 * Helpers for share-album member operations: one turns a cloud HttpResult into an integer result
 * code, and the other records receivers who are not yet album members in a local table.
 * getOperationResult returns -1 for missing inputs and 0 for success. For any other result it
 * returns the code that PhotoShareConstants maps from the HTTP error code.
 */
package com.huawei.gallery.photoshare.utils;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.util.commonutils.ListUtil;

import java.util.List;

public class ShareAlbumMemberHelper {

    private ShareAlbumMemberHelper() {
    }

    /**
     * Judge HttpResult and get operate result.
     */
    public static int getOperationResult(final HttpResult result, final ShareAlbumData shareAlbumData,
            final List<ShareReceiverData> ShareReceiverlist) {
        // A null argument or an empty receiver list counts as invalid, so the result is -1 before
        // the HTTP result is looked at.
        final boolean isInvalidData = result == null || shareAlbumData == null || ShareReceiverlist == null
                || ShareReceiverlist.size() == 0;
        if (isInvalidData) {
            return -1;
        }
        int operationResult = 0;
        if (result != null && !result.isSuccess()) {
            operationResult = PhotoShareConstants.getCodeByHttpError(result.getCode());
        } else {
            GalleryLog.doNothing();
        }
        return operationResult;
    }

    /**
     * Insert hw friends to locally.
     *
     * @param receiverList share album receiver list.
     * @param albumData album data.
     * @param noHwAccountDB local no hw account db.
     */
    public static void insertHwFriendsLocal(List<ShareReceiverData> receiverList, ShareAlbumData albumData,
            PhotoShareNoHwAccount noHwAccountDB) {
        if (albumData == null || noHwAccountDB == null || ListUtil.isEmpty(receiverList)) {
            return;
        }
        List<ShareReceiverData> memberList = albumData.getReceiverList();
        // Each receiver is matched by account against the album's current receivers, ignoring
        // case. For example, a receiver "ABC" matches member "abc" and is skipped, while an
        // unmatched account is inserted with the owner, share id, account and name. memberList is
        // not changed here, so an account that appears twice in receiverList is inserted twice.
        for (ShareReceiverData receiver : receiverList) {
            int size = memberList.size();
            boolean contains = false;
            for (int i = 0; i < size; i++) {
                if (memberList.get(i).getReceiverAcc().equalsIgnoreCase(receiver.getReceiverAcc())) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                noHwAccountDB.insert(albumData.getOwnerAcc(), albumData.getShareId(), receiver.getReceiverAcc(),
                        receiver.getReceiverName());
            }
        }
    }
}
