/*
 * Stand-in for the cloud album SDK's client interface (com.huawei.android.hicloud.album.sdk), which
 * no registry serves. It is the contract that the SDK's own CloudAlbumSdk (in the tree) implements
 * and that the gallery calls; the methods are the ones CloudAlbumSdk overrides.
 */
package com.huawei.android.hicloud.album.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadStatus;
import com.huawei.android.hicloud.album.service.vo.GroupMemberInfo;
import com.huawei.android.hicloud.album.service.vo.RiskInform;
import com.huawei.android.hicloud.album.service.vo.SettingParams;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.android.hicloud.album.service.vo.SyncPrompt;
import com.huawei.android.hicloud.album.service.vo.UserSpace;

import java.util.List;

/**
 * The gallery's handle on the cloud album service: binding, sync starts, downloads, share albums.
 */
public interface ICloudAlbumSdk {
    Boolean init();

    void undoInit();

    int startSyncGeneral(int syncFlag);

    int startSyncGeneralWithPowerControl(int syncFlag, Bundle bundle);

    Bundle getUsedPower() throws RemoteException;

    int updatePowerControlPolicy(boolean controlPower, int policy, Bundle bundle) throws RemoteException;

    int startForceSyncGeneral(int syncFlag);

    int startSyncShare(int syncFlag);

    int startForceSyncShare(int syncFlag);

    int startSyncSmart(int syncFlag);

    void endSyncGeneral() throws RemoteException;

    void endSyncShare() throws RemoteException;

    void endSyncSmart() throws RemoteException;

    void clearRetryAfterRecord() throws RemoteException;

    int dropDownloadFileInfo() throws RemoteException;

    int downloadFiles(List<FileData> downloadFileList, int taskType, int param, boolean shareFlag, boolean addFlag, String fileOwnerId) throws RemoteException;

    int downloadShareFiles(List<FileData> downloadFileList, int taskType, int param, boolean shareFlag, boolean addFlag, String fileOwnerId) throws RemoteException;

    int startDownload(List<FileData> downloadFileList) throws RemoteException;

    int startDownloadFile(List<FileData> fileList, boolean smallDown) throws RemoteException;

    int cancelDownload(List<FileData> fileList) throws RemoteException;

    int pauseDownload(List<FileData> fileList) throws RemoteException;

    void startDownloadAll() throws RemoteException;

    void pauseDownloadAll() throws RemoteException;

    void cancelDownloadAll() throws RemoteException;

    int deleteDownloadHistory(List<FileData> fileList) throws RemoteException;

    int deleteDownloadHistoryAll(int downloadStatus) throws RemoteException;

    List<FileDownloadStatus> getDownloadFileStatusLimit(int startIndex, int size, int downloadStatus) throws RemoteException;

    List<FileDownloadStatus> getDownloadFileStatus(List<FileData> fileList) throws RemoteException;

    int getDownloadFileCount(int downloadStatus) throws RemoteException;

    int destroyGeneralTasks(int threadFlag, int taskId) throws RemoteException;

    int destroyShareTasks(int threadFlag, int taskId) throws RemoteException;

    int getServerTime() throws RemoteException;

    int getSyncStrategyState() throws RemoteException;

    int updateSyncPrompt(SyncPrompt syncPrompt) throws RemoteException;

    int setAlbumProperties(SettingParams params) throws RemoteException;

    int checkAccount(List<String> accountIds) throws RemoteException;

    int createShareAlbum(ShareAlbumData shareAlbumData) throws RemoteException;

    int addShareReceiver(ShareAlbumData shareAlbumData, List<ShareReceiverData> receiverList) throws RemoteException;

    int removeShareReceiver(ShareAlbumData shareAlbumData, List<ShareReceiverData> receiverList) throws RemoteException;

    int shareResultConfirm(String shareId, String userId, int confirmResult) throws RemoteException;

    int cancelReceivedShare(ShareAlbumData shareAlbumData) throws RemoteException;

    int createShortLink(String shareId) throws RemoteException;

    int modifyShareAlbumPrivilege(String shareId, int updateType) throws RemoteException;

    int getAvatar(List<String> accountIds) throws RemoteException;

    int downloadAvatar(List<ShareReceiverData> receiverList) throws RemoteException;

    boolean isSupportSns() throws RemoteException;

    String[] getSnsGroupList() throws RemoteException;

    List<GroupMemberInfo> getGroupMemberInfoList(String groupName) throws RemoteException;

    List<ShareAlbumData> getShareGroupList() throws RemoteException;

    int updateSaveOriginalStatus(int saveOriginal, int fileProvider, int operator) throws RemoteException;

    int reLogin() throws RemoteException;

    int cancelUploadTask(String fileName) throws RemoteException;

    int reportTagTransferStatus(String status) throws RemoteException;

    int getTagTransferStatus() throws RemoteException;

    boolean isSupportDownloadFileInfoVersion() throws RemoteException;

    int request(int cmd, Bundle bundle) throws RemoteException;

    void register(Object key, Handler handler);

    void unregister(Object key);

    UserSpace queryUserSpaceSync() throws RemoteException;

    int getVideoPlayUrlAsync(FileData fileInfo) throws RemoteException;

    int getDeviceInfoListAsync() throws RemoteException;

    int reportRisks(List<RiskInform> riskInformList) throws RemoteException;

    int modifyShareAlbum(ShareAlbumData shareAlbumData) throws RemoteException;

    boolean isSupportLowBatteryDownloadSync();
}
