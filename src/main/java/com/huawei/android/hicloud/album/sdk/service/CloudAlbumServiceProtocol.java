/*
 * Wraps a bound Android service interface so that callers can run cloud album sync, upload,
 * download, sharing and reporting operations as ordinary method calls. connectService asks the
 * system to bind. When the nested SyncServiceConnection receives the expected component, it stores
 * the stub and sets isServiceConnected. It then registers the constructor's callback and posts a
 * status message to the handler given to setSdkHandler. Each operation method first runs
 * checkServiceConnectState, which throws RemoteException until that connection has happened. Most
 * of them then forward their arguments unchanged and return the remote result. disConnectService
 * and the disconnect callback both clear the flag, so later operation calls throw again.
 */
package com.huawei.android.hicloud.album.sdk.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.huawei.android.hicloud.album.sdk.util.CommonUtil;
import com.huawei.android.hicloud.album.sdk.util.LogUtil;
import com.huawei.android.hicloud.album.service.ICloudAlbumSdkService;
import com.huawei.android.hicloud.album.service.ICloudAlbumSdkServiceCallback;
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

import java.util.ArrayList;
import java.util.List;

/**
 * One instance owns one ServiceConnection, so connectService and disConnectService must be called
 * on the same object for the unbind to match the bind.
 */
public final class CloudAlbumServiceProtocol {
    private static final String TAG = "CloudAlbumServiceProtocol";
    /**
     * Assigned only in manageServiceConnection and never reset to null afterwards. For that reason
     * checkServiceConnectState tests both this reference and isServiceConnected.
     */
    private ICloudAlbumSdkService mCloudAlbumService;
    /**
     * Callback supplied by the constructor. It is registered with the service on connect and
     * unregistered in the disconnect callback when the stub is present.
     */
    private ICloudAlbumSdkServiceCallback mCloudAlbumCallback;
    private Context mContext;
    /**
     * The same object is passed to bindService and unbindService, because Android matches an
     * unbind to its bind by the ServiceConnection instance.
     */
    private ServiceConnection mConnection;
    /**
     * True only between an accepted onServiceConnected and either disConnectService or
     * onServiceDisconnected. Every operation call is gated on it.
     */
    private boolean isServiceConnected;
    /**
     * Receives the status messages posted by the connection callbacks. Those callbacks call
     * obtainMessage on it directly, so it has to be set before the bind completes.
     */
    private Handler mSdkHandler;

    /**
     * Only stores the context and callback and creates the connection object. No binding happens
     * until connectService is called.
     */
    public CloudAlbumServiceProtocol(Context context,
        ICloudAlbumSdkServiceCallback cloudAlbumCallback) {
        this.mContext = context;
        this.mCloudAlbumCallback = cloudAlbumCallback;
        this.mConnection = new SyncServiceConnection();
    }

    /**
     * Call this before connectService. Both connection callbacks use this handler to post messages
     * with codes 9007, 9107 or 9010.
     */
    public void setSdkHandler(Handler handler) {
        this.mSdkHandler = handler;
    }

    /**
     * Guard that every operation method runs first. It logs the given method name and throws a
     * RemoteException with no message when the stub is missing or the flag is false. For example,
     * calling syncGeneralAlbum before binding finishes logs "syncGeneralAlbum error, service
     * disconnect" and throws.
     */
    private void checkServiceConnectState(String methodName) throws RemoteException {
        if (this.mCloudAlbumService == null || !this.isServiceConnected) {
            LogUtil.e(TAG, methodName + " error, service disconnect");
            throw new RemoteException();
        }
    }

    public int getSyncStrategyState() throws RemoteException {
        checkServiceConnectState("getSyncStrategyState");
        return this.mCloudAlbumService.getSyncStrategyState();
    }

    /**
     * The remove and purge values are passed to the remote destroyGeneralTasks unchanged. The int
     * returned is whatever the service reports.
     */
    public int destroyGeneralTasks(int remove, int purge) throws RemoteException {
        checkServiceConnectState("destroyGeneralTasks");
        return this.mCloudAlbumService.destroyGeneralTasks(remove, purge);
    }

    public int destroyShareTasks(int remove, int purge) throws RemoteException {
        checkServiceConnectState("destroyShareTasks");
        return this.mCloudAlbumService.destroyShareTasks(remove, purge);
    }

    /**
     * Runs the connection check but returns 0 without calling the remote service. It therefore
     * throws when disconnected and otherwise yields 0.
     */
    public int destroySmartTasks() throws RemoteException {
        checkServiceConnectState("destroySmartTasks");
        return 0;
    }

    public int setAlbumProperties(SettingParams params) throws RemoteException {
        checkServiceConnectState("setAlbumProperties");
        return this.mCloudAlbumService.setAlbumProperties(params);
    }

    public int updateSyncPrompt(SyncPrompt params) throws RemoteException {
        checkServiceConnectState("updateSyncPrompt");
        return this.mCloudAlbumService.updateSyncPrompt(params);
    }

    public int getFileTransferStatus(String cloudId) throws RemoteException {
        checkServiceConnectState("getFileTransferStatus");
        return this.mCloudAlbumService.getFileTransferStatus(cloudId);
    }

    /**
     * Forwards to the remote getGeneralAlbumVersion. The share and smart variants below map to
     * getShareAlbumVersion and getTagVersion in the same way.
     */
    public int getGeneralCloudVersion(String accountHash) throws RemoteException {
        checkServiceConnectState("getGeneralCloudVersion");
        return this.mCloudAlbumService.getGeneralAlbumVersion(accountHash);
    }

    public int getShareCloudVersion(String accountHash) throws RemoteException {
        checkServiceConnectState("getShareCloudVersion");
        return this.mCloudAlbumService.getShareAlbumVersion(accountHash);
    }

    public int getSmartCloudVersion(String accountHash) throws RemoteException {
        checkServiceConnectState("getSmartCloudVersion");
        return this.mCloudAlbumService.getTagVersion(accountHash);
    }

    /**
     * Forwards to the remote getGeneralAlbums and returns only its int result. The album list
     * itself is not returned by this call.
     */
    public int syncGeneralAlbum(String accountHash) throws RemoteException {
        checkServiceConnectState("syncGeneralAlbum");
        return this.mCloudAlbumService.getGeneralAlbums(accountHash);
    }

    public int syncShareAlbum(String accountHash) throws RemoteException {
        checkServiceConnectState("syncShareAlbum");
        return this.mCloudAlbumService.getShareAlbums(accountHash);
    }

    /**
     * Forwards to the remote getCategoryInfoList, and the group variant below to getGroupAlbums.
     * Only an int result comes back to the caller.
     */
    public int syncCategory(String accountHash) throws RemoteException {
        checkServiceConnectState("syncCategory");
        return this.mCloudAlbumService.getCategoryInfoList(accountHash);
    }

    public int syncGroupAlbum(String accountHash) throws RemoteException {
        checkServiceConnectState("syncGroupAlbum");
        return this.mCloudAlbumService.getGroupAlbums(accountHash);
    }

    /**
     * Incremental paged fetch. albumInfo, modifyTime, pageCount and nextToken go unchanged to
     * getChangedGeneralFiles, so the caller supplies the continuation token for each following
     * page.
     */
    public int syncChangedGeneralFile(ArrayList<String> albumInfo, long modifyTime, int pageCount,
        String accountHash, String nextToken) throws RemoteException {
        checkServiceConnectState("syncChangedGeneralFile");
        return this.mCloudAlbumService.getChangedGeneralFiles(albumInfo, modifyTime, pageCount,
            accountHash, nextToken);
    }

    /**
     * Full paged fetch. The ids list, pageNum and pageCount pass straight through to
     * getAllGeneralFiles, with no range checking on this side.
     */
    public int syncAllGeneralFile(ArrayList<String> ids, int pageNum, int pageCount,
        String accountHash) throws RemoteException {
        checkServiceConnectState("syncAllGeneralFile");
        return this.mCloudAlbumService.getAllGeneralFiles(ids, pageNum, pageCount, accountHash);
    }

    /**
     * Passes the share album plus a continuation token to getChangedShareFiles. The full-fetch
     * variant below takes a page count instead of a token.
     */
    public int syncChangedShareFile(ShareAlbumData shareAlbumInfo, String accountHash,
        String nextToken) throws RemoteException {
        checkServiceConnectState("syncChangedShareFile");
        return this.mCloudAlbumService.getChangedShareFiles(shareAlbumInfo, accountHash, nextToken);
    }

    public int syncAllShareFile(ShareAlbumData shareAlbumInfo, int pageCount, String accountHash)
        throws RemoteException {
        checkServiceConnectState("syncAllShareFile");
        return this.mCloudAlbumService.getAllShareFiles(shareAlbumInfo, pageCount, accountHash);
    }

    /**
     * Tag file sync maps to the remote getChangeTagFiles. The full variant maps to getAllTagFiles,
     * and both carry a nextToken.
     */
    public int syncChangedTagFile(SmartTagData smartTagData, String accountHash, String nextToken)
        throws RemoteException {
        checkServiceConnectState("syncChangedTagFile");
        return this.mCloudAlbumService.getChangeTagFiles(smartTagData, accountHash, nextToken);
    }

    public int syncAllTagFile(SmartTagData smartTagData, String accountHash, String nextToken)
        throws RemoteException {
        checkServiceConnectState("syncAllTagFile");
        return this.mCloudAlbumService.getAllTagFiles(smartTagData, accountHash, nextToken);
    }

    /**
     * Starts the lock sequence that keepLock and releaseLock continue. Those two forward to
     * keepSyncLock and releaseSyncLock with the same lockId and ownerId pair.
     */
    public int getSyncLock(String accountHash) throws RemoteException {
        checkServiceConnectState("getSyncLock");
        return this.mCloudAlbumService.getSyncLock(accountHash);
    }

    public int keepLock(String lockId, String ownerId) throws RemoteException {
        checkServiceConnectState("keepLock");
        return this.mCloudAlbumService.keepSyncLock(lockId, ownerId);
    }

    /**
     * Album create, modify and delete uploads each pass a reason and batchNo through to
     * createGeneralAlbums, modifyGeneralAlbums and deleteGeneralAlbums. Deletion takes id strings
     * rather than album objects.
     */
    public int uploadCreatedGeneralAlbums(List<GeneralAlbumData> albumInfo, String reason,
        String batchNo) throws RemoteException {
        checkServiceConnectState("uploadCreatedGeneralAlbums");
        return this.mCloudAlbumService.createGeneralAlbums(albumInfo, reason, batchNo);
    }

    public int uploadModifiedGeneralAlbums(List<GeneralAlbumData> albumInfo, String reason,
        String batchNo) throws RemoteException {
        checkServiceConnectState("uploadModifiedGeneralAlbums");
        return this.mCloudAlbumService.modifyGeneralAlbums(albumInfo, reason, batchNo);
    }

    public int uploadDeletedGeneralAlbums(List<String> albumInfo, String reason, String batchNo)
        throws RemoteException {
        checkServiceConnectState("uploadDeletedGeneralAlbums");
        return this.mCloudAlbumService.deleteGeneralAlbums(albumInfo, reason, batchNo);
    }

    public int uploadModifiedShareAlbum(ShareAlbumData shareAlbumInfo, String reason)
        throws RemoteException {
        checkServiceConnectState("uploadModifiedShareAlbum");
        return this.mCloudAlbumService.modifyShareAlbum(shareAlbumInfo, reason);
    }

    public int uploadDeletedShareAlbum(ShareAlbumData shareAlbumInfo, String reason)
        throws RemoteException {
        checkServiceConnectState("uploadDeletedShareAlbum");
        return this.mCloudAlbumService.deleteShareAlbum(shareAlbumInfo, reason);
    }

    /**
     * The uploadOriginal flag and batchNo are handed to the remote createGeneralFiles together
     * with the file list, in the same order.
     */
    public int uploadCreatedGeneralFiles(List<FileData> fileInfo, String reason,
        boolean uploadOriginal, String batchNo) throws RemoteException {
        checkServiceConnectState("uploadCreatedGeneralFiles");
        return this.mCloudAlbumService.createGeneralFiles(fileInfo, reason, uploadOriginal,
            batchNo);
    }

    /**
     * Forwards the batch string, reason and batchNo to the remote createBatch.
     */
    public int uploadCreatedBatch(String batch, String reason, String batchNo)
        throws RemoteException {
        checkServiceConnectState("uploadCreatedBatch");
        return this.mCloudAlbumService.createBatch(batch, reason, batchNo);
    }

    public int uploadCreatedShareFiles(List<FileData> files, boolean uploadOriginal,
        String batchNo) throws RemoteException {
        checkServiceConnectState("uploadCreatedShareFiles");
        return this.mCloudAlbumService.createShareFiles(files, uploadOriginal, batchNo);
    }

    /**
     * Asynchronous form: it returns only the int from the remote queryUserSpace.
     */
    public int queryUserSpace(String param, int version, String startTime, String endTime,
        String etag) throws RemoteException {
        checkServiceConnectState("queryUserSpace");
        return this.mCloudAlbumService.queryUserSpace(param, version, startTime, endTime, etag);
    }

    /**
     * Unlike queryUserSpace, this returns the UserSpace object produced by the remote
     * queryUserSpaceSync directly to the caller.
     */
    public UserSpace queryUserSpaceSync(String param, int version, String startTime, String endTime,
        String etag) throws RemoteException {
        checkServiceConnectState("queryUserSpaceSync");
        return this.mCloudAlbumService.queryUserSpaceSync(param, version, startTime, endTime, etag);
    }

    public int getVideoPlayUrlAsync(FileData fileInfo) throws RemoteException {
        checkServiceConnectState("getVideoPlayUrlAsync");
        return this.mCloudAlbumService.getVideoPlayUrlAsync(fileInfo);
    }

    public int getDeviceInfoListAsync() throws RemoteException {
        checkServiceConnectState("getDeviceInfoListAsync");
        return this.mCloudAlbumService.getDeviceInfoListAsync();
    }

    public int reportRisks(List<RiskInform> risks) throws RemoteException {
        checkServiceConnectState("reportRisks");
        return this.mCloudAlbumService.reportRisks(risks);
    }

    /**
     * Forwards to the remote modifyShareAlbumData, which is a different remote method from the
     * modifyShareAlbum used by uploadModifiedShareAlbum.
     */
    public int modifyShareAlbum(ShareAlbumData shareAlbumData) throws RemoteException {
        checkServiceConnectState("modifyShareAlbum");
        return this.mCloudAlbumService.modifyShareAlbumData(shareAlbumData);
    }

    /**
     * Forwards to the remote copyGeneralFiles. filePath, fileSize and fileTime travel alongside
     * the file list and reason.
     */
    public int uploadCopiedGeneralFiles(List<FileData> fileInfo, String reason, String filePath,
        long fileSize, long fileTime) throws RemoteException {
        checkServiceConnectState("uploadCopiedGeneralFiles");
        return this.mCloudAlbumService.copyGeneralFiles(fileInfo, reason, filePath, fileSize,
            fileTime);
    }

    public int uploadModifiedGeneralFiles(List<FileData> fileInfo, String reason, String batchNo)
        throws RemoteException {
        checkServiceConnectState("uploadModifiedGeneralFiles");
        return this.mCloudAlbumService.modifyGeneralFiles(fileInfo, reason, batchNo);
    }

    public int uploadDeletedGeneralFiles(List<FileData> fileInfo, String reason, String batchNo)
        throws RemoteException {
        checkServiceConnectState("uploadDeletedGeneralFiles");
        return this.mCloudAlbumService.deleteGeneralFiles(fileInfo, reason, batchNo);
    }

    /**
     * The argument order here matches the remote deleteShareFiles exactly: accountHash, nextToken,
     * files, sign.
     */
    public int uploadDeleteShareFiles(String accountHash, String nextToken,
        List<FileData> filesData, String sign) throws RemoteException {
        checkServiceConnectState("uploadDeleteShareFiles");
        return this.mCloudAlbumService.deleteShareFiles(accountHash, nextToken, filesData, sign);
    }

    public int dropDownloadFileInfo() throws RemoteException {
        checkServiceConnectState("isSupportDownloadFileInfo");
        return this.mCloudAlbumService.dropDownloadFileInfo();
    }

    /**
     * The general and share download methods pass forceDownload, type, the Wi-Fi-only flag,
     * needAck and accountHash through unchanged. They differ only in which remote method they
     * call.
     */
    public int downloadGeneralFiles(List<FileData> data, int forceDownload, int type,
        boolean onlyUseWifi, boolean needAck, String accountHash) throws RemoteException {
        checkServiceConnectState("downloadGeneralFiles");
        return this.mCloudAlbumService.downloadGeneralFiles(data, forceDownload, type, onlyUseWifi,
            needAck, accountHash);
    }

    public int downloadShareFiles(List<FileData> data, int forceDownload, int type,
        boolean onlyUseWifi, boolean needAck, String accountHash) throws RemoteException {
        checkServiceConnectState("downloadShareFiles");
        return this.mCloudAlbumService.downloadShareFiles(data, forceDownload, type, onlyUseWifi,
            needAck, accountHash);
    }

    /**
     * Ends the lock sequence begun by getSyncLock. It forwards to the remote releaseSyncLock.
     */
    public int releaseLock(String lockId, String ownerId) throws RemoteException {
        checkServiceConnectState("releaseLock");
        return this.mCloudAlbumService.releaseSyncLock(lockId, ownerId);
    }

    public int syncOpsReport(String desc, int opsType, int resultCode, String costTime)
        throws RemoteException {
        checkServiceConnectState("syncOpsReport");
        return this.mCloudAlbumService.syncOpsReport(desc, opsType, resultCode, costTime);
    }

    public int getServerTime() throws RemoteException {
        checkServiceConnectState("getServerTime");
        return this.mCloudAlbumService.getServerTime();
    }

    public int createShareAlbum(ShareAlbumData shareAlbumData) throws RemoteException {
        checkServiceConnectState("createShareAlbum");
        return this.mCloudAlbumService.createShareAlbum(shareAlbumData);
    }

    public int checkAccount(List<String> accountHash) throws RemoteException {
        checkServiceConnectState("checkAccount");
        return this.mCloudAlbumService.checkAccount(accountHash);
    }

    public int addShareReceiver(ShareAlbumData shareAlbumData,
        List<ShareReceiverData> shareReceiverList) throws RemoteException {
        checkServiceConnectState("addShareReceiver");
        return this.mCloudAlbumService.addShareReceiver(shareAlbumData, shareReceiverList);
    }

    public int removeShareReceiver(ShareAlbumData shareAlbumData,
        List<ShareReceiverData> shareReceiverList) throws RemoteException {
        checkServiceConnectState("removeShareReceiver");
        return this.mCloudAlbumService.removeShareReceiver(shareAlbumData, shareReceiverList);
    }

    /**
     * The remote shareResultConfirm takes shareId before receiveResult, so these two arguments are
     * swapped relative to this method's parameter order.
     */
    public int shareResultConfirm(String accountHash, int receiveResult, String shareId)
        throws RemoteException {
        checkServiceConnectState("shareResultConfirm");
        return this.mCloudAlbumService.shareResultConfirm(accountHash, shareId, receiveResult);
    }

    public int cancelReceivedShare(ShareAlbumData shareAlbumData) throws RemoteException {
        checkServiceConnectState("cancelReceivedShare");
        return this.mCloudAlbumService.cancelReceivedShare(shareAlbumData);
    }

    public int createShortLink(String photosPath) throws RemoteException {
        checkServiceConnectState("createShortLink");
        return this.mCloudAlbumService.createShortLink(photosPath);
    }

    /**
     * Forwards to the remote modifyShareAlbumPrivilege with the account hash and the int flag.
     */
    public int updateShareAlbumPrivilege(String accountHash, int isUserQuotaUsedEx)
        throws RemoteException {
        checkServiceConnectState("updateShareAlbumPrivilege");
        return this.mCloudAlbumService.modifyShareAlbumPrivilege(accountHash, isUserQuotaUsedEx);
    }

    /**
     * Forwards the hash list to the remote getAvatarInfo. downloadAvatar below instead takes
     * receiver objects.
     */
    public int getAvatar(List<String> accountHashList) throws RemoteException {
        checkServiceConnectState("getAvatar");
        return this.mCloudAlbumService.getAvatarInfo(accountHashList);
    }

    public int downloadAvatar(List<ShareReceiverData> shareReceiverList) throws RemoteException {
        checkServiceConnectState("downloadAvatar");
        return this.mCloudAlbumService.downloadAvatar(shareReceiverList);
    }

    /**
     * Forwards to the remote getTagInfo, with the continuation token passed through.
     */
    public int getTagLists(SmartAlbumData smartAlbumData, String accountHash, String nextToken)
        throws RemoteException {
        checkServiceConnectState("getTagLists");
        return this.mCloudAlbumService.getTagInfo(smartAlbumData, accountHash, nextToken);
    }

    public boolean isSupportSns() throws RemoteException {
        checkServiceConnectState("isSupportSns");
        return this.mCloudAlbumService.isSupportSns();
    }

    /**
     * Returns the array from the remote getSnsGroups as is, without copying.
     */
    public String[] getSnsGroupList() throws RemoteException {
        checkServiceConnectState("getSnsGroupList");
        return this.mCloudAlbumService.getSnsGroups();
    }

    public List<GroupMemberInfo> getGroupMemberInfoList(String groupId) throws RemoteException {
        checkServiceConnectState("getGroupMemberInfoList");
        return this.mCloudAlbumService.getGroupMemberInfoList(groupId);
    }

    public List<ShareAlbumData> getShareGroupList() throws RemoteException {
        checkServiceConnectState("getShareGroupList");
        return this.mCloudAlbumService.getShareGroupList();
    }

    public int updateSaveOriginalStatus(int statusType, int operation, int status)
        throws RemoteException {
        checkServiceConnectState("updateSaveOriginalStatus");
        return this.mCloudAlbumService.updateSaveOriginalStatus(statusType, operation, status);
    }

    /**
     * startDownload forwards to the remote startDownload. The overload below forwards to
     * startDownloadFile with an extra forceDownload flag.
     */
    public int startDownload(List<FileData> files) throws RemoteException {
        checkServiceConnectState("startDownload");
        return this.mCloudAlbumService.startDownload(files);
    }

    public int startDownloadFile(List<FileData> files, boolean forceDownload) throws RemoteException {
        checkServiceConnectState("startDownload forceDownload");
        return this.mCloudAlbumService.startDownloadFile(files, forceDownload);
    }

    /**
     * The per-file pause and cancel calls and the All variants below each map one-to-one to the
     * remote method of the same name.
     */
    public int pauseDownload(List<FileData> files) throws RemoteException {
        checkServiceConnectState("pauseDownload");
        return this.mCloudAlbumService.pauseDownload(files);
    }

    public int cancelDownload(List<FileData> files) throws RemoteException {
        checkServiceConnectState("cancelDownload");
        return this.mCloudAlbumService.cancelDownload(files);
    }

    public int startDownloadAll() throws RemoteException {
        checkServiceConnectState("startDownloadAll");
        return this.mCloudAlbumService.startDownloadAll();
    }

    public int pauseDownloadAll() throws RemoteException {
        checkServiceConnectState("pauseDownloadAll");
        return this.mCloudAlbumService.pauseDownloadAll();
    }

    public int cancelDownloadAll() throws RemoteException {
        checkServiceConnectState("cancelDownloadAll");
        return this.mCloudAlbumService.cancelDownloadAll();
    }

    public int deleteDownloadHistory(List<FileData> files) throws RemoteException {
        checkServiceConnectState("deleteDownloadHistory");
        return this.mCloudAlbumService.deleteDownloadHistory(files);
    }

    /**
     * The type value is passed through to the remote deleteDownloadHistoryAll unchanged.
     */
    public int deleteDownloadHistoryAll(int type) throws RemoteException {
        checkServiceConnectState("deleteDownloadHistoryAll");
        return this.mCloudAlbumService.deleteDownloadHistoryAll(type);
    }

    public List<FileDownloadStatus> getDownloadFileStatus(List<FileData> files) throws RemoteException {
        checkServiceConnectState("getDownloadFileStatus");
        return this.mCloudAlbumService.getDownloadFileStatus(files);
    }

    public int getDownloadFileCount(int type) throws RemoteException {
        checkServiceConnectState("getDownloadFileCount");
        return this.mCloudAlbumService.getDownloadFileCount(type);
    }

    /**
     * offset and num go straight to the remote getDownloadFileStatusLimit for paging. No bounds
     * are checked here.
     */
    public List<FileDownloadStatus> getDownloadFileStatusLimit(int type, int offset, int num)
        throws RemoteException {
        checkServiceConnectState("getDownloadFileStatusLimit");
        return this.mCloudAlbumService.getDownloadFileStatusLimit(type, offset, num);
    }

    public String getSessionId(int type, int mode) throws RemoteException {
        checkServiceConnectState("getSessionId");
        return this.mCloudAlbumService.getSessionId(type, mode);
    }

    /**
     * Forwards the given version number to the remote setAidlVersion.
     */
    public int setAidlVersion(int version) throws RemoteException {
        checkServiceConnectState("getSessionId");
        return this.mCloudAlbumService.setAidlVersion(version);
    }

    /**
     * Resolves the target package through CommonUtil.getSpecifiedPackageNameByPm from two
     * candidate names, then binds with an explicit class name and action. The Boolean returned is
     * only whether bindService accepted the request. isServiceConnected stays false until
     * manageServiceConnection runs on a later callback.
     */
    public Boolean connectService() {
        LogUtil.i(TAG, "begin connectService");

        Intent intent = new Intent();
        String packageName = CommonUtil.getSpecifiedPackageNameByPm(this.mContext,
            "com.huawei.hidisk", "com.huawei.hidisk.tv");
        // This class name must equal the one checked in manageServiceConnection. A connection to
        // any other component is rejected there.
        intent.setClassName(packageName, "com.huawei.android.hicloud.album.service.CloudAlbumSdkService");
        intent.setAction("com.huawei.android.hicloud.album.service.CloudAlbumSdkService");

        // BIND_AUTO_CREATE makes the system create the service if it is not already running.
        return this.mContext.bindService(intent, this.mConnection,
            Context.BIND_AUTO_CREATE);
    }

    /**
     * Only logs and returns when the flag is already false. Otherwise it sends request 5, unbinds
     * and clears the flag.
     */
    public void disConnectService() {
        LogUtil.i(TAG, "disConnectService: ");
        if (!isServiceConnected()) {
            LogUtil.w(TAG, "Service has disconnect!");
            return;
        }

        try {
            // Request event 5 is sent before unbinding. If that call throws, unbindService still
            // runs. Either way the exception is only logged.
            this.mCloudAlbumService.request(5, new Bundle());
        } catch (Exception tr) {
            LogUtil.e(TAG, "disConnectService Exception: " + tr.toString());
        }
        // Runs even if the request above threw, because the two calls sit in separate try blocks.
        try {
            this.mContext.unbindService(this.mConnection);
        } catch (Exception tr) {
            LogUtil.e(TAG, "disConnectService Exception: " + tr.toString());
        }
        // The flag is cleared even when both calls threw. If onServiceDisconnected fires
        // afterwards, it sees false and returns early without posting 9010.
        isServiceConnected = false;
    }

    public boolean isServiceConnected() {
        return isServiceConnected;
    }

    /**
     * The only operation here that returns void. The remote closeAlbumSwitch result is not passed
     * back to the caller.
     */
    public void closeAlbumSwitch() throws RemoteException {
        checkServiceConnectState("closeAlbumSwitch");
        this.mCloudAlbumService.closeAlbumSwitch();
    }

    public int queryDisableState(int type, String accountHash) throws RemoteException {
        checkServiceConnectState("queryDisableState");
        return this.mCloudAlbumService.queryDisableState(type, accountHash);
    }

    /**
     * Forwards to the remote reLogin and returns its int.
     */
    public int reLogin() throws RemoteException {
        checkServiceConnectState("reLogin");
        return this.mCloudAlbumService.reLogin();
    }

    public int cancelUploadTask(String reason) throws RemoteException {
        checkServiceConnectState("cancelUploadTask");
        return this.mCloudAlbumService.cancelUploadTask(reason);
    }

    /**
     * reportTagTransferStatus sends a status string. getTagTransferStatus below reads an int from
     * the remote service.
     */
    public int reportTagTransferStatus(String status) throws RemoteException {
        checkServiceConnectState("reportTagTransferStatus");
        return this.mCloudAlbumService.reportTagTransferStatus(status);
    }

    public int getTagTransferStatus() throws RemoteException {
        checkServiceConnectState("getTagTransferStatus");
        return this.mCloudAlbumService.getTagTransferStatus();
    }

    /**
     * Generic event channel: ntEventId and extra reach the remote request unchanged.
     * disConnectService and setPowerControlPolicy use the same call with the fixed ids 5 and 6.
     */
    public int request(int ntEventId, Bundle extra) throws RemoteException {
        checkServiceConnectState("request");
        return this.mCloudAlbumService.request(ntEventId, extra);
    }

    public int report(String reportInfo, Stat stat) throws RemoteException {
        checkServiceConnectState("report");
        return this.mCloudAlbumService.report(reportInfo, stat);
    }

    /**
     * All five filter arguments pass to the remote getAllSimplifyInfo in the same order.
     */
    public int getAllSimplifyInfo(String type, List<String> idList, int eventType, int fileType,
        String fileName) throws RemoteException {
        checkServiceConnectState("getAllSimplifyInfo");
        return this.mCloudAlbumService.getAllSimplifyInfo(type, idList, eventType, fileType,
            fileName);
    }

    /**
     * Forwards the list and isFirst flag to the remote getDetailedInfo.
     */
    public int getDetailedInfo(String type, List<SimplifyInfo> list, boolean isFirst)
        throws RemoteException {
        checkServiceConnectState("getDetailedInfo");
        return this.mCloudAlbumService.getDetailedInfo(type, list, isFirst);
    }

    /**
     * Sends powerData through the remote request with event id 6 and discards the int it returns.
     */
    public void setPowerControlPolicy(Bundle powerData) throws RemoteException {
        checkServiceConnectState("setPowerControlPolicy");
        this.mCloudAlbumService.request(6, powerData);
    }

    /**
     * Returns the Bundle from the remote getUsedPower as is.
     */
    public Bundle getUsedPower() throws RemoteException {
        checkServiceConnectState("getUsedPower");
        return this.mCloudAlbumService.getUsedPower();
    }

    /**
     * Receives the system bind callbacks and updates the outer instance's stub, connected flag and
     * handler messages.
     */
    private class SyncServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName names, IBinder service) {
            manageServiceConnection(names, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName names) {
            manageDisServiceConnection(names);
        }

        /**
         * manage service connection.
         */
        private void manageServiceConnection(ComponentName componentName, IBinder service) {
            // Accepts only a non-null component whose class name matches the one bound in
            // connectService. Anything else just logs and leaves all state unchanged.
            boolean isConnectResult = componentName != null
                && "com.huawei.android.hicloud.album.service.CloudAlbumSdkService"
                    .equals(componentName.getClassName());

            if (isConnectResult) {
                // asInterface turns the raw binder into the typed stub used by every forwarding
                // method.
                mCloudAlbumService = ICloudAlbumSdkService.Stub.asInterface(service);
                // The flag is set before registerCallback. If registration throws, the instance
                // still counts as connected, and the handler receives 9107 instead of 9007.
                isServiceConnected = true;
                // The message is created before registration, so the finally block below always
                // has one to post.
                Message message = mSdkHandler.obtainMessage();
                message.what = 9007;
                message.obj = new Bundle();
                try {
                    mCloudAlbumService.registerCallback(mCloudAlbumCallback);
                } catch (RemoteException e) {
                    LogUtil.e(TAG, "registerCallback error: " + e.toString());
                    // Replaces the success code 9007 with 9107 when registerCallback throws
                    // RemoteException.
                    message.what = 9107;
                } finally {
                    // The finally block posts the message whether registration succeeds or throws.
                    mSdkHandler.sendMessage(message);
                }
                LogUtil.d(TAG, "onServiceConnected");
            } else {
                LogUtil.e(TAG, "service connect invalid");
            }
        }

        private void manageDisServiceConnection(ComponentName cls) {
            LogUtil.d(TAG, "onServiceDisconnected");
            // Returns early when disConnectService already cleared the flag, so no 9010 message is
            // posted and no unregister is attempted.
            if (!isServiceConnected) {
                LogUtil.d(TAG, "service has already disconnected");
                return;
            }
            // Cleared before unregistering, so operation calls made from now on fail in
            // checkServiceConnectState.
            isServiceConnected = false;
            Message message = mSdkHandler.obtainMessage();
            message.what = 9010;
            message.obj = new Bundle();

            try {
                // Null check before unregistering, because the stub is only assigned after an
                // accepted connection.
                if (mCloudAlbumService != null) {
                    mCloudAlbumService.unregisterCallback(mCloudAlbumCallback);
                }
            } catch (RemoteException e) {
                LogUtil.e(TAG, "unregisterCallback error: " + e.toString());
            } finally {
                // The 9010 message is posted even if unregisterCallback throws.
                mSdkHandler.sendMessage(message);
            }
        }
    }
}
