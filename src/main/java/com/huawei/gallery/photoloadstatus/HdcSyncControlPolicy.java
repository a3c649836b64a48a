/*
 * Decides whether cloud sync and media download should be held back under the current load level,
 * and stops or restarts them as load and foreground state change. Load and foreground events are
 * posted to one background handler thread. That thread stops a running sync and remembers its
 * trigger, stops downloads, or restarts the remembered trigger once control no longer applies. Two
 * atomic fields carry the running and the stopped trigger between callers and that thread, with -1
 * meaning none. A user choice to ignore thermal control lasts one hour, is kept in shared
 * preferences and overrides every load check, while resetting runs each registered ignore policy
 * and ORs their flags to choose how sync resumes.
 */
package com.huawei.gallery.photoloadstatus;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.android.gallery3d.app.ProcessInfo;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.phonestatus.PhoneState;
import com.huawei.gallery.photoshare.download.CloudMediaDownloadUtils;
import com.huawei.gallery.photoshare.download.DownLoadContext;
import com.huawei.gallery.photoshare.homestorage.HdcSdkProxy;
import com.huawei.gallery.photoshare.homestorage.HdcSyncStateUtils;
import com.huawei.gallery.photoshare.powercontroll.DataSyncPowerManager;
import com.huawei.gallery.photoshare.utils.HdcUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class HdcSyncControlPolicy implements Handler.Callback {
    private static final String TAG = LogTags.getHdcTag(HdcSyncControlPolicy.class.getSimpleName());

    private static final int DEFAULT_VALUE = 0;

    private static final String IGNORE_THERMAL_END_TIME = "ignore_thermal_end_time";

    /**
     * Length of the ignore-thermal window: one hour in seconds, since it is added to a time read
     * in seconds.
     */
    private static final int IGNORE_THERMAL_ONE_HOUR = 60 * 60;

    /**
     * Passed to shouldControlDownload(int) to make it read the battery level itself.
     */
    private static final int INVALID_BATTERY_LEVEL = -1;

    private HdcSyncControlPolicy() {
        // keyed by the control cause each policy clears: thermal, power, battery
        mContinuePolicyMap.put(106, new ThermalIgnoreControl());
        mContinuePolicyMap.put(7, new PowerIgnoreControl());
        mContinuePolicyMap.put(2, new BatteryIgnoreControl());
        // The handler thread is started here, so it exists before any public method posts to
        // mAsyncHandler.
        initHandler();
    }

    private void initHandler() {
        mAsyncHandlerThread = new HandlerThread("HdcSyncControlPolicy Thread");
        mAsyncHandlerThread.start();
        mAsyncHandler = new Handler(mAsyncHandlerThread.getLooper(), this);
    }

    /**
     * Lazily creates the single instance; synchronized so two first callers cannot each build a
     * policy and start two handler threads.
     */
    public static synchronized HdcSyncControlPolicy getInstance() {
        if (sInstance == null) {
            sInstance = new HdcSyncControlPolicy();
        }
        return sInstance;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        switch (msg.what) {
            case APP_GROUND_CHANGE_MESSAGE_ID:
                onAppGroundChangedInner(msg);
                break;
            case LOAD_CHANGE_MESSAGE_ID:
                handleLoadChange();
                break;
            case RESUME_SYNC_IGNORING_POWER_USE_MESSAGE_ID:
                int triggerType = msg.arg1;
                DataSyncPowerManager.getInstance().resumeSyncIgnoringPowerUse(triggerType);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Clears controls through resetControlPolicy and restarts sync with trigger 33. If any policy
     * reports FLAG_CONTINUE_CONTROL_LIMIT, sync resumes on the handler thread ignoring power use;
     * otherwise a plain start is requested. Example: flags 2 give 2 & 4 = 0, so startSync(33,
     * false) runs.
     */
    public void resetControlPolicyAndStartSync(int cause) {
        int ignoreCase = resetControlPolicy(cause);
        if ((ignoreCase & FLAG_CONTINUE_CONTROL_LIMIT) != 0) {
            GalleryLog.info(TAG, "resetControlPolicyAndStartSync ignore control limit " + cause);
            asyncResumeSyncIgnoringPowerUse(33);
        } else {
            HdcSdkProxy.getInstance().startSync(33, false);
        }
    }

    /**
     * Asks each ignore policy in the map to continue and ORs their flags; a policy with nothing to
     * clear adds 0. Map iteration order is not fixed, which does not matter because the result is
     * a bitwise OR.
     */
    public int resetControlPolicy(int cause) {
        GalleryLog.info(TAG, "resetControlPolicy : " + cause);
        int continueFlag = 0;
        for (IgnoreControlInterface ignoreControl : mContinuePolicyMap.values()) {
            continueFlag |= ignoreControl.onContinue();
        }
        GalleryLog.debug(TAG, "resetControlPolicy continueFlag: " + continueFlag);
        return continueFlag;
    }

    /**
     * Opens a one-hour ignore-thermal window and saves its end in preferences so it outlives the
     * process. While a window is still active this returns early, so repeated calls do not extend
     * it.
     */
    public void updateIgnoreThermalEndTime() {
        if (isUserIgnoreThermal()) {
            return;
        }
        //this is the time when you ignore thermal is no longer valid
        mUserIgnoreThermalEndTime = HdcUtils.getCurrentTimeBySecond() + IGNORE_THERMAL_ONE_HOUR;
        GalleryLog.info(TAG, "set ignore thermal time" + mUserIgnoreThermalEndTime);
        SharePreferenceUtils.putInt(GalleryUtils.getContext(), IGNORE_THERMAL_END_TIME,
                mUserIgnoreThermalEndTime);
        // Marks the cached value as current so isUserIgnoreThermal does not re-read preferences.
        mIsInitIgnoreThermalTime = true;
    }

    /**
     * Reads the saved end time from preferences once, then uses the cached value. True only while
     * an end time is set and now has not passed it: with end 4600, now 4600 gives true and 4601
     * gives false; an end of 0 always gives false.
     */
    public boolean isUserIgnoreThermal() {
        if (!mIsInitIgnoreThermalTime) {
            mUserIgnoreThermalEndTime = SharePreferenceUtils.getInt(
                    GalleryUtils.getContext(), IGNORE_THERMAL_END_TIME, 0);
            mIsInitIgnoreThermalTime = true;
        }

        return mUserIgnoreThermalEndTime == DEFAULT_VALUE ||
                HdcUtils.getCurrentTimeBySecond() > mUserIgnoreThermalEndTime ? false : true;
    }

    /**
     * Only the main process reacts. Any pending load-change message is dropped before posting a
     * new one, so a burst of level changes is handled once on the handler thread; the level and
     * reason are only logged.
     */
    public void handleLoadChange(int currentLoadLevel, int overReason) {
        if (!ProcessInfo.getInstance().isMainProcess()) {
            return;
        }
        GalleryLog.debug(TAG, "handleLoadChange:level=" + currentLoadLevel + ",resType="
                + overReason);
        mAsyncHandler.removeMessages(LOAD_CHANGE_MESSAGE_ID);
        mAsyncHandler.sendEmptyMessage(LOAD_CHANGE_MESSAGE_ID);
    }

    /**
     * Does nothing while the smart-store sync switch is off. Otherwise it first restarts what
     * control no longer blocks, then stops the running sync and downloads if control now applies.
     */
    private void handleLoadChange() {
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            return;
        }
        handleLoadRecover();
        handleLoadStopSync();
        handleLoadStopDownload();
    }

    /**
     * Posts the latest foreground state to the handler thread and drops any not yet handled, so
     * only the newest state is acted on; the boolean travels boxed in msg.obj.
     */
    public void onAppGroundChanged(boolean isForeground) {
        mAsyncHandler.removeMessages(APP_GROUND_CHANGE_MESSAGE_ID);
        mAsyncHandler.sendMessage(mAsyncHandler.obtainMessage(
                APP_GROUND_CHANGE_MESSAGE_ID, DEFAULT_VALUE, DEFAULT_VALUE, isForeground));
    }

    /**
     * Coming to the foreground only tries recovery; going to the background only tries stopping
     * sync and downloads.
     */
    private void onAppGroundChangedInner(Message msg) {
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            return;
        }
        if (msg == null) {
            return;
        }
        if (!(msg.obj instanceof Boolean)) {
            GalleryLog.error(TAG, "wrong object : " + msg.obj);
            return;
        }
        if ((Boolean) (msg.obj)) {
            handleLoadRecover();
        } else {
            handleLoadStopSync();
            handleLoadStopDownload();
        }
    }

    /**
     * Restarts sync with the remembered stopped trigger once it is no longer controlled, clearing
     * the record first so it is not restarted twice. Downloads are re-requested on their own
     * check, even when sync stays stopped.
     */
    private void handleLoadRecover() {
        int type = getStoppedTriggerType();
        if (type == -1) {
            return;
        }
        if (!shouldControlSync(type)) {
            GalleryLog.info(TAG, "recover sync type : " + type);
            setStoppedTriggerType(-1);
            HdcSdkProxy.getInstance().startSync(type, true);
        }
        if (!shouldControlDownload()) {
            CloudMediaDownloadUtils.reDownloadMedia(false);
        }
    }

    /**
     * Trigger 8 is never controlled. Others go through shouldControl as user or non-user according
     * to PhotoShareConstants, and trigger 54 is treated as foreground whatever the app state.
     */
    public boolean shouldControlSync(int trigger) {
        if (trigger == 8) {
            GalleryLog.info(TAG, "switch on, ignore control");
            return false;
        } else {
            boolean isUser = PhotoShareConstants.isSyncUserTrigger(trigger);
            boolean isForeground = trigger == 54
                    ? true : DataSyncPowerManager.getInstance().isForeground();
            boolean shouldControl = shouldControl(isUser, isForeground);
            return shouldControl;
        }
    }

    /**
     * Pass INVALID_BATTERY_LEVEL to read the level from the phone state. Levels 10 to 19 always
     * control download, e.g. 15 gives true; any other level falls through to the load check as a
     * user request.
     */
    public boolean shouldControlDownload(int batteryLevel) {
        if (batteryLevel == INVALID_BATTERY_LEVEL) {
            batteryLevel = PhoneState.getBatteryLevelByService(GalleryUtils.getContext());
        }
        // low battery, stop download
        if (batteryLevel >= 10 && batteryLevel < 20) {
            GalleryLog.info(TAG, "shouldControlDownload: batteryLevel <20");
            return true;
        }
        return shouldControl(true, DataSyncPowerManager.getInstance().isForeground());
    }

    public boolean shouldControlDownload() {
        return shouldControlDownload(INVALID_BATTERY_LEVEL);
    }

    /**
     * A live ignore-thermal window turns all control off. Otherwise a foreground user request is
     * controlled only past the secondary level, while background user requests and non-user
     * requests are controlled past the primary level.
     */
    private boolean shouldControl(boolean isUser, boolean isForeground) {
        //Top priority,ignore the temperature set to Thermal protection will only take effect
        // within an hour
        if (isUserIgnoreThermal()) {
            return false;
        }
        int currentLoadLevel = GalleryLoadControlManager.getInstance().getCurrentLoadLevel();
        if (isUser) {
            if (isForeground) {
                return GalleryLoadControlManager.getInstance().isOverSecondaryControl(
                        currentLoadLevel);
            } else {
                return GalleryLoadControlManager.getInstance().isOverPrimaryControl(
                        currentLoadLevel);
            }
        } else {
            return GalleryLoadControlManager.getInstance().isOverPrimaryControl(currentLoadLevel);
        }
    }

    /**
     * Acts only when a syncing trigger is recorded and sync is actually running. The trigger moves
     * from the syncing record to the stopped record, so handleLoadRecover can later restart it
     * with the same type, and sync state 106 is set after stopping.
     */
    private void handleLoadStopSync() {
        int type = getSyncingTriggerType();
        if (type == -1) {
            return;
        }
        if (shouldControlSync(type) && HdcSyncStateUtils.isHdcSyncing()) {
            setSyncingTriggerType(-1);
            setStoppedTriggerType(type);
            HdcSdkProxy.getInstance().stopSync();

            HdcSyncStateUtils.setSyncState(106);
        }
    }

    private void handleLoadStopDownload() {
        if (shouldControlDownload()) {
            DownLoadContext.getInstance().dealCloudStateChange(1, 1, false);
        }
    }

    public int getStoppedTriggerType() {
        return mStoppedTriggerType.get();
    }

    /**
     * -1 always clears the record. Any other value replaces it unless the stored trigger is a user
     * trigger and the new one is not, so a stored user trigger followed by a non-user trigger
     * keeps the user trigger.
     */
    public void setStoppedTriggerType(int triggerType) {
        int origin = mStoppedTriggerType.get();
        if (triggerType == -1) {
            GalleryLog.info(TAG, "reset StoppedTriggerType");
            mStoppedTriggerType.set(triggerType);
        } else if (!(PhotoShareConstants.isSyncUserTrigger(origin) && !PhotoShareConstants
                .isSyncUserTrigger(triggerType))) {
            GalleryLog.info(TAG, "setStoppedTriggerType");
            mStoppedTriggerType.set(triggerType);
        }
    }

    public int getSyncingTriggerType() {
        return mSyncingTriggerType.get();
    }

    public void setSyncingTriggerType(int triggerType) {
        GalleryLog.info(TAG, "setSyncingTriggerType :" + triggerType);
        mSyncingTriggerType.set(triggerType);
    }

    /**
     * When the trigger is controlled, records it as stopped and sets sync state 106, so a later
     * load recovery can restart it.
     */
    public boolean isNeedToStop(int trigger) {
        boolean controSync = shouldControlSync(trigger);
        if (controSync) {
            setStoppedTriggerType(trigger);
            HdcSyncStateUtils.setSyncState(106);
        }
        return controSync;
    }

    /**
     * Drops a pending resume before posting, so only the most recent trigger type is resumed on
     * the handler thread.
     */
    public void asyncResumeSyncIgnoringPowerUse(int triggerType) {
        mAsyncHandler.removeMessages(RESUME_SYNC_IGNORING_POWER_USE_MESSAGE_ID);
        // the handler reads the trigger type from arg1
        mAsyncHandler.sendMessage(mAsyncHandler.obtainMessage(
                RESUME_SYNC_IGNORING_POWER_USE_MESSAGE_ID, triggerType, DEFAULT_VALUE));
    }

    //Whether the ignore thermal end time has been loaded from the preferences
    private volatile boolean mIsInitIgnoreThermalTime = false;

    /**
     * End of the ignore-thermal window in seconds; 0 means no window has been set.
     */
    private int mUserIgnoreThermalEndTime;

    /**
     * Filled once in the constructor and only read afterwards.
     */
    private Map<Integer, IgnoreControlInterface> mContinuePolicyMap =
            new HashMap<Integer, IgnoreControlInterface>(3);

    /**
     * Trigger of the sync stopped by load control, or -1 if none; handleLoadRecover reads it to
     * restart that sync.
     */
    private AtomicInteger mStoppedTriggerType = new AtomicInteger(-1);

    /**
     * Trigger of the running sync, or -1 if none; callers set it and the handler thread reads it,
     * hence atomic.
     */
    private AtomicInteger mSyncingTriggerType = new AtomicInteger(-1);

    private static HdcSyncControlPolicy sInstance;

    private static final int APP_GROUND_CHANGE_MESSAGE_ID = 100;

    private static final int LOAD_CHANGE_MESSAGE_ID = 101;

    private static final int RESUME_SYNC_IGNORING_POWER_USE_MESSAGE_ID = 103;

    private HandlerThread mAsyncHandlerThread;

    private Handler mAsyncHandler;

    /**
     * Distinct bits returned by the ignore policies and ORed together by resetControlPolicy.
     */
    static final int FLAG_CONTINUE_BATTERY = 1;

    static final int FLAG_CONTINUE_THERMAL = 1 << 1;

    static final int FLAG_CONTINUE_CONTROL_LIMIT = 1 << 2;
}
