/*
 * Schedules and starts cloud album syncs of three kinds: general, share and smart. General syncs
 * also have a snapshot variant and a general-plus-face variant. Public start methods post a
 * message to one shared background handler thread; arg1 carries the trigger, and for general syncs
 * arg2 carries flag bits. The handler decodes the message and calls a synchronized trigger method,
 * which runs gate checks and then does one of four things: drops the request, re-posts it with a
 * delay, records it as pending, or starts the sync through CloudAlbumSdkHelper and sets a syncing
 * flag. The SDK stop callbacks clear that flag and replay any pending request, so a request that
 * arrives while the same kind is running is held instead of started. A clearing-cloud-data flag
 * under its own lock and a camera-holding flag also gate the triggers, and power control policy
 * updates go through the same handler.
 */
package com.huawei.gallery.photoshare.cloudsdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;

import com.android.gallery3d.app.ProcessInfo;
import com.android.gallery3d.settings.GallerySettings;
import com.android.gallery3d.util.BaseJob;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.phonestatus.PhoneState;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataAboutVideo;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.ThreadPool;
import com.huawei.android.hicloud.album.sdk.ICloudAlbumSdk;
import com.huawei.gallery.app.AbstractGalleryActivity;
import com.huawei.gallery.app.LocalCleanDialog;
import com.huawei.gallery.fullclone.FullCloneUtils;
import com.huawei.gallery.media.CloudLocalSyncService;
import com.huawei.gallery.media.GalleryMediaFilter;
import com.huawei.gallery.media.classifymerge.ClassifyDataMergeService;
import com.huawei.gallery.photoshare.classify.newsdk.CloudSyncSdkSyncHelper;
import com.huawei.gallery.photoshare.powercontroll.DataSyncPowerManager;
import com.huawei.gallery.photoshare.powercontroll.GallerySyncLoadPolicy;
import com.huawei.gallery.photoshare.utils.CloudDisableManager;
import com.huawei.gallery.photoshare.utils.NetworkUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareConstants;
import com.huawei.gallery.photoshare.utils.PhotoShareDataUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.powerthermalkit.FirstSyncPowerControl;
import com.huawei.gallery.powerthermalkit.UploadPowerControl;
import com.huawei.gallery.recycle.utils.HideUtils;
import com.huawei.gallery.util.TimeVerifyUtils;
import com.huawei.util.ProductShape;

import java.util.Optional;

public class CloudAlbumSyncHelper {
    private static final String CLOUD_TAG = "CloudAlbumSyncHelper";
    /**
     * Guards only mIsClearingCloudData and is separate from the instance monitor used by the
     * synchronized trigger and callback methods, so setting the clearing status does not wait for
     * a running trigger.
     */
    private static final Object CLEAR_CLOUD_DATA_LOCK = new Object();
    static final String TAG = LogTags.getCloudTag(CLOUD_TAG);
    private static final String TAG_GENERAL = LogTags.getCloudGeneralTag(CLOUD_TAG);
    private static final String TAG_SHARE = LogTags.getCloudShareTag(CLOUD_TAG);
    private static final String TAG_SMART = LogTags.getCloudSmartTag(CLOUD_TAG);
    private static final String TAG_POWER = LogTags.getCloudTag("Power");
    /**
     * Created lazily by getsInstance; may hold a CloudTvAlbumSyncHelper instead of this class.
     */
    private static CloudAlbumSyncHelper sInstance = null;
    /**
     * One looper thread is shared by every instance's handler, so all trigger methods reached
     * through messages run one after another on it.
     */
    private static HandlerThread sCloudSyncTriggerThread = new HandlerThread("cloud-sync-trigger");

    /**
     * Re-post delay used while cloud data is being cleared.
     */
    public static final long START_SYNC_DELAY_TIME = 20 * 1000;
    /**
     * Delay before replaying a general sync that was recorded as pending while another general
     * sync ran.
     */
    public static final long PENDING_START_SYNC_DELAY_TIME = 10 * 1000;
    /**
     * Minimum gap between general syncs after a successful one. getTriggerTime enforces it unless
     * the request skips the interval check.
     */
    public static final long REQUEST_MIN_INTERVAL = 15 * 1000;
    /**
     * Retry delay after asking the SDK service to bind.
     */
    public static final long WAIT_SERVICE_BIND_DELAY_TIME = 2000;
    /**
     * Re-post delay used by onTransferDoing for each sync kind that was marked running.
     */
    public static final long TRANSFER_WAIT_TIME = 30 * 1000;

    /**
     * isCloudSynHandlerHasMsg scans ids 1000 to 1006 as one contiguous range, so a new sync
     * message id must stay inside it. MSG_DATA_SYNC_POWER_CTRL lies outside that range and is not
     * counted.
     */
    public static final int MSG_START_SYNC_GENERAL = 1000;
    public static final int MSG_START_SYNC_SHARE = 1001;
    public static final int MSG_START_SYNC_SHARE_FORCE = 1002;
    public static final int MSG_START_SYNC_SMART = 1003;
    public static final int MSG_START_SYNC_INVALID_TOKEN = 1004;
    public static final int MSG_START_SYNC_GENERAL_AND_FACE = 1005;
    public static final int MSG_START_SYNC_SNAP = 1006;
    public static final int MSG_DATA_SYNC_POWER_CTRL = 1007;

    /**
     * Initial value of the SDK start result in startSync. When the SDK itself returns this value,
     * notifyCloudSyncResult is called for the trigger.
     */
    private static final int START_DELAY = -100;

    /**
     * Tells isSkipOtherSync which start method to re-post while cloud data is being cleared.
     */
    private static final int TYPE_SHARE_ALBUM_SYNC = 0;
    private static final int TYPE_SHARE_ALBUM_SYNC_FORCE = 1;
    private static final int TYPE_SMART_ALBUM_SYNC = 2;

    /**
     * Value of mGeneralSyncPendingTrigger that means no general sync is waiting.
     */
    private static final int TRIGGER_LATER = -1;

    /**
     * Bit flags carried in arg2 of general sync messages, and they can be combined. For example,
     * SYNC_NOW | SYNC_RESET gives 3, which the handler decodes as skip the interval check and
     * delete the cloud version.
     */
    private static final int TRIGGER_EMPTY = 0x0;
    private static final int TRIGGER_SYNC_NOW = 0x1;
    private static final int TRIGGER_SYNC_RESET = 0x2;
    private static final int TRIGGER_SYNC_SNAPSHOT = 0x4;

    /**
     * Bits ORed into mShareSyncPending. A value of 3 means both a normal and a force request
     * arrived during a running share sync, and the force one wins on replay.
     */
    private static final int NORMAL_SHARE_PENDING = 1;
    private static final int FORCE_SHARE_PENDING = 2;

    /**
     * Bound to sCloudSyncTriggerThread. Every start method removes an earlier message with the
     * same id before posting, so repeated requests collapse into one.
     */
    private Handler mCloudSyncHandler;

    /**
     * A syncing flag is set when the SDK accepts a start. It is cleared by the matching stop
     * callback, onTransferDoing or resetSyncState, and while it is set, new requests of that kind
     * are held as pending.
     */
    private boolean mIsGeneralAlbumSyncing = false;
    private boolean mIsShareAlbumSyncing = false;
    private boolean mIsSmartAlbumSyncing = false;
    private boolean mIsGeneralAlbumDownloadSyncing = false; // Download sync for
                                                            // smart album
                                                            // context.
    private int mGeneralSyncPendingTrigger = TRIGGER_LATER;
    /**
     * Holds NORMAL_SHARE_PENDING and FORCE_SHARE_PENDING as bits; onShareAlbumSyncStop resets it
     * to 0 after replaying it.
     */
    private int mShareSyncPending = 0; // 0 for false, > 0 for true
    /**
     * Set when a smart request arrives during a smart sync; onSmartAlbumSyncStop replays it.
     */
    private boolean mIsSmartSyncPending = false;
    /**
     * Set when a smart request arrives during a general download sync;
     * onDownloadSyncGeneralSuccess replays it.
     */
    private boolean mIsNeedSmartSync = false;
    private boolean mIsClearingCloudData = false;
    /**
     * Together with mLastSyncGeneralAlbumTime, drives the minimum-interval check in
     * getTriggerTime. Only a successful last general sync turns that check on.
     */
    private boolean mIsSyncGeneralAlbumSuccess = false;
    private long mLastSyncGeneralAlbumTime = 0L;

    /**
     * Volatile because it is written through an unsynchronized setter and read on the trigger
     * thread. While it is true, both isSkipSync and isBlockSyncing stop general syncs.
     */
    private volatile boolean isCameraHolding = false;

    public boolean isGeneralAlbumSyncing() {
        return mIsGeneralAlbumSyncing;
    }

    public boolean isShareAlbumSyncing() {
        return mIsShareAlbumSyncing;
    }

    public boolean isSmartAlbumSyncing() {
        return mIsSmartAlbumSyncing;
    }

    static {
        // Started once when the class loads, so the looper exists before any constructor asks for
        // it.
        sCloudSyncTriggerThread.start();
    }

    public CloudAlbumSyncHelper() {
        // Handles each queued request on the trigger thread. For sync messages arg1 is the
        // trigger; for power control, arg1 is the on/off value and arg2 holds the control type.
        mCloudSyncHandler = new Handler(sCloudSyncTriggerThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message == null) {
                    GalleryLog.error(TAG, "empty msg");
                    return;
                }

                final int trigger = message.arg1;
                switch (message.what) {
                    case MSG_START_SYNC_GENERAL:
                    case MSG_START_SYNC_INVALID_TOKEN:
                    case MSG_START_SYNC_SNAP:
                        // Decodes the arg2 flag bits. For example, arg2 = 1 gives
                        // skipIntervalCheck true with no version reset. Snapshot mode is chosen by
                        // the message id, not by a flag.
                        boolean skipIntervalCheck = (message.arg2 & TRIGGER_SYNC_NOW) != 0;
                        boolean isNeedResetCloudVersion = (message.arg2 & TRIGGER_SYNC_RESET) != 0;
                        boolean isSyncSnapshot = (message.what == MSG_START_SYNC_SNAP);
                        triggerGeneralAlbumSync(trigger, skipIntervalCheck, isNeedResetCloudVersion,
                                isSyncSnapshot);
                        break;
                    case MSG_START_SYNC_SHARE:
                        triggerShareAlbumSync(trigger);
                        break;
                    case MSG_START_SYNC_SHARE_FORCE:
                        triggerShareAlbumForceSync(trigger);
                        break;
                    case MSG_START_SYNC_SMART:
                        triggerSmartAlbumSync(trigger);
                        break;
                    case MSG_START_SYNC_GENERAL_AND_FACE:
                        // The face variant always skips the interval check and never resets the
                        // version or uses snapshot mode.
                        triggerGeneralAlbumAndFaceSync(trigger, false);
                        break;
                    case MSG_DATA_SYNC_POWER_CTRL:
                        boolean isNeedControl = (message.arg1 == 1);
                        updateCloudPowerControlPolicy(isNeedControl, message.arg2);
                        break;
                    default:
                        GalleryLog.error(TAG, "error msg id " + message.what);
                        break;
                }
                // Runs after every message, including unknown ids and power control messages.
                CloudSyncState.clearCloudSyncFlag(TRIGGER_EMPTY);
            }
        };

    }

    /**
     * Synchronized lazy creation. On home-vision products the single instance is a
     * CloudTvAlbumSyncHelper, and each instance builds its own handler on the shared trigger
     * thread.
     */
    public static synchronized CloudAlbumSyncHelper getsInstance() {
        if (sInstance == null) {
            if (ProductShape.isHomeVision()) {
                sInstance = new CloudTvAlbumSyncHelper();
            } else {
                sInstance = new CloudAlbumSyncHelper();
            }
        }
        return sInstance;
    }

    /**
     * Check sync msgs in mCloudSyncHandler message queue
     *
     * @return true: has some msgs false: no messages now
     */
    public boolean isCloudSynHandlerHasMsg() {
        boolean hasMsg = false;
        // Scans MSG_START_SYNC_GENERAL through MSG_START_SYNC_SNAP inclusive and stops at the
        // first queued id. MSG_DATA_SYNC_POWER_CTRL is not checked.
        for (int i = MSG_START_SYNC_GENERAL; i <= MSG_START_SYNC_SNAP; i++) {
            if (mCloudSyncHandler.hasMessages(i)) {
                hasMsg = true;
                break;
            }
        }
        return hasMsg;
    }

    /**
     * Posts an immediate general sync that bypasses the minimum interval.
     */
    public void startGeneralAlbumSync(int trigger) {
        int configInFlag = TRIGGER_SYNC_NOW;
        startGeneralAlbumSyncDelay(MSG_START_SYNC_GENERAL, 0L, trigger, configInFlag);
    }

    /**
     * Passing needSyncNow as false keeps the 15 s interval check active when the message runs.
     */
    public void startGeneralAlbumSync(int trigger, boolean needSyncNow) {
        int configInFlag = needSyncNow ? TRIGGER_SYNC_NOW : TRIGGER_EMPTY;
        startGeneralAlbumSyncDelay(MSG_START_SYNC_GENERAL, 0L, trigger, configInFlag);
    }

    /**
     * Waits START_SYNC_DELAY_TIME (20 s), but still bypasses the interval check once it runs.
     */
    public void startGeneralAlbumSyncDelay(int trigger) {
        startGeneralAlbumSyncDelay(MSG_START_SYNC_GENERAL, START_SYNC_DELAY_TIME, trigger,
                TRIGGER_SYNC_NOW);
    }

    public void startGeneralAlbumSyncDelay(long delayTime, int trigger, boolean needSyncNow) {
        int configInFlag = needSyncNow ? TRIGGER_SYNC_NOW : TRIGGER_EMPTY;
        startGeneralAlbumSyncDelay(MSG_START_SYNC_GENERAL, delayTime, trigger, configInFlag);
    }

    /**
     * Builds the flag bits, then picks the message id. Snapshot requests use MSG_START_SYNC_SNAP,
     * so a snapshot sync and a normal general sync can be queued at the same time without removing
     * each other.
     */
    public void startGeneralAlbumSyncDelay(long delayTime, int trigger, boolean needSyncNow,
            boolean isSyncSnapshot, boolean resetCloudVersion) {
        int configInFlag = needSyncNow ? TRIGGER_SYNC_NOW : TRIGGER_EMPTY;
        if (resetCloudVersion) {
            configInFlag |= TRIGGER_SYNC_RESET;
        }
        if (isSyncSnapshot) {
            startGeneralAlbumSyncDelay(MSG_START_SYNC_SNAP, delayTime, trigger, configInFlag);
        } else {
            startGeneralAlbumSyncDelay(MSG_START_SYNC_GENERAL, delayTime, trigger, configInFlag);
        }
    }

    /**
     * Boolean overload of the core poster; true maps to TRIGGER_SYNC_NOW and false to
     * TRIGGER_EMPTY.
     */
    public void startGeneralAlbumSyncDelay(int msgId, long delayMillis, int trigger,
            boolean needSyncNow) {
        int configInFlag = needSyncNow ? TRIGGER_SYNC_NOW : TRIGGER_EMPTY;
        startGeneralAlbumSyncDelay(msgId, delayMillis, trigger, configInFlag);
    }

    /**
     * Core poster for general-type messages; it does nothing when photo share is unsupported.
     * removeMessages drops only messages with the same id, so the newest call's delay, trigger and
     * flags replace an earlier queued one. For example, a 20 s request followed by a 0 s request
     * runs once, immediately.
     */
    public void startGeneralAlbumSyncDelay(int msgId, long delayMillis, int trigger,
            int configInFlag) {
        if (!PhotoShareUtils.isSupportPhotoShare()) {
            return;
        }

        GalleryLog.info(TAG_GENERAL, "startGeneralAlbumSyncDelay msgId:" + msgId + ", delay:"
                + delayMillis + ", " + PhotoShareConstants.SYNC_TRIGGER_STRING.get(trigger));
        mCloudSyncHandler.removeMessages(msgId);
        Message message = mCloudSyncHandler.obtainMessage(msgId);
        message.arg1 = trigger;
        message.arg2 = configInFlag;
        mCloudSyncHandler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * Uses the same posting path as general sync but with the face message id, whose handler also
     * sets the face sync flag.
     */
    public void startGeneralAlbumAndFaceSync(int trigger, long delay) {
        int configInFlag = TRIGGER_SYNC_NOW;
        startGeneralAlbumSyncDelay(MSG_START_SYNC_GENERAL_AND_FACE, delay, trigger, configInFlag);
    }

    public void startGeneralAlbumAndFaceSync(int trigger) {
        int configInFlag = TRIGGER_SYNC_NOW;
        startGeneralAlbumSyncDelay(MSG_START_SYNC_GENERAL_AND_FACE, 0L, trigger, configInFlag);
    }

    /**
     * Only removes queued messages; a sync the SDK has already started keeps running.
     */
    public void cancelGeneralAlbumSyncDelay(int msgId) {
        if (mCloudSyncHandler.hasMessages(msgId)) {
            GalleryLog.info(TAG_GENERAL, "cancelGeneralAlbumSyncDelay " + msgId);
            mCloudSyncHandler.removeMessages(msgId);
        }
    }

    public void startShareAlbumSync(int trigger) {
        startShareAlbumSyncDelay(MSG_START_SYNC_SHARE, 0L, trigger);
    }

    public void startShareAlbumForceSync(int trigger) {
        startShareAlbumForceSyncDelay(0L, trigger);
    }

    public void startShareAlbumSyncDelay(long delay, int trigger) {
        startShareAlbumSyncDelay(MSG_START_SYNC_SHARE, delay, trigger);
    }

    /**
     * Share and force share use different ids, so one does not cancel the other. arg2 is left
     * unset because share handling reads only the trigger.
     */
    private void startShareAlbumSyncDelay(int msgId, long delay, int trigger) {
        if (!PhotoShareUtils.isSupportPhotoShare()) {
            return;
        }

        GalleryLog.info(TAG_SHARE, "startShareAlbumSyncDelay msgId:" + msgId + ", delay:" + delay
                + ", " + PhotoShareConstants.SYNC_TRIGGER_STRING.get(trigger));
        mCloudSyncHandler.removeMessages(msgId);
        Message message = mCloudSyncHandler.obtainMessage(msgId);
        message.arg1 = trigger;
        mCloudSyncHandler.sendMessageDelayed(message, delay);
    }

    public void startShareAlbumForceSyncDelay(long delay, int trigger) {
        startShareAlbumSyncDelay(MSG_START_SYNC_SHARE_FORCE, delay, trigger);
    }

    public void startSmartAlbumSync(int trigger) {
        startSmartAlbumSyncDelay(0L, trigger);
    }

    /**
     * The smart message has a single id, so a newer smart request replaces a queued one.
     */
    void startSmartAlbumSyncDelay(long delay, int trigger) {
        if (!PhotoShareUtils.isSupportPhotoShare()) {
            return;
        }

        GalleryLog.debug(TAG_SHARE, "startSmartAlbumSyncDelay delay" + delay + ", "
                + PhotoShareConstants.SYNC_TRIGGER_STRING.get(trigger));
        mCloudSyncHandler.removeMessages(MSG_START_SYNC_SMART);
        Message message = mCloudSyncHandler.obtainMessage(MSG_START_SYNC_SMART);
        message.arg1 = trigger;
        mCloudSyncHandler.sendMessageDelayed(message, delay);
    }

    /**
     * The face flag is set after the general trigger returns, whether that trigger started,
     * deferred or dropped the sync. onDownloadSyncGeneralSuccess consumes it.
     */
    final void triggerGeneralAlbumAndFaceSync(int trigger, boolean isSnapSync) {
        triggerGeneralAlbumSync(trigger, true, false, isSnapSync);
        CloudSyncSdkSyncHelper.setNeedFaceSyncFlag(true);
    }

    /**
     * Used after a bind request. It re-posts the same kind of general sync after
     * WAIT_SERVICE_BIND_DELAY_TIME, keeping skipIntervalCheck but not the reset flag; by this
     * point triggerGeneralAlbumSync has already run the cloud version delete.
     */
    private void sendGeneralAlbumSyncDelayMsg(int trigger, boolean isSyncSnapshot,
            boolean skipIntervalCheck) {
        if (isSyncSnapshot) {
            startSnapSyncDelay(WAIT_SERVICE_BIND_DELAY_TIME, trigger, skipIntervalCheck);
        } else {
            startGeneralAlbumSyncDelay(WAIT_SERVICE_BIND_DELAY_TIME, trigger, skipIntervalCheck, false, false);
        }
    }

    /**
     * Snapshot counterpart of the delayed poster; only the SYNC_NOW bit can be set here.
     */
    private void startSnapSyncDelay(long delayTime, int trigger, boolean skipIntervalCheck) {
        int configInFlag = skipIntervalCheck ? TRIGGER_SYNC_NOW : TRIGGER_EMPTY;
        startGeneralAlbumSyncDelay(MSG_START_SYNC_SNAP, delayTime, trigger, configInFlag);
    }

    /**
     * Runs under the instance lock. The order is: skip checks; clearing-data and rush-hour
     * re-posts, which keep all flags; the optional cloud version delete; the pending check, so a
     * running sync only records the request; the interval check; service binding; blocking
     * conditions; the clock check; and last the SDK start.
     */
    final synchronized void triggerGeneralAlbumSync(int trigger, boolean skipIntervalCheck,
            boolean isResetCloudVersion, boolean isSyncSnapshot) {

        if (isSkipSync("generalAlbumSyncService", trigger, isSyncSnapshot))
            return;

        if (getClearingCloudDataStatus()) {
            startGeneralAlbumSyncDelay(START_SYNC_DELAY_TIME, trigger, skipIntervalCheck,
                    isSyncSnapshot, isResetCloudVersion);
            return;
        }

        // A value of -1 means no rush-hour delay. Any other value re-posts the request with the
        // same flags after that many milliseconds.
        long delayTimeMillis = CloudSyncTriggerFilter.getRushHourDelayTime(trigger);
        if (delayTimeMillis != -1) {
            GalleryLog.info(TAG_GENERAL, "delay rush hour general album sync, delay "
                    + delayTimeMillis);
            startGeneralAlbumSyncDelay(delayTimeMillis, trigger, skipIntervalCheck,
                    isSyncSnapshot, isResetCloudVersion);
            return;
        }

        // The delete runs before the pending check, so it also runs when this request ends up only
        // recorded as pending.
        if (isResetCloudVersion) {
            PhotoShareDataUtils.deleteCloudVersion(GalleryUtils.getContext(), 1);
        }
        String triggerStr = PhotoShareConstants.SYNC_TRIGGER_STRING.get(trigger);
        if (isPendingSync(triggerStr, isSyncSnapshot)) {
            return;
        }
        // Returns -1 when the last successful sync was under 15 s ago, and otherwise the current
        // time. That time becomes the last-sync time only if the SDK accepts the start.
        long time = getTriggerTime(skipIntervalCheck);
        if (time == -1L) {
            notifyCloudSyncResult(trigger);
            return;
        }

        GalleryLog.info(TAG_GENERAL, "=== triggerGeneralAlbumSync === " + triggerStr
                + ", isSnapshot=" + isSyncSnapshot);

        // Requests the bind, then re-posts the same request after WAIT_SERVICE_BIND_DELAY_TIME
        // instead of waiting here.
        if (!CloudAlbumSdkHelper.isServiceBind()) {
            CloudAlbumSdkHelper.initCloudAlbumSdk();
            GalleryLog.info(TAG_GENERAL, "delay general sync by service unbind");
            sendGeneralAlbumSyncDelayMsg(trigger, isSyncSnapshot, skipIntervalCheck);
            return;
        }
        if (isBlockSyncing()) {
            notifyCloudSyncResult(trigger);
            return;
        }

        // When the clock check fails, the request is dropped without a re-post or a notification.
        if (!TimeVerifyUtils.isCloudSyncTimeOk()) {
            return;
        }

        startSync(isSyncSnapshot, trigger, time);
    }

    /**
     * Returns true to drop the request. Camera holding, an unmatched load policy and a non-main
     * process drop it silently. Unsupported or switched-off cloud photos, a full clone restore, a
     * move to the hidden album, or a snapshot request with the screen on also call
     * notifyCloudSyncResult first. Otherwise CloudSyncTriggerFilter decides.
     */
    private boolean isSkipSync(String syncTaskName, int trigger, boolean isSyncSnapshot) {
        if (isCameraHolding()) {
            GalleryLog.info(TAG_GENERAL, "isSkipSync stop sync by mIsCameraHolding");
            return true;
        }
        if (!GallerySyncLoadPolicy.getInstance().isMatchCloudSyncCondition(syncTaskName)) {
            GalleryLog.info(TAG_GENERAL, "isSkipSync stop sync by not match sync condition");
            return true;
        }
        if (!PhotoShareUtils.isSupportPhotoShare() || !PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            notifyCloudSyncResult(trigger);
            return true;
        }
        if (!ProcessInfo.getInstance().isMainProcess()) {
            return true;
        }
        if (FullCloneUtils.isFullCloneRestoring()) {
            notifyCloudSyncResult(trigger);
            GalleryLog.info(TAG_GENERAL, "full clone restoring, no need cloud syncing");
            return true;
        }
        if (HideUtils.getInstance().isMovingToHiddenAlbum()) {
            notifyCloudSyncResult(trigger);
            GalleryLog.info(TAG_GENERAL, "moving to hiddenAlbum, no need cloud syncing");
            return true;
        }
        if (isSyncSnapshot && !PhoneState.isScreenOff(GalleryUtils.getContext())) {
            GalleryLog.info(TAG_GENERAL, "screen on, no snapshot syncing");
            notifyCloudSyncResult(trigger);
            return true;
        }
        return CloudSyncTriggerFilter.isNeedSkipSync(trigger);
    }

    /**
     * A result of 0 marks the general sync as started. A START_DELAY (-100) result from the SDK is
     * reported through notifyCloudSyncResult. Any other nonzero result is only logged, and the
     * initial value is always overwritten by the SDK call.
     */
    private void startSync(boolean isSyncSnapshot, int trigger, long time) {
        int ret = START_DELAY;
        if (isSyncSnapshot) {
            ret = CloudAlbumSdkHelper.startForceSyncGeneral(trigger);
        } else {
            ret = CloudAlbumSdkHelper.startSyncGeneral(trigger);
        }
        if (ret == 0) {
            CloudSyncState.setCloudSyncFlag(1);
            DataSyncPowerManager.getInstance().updateHdcScrollTrigger(trigger);
            startCloudSync(time);
        } else {
            if (ret == START_DELAY) {
                notifyCloudSyncResult(trigger);
            }
            GalleryLog.warning(TAG_GENERAL, "startSyncGeneral fail");
        }
    }

    /**
     * Also sets the download-syncing flag, which holds smart syncs back until
     * onDownloadSyncGeneralSuccess. Success is reset to false, so the interval check stays off
     * until this sync ends with errorCode 0.
     */
    private void startCloudSync(long time) {
        mIsGeneralAlbumSyncing = true;
        mIsSyncGeneralAlbumSuccess = false;

        mIsGeneralAlbumDownloadSyncing = true;
        // A time of 0 is not stored; the previous last-sync time is kept.
        if (time != 0L) {
            mLastSyncGeneralAlbumTime = time;
        }
        CloudLocalSyncService.startCloudSync(GalleryUtils.getContext());
    }

    /**
     * Unlike the general path, the clearing-data re-post happens inside isSkipOtherSync.
     */
    final synchronized void triggerShareAlbumSync(int trigger) {

        if (isSkipOtherSync("shareAlbumSyncService", trigger, TYPE_SHARE_ALBUM_SYNC)) {
            return;
        }

        String triggerStr = PhotoShareConstants.SYNC_TRIGGER_STRING.get(trigger);
        // Checked before the rush-hour delay, so during a running share sync the request sets the
        // NORMAL pending bit instead of being delayed.
        if (mIsShareAlbumSyncing) {
            GalleryLog.info(TAG_SHARE, "triggerShareAlbumSync pending " + triggerStr);
            mShareSyncPending |= NORMAL_SHARE_PENDING;
            return;
        }

        long delayTimeMillis = CloudSyncTriggerFilter.getRushHourDelayTime(trigger);
        if (delayTimeMillis != -1) {
            GalleryLog.info(TAG_GENERAL, "delay rush hour share album sync, delay "
                    + delayTimeMillis);
            startShareAlbumSyncDelay(delayTimeMillis, trigger);
            return;
        }

        GalleryLog.info(TAG_SHARE, "=== triggerShareAlbumSync === " + triggerStr);

        if (!CloudAlbumSdkHelper.isServiceBind()) {
            CloudAlbumSdkHelper.initCloudAlbumSdk();
            GalleryLog.info(TAG_SHARE, "delay sync by service unbind");
            startShareAlbumSyncDelay(WAIT_SERVICE_BIND_DELAY_TIME, trigger);
            return;
        }

        // On mobile data without mobile data sync allowed, only request share album info.
        if (trigger == 7 || trigger == 26) {
            // Only trigger values 7 and 26 reach this network test; other triggers go on to
            // startSyncShare without it. The mobile data setting is read from SharePreferenceUtils
            // here.
            boolean hasMobileFlow = CloudStateUtils.isSupportMobileDataSync()
                    && SharePreferenceUtils.getBoolean(
                    GalleryUtils.getContext(), "key-mobile-data-sync",
                    false);
            if (!NetworkUtils.isWifiConnected(GalleryUtils.getContext())
                    && NetworkUtils.isMobileNetConnected(GalleryUtils.getContext())
                    && !hasMobileFlow) {
                GalleryLog.info(TAG_SHARE, "call requestShareAlbumInfo to sync share album");
                CloudAlbumSdkHelper.requestShareAlbumInfo();
                return;
            }
        }

        if (!TimeVerifyUtils.isCloudSyncTimeOk()) {
            return;
        }
        // Only a 0 result marks share as running and sets cloud sync flag 2; a failure is only
        // logged.
        int ret = CloudAlbumSdkHelper.startSyncShare(trigger);
        if (ret == 0) {
            mIsShareAlbumSyncing = true;
            CloudSyncState.setCloudSyncFlag(2);
        } else {
            GalleryLog.warning(TAG_SHARE, "startSyncShare fail");
        }
    }

    /**
     * Shared gate for share and smart syncs; returns true to drop or defer. It drops silently when
     * photo share is unsupported, the switch is off, isCloudNormandyVersion is true, or the
     * process is not the main one. While cloud data is being cleared, it re-posts the request by
     * type after START_SYNC_DELAY_TIME. Last, the load policy must match the task name.
     */
    private boolean isSkipOtherSync(String syncTaskName, int trigger, int type) {
        if (!PhotoShareUtils.isSupportPhotoShare()
                || !PhotoShareUtils.isCloudPhotoSwitchOpen()
                || PhotoShareUtils.isCloudNormandyVersion()) {
            return true;
        }
        if (!ProcessInfo.getInstance().isMainProcess()) {
            return true;
        }
        if (getClearingCloudDataStatus()) {
            switch (type) {
                case TYPE_SHARE_ALBUM_SYNC:
                    startShareAlbumSyncDelay(START_SYNC_DELAY_TIME, trigger);
                    break;
                case TYPE_SHARE_ALBUM_SYNC_FORCE:
                    startShareAlbumForceSyncDelay(START_SYNC_DELAY_TIME, trigger);
                    break;
                case TYPE_SMART_ALBUM_SYNC:
                    startSmartAlbumSyncDelay(START_SYNC_DELAY_TIME, trigger);
                    break;
                default:
                    GalleryLog.info(TAG, "unknown type : " + type);
            }
            return true;
        }

        if (!GallerySyncLoadPolicy.getInstance().isMatchCloudSyncCondition(syncTaskName)) {
            GalleryLog.info(TAG_GENERAL, "Skip Sync by not match sync condition, type: " + type);
            return true;
        }
        return false;
    }

    /**
     * Same flow as triggerShareAlbumSync, but it sets the FORCE pending bit, calls
     * startForceSyncShare, and has no rush-hour delay or mobile data branch.
     */
    final synchronized void triggerShareAlbumForceSync(int trigger) {
        if (isSkipOtherSync("shareAlbumSyncService", trigger, TYPE_SHARE_ALBUM_SYNC_FORCE)) {
            return;
        }

        String triggerStr = PhotoShareConstants.SYNC_TRIGGER_STRING.get(trigger);
        if (mIsShareAlbumSyncing) {
            GalleryLog.info(TAG_SHARE, "triggerShareAlbumForceSync pending " + triggerStr);
            mShareSyncPending |= FORCE_SHARE_PENDING;
            return;
        }

        GalleryLog.info(TAG_SHARE, "=== triggerShareAlbumForceSync === " + triggerStr);

        if (!CloudAlbumSdkHelper.isServiceBind()) {
            CloudAlbumSdkHelper.initCloudAlbumSdk();
            GalleryLog.info(TAG_SHARE, "delay sync by service unbind");
            startShareAlbumForceSyncDelay(WAIT_SERVICE_BIND_DELAY_TIME, trigger);
            return;
        }

        if (!TimeVerifyUtils.isCloudSyncTimeOk()) {
            return;
        }
        int ret = CloudAlbumSdkHelper.startForceSyncShare(trigger);
        if (ret == 0) {
            mIsShareAlbumSyncing = true;
            CloudSyncState.setCloudSyncFlag(2);
        } else {
            GalleryLog.warning(TAG_SHARE, "startForceSyncShare fail");
        }
    }

    /**
     * A running smart sync turns this request into mIsSmartSyncPending. A running general download
     * sync defers it through mIsNeedSmartSync instead.
     */
    final synchronized void triggerSmartAlbumSync(int trigger) {
        if (isSkipOtherSync("smartAlbumSyncService", trigger, TYPE_SMART_ALBUM_SYNC)) {
            return;
        }

        String triggerStr = PhotoShareConstants.SYNC_TRIGGER_STRING.get(trigger);
        if (mIsSmartAlbumSyncing) {
            GalleryLog.info(TAG_SMART, "triggerSmartAlbumSync pending " + triggerStr);
            mIsSmartSyncPending = true;
            return;
        }

        // mIsGeneralAlbumDownloadSyncing stays true from startCloudSync until
        // onDownloadSyncGeneralSuccess or resetSyncState.
        if (mIsGeneralAlbumDownloadSyncing) {
            GalleryLog.info(TAG_SMART, "triggerSmartAlbumSync doing, smart sync next album sync."
                    + triggerStr);
            mIsNeedSmartSync = true;
            return;
        }

        GalleryLog.info(TAG_SMART, "=== triggerSmartAlbumSync === " + triggerStr);

        if (!CloudAlbumSdkHelper.isServiceBind()) {
            CloudAlbumSdkHelper.initCloudAlbumSdk();
            GalleryLog.info(TAG_SMART, "delay sync by service unbind");
            startSmartAlbumSyncDelay(WAIT_SERVICE_BIND_DELAY_TIME, trigger);
            return;
        }

        if (!TimeVerifyUtils.isCloudSyncTimeOk()) {
            return;
        }
        int ret = CloudAlbumSdkHelper.startSyncSmart(trigger);
        if (ret == 0) {
            mIsSmartAlbumSyncing = true;
            CloudSyncState.setCloudSyncFlag(4);
        } else {
            GalleryLog.warning(TAG_SMART, "startSmartAlbumSync fail");
        }
    }

    /**
     * Called when a general sync ends. errorCode 0 counts as success for the interval check and
     * clears both retry counters. Whether errorCode is 101 is passed to stopCloudSync as its
     * boolean.
     */
    public synchronized void onGeneralAlbumSyncStop(int errorCode) {
        GalleryLog.info(TAG_GENERAL, "=== onGeneralAlbumSyncStop ===");

        mIsGeneralAlbumSyncing = false;
        mIsSyncGeneralAlbumSuccess = errorCode == 0;
        CloudLocalSyncService.stopCloudSync(GalleryUtils.getContext(), errorCode == 101);
        UploadPowerControl.getInstance().endOperation();
        // The retry handlers run in order and stop at the first true. In that case the method
        // returns here, leaving any pending trigger and the general flag in CloudSyncState as they
        // are.
        if (CloudAlbumSyncRetryHelper.handleInValidLockTokenError(errorCode)
                || CloudAlbumSyncRetryHelper.handleNetworkErrorCode(errorCode)
                || CloudAlbumSyncRetryHelper.handleUploadFileFailWithServerError()) {
            return;
        }
        if (errorCode == 0) {
            CloudAlbumSyncRetryHelper.clearInValidLockTokenRetryCount();
            CloudAlbumSyncRetryHelper.clearNetworkErrorRetryCount();
        }
        // Replays the single recorded request after 10 s with the interval check skipped. Pending
        // value 36 is the snapshot marker set by isPendingSync, so it is replayed as a snapshot
        // sync.
        if (mGeneralSyncPendingTrigger != TRIGGER_LATER) {
            GalleryLog.info(TAG_GENERAL, "restart general sync delay for pending");
            int generalSyncPendingTriggerValue = mGeneralSyncPendingTrigger;
            startGeneralAlbumSyncDelay(PENDING_START_SYNC_DELAY_TIME,
                    generalSyncPendingTriggerValue,
                    true, generalSyncPendingTriggerValue == 36, false);
            mGeneralSyncPendingTrigger = TRIGGER_LATER;
        } else {
            CloudSyncState.clearCloudSyncFlag(1);
        }
    }

    /**
     * Ends the download phase started in startCloudSync. A deferred smart sync takes precedence
     * and is triggered directly with trigger 41. In that branch the face flag is left set, so face
     * sync waits for a later download success.
     */
    public synchronized void onDownloadSyncGeneralSuccess() {
        GalleryLog.info(TAG_GENERAL, "onDownloadSyncGeneralSuccess.");
        mIsGeneralAlbumDownloadSyncing = false;
        GalleryMediaFilter.restoreLocalSyncFilteredData();

        ReportToBigDataAboutVideo.reportVideoCount(GalleryUtils.getContext());

        if (mIsNeedSmartSync) {
            mIsNeedSmartSync = false;
            GalleryLog.info(TAG_SMART, "restart smart sync.");
            triggerSmartAlbumSync(41);
        } else {
            if (CloudSyncSdkSyncHelper.getNeedFaceSyncFlag()) {
                CloudSyncSdkSyncHelper.setNeedFaceSyncFlag(false);
                GalleryLog.info(TAG_GENERAL, "restart general face sync.");
                CloudSyncSdkSyncHelper.startClassifySync(1);
            }
        }
    }

    /**
     * Replays at most one share request. A pending value of 2 or more (force alone, or force plus
     * normal) runs a force sync, and a value of 1 runs a normal one, both with trigger 27. Zeroing
     * after the replay drops nothing, because the replay runs with mIsShareAlbumSyncing false and
     * so cannot add a pending bit.
     */
    public synchronized void onShareAlbumSyncStop() {
        GalleryLog.info(TAG_SHARE, "=== onShareAlbumSyncStop ===");
        mIsShareAlbumSyncing = false;
        if (mShareSyncPending > 0) {
            GalleryLog.info(TAG_SHARE, "restart share sync for pending");
            if (mShareSyncPending >= FORCE_SHARE_PENDING) {
                triggerShareAlbumForceSync(27);
            } else {
                triggerShareAlbumSync(27);
            }
            mShareSyncPending = 0;
        } else {
            CloudSyncState.clearCloudSyncFlag(2);
        }
    }

    /**
     * Replays a pending smart request with trigger 31. After that, smart data is always marked
     * downloaded. Tag transfer and classify sync start only when isHiCloudVersionTooLow is false
     * and ret is 0 or 12.
     */
    public synchronized void onSmartAlbumSyncStop(int ret) {
        GalleryLog.info(TAG_SMART, "=== onSmartAlbumSyncStop === ret=" + ret);
        mIsSmartAlbumSyncing = false;

        if (mIsSmartSyncPending) {
            mIsSmartSyncPending = false;
            GalleryLog.info(TAG_SMART, "restart smart sync for pending");
            triggerSmartAlbumSync(31);
        } else {
            CloudSyncState.clearCloudSyncFlag(4);
        }

        ClassifyDataMergeService.setSmartDataDownloaded(GalleryUtils.getContext());

        if (CloudAlbumSdkHelper.isHiCloudVersionTooLow()) {
            GalleryLog.info(TAG_SMART, "face_transfer HiCloudVersionTooLow");
            return;
        }

        if (ret != 0 && ret != 12) {
            GalleryLog.error(TAG_SMART, "onSmartAlbumSyncStop error,result=" + ret);
            return;
        }

        CloudAlbumSdkHelper.setLocalTagTransferStatus(1);

        CloudSyncSdkSyncHelper.startClassifySync(false, 1);
    }

    /**
     * For each kind marked running, clears the flag and re-posts that kind with trigger 1 after
     * TRANSFER_WAIT_TIME (30 s); the general re-post skips the interval check. Pending requests
     * and CloudSyncState flags are not changed.
     */
    public synchronized void onTransferDoing() {
        if (mIsGeneralAlbumSyncing) {
            mIsGeneralAlbumSyncing = false;
            startGeneralAlbumSyncDelay(TRANSFER_WAIT_TIME, 1, true);
        }
        if (mIsShareAlbumSyncing) {
            mIsShareAlbumSyncing = false;
            startShareAlbumSyncDelay(TRANSFER_WAIT_TIME, 1);
        }
        if (mIsSmartAlbumSyncing) {
            mIsSmartAlbumSyncing = false;
            startSmartAlbumSyncDelay(TRANSFER_WAIT_TIME, 1);
        }
    }

    /**
     * Posts an immediate general or snapshot sync that skips the interval check, plus an immediate
     * share sync. Smart sync is not started here.
     */
    public void startAllSyncTask(int trigger, boolean isSyncSnapshot, boolean isNeedResetCloudVersion) {
        if (!PhotoShareUtils.isSupportPhotoShare()) {
            return;
        }
        startGeneralAlbumSyncDelay(0L, trigger, true, isSyncSnapshot, isNeedResetCloudVersion);
        startShareAlbumSync(trigger);

    }

    /**
     * Clears running and pending state. It keeps mIsNeedSmartSync, the last-sync time, the success
     * flag used by the interval check, and the clearing-data flag.
     */
    public synchronized void resetSyncState() {
        mIsGeneralAlbumSyncing = false;
        mIsShareAlbumSyncing = false;
        mIsSmartAlbumSyncing = false;
        mGeneralSyncPendingTrigger = TRIGGER_LATER;
        mShareSyncPending = 0;
        mIsSmartSyncPending = false;
        mIsGeneralAlbumDownloadSyncing = false;
        CloudDisableManager.getInstance().resetState();
    }

    /**
     * Each begin call should be paired with tellPowergenieStopSync; both methods only forward to
     * FirstSyncPowerControl.
     */
    public void tellPowergenieStartSync() {
        GalleryLog.info(TAG_POWER, "tellPowergenieStartSync");
        FirstSyncPowerControl.getInstance().beginOperation();
    }

    public void tellPowergenieStopSync() {
        GalleryLog.info(TAG_POWER, "tellPowergenieStopSync");
        FirstSyncPowerControl.getInstance().endOperation();
    }

    /**
     * While true, general, share and smart triggers re-post themselves every START_SYNC_DELAY_TIME
     * until it is set back to false.
     */
    public void setClearingCloudDataStatus(boolean isClearing) {
        synchronized (CLEAR_CLOUD_DATA_LOCK) {
            mIsClearingCloudData = isClearing;
        }
    }

    public boolean getClearingCloudDataStatus() {
        synchronized (CLEAR_CLOUD_DATA_LOCK) {
            // Logs on every read, which includes each trigger attempt.
            GalleryLog.info(TAG, "getClearingCloudDataStatus " + mIsClearingCloudData);
            return mIsClearingCloudData;
        }
    }

    /**
     * Returns true while a general sync runs and records one pending value in
     * mGeneralSyncPendingTrigger: 36 for snapshot, 17 otherwise. A recorded 36 is never replaced,
     * so a snapshot request outlives later normal ones, while a recorded 17 is upgraded to 36 by a
     * snapshot request. The caller's own trigger value is not kept.
     */
    private boolean isPendingSync(String triggerStr, boolean isSyncSnapshot) {
        if (mIsGeneralAlbumSyncing) {
            GalleryLog.info(TAG_GENERAL, "triggerGeneralAlbumSync pending " + triggerStr
                    + (isSyncSnapshot ? " & isSnapshot" : ""));
            if (mGeneralSyncPendingTrigger == 36) {
                return true;
            } else {
                mGeneralSyncPendingTrigger = isSyncSnapshot
                        ? 36
                        : 17;
                return true;
            }
        }
        return false;
    }

    /**
     * Example: after a successful sync at time T, a request at T + 10 000 ms without
     * skipIntervalCheck gives an interval of 10 000, which is below 15 000, so it returns -1. At T
     * + 20 000 ms it returns the current time. A zero or negative interval passes the check.
     */
    private long getTriggerTime(boolean skipIntervalCheck) {
        long currentTimeMillis = System.currentTimeMillis();
        if (!skipIntervalCheck && mIsSyncGeneralAlbumSuccess) {
            long interval = currentTimeMillis - mLastSyncGeneralAlbumTime;
            if (interval < REQUEST_MIN_INTERVAL && interval > 0L) {
                GalleryLog.info(TAG_GENERAL, "Sync General Album too often");
                return -1L;
            }
        }
        return currentTimeMillis;
    }

    /**
     * Also called inside triggerGeneralAlbumSync after the bind check. Prompt status 911 blocks
     * when the strategy state is nonzero, unless the low-battery clean dialog was agreed. Statuses
     * 901 and 913 block only when there is no Wi-Fi and no mobile data connection with mobile data
     * sync both supported and enabled in GallerySettings.
     */
    public boolean isBlockSyncing() {
        if (isCameraHolding()) {
            GalleryLog.info(TAG_GENERAL, "isBlockSyncing stop sync by mIsCameraHolding");
            return true;
        }
        int syncPromptState = CloudSyncState.getSyncPromptStatus();
        int syncStrategyState = CloudSyncState.getSyncStrategyState();
        if (syncPromptState == 911
                && syncStrategyState != 0
                && !LocalCleanDialog.isAgreeLowBatterySyncForClean()) {
            GalleryLog.info(TAG_GENERAL, "stop sync, syncPromptState = " + syncPromptState
                    + " syncStrategyState:" + syncStrategyState);
            return true;
        }

        if (syncPromptState == 901
                || syncPromptState == 913) {
            boolean isNotWifiSync =
                    CloudStateUtils.isSupportMobileDataSync()
                    && GallerySettings.getBoolean(GalleryUtils.getContext(), "key-mobile-data-sync", false);
            boolean hasNetwork =
                    NetworkUtils.isWifiConnected(GalleryUtils.getContext())
                    || (NetworkUtils.isMobileNetConnected(GalleryUtils.getContext()) && isNotWifiSync);

            if (!hasNetwork) {
                GalleryLog.info(TAG_GENERAL, "stop sync by network:" + syncPromptState);
                return true;
            }
        }

        return false;
    }

    /**
     * isSkipSync and isBlockSyncing read this; setting it does not cancel a sync already started.
     */
    public void setIsCameraHolding(boolean isCameraHolding) {
        this.isCameraHolding = isCameraHolding;
    }

    public boolean isCameraHolding() {
        return isCameraHolding;
    }

    /**
     * Only trigger value 16 does anything: it stops CloudLocalSyncService with true. Other values
     * are ignored.
     */
    private void notifyCloudSyncResult(int trigger) {
        if (trigger == 16) {
            CloudLocalSyncService.stopCloudSync(GalleryUtils.getContext(), true);
        }
    }

    /**
     * Static, so it ends all three SDK syncs and clears callback temp data without changing any
     * instance's syncing or pending flags.
     */
    public static void stopCloudAlbumSync() {
        CloudAlbumSdkHelper.endSyncGeneral();
        CloudAlbumSdkHelper.endSyncShare();
        CloudAlbumSdkHelper.endSyncSmart();
        CloudAlbumSdkCallbackUtils.clearCloudSyncTempData();
    }

    /**
     * Contexts that are not an AbstractGalleryActivity are ignored. The submitted job only posts
     * the general-and-face message, so the sync itself still runs on the trigger thread.
     */
    public void cloudAlbumAndAndFaceSync(
            Context context, int trigger) {
        if (!(context instanceof AbstractGalleryActivity)) {
            return;
        }
        ((AbstractGalleryActivity) context).getThreadPool().submit(
                new CloudSyncTask(trigger));
    }

    /**
     * Posts an update of the cloud power control policy to the cloud sync handler.
     *
     * @param isNeedControl indicates whether the cloud sync power control takes effect
     */
    public void updatePowerControlPolicy(boolean isNeedControl) {
        // Only the newest policy request stays queued. controlType is 2 when the user ignores
        // power limits and 1 otherwise; it goes in arg2, with the on/off value in arg1.
        mCloudSyncHandler.removeMessages(MSG_DATA_SYNC_POWER_CTRL);
        int controlType = DataSyncPowerManager.getInstance().isUserIgnorePower() ? 2 : 1;
        Message message = mCloudSyncHandler.obtainMessage(MSG_DATA_SYNC_POWER_CTRL);
        message.arg1 = isNeedControl ? 1 : 0;
        message.arg2 = controlType;
        mCloudSyncHandler.sendMessage(message);
    }

    /**
     * Runs on the trigger thread. A missing SDK or a RemoteException is only logged, and the
     * update is not retried.
     */
    final void updateCloudPowerControlPolicy(boolean isNeedControl, int controlType) {
        Optional<ICloudAlbumSdk> optionalcloudAlbumSdk = CloudAlbumSdkHelper.getCloudAlbumSdk();
        ICloudAlbumSdk cloudAlbumSdk = optionalcloudAlbumSdk.orElse(null);
        if (cloudAlbumSdk == null) {
            GalleryLog.info(TAG, "cloud album sdk get failed");
            return;
        }
        try {
            GalleryLog.info(TAG, "update cloud power control policy, is need control:" + isNeedControl
                + ", controlType:" + controlType);
            cloudAlbumSdk.updatePowerControlPolicy(isNeedControl, controlType, null);
        } catch (RemoteException e) {
            GalleryLog.warning(TAG, "sdk " + "updatePowerControlPolicy" + " remote exception");
        }
    }

    /**
     * Job for an activity thread pool; it holds the trigger and posts a general-and-face sync with
     * no delay.
     */
    private class CloudSyncTask extends BaseJob<Optional<Void>> {
        private int trigger;

        CloudSyncTask(int trigger) {
            this.trigger = trigger;
        }

        @Override
        public Optional<Void> run(ThreadPool.JobContext jc) {
            // Returns right after posting, so the job finishing says nothing about the sync
            // result.
            startGeneralAlbumAndFaceSync(trigger);
            return Optional.empty();
        }

        @Override
        public String workContent() {
            return "cloud album & face sync task";
        }
    }
}
