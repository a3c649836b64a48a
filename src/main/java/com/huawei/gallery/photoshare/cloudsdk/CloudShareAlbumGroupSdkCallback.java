/*
 * Handles the results of cloud share-album SDK calls. Each public method first checks the
 * HttpResult, logging and stopping when it is null or unsuccessful, then mirrors the change into
 * the local share tables through GalleryShareInfo and GalleryShareReceiver, and forwards the
 * result to CloudCallbackDispatcher. Most methods forward from a finally block, so listeners hear
 * every outcome, early returns included. shortLinkCreated, shareAlbumPrivilegeModified,
 * downloadAvatarResult and accountCheckResult forward only on some paths. Receivers of a share are
 * kept as a JSON string in the receiverList column of its share-info row, which is read back,
 * changed in memory and written back whole.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.hicloud.album.service.vo.AccountCheckResult;
import com.huawei.android.hicloud.album.service.vo.AvatarInfo;
import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.media.GalleryShareReceiver;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.photoshare.utils.PrintInfoUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One shared instance, created on first use; it keeps no per-instance state, so every caller gets
 * the same behaviour.
 */
public class CloudShareAlbumGroupSdkCallback {
    private static final MyPrinter LOG_SHARE = new MyPrinter(LogTags.getCloudShareTag("SdkCallback"));
    private static CloudShareAlbumGroupSdkCallback sInstance = null;

    /**
     * Synchronized so that two threads calling at the same time still create only one instance.
     */
    public static synchronized CloudShareAlbumGroupSdkCallback getsInstance() {
        if (sInstance == null) {
            sInstance = new CloudShareAlbumGroupSdkCallback();
        }
        return sInstance;
    }

    /**
     * On success, builds a new local share-info row from the SDK data and inserts it. Before the
     * insert, the creation time is set to the current device clock and the privilege to the string
     * "0".
     */
    public void shareAlbumCreated(HttpResult httpResult, ShareAlbumData shareInfo) {
        try {
            if (httpResult == null) {
                LOG_SHARE.e("shareAlbumCreated fail with null httpResult");
                return;
            }
            if (!httpResult.isSuccess()) {
                LOG_SHARE.e("shareAlbumCreated fail, err:" + httpResult.getCode() + ",info=" + httpResult.getInfo());
                return;
            }
            if (shareInfo == null) {
                LOG_SHARE.e("shareInfo fail with shareInfo null");
                return;
            }
            LOG_SHARE.i("shareAlbumCreated shareInfo = " + PrintInfoUtils.getPrintInfo(shareInfo));
            // This overwrites whatever creation time the SDK object carried with the local time at
            // which the callback ran.
            shareInfo.setCreateTime(System.currentTimeMillis());
            shareInfo.setPrivilege("0");
            GalleryShareInfo galleryShareInfo = new GalleryShareInfo(shareInfo);
            galleryShareInfo.insert();
        } finally {
            // Runs on every path, including each early return above, so listeners also receive
            // null and failed results, and the share folder list is told to refresh either way.
            CloudCallbackDispatcher.getInstance().dispatchOnShareAlbumCreated(httpResult, shareInfo);
            // share info update, so update the cloudShare aalbum list
            PhotoShareUtils.notifyPhotoShareFolderChanged(1);
        }
    }

    /**
     * Appends the reported receivers to the stored receiver list of the share, then dispatches in
     * every case.
     */
    public void shareReceiverAdded(
            HttpResult httpResult, ShareAlbumData shareInfo, List<ShareReceiverData> receiverList) {
        try {
            if (httpResult == null) {
                LOG_SHARE.e("shareReceiverAdded fail with null httpResult");
                return;
            }
            if (!httpResult.isSuccess()) {
                LOG_SHARE.e("shareReceiverAdded fail, err:" + httpResult.getCode() + ",info:"
                                + httpResult.getInfo());
                return;
            }
            if (shareInfo == null) {
                LOG_SHARE.e("shareReceiverAdded fail with null shareInfo");
                return;
            }
            if (receiverList == null || receiverList.size() == 0) {
                LOG_SHARE.e("shareReceiverAdded fail with empty list");
                return;
            }
            LOG_SHARE.i("shareReceiverAdded shareInfo=" + PrintInfoUtils.getPrintInfo(shareInfo));
            // Only the first row for the shareId is changed. When no row exists, nothing is stored
            // locally, but the finally block still dispatches the additions.
            List<GalleryShareInfo> infoList = GalleryShareInfo.query(
                    "shareId=?",
                    new String[] { shareInfo.getShareId() }, null);
            if (infoList != null && infoList.size() != 0) {
                GalleryShareInfo galleryShareInfo = infoList.get(0);
                ContentValues values = galleryShareInfo.getValues();
                String json = values.getAsString("receiverList");
                List<ShareReceiverData> receivers = CloudAlbumSdkCallbackUtils.getShareReceiverListFromString(json);
                // Appends without comparing ids. For example, stored [A] plus added [A, B] becomes
                // [A, A, B].
                receivers.addAll(receiverList);
                values.put("receiverList",
                        GalleryShareReceiver.getJasonString(receivers));
                // The row's full set of values is written back, and only receiverList differs from
                // what was read.
                GalleryShareInfo.update(
                        values, "shareId=?",
                        new String[] { shareInfo.getShareId() });
            }
        } finally {
            CloudCallbackDispatcher.getInstance().dispatchOnShareReceiverAdded(
                    httpResult, shareInfo, receiverList);
        }
    }

    /**
     * Removes the reported receivers from the stored receiver list of the share, then dispatches
     * in every case.
     */
    public void shareReceiverRemoved(
            HttpResult httpResult, ShareAlbumData shareInfo, List<ShareReceiverData> receiverList) {
        try {
            if (httpResult == null) {
                LOG_SHARE.e("shareReceiverRemoved fail with null httpResult");
                return;
            }
            if (!httpResult.isSuccess()) {
                LOG_SHARE.e("shareReceiverRemoved fail, err:" + httpResult.getCode() + " info:"
                                + httpResult.getInfo());
                return;
            }
            if (shareInfo == null) {
                LOG_SHARE.e("shareReceiverRemoved fail with null shareInfo");
                return;
            }
            if (receiverList == null || receiverList.size() == 0) {
                LOG_SHARE.e("shareReceiverRemoved fail with empty list");
                return;
            }
            LOG_SHARE.i("shareReceiverRemoved shareInfo=" + PrintInfoUtils.getPrintInfo(shareInfo));
            List<GalleryShareInfo> infoList = GalleryShareInfo.query(
                    "shareId=?",
                    new String[] { shareInfo.getShareId() }, null);
            if (infoList != null && infoList.size() != 0) {
                GalleryShareInfo galleryShareInfo = infoList.get(0);
                ContentValues values = galleryShareInfo.getValues();
                String json = values.getAsString("receiverList");
                List<ShareReceiverData> receivers = CloudAlbumSdkCallbackUtils.getShareReceiverListFromString(json);
                // Changes receivers in place, so the list serialized next is the one that has
                // already been filtered.
                dealWithShareReceiverList(receiverList, receivers);
                values.put("receiverList",
                        GalleryShareReceiver.getJasonString(receivers));
                GalleryShareInfo.update(
                        values, "shareId=?",
                        new String[] { shareInfo.getShareId()
                });
            }
        } finally {
            CloudCallbackDispatcher.getInstance().dispatchOnShareReceiverRemoved(
                    httpResult, shareInfo, receiverList);
        }
    }

    /**
     * For each id in receiverList, drops every stored entry whose id matches, ignoring case;
     * entries with an empty id are skipped. Example: stored [a1, B2, c3] and removed [b2, ""]
     * leave [a1, c3].
     */
    private void dealWithShareReceiverList(
            List<ShareReceiverData> receiverList, List<ShareReceiverData> receivers) {
        for (ShareReceiverData data : receiverList) {
            String receiverId = data.getReceiverId();
            if (TextUtils.isEmpty(receiverId)) {
                continue;
            }
            Iterator<ShareReceiverData> it = receivers.iterator();
            while (it.hasNext()) {
                ShareReceiverData existData = it.next();
                if (receiverId.equalsIgnoreCase(existData.getReceiverId())) {
                    // Removing through the iterator keeps the scan valid while the list shrinks,
                    // and it drops every copy of the id, not just the first.
                    it.remove();
                }
            }
        }
    }

    /**
     * Only confirmCode 0 starts a share-album sync, passing 26. Any other code is logged and
     * dispatched without local work.
     */
    public void shareResultConfirmed(
            HttpResult httpResult, String shareId, String senderId, int confirmCode) {
        try {
            if (httpResult == null) {
                LOG_SHARE.e("shareResultConfirmed fail with null httpResult, "
                                + "confirmCode=" + confirmCode);
                return;
            }
            if (!httpResult.isSuccess()) {
                LOG_SHARE.e("shareResultConfirmed fail, err"
                                + httpResult.getCode() + "info=" + httpResult.getInfo()
                                + ", confirmCode=" + confirmCode);
                return;
            }
            LOG_SHARE.i("shareResultConfirmed shareId=" + shareId + ", ownerId=" + senderId
                    + ", confirmCode=" + confirmCode);
            // A failed or null result never reaches this check, so no sync starts for those cases.
            if (confirmCode == 0) {
                CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(26);
            }
        } finally {
            CloudCallbackDispatcher.getInstance().dispatchOnShareResultConfirmed(
                    httpResult, shareId, senderId, confirmCode);
        }
    }

    /**
     * Deletes the local share-info row of a share that was cancelled. Unlike the other callbacks,
     * it rejects a null cancelShareInfo before looking at the success flag. Listeners are notified
     * on every path.
     */
    public void receivedShareCanceled(HttpResult httpResult, ShareAlbumData cancelShareInfo) {
        try {
            if (httpResult == null) {
                LOG_SHARE.e("receivedShareCanceled fail with null httpResult");
                return;
            }
            if (cancelShareInfo == null) {
                LOG_SHARE.e("in receivedShareCanceled : cancelShareInfo is null");
                return;
            }
            if (!httpResult.isSuccess()) {
                LOG_SHARE.e("receivedShareCanceled fail with error code "
                                + httpResult.getCode() + " : " + httpResult.getInfo());
                return;
            }
            String shareId = cancelShareInfo.getShareId();
            LOG_SHARE.i("receivedShareCanceled shareId=" + shareId);
            GalleryShareInfo.delete(shareId);
        } finally {
            CloudCallbackDispatcher.getInstance().dispatchOnReceivedShareCanceled(
                    httpResult, cancelShareInfo);
        }
    }

    /**
     * No finally block here, so listeners are told only on success. The HttpResult itself is not
     * passed on.
     */
    public void shortLinkCreated(HttpResult httpResult, String shareId, String linkInfo) {
        if (httpResult == null) {
            LOG_SHARE.e("shortLinkCreated fail with null httpResult");
            return;
        }
        if (!httpResult.isSuccess()) {
            LOG_SHARE.e("shortLinkCreated fail, err:" + httpResult.getCode() + "ret:"
                    + httpResult.getInfo());
            return;
        }
        LOG_SHARE.i("shortLinkCreated albumId=" + shareId + ", shortLink=" + linkInfo);
        CloudCallbackDispatcher.getInstance().dispatchOnShortLinkCreated(shareId, linkInfo);
    }

    /**
     * Stores the new privilege in the local share-info row. It dispatches only after that update,
     * so a failure or a missing local row means listeners hear nothing.
     */
    public void shareAlbumPrivilegeModified(
            HttpResult httpResult, String shareId, int privilege) {
        if (httpResult == null) {
            LOG_SHARE.e("shareAlbumPrivilegeModified fail with null httpResult");
            return;
        }
        if (!httpResult.isSuccess()) {
            LOG_SHARE.e("shareAlbumPrivilegeModified fail, err:" + httpResult.getCode()
                    + ":" + httpResult.getInfo());
            return;
        }
        LOG_SHARE.i("shareAlbumPrivilegeModified shareId=" + shareId + ", privilege=" + privilege);
        List<GalleryShareInfo> infoList = GalleryShareInfo.query(
                "shareId=?", new String[]{shareId}, null);
        if (infoList == null || infoList.size() == 0) {
            LOG_SHARE.w("fail to get share info with share id:" + shareId);
            return;
        }
        ContentValues values = infoList.get(0).getValues();
        values.put("privilege", privilege);
        GalleryShareInfo.update(
                values, "shareId=?", new String[] { shareId });
        CloudCallbackDispatcher.getInstance().dispatchOnShareAlbumPrivilegeModified(
                httpResult, shareId, privilege);
    }

    /**
     * Updates the names and picture URLs of receivers already stored locally. If any picture URL
     * changed, it starts an avatar download. The avatar list is dispatched on every path.
     */
    public void avatarInfoResult(
            HttpResult httpResult, String reqId, List<AvatarInfo> list) {
        try {
            if (httpResult == null) {
                LOG_SHARE.e("avatarInfoResult fail with null httpResult");
                return;
            }
            if (!httpResult.isSuccess()) {
                LOG_SHARE.e("avatarInfoResult fail, err:" + httpResult.getCode()
                        + " ret:" + httpResult.getInfo());
                return;
            }
            if (list == null || list.size() == 0) {
                LOG_SHARE.e("avatarInfoResult avatar info list are empty");
                return;
            }
            LOG_SHARE.d("avatarInfoResult size:" + list.size());
            boolean shouldDownload = false;
            // Builds one placeholder per avatar entry. For example, three entries give "receiverId
            // IN (?,?,?)", with their user ids as arguments.
            StringBuilder where = new StringBuilder(0);
            List<String> whereArgs = new ArrayList<>(0);
            where.append("receiverId").append(" IN (");
            int index = 0;
            for (AvatarInfo info : list) {
                whereArgs.add(info.getUserId());
                where.append((index == 0) ? "?" : ",?");
                index++;
            }
            where.append(")");
            // whereArgs cannot be empty here, because an empty list returned earlier. The other
            // branch keeps the code from ever sending "IN ()".
            List<GalleryShareReceiver> receivers =
                    whereArgs.size() > 0 ? GalleryShareReceiver.query(
                            where.toString(), whereArgs.toArray(new String[whereArgs.size()]), null)
                            : new ArrayList<GalleryShareReceiver>(0);
            // Keyed by receiver id; if two rows share an id, the one read last wins.
            Map<String, ShareReceiverData> existReceivers = new HashMap<>(0);
            for (GalleryShareReceiver temp : receivers) {
                ShareReceiverData data = CloudDataConverter.getShareReceiver(temp);
                existReceivers.put(data.getReceiverId(), data);
            }
            // Every entry is processed even after one has asked for a download. The flag only
            // records whether any did, so the download starts at most once.
            for (AvatarInfo info : list) {
                boolean temp = updateAvatarInfo(existReceivers, info);
                if (temp) {
                    shouldDownload = true;
                }
            }
            if (shouldDownload) {
                ThumbDownloadHelper.startDownloadAvatar();
            }
        } finally {
            CloudCallbackDispatcher.getInstance().dispatchOnAvatarInfoGet(httpResult, list);
        }
    }

    /**
     * Returns true only when the user is already stored and the new picture URL is non-null and
     * differs from the stored one, ignoring case. In that case it also blanks the stored local
     * path. A name is written only when it is non-empty and differs, ignoring case. Example:
     * stored "u1"/"Ann" and reported "U1"/"Bob" update only the name and return false. Unknown
     * users write nothing.
     */
    private boolean updateAvatarInfo(
            Map<String, ShareReceiverData> existReceivers, AvatarInfo info) {
        boolean shouldDownload = false;
        ShareReceiverData exist = existReceivers.get(info.getUserId());
        ContentValues values = new ContentValues();
        String headPictureUrl = info.getHeadPictureURL();
        String name = info.getNickName();
        if (exist != null) {
            String existUrl = exist.getHeadPictureURL();
            String existName = exist.getReceiverName();
            if (headPictureUrl != null
                    && !headPictureUrl.equalsIgnoreCase(existUrl)) {
                values.put("headPictureUrl", headPictureUrl);
                values.put("headPictureLocalPath", "");
                shouldDownload = true;
            }
            if (!TextUtils.isEmpty(name)
                    && !name.equalsIgnoreCase(existName)) {
                values.put("receiverName", name);
            }
        }
        // Skips the database write when neither field changed.
        if (values.size() > 0) {
            GalleryShareReceiver.update(
                    values, "receiverId=?",
                    new String[]{info.getUserId()});
        }
        return shouldDownload;
    }

    /**
     * Records the downloaded avatar path for one receiver. A non-zero ret is only logged; whether
     * to store anything depends solely on a non-empty local path.
     */
    public void downloadAvatarResult(int ret, ShareReceiverData shareReceiver) {
        if (shareReceiver == null) {
            LOG_SHARE.e("onDownLoadAvatarResult with null shareReceiver");
            return;
        }
        if (ret != 0) {
            LOG_SHARE.e("downloadAvatarResult error, code: " + ret);
        }
        if (TextUtils.isEmpty(shareReceiver.getHeadPictureLocalPath())) {
            LOG_SHARE.e("empty headPicture local path in download avatar result");
            return;
        }
        LOG_SHARE.i("onDownLoadAvatarResult shareReceiver = "
                + PrintInfoUtils.getPrintInfo(shareReceiver));
        ContentValues values = new ContentValues();
        values.put("headPictureLocalPath",
                shareReceiver.getHeadPictureLocalPath());
        int cnt = GalleryShareReceiver.update(
                values, "receiverId=?",
                new String[]{shareReceiver.getReceiverId()});
        // The count is the number of rows changed, so zero means no stored receiver has this id;
        // then no success is dispatched and no observers are notified.
        if (cnt <= 0) {
            LOG_SHARE.e("update headPicture path fail in download avatar result");
        } else {
            CloudCallbackDispatcher.getInstance().dispatchOnDownloadAvatarSuccess();
            // Tells content observers of the receiver table that the data changed, after listeners
            // have been told of the success.
            GalleryUtils.getContext().getContentResolver().notifyChange(
                    GalleryShareReceiver.URI, null);
        }
    }

    /**
     * Matches each requested account name against the check results. A match with an empty uid
     * goes to the not-HW list, and a match with a uid becomes a new receiver. An account with no
     * matching result lands in neither list. On the failure paths the accounts go to
     * getNotHwAccounts, and this method returns without calling dispatchOnCheckAccount.
     */
    public void accountCheckResult(HttpResult httpResult,
            List<String> accounts, List<AccountCheckResult> accountMap) {
        if (accounts == null || accounts.size() == 0) {
            LOG_SHARE.i("accountCheckResult accounts is empty");
            // With no accounts to check, listeners get null for both lists rather than empty
            // lists.
            CloudCallbackDispatcher.getInstance().dispatchOnCheckAccount(null, null);
            return;
        }
        if (httpResult == null) {
            LOG_SHARE.e("accountCheckResult fail with null httpResult");
            CloudAlbumSdkCallbackUtils.getNotHwAccounts(accounts);
            return;
        }
        if (!httpResult.isSuccess()) {
            LOG_SHARE.e("accountCheckResult fail, err:" + httpResult.getCode()
                    + "ret:" + httpResult.getInfo());
            CloudAlbumSdkCallbackUtils.getNotHwAccounts(accounts);
            return;
        }
        if (accountMap == null || accountMap.size() == 0) {
            LOG_SHARE.i("accountCheckResult accountMap is empty");
            CloudAlbumSdkCallbackUtils.getNotHwAccounts(accounts);
            return;
        }
        List<String> notHwAccountList = new ArrayList<>(0);
        List<ShareReceiverData> receivers = new ArrayList<>(0);
        for (String account : accounts) {
            for (AccountCheckResult result : accountMap) {
                // The name match is exact and case-sensitive, and the break after the first match
                // means later duplicates in accountMap are ignored.
                if (!result.getAccountName().equals(account)) {
                    continue;
                }
                String receiverId = result.getAccountUid();
                if (TextUtils.isEmpty(receiverId)) {
                    notHwAccountList.add(account);
                    break;
                }
                LOG_SHARE.i("accountCheckResult HW account: ***"
                        + " UID: ***");
                ShareReceiverData data = new ShareReceiverData();
                data.setReceiverId(receiverId);
                data.setReceiverAcc(account);
                receivers.add(data);
                break;
            }
        }
        // Called even when no account resolved to a uid, in which case the receiver list passed in
        // is empty.
        GalleryShareReceiver.bulkInsert(receivers, true);
        CloudCallbackDispatcher.getInstance().dispatchOnCheckAccount(
                notHwAccountList, receivers);
    }

    /**
     * On success it only logs the share id and writes nothing locally. Like shareAlbumCreated, it
     * dispatches and refreshes the share folder list on every path.
     */
    public void dispatchOnShareAlbumUpdated(HttpResult httpResult, ShareAlbumData shareInfo) {
        try {
            if (httpResult == null) {
                LOG_SHARE.e("shareAlbumUpdated fail with null httpResult");
                return;
            }
            if (!httpResult.isSuccess()) {
                LOG_SHARE.e("shareAlbumUpdated fail, err:" + httpResult.getCode()
                        + ",info=" + httpResult.getInfo());
                return;
            }
            if (shareInfo == null) {
                LOG_SHARE.e("shareAlbumUpdated fail with shareInfo null");
                return;
            }
            LOG_SHARE.i("shareAlbumUpdated shareInfo = " + shareInfo.getShareId());
        } finally {
            CloudCallbackDispatcher.getInstance().dispatchOnShareAlbumUpdated(httpResult, shareInfo);
            // share info update, so update the cloudShare aalbum list
            PhotoShareUtils.notifyPhotoShareFolderChanged(1);
        }
    }
}
