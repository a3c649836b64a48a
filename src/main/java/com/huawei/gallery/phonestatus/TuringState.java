/*
 * Keeps one shared record of device conditions (power connected, screen off, dreaming, battery
 * level) and turns each change into start or stop requests for a fixed list of ServiceConsumer
 * tasks. Public setters and the thermal callback update the fields and post MSG_START_SERVICE or
 * MSG_STOP_SERVICE to a handler on its own HandlerThread. On that thread every consumer is asked
 * whether its own conditions hold, and is started or stopped to match. initState must run first,
 * because it creates that handler; until then every try* call does nothing. While charging with
 * the screen off and battery at or above 80, a Timer re-posts a delayed start every five minutes.
 */
package com.huawei.gallery.phonestatus;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;

import com.android.gallery3d.app.DataDistributionReportTask;
import com.android.gallery3d.gadget.WidgetPhotoManager;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.android.service.dreams.DreamServiceEx;
import com.huawei.gallery.feature.galleryvision.GalleryVisionPolicy;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.util.ProductShape;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TuringState implements GalleryThermalCallback.ThermalCallbackNotifier {
    /**
     * Battery value at or above which tryStartScheduler arms the periodic timer.
     */
    private static final int BATTERY_THRESHOLD = 80;
    /**
     * Five minutes in milliseconds, used in three places: as the timer period, as the delay for a
     * battery-triggered or timer-triggered start, and as the delay before the screen-off report.
     */
    private static final int DELAY_MESSAGE_TIME = 300000;
    private static final int MSG_SCREEN_OFF_NOTIFICATION = 4;
    private static final int MSG_SCREEN_ON_NOTIFICATION = 3;
    private static final int MSG_START_SERVICE = 1;
    private static final int MSG_STOP_SERVICE = 2;
    /**
     * This is only the initial capacity of the list; both constructor branches add more entries
     * than this, and the ArrayList grows as needed.
     */
    private static final int SERVICE_CONSUMER_COUNT = 2;
    // static instance
    static TuringState sInstance;
    private static final String TAG = LogTags.getAppTag(TuringState.class.getSimpleName());
    private Context mContext;
    // common handler for thread
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    /**
     * The current repeating task, set only while scheduled. tryStartScheduler creates it and
     * resetScheduler cancels it and clears it.
     */
    private TimeTickTask mTask;
    // Timer for scheduler
    private final Timer mTime = new Timer();
    // condition watch state
    private boolean mIsPowerConnected = false;
    private boolean mIsScreenOff = false;
    private boolean mIsDreamingStart = false;
    /**
     * Stays 0 on TV shapes until setBattery is called, because initTvTuringState does not read the
     * battery; 0 is below BATTERY_THRESHOLD, so the timer is not armed.
     */
    private int mBatteryPowerValue = 0;
    // need enter scheduler
    private boolean mIsEnterScheduler = false;

    /**
     * The handler starts or stops consumers in this list's order, and the isMatch* helpers query
     * them in the same order.
     */
    List<ServiceConsumer> mServiceConsumerList = new ArrayList<ServiceConsumer>(SERVICE_CONSUMER_COUNT);

    private TuringState() {
        // Home-vision products wrap three consumers in HomeVersionServiceAdapter; all other
        // products use five consumers directly.
        if (ProductShape.isHomeVision()) {
            mServiceConsumerList.add(new HomeVersionServiceAdapter(new MD5ServiceConsumer()));
            mServiceConsumerList.add(new HomeVersionServiceAdapter(new VisionServiceConsumer()));
            mServiceConsumerList.add(new HomeVersionServiceAdapter(new StoryAlbumServiceConsumer()));
        } else {
            mServiceConsumerList.add(new VisionServiceConsumer());
            mServiceConsumerList.add(new SearchServiceConsumer());
            mServiceConsumerList.add(new StoryAlbumServiceConsumer());
            mServiceConsumerList.add(new ThumbWriteToKvServiceConsumer());
            mServiceConsumerList.add(new LocationServiceConsumer());
        }
    }

    /**
     * Creates the singleton on first use; synchronized, so concurrent first calls share one
     * instance. The handler passes sInstance to each consumer as the state to check.
     */
    public static synchronized TuringState getInstance() {
        if (sInstance == null) {
            sInstance = new TuringState();
        }
        return sInstance;
    }

    /**
     * setPowerConnect ignores power changes unless either the vision service or the search feature
     * is supported for this context.
     */
    public boolean isSupportTuringMonitor(Context context) {
        return GalleryVisionPolicy.isSupportVisionService(context)
                || SearchFeatureWrapper.getInstanceInAppProcess(context).isSupported();
    }

    /**
     * Any start or stop request made before the handler below exists is dropped, because each try*
     * method checks mHandler for null. This includes one caused by the thermal callback
     * registration.
     */
    public void initState(final Context context) {
        if (context == null) {
            GalleryLog.error(TAG, "in initState : context is null");
            return;
        }

        GalleryLog.error(TAG, "start init state");
        mContext = context;
        GalleryThermalCallback.getsInstance().initThermalCallback(context, TuringState.this);
        if (ProductShape.isHomeVision()) {
            initTvTuringState();
        } else {
            initPhoneTuringState(context);
        }

        // start handle thread
        mHandlerThread = new HandlerThread("TuringState");
        mHandlerThread.start();

        // Runs on mHandlerThread, so consumer start and stop work and the story album checks stay
        // off the caller's thread.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START_SERVICE:
                        // A start request starts only consumers whose own conditions hold; the
                        // others are left as they are, not stopped.
                        for (ServiceConsumer consumer : mServiceConsumerList) {
                            if (consumer.isConsumedConditionOk(sInstance)) {
                                consumer.startService(context, sInstance);
                            }
                        }
                        // After starting consumers, try to arm the periodic re-check; it is armed
                        // only if battery, power and screen allow it.
                        tryStartScheduler();
                        break;
                    case MSG_STOP_SERVICE:
                        for (ServiceConsumer consumer : mServiceConsumerList) {
                            // Mirrors the start case: only consumers whose conditions no longer
                            // hold are stopped, and the periodic timer is then cancelled.
                            if (!consumer.isConsumedConditionOk(sInstance)) {
                                consumer.stopService(context, sInstance);
                            }
                        }
                        resetScheduler();
                        break;
                    case MSG_SCREEN_ON_NOTIFICATION:
                        StoryAlbumFeatureWrapper.getInstanceInAppProcess(context)
                                .checkPreviousYearStoryAlbum(context);
                        StoryAlbumFeatureWrapper.getInstanceInAppProcess(context).notifyOldHauntStoryAlbum(context);
                        break;
                    case MSG_SCREEN_OFF_NOTIFICATION:
                        // Reached only if nothing removed this message during its five-minute
                        // delay; tryScreenOnNotification removes it when it runs.
                        DataDistributionReportTask.report(context);
                        break;
                    default:
                        break;
                }
            }
        };

        printCondition("initState");
    }

    private void initTvTuringState() {
        // TV shapes are treated as always powered with the screen on. Only the dreaming state is
        // queried, and on RemoteException it keeps its previous value.
        mIsPowerConnected = true;
        mIsScreenOff = false;
        try {
            mIsDreamingStart = DreamServiceEx.isDreaming();
        } catch (RemoteException e) {
            GalleryLog.error(TAG, "initPhoneTuringState() DreamServiceEx.isDreaming() RemoteException");
        }
    }

    private void initPhoneTuringState(Context context) {
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the last
        // battery broadcast without listening for future ones.
        Intent batteryStatus = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int chargeStatus = new SafeIntent(batteryStatus)
                .getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        GalleryLog.debug(TAG, "chargeStatus:" + chargeStatus);
        // Only charging or full count as connected; the -1 default for a missing extra counts as
        // not connected.
        mIsPowerConnected = (chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING)
                || (chargeStatus == BatteryManager.BATTERY_STATUS_FULL);
        initScreenOff(context);
        mBatteryPowerValue = GalleryVisionPolicy.getCurrentBattery(batteryStatus);
    }

    /**
     * quitSafely delivers messages already due and discards delayed ones, such as a pending
     * screen-off report or a delayed start. The timer task is then cancelled.
     */
    public void clearState() {
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        resetScheduler();
    }

    public void setPowerConnect(Context context, boolean isPowerConnected) {
        if (!isSupportTuringMonitor(context)) {
            return;
        }
        // On connect, re-read the screen state from PowerManager before deciding, so the consumers
        // are judged on the current screen value.
        if (isPowerConnected) {
            initScreenOff(context);
        }
        GalleryLog.debug(TAG, "setPowerConnect:" + isPowerConnected + "mIsScreenOff:" + mIsScreenOff);
        mIsPowerConnected = isPowerConnected;
        // If any consumer accepts the new power state a start is posted, otherwise a stop; the
        // handler then checks each consumer's full conditions.
        if (isMatchPower(isPowerConnected)) {
            tryStartService();
        } else {
            tryStopService();
        }
    }

    private void initScreenOff(Context context) {
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        mIsScreenOff = !powerManager.isInteractive();
    }

    public void setScreenOff(boolean isScreenOff) {
        GalleryLog.debug(TAG, "setScreenOff:" + isScreenOff);
        mIsScreenOff = isScreenOff;
        // The screen-off report and the screen-on story checks follow the consumer match, not the
        // raw flag.
        if (isMatchScreenState(isScreenOff)) {
            tryStartService();
            tryScreenOffNotification();
        } else {
            tryStopService();
            tryScreenOnNotification();
        }
        // The widget manager gets the flag whether or not any consumer matched.
        WidgetPhotoManager.getInstance().setScreenOff(mIsScreenOff);
    }

    private void tryScreenOnNotification() {
        GalleryLog.debug(TAG, "tryScreenOnNotification mHandler=" + mHandler);
        if (mHandler != null) {
            // Removing both kinds first leaves at most one notification pending, so a screen-on
            // cancels a screen-off report not yet sent.
            mHandler.removeMessages(MSG_SCREEN_OFF_NOTIFICATION);
            mHandler.removeMessages(MSG_SCREEN_ON_NOTIFICATION);
            mHandler.sendEmptyMessage(MSG_SCREEN_ON_NOTIFICATION);
        }
    }


    private void tryScreenOffNotification() {
        GalleryLog.debug(TAG, "tryScreenOffNotification mHandler=" + mHandler);
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SCREEN_ON_NOTIFICATION);
            mHandler.removeMessages(MSG_SCREEN_OFF_NOTIFICATION);
            // Removing first means each new screen-off call restarts the five-minute delay.
            mHandler.sendEmptyMessageDelayed(MSG_SCREEN_OFF_NOTIFICATION, DELAY_MESSAGE_TIME);
        }
    }

    public void setDreamingStart(boolean isDreamingStart) {
        mIsDreamingStart = isDreamingStart;
        if (isMatchDreamingState(isDreamingStart)) {
            tryStartService();
        } else {
            tryStopService();
        }
    }

    public void setBattery(Intent batteryStatus) {
        // A null intent zeroes the battery value and posts nothing; consumers see the 0 on the
        // next start or stop request.
        if (batteryStatus == null) {
            GalleryLog.debug(TAG, "setBattery failed, intent is null");
            mBatteryPowerValue = 0;
            return;
        }
        mBatteryPowerValue = GalleryVisionPolicy.getCurrentBattery(batteryStatus);
        GalleryLog.debug(TAG, "setBattery:" + mBatteryPowerValue);
        if (isMatchBatteryPower(mBatteryPowerValue)) {
            // A matching level posts a start five minutes later unless one is already pending, so
            // repeated battery updates do not push it back. A non-matching level posts a stop at
            // once.
            tryStartServiceDelayed();
        } else {
            tryStopService();
        }
    }

    public boolean isPowerConnected() {
        return mIsPowerConnected;
    }

    public boolean isScreenOff() {
        return mIsScreenOff;
    }

    public boolean isDreamingStart() {
        return mIsDreamingStart;
    }

    public int getBatteryPowerValue() {
        return mBatteryPowerValue;
    }

    /**
     * Arms the repeating TimeTickTask at most once; it fires immediately and then every
     * DELAY_MESSAGE_TIME. Example: battery 85, charging, screen off, not yet entered, so the task
     * is scheduled. With battery 79, nothing happens.
     */
    final void tryStartScheduler() {
        if (mBatteryPowerValue >= BATTERY_THRESHOLD) {
            GalleryLog.debug(TAG, "current power level is larger than threshold");
            if (!mIsEnterScheduler && mIsPowerConnected && mIsScreenOff) {
                GalleryLog.debug(TAG, "timer start");
                if (mTask == null) {
                    mTask = new TimeTickTask();
                    mTime.schedule(mTask, 0, DELAY_MESSAGE_TIME);
                }
                mIsEnterScheduler = true;
            }
        }
    }

    /**
     * Cancelling the task and clearing the flag lets the next tryStartScheduler schedule a fresh
     * task; the Timer itself is not cancelled, so it can take a new one.
     */
    final void resetScheduler() {
        if (mIsEnterScheduler) {
            GalleryLog.debug(TAG, "task cancel");
            if (mTask != null) {
                mTask.cancel();
                mTask = null;
            }
            mIsEnterScheduler = false;
        }
    }

    private void tryStartService() {
        GalleryLog.debug(TAG, "tryStartVisionService mHandler=" + mHandler);
        if (mHandler != null) {
            // Removing first merges repeated requests into one, and also replaces a pending
            // delayed start with an immediate one.
            mHandler.removeMessages(MSG_START_SERVICE);
            mHandler.sendEmptyMessage(MSG_START_SERVICE);
        }
    }

    private void tryStartServiceDelayed() {
        // hasMessages keeps the earliest pending start; it also skips this post while an immediate
        // start is still queued.
        if (mHandler != null && !mHandler.hasMessages(MSG_START_SERVICE)) {
            GalleryLog.debug(TAG, "tryStartServiceDelayed");
            mHandler.sendEmptyMessageDelayed(MSG_START_SERVICE, DELAY_MESSAGE_TIME);
        }
    }

    private void tryStopService() {
        GalleryLog.debug(TAG, "tryStopVisionService mHandler=" + mHandler);
        if (mHandler != null) {
            // Removing first merges repeated stop requests into one.
            mHandler.removeMessages(MSG_STOP_SERVICE);
            mHandler.sendEmptyMessage(MSG_STOP_SERVICE);
        }
    }

    /**
     * This and the three helpers below return true as soon as one consumer matches, so a single
     * matching consumer is enough to post a start; the handler then filters per consumer.
     */
    private boolean isMatchPower(boolean isPowerConnected) {
        for (ServiceConsumer consumer : mServiceConsumerList) {
            if (consumer.isMatchPowerState(isPowerConnected)) {
                return true;
            }
        }
        return false;
    }

    private boolean isMatchBatteryPower(int batteryPowerValue) {
        for (ServiceConsumer consumer : mServiceConsumerList) {
            if (consumer.isMatchBatteryPowerState(batteryPowerValue)) {
                return true;
            }
        }
        return false;
    }

    private boolean isMatchScreenState(boolean isScreenOff) {
        for (ServiceConsumer consumer : mServiceConsumerList) {
            if (consumer.isMatchScreenState(isScreenOff)) {
                return true;
            }
        }
        return false;
    }

    private boolean isMatchDreamingState(boolean isDreamingStart) {
        for (ServiceConsumer consumer : mServiceConsumerList) {
            if (consumer.isMatchDreamingState(isDreamingStart)) {
                return true;
            }
        }
        return false;
    }

    private void printCondition(String from) {
        StringBuilder builder = new StringBuilder(from);

        builder.append(" PowerConnect:").append(mIsPowerConnected).
                append(" ScreenOff:").append(mIsScreenOff).append(" BatteryPower:")
                .append(mBatteryPowerValue);
        GalleryLog.debug(TAG, builder.toString());
    }

    @Override
    public void onThermalLevelChanged(int level) {
        // With the strict CV thermal type, levels below 3 allow a start; otherwise only level 0
        // does. Example: level 2 posts a start under the strict type and a stop otherwise.
        if (GalleryThermalCallback.getsInstance().isCvStrictThermalType() ? level < 3
                : level == 0) {
            tryStartService();
        } else {
            tryStopService();
        }
    }

    /**
     * Posts a start when the screen is off or the device is dreaming, without checking power; each
     * consumer's own condition check still decides.
     */
    public void scheduleCheck() {
        GalleryLog.debug(TAG, "schedule check start, screenOff: " + mIsScreenOff + " dreamingStart: "
                + mIsDreamingStart);
        if (mIsScreenOff || mIsDreamingStart) {
            tryStartService();
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Runs on the Timer's thread and re-checks the flags there, since they can change after
     * scheduling; the actual start happens later on the handler thread.
     */
    private class TimeTickTask extends TimerTask {
        @Override
        public void run() {
            GalleryLog.debug(TAG, "run TimeTickTask");
            if (mIsEnterScheduler && mIsScreenOff && mIsPowerConnected) {
                // Uses the delayed post, so each tick leads to a start about five minutes later,
                // and at most one start is pending at a time.
                tryStartServiceDelayed();
            }
        }
    }
}
