/*
 * Runs one shared-album sync as a chain of steps on its own handler thread, where each remote call
 * to the album service is answered by a message whose id selects the next step. A run gets a
 * session id and the cloud share version, then downloads the group, own and received album lists
 * and each album's files when their file versions differ. It then uploads modified albums, deleted
 * albums, deleted files, created batches and created files, and finally checks the version again.
 * Progress lives in instance fields written mostly on the handler thread, and results are accepted
 * only while a run is active and carry its session id. Each path ends in syncComplete, which
 * reports the result, resets the fields and notifies the callback.
 */
package com.huawei.android.hicloud.album.sdk.logic;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.hicloud.album.sdk.ICloudAlbumSdkCallback;
import com.huawei.android.hicloud.album.sdk.service.CloudAlbumServiceProtocol;
import com.huawei.android.hicloud.album.sdk.util.CommonUtil;
import com.huawei.android.hicloud.album.sdk.util.LogUtil;
import com.huawei.android.hicloud.album.sdk.vo.CreateBatchData;
import com.huawei.android.hicloud.album.sdk.vo.DeletedShareFiles;
import com.huawei.android.hicloud.album.service.vo.CreateBatchResponse;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileUploadProgress;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;

import java.util.ArrayList;
import java.util.List;

public class ShareAlbumSyncLogic {
    private static final String TAG = "ShareAlbumSyncLogic";
    /**
     * Receives every result of the run and is also the source of local data: the local share
     * version, album info and the pending upload items.
     */
    private ICloudAlbumSdkCallback mCloudAlbumCallback;
    private CloudAlbumServiceProtocol mProtocol;
    /**
     * Compared in compareVersion; the cloud value is handed to onDownloadSyncShareSuccess once a
     * download finishes.
     */
    private String mLocalVersion;
    private String mCloudVersion;
    /**
     * Taken from the start message and passed to getSessionId and syncOpsReport.
     */
    private int mSyncType;
    /**
     * When true, compareVersion downloads even if the local and cloud versions are equal.
     */
    private boolean isForceSync;
    /**
     * Queue of albums still to check for file changes, filled from the group, own and received
     * lists and consumed from the head by getSyncShareInfo.
     */
    private List<ShareAlbumData> mWaitSyncShareAlbumDataList;
    /**
     * Cloud and local copies of the album whose files are being fetched: the cloud copy gives the
     * share id and the target file version, the local copy is sent to the service.
     */
    private ShareAlbumData mCurrentSyncCloudShareAlbumData;
    private ShareAlbumData mCurrentSyncLocalShareAlbumData;
    /**
     * Set once the created-file upload finds nothing left; the next version check then ends the
     * run instead of uploading again.
     */
    private boolean isUploadSyncComplete;
    /**
     * Replaced at the start of each version check; results whose bundle carries a different
     * session id are ignored.
     */
    private String mSessionId;
    /**
     * Set by either cancel message; while set, the handler drops every session result until a new
     * start message clears it.
     */
    private boolean isSyncTaskCanceled;
    private boolean isSyncTaskRunning;
    /**
     * Created lazily by getHandler and released by stopThread.
     */
    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    /**
     * Becomes true only when syncAlbum runs, which decides between 0 and 162 at the end of the
     * run.
     */
    private boolean syncValid = false;

    /**
     * Runs the sync steps on the worker looper, so the run's state fields are read and written
     * from that thread.
     */
    private class SyncHandler extends Handler {
        public SyncHandler(Looper paramLooper) {
            super(paramLooper);
        }

        public void handleMessage(Message paramMessage) {
            int i = paramMessage.what;
            Bundle localBundle = (Bundle) paramMessage.obj;
            if (localBundle == null) {
                LogUtil.e(TAG, "Receive bundle is null, id: " + i);
                return;
            }
            // Parcelable values in the bundle are unmarshalled with this class loader; without it
            // the SDK value types could not be found.
            localBundle.setClassLoader(CloudAlbumSdk.class.getClassLoader());
            // Start, cancel and per-file upload messages are handled before the cancel and session
            // checks, so they act even when no run is active or the session id differs.
            dealSyncControlMessage(i, localBundle);
            dealUploadShareFileMessage(i, localBundle);
            // Each step is started by the previous step's result, so dropping results here stops
            // the whole chain after a cancel.
            if (isSyncTaskCanceled) {
                LogUtil.w(TAG, "Share Task Canceled");
                return;
            }
            // A late result from a finished run is discarded because restore has cleared
            // isSyncTaskRunning; one from an older session fails the id comparison.
            if ((isSyncTaskRunning) && (!TextUtils.isEmpty(mSessionId)) && (mSessionId.equals(localBundle.getString("sessionId")))) {
                dealSyncShareMessage(i, localBundle);
            }
        }
    }

    /**
     * The handler is not created here; getHandler must run before startSync, endSync or any step
     * that posts a message, since they use mHandler directly.
     */
    public ShareAlbumSyncLogic(CloudAlbumServiceProtocol paramCloudAlbumProtoclHelper, ICloudAlbumSdkCallback paramICloudAlbumSdkCallback) {
        mProtocol = paramCloudAlbumProtoclHelper;
        mCloudAlbumCallback = paramICloudAlbumSdkCallback;
    }

    /**
     * Starts the SyncShare thread on first use; later calls return the same handler until
     * stopThread clears it, after which a new thread is created.
     */
    public Handler getHandler() {
        if (this.mHandler == null) {
            this.mHandlerThread = new HandlerThread("SyncShare");
            this.mHandlerThread.start();
            this.mHandler = new ShareAlbumSyncLogic.SyncHandler(this.mHandlerThread.getLooper());
        }
        return this.mHandler;
    }

    /**
     * Download-phase dispatch: failure ids end the run with the bundle's error code, success ids
     * pass the payload to the next step, and any other id falls through to the upload dispatch.
     */
    private void dealSyncShareMessage(int id, Bundle bundle) {
        switch (id) {
            case 9115:
                int i = CommonUtil.getErrorCode(bundle);
                LogUtil.e(TAG, "getGroupAlbumList fail, errorCode: " + i);
                syncComplete(i);
                break;
            case 9116:
                i = CommonUtil.getErrorCode(bundle);
                LogUtil.e(TAG, "getShareAlbumList fail, errorCode: " + i);
                syncComplete(i);
                break;
            case 9117:
                i = CommonUtil.getErrorCode(bundle);
                LogUtil.e(TAG, "getAllShareFile fail, errorCode: " + i);
                syncComplete(i);
                break;
            case 9118:
                i = CommonUtil.getErrorCode(bundle);
                LogUtil.e(TAG, "getChangedShareFile fail, errorCode: " + i);
                syncComplete(i);
                break;
            case 9002:
                LogUtil.d(TAG, "get version success");
                // A missing shareVersion makes compareVersion end the run with 153.
                compareVersion(bundle.getString("shareVersion"));
                break;
            case 9102:
                i = CommonUtil.getErrorCode(bundle);
                LogUtil.e(TAG, "getAlbumVersion fail, errorCode: " + i);
                syncComplete(i);
                break;
            case 9015:
                updateGroupAlbum(bundle.getParcelableArrayList("GroupInfoList"));
                break;
            case 9016:
                updateShareAlbum(bundle.getParcelableArrayList("OwnShareList"),
                        bundle.getParcelableArrayList("RecShareList"));
                break;
            case 9017:
                updateAllFiles(bundle.getParcelableArrayList("FileInfoList"),
                        bundle.getBoolean("HasMore"),
                        bundle.getInt("Start"));
                break;
            case 9018:
                updateChangedFiles(bundle.getParcelableArrayList("FileInfoList"),
                        bundle.getString("Cursor"));
                break;
            default:
                dealUploadShareMessage(id, bundle);
        }
    }

    /**
     * Each upload result reports the finished item, asks the callback for the next item of the
     * same kind and, when none is left, moves on: modified albums, then deleted albums, then
     * deleted files.
     */
    private void dealUploadShareMessage(int id, Bundle bundle) {
        ShareAlbumData shareAlbumData;
        switch (id) {
            case 9027:
            case 9127:
                // 9027 is also posted by uploadModifiedAlbum with no ShareInfo when there was
                // nothing to upload, so the report is skipped and the chain only advances.
                shareAlbumData = (ShareAlbumData) bundle.getParcelable("ShareInfo");
                int i = bundle.getInt("Code");
                if (shareAlbumData != null) {
                    mCloudAlbumCallback.onShareAlbumUpdateResult(shareAlbumData, 1,i);
                }
                shareAlbumData = mCloudAlbumCallback.getModifiedShareAlbum();
                if (shareAlbumData != null) {
                    uploadModifiedAlbum(shareAlbumData);
                } else {
                    uploadDeletedAlbum(mCloudAlbumCallback.getDeletedShareAlbum());
                }
                break;
            case 9028:
            case 9128:
                shareAlbumData = (ShareAlbumData) bundle.getParcelable("ShareInfo");
                i = bundle.getInt("Code");
                if (shareAlbumData != null) {
                    mCloudAlbumCallback.onShareAlbumUpdateResult(shareAlbumData, 2,i);
                }
                shareAlbumData = mCloudAlbumCallback.getDeletedShareAlbum();
                if (shareAlbumData != null) {
                    uploadDeletedAlbum(shareAlbumData);
                } else {
                    // The count 50 is passed each time deleted files are requested; each group's
                    // result comes back as 9038 or 9138 and fetches the next group.
                    uploadDeletedFiles(mCloudAlbumCallback.getDeletedShareFiles(50));
                }
                break;
            default:
                dealUploadShareFilesMessage(id, bundle);
        }
    }

    /**
     * Last upload stages: after deleted files come created batches (9036), then created files
     * (9039); any other id does nothing.
     */
    private void dealUploadShareFilesMessage(int id, Bundle bundle) {
        ArrayList localArrayList;
        boolean isDeletedListEmpty = false;
        DeletedShareFiles localDeletedShareFiles;
        List<FileData> filesList;
        CreateBatchResponse localCreateBatchResponse;
        CreateBatchData localCreateBatchData;
        switch (id) {
            case 9038:
            case 9138:
                localArrayList = bundle.getParcelableArrayList("ShareFileUpdatedResult");
                if (localArrayList != null) {
                    mCloudAlbumCallback.onShareFileUpdateResult(localArrayList,2);
                }
                // A missing or empty delete list ends the deleted-file stage: upload success is
                // reported and the created-batch stage begins.
                localDeletedShareFiles = mCloudAlbumCallback.getDeletedShareFiles(50);
                if (localDeletedShareFiles != null) {
                    filesList = localDeletedShareFiles.getDeleteList();
                    if ((filesList == null) || (filesList.isEmpty())) {
                        isDeletedListEmpty = true;
                    }
                    if (isDeletedListEmpty) {
                        mCloudAlbumCallback.onUploadSyncShareSuccess();
                        localCreateBatchData = mCloudAlbumCallback.getCreatedBatch();
                        uploadCreatedBatch(localCreateBatchData);
                    } else {
                        uploadDeletedFiles(localDeletedShareFiles);
                    }
                } else {
                    mCloudAlbumCallback.onUploadSyncShareSuccess();
                    localCreateBatchData = mCloudAlbumCallback.getCreatedBatch();
                    uploadCreatedBatch(localCreateBatchData);
                }
                break;
            // Each 9039 fetches the next created files and uploads them; the upload phase ends
            // once that list comes back empty.
            case 9039:
                filesList = mCloudAlbumCallback.getCreatedShareFiles();
                uploadCreatedFiles(filesList);
                break;
            case 9036:
                localCreateBatchResponse = (CreateBatchResponse) bundle.getParcelable("CreateBatchResponse");
                if (localCreateBatchResponse != null) {
                    mCloudAlbumCallback.onCreateBatchResult(localCreateBatchResponse);
                }
                // Batches go up one per result message until getCreatedBatch returns null.
                localCreateBatchData = mCloudAlbumCallback.getCreatedBatch();
                if (localCreateBatchData != null) {
                    uploadCreatedBatch(localCreateBatchData);
                } else {
                    filesList = mCloudAlbumCallback.getCreatedShareFiles();
                    uploadCreatedFiles(filesList);
                }
                break;
        }
    }

    private void dealSyncControlMessage(int id, Bundle bundle) {
        switch (id) {
            case 9092:
                // The run flags are set on this thread and a new session is requested; the start
                // bundle has no sessionId, so the later session check lets nothing further happen
                // for it.
                mSyncType = bundle.getInt("syncType");
                isForceSync = bundle.getBoolean("isForce");
                isSyncTaskRunning = true;
                isSyncTaskCanceled = false;
                getShareCloudVersion();
                break;
            case 9093:
                isSyncTaskCanceled = true;
                // Asks the service to drop its share tasks before reporting 152; a failure there
                // is only logged.
                notifyServiceEndSync();
                syncComplete(152);
                break;
            // Cancels like 9093 but without asking the service to stop its tasks; the run ends
            // with 165.
            case 9079:
                isSyncTaskCanceled = true;
                syncComplete(165);
        }
    }

    /**
     * File upload progress, success and failure are forwarded straight to the callback and do not
     * change the run state.
     */
    private void dealUploadShareFileMessage(int id, Bundle bundle) {
        int errCode;
        switch (id) {
            case 9057:
                FileUploadProgress progress = (FileUploadProgress) bundle.getParcelable("FileLoadProgress");
                mCloudAlbumCallback.onUploadShareFileProgress(progress);
                break;
            case 9058:
                FileData shareFileData = (FileData) bundle.getParcelable("FileInfo");
                mCloudAlbumCallback.onUploadShareFileSuccess(shareFileData);
                break;
            case 9158:
                FileData shareFileData4Error = (FileData) bundle.getParcelable("FileInfo");
                errCode = CommonUtil.getErrorCode(bundle);
                mCloudAlbumCallback.onUploadShareFileFail(shareFileData4Error, errCode);
        }
    }

    /**
     * Example: local "12" and cloud "12" without force skip the download, then the run either ends
     * (upload done) or starts uploading; any difference, or force, starts a full album sync. This
     * runs once at the start and again after the created-file upload empties.
     */
    public void compareVersion(String cloudVersion) {
        LogUtil.d(TAG, "compareVersion");
        if (cloudVersion == null) {
            syncComplete(153);
            LogUtil.e(TAG, "version is null");
            return;
        }
        mLocalVersion = mCloudAlbumCallback.getShareVersion();
        mCloudVersion = cloudVersion;
        LogUtil.d(TAG, "localVersion:" + this.mLocalVersion + ", cloudVersion:" + this.mCloudVersion);
        if ((mLocalVersion.equals(mCloudVersion)) && (!isForceSync)) {
            mCloudAlbumCallback.onDownloadSyncShareSuccess(null);
            if (isUploadSyncComplete) {
                LogUtil.d(TAG, "syncShare complete");
                // Second check after uploading with equal versions: 0 if this run downloaded,
                // otherwise 162.
                syncComplete(syncValid ? 0 : 162);
            } else {
                LogUtil.i(TAG, "Fversion equals, not need sync");
                startUpload();
            }
        } else {
            mCloudAlbumCallback.onDownloadShareAlbumInfoStart();
            syncAlbum();
        }
    }

    /**
     * Requests the group album list, answered by 9015 or 9115. As with every request call here, a
     * non-zero return ends the run with that code and a RemoteException ends it with 154.
     */
    private void syncAlbum() {
        LogUtil.d(TAG, "syncAlbum");
        syncValid = true;
        try {
            int ret = mProtocol.syncGroupAlbum(mSessionId);
            if (ret != 0) {
                syncComplete(ret);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "syncGroupAlbum error: " + e.toString());
            syncComplete(154);
        }
    }

    /**
     * Starts a fresh queue with the group albums, reported to the callback with 4, then requests
     * own and received albums, answered by 9016.
     */
    public void updateGroupAlbum(ArrayList<ShareAlbumData> groupAlbumList) {
        mWaitSyncShareAlbumDataList = new ArrayList();
        LogUtil.d(TAG, "updateGroupAlbum");
        if (groupAlbumList != null) {
            mCloudAlbumCallback.onShareAlbumListUpdated(groupAlbumList, 4);
            mWaitSyncShareAlbumDataList.addAll(groupAlbumList);
        }

        try {
            int ret = mProtocol.syncShareAlbum(mSessionId);
            if (ret != 0) {
                syncComplete(ret);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "syncGroupAlbum error: " + e.toString());
            syncComplete(154);
        }
    }

    /**
     * Needs updateGroupAlbum to have created the queue; own albums are reported with 1 and
     * received with 2. With an empty queue there is no file sync and the download is reported done
     * with the cloud version.
     */
    public void updateShareAlbum(ArrayList<ShareAlbumData> ownList, ArrayList<ShareAlbumData> recList) {
        LogUtil.d(TAG, "updateShareAlbum");
        if (ownList != null) {
            mCloudAlbumCallback.onShareAlbumListUpdated(ownList, 1);
            mWaitSyncShareAlbumDataList.addAll(ownList);
        }

        if (recList != null) {
            mCloudAlbumCallback.onShareAlbumListUpdated(recList, 2);
            mWaitSyncShareAlbumDataList.addAll(recList);
        }

        if ((mWaitSyncShareAlbumDataList != null) && (!mWaitSyncShareAlbumDataList.isEmpty())) {
            mCloudAlbumCallback.onDownloadShareFileInfoStart(mSessionId);
            syncNextAlbumFileInfo();
        } else {
            LogUtil.i(TAG, "no share albums exist");
            mCloudAlbumCallback.onDownloadSyncShareSuccess(mCloudVersion);
            if (isUploadSyncComplete) {
                LogUtil.d(TAG, "syncShare complete");
                syncComplete(0);
            } else {
                startUpload();
            }
        }

    }

    /**
     * Each album either starts a request whose result re-enters through updateAllFiles or
     * updateChangedFiles, or is skipped by recursing. Example: local file version 5 and cloud 7
     * start a changed-file sync from a null cursor; local -1 starts a full listing from 0; equal
     * versions skip the album.
     */
    private void syncNextAlbumFileInfo() {
        this.mCurrentSyncCloudShareAlbumData = getSyncShareInfo();
        if (this.mCurrentSyncCloudShareAlbumData == null) {
            LogUtil.i(TAG, "download sync complete");
            mCloudAlbumCallback.onDownloadSyncShareSuccess(mCloudVersion);
            if (isUploadSyncComplete) {
                LogUtil.d(TAG, "syncShare complete");
                syncComplete(0);
            } else {
                startUpload();
            }
        } else {
            mCurrentSyncLocalShareAlbumData = mCloudAlbumCallback.getShareAlbumInfo(mCurrentSyncCloudShareAlbumData.getShareId());
            if (mCurrentSyncLocalShareAlbumData == null) {
                LogUtil.e(TAG, "mCurrentSyncLocalShareAlbumData is null");
                syncNextAlbumFileInfo();
            } else if (mCurrentSyncLocalShareAlbumData.getFlversion() == -1L) {
                syncAllFile(0);
            } else if (mCurrentSyncLocalShareAlbumData.getFlversion() != mCurrentSyncCloudShareAlbumData.getFlversion()) {
                syncChangedFile(null);
            } else {
                syncNextAlbumFileInfo();
            }
        }
    }

    /**
     * Pops the head and skips entries that are null or have an empty share id, so a returned album
     * always has a share id; returns null once the queue is used up.
     */
    private ShareAlbumData getSyncShareInfo() {
        if ((this.mWaitSyncShareAlbumDataList == null) || (this.mWaitSyncShareAlbumDataList.isEmpty())) {
            LogUtil.w(TAG, "mWaitSyncShareAlbumDataList is null");
            return null;
        }
        ShareAlbumData localShareAlbumData = this.mWaitSyncShareAlbumDataList.get(0);
        this.mWaitSyncShareAlbumDataList.remove(0);
        if ((localShareAlbumData == null) || (TextUtils.isEmpty(localShareAlbumData.getShareId()))) {
            return this.getSyncShareInfo();
        }
        return localShareAlbumData;
    }

    /**
     * Pages through the full listing: while hasMore is set the next page is requested from start,
     * otherwise the cloud file version is stored for the album so a later run can compare it.
     */
    public void updateAllFiles(ArrayList<FileData> filesData, boolean hasMore, int start) {
        LogUtil.d(TAG,"updateShareFiles");
        if (filesData != null) {
            mCloudAlbumCallback.onShareFilesUpdatedForSyncAll(mCurrentSyncCloudShareAlbumData.getShareId(), filesData);
        }

        if (hasMore) {
            syncAllFile(start);
        } else {
            mCloudAlbumCallback.onShareAlbumVersionUpdate(mCurrentSyncCloudShareAlbumData.getShareId(), mCurrentSyncCloudShareAlbumData.getFlversion());
            syncNextAlbumFileInfo();
        }
    }

    /**
     * A non-empty cursor means more changes remain and is sent back as the next request's
     * position; an empty one moves to the next album.
     */
    public void updateChangedFiles(ArrayList<FileData> filesData, String cursor) {
        LogUtil.d(TAG, "updateShareChangedFiles");
        if (filesData != null) {
            mCloudAlbumCallback.onShareFilesUpdatedForSyncChange(mCurrentSyncCloudShareAlbumData.getShareId(), filesData);
        }

        if (!TextUtils.isEmpty(cursor)) {
            syncChangedFile(cursor);
        } else {
            syncNextAlbumFileInfo();
        }
    }

    /**
     * Reads the current local album, so it must only run while syncNextAlbumFileInfo has set one;
     * the result arrives as 9017 or 9117.
     */
    public void syncAllFile(int start) {
        LogUtil.d(TAG, "syncAllShareFile:" + mCurrentSyncLocalShareAlbumData.getShareId());
        try {
            int ret = mProtocol.syncAllShareFile(mCurrentSyncLocalShareAlbumData, start, mSessionId);
            if (ret != 0) {
                syncComplete(ret);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "syncAllShareFile error: " + e.toString());
            syncComplete(154);
        }
    }

    /**
     * version is the paging cursor, null on the first request; results arrive as 9018 or 9118.
     */
    public void syncChangedFile(String version) {
        LogUtil.d(TAG, "syncShareChangedFile: " + mCurrentSyncLocalShareAlbumData.getShareId());
        LogUtil.d(TAG, "localVersion: " + mCurrentSyncLocalShareAlbumData.getFlversion() + ", cloudVersion: " + this.mCurrentSyncCloudShareAlbumData.getFlversion());
        try {
            int ret = mProtocol.syncChangedShareFile(mCurrentSyncLocalShareAlbumData, version, mSessionId);
            if (ret != 0) {
                syncComplete(ret);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "syncChangedShareFile error: " + e.toString());
            syncComplete(154);
        }
    }

    /**
     * If the callback reports nothing to upload the run ends here, with 0 or 162 depending on
     * whether this run downloaded.
     */
    private void startUpload() {
        LogUtil.d(TAG, "startUpload");
        if (!mCloudAlbumCallback.needSyncUploadShare()) {
            LogUtil.e(TAG, "no need upload");
            syncComplete(syncValid ? 0 : 162);
        } else {
            uploadModifiedAlbum(mCloudAlbumCallback.getModifiedShareAlbum());
        }
    }

    /**
     * With no album, posts 9027 carrying only the session id; its handling asks the callback again
     * and then moves to deleted albums. Posting goes through the queue, so a cancel queued earlier
     * is handled first.
     */
    public void uploadModifiedAlbum(ShareAlbumData modifiedShareAlbum) {
        LogUtil.d(TAG, "uploadModifiedShareAlbum");
        if (modifiedShareAlbum == null) {
            android.os.Bundle paramBundle = new android.os.Bundle();
            paramBundle.putString("sessionId",mSessionId);
            sendCallBackMsg(9027, paramBundle);
        } else {
            try {
                int ret = mProtocol.uploadModifiedShareAlbum(modifiedShareAlbum,mSessionId);
                if (ret != 0) {
                    syncComplete(ret);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "uploadModifiedShareAlbums error: " + e.toString());
                syncComplete(154);
            }
        }

    }

    /**
     * Nothing to delete posts 9028, whose handling leads on to deleted files.
     */
    public void uploadDeletedAlbum(ShareAlbumData deleteShareAlbum) {
        LogUtil.d(TAG,"uploadDeletedAlbum");
        if (deleteShareAlbum == null) {
            Bundle bundle = new Bundle();
            bundle.putString("sessionId", mSessionId);
            sendCallBackMsg(9028, bundle);
        } else {
            try {
                int result = mProtocol.uploadDeletedShareAlbum(deleteShareAlbum, mSessionId);
                if (result != 0) {
                    syncComplete(result);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "uploadDeletedAlbum error: " + e.toString());
                syncComplete(154);
            }
        }
    }

    /**
     * A null holder, a null list and an empty list all count as nothing to delete and post 9038,
     * which starts the created-batch stage.
     */
    public void uploadDeletedFiles(DeletedShareFiles shareDeleteFiles) {
        LogUtil.d(TAG,"uploadDeletedShareFiles");
        List<FileData> deletedFiles = null;
        boolean isEmpty = true;
        if (shareDeleteFiles != null) {
            deletedFiles = shareDeleteFiles.getDeleteList();
            if ((deletedFiles != null) && (!deletedFiles.isEmpty())) {
                isEmpty = false;
            }
        }
        if (isEmpty) {
            Bundle bundle = new Bundle();
            bundle.putString("sessionId", mSessionId);
            sendCallBackMsg(9038, bundle);
            return;
        }
        try {
            int ret = mProtocol.uploadDeleteShareFiles(shareDeleteFiles.getShareId(), shareDeleteFiles.getOwnerId(), deletedFiles, mSessionId);
            if (ret != 0) {
                syncComplete(ret);
            }

        } catch (RemoteException e) {
            LogUtil.e(TAG,"uploadDeletedShareFiles error: " + e.toString());
            syncComplete(154);
        }
    }

    /**
     * No batch posts 9036, whose handling moves on to created files; otherwise the batch's owner
     * and share ids are sent.
     */
    public void uploadCreatedBatch(CreateBatchData createBatchData) {
        LogUtil.d(TAG, "uploadCreatedBatch");
        if (createBatchData == null) {
            Bundle bundle = new Bundle();
            bundle.putString("sessionId",mSessionId);
            sendCallBackMsg(9036,bundle);
        } else {
            try {
                int result = mProtocol.uploadCreatedBatch(createBatchData.getOwnerId(),createBatchData.getShareId(),mSessionId);
                if (result != 0) {
                    syncComplete(result);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG,"uploadCreatedBatch error: " + e.toString());
                syncComplete(154);
            }
        }

    }

    /**
     * An empty list ends the upload phase: the flag is set and a new session and version check
     * follow, so the run ends through compareVersion or after one more download.
     */
    public void uploadCreatedFiles(List<FileData> createList) {
        LogUtil.d(TAG,"uploadCreatedShareFiles");
        if ((createList == null) || (createList.isEmpty())) {
            isUploadSyncComplete = true;
            getShareCloudVersion();
        } else {
            try {
                int result = mProtocol.uploadCreatedShareFiles(createList,false,mSessionId);
                if (result != 0) {
                    syncComplete(result);
                }
                return;
            } catch (RemoteException e) {
                LogUtil.e(TAG,"uploadCreatedShareFiles error: " + e.toString());
                syncComplete(154);
            }
        }
    }

    /**
     * Each version check opens a new session; an empty id ends the run with 101. The version
     * arrives later as 9002, or 9102 on failure.
     */
    private void getShareCloudVersion() {
        try {
            this.mSessionId = mProtocol.getSessionId(1, this.mSyncType);
            if (TextUtils.isEmpty(this.mSessionId)) {
                LogUtil.e(TAG, "sessionId: " + this.mSessionId);
                syncComplete(101);
                return;
            }
            LogUtil.i(TAG, "sessionId: " + this.mSessionId);
        } catch (RemoteException localRemoteException) {
            LogUtil.e(TAG, "getSessionId error: " + localRemoteException.toString());
            syncComplete(154);
            return;
        }
        try {
            int result = mProtocol.getShareCloudVersion(this.mSessionId);
            if (result != 0) {
                syncComplete(result);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "startSync error: " + e.toString());
            syncComplete(154);
        }
    }

    /**
     * Looper quit discards messages still queued; the fields are cleared so the next getHandler
     * starts a new thread.
     */
    public void stopThread() {
        if (this.mHandlerThread != null) {
            this.mHandlerThread.quit();
            this.mHandlerThread = null;
            this.mHandler = null;
        }
    }

    /**
     * A RemoteException is only logged; the caller still completes the run.
     */
    private void notifyServiceEndSync() {
        try {
            mProtocol.destroyShareTasks(3, 7);
        } catch (RemoteException localRemoteException) {
            LogUtil.e(TAG, "service endShareSync error: " + localRemoteException.toString());
        }
    }

    /**
     * The run flags are set again on the worker thread when the start message is handled, so a
     * pending cancel or an earlier run's reset cannot undo them.
     */
    public void startSync(int syncType, boolean isForce) {
        // Sets the running flag on the caller's thread right away, so isSyncTaskRunning reports
        // true before the start message is handled.
        LogUtil.d(TAG, "startSync");
        isSyncTaskRunning = true;
        Message msg = mHandler.obtainMessage();
        msg.what = 9092;
        Bundle bundle = new Bundle();
        bundle.putInt("syncType", syncType);
        bundle.putBoolean("isForce", isForce);
        msg.obj = bundle;
        mHandler.sendMessage(msg);
    }

    /**
     * Cancellation goes through the queue, so steps queued before it still run first.
     */
    public void endSync() {
        LogUtil.d(TAG, "endSync");
        Message msg = mHandler.obtainMessage();
        msg.what = 9093;
        msg.obj = new Bundle();
        mHandler.sendMessage(msg);
    }

    /**
     * Reports to the service under the current session, ignoring a failed report, then resets the
     * run state before notifying the callback, so the state is already clear when
     * onSyncShareCompleted runs.
     */
    private void syncComplete(int errCode) {
        try {
            mProtocol.syncOpsReport(mSessionId, mSyncType, errCode, null);
        } catch (RemoteException e) {
            LogUtil.e(TAG, "syncOpsReport error");
        }
        restore();
        // 162 marks a sync in which nothing was downloaded; callers see it as success
        if (errCode == 162) {
            mCloudAlbumCallback.onSyncShareCompleted(0);
        } else {
            mCloudAlbumCallback.onSyncShareCompleted(errCode);
        }
    }

    /**
     * Keeps mSessionId, mCurrentSyncLocalShareAlbumData and isSyncTaskCanceled; the cleared
     * isSyncTaskRunning alone blocks further session results.
     */
    private void restore() {
        mLocalVersion = null;
        mCloudVersion = null;
        mWaitSyncShareAlbumDataList = null;
        mCurrentSyncCloudShareAlbumData = null;
        mSyncType = 0;
        isForceSync = false;
        isUploadSyncComplete = false;
        isSyncTaskRunning = false;
        syncValid = false;
    }

    /**
     * Posts to this class's own handler, so the step runs after any messages already queued.
     */
    private void sendCallBackMsg(int msgId, Bundle bundle) {
        Message localMessage = mHandler.obtainMessage();
        localMessage.what = msgId;
        localMessage.obj = bundle;
        mHandler.sendMessage(localMessage);
    }

    /**
     * True from startSync until syncComplete calls restore.
     */
    public boolean isSyncTaskRunning() {
        return isSyncTaskRunning;
    }
}
