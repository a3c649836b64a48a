/*
 * Wraps the cloud album SDK in static helpers for the gallery's main process: sync control, file
 * and share downloads, share-album management, device info and face-tag transfer status.
 * initCloudAlbumSdk creates the SDK once, under the OBJECT lock, and asks it to init.
 * getCloudAlbumSdk hands the SDK out only after setBindServiceResult(true) has set sIsServiceBind,
 * so wrappers called before binding fall back to -1, 1, false or empty lists without any remote
 * call. Once binding succeeds, setBindServiceResult pushes capabilities, storage settings and sync
 * state into the rest of the gallery, then notifies callbacks and listeners. Shared state includes
 * the SDK instance, the bind flag, a cached share-group list and cached tag-transfer statuses.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.app.GalleryAppImpl;
import com.android.gallery3d.app.ProcessInfo;
import com.android.gallery3d.dft.CloudDftUtil;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.android.hicloud.album.sdk.ICloudAlbumSdk;
import com.huawei.android.hicloud.album.sdk.ICloudAlbumSdkCallback;
import com.huawei.android.hicloud.album.sdk.logic.CloudAlbumSdk;
import com.huawei.android.hicloud.album.service.vo.AidlVersion;
import com.huawei.android.hicloud.album.service.vo.FileData;
import com.huawei.android.hicloud.album.service.vo.FileDownloadStatus;
import com.huawei.android.hicloud.album.service.vo.GroupMemberInfo;
import com.huawei.android.hicloud.album.service.vo.RiskInform;
import com.huawei.android.hicloud.album.service.vo.SettingParams;
import com.huawei.android.hicloud.album.service.vo.ShareAlbumData;
import com.huawei.android.hicloud.album.service.vo.ShareReceiverData;
import com.huawei.android.hicloud.album.service.vo.SyncPrompt;
import com.huawei.android.hicloud.album.service.vo.UserSpace;
import com.huawei.gallery.media.GalleryDownloadMedia;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkHelper;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadHelp;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadUtils;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.photoshare.powercontroll.DataSyncPowerManager;
import com.huawei.gallery.photoshare.utils.DownloadUtils;
import com.huawei.gallery.photoshare.utils.PhotoAlbumUploadHelper;
import com.huawei.gallery.photoshare.utils.PhotoShareStatusBar;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.photoshare.utils.PrintInfoUtils;
import com.huawei.gallery.servicemanager.CloudManager;
import com.huawei.gallery.storage.GalleryStorage;
import com.huawei.gallery.storage.GalleryStorageManager;
import com.huawei.gallery.util.commonutils.ListUtil;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.WeakHashMap;

public class CloudAlbumSdkHelper {
    /**
     * Public status values. The tag-transfer code below compares against the literal 1, which is
     * the same value as ALREADY_REPORT.
     */
    public static final int ALREADY_NOT_REPORT = 2;
    public static final int ALREADY_REPORT = 1;
    private static final String CLOUD_TAG = "CloudAlbumSdkHelper";
    /**
     * Same value as the literal 2 that initCloudAlbumSdk passes to CloudAlbumSdk.getInstance.
     */
    private static final int GALLERY_VERSION = 2;
    private static final int GLOBAL_SETTING = 8;
    /**
     * Same value as the -1 that the wrappers and the cached tag statuses use to mean "unknown" or
     * "SDK unavailable".
     */
    private static final int INVALID_VALUE = -1;
    private static final String KEY_CLASSIFY_DATA_DOWNLOADED = "key_classify_data_downloaded";
    /**
     * Timeout in milliseconds for Thread.join in getShareGroupList. Once it expires, the caller
     * gets whatever list is cached at that moment.
     */
    public static final int MAX_WAIT_TIME = 250;
    /**
     * Bundle key and value that setCloudControlType sends through request(8, ...) when the
     * platform check isQcomPlatform passes.
     */
    private static final String POWER_TYPE = "powerType";
    private static final int POWER_TYPE_QCOM = 1;
    private static final String TAG = LogTags.getCloudTag(CLOUD_TAG);
    /**
     * LOG and DOWNLOAD_LOG are built from the same tag, so they write to the same log stream.
     * LOG_FACE uses the face tag and carries only the tag-transfer messages.
     */
    private static final MyPrinter LOG_FACE = new MyPrinter(LogTags.getCloudFaceTag(CLOUD_TAG));
    private static final MyPrinter LOG = new MyPrinter(TAG);
    private static final MyPrinter DOWNLOAD_LOG = new MyPrinter(LogTags.getCloudTag(CLOUD_TAG));
    /**
     * The last share-list fetch thread. getShareGroupList reuses it while it is still running, so
     * callers that overlap wait on one remote fetch instead of starting several.
     */
    private static CustomThread sThread;
    /**
     * Created lazily and handed to the SDK when the SDK is created. resetCloudBindService nulls
     * it, so the next SDK instance gets a fresh callback.
     */
    private static ICloudAlbumSdkCallback sCloudAlbumSdkCallback = null;
    /**
     * Written only under OBJECT. It stays null outside the main process, because initCloudAlbumSdk
     * creates it only in the main process.
     */
    private static ICloudAlbumSdk sCloudAlbumSdk = null;
    /**
     * Set by setBindServiceResult and cleared by resetCloudBindService. While it is false,
     * getCloudAlbumSdk returns empty even when the SDK object exists.
     */
    private static boolean sIsServiceBind = false;
    /**
     * Guards creation and reset of sCloudAlbumSdk and every read or write of SHARE_ALBUM_DATA.
     */
    private static final Object OBJECT = new Object();
    /**
     * Cache of the last share-group list. CustomThread replaces its contents as a whole, and
     * readers take a copy under OBJECT.
     */
    private static final List<ShareAlbumData> SHARE_ALBUM_DATA = new ArrayList<>();
    /**
     * Listeners are held as weak keys, so one with no other strong reference drops out without
     * being unregistered. The values are always null.
     */
    private static final WeakHashMap<CloudServiceOnBindListener, Object> SERVICE_BIND_LISTENERS =
            new WeakHashMap<>();
    /**
     * Cached tag-transfer statuses, where -1 means not yet known and 1 means transferred. The
     * cloud value comes from the SDK; the local value mirrors a shared preference.
     */
    private static int sCloudTagTransferStatus = -1;
    private static int sLocalTagTransferStatus = -1;
    /**
     * Set when getDeviceInfo(true) could not reach the SDK. setBindServiceResult(true) then
     * retries once and clears it.
     */
    private static boolean sIsNeedRetryGetDeviceInfo = false;
    /**
     * Guarded by the class monitor, because every method that touches it is static synchronized.
     */
    private static ArrayList<CloudSdkHelperCallback> sCallbacks = new ArrayList<>();

    /**
     * Receives bind results and sync-strategy updates. Registering replays any state that is
     * already current, so a late subscriber does not miss an earlier bind.
     */
    public interface CloudSdkHelperCallback {
        void onReceiveServiceBindResult(boolean isBind);

        void onUpdateSyncStrategyState();
    }

    /**
     * Runs under the class lock, so the replayed calls happen while the lock is held. A bind
     * result is replayed only if the service is already bound. An update is replayed only if bit
     * 32 of the strategy state is clear: for example, 33 has it set and triggers nothing, while 1
     * triggers an update. Adding the same callback twice stores it twice, so it is then notified
     * twice.
     */
    public static synchronized void registerCloudSdkHelperCallback(CloudSdkHelperCallback callback) {
        if (callback == null) {
            return;
        }
        sCallbacks.add(callback);
        if (sIsServiceBind) {
            callback.onReceiveServiceBindResult(true);
        }
        if ((CloudSyncState.getSyncStrategyState() & 32) == 0) {
            callback.onUpdateSyncStrategyState();
        }
    }

    /**
     * ArrayList.remove drops only one occurrence, and does nothing if the callback is absent.
     */
    public static synchronized void unRegisterCloudSdkHelperCallback(CloudSdkHelperCallback callback) {
        sCallbacks.remove(callback);
    }

    /**
     * Returns empty outside the main process. In the main process it first calls
     * initCloudAlbumSdk, which may create the SDK and ask it to init. Before binding, the call
     * therefore starts initialisation but still returns empty. Only after
     * setBindServiceResult(true) do callers get the instance.
     */
    public static Optional<ICloudAlbumSdk> getCloudAlbumSdk() {
        if (!ProcessInfo.getInstance().isMainProcess()) {
            return Optional.empty();
        }
        if (!sIsServiceBind) {
            LOG.e("Cloud album service not bind");
        }
        ICloudAlbumSdk cloudAlbumSdk = initCloudAlbumSdk();
        if (cloudAlbumSdk == null || !sIsServiceBind) {
            return Optional.empty();
        }
        return Optional.ofNullable(cloudAlbumSdk);
    }

    public static ICloudAlbumSdk initCloudAlbumSdk() {
        return initCloudAlbumSdk(false);
    }

    /**
     * With isNeedAllowOptin true, init needs only a cloud login; otherwise it also needs the cloud
     * album switched on. Outside the main process the field is returned without creating anything.
     */
    public static ICloudAlbumSdk initCloudAlbumSdk(boolean isNeedAllowOptin) {
        if (!ProcessInfo.getInstance().isMainProcess()) {
            return sCloudAlbumSdk;
        }
        synchronized (OBJECT) {
            // The OBJECT lock makes the SDK get created only once, even when several threads call
            // this before any instance exists.
            if (sCloudAlbumSdk == null) {
                LOG.i("CloudAlbumSdk getInstance");
                sCloudAlbumSdk = CloudAlbumSdk.getInstance(GalleryUtils.getContext(),
                        getCloudAlbumSdkCallback(), 2);
            }
            boolean canInit = isNeedAllowOptin ? PhotoShareUtils.isHiCloudLogin()
                    : CloudStateUtils.isLoginAndCloudAlbumOpen();
            // Equivalent to: the SDK exists, the service is not yet bound, and the login condition
            // holds. Each call made while still unbound repeats init().
            if (!(sCloudAlbumSdk == null || sIsServiceBind || !canInit)) {
                LOG.i("init.");
                sCloudAlbumSdk.init();
            }
            return sCloudAlbumSdk;
        }
    }

    /**
     * Does nothing unless the service is bound. After undoInit, resetCloudBindService drops the
     * instance, so the next initCloudAlbumSdk builds a new one. Callbacks are not told about the
     * unbind here.
     */
    public static void unDoInit() {
        synchronized (OBJECT) {
            if (!sIsServiceBind) {
                return;
            }
            if (sCloudAlbumSdk != null) {
                LOG.i("CloudAlbumSdk unDoInit");
                sCloudAlbumSdk.undoInit();
            }
            resetCloudBindService();
        }
    }

    private static synchronized void onReceiveServiceBindResult(boolean isBind) {
        if (!ListUtil.isEmpty(sCallbacks)) {
            // The loop runs on a copy, because a callback may re-enter register or unregister
            // under the same reentrant lock and change sCallbacks during the loop.
            List<CloudSdkHelperCallback> copyCallbacks = ListUtil.copyOf(sCallbacks);
            for (int i = 0; i < copyCallbacks.size(); i++) {
                copyCallbacks.get(i).onReceiveServiceBindResult(isBind);
            }
        }
    }

    private static synchronized void onUpdateSyncStrategyState() {
        if (!ListUtil.isEmpty(sCallbacks)) {
            // Iterates a copy for the same reason as the bind-result notification.
            List<CloudSdkHelperCallback> copyCallbacks = ListUtil.copyOf(sCallbacks);
            for (int i = 0; i < copyCallbacks.size(); i++) {
                copyCallbacks.get(i).onUpdateSyncStrategyState();
            }
        }
    }

    /**
     * Reads the capability checks from AidlVersion and stores each result in PhotoShareUtils. The
     * cloud sync flag becomes 0 when memory optimisation is supported and 65536 otherwise.
     */
    private static void setPhotoShareUtilsValue() {
        CloudSyncState.setCloudSyncFlag(AidlVersion.isSupportMemoryOptimize() ? 0 : 65536);
        boolean isCloudSupportCopy = AidlVersion.isSupportCopy();
        LOG.i("service bind, cloud support " + isCloudSupportCopy);
        PhotoShareUtils.updateCloudCopySupport(isCloudSupportCopy);
        boolean isCloudSupportStInvalidPrompt = AidlVersion.isSupportStInvalidPrompt();
        LOG.i("service bind, cloud support St invalid " + isCloudSupportStInvalidPrompt);
        PhotoShareUtils.updateServiceTokenInvalidSupport(isCloudSupportStInvalidPrompt);
        boolean isCloudSupportVideoPlay = AidlVersion.isSupportQueryVideoPlayUrlSync();
        LOG.i("service bind, cloud support cloud video play invalid " + isCloudSupportVideoPlay);
        PhotoShareUtils.updateCloudVideoPlaySupport(isCloudSupportVideoPlay);
        boolean isSupportMemory = AidlVersion.isSupportMemoryOptimize();
        LOG.i("service bind, cloud support MemoryOptimize " + isSupportMemory);
        PhotoShareUtils.updateMemoryOptimizeSupport(isSupportMemory);
    }

    /**
     * Records the flag and notifies callbacks before anything else, so callbacks see
     * isServiceBind() matching the value they receive. With false, only these first steps run: the
     * SDK instance is kept, and the tag status query below gets no SDK, so it leaves the cached
     * value unchanged.
     */
    public static void setBindServiceResult(boolean flag) {
        sIsServiceBind = flag;
        onReceiveServiceBindResult(flag);
        // The tag-transfer status is refreshed only when the login check returns 1. It is a no-op
        // if a status is already cached.
        if (CloudStateUtils.isHiCloudLogin(true) == 1) {
            getCloudTagTransferStatus();
        }
        CloudStateUtils.isCloudAlbumOpen(true);
        // The steps below run in order and rely on the SDK now being reachable. Capabilities and
        // storage settings are pushed before the bind dispatch and the re-download, sync state is
        // read after that, and plain listeners are notified last.
        if (flag) {
            setPhotoShareUtilsValue();
            // When the cloud side cannot sync over mobile data, the local mobile-data-sync
            // preference is forced to false, so the setting cannot stay on.
            if (!CloudStateUtils.queryIsSupportMobileDataSync()) {
                LOG.infoToDfs(TAG, "put KEY_MOBILE_DATA_SYNC false in setBindServiceResult");
                SharePreferenceUtils.putBoolean(null, "key-mobile-data-sync", false);
            }
            CloudMediaDownloadHelp.getInstance().isSupportDownloadFileInfoVersion();
            // transferData is called here even when it returns true. Its result is inverted, and
            // only a false result leads to reDownloadMedia(true) further down, after settings and
            // sync state have been loaded.
            boolean isBackup = !DownLoadContext.getInstance().transferData();
            CloudSyncSdkHelper.isSyncSwitchOnAndVersionMatch(true);
            CloudSyncErrorManager.getInstance().loadFailedListFromPreference();
            setSdkSettingsProp();
            PhotoShareUtils.updateNotify();
            CloudCallbackDispatcher.getInstance().dispatchOnServiceBind();
            PhotoAlbumUploadHelper.getInstance().loadSyncState();
            if (isBackup) {
                CloudMediaDownloadUtils.reDownloadMedia(true);
            }
            retryUpdateCloudSyncState();
            // Fetches the strategy from the now-bound SDK, stores it in CloudSyncState, then tells
            // every callback. A fetch failure stores -1.
            CloudSyncState.updateSyncStrategyState(getSyncStrategyState());
            onUpdateSyncStrategyState();
            setCloudControlType();
            // Retries a device-info request that failed earlier for lack of binding. It passes
            // false so the retry cannot arm itself again, then clears the flag.
            if (sIsNeedRetryGetDeviceInfo) {
                getDeviceInfo(false);
                sIsNeedRetryGetDeviceInfo = false;
            }
            notifyBindCloudService();
        }
    }

    /**
     * Sends request key 8 with powerType 1 only when isQcomPlatform is true. On other platforms
     * nothing is sent.
     */
    private static void setCloudControlType() {
        SystemPropertiesManager productManager = SystemPropertiesManager.getInstance();
        if (productManager.isQcomPlatform()) {
            Bundle bundle = new Bundle();
            bundle.putInt(POWER_TYPE, 1);
            request(8, bundle);
        }
    }

    /**
     * Looks up the CloudManager component through the application context. If the context is not a
     * GalleryApp, or no CloudManager component is present, nothing happens.
     */
    private static void retryUpdateCloudSyncState() {
        Optional optional = Optional.empty();
        if (PhotoShareUtils.getAppContext() instanceof GalleryApp) {
            optional = ((GalleryApp) PhotoShareUtils.getAppContext())
                    .getAppComponent(CloudManager.class);
        }
        CloudManager cloudManager = null;
        if (optional.isPresent() && optional.get() instanceof CloudManager) {
            cloudManager = (CloudManager) optional.get();
        }
        if (cloudManager != null) {
            cloudManager.retryUpdateCloudSyncPrompt();
        }
    }

    /**
     * Listeners are copied under the map's lock and called outside it, so a listener may register
     * or unregister during notification without blocking or breaking iteration. The map is only
     * read while its lock is held.
     */
    private static void notifyBindCloudService() {
        final HashSet set;
        synchronized (SERVICE_BIND_LISTENERS) {
            set = new HashSet(SERVICE_BIND_LISTENERS.keySet());
        }
        Iterator it = set.iterator();
        while (it.hasNext()) {
            CloudServiceOnBindListener serviceOnBindListener = (CloudServiceOnBindListener) it
                    .next();
            // WeakHashMap accepts a null key, so registering null would put null in the copy; this
            // check skips it.
            if (serviceOnBindListener != null) {
                serviceOnBindListener.onBindCloudService();
            }
        }
    }

    /**
     * Registering is idempotent. The caller must keep its own strong reference to the listener,
     * because the weak map can drop it at any time otherwise.
     */
    public static void registerServiceBindListener(CloudServiceOnBindListener listener) {
        synchronized (SERVICE_BIND_LISTENERS) {
            if (SERVICE_BIND_LISTENERS.containsKey(listener)) {
                return;
            }
            SERVICE_BIND_LISTENERS.put(listener, null);
        }
    }

    public static void unRegisterServiceBindListener(CloudServiceOnBindListener listener) {
        synchronized (SERVICE_BIND_LISTENERS) {
            if (!SERVICE_BIND_LISTENERS.containsKey(listener)) {
                return;
            }
            SERVICE_BIND_LISTENERS.remove(listener);
        }
    }

    public static boolean isServiceBind() {
        return sIsServiceBind;
    }

    /**
     * Not locked itself. In this class its only caller is initCloudAlbumSdk, inside the OBJECT
     * lock.
     */
    private static ICloudAlbumSdkCallback getCloudAlbumSdkCallback() {
        if (sCloudAlbumSdkCallback == null) {
            sCloudAlbumSdkCallback = new CloudAlbumSdkCallback();
        }
        return sCloudAlbumSdkCallback;
    }

    /**
     * Clears the bind flag before dropping the instance, so a concurrent getCloudAlbumSdk returns
     * empty instead of handing out an instance that is being discarded. It neither calls undoInit
     * nor notifies callbacks.
     */
    public static void resetCloudBindService() {
        sIsServiceBind = false;
        synchronized (OBJECT) {
            sCloudAlbumSdk = null;
        }
        sCloudAlbumSdkCallback = null;
    }

    /**
     * Returns -1 when CloudSyncBlocker blocks sync. Otherwise the decision and its return code
     * belong to DataSyncPowerManager; this method does not reach the SDK directly.
     */
    public static int startSyncGeneral(int hint) {
        LOG.i("-- startSyncGeneral --");
        if (CloudSyncBlocker.getInstance().isBlockCloudSync()) {
            return -1;
        }
        return DataSyncPowerManager.getInstance().startCloudDataSync(hint);
    }

    /**
     * No blocker check here. A -2 from the power-controlled call falls back to the plain
     * startSyncGeneral with the same hint, and any other code is returned as is: -2 leads to a
     * second call, 0 is returned directly. The start time is recorded only once the SDK is
     * available.
     */
    public static int startSyncGeneralWithPowerControl(int hint, Bundle powerBundle) {
        int retStartSync;
        ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
        if (cloudAlbumSdk == null) {
            return -1;
        }
        CloudAlbumSdkCallbackUtils.setStartSyncTime();
        int result = cloudAlbumSdk.startSyncGeneralWithPowerControl(hint, powerBundle);
        if (result == -2) {
            retStartSync = cloudAlbumSdk.startSyncGeneral(hint);
        } else {
            retStartSync = result;
        }
        return retStartSync;
    }

    /**
     * Checks the blocker like startSyncGeneral, but goes straight to the SDK's force variant. The
     * start time is recorded only when the SDK is reachable.
     */
    public static int startForceSyncGeneral(int hint) {
        LOG.i("-- startForceSyncGeneral --");
        if (CloudSyncBlocker.getInstance().isBlockCloudSync()) {
            return -1;
        }
        ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
        if (cloudAlbumSdk == null) {
            return -1;
        }
        CloudAlbumSdkCallbackUtils.setStartSyncTime();
        return cloudAlbumSdk.startForceSyncGeneral(hint);
    }

    /**
     * Both fallback paths return a new empty UserSpace rather than null.
     */
    public static UserSpace queryUserSpaceSync() {
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return new UserSpace();
            }
            return cloudAlbumSdk.queryUserSpaceSync();
        } catch (RemoteException e) {
            LOG.e("queryCloudSpace error: " + e.getMessage());
            return new UserSpace();
        }
    }

    /**
     * Returns -1 either when the SDK is unavailable or when the remote call fails. Otherwise it
     * passes through the SDK's code.
     */
    public static int cancelUploadTask(String processInfo) {
        LOG.i("-- cancelUploadTask --");
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk != null) {
                return cloudAlbumSdk.cancelUploadTask(processInfo);
            }
            return -1;
        } catch (RemoteException e) {
            LOG.e("cancelUploadTask error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Returns -1 when the SDK is unavailable or the remote call fails.
     */
    public static int reportRisks(List<RiskInform> riskInformList) {
        LOG.i("-- reportRisks --");
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk != null) {
                return cloudAlbumSdk.reportRisks(riskInformList);
            }
            return -1;
        } catch (RemoteException e) {
            LOG.e("reportRisk error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Checks the blocker. startForceSyncShare below does not.
     */
    public static int startSyncShare(int hint) {
        LOG.i("-- startSyncShare --");
        if (CloudSyncBlocker.getInstance().isBlockCloudSync()) {
            return -1;
        }
        ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
        if (cloudAlbumSdk == null) {
            return -1;
        }
        return cloudAlbumSdk.startSyncShare(hint);
    }

    /**
     * Skips the sync blocker, so it runs even while general and smart sync are blocked.
     */
    public static int startForceSyncShare(int hint) {
        LOG.i("-- startForceSyncShare --");
        ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
        if (cloudAlbumSdk == null) {
            return -1;
        }
        return cloudAlbumSdk.startForceSyncShare(hint);
    }

    /**
     * Three gates return -1: blocked sync, face tags already transferred (isAlreadyTransfer), and
     * no SDK. Once isAlreadyTransfer is true, smart sync can no longer start through this method.
     */
    public static int startSyncSmart(int hint) {
        LOG.i("-- startSyncSmart --");
        if (CloudSyncBlocker.getInstance().isBlockCloudSync()) {
            return -1;
        }
        if (isAlreadyTransfer()) {
            LOG.i("-- isAlreadyTransfer --");
            return -1;
        }
        ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
        if (cloudAlbumSdk == null) {
            return -1;
        }
        return cloudAlbumSdk.startSyncSmart(hint);
    }

    /**
     * The end* and reLogin wrappers do nothing when the SDK is unavailable. Remote failures are
     * only logged.
     */
    public static void endSyncGeneral() {
        try {
            LOG.i("-- endSyncGeneral --");
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk != null) {
                cloudAlbumSdk.endSyncGeneral();
            }
        } catch (RemoteException e) {
            LOG.e("endSyncGeneral error: " + e.getMessage());
        }
    }

    public static void reLogin() {
        try {
            LOG.i("-- reLogin --");
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk != null) {
                cloudAlbumSdk.reLogin();
            }
        } catch (RemoteException e) {
            LOG.e("reLogin error: " + e.getMessage());
        }
    }

    public static void endSyncShare() {
        try {
            LOG.i("-- endSyncShare --");
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk != null) {
                cloudAlbumSdk.endSyncShare();
            }
        } catch (RemoteException e) {
            LOG.e("endSyncShare error: " + e.getMessage());
        }
    }

    public static void endSyncSmart() {
        try {
            LOG.i("-- endSyncSmart --");
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk != null) {
                cloudAlbumSdk.endSyncSmart();
            }
        } catch (RemoteException e) {
            LOG.e("endSyncSmart error: " + e.getMessage());
        }
    }

    /**
     * Requires share-album support and a cloud login, and is skipped when
     * ProductShape.isHomeVision() is true. The request is asynchronous. If no SDK is available and
     * isNeedRetry is set, it does three things. If not yet bound, it sets sync flag 2048 and
     * initialises with only the login check. Either way it marks a retry for
     * setBindServiceResult(true).
     */
    public static void getDeviceInfo(boolean isNeedRetry) {
        if (PhotoShareUtils.isSupportShareAlbum() && PhotoShareUtils.isHiCloudLogin()
                && !ProductShape.isHomeVision()) {
            try {
                LOG.i("-- getDeviceInfo --");
                ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
                if (cloudAlbumSdk != null) {
                    cloudAlbumSdk.getDeviceInfoListAsync();
                } else {
                    LOG.i("getDeviceInfo fail by not bind");
                    if (isNeedRetry) {
                        if (!isServiceBind()) {
                            CloudSyncState.setCloudSyncFlag(2048);
                            initCloudAlbumSdk(true);
                        }
                        sIsNeedRetryGetDeviceInfo = true;
                    }
                }
            } catch (RemoteException e) {
                LOG.e("getDeviceInfo error: " + e.getMessage());
            }
        }
    }

    /**
     * Moves getDeviceInfo onto the GalleryAppImpl thread pool. It returns silently when
     * isHomeVision() is true or the context is not a GalleryAppImpl.
     */
    public static void getDeviceInfoAsync(final boolean isNeedRetry) {
        if (ProductShape.isHomeVision()) {
            return;
        }
        Context context = GalleryUtils.getContext();
        if (!(context instanceof GalleryAppImpl)) {
            return;
        }
        BaseJob<Optional<Void>> baseJob = new BaseJob<Optional<Void>>() {
            @Override
            public Optional<Void> run(ThreadPool.JobContext jobContext) {
                // Re-checks support and login when the job runs, because they can change between
                // submit and run. Both branches return empty, since the job produces no value.
                if (PhotoShareUtils.isSupportShareAlbum() && PhotoShareUtils.isHiCloudLogin()) {
                    CloudAlbumSdkHelper.getDeviceInfo(isNeedRetry);
                    return Optional.empty();
                }
                return Optional.empty();
            }

            @Override
            public String workContent() {
                return "getDeviceInfoAsync";
            }
        };
        ((GalleryAppImpl) context).getThreadPool().submit(baseJob);
    }

    /**
     * Return codes: -2 means the SDK is unavailable, -1 means the remote call failed, and any
     * other value is what the SDK returned.
     */
    public static int getServerTime() {
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk != null) {
                int serverTime = cloudAlbumSdk.getServerTime();
                LOG.i("getServerTime: " + serverTime);
                return serverTime;
            }
            return -2;
        } catch (RemoteException e) {
            LOG.e("getServerTime error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Returns -1 both when unavailable and on failure. Since -1 has every bit set, -1 & 32 is 32,
     * so a value of -1 would not pass the bit-32 replay test in registerCloudSdkHelperCallback.
     */
    public static int getSyncStrategyState() {
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            int strategyState = -1;
            if (cloudAlbumSdk != null) {
                strategyState = cloudAlbumSdk.getSyncStrategyState();
            }
            LOG.i("getSyncStrategyState = " + strategyState);
            return strategyState;
        } catch (RemoteException e) {
            LOG.e("getSyncStrategyState error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Returns -1 when the SDK is unavailable or the call fails.
     */
    public static int updateSyncPrompt(SyncPrompt prompt) {
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            int result = -1;
            if (cloudAlbumSdk != null) {
                result = cloudAlbumSdk.updateSyncPrompt(prompt);
            }
            LOG.i("updateSyncPrompt  " + result);
            return result;
        } catch (RemoteException e) {
            LOG.e("updateSyncPrompt error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Returns -1 without a remote call before binding. setSdkSettingsProp ignores the result.
     */
    public static int setAlbumProperties(SettingParams settingsProp) {
        try {
            LOG.i("setAlbumProperties settingsProp=" + settingsProp);
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return -1;
            }
            return cloudAlbumSdk.setAlbumProperties(settingsProp);
        } catch (RemoteException e) {
            LOG.e("setAlbumProperties error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Logs only the size of the account list, never its contents.
     */
    public static int checkAccount(List<String> accountList) {
        try {
            LOG.i("checkAccount accountList=" + getListSize(accountList));
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return -1;
            }
            return cloudAlbumSdk.checkAccount(accountList);
        } catch (RemoteException e) {
            LOG.e("checkAccount error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Silently dropped when the SDK is unavailable. A registration made before binding is not
     * replayed later in the code shown here.
     */
    public static void register(Object object, Handler handle) {
        LOG.i("register " + object);
        ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
        if (cloudAlbumSdk != null) {
            cloudAlbumSdk.register(object, handle);
        }
    }

    public static void unregister(Object object) {
        LOG.i("unregister " + object);
        ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
        if (cloudAlbumSdk != null) {
            cloudAlbumSdk.unregister(object);
        }
    }

    /**
     * Lets CloudAlbumSdkUtils.updateDownloadPath adjust the list for the thumb type, then
     * delegates. The priority argument fills the operationType slot of DownloadFileExpandInfo,
     * because the constructor takes (thumbType, operationType, ...), and it reaches the SDK in
     * that position. The session id is always empty from this path.
     */
    public static int downloadFiles(List<FileData> fileDataList, int thumbType, int priority,
            boolean isForceDownload, boolean needProgressEvent) {
        CloudAlbumSdkUtils.updateDownloadPath(fileDataList, thumbType);
        return downloadFiles(fileDataList, new DownloadFileExpandInfo(thumbType, priority,
                isForceDownload, needProgressEvent, ""));
    }

    /**
     * Groups the options that the expanded downloadFiles and downloadShareFiles forward unchanged
     * to the SDK call.
     */
    static class DownloadFileExpandInfo {
        int mOperationType;
        int mThumbType;
        boolean mIsForceDownload;
        boolean mIsNeedProgressEvent;
        String mSessionId;

        DownloadFileExpandInfo(int thumbType, int operationType, boolean isForceDownload,
                boolean needProgressEvent, String sessionId) {
            this.mThumbType = thumbType;
            this.mOperationType = operationType;
            this.mIsForceDownload = isForceDownload;
            this.mIsNeedProgressEvent = needProgressEvent;
            this.mSessionId = sessionId;
        }
    }

    /**
     * Returns 1 for a null list, an unavailable SDK, or any caught exception, since result starts
     * at 1. A null expandInfo also ends up at 1: dereferencing it in the log line throws inside
     * the try, and the generic catch handles it. The SDK receives the list returned by
     * handleDownloadExpandInfo, while reporting uses the original list's size.
     */
    public static int downloadFiles(List<FileData> fileDataList, DownloadFileExpandInfo expandInfo) {
        int result = 1;
        if (fileDataList == null) {
            DOWNLOAD_LOG.e("in downloadFiles : files is null");
            return 1;
        }
        try {
            DOWNLOAD_LOG.i("downloadFiles files size:" + getListSize(fileDataList)
                    + " thumbType:" + expandInfo.mThumbType + " operationType:"
                    + expandInfo.mOperationType + " forceDownload:" + expandInfo.mIsForceDownload
                    + " needProgressEvent:" + expandInfo.mIsNeedProgressEvent + " sessionId:"
                    + expandInfo.mSessionId);
            List<FileData> hardEncryptFiles =
                    CloudAlbumSdkUtils.handleDownloadExpandInfo(fileDataList, expandInfo.mThumbType);
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return 1;
            }
            result = cloudAlbumSdk.downloadFiles(hardEncryptFiles, expandInfo.mThumbType,
                    expandInfo.mOperationType, expandInfo.mIsForceDownload,
                    expandInfo.mIsNeedProgressEvent, expandInfo.mSessionId);
            // reportDft records only abnormal codes. The big-data download report is sent only for
            // thumbType 0.
            reportDft(result, fileDataList.size(), 302);
            if (expandInfo.mThumbType == 0) {
                ReportToBigDataUtils.reportDownloadFile(false);
            }
        } catch (RemoteException e) {
            DOWNLOAD_LOG.e("downloadFiles error: " + e.getMessage());
        } catch (Exception e) {
            DOWNLOAD_LOG.e("downloadFiles Exception : " + e.getClass().getName());
        }
        DOWNLOAD_LOG.i("downloadFiles result:" + result);
        return result;
    }

    /**
     * Before asking the SDK, records each file in the local download store, with force flag 1 or 0
     * and the given priority. A null list returns 1. An empty list inserts nothing and still goes
     * on to downloadFiles.
     */
    public static int downloadOriginalFiles(List<FileData> fileDataList, int thumbType,
            int priority, boolean isForceDownload, boolean needProgressEvent) {
        if (fileDataList == null) {
            DOWNLOAD_LOG.e("in downloadOriginalFiles : file is null");
            return 1;
        }
        List<GalleryDownloadMedia> downloadMediaList = new ArrayList<>(fileDataList.size());
        for (FileData fileData : fileDataList) {
            GalleryDownloadMedia photoShareDownloadMedia = new GalleryDownloadMedia(fileData);
            photoShareDownloadMedia.setForceDownload(isForceDownload ? 1 : 0);
            photoShareDownloadMedia.setPriority(priority);
            downloadMediaList.add(photoShareDownloadMedia);
        }
        CloudMediaDownloadUtils.insertDownloadFiles(downloadMediaList, priority, isForceDownload,
                true);
        return downloadFiles(fileDataList, thumbType, priority, isForceDownload,
                needProgressEvent);
    }

    /**
     * Unlike downloadOriginalFiles, this skips the local store insert. Unlike the five-argument
     * downloadFiles, it also skips updateDownloadPath.
     */
    public static int onlyDownloadFilesWithoutFreshDataBase(List<FileData> fileDataList,
            int thumbType, int priority, boolean isForceDownload, boolean needProgressEvent) {
        return downloadFiles(fileDataList, new DownloadFileExpandInfo(thumbType, priority,
                isForceDownload, needProgressEvent, ""));
    }

    /**
     * Results 0, 110 and 114 count as normal and are not reported. Any other result is reported
     * under category 3 with the given event code. For example, ret 5 for 3 files gives
     * "result=5|3".
     */
    private static void reportDft(int downloadFilesRet, int size, int appEvent) {
        boolean isReportNormal = true;
        if (downloadFilesRet != 0 && downloadFilesRet != 114 && downloadFilesRet != 110) {
            isReportNormal = false;
        }
        if (!isReportNormal) {
            CloudDftUtil.getInstance().report(3, appEvent,
                    "result=" + downloadFilesRet + "|" + size);
        }
    }

    /**
     * Returns -1 for a null or empty list, where downloadOriginalFiles returns 1 for null.
     * Otherwise each file goes into the share download store first, then downloadShareFiles runs.
     */
    public static int downloadOriginalShareFiles(List<FileData> fileDataList, int thumbType,
            int priority, boolean isForceDownload, boolean needProgressEvent) {
        if (fileDataList == null || fileDataList.size() == 0) {
            DOWNLOAD_LOG.e("files is empty,return.");
            return -1;
        }
        List<GalleryDownloadMedia> downloadMediaList = new ArrayList<>(fileDataList.size());
        for (FileData fileData : fileDataList) {
            GalleryDownloadMedia photoShareDownloadMedia = new GalleryDownloadMedia(fileData);
            photoShareDownloadMedia.setForceDownload(isForceDownload ? 1 : 0);
            photoShareDownloadMedia.setPriority(priority);
            downloadMediaList.add(photoShareDownloadMedia);
        }
        CloudMediaDownloadUtils.insertDownloadShareFiles(downloadMediaList, priority,
                isForceDownload, true);
        return downloadShareFiles(fileDataList, thumbType, priority, isForceDownload,
                needProgressEvent);
    }

    /**
     * Returns -1 for a null or empty list. When isHomeVision() is true and thumbType is 1, each
     * FileData is replaced by the result of ShareTvThumbDownloadHelper.refreshLcdFileId, in a new
     * list; otherwise the caller's list is used.
     */
    public static int downloadShareFiles(List<FileData> fileDataList, int thumbType, int priority,
            boolean isForceDownload, boolean needProgressEvent) {
        if (fileDataList == null || fileDataList.size() == 0) {
            DOWNLOAD_LOG.e("files is empty.");
            return -1;
        }
        List<FileData> newFiles = new ArrayList<>(fileDataList.size());
        if (ProductShape.isHomeVision() && thumbType == 1) {
            for (FileData fileData : fileDataList) {
                newFiles.add(ShareTvThumbDownloadHelper.refreshLcdFileId(fileData));
            }
            fileDataList = newFiles;
        }
        CloudAlbumSdkUtils.updateDownloadPath(fileDataList, thumbType);
        return downloadShareFiles(fileDataList, new DownloadFileExpandInfo(thumbType, priority,
                isForceDownload, needProgressEvent, ""));
    }

    /**
     * Returns 1 for null arguments or an unavailable SDK, and catches only RemoteException.
     */
    public static int downloadShareFiles(List<FileData> fileDataList,
            DownloadFileExpandInfo expandInfo) {
        if (fileDataList == null || expandInfo == null) {
            DOWNLOAD_LOG.e("in downloadShareFiles : files is null or expandInfo is null");
            return 1;
        }
        int result = 1;
        try {
            DOWNLOAD_LOG.i("downloadShareFiles files size:" + getListSize(fileDataList)
                    + " thumbType:" + expandInfo.mThumbType + " operationType:"
                    + expandInfo.mOperationType + " forceDownload:" + expandInfo.mIsForceDownload
                    + " needProgressEvent:" + expandInfo.mIsNeedProgressEvent + " sessionId:"
                    + expandInfo.mSessionId);
            // Clears the expand string on the caller's FileData objects in place. This happens
            // before the SDK check, so it also happens when no download is sent.
            for (FileData fileData : fileDataList) {
                fileData.setExpandString(null);
            }
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return 1;
            }
            result = cloudAlbumSdk
                    .downloadShareFiles(fileDataList, expandInfo.mThumbType, expandInfo.mOperationType,
                            expandInfo.mIsForceDownload, expandInfo.mIsNeedProgressEvent,
                            expandInfo.mSessionId);
            reportDft(result, fileDataList.size(), 303);
        } catch (RemoteException e) {
            DOWNLOAD_LOG.e("downloadShareFiles error: " + e.getMessage());
        }
        DOWNLOAD_LOG.i("downloadShareFiles result:" + result);
        return result;
    }

    /**
     * A null list returns -1 without reporting. When the SDK is unavailable, result stays -1, and
     * reportDft treats that as abnormal, so event 304 is still reported.
     */
    public static int startDownload(List<FileData> fileDataList) {
        if (fileDataList == null) {
            DOWNLOAD_LOG.e("in startDownload(List<FileData>) : files is null");
            return -1;
        }
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            int result = -1;
            if (cloudAlbumSdk != null) {
                result = cloudAlbumSdk.startDownload(fileDataList);
            }
            DOWNLOAD_LOG.i("startDownload files:" + getListSize(fileDataList) + ", ret:"
                    + result);
            reportDft(result, fileDataList.size(), 304);
            return result;
        } catch (RemoteException e) {
            DOWNLOAD_LOG.e("startDownload error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Same flow as startDownload(List), but calls the SDK's startDownloadFile with the progress
     * flag. It reports under the same event 304.
     */
    public static int startDownload(List<FileData> fileDataList, boolean needProgressEvent) {
        if (fileDataList == null) {
            DOWNLOAD_LOG.e("in startDownload(List<FileData>, boolean) : files is null");
            return -1;
        }
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            int result = -1;
            if (cloudAlbumSdk != null) {
                result = cloudAlbumSdk.startDownloadFile(fileDataList, needProgressEvent);
            }
            DOWNLOAD_LOG.i("startDownloadFile files:" + getListSize(fileDataList) + ", ret:"
                    + result);
            reportDft(result, fileDataList.size(), 304);
            return result;
        } catch (RemoteException e) {
            DOWNLOAD_LOG.e("startDownloadFile error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * There is no null guard: a null list goes to the SDK as is, and the log shows size 0. No DFT
     * report is made.
     */
    public static int pauseDownload(List<FileData> fileDataList) {
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            int result = -1;
            if (cloudAlbumSdk != null) {
                result = cloudAlbumSdk.pauseDownload(fileDataList);
            }
            DOWNLOAD_LOG.i("pauseDownload files:" + getListSize(fileDataList) + ", ret:"
                    + result);
            return result;
        } catch (RemoteException e) {
            DOWNLOAD_LOG.e("pauseDownload error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Reports under event 305 after each call, including the -1 returned when no SDK is available.
     */
    public static int cancelDownload(List<FileData> fileDataList) {
        if (fileDataList == null) {
            DOWNLOAD_LOG.e("in cancelDownload : files is null");
            return -1;
        }
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            int result = -1;
            if (cloudAlbumSdk != null) {
                result = cloudAlbumSdk.cancelDownload(fileDataList);
            }
            DOWNLOAD_LOG.i("cancelDownload files.size:" + fileDataList.size() + ", ret:"
                    + result);
            reportDft(result, fileDataList.size(), 305);
            return result;
        } catch (RemoteException e) {
            DOWNLOAD_LOG.e("cancelDownload error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * These three "All" wrappers return nothing. When the SDK is unavailable or a remote call
     * fails, they only log.
     */
    public static void startDownloadAll() {
        try {
            DOWNLOAD_LOG.i("startDownloadAll");
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk != null) {
                cloudAlbumSdk.startDownloadAll();
            }
        } catch (RemoteException e) {
            DOWNLOAD_LOG.e("startDownloadAll error: " + e.getMessage());
        }
    }

    public static void pauseDownloadAll() {
        try {
            DOWNLOAD_LOG.i("pauseDownloadAll");
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk != null) {
                cloudAlbumSdk.pauseDownloadAll();
            }
        } catch (RemoteException e) {
            DOWNLOAD_LOG.e("pauseDownloadAll error: " + e.getMessage());
        }
    }

    public static void cancelDownloadAll() {
        try {
            DOWNLOAD_LOG.i("cancelDownloadAll");
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk != null) {
                cloudAlbumSdk.cancelDownloadAll();
            }
        } catch (RemoteException e) {
            DOWNLOAD_LOG.e("cancelDownloadAll error: " + e.getMessage());
        }
    }

    /**
     * Returns -1 for a null list. Otherwise it reports under event 306 with the list size.
     */
    public static int deleteDownloadHistory(List<FileData> fileDataList) {
        if (fileDataList == null) {
            DOWNLOAD_LOG.e("in deleteDownloadHistory : files is null");
            return -1;
        }
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            int result = -1;
            if (cloudAlbumSdk != null) {
                result = cloudAlbumSdk.deleteDownloadHistory(fileDataList);
            }
            DOWNLOAD_LOG.i("deleteDownloadHistory files:" + getListSize(fileDataList) + ", ret:"
                    + result);
            reportDft(result, fileDataList.size(), 306);
            return result;
        } catch (RemoteException e) {
            DOWNLOAD_LOG.e("deleteDownloadHistory error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Reports under event 307, passing the status value where the other callers pass a list size.
     */
    public static int deleteDownloadHistoryAll(int status) {
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            int result = -1;
            if (cloudAlbumSdk != null) {
                result = cloudAlbumSdk.deleteDownloadHistoryAll(status);
            }
            DOWNLOAD_LOG.i("deleteDownloadHistoryAll fileStatus:" + status + ", ret:" + result);
            reportDft(result, status, 307);
            return result;
        } catch (RemoteException e) {
            DOWNLOAD_LOG.e("deleteDownloadHistoryAll error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * The fallbacks differ: -1 when the SDK is unavailable, but 0 when the remote call fails.
     */
    public static int getDownloadFileCount(int status) {
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            int result = -1;
            if (cloudAlbumSdk != null) {
                result = cloudAlbumSdk.getDownloadFileCount(status);
            }
            DOWNLOAD_LOG.i("getDownloadFileCount fileStatus:" + status + " ret:" + result);
            return result;
        } catch (RemoteException e) {
            DOWNLOAD_LOG.e("getDownloadFileCount error: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Returns an empty list when the SDK is unavailable or the call fails. A null returned by the
     * SDK is passed through unchanged; the log counts it as size 0.
     */
    public static List<FileDownloadStatus> getDownloadFileStatusLimit(int fileStatus, int start,
            int queryNum) {
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            List<FileDownloadStatus> result = new ArrayList<>(0);
            if (cloudAlbumSdk != null) {
                result = cloudAlbumSdk.getDownloadFileStatusLimit(fileStatus, start, queryNum);
            }
            DOWNLOAD_LOG.i("getDownloadFileStatusLimit fileStatus:" + fileStatus + " start:"
                    + start + " queryNum:" + queryNum + ", ret size:" + getListSize(result));
            return result;
        } catch (RemoteException e) {
            DOWNLOAD_LOG.e("getDownloadFileStatusLimit error: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Logs at debug level only, and has the same empty-list fallbacks as
     * getDownloadFileStatusLimit.
     */
    public static List<FileDownloadStatus> getDownloadFileStatus(List<FileData> fileDataList) {
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            List<FileDownloadStatus> result = new ArrayList<>(0);
            if (cloudAlbumSdk != null) {
                result = cloudAlbumSdk.getDownloadFileStatus(fileDataList);
            }
            DOWNLOAD_LOG.d("getDownloadFileStatus files size:" + getListSize(fileDataList)
                    + ", ret size:" + getListSize(result));
            return result;
        } catch (RemoteException e) {
            DOWNLOAD_LOG.e("getDownloadFileStatus error: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Returns -1 when unavailable or on failure. The entry log is written at error level.
     */
    public static int destroyGeneralTasks(int taskType, int taskParam) {
        try {
            LOG.e("destroyGeneralTasks");
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return -1;
            }
            return cloudAlbumSdk.destroyGeneralTasks(taskType, taskParam);
        } catch (RemoteException e) {
            LOG.e("destroyGeneralTasks error: " + e.getMessage());
            return -1;
        }
    }

    public static int destroyShareTasks(int taskType, int taskParam) {
        try {
            LOG.e("destroyShareTasks");
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return -1;
            }
            return cloudAlbumSdk.destroyShareTasks(taskType, taskParam);
        } catch (RemoteException e) {
            LOG.e("destroyShareTasks error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * This and the share-receiver wrappers log the album through PrintInfoUtils. They return -1
     * when unavailable or on failure.
     */
    public static int createShareAlbum(ShareAlbumData shareAlbum) {
        try {
            LOG.i("createShareAlbum files:" + PrintInfoUtils.getPrintInfo(shareAlbum));
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return -1;
            }
            return cloudAlbumSdk.createShareAlbum(shareAlbum);
        } catch (RemoteException e) {
            LOG.e("createShareAlbum error: " + e.getMessage());
            return -1;
        }
    }

    public static int addShareReceiver(ShareAlbumData shareAlbum,
            List<ShareReceiverData> receiverList) {
        try {
            LOG.i("addShareReceiver files:" + PrintInfoUtils.getPrintInfo(shareAlbum));
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return -1;
            }
            return cloudAlbumSdk.addShareReceiver(shareAlbum, receiverList);
        } catch (RemoteException e) {
            LOG.e("addShareReceiver error: " + e.getMessage());
            return -1;
        }
    }

    public static int removeShareReceiver(ShareAlbumData shareAlbum,
            List<ShareReceiverData> receiverList) {
        try {
            LOG.i("removeShareReceiver files:" + PrintInfoUtils.getPrintInfo(shareAlbum));
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return -1;
            }
            return cloudAlbumSdk.removeShareReceiver(shareAlbum, receiverList);
        } catch (RemoteException e) {
            LOG.e("removeShareReceiver error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * The owner id is masked in the log; only the share id and result are printed.
     */
    public static int shareResultConfirm(String shareId, String cloudOwnerId, int result) {
        try {
            LOG.i("shareResultConfirm shareId:" + shareId + " ownerId: " + "*** result:"
                    + result);
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return -1;
            }
            return cloudAlbumSdk.shareResultConfirm(shareId, cloudOwnerId, result);
        } catch (RemoteException e) {
            LOG.e("shareResultConfirm error: " + e.getMessage());
            return -1;
        }
    }

    public static int cancelReceivedShare(ShareAlbumData shareInfo) {
        try {
            LOG.i("cancelReceivedShare shareInfo:" + PrintInfoUtils.getPrintInfo(shareInfo));
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return -1;
            }
            return cloudAlbumSdk.cancelReceivedShare(shareInfo);
        } catch (RemoteException e) {
            LOG.e("cancelReceivedShare error: " + e.getMessage());
            return -1;
        }
    }

    public static int createShortLink(String albumId) {
        try {
            LOG.i("createShortLink albumId:" + albumId);
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return -1;
            }
            return cloudAlbumSdk.createShortLink(albumId);
        } catch (RemoteException e) {
            LOG.e("createShortLink error: " + e.getMessage());
            return -1;
        }
    }

    public static int modifyShareAlbumPrivilege(String shareId, int albumPrivilege) {
        try {
            LOG.i("modifyShareAlbumPrivilege shareId:" + shareId + " privilege:"
                    + albumPrivilege);
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return -1;
            }
            return cloudAlbumSdk.modifyShareAlbumPrivilege(shareId, albumPrivilege);
        } catch (RemoteException e) {
            LOG.e("modifyShareAlbumPrivilege error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Builds a ShareAlbumData that carries only the share id and the flag, and sends it through
     * modifyShareAlbum. Every other field stays at the ShareAlbumData default.
     */
    public static int modifyShareAlbumOnlyFrdCanBeShared(String shareId, int onlyFrdCanBeShared) {
        try {
            LOG.i("modifyShareAlbumOnlyFrdCanBeShared shareId:" + shareId
                    + " onlyFrdCanBeShared:" + onlyFrdCanBeShared);
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return -1;
            }
            ShareAlbumData shareInfo = new ShareAlbumData();
            shareInfo.setShareId(shareId);
            shareInfo.setOnlyFrdCanBeShared(onlyFrdCanBeShared);
            return cloudAlbumSdk.modifyShareAlbum(shareInfo);
        } catch (RemoteException e) {
            LOG.e("modifyShareAlbumOnlyFrdCanBeShared error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * User ids are masked in the log.
     */
    public static int getAvatar(List<String> sharedUser) {
        try {
            LOG.i("getAvatar usersId: ***");
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return -1;
            }
            return cloudAlbumSdk.getAvatar(sharedUser);
        } catch (RemoteException e) {
            LOG.e("getAvatar error: " + e.getMessage());
            return -1;
        }
    }

    public static int downloadAvatar(List<ShareReceiverData> shareReceiverList) {
        try {
            LOG.i("downloadAvatar shareReceivers size=" + getListSize(shareReceiverList));
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return -1;
            }
            return cloudAlbumSdk.downloadAvatar(shareReceiverList);
        } catch (RemoteException e) {
            LOG.e("downloadAvatar error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Returns an empty list when the SDK is unavailable or the call fails.
     */
    public static List<GroupMemberInfo> getGroupMemberInfoList(String shareId) {
        try {
            LOG.i("getGroupMemberInfoList");
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                return new ArrayList<>(0);
            }
            return cloudAlbumSdk.getGroupMemberInfoList(shareId);
        } catch (RemoteException e) {
            LOG.e("getGroupMemberInfoList error: " + e.getMessage());
            return new ArrayList<>();
        }
    }

    /**
     * Generic key/bundle channel. It returns -1 when the SDK is unavailable or the call fails, and
     * logs the key, bundle and result each time. setCloudControlType uses it with key 8.
     */
    public static int request(int key, Bundle params) {
        int result = -1;
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk != null) {
                result = cloudAlbumSdk.request(key, params);
            }
            LOG.i("request id = " + key + ", bundle = " + params + ", ret = " + result);
        } catch (RemoteException e) {
            LOG.e("request error: " + e.getMessage());
        }
        return result;
    }

    /**
     * Null-safe size, used only in log messages and report counts.
     */
    private static int getListSize(List<?> listToCheck) {
        return listToCheck == null ? 0 : listToCheck.size();
    }

    /**
     * Waits at most 250 ms, then returns a copy of the cache, which may be stale if the fetch is
     * still running. Example: the first fetch takes 400 ms, so the first call returns the empty
     * initial cache. A second call 300 ms later joins the same thread and returns fresh data.
     * After an interrupt, the cache is still returned; any other Throwable gives an empty list.
     */
    public static List<ShareAlbumData> getShareGroupList() {
        CustomThread tr;
        if (sThread == null || sThread.isFinished()) {
            tr = new CustomThread();
            tr.start();
        } else {
            tr = sThread;
        }
        sThread = tr;
        try {
            LOG.i("getShareGroupList start wait.");
            tr.join(MAX_WAIT_TIME);
            LOG.i("getShareGroupList finish wait.");
        } catch (InterruptedException e) {
            LOG.e("getShareGroupList InterruptedException message");
        } catch (Throwable e) {
            LOG.i("getShareGroupList Throwable message:" + e.getMessage());
            return new ArrayList();
        }
        synchronized (OBJECT) {
            // The copy is taken under OBJECT, so it never sees the cache between the clear and the
            // addAll.
            List<ShareAlbumData> result = new ArrayList<>(SHARE_ALBUM_DATA);
            LOG.i("ShareAlbumData size is " + result.size());
            return result;
        }
    }

    /**
     * Fetches the share-group list off the caller's thread. The cache is replaced on every run, so
     * an unavailable SDK, a failure or a null result leaves it empty. isFinished is set only after
     * the cache is written, so a caller that sees the thread finished starts a new fetch.
     */
    private static class CustomThread extends Thread {
        private boolean isFinished = false;

        @Override
        public void run() {
            CloudAlbumSdkHelper.LOG.i("getShareGroupList start.");
            List<ShareAlbumData> tmp = new ArrayList<>();
            try {
                ICloudAlbumSdk cloudAlbumSdk = CloudAlbumSdkHelper.getCloudAlbumSdk().orElse(null);
                if (cloudAlbumSdk != null) {
                    tmp = cloudAlbumSdk.getShareGroupList();
                }
            } catch (RemoteException e) {
                CloudAlbumSdkHelper.LOG.e("getShareGroupList RemoteException message");
            } catch (Throwable t) {
                CloudAlbumSdkHelper.LOG.i("getShareGroupList Throwable message:" + t.getMessage());
            }
            CloudAlbumSdkHelper.LOG.i("getShareGroupList end.");
            synchronized (CloudAlbumSdkHelper.OBJECT) {
                CloudAlbumSdkHelper.SHARE_ALBUM_DATA.clear();
                if (tmp != null) {
                    CloudAlbumSdkHelper.SHARE_ALBUM_DATA.addAll(tmp);
                }
            }
            this.isFinished = true;
        }

        public boolean isFinished() {
            return this.isFinished;
        }
    }

    /**
     * Forgets both cached statuses and the sync-switch check cache, then queries the cloud status
     * again right away.
     */
    public static void resetTagTransferState() {
        LOG_FACE.d("resetTagTransferState.");
        sCloudTagTransferStatus = -1;
        sLocalTagTransferStatus = -1;
        CloudSyncSdkHelper.setSyncSwitchOnAndVersionMatch(-1);
        getCloudTagTransferStatus();
    }

    /**
     * Asks the SDK only when isCloudNormandyVersion() is false and nothing is cached. Any stored
     * value, even one that is not 1, is then returned without another query until reset or set
     * again.
     */
    public static int getCloudTagTransferStatus() {
        if (!PhotoShareUtils.isCloudNormandyVersion() && sCloudTagTransferStatus == -1) {
            try {
                LOG_FACE.d("face_transfer getCloudTagTransferStatus begin.");
                ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
                if (cloudAlbumSdk != null) {
                    sCloudTagTransferStatus = cloudAlbumSdk.getTagTransferStatus();
                }
            } catch (RemoteException e) {
                LOG_FACE.e("face_transfer getCloudTagTransferStatus error." + e.getMessage());
            }
        }
        LOG_FACE.d("face_transfer getCloudTagTransferStatus status=" + sCloudTagTransferStatus);
        return sCloudTagTransferStatus;
    }

    /**
     * Only status 1 is also persisted as the local status. Other values change only the in-memory
     * cloud status.
     */
    public static void setCloudTagTransferStatus(int status) {
        LOG_FACE.d("face_transfer setCloudTagTransferStatus status=" + status);
        sCloudTagTransferStatus = status;
        if (sCloudTagTransferStatus == 1) {
            setLocalTagTransferStatus(status);
        }
    }

    /**
     * Checks in this order. isCloudNormandyVersion() true returns true. A failed version check
     * returns false, even when the local status says transferred. A local status of 1 returns
     * true. Otherwise the result is whether the cloud status is 1.
     */
    public static boolean isAlreadyTransfer() {
        if (PhotoShareUtils.isCloudNormandyVersion()) {
            return true;
        }
        if (isHiCloudVersionTooLow()) {
            LOG_FACE.i("face_transfer HiCloudVersionTooLow");
            return false;
        } else if (isLocalTagTransferStatus()) {
            return true;
        } else {
            LOG_FACE.d("face_transfer isLocalTagTransferStatus not REPORT");
            return getCloudTagTransferStatus() == 1;
        }
    }

    /**
     * Skips the remote report once the cached cloud status is 1; otherwise it reports status 1.
     */
    public static void reportTagTransferStatus() {
        if (sCloudTagTransferStatus == 1) {
            LOG_FACE.d("face_transfer reportTagTransferStatus already report.");
        } else {
            reportTagTransferStatus(1);
        }
    }

    /**
     * Sends the status as a string. Only a result of 0 updates both cached statuses and the
     * preference. Anything else is reported under category 4, event 401: for example, status 1
     * with no SDK gives "ret=1|-1".
     */
    public static void reportTagTransferStatus(int status) {
        if (PhotoShareUtils.isCloudNormandyVersion()) {
            LOG_FACE.d("face_transfer normandy version return.");
            return;
        }
        LOG_FACE.d("face_transfer reportTagTransferStatus is report:" + (status == 1));
        int result = -1;
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk != null) {
                result = cloudAlbumSdk.reportTagTransferStatus(String.valueOf(status));
            }
        } catch (RemoteException e) {
            LOG_FACE.e("face_transfer reportTagTransferStatus error." + e.getMessage());
        }
        if (result == 0) {
            sCloudTagTransferStatus = status;
            setLocalTagTransferStatus(status);
            return;
        }
        CloudDftUtil.getInstance().report(4, 401,
                "ret=" + status + "|" + result);
        LOG_FACE.e("face_transfer reportTagTransferStatus ret=" + result);
    }

    /**
     * Loads from preferences only while the cache is -1. If the preference is absent, it keeps
     * reading it on each call.
     */
    private static boolean isLocalTagTransferStatus() {
        if (sLocalTagTransferStatus == -1) {
            sLocalTagTransferStatus = SharePreferenceUtils.getInt(null,
                    KEY_CLASSIFY_DATA_DOWNLOADED, -1);
        }
        return sLocalTagTransferStatus == 1;
    }

    /**
     * Keeps the in-memory and persisted local status equal.
     */
    public static void setLocalTagTransferStatus(int status) {
        LOG_FACE.d("face_transfer setLocalTagTransferStatus " + status);
        sLocalTagTransferStatus = status;
        SharePreferenceUtils.putInt(null, KEY_CLASSIFY_DATA_DOWNLOADED, status);
    }

    /**
     * Returns -1 for null input, an unavailable SDK or a remote failure. Otherwise it returns the
     * SDK's immediate code for the asynchronous request.
     */
    public static int getVideoPlayUrl(FileData fileData) {
        if (fileData == null) {
            return -1;
        }
        int result = -1;
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                LOG.e("getVideoPlayUrl : getCloudAlbumSdk null.");
                return -1;
            }
            result = cloudAlbumSdk.getVideoPlayUrlAsync(fileData);
        } catch (RemoteException e) {
            LOG.e("getVideoPlayUrl error." + e.getMessage());
        }
        return result;
    }

    /**
     * Calls the SDK's request with key 100 and an empty bundle directly, not through request().
     * Unavailability and failure give -1.
     */
    public static int requestShareAlbumInfo() {
        int result = -1;
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                LOG.e("requestShareAlbumInfo : getCloudAlbumSdk null.");
                return -1;
            }
            result = cloudAlbumSdk.request(100, new Bundle());
            GalleryLog.debug(TAG, "request shareAlbumInfo result: " + result);
        } catch (RemoteException e) {
            LOG.e("getVideoPlayUrl error." + e.getMessage());
        }
        return result;
    }

    /**
     * True whenever CloudSyncSdkHelper.isSyncSwitchOnAndVersionMatch(false) returns false,
     * whatever the reason for that result.
     */
    public static boolean isHiCloudVersionTooLow() {
        return !CloudSyncSdkHelper.isSyncSwitchOnAndVersionMatch(false);
    }

    /**
     * Does nothing when the SDK is unavailable; remote failures are only logged.
     */
    public static void clearRetryAfterRecord() {
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                LOG.e("clearRetryAfterRecord : getCloudAlbumSdk null.");
                return;
            }
            cloudAlbumSdk.clearRetryAfterRecord();
        } catch (RemoteException e) {
            LOG.e("clearRetryAfterRecord error." + e.getMessage());
        }
    }

    /**
     * Forwards the three save flags unchanged. Returns -1 when unavailable or on failure.
     */
    public static int updateSaveOriginalStatus(int localIsDoSave, int localIsAutoSave,
            int cloudIsAutoSave) {
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                LOG.d("updateSaveOriginalStatus sdk is null");
                return -1;
            }
            return cloudAlbumSdk.updateSaveOriginalStatus(localIsDoSave, localIsAutoSave,
                    cloudIsAutoSave);
        } catch (RemoteException e) {
            LOG.e("updateSaveOriginalStatus error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Thumbnails are 350x350. LCD images are 3840x2160 when isHomeVision() is true and 1920x1920
     * otherwise. The internal root is the external storage directory. The external root is the
     * first outer storage, or null when there is none. The settings go through setAlbumProperties,
     * and the status bar is installed on DownloadUtils whatever that call returns.
     */
    private static void setSdkSettingsProp() {
        SettingParams settingParams = new SettingParams();
        settingParams.setThumbWidth(350);
        settingParams.setThumbHeight(350);
        if (ProductShape.isHomeVision()) {
            settingParams.setLcdWidth(3840);
            settingParams.setLcdHeight(2160);
        } else {
            settingParams.setLcdWidth(1920);
            settingParams.setLcdHeight(1920);
        }
        List<GalleryStorage> outerStorage = GalleryStorageManager.getInstance()
                .getOuterGalleryStorageList();
        settingParams.setInternalRootPath(Environment.getExternalStorageDirectory().getPath());
        if (outerStorage.size() > 0) {
            settingParams.setExternalRootPath(outerStorage.get(0).getPath());
        } else {
            settingParams.setExternalRootPath(null);
        }
        settingParams.setDownloadPath(PhotoShareUtils.getPhotoShareDownloadPath());
        settingParams.setLcdCachePath(PhotoShareUtils.getPhotoShareLcdPath());
        settingParams.setThumbCachePath(PhotoShareUtils.getPhotoShareThumbPath());
        setAlbumProperties(settingParams);
        DownloadUtils.setsStatusBar(new PhotoShareStatusBar(GalleryUtils.getContext()));
    }

    /**
     * Re-sends the settings, recomputed from the current storage list and paths.
     */
    public static void resetSdkSettings() {
        setSdkSettingsProp();
    }

    public static int modifyShareAlbum(ShareAlbumData shareAlbumData) {
        int result = -1;
        try {
            ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
            if (cloudAlbumSdk == null) {
                LOG.e("modifyShareAlbum : getCloudAlbumSdk null.");
                return -1;
            }
            result = cloudAlbumSdk.modifyShareAlbum(shareAlbumData);
            GalleryLog.debug(TAG, "modifyShareAlbum result: " + result);
        } catch (RemoteException e) {
            LOG.e("modifyShareAlbum error." + e.getMessage());
        }
        return result;
    }

    /**
     * Returns false when the SDK is unavailable. Unlike most wrappers, it logs through GalleryLog
     * and catches no RemoteException.
     */
    public static boolean isSupportLowBatteryDownloadSync() {
        ICloudAlbumSdk cloudAlbumSdk = getCloudAlbumSdk().orElse(null);
        if (cloudAlbumSdk == null) {
            GalleryLog.error(TAG, "isSupportLowBatteryDownloadSync : getCloudAlbumSdk null.");
            return false;
        }
        boolean result = cloudAlbumSdk.isSupportLowBatteryDownloadSync();
        GalleryLog.debug(TAG, "isSupportLowBatteryDownloadSync result: " + result);
        return result;
    }
}
