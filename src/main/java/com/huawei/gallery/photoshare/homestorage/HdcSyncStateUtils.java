/*
 * Keeps the process-wide HDC sync state in sSyncState and pushes each change to HdcSyncManager as
 * a prompt state. It also keeps a bitmask, sCacheControlState, of control states that have been
 * seen. Incoming SDK HdcSyncState values and error codes are mapped to the constants here.
 * Repeated values, and a control state that follows another control state, are absorbed without a
 * new UI update. Non-control states reset the mask. Persistent items live in preferences: the last
 * updated time, the device id, the clearing flag and the sync version key. The file also handles
 * turning sync off.
 */
package com.huawei.gallery.photoshare.homestorage;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkCallbackUtils;
import com.huawei.gallery.photoshare.powercontroll.DataSyncPowerManager;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.servicemanager.HdcSyncManager;
import com.huawei.nemo.sdk.vo.HdcSyncState;

import java.util.HashSet;
import java.util.Set;

public class HdcSyncStateUtils {
    /**
     * Codes 100 to 106 are gallery-side states. Error codes listed in FAILURE_STATE_SET are stored
     * as they are, so sSyncState can also hold those small numbers.
     */
    public static final int SYNC_DEFAULT = 100;
    public static final int SYNC_START = 101;
    public static final int SYNC_FINISHED = 102;
    public static final int UPLOAD_START = 103;
    public static final int UPLOAD_SUCCESS = 104;
    public static final int SYNC_OR_UPLOAD_FAIL = 105;
    public static final int THERMAL_SYNC_CONTROL = 106;
    public static final int SYNC_UPLOAD_GET_LOCK_FAILED = 23;
    public static final int SYNC_STATE_OK = 0;
    public static final int SYNC_STATE_FAIL = 1;
    public static final int INIT_VALUE = -1;

    /**
     * Each control state owns one bit, and bits from several control states combine with OR.
     */
    private static final int CACHE_CONTROL_STATE_POWER_FLAG = 0x4;
    private static final int CACHE_CONTROL_STATE_BATTERY_FLAG = 0x1;
    private static final int CACHE_CONTROL_STATE_THERMAL_FLAG = 0x2;

    private static final String TAG = LogTags.getHdcTag("HdcSyncStateUtils");
    private static final String HDC_LAST_UPDATE_TIME = "hdc_last_updated_time";
    private static final String HDC_DEVICE_ID = "hdc_device_id";
    private static final String CLEAR_HDC_DATA_NAME = "clear_hdc_state";
    private static final String CLEAR_HDC_DATA_KEY = "clear_state_key";

    /**
     * Error codes in this set are kept as the sync state. Any other error collapses to
     * SYNC_OR_UPLOAD_FAIL.
     */
    private static final Set<Integer> FAILURE_STATE_SET = new HashSet<>();
    static {
        FAILURE_STATE_SET.add(1);
        FAILURE_STATE_SET.add(10);
        FAILURE_STATE_SET.add(2);
        FAILURE_STATE_SET.add(3);
        FAILURE_STATE_SET.add(4);
        FAILURE_STATE_SET.add(5);
        FAILURE_STATE_SET.add(6);
        FAILURE_STATE_SET.add(7);
    }

    /**
     * sSyncState always holds the last value passed to updateSyncState, or -1 before the first
     * one.
     */
    private static int sSyncState = -1;
    private static int sCacheControlState = -1;

    /**
     * State 1 maps to SYNC_START when step is 0 and UPLOAD_START otherwise. State 0 maps to
     * SYNC_FINISHED or UPLOAD_SUCCESS by the same step test. State 2 goes through the failure
     * mapping with the error code. Any other state is ignored.
     */
    public static void setSyncState(HdcSyncState hdcState) {
        int state = hdcState.getState();
        int step = hdcState.getStep();
        switch (state) {
            case 1:
                int syncState = step == 0 ? SYNC_START : UPLOAD_START;
                setSyncState(syncState);
                break;
            case 0:
                syncState = step == 0 ? SYNC_FINISHED : UPLOAD_SUCCESS;
                setSyncState(syncState);
                break;
            case 2:
                int error = hdcState.getErrorCode();
                setFailureState(error);
                break;
            default:
                break;
        }
    }

    /**
     * A value equal to the current state does nothing.
     */
    public static void setSyncState(int syncState) {
        if (sSyncState == syncState) {
            return;
        }
        if (isControlState(syncState)) {
            // The flag is recorded even when the UI is not updated. Example: with sSyncState 2, a
            // new 106 sets the thermal bit, but sSyncState stays 2.
            updateCacheControlState(syncState);
            if (isControlState(sSyncState)) {
                // already update to ui, return
                // no need to update ui again.
                return;
            }
        }

        // For example, SYNC_START clears every cached flag, while SYNC_OR_UPLOAD_FAIL and the
        // control states keep them.
        if (canResetCacheControlState(syncState)) {
            sCacheControlState = 0;
        }

        sSyncState = syncState;
        updateSyncState(syncState);
    }

    /**
     * The cached control flags are cleared only by a state that is neither
     * a task control state nor the general sync or upload failure.
     *
     * @param syncState the new sync state
     * @return true if the cached control flags may be reset
     */
    private static boolean canResetCacheControlState(int syncState) {
        return !isControlState(syncState) && syncState != SYNC_OR_UPLOAD_FAIL;
    }

    /**
     * An unknown state is logged and leaves the mask unchanged.
     */
    private synchronized static void updateCacheControlState(int syncState) {
        int flag = getCacheState(syncState);
        if (flag == INIT_VALUE) {
            GalleryLog.info(TAG, "unknown control state :" + syncState);
            return;
        }
        sCacheControlState |= flag;
        GalleryLog.info(TAG, "Cache Control State update to : " + sCacheControlState);
    }

    /**
     * clear cache control state
     * @param control_state
     * @return true if state changed, false if state not changed
     */
    public synchronized static boolean clearCacheControlState(int control_state) {
        int flag = getCacheState(control_state);
        if (flag == INIT_VALUE) {
            GalleryLog.info(TAG, "unknown control state :" + control_state);
            return false;
        }
        boolean changed = (sCacheControlState & flag) != 0;
        sCacheControlState &= ~flag;
        GalleryLog.info(TAG, "Cache Control clear : " + control_state + "; update to : " + sCacheControlState);
        return changed;
    }

    /**
     * Example: error 3 is stored as 3, while an unlisted error such as 42 becomes 105. The
     * duplicate check compares the mapped code. Code 7 goes to DataSyncPowerManager instead and
     * leaves sSyncState unchanged.
     */
    public static void setFailureState(int actualErrorCode) {
        int errorCode = FAILURE_STATE_SET.contains(actualErrorCode) ? actualErrorCode : SYNC_OR_UPLOAD_FAIL;
        // same state ,there is no need to refresh UI, ignore
        if (sSyncState == errorCode) {
            GalleryLog.info(TAG, "sync state not changed: " + sSyncState);
            return;
        }
        if (errorCode == 7) {
            GalleryLog.info(TAG, "hdc sync fail: " + errorCode);
            DataSyncPowerManager.getInstance().hdcSyncFail(errorCode);
        } else {
            setSyncState(errorCode);
        }
    }

    /**
     * INIT_VALUE is neither a control state nor 105, so the mask is cleared and the UI also
     * receives -1.
     */
    public static void resetSyncState() {
        setSyncState(INIT_VALUE);
    }

    public static int getSyncState() {
        return sSyncState;
    }

    /**
     * Returns 0 when no time has been stored.
     */
    public static long getLastUpdatedTime() {
        return SharePreferenceUtils.getLong(null, HDC_LAST_UPDATE_TIME, 0L);
    }

    /**
     * The time is always persisted, but HdcSyncManager is told only when the context is an
     * Application.
     */
    public static void updateUpdatedTime(long updateTime) {
        SharePreferenceUtils.putLong(null, HDC_LAST_UPDATE_TIME, updateTime);
        Context context = GalleryUtils.getContext();
        if (context instanceof Application) {
            HdcSyncManager.getInstance((Application)context).updateUpdatedTime(updateTime);
        }
    }

    public static void setClearingHdcDataStatus(boolean isClearing) {
        CloudAlbumSdkCallbackUtils.setPreferenceValue(CLEAR_HDC_DATA_NAME, CLEAR_HDC_DATA_KEY, isClearing);
    }

    public static boolean getClearingHdcDataStatus() {
        return CloudAlbumSdkCallbackUtils.getPreferenceValue(CLEAR_HDC_DATA_NAME, CLEAR_HDC_DATA_KEY);
    }

    public static void retrySyncOrUpload() {
        HdcSdkProxy.getInstance().startSync(32, true);
    }

    /**
     * Only the two start states count. Control and failure states do not.
     */
    public static boolean isHdcSyncing() {
        return sSyncState == SYNC_START || sSyncState == UPLOAD_START;
    }

    private static void updateSyncState(int syncState) {
        Context context = GalleryUtils.getContext();
        if (context instanceof Application) {
            HdcSyncManager.getInstance((Application)context).setSyncPromptState(syncState);
        }
    }

    public static void setHdcDeviceId(String deviceId) {
        Context context = GalleryUtils.getContext();
        SharePreferenceUtils.putString(context, HDC_DEVICE_ID, deviceId);
    }

    public static String getHdcDeviceId() {
        Context context = GalleryUtils.getContext();
        return SharePreferenceUtils.getString(context, HDC_DEVICE_ID, "");
    }

    /**
     * Counts as the first sync when the version key is absent or empty. Because handleHdcSyncOff
     * removes that key, the next sync after turning sync off counts as first again.
     */
    public static boolean isFirstSync() {
        Context context = GalleryUtils.getContext();
        return TextUtils.isEmpty(SharePreferenceUtils.getString(context, "SMART_STORE_SYNC_VERSION_KEY", null));
    }

    public static void handleHdcSyncOff(Context context) {
        GalleryLog.info(TAG, "handleHdcSyncOff");
        if (context == null) {
            GalleryLog.error(TAG, "handleHdcSyncOff with empty context");
            return;
        }
        // The switch is turned off locally, then the SDK setting is changed and the proxy reset,
        // both asynchronously. The local state is then reset, data clearing is started, and
        // finally the version key is removed.
        PhotoShareUtils.setSmartStoreSyncSwitch(false);
        HdcSdkProxy.getInstance().setGallerySyncSettingOffAsync();
        HdcSdkProxy.getInstance().resetProxyAsync();
        HdcSyncStateUtils.resetSyncState();
        Intent intent = new Intent();
        intent.setClass(context, ClearHdcDataService.class);
        ClearHdcDataService.getInstance().startAsyncService(intent);
        SharePreferenceUtils.remove(context, "SMART_STORE_SYNC_VERSION_KEY");
    }

    public static void updateSyncStrategyState(int syncState, int errorCode) {
        // Read before setSyncState(SYNC_DEFAULT) overwrites it, so the restart test below sees the
        // earlier state.
        int currentSyncState = getSyncState();
        GalleryLog.info(TAG, String.format("updateSyncStrategyState syncState->%s errorCode->%s,"
                + "currentSyncState->%s", syncState, errorCode, currentSyncState));
        switch (syncState) {
            case 0:
                setSyncState(SYNC_DEFAULT);
                // A new sync is started only if the previous state was a listed failure code or
                // the general failure.
                if (FAILURE_STATE_SET.contains(currentSyncState) || currentSyncState == SYNC_OR_UPLOAD_FAIL) {
                    HdcSdkProxy.getInstance().startSync(34, false);
                }
                break;
            case 1:
                setFailureState(errorCode);
                break;
            default:
                break;
        }
    }

    private static boolean isControlState(int syncState) {
        // Codes 7 and 2 are also in FAILURE_STATE_SET, so setFailureState(2) reaches the control
        // path through setSyncState.
        return syncState == 7
                || syncState == 2
                || syncState == THERMAL_SYNC_CONTROL;
    }

    /**
     * 7 maps to the power bit, 2 to the battery bit, 106 to the thermal bit, and anything else to
     * INIT_VALUE.
     */
    private static int getCacheState(int syncState) {
        int flag = INIT_VALUE;
        if (syncState == 7) {
            flag = CACHE_CONTROL_STATE_POWER_FLAG;
        } else if (syncState == 2) {
            flag = CACHE_CONTROL_STATE_BATTERY_FLAG;
        } else if (syncState == THERMAL_SYNC_CONTROL) {
            flag = CACHE_CONTROL_STATE_THERMAL_FLAG;
        }
        return flag;
    }
}
