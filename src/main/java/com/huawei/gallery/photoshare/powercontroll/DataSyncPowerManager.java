/*
 * Coordinates cloud and hdc photo sync against a daily power budget, as a process-wide singleton
 * that also observes the app lifecycle. Start requests go through startCloudDataSync or
 * startHdcDataSync, which hold one back while the other is syncing and otherwise hand off to the
 * matching controller; startDataSync instead picks a path from the two switches and mSyncPriority.
 * Sync workers report usage through reportPowerUsage, which subtracts from the remaining size and
 * time kept in shared preferences unless the user has chosen to ignore power. When the budget runs
 * out in the background, one notification is posted; its resume action or the dialog leads to
 * resumeSyncIgnoringPowerUse, which restarts sync and cancels the notification.
 */
package com.huawei.gallery.photoshare.powercontroll;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.ReportToBigDataUtils;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.android.gallery3d.util.TraceControllerUtils;
import com.huawei.gallery.phonestatus.PowerStateReceiver;
import com.huawei.gallery.photoloadstatus.BackupServicesManager;
import com.huawei.gallery.photoloadstatus.HdcSyncControlPolicy;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSdkHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudAlbumSyncHelper;
import com.huawei.gallery.photoshare.cloudsdk.CloudSyncState;
import com.huawei.gallery.photoshare.homestorage.HdcSdkProxy;
import com.huawei.gallery.photoshare.homestorage.HdcSyncStateUtils;
import com.huawei.gallery.photoshare.utils.HdcUtils;
import com.huawei.gallery.photoshare.utils.PhotoShareUtils;
import com.huawei.gallery.util.SafeBundle;
import com.huawei.gallery.util.commonutils.TimeUtils;
import com.huawei.photos.R;

/**
 * The lifecycle callbacks below keep isForeground and both controllers' power policy in step with
 * the app's visibility.
 */
public class DataSyncPowerManager implements LifecycleObserver {
    public static final String NOTIFICATION_TAG = "gallery_sync_stopped";
    public static final String POWER_EXHAUSTED_NOTIFICATION = "sync-power-exhausted-notification";
    public static final String POWER_EXHAUSTED_RESUME = "resume-sync-power-exhausted";
    public static final int CLOUD_SYNC_FIRST = 1;
    public static final int HDC_SYNC_FIRST = 2;
    public static final int HIGH_LEVEL_PREVIOUS_NOTIFICATION_ID = 0;
    public static final int DEFAULT_SYNC_PRIORITY = 0;
    private static final String TAG = LogTags.getAppTag("DataSyncPowerManager");
    private static final String REMAIN_POWER_SIZE = "remain_power_size";
    private static final String POWER_UPDATED_TIME = "power_updated_time";
    private static final String REMAIN_AVAILABLE_TIME = "remain_available_time";
    private static final String AVAILABLE_TIME_UPDATED_TIME = "available_time_updated_time";
    private static final String IGNORE_POWER_END_TIME = "ignore_power_end_time";
    private static final String GALLERY_SYNC_NOTIFICATION_CHANNEL_ID = "gallery-sync-notification-channel";
    private static final String GALLERY_MAIN_VIEW_ACTION = "android.intent.action.MAIN";
    private static final String GALLERY_MAIN_VIEW_CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
    private static final int DEFAULT_VALUE = 0;
    /**
     * Length of the ignore window in seconds (3600); added to HdcUtils.getCurrentTimeBySecond() to
     * form the stored end time, and also passed to the controllers.
     */
    private static final int IGNORE_POWER_ONE_HOUR = 60 * 60;
    /**
     * Returned by the start methods when a sync is held back, so callers can tell it apart from a
     * controller result.
     */
    private static final int START_DELAY = -100;
    private static final Object LOCK = new Object();
    // singleton Instance
    private static volatile DataSyncPowerManager sInstance = null;

    private final AbsDataSyncPowerController mCloudSyncController;
    private final AbsDataSyncPowerController mHdcSyncController;
    /**
     * Set only by the lifecycle callbacks; while true, notifyPowerExhausted posts nothing and
     * isPowerExhausted reports false.
     */
    private boolean isForeground = false;
    /**
     * Guards sendNotification so at most one exhausted notification is posted until
     * cancelNotification or setIsNotificationSent clears it.
     */
    private boolean isNotificationSent = false;
    private boolean isUserIgnorePower;
    /**
     * Once true, isUserIgnorePower trusts the in-memory flag instead of rereading the stored end
     * time; every setIsUserIgnorePower call sets it.
     */
    private volatile boolean isInitIgnorePowerTime = false;
    /**
     * Chooses the branch in startDataSync when both switches are on; reset to
     * DEFAULT_SYNC_PRIORITY each time the app comes to the foreground.
     */
    private int mSyncPriority = DEFAULT_SYNC_PRIORITY;
    /**
     * Set by updateHdcScrollTrigger and consumed once by startHdcDataSyncAfterCloudSync to pick
     * task 6 instead of 52.
     */
    private volatile boolean mIsHdcScrollTrigger = false;

    private DataSyncPowerManager() {
        mCloudSyncController = new CloudSyncPowerController();
        mHdcSyncController = new HdcSyncPowerController();
    }

    /**
     * get DataSyncPowerManager Instance
     *
     * @return DataSyncPowerManager
     */
    public static DataSyncPowerManager getInstance() {
        // Double-checked locking: the volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new DataSyncPowerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * update isUserIgnorePower
     *
     * @param isUserIgnorePower ignore flag.
     */
    public synchronized void setIsUserIgnorePower(boolean isUserIgnorePower) {
        this.isUserIgnorePower = isUserIgnorePower;
        // Marks the flag as known so isUserIgnorePower no longer loads it from preferences.
        isInitIgnorePowerTime = true;
    }

    /**
     * when cloud sync task failed, handle the cloud fail scene
     *
     * @param task task
     */
    public void cloudSyncFail(int task) {
        mCloudSyncController.onSyncFail(task);
    }

    /**
     * when hdc sync task failed, handle the hdc fail scene
     *
     * @param task task
     */
    public void hdcSyncFail(int task) {
        mHdcSyncController.onSyncFail(task);
    }

    /**
     * Start data sync task, determine whether to start cloud sync or hdc sync
     *
     * @param task task
     */
    public void startDataSync(int task) {
        GalleryLog.info(TAG, "start data sync");
        boolean isCloudOpen = PhotoShareUtils.isCloudPhotoSwitchOpen();
        boolean isHdcOpen = PhotoShareUtils.isSmartStoreSyncSwitchOpen();
        // With both switches on, the priority decides: default starts cloud without touching hdc,
        // CLOUD_SYNC_FIRST stops hdc before starting cloud, HDC_SYNC_FIRST undoes cloud init
        // before starting hdc. Any other priority value starts nothing.
        if (isCloudOpen && isHdcOpen) {
            switch (mSyncPriority) {
                case DEFAULT_SYNC_PRIORITY:
                    CloudAlbumSyncHelper.getsInstance().startGeneralAlbumAndFaceSync(task);
                    break;
                case CLOUD_SYNC_FIRST:
                    HdcSdkProxy.getInstance().stopSync();
                    CloudAlbumSyncHelper.getsInstance().startGeneralAlbumAndFaceSync(task);
                    break;
                case HDC_SYNC_FIRST:
                    CloudAlbumSdkHelper.unDoInit();
                    HdcSdkProxy.getInstance().startSync(task, false);
                    break;
            }
        } else if (isCloudOpen) {
            CloudAlbumSyncHelper.getsInstance().startGeneralAlbumAndFaceSync(task);
        } else {
            HdcSdkProxy.getInstance().startSync(task, false);
        }
    }

    /**
     * Start cloud sync unless hdc is syncing or the cloud switch is not open.
     *
     * @param task task
     * @return -100 means delay, otherwise the result of the cloud sync controller.
     */
    public int startCloudDataSync(int task) {
        // Cloud waits while hdc is active so the two do not run at once; the switch check comes
        // first so the hdc state is consulted only when hdc is enabled.
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen() && HdcSyncStateUtils.isHdcSyncing()) {
            GalleryLog.info(TAG, "hdc is syncing, cloud sync delay");
            return START_DELAY;
        }
        if (!PhotoShareUtils.isHiCloudLoginAndCloudPhotoSwitchOpen()) {
            GalleryLog.info(TAG, "cloud sync switch is not open");
            return START_DELAY;
        }
        // Only here does the request reach the controller, which applies its own power checks and
        // supplies the return value.
        return mCloudSyncController.startGeneralSync(task);
    }

    /**
     * Start hdc sync unless cloud is syncing, the hdc switch is not open or the hdc sync condition is not matched.
     *
     * @param task task
     * @param isNewTask is new task
     * @return -100 means delay, otherwise the result of the hdc sync controller.
     */
    public int startHdcDataSync(int task, boolean isNewTask) {
        // Mirror of the cloud check: hdc waits while cloud is syncing, then requires its own
        // switch.
        if (PhotoShareUtils.isCloudPhotoSwitchOpen() && CloudSyncState.isCloudSyncing()) {
            GalleryLog.info(TAG, "cloud is syncing, hdc sync delay");
            return START_DELAY;
        }
        if (!PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            GalleryLog.info(TAG, "hdc sync switch is not open");
            return START_DELAY;
        }
        // The load policy check runs last, after the cheaper switch and state checks have passed.
        if (!GallerySyncLoadPolicy.getInstance().isMatchHdcSyncCondition("hdcSyncService", task, isNewTask)) {
            GalleryLog.info(TAG, "skip sync for not matching hdc sync condition");
            return START_DELAY;
        }
        return mHdcSyncController.startGeneralSync(task);
    }

    /**
     * cloud sync completed, start hdc sync.
     */
    public void startHdcDataSyncAfterCloudSync() {
        // The scroll flag is cleared before starting, so a later cloud completion without a new
        // trigger uses task 52.
        if (mIsHdcScrollTrigger) {
            mIsHdcScrollTrigger = false;
            getInstance().startHdcDataSync(6, false);
        } else {
            getInstance().startHdcDataSync(52, false);
        }
    }

    /**
     * show resume dialog for user continuous power use
     *
     * @param context the context.
     * @param task task
     */
    public void showResumeSyncDialog(Context context, int task) {
        if (PhotoShareUtils.isDataSyncOpen()) {
            GalleryLog.info(TAG, "show resume sync dialog");
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The listener goes through getInstance rather than this; as a singleton they are the
            // same object.
            ResumeSyncListener listener = () -> DataSyncPowerManager.getInstance().resumeSyncIgnoringPowerUse(task);
            // Cancel has no handler and only dismisses; continue resumes sync with the task
            // captured here.
            AlertDialog dialog = builder.setMessage(R.string.resume_sync_ignoring_power_use)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.button_continue, (dialog1, which) -> {
                        listener.onResume();
                    })
                    .create();
            dialog.show();
        }
    }

    /**
     * report power usage
     *
     * @param bundle power bundle
     */
    public void reportPowerUsage(SafeBundle bundle) {
        if (bundle == null) {
            return;
        }
        // While power is ignored, usage is not charged to the budget; only the ignore window is
        // re-checked, which clears it once expired.
        if (isUserIgnorePower()) {
            updateIgnorePowerState(HdcUtils.getCurrentTimeBySecond());
            GalleryLog.info(TAG, "report power usage update ignore power time");
        } else {
            // Both updates receive the same startTime, so usage that began before today's start is
            // dropped by each, the budget having been refilled at the day change.
            long startTime = bundle.getLong("startTime");
            updateRemainPowerSize(bundle.getLong("normalizedUsage"), startTime);
            GalleryLog.info(TAG, "report power usage update remain power size");
            updateRemainAvailableTime(bundle.getInt("usedUploadTime"), startTime);
            GalleryLog.info(TAG, "report power usage update remain available time");
        }
    }

    /**
     * notify power exhausted.
     *
     * @param curSyncingMediaNum cur sync media num
     */
    public void notifyPowerExhausted(int curSyncingMediaNum) {
        // Exhaustion ends the ignore state in memory only; the stored end time is not touched
        // here.
        setIsUserIgnorePower(false);
        // A foreground app gets no notification, though the ignore flag is still cleared above.
        if (!isForeground) {
            GalleryLog.info(TAG, "background try to send notification, uploadCount: " + curSyncingMediaNum);
            sendNotification(curSyncingMediaNum);
        }
    }

    /**
     * resume sync ignoring power use
     *
     * @param task sync task
     * @return the result of the sync controller.
     */
    public int resumeSyncIgnoringPowerUse(int task) {
        int result;
        // The hdc control policy is reset whenever its switch is on, even when cloud is the one
        // restarted below.
        if (PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            HdcSyncControlPolicy.getInstance().resetControlPolicy(7);
        }
        // Cloud takes precedence; hdc is restarted only when the cloud switch is off. Either way
        // the controller receives the one-hour ignore window.
        if (PhotoShareUtils.isCloudPhotoSwitchOpen()) {
            GalleryLog.info(TAG, "cloud start sync with power ignore");
            result = mCloudSyncController.startSyncWithPowerIgnore(task, IGNORE_POWER_ONE_HOUR);
        } else {
            GalleryLog.info(TAG, "hdc start sync with power ignore");
            result = mHdcSyncController.startSyncWithPowerIgnore(task, IGNORE_POWER_ONE_HOUR);
        }
        // After starting, the notification is removed and the ignore flag set in memory, so
        // further usage reports only refresh the ignore state instead of charging the budget.
        cancelNotification();
        setIsUserIgnorePower(true);
        ReportToBigDataUtils.reportSyncContinue();
        return result;
    }

    /**
     * send notification for power exhausted
     *
     * @param curSyncingMediaNum the media num in sync process.
     */
    private void sendNotification(int curSyncingMediaNum) {
        // Returns without posting while an earlier notification is still marked as sent.
        if (isNotificationSent) {
            GalleryLog.info(TAG, "notification is sent before");
            return;
        }
        Context context = GalleryUtils.getContext();
        Object object = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!(object instanceof NotificationManager)) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) object;
        // Creating the channel on every call is harmless: Android keeps a single channel per id
        // and updates it instead of adding another.
        NotificationChannel channel = new NotificationChannel(GALLERY_SYNC_NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
        Notification.Builder builder = new Notification.Builder(context, GALLERY_SYNC_NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.ic_launcher_gallery);
        builder.setContentTitle(context.getString(R.string.stop_gallery_sync));
        builder.setContentText(context.getResources().getQuantityString(R.plurals.stop_upload_for_power_exhausted,
                curSyncingMediaNum, curSyncingMediaNum));
        builder.setAutoCancel(true);
        // Tapping the notification opens the app's main activity in a fresh task with
        // POWER_EXHAUSTED_NOTIFICATION set.
        Intent tapIntent = new Intent();
        tapIntent.putExtra(POWER_EXHAUSTED_NOTIFICATION, true);
        tapIntent.setAction(GALLERY_MAIN_VIEW_ACTION);
        tapIntent.addCategory(GALLERY_MAIN_VIEW_CATEGORY_DEFAULT);
        tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        tapIntent.setPackage(context.getPackageName());
        // The request code is the current time in milliseconds cast to int; FLAG_IMMUTABLE keeps
        // the intent from being altered by whoever fires it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                tapIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);
        // The resume action launches the main activity with POWER_EXHAUSTED_RESUME set and, unlike
        // the tap intent, without the DEFAULT category.
        Intent resumeIntent = new Intent();
        resumeIntent.setAction(GALLERY_MAIN_VIEW_ACTION);
        resumeIntent.putExtra(POWER_EXHAUSTED_RESUME, true);
        resumeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resumeIntent.setPackage(context.getPackageName());
        PendingIntent resumePendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                resumeIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.addAction(new Notification.Action.Builder(Icon.createWithResource(context, R.color.icon_white),
                context.getString(R.string.wait_upload_sync_continue), resumePendingIntent).build());
        Notification notification = builder.build();
        // notify runs later on the main thread, while isNotificationSent is set right away on the
        // calling thread.
        Handler handler = new Handler(context.getMainLooper());
        handler.post(() -> notificationManager.notify(NOTIFICATION_TAG, HIGH_LEVEL_PREVIOUS_NOTIFICATION_ID,
                notification));
        isNotificationSent = true;
        GalleryLog.info(TAG, "send notification");
    }

    /**
     * update user ignore power state by curTime
     */
    public void updateIgnorePowerState() {
        updateIgnorePowerState(HdcUtils.getCurrentTimeBySecond());
    }

    /**
     * update user ignore power state by curTime
     *
     * @param curTime curTime
     */
    private void updateIgnorePowerState(int curTime) {
        Context context = GalleryUtils.getContext();
        // A stored end time of 0 never exceeds a positive current time, so a cleared value always
        // leads to the else branch.
        int endTime = SharePreferenceUtils.getInt(context, IGNORE_POWER_END_TIME, DEFAULT_VALUE);
        if (curTime < endTime) {
            GalleryLog.info(TAG, "still power ignore, ignore end time : " + endTime);
            setIsUserIgnorePower(true);
        } else {
            // Expired window: the stored end time is reset to 0 so isUserIgnorePower and
            // setIgnorePowerEndTime treat it as absent.
            SharePreferenceUtils.putInt(context, IGNORE_POWER_END_TIME, DEFAULT_VALUE);
            GalleryLog.info(TAG, "power ignore end");
            setIsUserIgnorePower(false);
        }
    }

    /**
     * update remain power size
     *
     * @param powerSize power size
     * @param powerStartTime power start time
     */
    public void updateRemainPowerSize(long powerSize, long powerStartTime) {
        Context context = GalleryUtils.getContext();
        // Usage that started before today's beginning is discarded, since the daily budget has
        // already been refilled.
        if (powerStartTime < TimeUtils.getDayBegin()) {
            GalleryLog.info(TAG, "last day power size, startTime: " + powerStartTime + ", new day begin: "
                    + TimeUtils.getDayBegin());
            return;
        }
        // Reading through DataSyncPowerUtils first refills the budget if it was last written
        // before today, so the subtraction starts from the current day's value.
        long preRemainSize = DataSyncPowerUtils.getRemainPowerSize();
        long curRemainSize = preRemainSize - powerSize;
        GalleryLog.info(TAG, "update power size pre remain power size: " + preRemainSize
                + ", cur remain power size: " + curRemainSize);
        // Clamped at zero; e.g. 209715200 remaining minus 52428800 stores 157286400, while a
        // report larger than what remains stores 0.
        SharePreferenceUtils.putLong(context, REMAIN_POWER_SIZE, Math.max(curRemainSize, 0));
        SharePreferenceUtils.putLong(context, POWER_UPDATED_TIME, System.currentTimeMillis());
        GalleryLog.info(TAG, "power size after update: "
                + SharePreferenceUtils.getLong(context, REMAIN_POWER_SIZE, -1));
    }

    /**
     * update remain power available time
     *
     * @param availableTime used upload time
     * @param powerStartTime power start time
     */
    public void updateRemainAvailableTime(int availableTime, long powerStartTime) {
        Context context = GalleryUtils.getContext();
        if (powerStartTime < TimeUtils.getDayBegin()) {
            GalleryLog.info(TAG, "last day available time, startTime: " + powerStartTime + ", new day begin: "
                    + TimeUtils.getDayBegin());
            return;
        }
        int preRemainAvailableTime = DataSyncPowerUtils.getRemainAvailableTime();
        // Same scheme as the size budget; e.g. 360 remaining minus 400 gives -40, which is stored
        // as 0.
        int curRemainAvailableTime = preRemainAvailableTime - availableTime;
        GalleryLog.info(TAG, "update power size pre remain available time: " + preRemainAvailableTime
                + ", cur remain available time: " + curRemainAvailableTime);
        SharePreferenceUtils.putInt(context, REMAIN_AVAILABLE_TIME, Math.max(curRemainAvailableTime, 0));
        // The update time is written so the next getRemainAvailableTime on the same day returns
        // this value instead of refilling.
        SharePreferenceUtils.putLong(context, AVAILABLE_TIME_UPDATED_TIME, System.currentTimeMillis());
        GalleryLog.info(TAG, "available time after update: "
                + SharePreferenceUtils.getInt(context, REMAIN_AVAILABLE_TIME, -1));
    }

    /**
     * In the background both controllers get power control switched on and isForeground drops, so
     * exhaustion can now post a notification.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackground() {
        mCloudSyncController.updatePowerControlPolicy(true);
        CloudSyncState.clearCloudSyncFlag(512);
        mHdcSyncController.updatePowerControlPolicy(true);
        isForeground = false;
        HdcSyncControlPolicy.getInstance().onAppGroundChanged(false);
        GalleryLog.info(TAG, "app is on background");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForeground() {
        // In the foreground power control is lifted for both controllers, and the sync priority
        // returns to default for the next startDataSync.
        mCloudSyncController.updatePowerControlPolicy(false);
        mHdcSyncController.updatePowerControlPolicy(false);
        isForeground = true;
        mSyncPriority = DEFAULT_SYNC_PRIORITY;
        BackupServicesManager.getInstance().onAppForeground();
        HdcSyncControlPolicy.getInstance().onAppGroundChanged(true);
        GalleryLog.info(TAG, "app is on foreground");
    }

    /**
     * Cancel the power exhausted notification.
     */
    public void cancelNotification() {
        // Each return path ends the trace section begun here.
        TraceControllerUtils.beginSection("cancel Notification");
        Context context = GalleryUtils.getContext();
        Object object = context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!(object instanceof NotificationManager)) {
            TraceControllerUtils.endSection();
            return;
        }
        NotificationManager notificationManager = (NotificationManager) object;
        notificationManager.cancel(NOTIFICATION_TAG, HIGH_LEVEL_PREVIOUS_NOTIFICATION_ID);
        GalleryLog.info(TAG, "notification cancel");
        // Clearing the flag lets the next exhaustion post a fresh notification.
        isNotificationSent = false;
        TraceControllerUtils.endSection();
    }

    /**
     * clear power control preference
     */
    public void clearPowerControlPreference() {
        // The budget records are removed only when both sync switches are off; with either switch
        // on they persist.
        if (!PhotoShareUtils.isCloudPhotoSwitchOpen() && !PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            SharePreferenceUtils.remove(GalleryUtils.getContext(), REMAIN_POWER_SIZE);
            SharePreferenceUtils.remove(GalleryUtils.getContext(), POWER_UPDATED_TIME);
            SharePreferenceUtils.remove(GalleryUtils.getContext(), REMAIN_AVAILABLE_TIME);
            SharePreferenceUtils.remove(GalleryUtils.getContext(), AVAILABLE_TIME_UPDATED_TIME);
            SharePreferenceUtils.remove(GalleryUtils.getContext(), IGNORE_POWER_END_TIME);
        }
    }

    public boolean isForeground() {
        return isForeground;
    }

    public synchronized boolean isUserIgnorePower() {
        // Lazy load on first call: a stored end time of 0 means no window; otherwise ignoring
        // holds while the current second is at or before the end time.
        if (!isInitIgnorePowerTime) {
            Context context = GalleryUtils.getContext();
            int ignorePowerTime = SharePreferenceUtils.getInt(context, IGNORE_POWER_END_TIME, DEFAULT_VALUE);
            isUserIgnorePower = ignorePowerTime != DEFAULT_VALUE && HdcUtils.getCurrentTimeBySecond()
                    <= ignorePowerTime;
            // Marks the flag as loaded; the nested call is fine because both methods lock the same
            // instance and Java monitors are reentrant.
            setIsUserIgnorePower(isUserIgnorePower);
        }
        return isUserIgnorePower;
    }

    /**
     * whether power size or power available time is used up while sync is power controlled
     *
     * @return true if power is exhausted
     */
    public boolean isPowerExhausted() {
        // Exhausted only when the sync prompt status is 914, either budget is at or below zero,
        // and none of user ignore, foreground or charging holds.
        boolean isStubbornchargingOrIgnore = isUserIgnorePower() || isForeground
                || PowerStateReceiver.isCharging(GalleryUtils.getContext());
        // Both reads may refill the budgets if a new day has begun, so the first check of a day
        // sees full values.
        long remainSize = DataSyncPowerUtils.getRemainPowerSize();
        int remainAvailableTime = DataSyncPowerUtils.getRemainAvailableTime();
        boolean isPowerEmpty = remainSize <= 0 || remainAvailableTime <= 0;
        return CloudSyncState.getSyncPromptStatus() == 914
                && isPowerEmpty && !isStubbornchargingOrIgnore;
    }

    public void setIgnorePowerEndTime() {
        // An active window is not extended; a new end time is written only when none is in effect.
        if (isUserIgnorePower()) {
            return;
        }
        GalleryLog.info(TAG, "set ignore power time" + (HdcUtils.getCurrentTimeBySecond() + IGNORE_POWER_ONE_HOUR));
        // End time is the current second plus 3600; e.g. at second 1000 the stored value is 4600.
        SharePreferenceUtils.putInt(GalleryUtils.getContext(), IGNORE_POWER_END_TIME, HdcUtils.getCurrentTimeBySecond()
                + IGNORE_POWER_ONE_HOUR);
        setIsUserIgnorePower(true);
    }

    public int getIgnorePowerEndTime() {
        return SharePreferenceUtils.getInt(GalleryUtils.getContext(), IGNORE_POWER_END_TIME, DEFAULT_VALUE);
    }

    public void setSyncPriority(int syncPriority) {
        this.mSyncPriority = syncPriority;
    }

    public void setIsNotificationSent(boolean isNotificationSent) {
        this.isNotificationSent = isNotificationSent;
    }

    public void updateHdcScrollTrigger(int task) {
        // Only task 6 with the hdc switch on arms the flag; other calls leave it unchanged.
        if (task == 6 && PhotoShareUtils.isSmartStoreSyncSwitchOpen()) {
            GalleryLog.info(TAG, "set HdcScrollTrigger true");
            mIsHdcScrollTrigger = true;
        }
    }

    /**
     * Callback the resume dialog's continue button runs to restart sync ignoring power.
     */
    interface ResumeSyncListener {
        /**
         * resume from power exhausted and keep sync.
         */
        void onResume();
    }
}
