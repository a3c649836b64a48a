/*
 * Singleton facade through which a gallery app drives a remote cloud album service via
 * CloudAlbumServiceProtocol. getInstance stores the context, callback and gallery version in
 * static fields, and init must run before the other calls: it starts a background SdkHandler,
 * builds the protocol and the sync and download logic objects, registers each logic object's
 * handler for events, loads preferences and binds the service. Service results arrive on
 * ServiceCallBack, which posts each result to SdkHandler and copies it to every registered
 * handler. On bind success the negotiated AIDL version is stored in AidlVersion, and many later
 * calls check it before forwarding to the protocol. Network and battery receivers forward state
 * changes to a connected service, or compute a local sync strategy state for the callback when it
 * is not connected.
 */
package com.huawei.android.hicloud.album.sdk.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.hicloud.album.sdk.ICloudAlbumSdk;
import com.huawei.android.hicloud.album.sdk.ICloudAlbumSdkCallback;
import com.huawei.android.hicloud.album.sdk.receiver.NetBatteryManager;
import com.huawei.android.hicloud.album.sdk.receiver.ReceiverListener;
import com.huawei.android.hicloud.album.sdk.service.CloudAlbumServiceProtocol;
import com.huawei.android.hicloud.album.sdk.util.CloudAlbumSdkSPreferences;
import com.huawei.android.hicloud.album.sdk.util.CommonUtil;
import com.huawei.android.hicloud.album.sdk.util.LogUtil;
import com.huawei.android.hicloud.album.service.ICloudAlbumSdkServiceCallback;
import com.huawei.android.hicloud.album.service.utils.ApplyBatch;
import com.huawei.android.hicloud.album.service.vo.AidlVersion;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadStatus;
import com.huawei.android.hicloud.album.service.vo.GroupMemberInfo;
import com.huawei.android.hicloud.album.service.vo.RiskInform;
import com.huawei.android.hicloud.album.service.vo.SettingParams;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.android.hicloud.album.service.vo.Stat;
import com.huawei.android.hicloud.album.service.vo.SyncPrompt;
import com.huawei.android.hicloud.album.service.vo.UserSpace;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the public SDK interface and ReceiverListener, so the net/battery receivers
 * registered after bind success call back into onNetChanged and onBatteryChanged.
 */
public class CloudAlbumSdk implements ICloudAlbumSdk, ReceiverListener {
    private static final String TAG = "CloudAlbumSdk";

    /**
     * Static and overwritten by every getInstance call; init and the receiver callbacks read
     * whichever context was passed last.
     */
    private static Context mContext;

    /**
     * Created once by the first init, on the SdkHandlerThread looper; while it is null,
     * ServiceCallBack.onResult drops incoming results.
     */
    protected Handler mHandler;

    private CloudAlbumServiceProtocol mProtocol;

    private GeneralAlbumSyncLogic mGeneralAlbumSyncLogic;

    private ShareAlbumSyncLogic mShareAlbumSyncLogic;

    private SmartAlbumSyncLogic mSmartAlbumSyncLogic;

    private DownloadFileLogic mDownloadFileLogic;

    private CommonServiceLogic mCommonServiceLogic;

    /**
     * Replaced by every getInstance call, but the logic objects are built with the value current
     * at their first init and are not rebuilt later.
     */
    private static ICloudAlbumSdkCallback mCloudAlbumCallback;

    /**
     * Sent to the service as galleryBusinessVersion in setGalleryProperties.
     */
    private static int mGalleryVersion;

    private HandlerThread mHandlerThread;

    /**
     * Null until init, so checkLimiting, onBatteryChanged and callbackSyncStateChange require init
     * first; only the disconnect helpers guard against null.
     */
    private CloudAlbumSdkSPreferences sdkSP = null;

    /**
     * Keyed by the registering object. The concurrent map lets broadcastEvent iterate from the
     * binder thread while register or unregister run on other threads, without
     * ConcurrentModificationException.
     */
    private Map<Object, Handler> eventHandlers = new ConcurrentHashMap<Object, Handler>();

    /**
     * Passed to the protocol in init as the binder callback through which the service delivers
     * results.
     */
    private ServiceCallBack mServiceCallBack = new ServiceCallBack();

    /**
     * Holder idiom: the single instance is created on first access to this class, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class CloudAlbumSDKHolder {
        public static CloudAlbumSdk instance = new CloudAlbumSdk();
    }

    private CloudAlbumSdk() {
    }

    @Override
    public void onNetChanged(Context context, Intent intent) {
        notifyServiceStateChanged(3, intent);
        LogUtil.i(TAG, "onNetChanged networkType: " + CommonUtil.getNetworkType(context));
        callbackSyncStateChange();
    }

    @Override
    public void onBatteryChanged(Context context, Intent intent) {
        notifyServiceStateChanged(4, intent);
        int level;
        // The level is read inside a try block; if reading fails, the stored low-battery flag is
        // left unchanged and no callback is made.
        try {
            // Defaults to 100 when the extra is absent, so a missing level counts as not low.
            level = intent.getIntExtra("level", 100);
        } catch (Exception e) {
            LogUtil.e(TAG, "onBatteryChanged getIntExtra error: " + e.toString());
            return;
        }
        // The threshold is inclusive on the low side: level 10 sets low and level 11 clears it.
        // The callback fires only on a transition, so repeated events at the same level are
        // silent.
        if (level > 10) {
            if (sdkSP.isBatteryLevelLow()) {
                sdkSP.setBatteryLevelLow(false);
                callbackSyncStateChange();
            }
        } else {
            if (!sdkSP.isBatteryLevelLow()) {
                sdkSP.setBatteryLevelLow(true);
                callbackSyncStateChange();
            }
        }
    }

    /**
     * syncStrategyState becomes 0 only when battery is not low and the required link is present
     * (any network if the mobile switch is on, Wi‑Fi otherwise), else 1. Example: switch off,
     * mobile data only, battery fine gives 1.
     */
    private void callbackSyncStateChange() {
        int syncStrategyState = 1;
        int state = 0;
        // Needs a non-null callback from getInstance; it is queried fresh on each change, so
        // toggling the mobile switch takes effect at the next event.
        boolean mobileSyncChecked = mCloudAlbumCallback.isMobileSwitchOn();
        if (mobileSyncChecked) {
            if (CommonUtil.isNetWorkConnected(mContext) && !sdkSP.isBatteryLevelLow()) {
                syncStrategyState = 0;
            }
        } else {
            if (CommonUtil.isWifiActive(mContext) && !sdkSP.isBatteryLevelLow()) {
                syncStrategyState = 0;
            }
        }
        // state flags: 4 = low battery, 2048 = no network, 16 = no wifi
        if (sdkSP.isBatteryLevelLow()) {
            state |= 4;
        }
        if (!CommonUtil.isNetWorkConnected(mContext)) {
            state |= 2048;
        }
        if (!CommonUtil.isWifiActive(mContext)) {
            state |= 16;
        }
        // The local result reaches the callback only while the service is not connected; when
        // connected, the change goes to the service through notifyServiceStateChanged instead.
        if (!mProtocol.isServiceConnected()) {
            LogUtil.i(TAG, "callbackSyncStateChange syncStrategyState: " + syncStrategyState + ", state: " + state);
            mCloudAlbumCallback.onSyncStrategyStateChanged(syncStrategyState, state);
        }
    }

    /**
     * Wraps the intent under key "Intent" and posts message 9204 with the action in arg1;
     * SdkHandler then calls mProtocol.request(action, bundle) on the handler thread, keeping the
     * binder call off the receiver thread.
     */
    private void notifyServiceStateChanged(int action, Intent intent) {
        LogUtil.i(TAG, "notifyServiceStateChanged cmd: " + action);
        if (intent == null) {
            LogUtil.e(TAG, "notifyServiceStateChanged intent is null");
            return;
        }
        Bundle data = new Bundle();
        data.putParcelable("Intent", intent);
        // When the service is not connected the event is dropped here, and only
        // callbackSyncStateChange reports it.
        if (mProtocol.isServiceConnected()) {
            Message message = Message.obtain();
            message.what = 9204;
            message.arg1 = action;
            message.obj = data;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Called from the bind-success branch, so receivers are registered only after a bind succeeds;
     * the class object is used as the registration key.
     */
    private void initReceivers() {
        NetBatteryManager.getInstance().registerReceiver(CloudAlbumSdk.class, this);
    }

    /**
     * Must run after AidlVersion.setVersion, because the support check reads the negotiated
     * version. It sends the process id and gallery version as request command 1.
     */
    private void setGalleryProperties() throws RemoteException {
        if (!AidlVersion.isSupportUniversalInterface()) {
            LogUtil.w(TAG, "setGalleryProperties version invalid");
            return;
        }
        Bundle data = new Bundle();
        int pid = android.os.Process.myPid();
        data.putInt("galleryPid", pid);
        data.putInt("galleryBusinessVersion", mGalleryVersion);
        mProtocol.request(1, data);
    }

    /**
     * Every call overwrites the shared static context, callback and version, even though the same
     * instance is always returned; callers should pass consistent values.
     */
    public static CloudAlbumSdk getInstance(Context context, ICloudAlbumSdkCallback cloudAlbumCallback,
            int galleryVersion) {
        mContext = context;
        mCloudAlbumCallback = cloudAlbumCallback;
        mGalleryVersion = galleryVersion;
        return CloudAlbumSDKHolder.instance;
    }

    @Override
    public Boolean init() {
        LogUtil.i(TAG, "init");
        if (null == mHandler) {
            mHandlerThread = new HandlerThread("SdkHandlerThread");
            mHandlerThread.start();
            mHandler = new SdkHandler(mHandlerThread.getLooper());
        }
        if (null == mProtocol) {
            mProtocol = new CloudAlbumServiceProtocol(mContext, mServiceCallBack);
        }
        // Reapplied on every init so the protocol always holds the current handler.
        mProtocol.setSdkHandler(mHandler);
        if (null == mGeneralAlbumSyncLogic) {
            mGeneralAlbumSyncLogic = new GeneralAlbumSyncLogic(mContext, mProtocol, mCloudAlbumCallback);
            // Once registered, this logic object's handler receives every service result through
            // broadcastEvent.
            this.register(mGeneralAlbumSyncLogic, mGeneralAlbumSyncLogic.getHandler());
        }

        if (null == mShareAlbumSyncLogic) {
            mShareAlbumSyncLogic = new ShareAlbumSyncLogic(mProtocol, mCloudAlbumCallback);
            this.register(mShareAlbumSyncLogic, mShareAlbumSyncLogic.getHandler());
        }

        if (null == mSmartAlbumSyncLogic) {
            mSmartAlbumSyncLogic = new SmartAlbumSyncLogic(mProtocol, mCloudAlbumCallback);
            this.register(mSmartAlbumSyncLogic, mSmartAlbumSyncLogic.getHandler());
        }

        if (null == mDownloadFileLogic) {
            mDownloadFileLogic = new DownloadFileLogic(mCloudAlbumCallback);
            this.register(mDownloadFileLogic, mDownloadFileLogic.getHandler());
        }

        if (null == mCommonServiceLogic) {
            mCommonServiceLogic = new CommonServiceLogic(mCloudAlbumCallback);
            this.register(mCommonServiceLogic, mCommonServiceLogic.getHandler());
        }

        if (null == sdkSP) {
            sdkSP = new CloudAlbumSdkSPreferences(mContext);
        }

        if (!mProtocol.isServiceConnected()) {
            return mProtocol.connectService();
        } else {
            return true;
        }
    }

    @Override
    public void undoInit() {
        LogUtil.i(TAG, "undoInit");
        if (mGeneralAlbumSyncLogic != null && mGeneralAlbumSyncLogic.isSyncTaskRunning()) {
            mGeneralAlbumSyncLogic.endSync();
        }
        if (mShareAlbumSyncLogic != null && mShareAlbumSyncLogic.isSyncTaskRunning()) {
            mShareAlbumSyncLogic.endSync();
        }
        if (mSmartAlbumSyncLogic != null && mSmartAlbumSyncLogic.isSyncTaskRunning()) {
            mSmartAlbumSyncLogic.endSync();
        }
        if (mProtocol != null && mProtocol.isServiceConnected()) {
            mProtocol.disConnectService();
        } else {
            LogUtil.d(TAG, "already disconnect");
        }
    }

    @Override
    public int startSyncGeneral(int syncFlag) {
        LogUtil.i(TAG, "startSyncGeneral: " + syncFlag);
        if (checkLimiting()) {
            return -1;
        }
        if (!mGeneralAlbumSyncLogic.isSyncTaskRunning()) {
            // Reports any disconnect stat saved by a previous service disconnection before the new
            // sync starts.
            reportDisconnectedEvent();
            mGeneralAlbumSyncLogic.startSync(syncFlag, false);
        } else {
            LogUtil.e(TAG, "General syncTask is running");
            return -1;
        }
        return 0;
    }

    @Override
    public int startSyncGeneralWithPowerControl(int syncFlag, Bundle bundle) {
        if (bundle == null) {
            LogUtil.e(TAG, "startSyncGeneralWithPowerControl bundle is null");
            return -1;
        }
        LogUtil.i(TAG, "startSyncGeneralWithPowerControl: " + syncFlag + ", bundle: "
                + CommonUtil.getBundleDetail(bundle));
        if (!AidlVersion.isSupportPowerControl()) {
            LogUtil.e(TAG, "startSyncGeneral not support");
            return -2;
        }
        if (!mGeneralAlbumSyncLogic.isSyncTaskRunning()) {
            reportDisconnectedEvent();
            mGeneralAlbumSyncLogic.startSyncWithPowerControl(syncFlag, bundle);
        } else {
            LogUtil.e(TAG, "General syncTask is running");
            return -1;
        }
        return 0;
    }

    @Override
    public Bundle getUsedPower() throws RemoteException {
        if (!AidlVersion.isSupportPowerControl()) {
            LogUtil.e(TAG, "getUsedPower not support");
            return null;
        }
        return mProtocol.getUsedPower();
    }

    @Override
    public int updatePowerControlPolicy(boolean controlPower, int policy, Bundle bundle) throws RemoteException {
        LogUtil.i(TAG, "updatePowerControlPolicy needControl: " + controlPower + ", policyType: " + policy
                + ", bundle: " + CommonUtil.getBundleDetail(bundle));
        if (!AidlVersion.isSupportPowerControl()) {
            LogUtil.e(TAG, "updatePowerControlPolicy not control");
            return -2;
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean("needControl", controlPower);
        bundle.putInt("policyType", policy);
        return mProtocol.request(7, bundle);
    }

    @Override
    public int startForceSyncGeneral(int syncFlag) {
        if (checkLimiting()) {
            return -1;
        }
        if (!AidlVersion.isSupportShortSync()) {
            LogUtil.e(TAG, "not SupportShortSync");
            return -1;
        }
        if (!mGeneralAlbumSyncLogic.isSyncTaskRunning()) {
            reportDisconnectedEvent();
            mGeneralAlbumSyncLogic.startSync(syncFlag, true);
        } else {
            LogUtil.e(TAG, "General syncTask is running");
            return -1;
        }
        return 0;
    }

    @Override
    public int startSyncShare(int syncFlag) {
        if (checkLimiting()) {
            return -1;
        }
        if (!mShareAlbumSyncLogic.isSyncTaskRunning()) {
            mShareAlbumSyncLogic.startSync(syncFlag, false);
        } else {
            LogUtil.e(TAG, "Share syncTask is running");
            return -1;
        }
        return 0;
    }

    @Override
    public int startForceSyncShare(int syncFlag) {
        if (checkLimiting()) {
            return -1;
        }
        if (!mShareAlbumSyncLogic.isSyncTaskRunning()) {
            mShareAlbumSyncLogic.startSync(syncFlag, true);
        } else {
            LogUtil.e(TAG, "Share syncTask is running");
            return -1;
        }
        return 0;
    }

    @Override
    public int startSyncSmart(int syncFlag) {
        if (checkLimiting()) {
            return -1;
        }
        if (!mSmartAlbumSyncLogic.isSyncTaskRunning()) {
            mSmartAlbumSyncLogic.startSync(syncFlag);
        } else {
            LogUtil.e(TAG, "Share syncTask is running");
            return -1;
        }
        return 0;
    }

    /**
     * Returns true while fewer than retryTime milliseconds have passed since recordTime. Example:
     * retryTime 60000 recorded at T gives true at T+30000 and false at T+60000. A zero or negative
     * value in either field disables the limit.
     */
    private boolean checkLimiting() {
        long retryTime = sdkSP.getRetryAfterTime();
        long recordTime = sdkSP.getRecordTime();
        if (retryTime > 0 && recordTime > 0) {
            long curTime = System.currentTimeMillis();
            if (curTime - recordTime < retryTime) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void endSyncGeneral() throws RemoteException {
        if (mGeneralAlbumSyncLogic.isSyncTaskRunning()) {
            mGeneralAlbumSyncLogic.endSync();
        } else {
            LogUtil.e(TAG, "general syncTask is not running");
        }
    }

    @Override
    public void endSyncShare() throws RemoteException {
        if (mShareAlbumSyncLogic.isSyncTaskRunning()) {
            mShareAlbumSyncLogic.endSync();
        } else {
            LogUtil.e(TAG, "share syncTask is not running");
        }
    }

    @Override
    public void endSyncSmart() throws RemoteException {
        if (mSmartAlbumSyncLogic.isSyncTaskRunning()) {
            mSmartAlbumSyncLogic.endSync();
        } else {
            LogUtil.e(TAG, "smart syncTask is not running");
        }
    }

    @Override
    public void clearRetryAfterRecord() throws RemoteException {
        sdkSP.setRetryAfterTime(0L);
    }

    @Override
    public int dropDownloadFileInfo() throws RemoteException {
        if (!AidlVersion.isGallerySupportDownloadFileInfo()) {
            LogUtil.w(TAG, "isSupportDownloadFileInfo aidlVersion: " + AidlVersion.getVersion());
            return -1;
        }
        return mProtocol.dropDownloadFileInfo();
    }

    @Override
    public int downloadFiles(List<FileData> downloadFileList, int taskType, int param, boolean shareFlag,
            boolean addFlag, String fileOwnerId) throws RemoteException {
        return mProtocol.downloadGeneralFiles(downloadFileList, taskType, param, shareFlag, addFlag, fileOwnerId);
    }

    @Override
    public int downloadShareFiles(List<FileData> downloadFileList, int taskType, int param,
            boolean shareFlag, boolean addFlag, String fileOwnerId) throws RemoteException {
        return mProtocol.downloadShareFiles(downloadFileList, taskType, param, shareFlag, addFlag, fileOwnerId);
    }

    @Override
    public int startDownload(List<FileData> downloadFileList) throws RemoteException {
        return mProtocol.startDownload(downloadFileList);
    }

    @Override
    public int startDownloadFile(List<FileData> fileList, boolean smallDown) throws RemoteException {
        if (!AidlVersion.isSupportForceDownload()) {
            LogUtil.w(TAG, "isSupportForceDownload aidlVersion: " + AidlVersion.getVersion());
            return -1;
        }
        return mProtocol.startDownloadFile(fileList, smallDown);
    }

    @Override
    public int cancelDownload(List<FileData> fileList) throws RemoteException {
        return mProtocol.cancelDownload(fileList);
    }

    @Override
    public int pauseDownload(List<FileData> fileList) throws RemoteException {
        return mProtocol.pauseDownload(fileList);
    }

    @Override
    public void startDownloadAll() throws RemoteException {
        mProtocol.startDownloadAll();
    }

    @Override
    public void pauseDownloadAll() throws RemoteException {
        mProtocol.pauseDownloadAll();
    }

    @Override
    public void cancelDownloadAll() throws RemoteException {
        mProtocol.cancelDownloadAll();
    }

    @Override
    public int deleteDownloadHistory(List<FileData> fileList) throws RemoteException {
        return mProtocol.deleteDownloadHistory(fileList);
    }

    @Override
    public int deleteDownloadHistoryAll(int downloadStatus) throws RemoteException {
        return mProtocol.deleteDownloadHistoryAll(downloadStatus);
    }

    @Override
    public List<FileDownloadStatus> getDownloadFileStatusLimit(int startIndex, int size, int downloadStatus)
            throws RemoteException {
        return mProtocol.getDownloadFileStatusLimit(startIndex, size, downloadStatus);
    }

    @Override
    public List<FileDownloadStatus> getDownloadFileStatus(List<FileData> fileList) throws RemoteException {
        return mProtocol.getDownloadFileStatus(fileList);
    }

    @Override
    public int getDownloadFileCount(int downloadStatus) throws RemoteException {
        return mProtocol.getDownloadFileCount(downloadStatus);
    }

    @Override
    public int destroyGeneralTasks(int threadFlag, int taskId) throws RemoteException {
        return mProtocol.destroyGeneralTasks(threadFlag, taskId);
    }

    @Override
    public int destroyShareTasks(int threadFlag, int taskId) throws RemoteException {
        return mProtocol.destroyShareTasks(threadFlag, taskId);
    }

    @Override
    public int getServerTime() throws RemoteException {
        return mProtocol.getServerTime();
    }

    @Override
    public int getSyncStrategyState() throws RemoteException {
        return mProtocol.getSyncStrategyState();
    }

    @Override
    public int updateSyncPrompt(SyncPrompt syncPrompt) throws RemoteException {
        CommonUtil.cacheSyncPrompt(mContext, syncPrompt);
        return mProtocol.updateSyncPrompt(syncPrompt);
    }

    @Override
    public int setAlbumProperties(SettingParams params) throws RemoteException {
        return mProtocol.setAlbumProperties(params);
    }

    @Override
    public int checkAccount(List<String> accountIds) throws RemoteException {
        return mProtocol.checkAccount(accountIds);
    }

    @Override
    public int createShareAlbum(ShareAlbumData shareAlbumData) throws RemoteException {
        return mProtocol.createShareAlbum(shareAlbumData);
    }

    @Override
    public int addShareReceiver(ShareAlbumData shareAlbumData, List<ShareReceiverData> receiverList)
            throws RemoteException {
        return mProtocol.addShareReceiver(shareAlbumData, receiverList);
    }

    @Override
    public int removeShareReceiver(ShareAlbumData shareAlbumData, List<ShareReceiverData> receiverList)
            throws RemoteException {
        return mProtocol.removeShareReceiver(shareAlbumData, receiverList);
    }

    @Override
    public int shareResultConfirm(String shareId, String userId, int confirmResult) throws RemoteException {
        return mProtocol.shareResultConfirm(shareId, confirmResult, userId);
    }

    @Override
    public int cancelReceivedShare(ShareAlbumData shareAlbumData) throws RemoteException {
        return mProtocol.cancelReceivedShare(shareAlbumData);
    }

    @Override
    public int createShortLink(String shareId) throws RemoteException {
        return mProtocol.createShortLink(shareId);
    }

    @Override
    public int modifyShareAlbumPrivilege(String shareId, int updateType) throws RemoteException {
        return mProtocol.updateShareAlbumPrivilege(shareId, updateType);
    }

    @Override
    public int getAvatar(List<String> accountIds) throws RemoteException {
        return mProtocol.getAvatar(accountIds);
    }

    @Override
    public int downloadAvatar(List<ShareReceiverData> receiverList) throws RemoteException {
        return mProtocol.downloadAvatar(receiverList);
    }

    @Override
    public boolean isSupportSns() throws RemoteException {
        return mProtocol.isSupportSns();
    }

    @Override
    public String[] getSnsGroupList() throws RemoteException {
        return mProtocol.getSnsGroupList();
    }

    @Override
    public List<GroupMemberInfo> getGroupMemberInfoList(String groupName) throws RemoteException {
        return mProtocol.getGroupMemberInfoList(groupName);
    }

    @Override
    public List<ShareAlbumData> getShareGroupList() throws RemoteException {
        return mProtocol.getShareGroupList();
    }

    @Override
    public int updateSaveOriginalStatus(int saveOriginal, int fileProvider, int operator) throws RemoteException {
        return mProtocol.updateSaveOriginalStatus(saveOriginal, fileProvider, operator);
    }

    @Override
    public int reLogin() throws RemoteException {
        if (!AidlVersion.isSupportStInvalidPrompt()) {
            return -1;
        }
        return mProtocol.reLogin();
    }

    @Override
    public int cancelUploadTask(String fileName) throws RemoteException {
        if (!AidlVersion.isSupportCancelUpload()) {
            LogUtil.w(TAG, "cancelUploadTask aidlVersion: " + AidlVersion.getVersion());
            return -1;
        }
        return mProtocol.cancelUploadTask(fileName);
    }

    @Override
    public int reportTagTransferStatus(String status) throws RemoteException {
        if (!AidlVersion.isSupportTagTransfer()) {
            LogUtil.w(TAG, "reportTagTransferStatus aidlVersion: " + AidlVersion.getVersion());
            return -1;
        }
        return mProtocol.reportTagTransferStatus(status);
    }

    @Override
    public int getTagTransferStatus() throws RemoteException {
        if (!AidlVersion.isSupportTagTransfer()) {
            LogUtil.w(TAG, "getTagTransferStatus aidlVersion: " + AidlVersion.getVersion());
            return -1;
        }
        return mProtocol.getTagTransferStatus();
    }

    @Override
    public boolean isSupportDownloadFileInfoVersion() throws RemoteException {
        return !AidlVersion.isGallerySupportDownloadFileInfo();
    }

    @Override
    public int request(int cmd, Bundle bundle) throws RemoteException {
        if (!AidlVersion.isSupportUniversalInterface()) {
            LogUtil.w(TAG, "request version invalid");
            return -1;
        }
        if (cmd == 100 && !AidlVersion.isSupportShareAlbumQuery()) {
            LogUtil.w(TAG, "request cmd not support: " + cmd);
            return -1;
        } else {
            return mProtocol.request(cmd, bundle);
        }
    }

    @Override
    public void register(Object key, Handler handler) {
        if ((key != null) && (handler != null)) {
            eventHandlers.put(key, handler);
            LogUtil.d(TAG, "Handler size add to: " + eventHandlers.size());
        } else {
            LogUtil.e(TAG, "register params is invalid!");
        }
    }

    @Override
    public void unregister(Object key) {
        if (key != null) {
            eventHandlers.remove(key);
            LogUtil.d(TAG, "Handler size remove to: " + eventHandlers.size());
        } else {
            LogUtil.e(TAG, "unregister params is invalid!");
        }
    }

    /**
     * Each handler receives its own Message on its own looper, but all of them share the same
     * Bundle object, so a handler that changes it affects the others.
     */
    private void broadcastEvent(int msgId, Bundle bundle) {
        for (Map.Entry<Object, Handler> entry : this.eventHandlers.entrySet()) {
            Handler handler = entry.getValue();
            Message msg = handler.obtainMessage(msgId, bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Records the disconnect time and session id so reportDisconnectedEvent can send them at the
     * next general sync start.
     */
    private void saveDisconnectedEvent(String sessionID) {
        if (sdkSP == null) {
            return;
        }
        long disconnectedTime = System.currentTimeMillis();
        sdkSP.setDisconnectedTime(disconnectedTime);
        sdkSP.setDisconnectedSessionID(sessionID);
    }

    /**
     * Does nothing if preferences are not loaded or the stored session id is empty. Otherwise it
     * sends a "stopsync" stat with the saved disconnect time and clears the disconnected session
     * id only if reporting succeeds.
     */
    private void reportDisconnectedEvent() {
        if (sdkSP == null) {
            return;
        }
        String sessionID = sdkSP.getSessionID();
        if (TextUtils.isEmpty(sessionID)) {
            return;
        }
        Stat stat = new Stat();
        stat.setSessionID(sessionID);
        stat.setDisconnectedTime(sdkSP.getDisconnectedTime());
        if (mGeneralAlbumSyncLogic.reportStat("stopsync", stat)) {
            sdkSP.setDisconnectedSessionID(null);
        }
    }

    @Override
    public UserSpace queryUserSpaceSync() throws RemoteException {
        if (!AidlVersion.isSupportQuerySpaceSync()) {
            LogUtil.w(TAG, "query space is not supported");
            return null;
        }
        return mProtocol.queryUserSpaceSync(null, 4, null, null, null);
    }

    @Override
    public int getVideoPlayUrlAsync(FileData fileInfo) throws RemoteException {
        if (!AidlVersion.isSupportQueryVideoPlayUrlSync()) {
            LogUtil.w(TAG, "getVideoPlayUrl is not supported");
            return -1;
        }
        return mProtocol.getVideoPlayUrlAsync(fileInfo);
    }

    @Override
    public int getDeviceInfoListAsync() throws RemoteException {
        if (!AidlVersion.isSupportQueryDeviceInfoList()) {
            LogUtil.w(TAG, "getDeviceInfoListAsync is not supported");
            return -1;
        }
        return mProtocol.getDeviceInfoListAsync();
    }

    @Override
    public int reportRisks(List<RiskInform> riskInformList) throws RemoteException {
        if (!AidlVersion.isSupportRiskReport()) {
            LogUtil.w(TAG, "reportRisks is not supported");
            return -2;
        }
        return mProtocol.reportRisks(riskInformList);
    }

    @Override
    public int modifyShareAlbum(ShareAlbumData shareAlbumData) throws RemoteException {
        if (!AidlVersion.isSupportRiskReport()) {
            LogUtil.w(TAG, "modifyShareAlbum is not supported");
            return -2;
        }
        return mProtocol.modifyShareAlbum(shareAlbumData);
    }

    @Override
    public boolean isSupportLowBatteryDownloadSync() {
        return AidlVersion.isSupportLowBatteryDownloadSync();
    }

    /**
     * Runs on SdkHandlerThread. It handles the bind, disconnect and state-forwarding codes here,
     * while every other result code is handled only by the registered handlers.
     */
    private class SdkHandler extends Handler {
        SdkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int msgCode = msg.what;
            Bundle bundle = (Bundle) msg.obj;
            // Every message here is expected to carry a Bundle in obj; one without is logged and
            // dropped.
            if (bundle == null) {
                LogUtil.e(TAG, "Receive bundle is null, id: " + msgCode);
                return;
            }
            // Sets this SDK's class loader on the bundle so the Parcelable value classes in it can
            // be unmarshalled when read.
            bundle.setClassLoader(CloudAlbumSdk.class.getClassLoader());
            switch (msgCode) {
                // bind service success
                case 9007:
                    LogUtil.d(TAG, "bind success");
                    try {
                        // Sends this client's AIDL version, 15, and stores the version the service
                        // returns globally, before setGalleryProperties and initReceivers read it.
                        int serviceAidlVersion = mProtocol.setAidlVersion(15);
                        LogUtil.i(TAG, "serviceAidlVersion: " + serviceAidlVersion);
                        AidlVersion.setVersion(serviceAidlVersion);
                        setGalleryProperties();
                        initReceivers();
                    } catch (Exception error) {
                        LogUtil.e(TAG, "setAidlVersion error: " + error.toString());
                    }
                    // Bind success is reported even if version negotiation threw, in which case
                    // receivers may not be registered.
                    mCloudAlbumCallback.onBindServiceResult(true);
                    break;
                // bind service failed
                case 9107:
                    mCloudAlbumCallback.onBindServiceResult(false);
                    break;
                // service disconnected
                case 9010:
                    // The general sync's session id is saved before that sync is ended, so the
                    // interrupted session can be reported on the next general sync start.
                    LogUtil.w(TAG, "service disconnected");
                    if (mGeneralAlbumSyncLogic.isSyncTaskRunning()) {
                        saveDisconnectedEvent(mGeneralAlbumSyncLogic.getSessionID());
                        mGeneralAlbumSyncLogic.endSync();
                    }

                    if (mShareAlbumSyncLogic.isSyncTaskRunning()) {
                        mShareAlbumSyncLogic.endSync();
                    }

                    if (mSmartAlbumSyncLogic.isSyncTaskRunning()) {
                        mSmartAlbumSyncLogic.endSync();
                    }

                    // The callback is told of the disconnect after all running syncs have been
                    // ended.
                    mCloudAlbumCallback.onServiceDisconnected();
                    break;
                // forward net/battery state change to the service
                case 9204:
                    LogUtil.i(TAG, "notifyServiceStateChanged");
                    try {
                        // arg1 carries the action set in notifyServiceStateChanged (3 for network,
                        // 4 for battery) and is used directly as the request command.
                        mProtocol.request(msg.arg1, bundle);
                    } catch (RemoteException e) {
                        LogUtil.e(TAG, "notifyServiceStateChanged error: " + e.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binder callback, called on a binder thread. It hands each result to SdkHandler and to every
     * registered handler, so the same msgCode is seen by both.
     */
    private class ServiceCallBack extends ICloudAlbumSdkServiceCallback.Stub {
        @Override
        public void onResult(int msgCode, Bundle bundle) throws RemoteException {
            if (bundle == null) {
                LogUtil.w(TAG, "onResult bundle is null! id: " + msgCode);
                return;
            }
            // Results arriving before init has created the handler are discarded.
            if (mHandler == null) {
                LogUtil.w(TAG, "onResult mHandler is null! id: " + msgCode);
                return;
            }
            Message msg = mHandler.obtainMessage(msgCode, bundle);
            mHandler.sendMessage(msg);
            broadcastEvent(msgCode, bundle);
        }

        @Override
        public void onApplyBatch(int msgCode, Bundle bundle) throws RemoteException {
            if (bundle == null) {
                LogUtil.w(TAG, "onApplyBatch bundle is null! id: " + msgCode);
            }
            Bundle result = ApplyBatch.putSlice(bundle);
            // A null result from putSlice, for a null bundle or while slices are still being
            // collected, ends the call without dispatching anything.
            if (result == null) {
                LogUtil.d(TAG, "Bundle is null or dealing slices...");
                return;
            }
            Message msg = mHandler.obtainMessage(msgCode, result);
            mHandler.sendMessage(msg);
            broadcastEvent(msgCode, result);
        }
    }
}
