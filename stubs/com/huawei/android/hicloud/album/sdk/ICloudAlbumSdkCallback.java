/*
 * Stand-in for the cloud album SDK's callback interface (com.huawei.android.hicloud.album.sdk), which
 * no registry serves. The gallery implements it (CloudAlbumSdkCallback) and the SDK's logic classes
 * in the tree call it; the methods are the ones the gallery's implementation overrides.
 */
package com.huawei.android.hicloud.album.sdk;

import android.os.Bundle;

import com.huawei.android.hicloud.album.sdk.vo.CreateBatchData;
import com.huawei.android.hicloud.album.sdk.vo.DeletedShareFiles;
import com.huawei.android.hicloud.album.sdk.vo.SyncPrecondition;
import com.huawei.android.hicloud.album.service.vo.AccountCheckResult;
import com.huawei.android.hicloud.album.service.vo.AlbumUpdatedResult;
import com.huawei.android.hicloud.album.service.vo.AvatarInfo;
import com.huawei.android.hicloud.album.service.vo.CloudAlbumVersion;
import com.huawei.android.hicloud.album.service.vo.CreateBatchResponse;
import com.huawei.android.hicloud.album.service.vo.DeviceInfo;
import com.huawei.android.hicloud.album.service.vo.FailRet;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadProgress;
import com.huawei.android.hicloud.album.service.vo.FileDownloadStatus;
import com.huawei.android.hicloud.album.service.vo.FileUpdatedResult;
import com.huawei.android.hicloud.album.service.vo.FileUploadProgress;
import com.huawei.android.hicloud.album.service.vo.GeneralAlbumData;
import com.huawei.android.hicloud.album.service.vo.HttpResult;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareFileUpdatedResult;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.android.hicloud.album.service.vo.SimplifyInfo;
import com.huawei.android.hicloud.album.service.vo.SmartAlbumData;
import com.huawei.android.hicloud.album.service.vo.SmartFileData;
import com.huawei.android.hicloud.album.service.vo.SmartTagData;
import com.huawei.android.hicloud.album.service.vo.Stat;

import java.util.ArrayList;
import java.util.List;

/**
 * What the cloud album SDK asks of and reports to the gallery: the local changes to upload, the
 * cloud changes to merge, and the progress of transfers and syncs.
 */
public interface ICloudAlbumSdkCallback {
    void onBindServiceResult(boolean result);

    void onServiceDisconnected();

    void onSyncStrategyStateChanged(int netWork, int cloudState);

    void stopDownloadTask(int cloudState);

    void onDisableStateChanged(int netWorkConnected, long leftTime, int isCloudUserBlocked);

    void onQueryDisableStateFailed(int code);

    void onCloudDataCleared(String tempVersion);

    void onSyncUserConfirm(int type);

    SyncPrecondition getSyncPrecondition();

    void onFileTransferStatusUpdate(boolean isTransferComplete);

    CloudAlbumVersion getGeneralVersion();

    void onDownloadGeneralAlbumInfoStart();

    void onGeneralAlbumListUpdated(List<GeneralAlbumData> albumList);

    List<String> getAllGeneralAlbums();

    void onDownloadGeneralFileInfoStart(String sessionId, String version);

    void onSyncAllFileStart();

    void onGeneralFilesUpdated(List<FileData> fileList, long current, long total, boolean isRecycle, int offset, String cursor);

    void onDownloadSyncGeneralSuccess(CloudAlbumVersion version);

    void onStatCloud(Stat stat);

    void onStatLocal(Stat stat);

    boolean needSyncUploadGeneral();

    void onLockResult(int code);

    List<GeneralAlbumData> getCreatedGeneralAlbums(int limit);

    List<GeneralAlbumData> getModifiedGeneralAlbums(int limit);

    List<String> getDeletedGeneralAlbums(int limit);

    void onGeneralAlbumUpdateResult(List<AlbumUpdatedResult> result, int type);

    List<FileData> getCreatedGeneralFiles(int limit);

    List<FileData> getCopiedGeneralFiles(int limit);

    List<FileData> getModifiedGeneralFiles(int limit);

    List<FileData> getDeletedGeneralFiles(int limit);

    void onGeneralFileUpdateResult(List<FileUpdatedResult> result, int type);

    void onGeneralFileCopyResult(List<FileUpdatedResult> result, int type);

    void onUploadSyncGeneralSuccess();

    void onSyncGeneralCompleted(int result);

    int getLocalFileDataCount();

    void onStartSyncSimplifyInfo(boolean isNotify);

    ArrayList<SimplifyInfo> onSimplifyInfoResult(ArrayList<SimplifyInfo> simplifyInfoList);

    void onDetailedInfoResult(HttpResult httpResult, List<FileData> fileDataList, List<FailRet> failRetList);

    boolean isDetailedInfoSuccess(String cursor);

    String getShareVersion();

    void onDownloadShareAlbumInfoStart();

    void onShareAlbumListUpdated(List<ShareAlbumData> shareList, int ret);

    void onShareAlbumListUpdated(HttpResult httpResult, List<ShareAlbumData> shareList, int ret);

    void onDownloadShareFileInfoStart(String shareCloudVersion);

    ShareAlbumData getShareAlbumInfo(String shareId);

    void onShareFilesUpdatedForSyncAll(String albumId, List<FileData> fileList);

    void onShareFilesUpdatedForSyncChange(String albumId, List<FileData> fileList);

    void onShareAlbumVersionUpdate(String albumId, long shareAlbumVersion);

    void onDownloadSyncShareSuccess(String shareVersion);

    boolean needSyncUploadShare();

    ShareAlbumData getModifiedShareAlbum();

    ShareAlbumData getDeletedShareAlbum();

    void onShareAlbumUpdateResult(ShareAlbumData shareInfo, int requestType, int ret);

    List<FileData> getCreatedShareFiles();

    DeletedShareFiles getDeletedShareFiles(int maxCount);

    void onShareFileUpdateResult(List<ShareFileUpdatedResult> result, int type);

    CreateBatchData getCreatedBatch();

    void onCreateBatchResult(CreateBatchResponse httpResult);

    void onUploadSyncShareSuccess();

    void onSyncShareCompleted(int ret);

    void onShareAlbumCreated(HttpResult result, ShareAlbumData shareAlbum);

    void onShareReceiverAdded(HttpResult result, ShareAlbumData shareAlbum, List<ShareReceiverData> shareReceivers);

    void onShareReceiverRemoved(HttpResult result, ShareAlbumData shareAlbum, List<ShareReceiverData> removedShareReceivers);

    void onShareResultConfirmed(HttpResult result, String ownerAccountId, String shareId, int confirmResult);

    void onReceivedShareCanceled(HttpResult result, ShareAlbumData shareAlbum);

    void onShortLinkCreated(HttpResult result, String linkUrl, String shareId);

    void onShareAlbumPrivilegeModified(HttpResult result, String reveiverAccountID, int privilege);

    void onAvatarInfoResult(HttpResult result, String accountId, List<AvatarInfo> queryResults);

    void onDownloadAvatarResult(int result, ShareReceiverData receiverData);

    void onAccountCheckResult(HttpResult result, List<String> accountids, List<AccountCheckResult> queryResults);

    void onUploadGeneralFileSuccess(FileData fileInfo);

    void onUploadGeneralFileFail(FileData fileInfo, int code);

    void onUploadGeneralFileProgress(FileUploadProgress progress);

    void onUploadShareFileSuccess(FileData fileInfo);

    void onUploadShareFileFail(FileData fileInfo, int code);

    void onUploadShareFileProgress(FileUploadProgress progress);

    void onDownloadGeneralFileSuccess(FileData fileInfo, int photoType);

    void onDownloadGeneralFileFail(FileData fileInfo, int photoType, int errorCode);

    void onDownloadGeneralFileProgress(FileDownloadProgress progress);

    void onDownloadGeneralFilesComplete(int photoType);

    void onDownloadsUpdateGeneralFileStatus(FileData mFileData, int mPhotoType, int status);

    void onDownloadShareFileSuccess(FileData fileInfo, int photoType);

    void onDownloadShareFileFail(FileData fileInfo, int photoType, int errorCode);

    void onDownloadShareFileProgress(FileDownloadProgress progress);

    void onDownloadShareFilesComplete(int photoType);

    void onDownloadsUpdateShareFileStatus(FileData fileInfo, int photoType, int status);

    void onStatusChanged(int status);

    void onGetDownloadFileCount(int count);

    void onGetDownloadFileStatus(List<FileDownloadStatus> fileStatusList);

    void onGetDownloadFileStatusLimit(List<FileDownloadStatus> fileStatusList);

    void onSnsGroupIDResult(String[] sGroupID);

    String getSmartVersion();

    void onCategoryListUpdated(List<SmartAlbumData> categoryList);

    void onTagListUpdated(List<SmartTagData> tagList);

    SmartTagData getTagInfo(String categoryId, String tagId);

    void onTagFilesUpdatedForSyncAll(List<SmartFileData> fileList, String categoryId, String tagId);

    void onTagVersionUpdate(String categoryId, String tagId, long tagVersion);

    void onTagFilesUpdatedForSyncChange(List<SmartFileData> fileList, String categoryId, String tagId);

    void onDownloadSyncSmartSuccess(String version);

    void onSyncSmartCompleted(int ret);

    void onGetServerTimeResult(HttpResult httpResult, long serverTime);

    void onHttpResult(int responseType, HttpResult httpResult, Bundle httpResponseInfo);

    void onReportTagStatusResult(HttpResult result);

    void onGetTagStatusResult(HttpResult result, String cloudStatus);

    void onResponse(int responseId, Bundle bundle);

    boolean isMobileSwitchOn();

    void onPlayUrlResult(HttpResult result, FileData info, String url);

    void onGetDeviceInfoListResult(HttpResult httpResult, List<DeviceInfo> deviceInfos);

    void onReportRisksResult(HttpResult result);

    void onSingleShareAlbumUpdateResult(HttpResult httpResult, ShareAlbumData shareInfo);

    void onSyncFailure(int failureType, Bundle bundle);
}
