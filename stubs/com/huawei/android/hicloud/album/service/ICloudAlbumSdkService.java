/*
 * Stand-in for the binder interface of the cloud album service (a separate app of the maker, the
 * cloud server's client on the phone), which is not rebuilt and which no registry serves. Its
 * methods are the ones CloudAlbumServiceProtocol calls. There is no remote transport: Stub only
 * hands back a service that lives in this process, so without the cloud app nothing binds.
 */
package com.huawei.android.hicloud.album.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadStatus;
import com.huawei.android.hicloud.album.service.vo.GeneralAlbumData;
import com.huawei.android.hicloud.album.service.vo.GroupMemberInfo;
import com.huawei.android.hicloud.album.service.vo.RiskInform;
import com.huawei.android.hicloud.album.service.vo.SettingParams;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.android.hicloud.album.service.vo.SimplifyInfo;
import com.huawei.android.hicloud.album.service.vo.SmartAlbumData;
import com.huawei.android.hicloud.album.service.vo.SmartTagData;
import com.huawei.android.hicloud.album.service.vo.Stat;
import com.huawei.android.hicloud.album.service.vo.SyncPrompt;
import com.huawei.android.hicloud.album.service.vo.UserSpace;

import java.util.List;

/**
 * The calls the gallery makes on the bound cloud album service. Most start work whose result comes
 * back through ICloudAlbumSdkServiceCallback and return a request code.
 */
public interface ICloudAlbumSdkService extends IInterface {
    int addShareReceiver(ShareAlbumData shareAlbumData, List<ShareReceiverData> shareReceiverList) throws RemoteException;

    int cancelDownload(List<FileData> files) throws RemoteException;

    int cancelDownloadAll() throws RemoteException;

    int cancelReceivedShare(ShareAlbumData shareAlbumData) throws RemoteException;

    int cancelUploadTask(String reason) throws RemoteException;

    int checkAccount(List<String> accountHash) throws RemoteException;

    void closeAlbumSwitch() throws RemoteException;

    int copyGeneralFiles(List<FileData> fileInfo, String reason, String filePath, long fileSize, long fileTime) throws RemoteException;

    int createBatch(String batch, String reason, String batchNo) throws RemoteException;

    int createGeneralAlbums(List<GeneralAlbumData> albumInfo, String reason, String batchNo) throws RemoteException;

    int createGeneralFiles(List<FileData> fileInfo, String reason, boolean uploadOriginal, String batchNo) throws RemoteException;

    int createShareAlbum(ShareAlbumData shareAlbumData) throws RemoteException;

    int createShareFiles(List<FileData> files, boolean uploadOriginal, String batchNo) throws RemoteException;

    int createShortLink(String photosPath) throws RemoteException;

    int deleteDownloadHistory(List<FileData> files) throws RemoteException;

    int deleteDownloadHistoryAll(int type) throws RemoteException;

    int deleteGeneralAlbums(List<String> albumInfo, String reason, String batchNo) throws RemoteException;

    int deleteGeneralFiles(List<FileData> fileInfo, String reason, String batchNo) throws RemoteException;

    int deleteShareAlbum(ShareAlbumData shareAlbumInfo, String reason) throws RemoteException;

    int deleteShareFiles(String accountHash, String nextToken, List<FileData> filesData, String sign) throws RemoteException;

    int destroyGeneralTasks(int remove, int purge) throws RemoteException;

    int destroyShareTasks(int remove, int purge) throws RemoteException;

    int downloadAvatar(List<ShareReceiverData> shareReceiverList) throws RemoteException;

    int downloadGeneralFiles(List<FileData> data, int forceDownload, int type, boolean onlyUseWifi, boolean needAck, String accountHash) throws RemoteException;

    int downloadShareFiles(List<FileData> data, int forceDownload, int type, boolean onlyUseWifi, boolean needAck, String accountHash) throws RemoteException;

    int dropDownloadFileInfo() throws RemoteException;

    int getAllGeneralFiles(List<String> ids, int pageNum, int pageCount, String accountHash) throws RemoteException;

    int getAllShareFiles(ShareAlbumData shareAlbumInfo, int pageCount, String accountHash) throws RemoteException;

    int getAllSimplifyInfo(String type, List<String> idList, int eventType, int fileType, String fileName) throws RemoteException;

    int getAllTagFiles(SmartTagData smartTagData, String accountHash, String nextToken) throws RemoteException;

    int getAvatarInfo(List<String> accountHashList) throws RemoteException;

    int getCategoryInfoList(String accountHash) throws RemoteException;

    int getChangeTagFiles(SmartTagData smartTagData, String accountHash, String nextToken) throws RemoteException;

    int getChangedGeneralFiles(List<String> albumInfo, long modifyTime, int pageCount, String accountHash, String nextToken) throws RemoteException;

    int getChangedShareFiles(ShareAlbumData shareAlbumInfo, String accountHash, String nextToken) throws RemoteException;

    int getDetailedInfo(String type, List<SimplifyInfo> list, boolean isFirst) throws RemoteException;

    int getDeviceInfoListAsync() throws RemoteException;

    int getDownloadFileCount(int type) throws RemoteException;

    List<FileDownloadStatus> getDownloadFileStatus(List<FileData> files) throws RemoteException;

    List<FileDownloadStatus> getDownloadFileStatusLimit(int type, int offset, int num) throws RemoteException;

    int getFileTransferStatus(String cloudId) throws RemoteException;

    int getGeneralAlbumVersion(String accountHash) throws RemoteException;

    int getGeneralAlbums(String accountHash) throws RemoteException;

    int getGroupAlbums(String accountHash) throws RemoteException;

    List<GroupMemberInfo> getGroupMemberInfoList(String groupId) throws RemoteException;

    int getServerTime() throws RemoteException;

    String getSessionId(int type, int mode) throws RemoteException;

    int getShareAlbumVersion(String accountHash) throws RemoteException;

    int getShareAlbums(String accountHash) throws RemoteException;

    List<ShareAlbumData> getShareGroupList() throws RemoteException;

    String[] getSnsGroups() throws RemoteException;

    int getSyncLock(String accountHash) throws RemoteException;

    int getSyncStrategyState() throws RemoteException;

    int getTagInfo(SmartAlbumData smartAlbumData, String accountHash, String nextToken) throws RemoteException;

    int getTagTransferStatus() throws RemoteException;

    int getTagVersion(String accountHash) throws RemoteException;

    Bundle getUsedPower() throws RemoteException;

    int getVideoPlayUrlAsync(FileData fileInfo) throws RemoteException;

    boolean isSupportSns() throws RemoteException;

    int keepSyncLock(String lockId, String ownerId) throws RemoteException;

    int modifyGeneralAlbums(List<GeneralAlbumData> albumInfo, String reason, String batchNo) throws RemoteException;

    int modifyGeneralFiles(List<FileData> fileInfo, String reason, String batchNo) throws RemoteException;

    int modifyShareAlbum(ShareAlbumData shareAlbumInfo, String reason) throws RemoteException;

    int modifyShareAlbumData(ShareAlbumData shareAlbumData) throws RemoteException;

    int modifyShareAlbumPrivilege(String accountHash, int isUserQuotaUsedEx) throws RemoteException;

    int pauseDownload(List<FileData> files) throws RemoteException;

    int pauseDownloadAll() throws RemoteException;

    int queryDisableState(int type, String accountHash) throws RemoteException;

    int queryUserSpace(String param, int version, String startTime, String endTime, String etag) throws RemoteException;

    UserSpace queryUserSpaceSync(String param, int version, String startTime, String endTime, String etag) throws RemoteException;

    int reLogin() throws RemoteException;

    int releaseSyncLock(String lockId, String ownerId) throws RemoteException;

    int removeShareReceiver(ShareAlbumData shareAlbumData, List<ShareReceiverData> shareReceiverList) throws RemoteException;

    int report(String reportInfo, Stat stat) throws RemoteException;

    int reportRisks(List<RiskInform> risks) throws RemoteException;

    int reportTagTransferStatus(String status) throws RemoteException;

    int request(int ntEventId, Bundle extra) throws RemoteException;

    int setAidlVersion(int version) throws RemoteException;

    int setAlbumProperties(SettingParams params) throws RemoteException;

    int shareResultConfirm(String accountHash, String shareId, int receiveResult) throws RemoteException;

    int startDownload(List<FileData> files) throws RemoteException;

    int startDownloadAll() throws RemoteException;

    int startDownloadFile(List<FileData> files, boolean forceDownload) throws RemoteException;

    int syncOpsReport(String desc, int opsType, int resultCode, String costTime) throws RemoteException;

    int updateSaveOriginalStatus(int statusType, int operation, int status) throws RemoteException;

    int updateSyncPrompt(SyncPrompt params) throws RemoteException;

    void registerCallback(ICloudAlbumSdkServiceCallback callback) throws RemoteException;

    void unregisterCallback(ICloudAlbumSdkServiceCallback callback) throws RemoteException;

    /**
     * The binder side of the service.
     */
    abstract class Stub extends Binder implements ICloudAlbumSdkService {
        private static final String DESCRIPTOR = "com.huawei.android.hicloud.album.service.ICloudAlbumSdkService";

        /**
         * This Stub has no onTransact of its own, so unlike an AIDL-generated Stub it does not
         * unpack incoming transactions into calls on these methods; only callers in the same
         * process that reach the object directly can use it.
         */
        protected Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind a binder of this process; null for any other binder, since no remote
         * transport exists.
         */
        public static ICloudAlbumSdkService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Unlike an AIDL-generated Stub, which wraps a binder from another process in a proxy
            // that forwards each call over transact, this stub returns null for such a binder, so
            // a connection to a service in another process yields no usable interface.
            return local instanceof ICloudAlbumSdkService ? (ICloudAlbumSdkService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
