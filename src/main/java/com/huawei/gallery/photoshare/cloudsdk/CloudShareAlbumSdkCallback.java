/*
 * Mirrors cloud SDK callbacks for shared albums into the local share-album, share-file and
 * share-receiver tables. Downward sync arrives as album lists, full or incremental file lists and
 * version numbers; these are compared with local rows and turned into bulk inserts, updates and
 * deletes. Upward sync is pulled by getter methods that return locally dirty albums, files and
 * batches, and the matching result callbacks either clear the dirty flag or record the item in
 * CloudSyncErrorManager fail buffers, which are built into the selections of later queries. Batch
 * data is staged in static fields, so uploadSyncShareSuccess, getCreatedBatch and
 * createBatchResult must run in that order, while download callbacks hand work to a supplied
 * executor or forward failures and progress to registered listeners.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.media.MediaScannerClient;
import com.huawei.android.hicloud.album.sdk.vo.CreateBatchData;
import com.huawei.android.hicloud.album.sdk.vo.DeletedShareFiles;
import com.huawei.android.hicloud.album.service.vo.CreateBatchResponse;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadProgress;
import com.huawei.android.hicloud.album.service.vo.FileUploadProgress;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareFileUpdatedResult;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.gallery.media.GalleryShareFileInfo;
import com.huawei.gallery.media.GalleryShareInfo;
import com.huawei.gallery.media.GalleryShareReceiver;
import com.huawei.gallery.media.GalleryTvShareUtils;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadUtils;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.photoshare.download.DownloadProgress;
import com.huawei.gallery.photoshare.uploadservice.UploadService;
import com.huawei.gallery.photoshare.utils.CloudDisableManager;
import com.huawei.gallery.photoshare.utils.CreateShareHelper;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.LoginAccountUtils;
import com.huawei.gallery.photoshare.utils.Md5Utils;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareNotificationHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.photoshare.utils.PrintInfoUtils;
import com.huawei.gallery.powerthermalkit.DownloadPowerControl;
import com.huawei.gallery.powerthermalkit.ShareUploadPowerControl;
import com.huawei.gallery.util.File;
import com.huawei.gallery.util.logutils.LogUtils;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

/**
 * Holds no instance state of its own; everything shared between callbacks lives in the static
 * fields below, so every instance (including the singleton) sees the same batch queue.
 */
public class CloudShareAlbumSdkCallback {
    private static final MyPrinter LOG_SHARE = new MyPrinter(LogTags.getCloudShareTag("SdkCallback"));
    /**
     * Event id attached to every infoToDfs and debugToDfs record of the share album sync path, so
     * all of those entries group under one key.
     */
    private static final String HAREPORTER_EVENT_ID = "SHARE_ALBUM_SYNC";
    /**
     * Batch most recently handed out by getCreatedBatch; createBatchResult reads its share id and
     * local batch id, so it must be set by a getCreatedBatch call before any createBatchResult
     * arrives.
     */
    private static CreateBatchData sTempCreateBatchData;
    private static CloudShareAlbumSdkCallback sInstance = null;
    /**
     * Queue of pending batches, refilled by uploadSyncShareSuccess from
     * GalleryShareFileInfo.getLocalBatchInfo and drained one entry at a time from the front by
     * getCreatedBatch.
     */
    private static List<CreateBatchData> sCreateBatchDatas = new ArrayList<>(0);

    /**
     * Lazily creates the single shared instance; the method is synchronized, so two threads
     * calling it at once still get the same object.
     */
    public static synchronized CloudShareAlbumSdkCallback getsInstance() {
        if (sInstance == null) {
            sInstance = new CloudShareAlbumSdkCallback();
        }
        return sInstance;
    }

    /**
     * For a shared-with-me album, decides from the signed-in user's own receiver entry whether the
     * album joins shareCloudInfoMap, and rewrites the album's receiver list to a fresh list
     * holding the same entries.
     */
    private void dealReceive(Map<String, ShareAlbumData> shareCloudInfoMap, ShareAlbumData shareInfo,
            List<ShareReceiverData> shareReceiverList) {
        String userId = LoginAccountUtils.getUserId();
        List<ShareReceiverData> noneDeletedReceiverList = new ArrayList<>(0);
        // With no receivers the album gets an empty list and is never put into the map, so
        // refreshLocalShareAlbum treats it as absent from the cloud.
        if (shareReceiverList == null || shareReceiverList.size() == 0) {
            shareInfo.setReceiverList(noneDeletedReceiverList);
            return;
        }
        for (ShareReceiverData shareReceiver : shareReceiverList) {
            LOG_SHARE.printDFXLog("shareAlbumListUpdated shareReceiver: " + PrintInfoUtils.getPrintInfo(shareReceiver));
            // Only the entry whose receiver id equals the signed-in user id affects the outcome;
            // other receivers are just copied through.
            if (shareReceiver.getReceiverId() != null && shareReceiver.getReceiverId().equals(userId)) {
                int status = shareReceiver.getStatus();
                // Status 0 only raises a new-invite notification; the album is not added to the
                // map, so any local row for it is deleted by the later refresh.
                if (status == 0) {
                    LOG_SHARE.i("shareAlbumListUpdated receive status is " + status);
                    PhotoShareNotificationHelper.dealNewInvite(shareInfo.getShareId(), shareInfo.getShareName(),
                            shareInfo.getOwnerAcc(), shareInfo.getOwnerId());
                }
                // Status 1 is the only status that keeps the album, keyed by share id; a second
                // album with the same id replaces the first in the map.
                if (status == 1) {
                    LOG_SHARE.i("shareAlbumListUpdated receive status is " + status);
                    shareCloudInfoMap.put(shareInfo.getShareId(), shareInfo);
                }
            }
            // Every receiver, matching the user or not, is copied into the new list, so the count
            // stays the same as the input.
            noneDeletedReceiverList.add(shareReceiver);
        }
        shareInfo.setReceiverList(noneDeletedReceiverList);
    }

    /**
     * TV-device variant of getCloudShareInfo: albums whose TV switch is off are refreshed through
     * GalleryTvShareUtils and skipped, and only albums of type 1 are kept and contribute owner and
     * receiver records. For any other type the map stays empty, so refreshLocalShareAlbum deletes
     * every local album of that type that is not dirty 1.
     */
    private void getTvCloudShareInfo(List<ShareAlbumData> albumList, int type,
            Map<String, ShareAlbumData> shareCloudInfoMap, List<String> userIds,
            List<ShareReceiverData> shareCloudReceiverMap) {
        for (ShareAlbumData shareInfo : albumList) {
            LOG_SHARE.d(" share id" + shareInfo.getShareId() + " expand:" + shareInfo.getExpandString());
            // The wrapper is built only to read the TV switch from the album's expand data; it is
            // not stored.
            GalleryShareInfo shareInfoTemp = new GalleryShareInfo(shareInfo);
            if (!shareInfoTemp.isTvSwitchOn()) {
                GalleryTvShareUtils.tvRefreshWhenSwitchClose(shareInfo.getShareId());
                continue;
            }
            // Checked after the switch test, so albums with the switch off are still passed to
            // tvRefreshWhenSwitchClose whatever their type.
            if (type != 1) {
                continue;
            }
            shareInfo.setType(type);
            LOG_SHARE.i("shareAlbumListUpdated my own share album List");
            shareCloudInfoMap.put(shareInfo.getShareId(), shareInfo);
            // userIds acts as a seen-set shared with the caller; an owner id already present, from
            // the database or an earlier album, is not added again, so each user yields at most
            // one receiver record.
            if (!userIds.contains(shareInfo.getOwnerId())) {
                userIds.add(shareInfo.getOwnerId());
                ShareReceiverData ownerInfo = new ShareReceiverData();
                ownerInfo.setReceiverId(shareInfo.getOwnerId());
                ownerInfo.setReceiverAcc(shareInfo.getOwnerAcc());
                shareCloudReceiverMap.add(ownerInfo);
            }
            List<ShareReceiverData> shareReceiverList = shareInfo.getReceiverList();
            // Receivers are added only when the id is new to userIds, so a user who is receiver in
            // several albums is inserted once.
            if (shareReceiverList != null && shareReceiverList.size() > 0) {
                for (ShareReceiverData receiver : shareReceiverList) {
                    if (!userIds.contains(receiver.getReceiverId())) {
                        userIds.add(receiver.getReceiverId());
                        shareCloudReceiverMap.add(receiver);
                    }
                }
            }
        }
    }

    /**
     * Tags each album with the list type, fills shareCloudInfoMap per type rules, and collects one
     * receiver record per previously unseen user id (owners first, then receivers) into
     * shareCloudReceiverMap for the caller's bulk insert.
     */
    private void getCloudShareInfo(List<ShareAlbumData> albumList, int type,
            Map<String, ShareAlbumData> shareCloudInfoMap, List<String> userIds,
            List<ShareReceiverData> shareCloudReceiverMap) {
        for (ShareAlbumData shareInfo : albumList) {
            // Read before dealReceive runs, so the loop further down walks the original list
            // object even though dealReceive sets a new one on the album.
            List<ShareReceiverData> shareReceiverList = shareInfo.getReceiverList();
            shareInfo.setType(type);
            // Types 1 and 4 always keep the album; type 2 keeps it only when dealReceive finds the
            // user's accepted entry.
            switch (type) {
                case 2:
                    LOG_SHARE.i("shareAlbumListUpdated share to me album list");
                    dealReceive(shareCloudInfoMap, shareInfo, shareReceiverList);
                    break;
                case 1:
                    LOG_SHARE.i("shareAlbumListUpdated my own share album List");
                    shareCloudInfoMap.put(shareInfo.getShareId(), shareInfo);
                    break;
                case 4:
                    shareCloudInfoMap.put(shareInfo.getShareId(), shareInfo);
                    LOG_SHARE.i("shareAlbumListUpdated Family share album list");
                    break;
                // An unknown type is logged but the album still reaches the owner and receiver
                // collection below; it is just not added to the map.
                default:
                    LOG_SHARE.e("shareAlbumListUpdated invalid type");
            }
            // The owner is turned into a ShareReceiverData with id and account only, so owners are
            // stored alongside real receivers in the receiver table.
            if (!userIds.contains(shareInfo.getOwnerId())) {
                userIds.add(shareInfo.getOwnerId());
                ShareReceiverData ownerInfo = new ShareReceiverData();
                ownerInfo.setReceiverId(shareInfo.getOwnerId());
                ownerInfo.setReceiverAcc(shareInfo.getOwnerAcc());
                shareCloudReceiverMap.add(ownerInfo);
            }
            if (shareReceiverList != null && shareReceiverList.size() > 0) {
                for (ShareReceiverData receiver : shareReceiverList) {
                    if (!userIds.contains(receiver.getReceiverId())) {
                        userIds.add(receiver.getReceiverId());
                        shareCloudReceiverMap.add(receiver);
                    }
                }
            }
        }
    }

    /**
     * Matches each cloud album against the local map by share id and sorts it into newAlbumList or
     * updatedAlbumList, removing every matched key from localShareInfoMap so only unmatched local
     * albums remain there afterwards.
     */
    private void compareLocalAndCloudShareAlbum(int type, Map<String, ShareAlbumData> shareCloudInfoMap,
            Map<String, GalleryShareInfo> localShareInfoMap, List<GalleryShareInfo> newAlbumList,
            List<GalleryShareInfo> updatedAlbumList) {
        for (Map.Entry<String, ShareAlbumData> entry : shareCloudInfoMap.entrySet()) {
            String shareId = entry.getKey();
            ShareAlbumData cloudAlbum = shareCloudInfoMap.get(shareId);
            // A cloud default TV album is matched to the local row with share id 1234567890 when
            // such a row exists, so that local row is updated instead of a second default album
            // being inserted; the same substituted key is removed below.
            if (GalleryShareInfo.isDefaultTvAlbum(cloudAlbum.getExpandString())
                    && localShareInfoMap.get("1234567890") != null) {
                shareId = "1234567890";
            }
            GalleryShareInfo localAlbum = localShareInfoMap.get(shareId);
            // No local counterpart means a brand-new album, wrapped in a new GalleryShareInfo for
            // bulk insert.
            if (localAlbum == null) {
                newAlbumList.add(new GalleryShareInfo(cloudAlbum));
                continue;
            }

            // A clean local row (dirty 0) takes all cloud fields except flVersion; for type 1
            // receiver states are compared first, before the overwrite.
            if (localAlbum.getValues().getAsInteger("dirty") == 0) {
                if (type == 1) {
                    GalleryShareInfo.compareReceiverState(cloudAlbum, localAlbum);
                }
                localAlbum.updateFromShareInfoWithoutFlVersion(cloudAlbum);
                updatedAlbumList.add(localAlbum);
            } else {
                String localResource = localAlbum.getValues().getAsString("resource");
                String cloudResource = cloudAlbum.getResource();
                if (TextUtils.isEmpty(localResource) && !TextUtils.isEmpty(cloudResource)) {
                    localAlbum.updateResourceFromShareInfoWithoutFlVersion(cloudAlbum);
                    updatedAlbumList.add(localAlbum);
                }
            }
            // Runs for clean and dirty rows alike, so a dirty local album that matched is not
            // deleted later even if it was not updated.
            localShareInfoMap.remove(shareId);
        }
    }


    /**
     * Loads local albums of the given type, keyed by share id, skipping rows with dirty 1; those
     * rows can therefore never be updated or deleted by a cloud list refresh. Duplicate share ids
     * collapse to the last row returned.
     */
    private Map<String, GalleryShareInfo> getLocalShareInfoMap(int type) {
        Map<String, GalleryShareInfo> localShareInfoMap = new HashMap<>(0);
        List<GalleryShareInfo> selectList = GalleryShareInfo.query("type=? AND dirty !=?",
                new String[]{String.valueOf(type), String.valueOf(1)}, null);
        // An empty result is only logged; the empty map still flows on, so every cloud album
        // becomes an insert.
        if (selectList.isEmpty()) {
            LOG_SHARE.i("localShareAlbumList is empty");
        }
        for (GalleryShareInfo item : selectList) {
            String shareId = item.getValues().getAsString("shareId");
            LOG_SHARE.i("put localShareInfo into map: " + item);
            localShareInfoMap.put(shareId, item);
        }
        return localShareInfoMap;
    }

    /**
     * Compares the complete cloud share album list with the local share albums
     * and inserts, updates or deletes the local ones accordingly.
     *
     * @param shareCloudAlbum All my cloud shares
     * @param type the share type of shareCloudAlbum
     */
    private void refreshLocalShareAlbum(Map<String, ShareAlbumData> shareCloudAlbum, int type) {
        // Get local share album
        Map<String, GalleryShareInfo> localShareAlbumMap = getLocalShareInfoMap(type);

        // Filled by compareLocalAndCloudShareAlbum; after that call localShareAlbumMap holds only
        // albums the cloud list did not mention.
        List<GalleryShareInfo> newAlbumList = new ArrayList<>(0);
        List<GalleryShareInfo> updatedAlbumList = new ArrayList<>(0);
        compareLocalAndCloudShareAlbum(type, shareCloudAlbum, localShareAlbumMap, newAlbumList, updatedAlbumList);
        // remains of map do not appear in cloud, so delete them locally
        for (String shareId : localShareAlbumMap.keySet()) {
            // Each leftover local album is deleted; the log line carries a full and a desensitized
            // form of the album.
            GalleryShareInfo info = localShareAlbumMap.get(shareId);
            LOG_SHARE.infoToDfs(HAREPORTER_EVENT_ID,
                    "delete local album not appear in cloud: " + info.toString(),
                    "delete local album not appear in cloud: " + info.toStringWithoutSensitiveInfo());
            String localDefaultShareId =
                    localShareAlbumMap.get(shareId).getValues().getAsString("shareId");
            // True only for the local row stored under the literal id 1234567890.
            boolean isDefaultAlbum = "1234567890".equals(localDefaultShareId);
            // A default TV album stored under any other id being removed sets a preference flag;
            // insertNewShareAlbum clears that flag again when a default TV album arrives.
            if (info.isDefaultTvAlbum() && !isDefaultAlbum) {
                LOG_SHARE.i(" other user del default album");
                SharePreferenceUtils.putBoolean(null,
                        "delete_default_tv_album_flag", true);
            }
            info.delete();
        }

        // New albums are inserted before updates are written, and deletions already happened
        // above.
        insertNewShareAlbum(newAlbumList);

        if (!updatedAlbumList.isEmpty()) {
            LOG_SHARE.infoToDfs(HAREPORTER_EVENT_ID,
                    "update share album list size = " + updatedAlbumList.size());
            for (GalleryShareInfo item : updatedAlbumList) {
                LOG_SHARE.i("update share album " + item.toString());
            }
            for (GalleryShareInfo info : updatedAlbumList) {
                if (info == null) {
                    return;
                }
                // When a default TV album already exists locally, an updated default TV album is
                // written through updateDefaultTvAlbum instead of its own update, keeping a single
                // default album row.
                if (GalleryTvShareUtils.isExistDefaultTvShareAlbum() && info.isDefaultTvAlbum()) {
                    GalleryTvShareUtils.updateDefaultTvAlbum(info.getValues());
                } else {
                    info.update();
                }
            }
            // Member-change listeners are told only when at least one album was updated; inserts
            // and deletes alone do not trigger them.
            for (PhotoShareUtils.PhotoShareMemberChangeListener listener : PhotoShareUtils.getReceiverListener()) {
                if (listener != null) {
                    listener.onChange();
                }
            }
        }
    }

    /**
     * Bulk-inserts the new albums in one call; an empty list writes nothing and leaves the
     * preference flag alone.
     */
    private void insertNewShareAlbum(List<GalleryShareInfo> newAlbumList) {
        // insert new albums
        if (!newAlbumList.isEmpty()) {
            LOG_SHARE.infoToDfs(HAREPORTER_EVENT_ID,
                    "insert new share album list size = " + newAlbumList.size());
            for (GalleryShareInfo item : newAlbumList) {
                LOG_SHARE.i("insert share album " + item.toString());
                // A default TV album arriving from the cloud clears the flag that
                // refreshLocalShareAlbum sets when a default album disappears.
                if (item.isDefaultTvAlbum()) {
                    LOG_SHARE.i(" other user create default album");
                    SharePreferenceUtils.remove(GalleryUtils.getContext(),
                            "delete_default_tv_album_flag");
                }
            }
            GalleryShareInfo.bulkInsert(newAlbumList);
        }
    }

    /**
     * Callback of share album list updated
     *
     * @param albumList album list updated
     * @param type type of album list
     */
    protected void shareAlbumListUpdated(final List<ShareAlbumData> albumList, int type) {
        // A null list is ignored without touching local data; an empty list continues and, with
        // sync on, removes every local album of that type.
        if (albumList == null) {
            LOG_SHARE.e("shareAlbumListUpdated albumList is null: " + type);
            return;
        }

        // Holds the share-info lock for the whole compare-and-write cycle; the finally block
        // releases it on every exit path, including the early return when sync is off.
        GalleryShareInfo.lockForUpdateShareInfo();
        try {

            LOG_SHARE.i("shareAlbumListUpdated albumList size=" + albumList.size()
                    + " with type: " + type);
            int index = 0;
            for (ShareAlbumData sd : albumList) {
                LOG_SHARE.i("shareInfo " + index + " : " + PrintInfoUtils.getPrintInfo(sd));
                index++;
            }
            // With share album sync switched off, only the albums named in this cloud list are
            // deleted locally; nothing is inserted or updated.
            if (!PhotoShareUtils.isShareAlbumSyncOpen(GalleryUtils.getContext())) {
                clearShareAlbumInfo(albumList);
                return;
            }

            // Seeded with user ids already in the receiver table so that only unseen users are
            // inserted below.
            List<String> userIds = GalleryShareReceiver.getUserId();
            List<ShareReceiverData> shareCloudReceiverMap = new ArrayList<>(0);

            // Key: shareId; Value: ShareAlbumData
            HashMap<String, ShareAlbumData> shareCloudInfoMap = new HashMap<>(0);

            // TV devices use their own filter, which keeps only type 1 albums with the TV switch
            // on.
            if (ProductShape.isHomeVision()) {
                getTvCloudShareInfo(albumList, type, shareCloudInfoMap, userIds, shareCloudReceiverMap);
            } else {
                getCloudShareInfo(albumList, type, shareCloudInfoMap, userIds, shareCloudReceiverMap);
            }

            // The signed-in user is always added to the receiver records if not yet known, so the
            // local receiver table contains the current account.
            if (!userIds.contains(LoginAccountUtils.getUserId())) {
                ShareReceiverData info = new ShareReceiverData();
                info.setReceiverId(LoginAccountUtils.getUserId());
                info.setReceiverAcc(LoginAccountUtils.getAccountName());
                shareCloudReceiverMap.add(info);
            }
            // Receivers are written before albums are refreshed, so album rows inserted next can
            // find their members.
            GalleryShareReceiver.bulkInsert(shareCloudReceiverMap, true);
            refreshLocalShareAlbum(shareCloudInfoMap, type);
        } finally {
            GalleryShareInfo.unlockShareInfo();
        }
    }

    private void clearShareAlbumInfo(final List<ShareAlbumData> albumList) {
        // clear local share albums if user has turned off share album
        for (ShareAlbumData shareAlbumData : albumList) {
            LOG_SHARE.d(" delete by share album switch closed! " + shareAlbumData.getShareId());
            GalleryShareInfo.delete(shareAlbumData.getShareId());
        }
    }

    /**
     * Get ShareAlbumData by shareId
     *
     * @param shareId the share id
     * @return optional ShareAlbumData
     */
    protected Optional<ShareAlbumData> getShareAlbumInfo(String shareId) {
        // Reads the stored album for the id, limit 1, and hides it when the signed-in user's
        // receiver status is 0 or 2; an album with no receivers, or without an entry for the user,
        // is returned as is.
        final List<ShareAlbumData> queryAlbumDataList =
                CloudAlbumSdkCallbackUtils.getShareAlbums("shareId=?", new String[]{shareId}, 1L);
        if (queryAlbumDataList == null || queryAlbumDataList.isEmpty()) {
            LOG_SHARE.e("local share album query by " + shareId + " is empty");
            return Optional.empty();
        }
        for (ShareAlbumData sd : queryAlbumDataList) {
            LOG_SHARE.i("getShareAlbumInfo shareInfo " + PrintInfoUtils.getPrintInfo(sd));
        }
        String userId = LoginAccountUtils.getUserId();
        // Only the first returned album is inspected; the limit of 1 keeps the list to a single
        // entry.
        List<ShareReceiverData> shareReceiverList = queryAlbumDataList.get(0).getReceiverList();
        if (shareReceiverList == null || shareReceiverList.size() == 0) {
            return Optional.ofNullable(queryAlbumDataList.get(0));
        }

        for (ShareReceiverData shareReceiver : shareReceiverList) {
            LOG_SHARE.i("shareAlbumListUpdated shareReceiver: " + PrintInfoUtils.getPrintInfo(shareReceiver));
            if (shareReceiver.getReceiverId() != null && shareReceiver.getReceiverId().equals(userId)) {
                int status = shareReceiver.getStatus();
                // Statuses 0 and 2 both yield empty, exactly like a missing album, so callers
                // cannot tell these cases apart.
                if (status == 0 || status == 2) {
                    return Optional.empty();
                }
            }
        }

        return Optional.ofNullable(queryAlbumDataList.get(0));
    }

    /**
     * Call back of files updated for sync all
     *
     * @param shareId Id of share album
     * @param fileList files of share album
     */
    protected void shareFilesUpdatedForSyncAll(String shareId, List<FileData> fileList) {
        // Inserts every cloud file of a full sync into the share-file table, stamping each with
        // the album owner's id; no existing rows are checked, so duplicates are left to the table
        // or the caller.
        if (fileList == null || fileList.isEmpty()) {
            LOG_SHARE.e("shareFilesUpdatedForSyncAll with empty file list");
            return;
        }

        // The album must already exist locally; without it the whole list is dropped, since the
        // owner id comes from that row.
        final List<GalleryShareInfo> localShareAlbumList =
                GalleryShareInfo.query("shareId=?", new String[]{shareId}, null);
        if (localShareAlbumList.isEmpty()) {
            LOG_SHARE.e("onShareFileUpdatedForSyncChange no album find in local by shareId: " + shareId);
            return;
        }
        LOG_SHARE.i("shareFilesUpdatedForSyncAll fileList size: " + fileList.size());
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            for (FileData fileData : fileList) {
                LOG_SHARE.i("cloud FileData: " + PrintInfoUtils.getPrintInfo(fileData));
            }
        }
        // The first local row's ownerId is used for every file, overwriting any user id set by the
        // SDK.
        final String albumOwnerId = localShareAlbumList.get(0).getValues()
                .getAsString("ownerId");
        List<GalleryShareFileInfo> newFileList = new ArrayList<>(0);
        // Each FileData is changed in place before conversion, so the caller's objects also carry
        // the owner id afterwards.
        for (FileData fileData : fileList) {
            fileData.setUserId(albumOwnerId);
            GalleryShareFileInfo shareFileInfo = new GalleryShareFileInfo(fileData);
            newFileList.add(shareFileInfo);
            LOG_SHARE.printDFXLog("add new cloud share file: " + (shareFileInfo.toString()));
        }
        if (!newFileList.isEmpty()) {
            GalleryShareFileInfo.bulkInsert(newFileList);
        }
    }

    /**
     * Applies a changed cloud file to the matching local share file
     *
     * @param localShareFiles local share files with the same share id and hash
     * @param clause selection of the local share file
     * @param args selection arguments
     * @param fileData changed cloud file
     * @param shareId Id of share album
     */
    private void handleLocalShareFile(List<GalleryShareFileInfo> localShareFiles, String clause, String[] args,
            final FileData fileData, final String shareId) {
        // Applies one changed cloud file to the first local row found with the same share id and
        // hash, depending on the local dirty flag and the cloud otype; local rows with other dirty
        // values are left unchanged.
        GalleryShareFileInfo localShareFileInfo = localShareFiles.get(0);
        LOG_SHARE.i("old localShareFileInfo: " + (localShareFileInfo.toString()));
        int dirty = localShareFileInfo.getValues().getAsInteger("dirty");
        String oType = fileData.getOtype();
        // Only a clean local row (dirty 0) accepts cloud changes: otype 0 or 1 overwrites its
        // cloud fields, otype 2 deletes the row and its downloaded copy, and any other otype is
        // logged.
        if (dirty == 0) {
            if (String.valueOf(0).equalsIgnoreCase(oType) || String.valueOf(1).equalsIgnoreCase(oType)) {
                localShareFileInfo.updateWithFileInfo(fileData);
                // The update goes through the caller's selection, so every local row with that
                // share id and hash is rewritten, not just the first.
                int affectCount = GalleryShareFileInfo.update(localShareFileInfo.getCloudValues(), clause, args);
                LOG_SHARE.i("update file affectCount  " + affectCount
                        + ", localShareFileInfo: " + localShareFileInfo);
            } else if (String.valueOf(2).equalsIgnoreCase(oType)) {
                // Deletes the database row, then asks CloudMediaDownloadUtils to drop the
                // downloaded file for this hash in this album.
                localShareFileInfo.delete();
                CloudMediaDownloadUtils.delDownloadShareFile(fileData.getHash(), shareId);
                LOG_SHARE.i("delete file: " + (localShareFileInfo.toString()));
            } else {
                LOG_SHARE.e("error oType");
            }
        }
        // a local file waiting for upload already exists in cloud with the same hash
        if ((dirty == 1)
                && String.valueOf(0).equalsIgnoreCase(oType)) {
            // The local path is copied into the cloud record first, because updateWithFileInfo
            // would otherwise replace it with the cloud value, losing the pointer to the file
            // still on the device.
            fileData.setLocalRealPath(localShareFileInfo.getCloudValues()
                    .getAsString("localRealPath"));
            localShareFileInfo.updateWithFileInfo(fileData);
            ContentValues values = localShareFileInfo.getCloudValues();
            localShareFileInfo.updateCreateIdAndAccount(values);
            // dirty is set to 0 so this file drops out of the created-files query and is not
            // uploaded a second time.
            values.remove("dirty");
            values.put("dirty", 0);
            GalleryShareFileInfo.update(values, clause, args);
            LOG_SHARE.e("operation type is create and local has same picture to upload, no need upload.");
        }
    }

    /**
     * Call back of files updated for sync change
     *
     * @param shareId Id of share album
     * @param fileList files change of share album
     */
    protected void shareFilesUpdatedForSyncChange(String shareId, List<FileData> fileList) {
        // Handles an incremental file change list: files unknown locally are collected for one
        // bulk insert unless already deleted in the cloud, known files go to handleLocalShareFile,
        // and the album's flVersion is advanced after each file.
        if (fileList == null || fileList.size() == 0) {
            LOG_SHARE.e("onShareFileUpdatedForSyncChange with empty file list");
            return;
        }
        LOG_SHARE.i("onShareFileUpdatedForSyncChange file size: " + fileList.size());
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            for (FileData fileData : fileList) {
                LOG_SHARE.i("shareFileInfo: " + PrintInfoUtils.getPrintInfo(fileData));
            }
        }
        // Without a local album the whole list is ignored, including the version updates.
        final List<GalleryShareInfo> localShareAlbumList =
                GalleryShareInfo.query("shareId=?", new String[]{shareId}, null);
        if (localShareAlbumList.isEmpty()) {
            LOG_SHARE.e("onShareFileUpdatedForSyncChange no album find in local by shareId: " + shareId);
            return;
        }
        GalleryShareInfo localShareInfo = localShareAlbumList.get(0);
        String albumOwnerId = localShareInfo.getValues().
                getAsString("ownerId");
        LOG_SHARE.i("onShareFileUpdatedForSyncChange localShareInfo = "
                + localShareInfo.toString());
        List<GalleryShareFileInfo> cloudNewFileList = new ArrayList<>(0);
        // Every file gets the album owner's id before any comparison, matching
        // shareFilesUpdatedForSyncAll.
        for (FileData cloudFileInfo : fileList) {
            cloudFileInfo.setUserId(albumOwnerId);
            String selectionArgs[] = {shareId, cloudFileInfo.getHash()};

            List<GalleryShareFileInfo> localShareFileInfoList = GalleryShareFileInfo
                    .query("shareId=? AND hash=?", selectionArgs, null);
            // Example: a cloud file with otype 2 and no local row is skipped because there is
            // nothing to delete; with otype 0 or 1 it becomes a new row.
            if (localShareFileInfoList.isEmpty()) {
                if (!String.valueOf(2)
                        .equalsIgnoreCase(cloudFileInfo.getOtype())) {
                    GalleryShareFileInfo info = new GalleryShareFileInfo(cloudFileInfo);
                    cloudNewFileList.add(info);
                    LOG_SHARE.i("add new cloud share file: " + info.toString());
                } else {
                    LOG_SHARE.i("file has been deleted in upload process");
                }
            } else {
                // The same clause and arguments are reused so any update touches exactly the rows
                // this query found.
                handleLocalShareFile(localShareFileInfoList, "shareId=? AND hash=?", selectionArgs, cloudFileInfo,
                        shareId);
            }
            // Written once per file, so the album ends at the last file's oversion; with files at
            // versions 7, 9, 8 in that order the album keeps 8, not 9.
            ContentValues values = new ContentValues();
            long oVersion = cloudFileInfo.getOversion();
            values.put("flVersion", oVersion);
            GalleryShareInfo.update(values, "shareId=?", new String[]{shareId});
            LOG_SHARE.i("onShareFileUpdatedForSyncChange set album version to : " + oVersion);
        }
        if (cloudNewFileList.size() > 0) {
            // only cloud files without a local counterpart are inserted
            GalleryShareFileInfo.bulkInsert(cloudNewFileList);
        }
    }

    /**
     * Call back of update album version
     *
     * @param shareId Id of share album
     * @param version version of share album
     */
    protected void shareAlbumVersionUpdate(String shareId, long version) {
        // Sets flVersion on every local album row with the id; zero rows updated is only logged,
        // so an unknown share id is not an error.
        ContentValues values = new ContentValues();
        values.put("flVersion", version);
        int updateNum = GalleryShareInfo.update(values,
                "shareId=?", new String[]{shareId});
        if (updateNum != 0) {
            LOG_SHARE.i("shareAlbumVersionUpdate update share album set version to "
                    + version + " with shareId " + shareId);
        } else {
            LOG_SHARE.e("shareAlbumVersionUpdate no share album with shareId "
                    + shareId);
        }
    }

    protected void downloadSyncShareSuccess(String shareVersion) {
        // A null version is read as no change; either way onDownloadSyncShareDone runs and the
        // share fail buffer is cleared.
        if (shareVersion == null) {
            LOG_SHARE.e("downloadSyncShareSuccess same version");
        } else {
            LOG_SHARE.i("downloadSyncShareSuccess new version=" + shareVersion);
            CloudAlbumSdkCallbackUtils.onCloudShareVersionUpdated(shareVersion);
        }
        CloudAlbumSdkCallbackUtils.onDownloadSyncShareDone();
        // Clearing the fail buffers after each download sync means items skipped for earlier
        // errors are tried again on the next upload pass.
        CloudSyncErrorManager.getInstance().clearShareFailBuffer();
    }

    /**
     * Returns true as soon as any album, and failing that any file, has a dirty value other than
     * 0; the album count is checked first so the file count is skipped when albums are dirty.
     */
    protected boolean needSyncUploadShare() {
        // query share album
        int count = GalleryShareInfo.queryCount("dirty != ?",
                new String[]{String.valueOf(0)});
        if (count > 0) {
            LOG_SHARE.i(count + " share albums should upload");
            return true;
        }

        count = GalleryShareFileInfo.queryCount("dirty !=?",
                new String[]{String.valueOf(0)});
        if (count > 0) {
            LOG_SHARE.i(count + " share files should upload");
            return true;
        }

        return false;
    }

    /**
     * Returns one album with dirty 2 whose share id is not in the modified-album fail buffer, so
     * an album that failed to upload is skipped until the buffer is cleared.
     */
    protected Optional<ShareAlbumData> getModifiedShareAlbum() {
        String where = "dirty=?";
        // The buffer's text is placed inside NOT IN ( ), so it must already be a comma-separated
        // list of quoted ids.
        if (CloudSyncErrorManager.getInstance().getModifiedShareIdFailBuffer().length() > 0) {
            where += " AND shareId NOT IN ("
                    + CloudSyncErrorManager.getInstance().getModifiedShareIdFailBuffer().toString() + ")";
        }
        // Limit 1: each call yields at most one album, and the SDK calls again for the next one.
        final List<ShareAlbumData> shareInfos = CloudAlbumSdkCallbackUtils.getShareAlbums(where,
                new String[]{String.valueOf(2)}, 1L);
        LOG_SHARE.infoToDfs(HAREPORTER_EVENT_ID,
                "getModifiedShareAlbum shareInfos size =" + shareInfos.size());

        if (shareInfos.isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.ofNullable(shareInfos.get(0));
        }
    }

    /**
     * Same pattern as getModifiedShareAlbum but for dirty 4 and the deleted-album fail buffer.
     */
    protected Optional<ShareAlbumData> getDeletedShareAlbum() {
        String where = "dirty=?";
        if (CloudSyncErrorManager.getInstance().getDeletedShareIdFailBuffer().length() > 0) {
            where += " AND shareId NOT IN ("
                    + CloudSyncErrorManager.getInstance().getDeletedShareIdFailBuffer().toString() + ")";
        }
        List<ShareAlbumData> shareInfos = CloudAlbumSdkCallbackUtils.getShareAlbums(where,
                new String[]{String.valueOf(4)}, 1L);
        LOG_SHARE.infoToDfs(HAREPORTER_EVENT_ID,
                "getDeletedShareAlbum shareInfos size =" + shareInfos.size());

        // Runs on every call, even when no deleted album is found, purging database rows of
        // deleted local pictures.
        GalleryShareFileInfo.deleteDeletedLocalPicturesDataBaseInfo();

        if (shareInfos.isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.ofNullable(shareInfos.get(0));
        }
    }

    /**
     * update share album status after operation
     *
     * @param shareInfo operating shareInfo
     * @param type operate type [create, update, delete]
     * @param result operation result, success return 0
     */
    protected void shareAlbumUpdateResult(ShareAlbumData shareInfo, int type, int result) {
        // Result 0 is success; other codes keep the album dirty and put its id in a fail buffer so
        // the getters above skip it for the rest of this sync.
        if (shareInfo == null) {
            LOG_SHARE.e("shareAlbumUpdateResult error with null shareInfo");
            return;
        }
        LOG_SHARE.i("shareAlbumUpdateResult shareInfo=" + PrintInfoUtils.getPrintInfo(shareInfo)
                + ", type=" + type + ", code=" + result);
        String shareId = shareInfo.getShareId();
        switch (type) {
            case 0:
            case 1:
                // For create or update (types 0 and 1), an illegal album name is handled like
                // success: dirty is cleared so the name is not resent endlessly.
                if (result != 0 && !CreateShareHelper.isAlbumNameIllegal(result)) {
                    CloudSyncErrorManager.getInstance().updateModifiedShareIdFailBuffer(shareId);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("dirty", 0);
                    GalleryShareInfo.update(values, "shareId=?", new String[]{shareId});
                    PhotoShareUtils.notifyPhotoShareFolderChanged(1);
                }
                break;
            case 2:
                // For delete (type 2), only success removes the local row; otherwise the id joins
                // the deleted-album fail buffer.
                if (result != 0) {
                    CloudSyncErrorManager.getInstance().updateDeletedShareIdFailBuffer(shareId);
                } else {
                    GalleryShareInfo.delete(shareId);
                    PhotoShareUtils.notifyPhotoShareFolderChanged(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Up to 10 files with dirty 1 and localBatchStatus 0, ordered by share id; the created-file
     * fail buffer's text is placed straight into the selection between the two conditions.
     */
    private List<GalleryShareFileInfo> getGalleryShareFileInfo() {
        return GalleryShareFileInfo.query("dirty=?"
                + CloudSyncErrorManager.getInstance().getCreatedShareFileFailBuffer().toString()
                + " AND localBatchStatus=?", new String[]{String.valueOf(1), String.valueOf(0)}, "shareId", 10L);
    }

    /**
     * Returns nothing while cloud is disabled; otherwise it keeps querying until at least one file
     * converts or no candidates remain.
     */
    protected List<FileData> getCreatedShareFiles() {
        if (CloudDisableManager.getInstance().isCloudDisabled()) {
            LOG_SHARE.d("cloud disable, no upload ...");
            return Collections.emptyList();
        }
        List<FileData> fileList = new ArrayList<>(0);
        // Each pass records files that fail to convert in the created-file fail buffer, whose text
        // is part of the next query's selection, so the loop moves on to other files and ends when
        // the query returns none.
        for (; fileList.isEmpty(); ) {
            List<GalleryShareFileInfo> shareFileInfos = getGalleryShareFileInfo();
            LOG_SHARE.infoToDfs(HAREPORTER_EVENT_ID,
                    "getCreatedShareFiles size = " + shareFileInfos.size());
            if (shareFileInfos.isEmpty()) {
                break;
            }
            // One UploadService is shared by all files of a pass.
            final UploadService uploadService = new UploadService();
            for (GalleryShareFileInfo shareFileInfo : shareFileInfos) {
                Optional<FileData> dataOptional = getFileData(uploadService, shareFileInfo);
                if (!dataOptional.isPresent()) {
                    continue;
                }
                fileList.add(dataOptional.get());
                LOG_SHARE.i("file info " + PrintInfoUtils.getPrintInfo(dataOptional.get()));
            }
        }
        // The upload power operation begins only when files are returned; syncShareCompleted ends
        // it.
        if (fileList.size() > 0) {
            ShareUploadPowerControl.getInstance().beginOperation();
        }
        return fileList;
    }

    /**
     * Turns a local share file row into upload data. On failure the row is deleted if its local
     * file is gone, and the hash and share id go to the created-file fail buffer either way.
     */
    private Optional<FileData> getFileData(UploadService service, GalleryShareFileInfo shareFileInfo) {
        final ContentValues values = shareFileInfo.getValues();
        String hash = values.getAsString("hash");
        String shareId = values.getAsString("shareId");
        Optional<FileData> dataOptional = service.getSingleFileInfo(shareFileInfo);
        if (!dataOptional.isPresent()) {
            LOG_SHARE.e("getCreatedShareFiles: Fail to get FileData");
            if (!PhotoShareDataUtils.isFileExists(values.getAsString("localRealPath"))) {
                shareFileInfo.delete();
            }
            CloudSyncErrorManager.getInstance().updateCreatedShareFileFailBuffer(hash, shareId);
            dataOptional = Optional.empty();
        } else {
            final FileData fileData = dataOptional.get();
            String localBigThumbPath = values.getAsString("localBigThumbPath");
            String localThumbPath = values.getAsString("localThumbPath");
            // Stored thumbnail paths are rewritten whenever either is null or differs from what
            // UploadService produced, so the row matches the uploaded data.
            if (localBigThumbPath == null || !localBigThumbPath.equals(fileData.getLocalBigThumbPath()) ||
                    localThumbPath == null || !localThumbPath.equals(fileData.getLocalThumbPath())) {
                ContentValues updatePara = new ContentValues();
                updatePara.put("localBigThumbPath", fileData.getLocalBigThumbPath());
                updatePara.put("localThumbPath", fileData.getLocalThumbPath());
                // Update by hash and share id; zero or fewer rows only logs.
                int updateNum = GalleryShareFileInfo.update(updatePara, hash, shareId);
                if (updateNum <= 0) {
                    LOG_SHARE.e("getCreatedShareFiles update ret: " + updateNum);
                }
            }
            // in order to regenerate file json info associated with share file
            String fileJsonStr = GalleryShareFileInfo.getJasonString(
                                 values.getAsString("expand"),
                                 values.getAsInteger("batchId"),
                                 values.getAsLong("batchTime"));
            // Otype 0 marks the record as a create for the SDK, with expand data rebuilt from the
            // row's expand, batchId and batchTime.
            fileData.setExpandString(fileJsonStr);
            fileData.setOtype(String.valueOf(0));
        }
        return dataOptional;
    }

    protected DeletedShareFiles getDeletedShareFiles(int limit) {
        // Selects rows with dirty 4 ordered by share id, up to limit, with the deleted-file fail
        // buffer's text placed straight after the dirty condition.
        final String where = "dirty=?" + CloudSyncErrorManager
                .getInstance().getDeletedShareFileFailBuffer().toString();
        List<GalleryShareFileInfo> fileInfoList = GalleryShareFileInfo.query(
                where, new String[] {String.valueOf(4)},
                "shareId", limit);

        String shareId = "";
        String ownerId = "";
        // The first row fixes the album for the whole batch; with no rows the result carries empty
        // share and owner ids and an empty list.
        if (!fileInfoList.isEmpty()) {
            shareId = fileInfoList.get(0).getValues().getAsString("shareId");
            shareId = shareId == null ? "" : shareId;
            ownerId = fileInfoList.get(0).getValues().getAsString("ownerId");
            ownerId = ownerId == null ? "" : ownerId;
        }

        List<FileData> fileDataList = new ArrayList<>(0);
        for (GalleryShareFileInfo fileInfo : fileInfoList) {
            final FileData data = CloudDataConverter.getFileInfo(fileInfo);
            // Stops at the first file from another album, so one batch never mixes albums.
            // Example: limit 5 returning A, A, B, B, C sends only the two files of A.
            if (!shareId.equals(data.getAlbumId())) {
                break;
            }
            data.setOtype(String.valueOf(2));
            fileDataList.add(data);
        }
        LOG_SHARE.infoToDfs(HAREPORTER_EVENT_ID, "getDeletedShareFiles shareId = " + shareId
                + " fileInfos size = " + fileDataList.size());
        return new DeletedShareFiles(shareId, ownerId, fileDataList);
    }

    /**
     * update share file status after operation
     *
     * @param resultList operating share file result list
     * @param type operate type [create, update, delete]
     */
    protected void shareFileUpdateResult(List<ShareFileUpdatedResult> resultList, int type) {
        // Applies per-file results: a code of 0 clears dirty for creates and updates (types 0 and
        // 1) or deletes the row for deletes (type 2); failed create or update results stay dirty
        // for a later retry.
        if (resultList == null || resultList.size() == 0) {
            LOG_SHARE.e("shareFileUpdateResult with empty result");
            return;
        }
        LOG_SHARE.i("shareFileUpdateResult type=" + type + ", resultList=" + resultList);
        switch (type) {
            case 0:
            case 1:
                // One ContentValues is reused for every successful result, each update keyed by
                // hash and album id.
                ContentValues values = new ContentValues();
                values.put("dirty", 0);
                for (ShareFileUpdatedResult result : resultList) {
                    if (result.getCode() == 0) {
                        GalleryShareFileInfo.update(values, result.getHash(), result.getAlbumId());
                    }
                }
                break;
            case 2:
                // For deletes, every result, whatever its code, is reported to the deleted-file
                // fail buffer after the optional row delete.
                for (ShareFileUpdatedResult result : resultList) {
                    if (result.getCode() == 0) {
                        GalleryShareFileInfo.delete(result.getHash(), result.getAlbumId());
                    }
                    CloudSyncErrorManager.getInstance()
                            .updateDeletedShareFileFailBuffer(result.getHash(), result.getAlbumId());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pops the head of the batch queue and remembers it for createBatchResult; an empty queue
     * returns empty and leaves the remembered batch unchanged.
     */
    public Optional<CreateBatchData> getCreatedBatch() {
        LOG_SHARE.i("getCreatedBatch");
        if (sCreateBatchDatas.isEmpty()) {
            return Optional.empty();
        } else {
            sTempCreateBatchData = sCreateBatchDatas.remove(0);
            return Optional.ofNullable(sTempCreateBatchData);
        }
    }

    public void createBatchResult(CreateBatchResponse createBatchResponse) {
        if (createBatchResponse == null) {
            LOG_SHARE.e("in createBatchResult : createBatchResponse is null");
            return;
        }
        LOG_SHARE.i("createBatchResult " + createBatchResponse.toString());
        // Only a code of 0 writes batch info, using the share id and local batch id of the last
        // batch handed out; the long id is cast to int.
        if (createBatchResponse.getCode() == 0) {
            GalleryShareFileInfo.updateBatchInfo(createBatchResponse, sTempCreateBatchData.getShareId(),
                    (int) sTempCreateBatchData.getLocalbatchId());
        }
    }

    /**
     * Clears the share fail buffers and replaces the batch queue with the current local batch
     * info, ready for getCreatedBatch.
     */
    public void uploadSyncShareSuccess() {
        LOG_SHARE.i("uploadSyncShareSuccess");
        CloudSyncErrorManager.getInstance().clearShareFailBuffer();
        sCreateBatchDatas.clear();
        sCreateBatchDatas.addAll(GalleryShareFileInfo.getLocalBatchInfo());
    }

    public void syncShareCompleted(int code) {
        LOG_SHARE.infoToDfs(HAREPORTER_EVENT_ID, "-- syncShareCompleted code=" + code + " --");
        // Result handling runs first; the default TV album is created only on code 0, then avatar
        // download starts, the sync is marked stopped and the upload power operation ends whatever
        // the code.
        handleSyncShareComplete(code);
        if (code == 0) {
            GalleryTvShareUtils.createDefaultTvShareAlbum();
        }
        ThumbDownloadHelper.startDownloadAvatar();
        CloudAlbumSyncHelper.getsInstance().onShareAlbumSyncStop();
        ShareUploadPowerControl.getInstance().endOperation();
    }

    private void handleSyncShareComplete(int code) {
        // On codes 0 or 159 with cloud disabled, the first such completion marks share as synced
        // and starts checking media files for download; later completions skip this because
        // hasShareSynced is true.
        if (code == 0 || code == 159) {
            if (CloudDisableManager.getInstance().isCloudDisabled()
                    && !CloudDisableManager.getInstance().hasShareSynced()) {
                LOG_SHARE.d("CallbackSdkConstants.Result.SDK_SUCCESS start download ");
                CloudDisableManager.getInstance().setShareSynced(true);
                CloudDisableManager.getInstance().checkMediaFilesAndDownload(null);
            }
        } else if (code == 105) {
            // On code 105 with cloud disabled, the save-original status is refreshed using the
            // count of files from other users.
            if (CloudDisableManager.getInstance().isCloudDisabled()) {
                int anotherUserFileCount = CloudDisableManager.getInstance().queryAnotherFilesCount(null);
                CloudDisableManager.getInstance().updateSaveOriginalStatus(
                        0, anotherUserFileCount, 0);
            }
        }
    }


    /**
     * the callback of upload share file successfully
     *
     * @param fileInfo the file data uploaded successfully
     */
    protected void uploadShareFileSuccess(FileData fileInfo) {
        // Writes the uploaded file's cloud values back by hash and album id, then removes the
        // temporary copy if it was kept under the inner share path.
        if (fileInfo == null) {
            LOG_SHARE.e("uploadShareFileSuccess with null fileInfo");
            return;
        }
        LOG_SHARE.infoToDfs(HAREPORTER_EVENT_ID,
                "uploadShareFileSuccess fileInfo=" + PrintInfoUtils.getPrintInfo(fileInfo),
                "uploadShareFileSuccess " + PrintInfoUtils.printHaReporterShareFileInfo(fileInfo));
        ContentValues fileValues = new GalleryShareFileInfo(fileInfo).getCloudValues();
        final List<GalleryShareFileInfo> shareFileInfo = GalleryShareFileInfo.query(
                "shareId=? AND hash=?",
                new String[] {fileInfo.getAlbumId(), fileInfo.getHash()}, null);
        // A missing local row leaves dirty at 0, so fileValues gets dirty 0.
        int dirty = 0;
        if (!shareFileInfo.isEmpty()) {
            dirty = shareFileInfo.get(0).getValues()
                    .getAsInteger("dirty");
        }
        // A file marked for deletion (dirty 4) while it was uploading keeps that flag, so
        // getDeletedShareFiles still picks it up and the cloud copy is removed.
        if (dirty != 4) {
            fileValues.put("dirty", 0);
        } else {
            LOG_SHARE.d("shareFile delete before uploadShareFileSuccess, still need delete");
        }
        int updateResult = GalleryShareFileInfo.update(fileValues, fileInfo.getHash(), fileInfo.getAlbumId());
        LOG_SHARE.i("uploadShareFileSuccess update ret=" + updateResult);
        String realFilePath = fileInfo.getLocalRealPath();

        // Only files under the inner share path are deleted; a user's own files elsewhere are
        // never removed here.
        if (!TextUtils.isEmpty(realFilePath) &&
                realFilePath.startsWith(PhotoShareUtils.getPhotoShareInnerSharePath())) {
            File file = new File(realFilePath);
            if (!file.delete()) {
                LOG_SHARE.e("delete share album cache file fail");
            }
        }
        // Any successful upload clears the TV no-space state that error 122 may have set.
        GalleryTvShareUtils.shareFileUploadByNoSpace(false);
    }

    /**
     * the callback of upload share file failed
     *
     * @param fileInfo the file data uploaded failed
     * @param error error code
     */
    protected void uploadShareFileFail(FileData fileInfo, int error) {
        // Routes each error code to its own handling; codes not listed put the file in the
        // created-file fail buffer so it is skipped for the rest of this sync.
        if (fileInfo == null) {
            LOG_SHARE.e("uploadShareFileFail with null fileInfo");
            return;
        }
        LOG_SHARE.debugToDfs(HAREPORTER_EVENT_ID,
                "uploadShareFileFail errorCode=" + error + ", fileInfo=" + PrintInfoUtils.getPrintInfo(fileInfo),
                "uploadShareFileFail errorCode=" + error + ", " + PrintInfoUtils
                        .printHaReporterShareFileInfo(fileInfo));
        switch (error) {
            // Error 3 clears dirty, so the file is no longer offered for upload.
            case 3:
                ContentValues values = new ContentValues();
                values.put("dirty", 0);
                int updateResult = GalleryShareFileInfo.update(values, fileInfo.getHash(), fileInfo.getAlbumId());
                LOG_SHARE.i("uploadShareFileFail update ret=" + updateResult);
                break;
            // Error 116 marks the file for deletion; error 1001 does the same only when the local
            // file is really missing, otherwise nothing is changed.
            case 116:
                handleUploadFailFileNotExists(fileInfo);
                break;
            case 135:
                handleUploadFailHashError(fileInfo);
                break;
            case 136:
                handleUploadFailSizeError(fileInfo);
                break;
            case 1001:
                if (!PhotoShareDataUtils.isFileExists(fileInfo.getLocalRealPath())) {
                    handleUploadFailFileNotExists(fileInfo);
                }
                break;
            // Error 6 renames the file record and schedules another share sync with the argument
            // 20.
            case 6:
                GalleryShareFileInfo.updateShareFileWithNewName(fileInfo);
                CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(20);
                break;
            case 30:
                handleDisableError(fileInfo);
                break;
            // Error 122 sets the TV no-space state only for accounts with a TV, and in every case
            // puts the file in the fail buffer.
            case 122:
                if (GalleryTvShareUtils.isAccountHasTv()) {
                    LOG_SHARE.d("upload share fail by no space!");
                    GalleryTvShareUtils.shareFileUploadByNoSpace(true);
                }
                CloudSyncErrorManager.getInstance().updateCreatedShareFileFailBuffer(fileInfo.getHash(),
                        fileInfo.getAlbumId());
                break;
            default:
                CloudSyncErrorManager.getInstance().updateCreatedShareFileFailBuffer(fileInfo.getHash(),
                        fileInfo.getAlbumId());
        }
    }

    /**
     * Recomputes the MD5 of the local file and stores it on rows matched by file name and album,
     * so the next attempt sends the current hash; a null or empty hash leaves the rows alone.
     */
    private void handleUploadFailHashError(FileData fileInfo) {
        File file = new File(fileInfo.getLocalRealPath());
        String hash = Md5Utils.getMd5(file);
        if (hash != null && !TextUtils.isEmpty(hash)) {
            ContentValues values = new ContentValues();
            values.put("hash", hash);
            // Matching by name rather than hash is needed here because the stored hash is the
            // value being replaced.
            int updateResult = GalleryShareFileInfo.update(values,
                    "fileName = ? and shareId  = ?",
                    new String[]{fileInfo.getFileName(), fileInfo.getAlbumId()});
            LOG_SHARE.i("upload share fail; hash:" + hash + "ret:" + updateResult);
        }
    }

    /**
     * Stores the file's current length on rows matched by name and album and triggers a media scan
     * of it; a missing file is ignored.
     */
    private void handleUploadFailSizeError(FileData fileInfo) {
        File file = new File(fileInfo.getLocalRealPath());
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put("size", file.length());
            int updateResult = GalleryShareFileInfo.update(values,
                    "fileName = ? and shareId  = ?",
                    new String[]{fileInfo.getFileName(), fileInfo.getAlbumId()});
            LOG_SHARE.i("regenerate size and upload; size:" + file.length() + "ret:" + updateResult);
            new MediaScannerClient(GalleryUtils.getContext(), file, null);
        }
    }

    /**
     * Re-queries the cloud-disabled state only when the failed file belongs to the signed-in user;
     * the file always goes to the fail buffer.
     */
    private void handleDisableError(FileData fileInfo) {
        String userId = LoginAccountUtils.getUserId();
        if (!TextUtils.isEmpty(userId) && (userId.equals(fileInfo.getUserId()))) {
            CloudDisableManager.getInstance().queryCloudDisabledState(null);
        }
        CloudSyncErrorManager.getInstance()
                .updateCreatedShareFileFailBuffer(fileInfo.getHash(), fileInfo.getAlbumId());
    }

    /**
     * Marks rows still waiting for upload (dirty 1) as dirty 4 so they are sent as deletions; rows
     * in any other state, or an empty hash or album id, are left unchanged.
     */
    private void handleUploadFailFileNotExists(FileData fileInfo) {
        String hash = fileInfo.getHash();
        String albumId = fileInfo.getAlbumId();
        if (!TextUtils.isEmpty(hash) && !TextUtils.isEmpty(albumId)) {
            ContentValues values = new ContentValues();
            values.put("dirty", 4);
            int updateResult = GalleryShareFileInfo.update(
                    values,
                    "shareId=? AND hash=? AND dirty=?",
                    new String[]{albumId, hash, String.valueOf(1)});

            LOG_SHARE.i("upload share fail file not exists; hash:" + fileInfo.getHash() + "ret:" + updateResult);
        }
    }

    /**
     * the callback of upload share file progress
     *
     * @param progressInfo the progress of operation
     */
    protected void uploadShareFileProgress(FileUploadProgress progressInfo) {
        // Progress is only logged; no state changes here.
        if (progressInfo == null) {
            LOG_SHARE.e("uploadShareFileProgress with null progress");
            return;
        }
        LOG_SHARE.i("uploadShareFileProgress progress=" + progressInfo.toString());
    }

    /**
     * the callback of downloading share file successfully
     *
     * @param photoType photo type (thumb/LCD/Raw)
     * @param fileInfo the file data downloaded successfully
     */
    public void downloadShareFileSuccess(FileData fileInfo, int photoType, ExecutorService pool) {
        // Result handling runs on the supplied pool; with a null pool the success is dropped and
        // nothing is recorded.
        if (pool == null) {
            return;
        }
        pool.execute(new ShareFilesDownloadResultRunner(fileInfo, photoType));
    }

    /**
     * the callback of downloading share file failed
     *
     * @param photoType photo type (thumb/LCD/Raw)
     * @param fileInfo the file data downloaded failed
     * @param error error type
     */
    public void downloadShareFileFail(FileData fileInfo, int photoType, int error) {
        // Records the failure by photo type, tells every non-null listener, and for type 0 only
        // also rechecks download power use and refreshes notification and status bar.
        if (fileInfo == null) {
            LOG_SHARE.e("downloadShareFileFail with null fileInfo");
            return;
        }
        LOG_SHARE.infoToDfs("DOWNLOAD",
                "downloadShareFileFail fileInfo=" + PrintInfoUtils.getPrintInfo(fileInfo)
                        + ", photoType=" + photoType + ", errorCode=" + error,
                "downloadShareFileFail fileInfo=" + PrintInfoUtils.printHaReporterShareFileInfo(fileInfo)
                        + ", photoType=" + photoType + ", errorCode=" + error);

        // Type 2 and type 1 go to separate fail lists keyed by file id; type 0 updates the
        // failed-media state in DownLoadContext.
        switch (photoType) {
            case 2:
                CloudSyncErrorManager.getInstance().addShareThumbFailList(fileInfo.getFileId(), error);
                break;
            case 1:
                CloudSyncErrorManager.getInstance().addShareLCDFailList(fileInfo.getFileId(), error);
                break;
            case 0:
                DownLoadContext.getInstance().updateDownloadFailMedia(fileInfo, error, false);
                break;
            default:
                break;
        }

        // Listeners are told for every photo type, including types that match no case above.
        for (DownloadUtils.DownLoadProgressListener listener : DownloadUtils.getDownloadListener()) {
            if (listener == null) {
                continue;
            }
            listener.downloadFinish(fileInfo, photoType, error);
        }
        if (photoType != 0) {
            return;
        }
        DownloadPowerControl.getInstance().checkIfNeedPowerUsing();
        PhotoShareUtils.updateNotify();
        DownloadUtils.refreshStatusBar(true);
    }

    /**
     * the callback of downloading share file progress
     *
     * @param progress the progress of operation
     */
    public void onDownloadShareFileProgress(FileDownloadProgress progress) {
        // Each non-null listener receives the progress with the flag false, then the progress is
        // added to the DownloadProgress singleton.
        if (progress == null) {
            LOG_SHARE.e("onDownloadShareFileProgress with null progress");
            return;
        }
        if (MyPrinter.IS_CLOUD_DEBUG_LOG_ENABLE) {
            LOG_SHARE.i("onDownloadShareFileProgress progress=" + progress);
        }
        for (DownloadUtils.DownLoadProgressListener listener : DownloadUtils.getDownloadListener()) {
            if (listener == null) {
                continue;
            }
            listener.downloadProgress(progress, false);
        }
        DownloadProgress.getInstance().addProgressMedia(progress);
    }

    /**
     * the callback of downloading share file complete
     *
     * @param photoType photo type (thumb/LCD/Raw)
     */
    public void downloadShareFilesComplete(int photoType, ExecutorService pool) {
        // Completion handling runs on the supplied pool; a null pool drops it.
        if (pool == null) {
            return;
        }
        pool.execute(new ShareFilesDownloadCompleteRunner(photoType));
    }

    /**
     * the callback of updating share file status
     *
     * @param fileInfo the file data with status updated
     * @param photoType photo type (thumb/LCD/Raw)
     * @param status status of the download
     */
    public void downloadsUpdateShareFileStatus(FileData fileInfo, int photoType, int status) {
        // Only photo type 0 updates download media status, with the flag false; other types are
        // logged and ignored.
        if (fileInfo == null) {
            LOG_SHARE.e("in downloadsUpdateShareFileStatus : fileData is null");
            return;
        }
        LOG_SHARE.i("onDownloadsUpdateGeneralFileStatus:"
                    + LogUtils.garbleFileName(fileInfo.getFileName()) + " status=" + status);
        switch (photoType) {
            case 0:
                CloudMediaDownloadUtils.updateDownloadMediaStatus(fileInfo, status, false);
                break;
            default:
                break;
        }
    }
}
