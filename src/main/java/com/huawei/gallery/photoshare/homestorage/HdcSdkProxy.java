/*
 * Routes gallery calls to the home-storage sync SDK (IHdcSync) through one lazily built singleton
 * that works only in the main process and only while the smart-store sync switch is open. Public
 * calls get the client through getSyncSdk, which rebuilds a dropped client and returns empty until
 * the service-connected message has set the bind flag. Sync starts, power-policy updates, resets
 * and the connect and disconnect events are posted to one shared background handler thread, where
 * a sync start is retried every two seconds while the service is not yet bound. A locked counter
 * of requested original downloads decides when the next batch starts.
 */
package com.huawei.gallery.photoshare.homestorage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.ProcessInfo;
import com.android.gallery3d.dft.hdc.HdcDftUtil;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.photoloadstatus.HdcSyncControlPolicy;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadUtils;
import com.huawei.gallery.photoshare.powercontroll.DataSyncPowerManager;
import com.huawei.gallery.photoshare.utils.HdcUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.nemo.sdk.HdcSyncClient;
import com.huawei.nemo.sdk.IHdcSync;
import com.huawei.nemo.sdk.IHdcSyncCallback;
import com.huawei.nemo.sdk.vo.DownloadOption;
import com.huawei.nemo.sdk.vo.HdcFileData;
import com.huawei.nemo.sdk.vo.HdcSyncState;

import java.util.List;
import java.util.Optional;

/**
 * 功能描述: HdcSdkInterface调用代理，统一执行调用
 */
public class HdcSdkProxy {
    static final String TAG = LogTags.getHdcTag(HdcSdkProxy.class.getSimpleName());
    private static final int HDC_SDK_ERROR = -1;
    /**
     * Zero is the success code of both init() and downloadFiles; any other value from either is
     * logged and reported.
     */
    private static final int HDC_SDK_DOWNLOAD_SUCCESS = 0;

    /**
     * Bundle key carried from startSync to startSyncInternal in the message object; startSyncDelay
     * sends no bundle, so its runs read false.
     */
    private static final String KEY_FORCE_REQUIRE_SYNC = "key_force_require_sync";
    private static final Object INSTANCE_LOCK = new Object();
    private static final Object INIT_LOCK = new Object();
    /**
     * Guards mDownloadOriginalFileCount, which addDownloadFileCount and decreaseDownloadFileCount
     * both change.
     */
    private static final Object DOWNLOAD_ORIGINAL_FILE_COUNT_LOCK = new Object();

    /**
     * Null until initHdcSdk succeeds and again after resetProxy; read without the lock, so readers
     * copy it to a local before use.
     */
    private IHdcSync mHdcSyncSdk;
    /**
     * Set only by onServiceConnectedInternal and cleared only by resetProxy; a successful init()
     * does not set it, so calls fail until the connected message is handled.
     */
    private boolean isServiceBind = false;
    /**
     * Remembers a setGallerySyncSettingOff request made while unbound; onServiceConnectedInternal
     * replays it once and then clears it.
     */
    private boolean isNeedSetGallerySyncSettingOff = false;

    /**
     * Created just before the client in initHdcSdk and dropped by resetProxy, so each
     * re-initialization hands the client a fresh callback.
     */
    private IHdcSyncCallback mHdcSyncCallback;
    private static volatile HdcSdkProxy sInstance = null;

    /**
     * Message codes for mHdcSyncHandler; for MSG_START_HDC_SYNC_GENERAL arg1 is the trigger, arg2
     * the retry count and obj an optional Bundle.
     */
    private static final int MSG_START_HDC_SYNC_GENERAL = 1000;
    private static final int MSG_SET_GALLERY_SYNC_SETTING_OFF = 1001;
    private static final int MSG_RESET_PROXY = 1002;
    private static final int MSG_SERVICE_CONNECTED = 1003;
    private static final int MSG_SERVICE_DISCONNECTED = 1004;
    private static final int MSG_DATA_SYNC_POWER_CTRL = 1005;

    // max retries while waiting for the service to bind
    private static final int WAIT_SERVICE_BIND_MAX_RETRY_COUNT = 10;

    // wait sdk apk bind 2s
    private static final long WAIT_SERVICE_BIND_DELAY_TIME = 2 * 1000;
    // delay before a delayed sync start
    private static final long START_SYNC_DELAY_TIME = 20 * 1000;

    /**
     * One looper shared by all posted work; started in the static block below, before any instance
     * builds its Handler on it.
     */
    private static HandlerThread sHdcSyncTriggerThread = new HandlerThread("hdc-sync-trigger");

    /**
     * Original-size files requested but not yet reported done or failed; never left below zero.
     */
    private int mDownloadOriginalFileCount = 0;

    static {
        sHdcSyncTriggerThread.start();
    }

    /**
     * Runs each posted request on the shared thread in posting order, so posted steps never
     * overlap each other.
     */
    private Handler mHdcSyncHandler = new Handler(sHdcSyncTriggerThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                GalleryLog.error(TAG, "empty msg");
                return;
            }
            // Read for every message, but only the start-sync case uses them under these names;
            // the power-control case decodes them itself.
            int trigger = msg.arg1;
            int delayCount = msg.arg2;
            switch (msg.what) {
                case MSG_START_HDC_SYNC_GENERAL:
                    // Retry cap: startSync posts count 0 and each unbound attempt re-posts with
                    // the count one higher two seconds later, so attempts run with counts 0 to 9
                    // and the count-10 message, about 20 seconds after the first, is dropped with
                    // no sync.
                    if (delayCount < WAIT_SERVICE_BIND_MAX_RETRY_COUNT) {
                        // startSyncInternal only forwards this flag to its own retry.
                        startSyncInternal(trigger, delayCount, true, msg.obj);
                    }
                    break;
                case MSG_SET_GALLERY_SYNC_SETTING_OFF:
                    setGallerySyncSettingOff();
                    break;
                case MSG_RESET_PROXY:
                    resetProxy();
                    break;
                case MSG_SERVICE_CONNECTED:
                    onServiceConnectedInternal();
                    break;
                case MSG_SERVICE_DISCONNECTED:
                    onServiceDisconnectedInternal();
                    break;
                case MSG_DATA_SYNC_POWER_CTRL:
                    boolean isNeed = msg.arg1 == 1;
                    int controlType = msg.arg2;
                    GalleryLog.info(TAG, "update hdc power control policy, is need control:"
                            + isNeed + ", controlType:" + controlType);
                    // getInstance() returns this same singleton; without a bound client the call
                    // is a logged no-op.
                    getInstance().setPowerControlPolicy(isNeed, controlType, null);
                    break;
                default:
                    GalleryLog.error(TAG, "error msg id " + msg.what);
                    break;
            }
        }
    };

    /**
     * Tries to bind once at creation; if that is skipped or fails, later getSyncSdk calls retry
     * through checkSdkInit.
     */
    private HdcSdkProxy() {
        initHdcSdk();
    }

    /**
     * Double-checked locking; sInstance is volatile so other threads never see a partly built
     * proxy.
     */
    public static HdcSdkProxy getInstance() {
        if (sInstance == null) {
            synchronized (INSTANCE_LOCK) {
                if (sInstance == null) {
                    sInstance = new HdcSdkProxy();
                }
            }
        }
        return sInstance;
    }

    private void initHdcSdk() {
        if (!ProcessInfo.getInstance().isMainProcess()) {
            return;
        }
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            return;
        }
        // The switch was checked outside the lock; it is checked again below because it can change
        // while waiting for INIT_LOCK.
        synchronized (INIT_LOCK) {
            if (mHdcSyncSdk == null) {
                GalleryLog.info(TAG, "HdcSdk getInstance");
                // 初始化sdk之前先注册回调接口
                if (mHdcSyncCallback == null) {
                    mHdcSyncCallback = new HdcSdkCallback();
                }
                // The callback is passed at construction, which is why it must exist before this
                // call.
                mHdcSyncSdk = HdcSyncClient.getInstance(GalleryUtils.getContext(),
                        mHdcSyncCallback);
            }
            // Binding is skipped when construction gave null, when a connection is already up, or
            // when the switch was turned off meanwhile.
            if (mHdcSyncSdk == null || isServiceBind || !PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
                return;
            }
            // bind sync service
            int result = mHdcSyncSdk.init();
            // On any non-zero code the client is set to null, so the next checkSdkInit runs the
            // whole init again.
            if (result != HDC_SDK_DOWNLOAD_SUCCESS) {
                handleWrongServiceVersion(result);

                mHdcSyncSdk = null;
                String message = "initHdcSdk failed result: " + result;
                GalleryLog.error(TAG, message);
                HdcDftUtil.getInstance().reportHdcDft(907015716, message);
                return;
            }
            GalleryLog.info(TAG, "initHdcSdk success");
        }
    }

    /**
     * Called only after a failed init(): for -7 sync is turned off only when clearing the valid
     * flag returns true; a successful init never touches the flag.
     */
    private void handleWrongServiceVersion(int result) {
        // the sync service version is wrong, turn hdc sync off
        if (result == -7) {
            if (HdcUtils.setSyncServiceValid(false)) {
                HdcSyncStateUtils.handleHdcSyncOff(GalleryUtils.getContext());
            }
        } else {
            // reset sync service version to valid
            HdcUtils.setSyncServiceValid(true);
        }
    }

    // **********************************************************************************
    // **********    Sync Start stop API                               ******************
    // **********************************************************************************
    /**
     * startSyncWithPowerControl sync in main process<br>
     *
     * @param trigger sync trigger
     * @param extras  input parameter
     * @return hdc sdk result
     */
    public int startSyncWithPowerControl(int trigger, Bundle extras) {
        // Runs the SDK call on the caller's thread, unlike startSync, which goes through the
        // handler and DataSyncPowerManager.
        Optional<IHdcSync> optional = getSyncSdk();
        if (!optional.isPresent()) {
            GalleryLog.info(TAG, "startSyncWithPowerControl service is not bind");
            return HDC_SDK_ERROR;
        }
        IHdcSync syncSdk = optional.get();
        // check sync if is on running, to trigger on going and sync up progress
        HdcSyncState syncState = syncSdk.getSyncState();
        // A state of 1 is handled as a running sync: the trigger is recorded and, with step 0,
        // onSyncStart is replayed, otherwise onUploadStart, before a new start is requested.
        if (syncState != null && syncState.getState() == 1) {
            int step = syncState.getStep();
            GalleryLog.info(TAG, "startSyncWithPowerControl on running step: " + step);
            // The callback is null after resetProxy, in which case nothing is replayed.
            if (mHdcSyncCallback != null) {
                HdcSyncControlPolicy.getInstance().setSyncingTriggerType(trigger);
                if (step == 0) {
                    mHdcSyncCallback.onSyncStart();
                } else {
                    mHdcSyncCallback.onUploadStart();
                }
            }
        }
        // -101 is returned without calling the SDK when the policy says this trigger must stop;
        // any replay above has already happened.
        if (HdcSyncControlPolicy.getInstance().isNeedToStop(trigger)) {
            return -101;
        }
        // The second argument is true only for trigger 33.
        int result = syncSdk.startSync(trigger, trigger == 33, extras);
        GalleryLog.info(TAG, "startSyncWithPowerControl trigger: " + trigger
                + " result: " + result);
        return result;
    }

    /**
     * 触发同步
     *
     * @param trigger                      trigger to start sync
     * @param needCheckHiCloudSyncEnabled  logged as isForceBattery
     */
    public void startSync(int trigger, boolean needCheckHiCloudSyncEnabled) {
        // Same as the three-argument form with force-require off.
        startSync(trigger, needCheckHiCloudSyncEnabled, false);
    }

    /**
     * 触发同步
     *
     * @param trigger                     trigger to start sync
     * @param needCheckHiCloudSyncEnabled logged as isForceBattery
     * @param needIgnoreBatteryAffection  whether force require sync
     */
    public void startSync(int trigger, boolean needCheckHiCloudSyncEnabled,
            boolean needIgnoreBatteryAffection) {
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            return;
        }
        GalleryLog.info(TAG, "startSync " + PhotoShareConstants.SYNC_TRIGGER_STRING.get(trigger)
                + " isForceBattery: " + needCheckHiCloudSyncEnabled
                + " / isForceRequire: " + needIgnoreBatteryAffection);
        // Drops any queued start, including a pending retry, so only the newest trigger runs and
        // its retry count restarts at 0.
        mHdcSyncHandler.removeMessages(MSG_START_HDC_SYNC_GENERAL);
        Bundle extras = new Bundle();
        extras.putBoolean(KEY_FORCE_REQUIRE_SYNC, needIgnoreBatteryAffection);
        Message msg = mHdcSyncHandler.obtainMessage(MSG_START_HDC_SYNC_GENERAL, extras);
        msg.arg1 = trigger;
        mHdcSyncHandler.sendMessage(msg);
    }

    /**
     * 触发同步，延时执行
     *
     * @param trigger                      trigger to start sync
     * @param needCheckHiCloudSyncEnabled  unused
     */
    public void startSyncDelay(int trigger, boolean needCheckHiCloudSyncEnabled) {
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            return;
        }
        // No bundle is attached, so the delayed run reads force-require as false; a later
        // startSync or startSyncDelay replaces this queued message.
        mHdcSyncHandler.removeMessages(MSG_START_HDC_SYNC_GENERAL);
        Message msg = mHdcSyncHandler.obtainMessage(MSG_START_HDC_SYNC_GENERAL);
        msg.arg1 = trigger;
        mHdcSyncHandler.sendMessageDelayed(msg, START_SYNC_DELAY_TIME);
    }

    /**
     * 触发同步，服务未就绪时延时重试
     */
    final void startSyncInternal(int trigger, int delayCount, boolean needCheckHiCloudSyncEnabled, Object extras) {
        // Clearing HDC data is handled like an unbound service: the start is retried instead of
        // run.
        if (!getSyncSdk().isPresent() || HdcSyncStateUtils.getClearingHdcDataStatus()) {
            GalleryLog.info(TAG, "service is not bind or init failed, delay count: " + delayCount);
            startSyncDelayInternal(trigger, delayCount + 1, needCheckHiCloudSyncEnabled, extras);
            return;
        }
        // Runs before each actual start; the stored flag limits the album update to the first
        // time.
        checkMediaLibraryAlbumStateInit();
        // 从extras中读取是否强制同步
        boolean isDriveForceRequireSync = false;
        // obj is null for startSyncDelay runs and a Bundle for startSync runs.
        if (extras instanceof Bundle) {
            SafeBundle safeBundle = new SafeBundle((Bundle) extras);
            isDriveForceRequireSync = safeBundle.getBoolean(KEY_FORCE_REQUIRE_SYNC, false);
        }
        // The actual start goes through DataSyncPowerManager; its result is only logged.
        int ret = DataSyncPowerManager.getInstance().startHdcDataSync(trigger, isDriveForceRequireSync);
        GalleryLog.debug(TAG, "start sync, trigger = " + trigger + ", ret = " + ret);
    }

    private void startSyncDelayInternal(int trigger, int delayCount, boolean needCheckHiCloudSyncEnabled, Object extras) {
        // Replaces the queued start so retries never pile up; the extras are carried over so
        // force-require survives each retry.
        mHdcSyncHandler.removeMessages(MSG_START_HDC_SYNC_GENERAL);
        Message msg = mHdcSyncHandler.obtainMessage(MSG_START_HDC_SYNC_GENERAL, extras);
        msg.arg1 = trigger;
        msg.arg2 = delayCount;
        mHdcSyncHandler.sendMessageDelayed(msg, WAIT_SERVICE_BIND_DELAY_TIME);
    }

    // **********************************************************************************
    // **********    Proxy during APK process create destroy           ******************
    // **********************************************************************************
    /**
     * 停止HDC数据同步<br>
     */
    public void stopSync() {
        GalleryLog.info(TAG, "stopSync start");
        // Without a bound client the stop request is only logged.
        Optional<IHdcSync> optional = getSyncSdk();
        if (!optional.isPresent()) {
            GalleryLog.info(TAG, "stopSync service is not bind");
            return;
        }
        IHdcSync syncSdk = optional.get();
        int stopSync = syncSdk.stopSync();
        GalleryLog.info(TAG, "stop sync return: " + stopSync);
    }

    /**
     * HdcSyncSdkProxy重置，能配合checkSdkInit方法重新初始化<br>
     */
    public void resetProxy() {
        GalleryLog.info(TAG, "resetProxy start");
        // Holds INIT_LOCK so it cannot interleave with initHdcSdk; the cleared bind flag makes
        // getSyncSdk return empty until the next connected message, and the null client lets
        // checkSdkInit rebuild it.
        synchronized (INIT_LOCK) {
            if (mHdcSyncSdk != null) {
                mHdcSyncSdk.release();
            }
            isServiceBind = false;
            mHdcSyncSdk = null;
            mHdcSyncCallback = null;
        }
    }

    public void resetProxyAsync() {
        GalleryLog.info(TAG, "resetProxyAsync start");
        // Posting runs the reset after any already queued sync or connection work on the handler
        // thread.
        Message msg = mHdcSyncHandler.obtainMessage(MSG_RESET_PROXY);
        mHdcSyncHandler.sendMessage(msg);
    }

    // **********************************************************************************
    // **********    Photo download/cancel API                         ******************
    // **********************************************************************************

    /**
     * 下载文件<br>
     *
     * @param files  HdcFileData列表
     * @param option 下载配置信息,用于指定下载的photo类型
     * @return sdk结果码，列表为空时返回0，服务未绑定时返回-1
     */
    public int downloadFiles(List<HdcFileData> files, DownloadOption option) {
        // An empty list or null option counts as success without touching the SDK.
        if (ListUtil.isEmpty(files) || option == null) {
            GalleryLog.info(TAG, "downloadFiles with empty files");
            return HDC_SDK_DOWNLOAD_SUCCESS;
        }
        // 更新待下载文件的下载路径
        HdcSdkProxyHelper.updateDownloadPath(files, option.getPhotoType());
        // Paths were rewritten before this check, so they stay updated even when -1 is returned.
        Optional<IHdcSync> optional = getSyncSdk();
        if (!optional.isPresent()) {
            GalleryLog.info(TAG, "downloadFiles service is not bind");
            return HDC_SDK_ERROR;
        }
        IHdcSync syncSdk = optional.get();
        // Starts at 1 so that an IllegalStateException from the SDK leaves a non-zero result,
        // which is then reported and returned.
        int result = 1;
        try {
            for (HdcFileData file : files) {
                GalleryLog.info(TAG, String.format("downloading uid->%s type->%s", file.getUniqueId(),
                        option.getPhotoType()));
            }
            result = syncSdk.downloadFiles(files, option);
            GalleryLog.info(TAG, "downloadFiles count: " + files.size() + " result: " + result);
        } catch (IllegalStateException e) {
            GalleryLog.error(TAG, "IllegalStateException" + e);
        }
        // 下载原图时累加原图下载计数
        if (option.getPhotoType() == 0) {
            // Counted whenever the photo type is 0, whatever the SDK result: three original files
            // whose call threw still raise the count by 3.
            addDownloadFileCount(files.size());
            // 上报原图下载
            ReportToBigDataUtils.reportDownloadFile(true);
        }
        if (result != HDC_SDK_DOWNLOAD_SUCCESS) {
            HdcDftUtil.getInstance().reportHdcDft(907015721, "hdcSyncSdk error=" + result);
        }
        return result;
    }

    /**
     * 取消HDC文件下载<br>
     *
     * @param files HdcFileData列表
     * @param type  下载的文件类型：缩略图或者原图
     * @return sdk结果码，列表为空时返回0，服务未绑定时返回-1
     */
    public int cancelDownload(List<HdcFileData> files, int type) {
        // Returns 0 without the SDK; unlike downloadFiles there is no option check and no path
        // update.
        if (ListUtil.isEmpty(files)) {
            GalleryLog.info(TAG, "cancelDownload with empty files, type: " + type);
            return 0;
        }
        Optional<IHdcSync> optional = getSyncSdk();
        if (!optional.isPresent()) {
            GalleryLog.info(TAG, "cancelDownload service is not bind");
            return HDC_SDK_ERROR;
        }
        IHdcSync syncSdk = optional.get();
        int result = syncSdk.cancelDownload(files, type);
        GalleryLog.info(TAG, "cancelDownload count: " + files.size() + " result: " + result);
        return result;
    }

    // **********************************************************************************
    // **********    Internal API as Getter/Setter                     ******************
    // **********************************************************************************
    /**
     * 获取HDC数据同步状态
     */
    public Optional<HdcSyncState> getSyncState() {
        Optional<IHdcSync> optional = getSyncSdk();
        // Empty both when unbound and when the SDK returns a null state.
        if (!optional.isPresent()) {
            GalleryLog.info(TAG, "getSyncState service is not bind");
            return Optional.empty();
        }
        IHdcSync syncSdk = optional.get();
        return Optional.ofNullable(syncSdk.getSyncState());
    }

    public void onServiceConnected() {
        // Only posts; the bind flag changes on the handler thread, in order with queued sync
        // starts.
        Message msg = mHdcSyncHandler.obtainMessage(MSG_SERVICE_CONNECTED);
        mHdcSyncHandler.sendMessage(msg);
    }

    final void onServiceConnectedInternal() {
        // Set first because setGallerySyncSettingOff below goes through getSyncSdk, which returns
        // empty while the flag is false.
        isServiceBind = true;
        GalleryLog.info(TAG, "HdcSyncSdk service connected");
        // 绑定前未能关闭同步设置时，连接后补做
        if (isNeedSetGallerySyncSettingOff) {
            GalleryLog.info(TAG, "need set Gallery Sync Setting Off");
            setGallerySyncSettingOff();
            isNeedSetGallerySyncSettingOff = false;
        }
        // Local copy because resetProxy on another thread may null the field at any time.
        IHdcSync syncSdk = mHdcSyncSdk;
        // Here the bind flag stays true, but getSyncSdk still returns empty because it also checks
        // the client.
        if (syncSdk == null) {
            GalleryLog.error(TAG, "get null sHdcSyncSdk");
            return;
        }
        HdcSyncState hdcSyncState = syncSdk.getSyncState();
        if (hdcSyncState == null) {
            GalleryLog.error(TAG, "get null hdcSyncState");
            return;
        }
        // Caching the state, initializing the device id and resuming media downloads happen only
        // when the service reports a state.
        HdcSyncStateUtils.updateUpdatedTime(hdcSyncState.getLastSyncTime());
        HdcSyncStateUtils.setSyncState(hdcSyncState);
        HdcSdkProxyHelper.initHdcDeviceId();
        CloudMediaDownloadUtils.reDownloadMedia(false);
    }

    public void onServiceDisconnected() {
        Message msg = mHdcSyncHandler.obtainMessage(MSG_SERVICE_DISCONNECTED);
        mHdcSyncHandler.sendMessage(msg);
    }

    final void onServiceDisconnectedInternal() {
        GalleryLog.info(TAG, "HdcSyncSdk service disconnected");
        // 断开后重置sdk，下次使用时重新初始化
        resetProxy();
        // 重置同步状态
        HdcSyncStateUtils.resetSyncState();
        // 更新自动暂停的下载任务
        CloudMediaDownloadUtils.updateFilesForAutoPause(false);
    }

    /**
     * 异步设置关闭图库同步<br>
     */
    public void setGallerySyncSettingOffAsync() {
        GalleryLog.info(TAG, "setGallerySyncSettingOffAsync start");
        Message msg = mHdcSyncHandler.obtainMessage(MSG_SET_GALLERY_SYNC_SETTING_OFF);
        mHdcSyncHandler.sendMessage(msg);
    }

    /**
     * 设置关闭图库同步，服务未绑定时记录，待连接后执行<br>
     *
     * @return true if disable OK
     */
    final boolean setGallerySyncSettingOff() {
        GalleryLog.info(TAG, "setGallerySyncSettingOff start");
        // Returns false and remembers the request when no bound client exists; otherwise returns
        // the SDK result.
        Optional<IHdcSync> optional = getSyncSdk();
        if (!optional.isPresent()) {
            GalleryLog.info(TAG, "setGallerySyncSettingOffInternal service is not bind");
            isNeedSetGallerySyncSettingOff = true;
            return false;
        }
        IHdcSync syncSdk = optional.get();
        return syncSdk.setGallerySyncSettingOff();
    }

    /**
     * setPowerControlPolicy<br>
     */
    public void setPowerControlPolicy(boolean isNeedControl, int controlMode, Bundle bundle) {
        Optional<IHdcSync> optional = getSyncSdk();
        // Dropped, not deferred, when unbound; nothing replays it on connection.
        if (!optional.isPresent()) {
            GalleryLog.info(TAG, "setPowerControlPolicy service is not bind");
            return;
        }
        IHdcSync syncSdk = optional.get();
        syncSdk.setPowerControlPolicy(isNeedControl, controlMode, bundle);
    }

    /**
     * 从远程服务获取HDC设备号<br>
     */
    public Optional<String> getHdcDeviceIdFromRemote() {
        Optional<IHdcSync> optional = getSyncSdk();
        if (!optional.isPresent()) {
            GalleryLog.info(TAG, "getHdcDeviceIdFromRemote service is not bind");
            return Optional.empty();
        }
        IHdcSync syncSdk = optional.get();
        return Optional.ofNullable(syncSdk.getHdcDeviceId());
    }

    /**
     * 获取HDC数据同步耗电<br>
     */
    public Optional<Bundle> getUsedPower() {
        Optional<IHdcSync> optional = getSyncSdk();
        if (!optional.isPresent()) {
            GalleryLog.info(TAG, "getUsedPower service is not bind");
            return Optional.empty();
        }
        IHdcSync syncSdk = optional.get();
        return Optional.ofNullable(syncSdk.getUsedPower());
    }

    private void checkSdkInit() {
        // Only re-initializes when the client is gone; a live but unbound client is left waiting
        // for its connected message.
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen() && mHdcSyncSdk == null) {
            initHdcSdk();
        }
    }

    private Optional<IHdcSync> getSyncSdk() {
        // The application object is asked only when ProcessInfo says this is not the main process.
        if (!ProcessInfo.getInstance().isMainProcess() && !checkIsMainProcessAgain()) {
            return Optional.empty();
        }
        // 如果Sdk未初始化，可再次初始化
        checkSdkInit();

        // The client can exist before binding, since init() returns before the connected message
        // arrives.
        if (!isServiceBind) {
            GalleryLog.info(TAG, "getSyncSdk failed not bind");
            return Optional.empty();
        }

        IHdcSync syncSdk = mHdcSyncSdk;
        if (syncSdk == null) {
            GalleryLog.info(TAG, "getSyncSdk failed no sdk");
            return Optional.empty();
        }
        return Optional.ofNullable(syncSdk);
    }

    private boolean checkIsMainProcessAgain() {
        Context context = GalleryUtils.getContext();
        // Any other context type counts as not the main process.
        if (context instanceof GalleryApp) {
            return ((GalleryApp) context).isMainProcess();
        }

        return false;
    }

    private void checkMediaLibraryAlbumStateInit() {
        // After the first run the flag is stored true, so later calls skip the album upload-state
        // update.
        boolean hasSyncAlbumToMediaLibrary = SharePreferenceUtils.getBoolean(GalleryUtils.getContext(),
                "has_sync_album_to_media_library_key", false);
        if (!hasSyncAlbumToMediaLibrary) {
            HdcUtils.updateHdcAlbumUploadState();
            SharePreferenceUtils.putBoolean(GalleryUtils.getContext(),
                    "has_sync_album_to_media_library_key", true);
        }
    }

    /**
     * 下载原图的总数增加
     *
     * @param size 需要增加的原图总数
     */
    public void addDownloadFileCount(int size) {
        synchronized (DOWNLOAD_ORIGINAL_FILE_COUNT_LOCK) {
            mDownloadOriginalFileCount += size;
        }
    }

    /**
     * 下载原图的总数，收到原图下载回调后减1
     *
     * @param startNextBatch 判断是否启动下一次下载原图的过程
     */
    public void decreaseDownloadFileCount(boolean startNextBatch) {
        // 是否需要启动下一次下载
        boolean isNeedStartNextBatchDownload = false;
        // Example: with 100 outstanding, one callback leaves 99 and starts the next batch;
        // callbacks from 98 down to 1 do not; the one reaching 0 does; a further callback at 0
        // gives -1, which is raised back to 0 and starts nothing.
        synchronized (DOWNLOAD_ORIGINAL_FILE_COUNT_LOCK) {
            // 收到原图下载完成或者失败的情况，原图总数减少
            mDownloadOriginalFileCount--;
            // 下载原图的总数减少为0或99时，启动下一批原图的下载过程
            if (mDownloadOriginalFileCount == 0 || mDownloadOriginalFileCount == 99) {
                isNeedStartNextBatchDownload = true;
            }
            if (mDownloadOriginalFileCount < 0) {
                mDownloadOriginalFileCount = 0;
            }
        }
        // 仅在调用方允许时启动下一批下载
        if (startNextBatch && isNeedStartNextBatchDownload) {
            GalleryLog.info(TAG, "decreaseDownloadFileCount start download next batch");
            HdcSdkCallbackUtils.onDownloadOriginalComplete();
        }
    }

    /**
     * 更新数据同步电源控制策略异步操作
     * @param isNeedControl 是否需要电源控制
     */
    public void updatePowerControlPolicy(boolean isNeedControl){
        // 清除其他消息，仅仅执行一次
        mHdcSyncHandler.removeMessages(MSG_DATA_SYNC_POWER_CTRL);

        // 用户忽略耗电时控制类型为2，否则为1
        int controlType = DataSyncPowerManager.getInstance().isUserIgnorePower() ?
                2 : 1;
        // Only the newest request survives because pending ones were removed above; the handler
        // turns arg1 back into a boolean with arg1 == 1 and passes no bundle.
        Message msg = mHdcSyncHandler.obtainMessage(MSG_DATA_SYNC_POWER_CTRL);
        msg.arg1 = isNeedControl ?1:0;
        msg.arg2 = controlType;
        mHdcSyncHandler.sendMessage(msg);
    }
}
