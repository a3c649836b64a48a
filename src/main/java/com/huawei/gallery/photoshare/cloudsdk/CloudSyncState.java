/*
 * Keeps the process-wide cloud album sync status in static fields: the strategy bitmask from the
 * cloud SDK, the prompt status code mirrored into CloudManager, a cached lower bound on free cloud
 * space, and a bitmask of active sync flags. updateSyncStrategyState tests a new strategy value's
 * bits in a fixed order and maps the result to a prompt code through updateSyncPromptStatus, or
 * starts album syncs when the state becomes a syncing one. setCloudSyncFlag initialises the SDK
 * when the flag mask leaves zero. clearCloudSyncFlag undoes that init only once the mask is zero,
 * no activity is resumed, no sync message is queued and no SDK notify is pending. isNeedNotifySdk
 * links the prompt update to updateCloudSyncPrompt, which clears it after pushing a SyncPrompt to
 * the SDK.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.app.Activity;
import android.content.Context;

import com.android.gallery3d.app.GalleryApp;
import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.ResumedActivity;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.android.hicloud.album.service.vo.SyncPrompt;
import com.huawei.android.hicloud.album.service.vo.UserSpace;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.phonestatus.PowerStateReceiver;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.servicemanager.CloudManager;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.photos.R;
import com.huawei.util.BrandCustUtils;

import java.util.Optional;

public class CloudSyncState {
    public static final int INIT_VALUE = -1;
    /**
     * Each flag is a distinct bit, so several can be set or cleared together through
     * setCloudSyncFlag and clearCloudSyncFlag without affecting the others.
     */
    public static final int CLOUD_ALBUM_SYNC = 0x00000001;
    public static final int SHARE_ALBUM_SYNC = 0x00000002;
    public static final int SMART_ALBUM_SYNC = 0x00000004;
    public static final int CLASSIFY_ALBUM_SYNC = 0x00000080;
    public static final int STORY_ALBUM_SYNC = 0x00000040;
    public static final int GENERAL_THUMB_DOWNLOAD = 0x00000008;
    public static final int SHARE_THUMB_DOWNLOAD = 0x00000010;
    public static final int ORIGINAL_DOWNLOAD = 0x00000020;
    public static final int SINGLE_ORIGINAL_DOWNLOAD = 0x00000100;
    public static final int SHARE_ORIGINAL_DOWNLOAD = 0x1000;
    public static final int SHARE_INVITE_FRIENDS = 0x4000;
    public static final int UPDATE_POWER_POLICY = 0x8000;
    public static final int DISABLE_DETACH_SERVICE = 0x10000;
    public static final int RECYCLE_CLEAR_SERVICE = 0x0400;
    public static final int GET_DEVICE_INFO = 0x800;
    public static final int DISABLE_CLOUD_DOWNLOAD = 0x2000;
    public static final int GALLERY_IS_FOREGROUND = 0x0200;
    /**
     * 5 * 1024 * 1024 = 5242880; a left-space value at or below this counts as full.
     */
    public static final int CLOUD_SPACE_THRESHOLD = 5 * 1024 * 1024;

    private static final String LAST_UPDATE_TIME = "last_updated_time";
    private static final String UPLOAD_CONTINUE = "upload_continue";
    private static final String FIRST_SYNC_PREF = "first_sync";
    private static final MyPrinter LOG = new MyPrinter("CloudSyncState");

    private static final Object CLOUD_STATE_LOCK = new Object();
    private static final Object NOTIFY_SDK_LOCK = new Object();

    /**
     * -1 means no prompt status is known; resetSyncPromptState returns it to -1.
     */
    private static int sSyncPromptState = -1;
    /**
     * -1 means not yet fetched; getSyncStrategyState then loads the value lazily from the SDK.
     */
    private static int sSyncStrategyState = -1;
    /**
     * Long.MAX_VALUE means no value is known, so isCloudSpaceFull reports false until
     * setsCloudLeftSpace stores a smaller value.
     */
    private static long sCloudLeftSpace = Long.MAX_VALUE;
    /**
     * Set when a prompt change differs from CloudManager's copy; while true it blocks unDoInit in
     * clearCloudSyncFlag until updateCloudSyncPrompt resets it.
     */
    private static boolean isNeedNotifySdk = false;
    /**
     * OR of the flag constants now in use, guarded by CLOUD_STATE_LOCK; zero means nothing needs
     * the SDK.
     */
    private static int sCloudSyncState = 0;
    private static boolean isCloudFullCacheState = false;

    private CloudSyncState() {
    }

    public static void updateSyncStrategyState(int syncStrategyState) {
        int originState = getSyncStrategyState();
        // The new value is stored before any prompt update, so the 911 check in
        // updateSyncPromptStatus reads the new state and not the old one.
        setSyncStrategyState(syncStrategyState);
        PhotoShareUtils.setServiceTokenState(syncStrategyState);
        // Bit 0x2 clear means the cloud switch is on; this value goes through checkSwitch/isOpen,
        // so each prompt update below uses it instead of querying the switch. Example: 0x12 gives
        // switch off and network disabled, so 901 is requested but not stored.
        boolean isCloudSwitchOn = (syncStrategyState & 0x2) == 0;
        boolean isMobileDataSync = CloudStateUtils.isSupportMobileDataSync() && GallerySettings.getBoolean(
                GalleryUtils.getContext(), "key-mobile-data-sync", false);
        LOG.d("syncStrategyState is" + syncStrategyState + " originState is " + originState);
        // The branches are tested in priority order: network, bits 0x200/0x40, battery bit 0x4,
        // bit 0x20, then a transition into sync. Only the first match acts.
        if (isNetworkDisable(syncStrategyState, isMobileDataSync)) {
            if (isMobileDataSync) {
                updateSyncPromptStatus(913, true, true, isCloudSwitchOn);
            } else {
                updateSyncPromptStatus(901, true, true, isCloudSwitchOn);
            }
        } else if (isStInvalid(syncStrategyState)) {
            updateSyncPromptStatus(912, true, true, isCloudSwitchOn);
            // The login-invalid dialog needs a resumed activity that is not finishing and a
            // gallery in the foreground; otherwise only the 912 prompt is recorded.
            Activity activity = ResumedActivity.getInstance().getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (!GalleryUtils.isGalleryAtForeground(GalleryUtils.getContext())) {
                return;
            }
            // Both bits are read from the previous state, so the dialog appears only when neither
            // bit was already set. It is not shown again for a repeated invalid report.
            boolean isSyncStopForForeground = (originState & 0x200) != 0;
            boolean isSyncStopForCharging = (originState & 0x40) != 0;
            if (!isSyncStopForForeground && !isSyncStopForCharging) {
                PhotoShareUtils.showLoginInvalidDialog(activity, R.string.message_sync_metadata_fail,
                        BrandCustUtils.getStringId(R.string.sync_fail_info), R.string.cancel);
            }
        } else if (isBatteryLow(syncStrategyState)) {
            updateSyncPromptStatus(911, true, true, isCloudSwitchOn);
        } else if (isRemoteServiceDisconnect(syncStrategyState)) {
            // Bit 0x20 maps to prompt code 0.
            updateSyncPromptStatus(0, true, true, isCloudSwitchOn);
        } else if (isSwitchToSyncState(originState, syncStrategyState)) {
            updateSyncState(isCloudSwitchOn, originState, syncStrategyState);
        } else {
            GalleryLog.doNothing();
        }
    }

    private static void updateSyncState(boolean isSwitchOpen, int originState, int syncStrategyState) {
        // An existing 903 is kept; any other status is overwritten with 902.
        if (getSyncPromptStatus() != 903) {
            updateSyncPromptStatus(902, true, true, isSwitchOpen);
        }

        // During a rush-hour window the prompt is already 902 but no sync is started here.
        if (CloudSyncTriggerFilter.isRushHour()) {
            LOG.i("skip state change sync by rush hour");
            return;
        }
        // Trigger 34 is one of the triggers CloudSyncTriggerFilter delays in rush hours. A network
        // recovery starts only the general sync; other transitions also start face sync.
        if (isNetworkStateChanged(originState, syncStrategyState)) {
            CloudAlbumSyncHelper.getsInstance().startGeneralAlbumSync(34);
        } else {
            CloudAlbumSyncHelper.getsInstance().startGeneralAlbumAndFaceSync(34);
        }
        CloudAlbumSyncHelper.getsInstance().startShareAlbumSync(34);
    }

    private static void updatePauseState() {
        Context context = GalleryUtils.getContext();
        if (context == null) {
            LOG.e("context =null");
            return;
        }
        int batteryLevel = PhoneState.getBatteryLevelByService(context);
        // Levels 10 to 19 set 904 without overwrite, so an existing 901/913 error prompt is not
        // replaced.
        if (batteryLevel >= 10 && batteryLevel < 20) {
            LOG.i("battery pause.");
            updateSyncPromptStatus(904);
        }
    }

    /**
     * Only these exact values count as syncing: 0, 0x100, 0x1000 and 0x1100. Any other bit, such
     * as 0x4 or 0x10, makes it false.
     */
    public static synchronized boolean isSyncState(int syncStrategyState) {
        return (syncStrategyState == 0
                || syncStrategyState == 256
                || syncStrategyState == 4096
                || syncStrategyState == 4352);
    }

    private static boolean isNetworkStateChanged(int originState, int syncStrategyState) {
        boolean needMobileNetwork = CloudStateUtils.isSupportMobileDataSync() && GallerySettings.getBoolean(
                GalleryUtils.getContext(), "key-mobile-data-sync", false);
        // The bit that means the network is off depends on mobile-data sync: 0x800 when enabled,
        // 0x10 otherwise.
        boolean networkIsNotDisable = needMobileNetwork ? ((syncStrategyState & 0x800) == 0)
                : ((syncStrategyState & 0x10) == 0);
        // Reports a change only when the old state had 0x10 set. Example: old 0x10, new 0 with
        // mobile data off gives true.
        boolean isNetWrokChanged = ((originState & 0x10) != 0)
                && (networkIsNotDisable);
        return isNetWrokChanged;
    }

    /**
     * function for switch state to sync(0|256|4096|4352[0|256])upload
     */
    private static boolean isSwitchToSyncState(int originState, int syncStrategyState) {
        // Example: old 0x4 (battery low) and new 0x100 give true here, because 0x4 is not a sync
        // value and 0x100 is.
        boolean isSwitchToSyncState = !isSyncState(originState) && isSyncState(syncStrategyState);
        // A 904 battery-pause prompt with a syncing state, or the battery bit going from set to
        // clear, also counts as a switch back to sync.
        boolean isSwitchToBatteryRiseState = (isSyncState(syncStrategyState)
                && getSyncPromptStatus() == 904)
                || (isBatteryLow(originState) && !isBatteryLow(syncStrategyState));
        boolean isNetworkSwitched = isNetworkStateChanged(originState, syncStrategyState);
        boolean isStateNeedChange = isSwitchToBatteryRiseState || isNetworkSwitched;
        return isSwitchToSyncState || isStateNeedChange;
    }

    public static boolean isBatteryPauseUploadState() {
        Context context = GalleryUtils.getContext();
        if (context == null) {
            return false;
        }
        int batteryLevel = PhoneState.getBatteryLevelByService(context);
        // A missing context yields false. Otherwise pause only for levels 10 to 19 while not
        // charging.
        return (batteryLevel >= 10
                && batteryLevel < 20 && !PowerStateReceiver.isCharging(context));
    }

    public static synchronized int getSyncStrategyState() {
        // If the SDK itself returns -1, the cache stays unset and the next call queries the SDK
        // again.
        if (sSyncStrategyState == -1) {
            int syncStrategyState = CloudAlbumSdkHelper.getSyncStrategyState();
            sSyncStrategyState = syncStrategyState;
        }
        return sSyncStrategyState;
    }

    private static synchronized void setSyncStrategyState(int syncStrategyState) {
        sSyncStrategyState = syncStrategyState;
    }

    public static synchronized int getSyncPromptStatus() {
        return sSyncPromptState;
    }

    public static synchronized void setSyncPromptStatus(int syncPromptStatus) {
        sSyncPromptState = syncPromptStatus;
    }

    public static void updateSyncPromptStatus(int state) {
        updateSyncPromptStatus(state, false, false, false);
    }

    public static void updateSyncPromptStatus(int state, boolean overwrite, boolean checkSwitch, boolean isOpen) {
        int originState = getSyncPromptStatus();
        // An unchanged code returns early, so neither CloudManager nor the notify flag is touched.
        if (originState == state) {
            LOG.i("sync state not change " + state);
            return;
        }
        // 911 counts as an error only while the strategy state is nonzero; once the state returns
        // to 0 a syncing prompt may replace it.
        boolean isErrorState = (originState == 901)
                || (originState == 913)
                || (originState == 911 && getSyncStrategyState() != 0);
        /* without overwrite, an error state is not replaced by a syncing state */
        if (!overwrite && isErrorState
                && (state == 903
                || state == 902)) {
            LOG.i("state :" + state + ", sync promp state:" + originState);
            return;
        }
        LOG.i("new sSyncPromptState state " + state);
        Optional<Object> optional = ((GalleryApp) PhotoShareUtils.getAppContext())
                .getAppComponent(CloudManager.class);
        CloudManager cloudManager = (optional.isPresent() && optional.get() instanceof CloudManager) ? (CloudManager)
                optional.get() : null;
        // With checkSwitch false the current cloud photo switch is queried instead of using
        // isOpen.
        boolean switchOpen = checkSwitch ? isOpen : PhotoShareUtils.isCloudPhotoSwitchOpen();
        // Without a CloudManager or with the switch closed, even the local status is left
        // unchanged.
        if (cloudManager != null && switchOpen) {
            setSyncPromptStatus(state);
            // CloudManager's own copy is compared before it is overwritten, so the SDK notify is
            // requested only when that copy really changes.
            if (cloudManager.getSyncPromptState() != state) {
                /* update notifySdkNeeded true if only sdk needed notify */
                synchronized (NOTIFY_SDK_LOCK) {
                    isNeedNotifySdk = true;
                }
                LOG.i("updateSyncPromptStatus needNotifySdk:" + originState + " vs:" + state + "cloud:"
                        + cloudManager.getSyncPromptState());
            }
            cloudManager.setSyncPromptState(state);
        }
    }

    public static void updateSyncPromptStatus(int status, boolean overwrite) {
        updateSyncPromptStatus(status, overwrite, false, false);
    }

    /**
     * Only CloudManager's copy is cleared; the local sSyncPromptState keeps its value.
     */
    public static void clearSyncPromptStatus() {
        Optional<Object> optional = ((GalleryApp) PhotoShareUtils.getAppContext())
                .getAppComponent(CloudManager.class);
        CloudManager cloudManager = (optional.isPresent() && optional.get() instanceof CloudManager) ? (CloudManager)
                optional.get() : null;
        if (cloudManager != null) {
            cloudManager.clearSyncPromptStatus();
        }
    }

    public static void setFirstSync(boolean isFirstSync) {
        SharePreferenceUtils.putBoolean(null, FIRST_SYNC_PREF, isFirstSync);
        LOG.i("setFirstSync = " + isFirstSync);
    }

    public static boolean isFirstSync() {
        // Defaults to true until setFirstSync(false), which continueSyncOrUpload calls.
        return SharePreferenceUtils.getBoolean(null, FIRST_SYNC_PREF, true);
    }

    public static void setUploadContinue(boolean isNeedContinue) {
        SharePreferenceUtils.putBoolean(null, UPLOAD_CONTINUE, isNeedContinue);
        LOG.i("setUploadContinue = " + isNeedContinue);
    }

    public static boolean isUploadContinue() {
        return SharePreferenceUtils.getBoolean(null, UPLOAD_CONTINUE, false);
    }

    public static void updateUpdatedTime(long lastUpdatedTime) {
        LOG.i("lastUpdatedTime = " + lastUpdatedTime);
        SharePreferenceUtils.putLong(null, LAST_UPDATE_TIME, lastUpdatedTime);
        Optional<Object> optional = Optional.empty();
        // The context is type-checked before the cast, so a non-GalleryApp context leaves only the
        // preference write.
        if (PhotoShareUtils.getAppContext() instanceof GalleryApp) {
            optional = ((GalleryApp) PhotoShareUtils.getAppContext()).getAppComponent(CloudManager.class);
        }
        CloudManager cloudManager = (optional.isPresent() && optional.get() instanceof CloudManager) ?
                (CloudManager) optional.get() : null;
        if (cloudManager != null) {
            cloudManager.updateUpdatedTime(lastUpdatedTime);
        }
    }

    public static long getLastUpdatedTime() {
        return SharePreferenceUtils.getLong(null, LAST_UPDATE_TIME, 0);
    }

    public static void updateCloudSyncPrompt(int syncState, int stopCause, long timeUpdated) {
        SyncPrompt syncPrompt = new SyncPrompt();
        syncPrompt.setState(syncState);
        syncPrompt.setStoppedState(stopCause);
        syncPrompt.setLatestSyncTime(timeUpdated);
        CloudAlbumSdkHelper.updateSyncPrompt(syncPrompt);
        /* reset flag after notify sdk */
        if (isNeedNotifySdk) {
            synchronized (NOTIFY_SDK_LOCK) {
                isNeedNotifySdk = false;
            }
            clearCloudSyncFlag(0);
        }
    }

    public static void retrySyncOrUpload() {
        CloudAlbumSyncHelper.getsInstance().startGeneralAlbumAndFaceSync(32);
    }

    public static void continueSyncOrUpload() {
        setFirstSync(false);
        // Overwrite is true, so 903 replaces even an error prompt such as 901 or 913.
        updateSyncPromptStatus(903, true);
        CloudAlbumSyncHelper.getsInstance().startGeneralAlbumAndFaceSync(33);
    }

    public static synchronized long getCloudLeftSpace() {
        return sCloudLeftSpace;
    }

    public static synchronized boolean isCloudSpaceFull() {
        // This uses the cached lower bound, not a fresh query; checkCloudSpaceFull asks the SDK
        // instead.
        return sCloudLeftSpace <= CLOUD_SPACE_THRESHOLD;
    }

    public static boolean checkCloudSpaceFull() {
        long startTime = System.currentTimeMillis();
        UserSpace userSpace = CloudAlbumSdkHelper.queryUserSpaceSync();
        if (userSpace == null) {
            LOG.w("checkCloudLeftSpace userSpace is null");
            // A failed query is treated as not full.
            return false;
        }
        // Negative space is clamped to 0. Example: total 100 and used 120 give 0, which counts as
        // full.
        long leftSpaceSize = userSpace.getTotalSpaceSize() > userSpace.getUseSpaceSize()
                ? (userSpace.getTotalSpaceSize() - userSpace.getUseSpaceSize()) : 0;
        long endTime = System.currentTimeMillis();
        LOG.d("checkCloudLeftSpace cost:" + (endTime - startTime) + "cloud left space:" + leftSpaceSize);
        return leftSpaceSize <= CLOUD_SPACE_THRESHOLD;
    }

    public static long queryLeftCloudSpace() {
        long startTime = System.currentTimeMillis();
        UserSpace userSpace = CloudAlbumSdkHelper.queryUserSpaceSync();
        if (userSpace == null) {
            LOG.w("checkCloudLeftSpace userSpace is null");
            // -1 signals a failed query; 0 means no space left.
            return -1;
        }
        long leftSpaceSize = userSpace.getTotalSpaceSize() > userSpace.getUseSpaceSize()
                ? (userSpace.getTotalSpaceSize() - userSpace.getUseSpaceSize()) : 0;
        long endTime = System.currentTimeMillis();
        LOG.d("queryLeftCloudSpace cost:" + (endTime - startTime) + "cloud left space:" + leftSpaceSize);
        return leftSpaceSize;
    }

    public static synchronized void setsCloudLeftSpace(long cloudLeftSpace) {
        // The cache only ever decreases. Example: 10 MB then 20 MB keeps 10 MB until
        // resetCloudLeftSpace.
        if (cloudLeftSpace < sCloudLeftSpace) {
            sCloudLeftSpace = cloudLeftSpace;
        }
    }

    public static synchronized void resetCloudLeftSpace() {
        sCloudLeftSpace = Long.MAX_VALUE;
    }

    public static void updateCloudFullSpacePrompt() {
        // 905 is requested without overwrite; the full-space cache flag is set even if an error
        // prompt blocks the status change.
        updateSyncPromptStatus(905);
        setCloudSpaceFullCacheState(true);
    }

    public static synchronized boolean getCloudSpaceFullCacheState() {
        return isCloudFullCacheState;
    }

    public static synchronized void setCloudSpaceFullCacheState(boolean isFull) {
        isCloudFullCacheState = isFull;
    }

    public static synchronized void resetSyncPromptState() {
        sSyncPromptState = -1;
        // Clearing the strategy cache makes the next getSyncStrategyState call query the SDK
        // again.
        sSyncStrategyState = -1;
    }

    public static void setCloudSyncFlag(int flag) {
        if (!PhotoShareUtils.isSupportPhotoShare()) {
            return;
        }
        boolean needInitCloudSdk = false;
        synchronized (CLOUD_STATE_LOCK) {
            // If every bit of flag is already set, nothing changes and no init is attempted.
            if ((sCloudSyncState & flag) == flag) {
                return;
            }
            int preSyncState = sCloudSyncState;
            sCloudSyncState |= flag;
            LOG.i("setCloudSyncFlag:" + flag + " now:" + sCloudSyncState);
            // Init is triggered only on the move from an empty mask to a nonempty one, and it runs
            // outside the lock. Example: 0 with flag 3 gives 3 and inits; flag 1 next returns
            // early.
            if (preSyncState == 0 && sCloudSyncState != 0) {
                needInitCloudSdk = true;
            }
        }

        if (needInitCloudSdk && !CloudAlbumSdkHelper.isServiceBind()) {
            CloudAlbumSdkHelper.initCloudAlbumSdk();
        }
    }

    public static void clearCloudSyncFlag(int flag) {
        if (!PhotoShareUtils.isSupportPhotoShare()) {
            return;
        }
        int syncState;
        synchronized (CLOUD_STATE_LOCK) {
            // The mask is updated even when later checks prevent unDoInit.
            sCloudSyncState &= ~flag;
            syncState = sCloudSyncState;
            LOG.i("clearCloudSyncFlag:" + flag + " now:" + sCloudSyncState + " prompt:" + sSyncPromptState);
        }
        // Teardown waits until every flag is cleared and no activity is resumed.
        if (syncState != 0 || ResumedActivity.getInstance().getActivity() != null) {
            return;
        }
        // A queued sync message keeps the SDK bound.
        if (CloudAlbumSyncHelper.getsInstance().isCloudSynHandlerHasMsg()) {
            LOG.i("sync not done, no need unDoInit!");
            return;
        }
        boolean needNotifySdk;
        synchronized (NOTIFY_SDK_LOCK) {
            needNotifySdk = isNeedNotifySdk;
        }
        // A pending prompt notify keeps the SDK alive; updateCloudSyncPrompt repeats this check
        // after sending it.
        if (needNotifySdk) {
            LOG.i("need notify, no need unDoInit!");
            return;
        }
        CloudAlbumSdkHelper.unDoInit();
        LOG.i("clearCloudSyncFlag unDoInit suc!");
    }

    public static boolean isCloudSyncing() {
        // 902 and 903 are the codes written when sync starts or continues.
        return sSyncPromptState == 902
                || sSyncPromptState == 903;
    }

    private static boolean isBatteryLow(int syncStrategyState) {
        return (syncStrategyState & 0x4) != 0;
    }

    private static boolean isChargeStateChanged(int originState, int syncStrategyState) {
        boolean preChargeState = (originState & 0x100) != 0;
        boolean sdkChargeState = (syncStrategyState & 0x100) != 0;
        // True only when bit 0x100 goes from set to clear.
        return preChargeState && !sdkChargeState;
    }

    private static boolean isNetworkDisable(int syncStrategyState, boolean iNeedMobileNetwork) {
        return iNeedMobileNetwork
                ? (syncStrategyState & 0x800) != 0
                : (syncStrategyState & 0x10) != 0;
    }

    private static boolean isRemoteServiceDisconnect(int syncStrategyState) {
        return (syncStrategyState & 0x20) != 0;
    }

    private static boolean isStInvalid(int syncStrategyState) {
        // These are the same two bits that the dialog check in updateSyncStrategyState reads from
        // the previous state.
        return ((syncStrategyState & 0x200) != 0
                || (syncStrategyState & 0x40) != 0);
    }

    /*
     * true unless the prompt state is one of the stop states (911, 901, 913, 905, 914);
     * 911 still counts when the stop cause is 0
     */
    public static boolean isSyncPromptState(int syncPromptState, int syncStopCause) {
        // Example: 911 with stop cause 0 gives true, 911 with cause 1 gives false, and 905 gives
        // false whatever the cause.
        boolean switchToSyncState = syncPromptState != 911
                && syncPromptState != 901
                && syncPromptState != 913
                && syncPromptState != 905
                && syncPromptState != 914;
        return (switchToSyncState || (syncPromptState == 911
                && syncStopCause == 0));
    }
}
