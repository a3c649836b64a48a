/*
 * Listens for system broadcasts about screen state, battery, power disconnection, dreaming, minute
 * ticks and a smart-charging change, and passes each one into the shared TuringState singleton.
 * One process-wide instance owns the receiver objects, plus one boolean per receiver that records
 * whether it is currently registered. Which receivers registerReceivers sets up depends on a
 * system-property switch and on ProductShape.isHomeVision(). unRegisterReceivers tears them down,
 * whether a caller invokes it or the disconnect receiver does when power is removed; after that,
 * registerReceivers must be called again before any broadcast is handled.
 */
package com.huawei.gallery.phonestatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.gallery3d.util.GalleryLog;
import com.huawei.gallery.photoloadstatus.BackupServicesManager;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;

public class TuringReceiver {
    /**
     * Lazily created by getInstance. Registration and unregistration must go through this same
     * object, because the receivers and flags below are instance fields.
     */
    private static TuringReceiver sInstance;
    private static final String TAG = "TuringScreenReceiver";
    /**
     * Screen-off is where backup work can start. The screen-off flag is recorded before power is
     * checked, and BackupServicesManager is told only when TuringState also reports power
     * connected at that moment.
     */
    private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is logged and ignored. Every receiver here uses the same guard and
            // also compares the action, so an unexpected action leaves TuringState untouched.
            if (intent == null) {
                GalleryLog.debug(TAG, "screenoff onReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            GalleryLog.debug(TAG, "onReceiver action : " + action);
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                TuringState.getInstance().setScreenOff(true);
                if (TuringState.getInstance().isPowerConnected()) {
                    BackupServicesManager.getInstance().onPowerConnectAndScreenOff();
                }
            }
        }
    };

    /**
     * Only clears the screen-off flag and never calls BackupServicesManager, so only the off
     * transition starts anything.
     */
    private BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                GalleryLog.debug(TAG, "screen on onReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            GalleryLog.debug(TAG, "onReceiver action : " + action);
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                TuringState.getInstance().setScreenOff(false);
            }
        }
    };

    /**
     * Registered only when ProductShape.isHomeVision() is false. The whole intent is handed to
     * TuringState.setBattery rather than values pulled out here.
     */
    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                GalleryLog.debug(TAG, "battery onReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            GalleryLog.debug(TAG, "onReceiver action : " + action);
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                TuringState.getInstance().setBattery(intent);
            }
        }
    };

    /**
     * ACTION_TIME_TICK arrives about once a minute and reaches only receivers registered at
     * runtime, as this one is. Each tick asks TuringState to run its scheduled check; this
     * receiver exists only on the isHomeVision branch.
     */
    private BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                GalleryLog.debug(TAG, "TimeTick onReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            GalleryLog.debug(TAG, "onReceiver action : " + action);
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                TuringState.getInstance().scheduleCheck();
            }
        }
    };

    /**
     * Dreaming start and stop set and clear one TuringState flag. Unlike the other receivers, a
     * null intent here is logged at error level.
     */
    private BroadcastReceiver mDreamingStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                GalleryLog.error(TAG, "Dreaming start onReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            GalleryLog.debug(TAG, "onReceiver action : " + action);
            if (Intent.ACTION_DREAMING_STARTED.equals(action)) {
                TuringState.getInstance().setDreamingStart(true);
            }
        }
    };

    private BroadcastReceiver mDreamingStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                GalleryLog.error(TAG, "Dreaming stop onReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            GalleryLog.debug(TAG, "onReceiver action : " + action);
            if (Intent.ACTION_DREAMING_STOPPED.equals(action)) {
                TuringState.getInstance().setDreamingStart(false);
            }
        }
    };

    /**
     * Registered only when isLiteSemanticAnalysisTriggerOptimised() is true. It reuses setBattery,
     * so TuringState receives this intent through the same path as ACTION_BATTERY_CHANGED.
     */
    private BroadcastReceiver mSmartChargingChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                GalleryLog.error(TAG, "SmartCharge change onReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            GalleryLog.debug(TAG, "onReceiver action : " + action);
            if ("com.huawei.smartcharge.ACTION_IS_SMART_CHARGING_CHANGE".equals(action)) {
                TuringState.getInstance().setBattery(intent);
            }
        }
    };
    /**
     * Each flag is true between a completed registerReceiver call and the matching unregister. The
     * init methods return early while their flag is true, so calling registerReceivers twice does
     * not register the same receiver twice.
     */
    private boolean mIsScreenOffRegistered = false;
    private boolean mIsScreenOnRegistered = false;
    private boolean mIsBatteryRegistered = false;
    private boolean mIsDisconnectRegistered = false;
    private boolean mIsTimeTickRegistered = false;
    private boolean mIsDreamingStartRegistered = false;
    private boolean mIsDreamingStopRegistered = false;
    private boolean mIsSmartChargingChangeRegistered = false;

    private TuringReceiver() {
    }

    /**
     * synchronized so two threads making the first call cannot each create an instance.
     */
    public static synchronized TuringReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new TuringReceiver();
        }
        return sInstance;
    }

    public void registerReceivers(Context context) {
        // The support check runs before the null check, and either one returns without registering
        // anything.
        if (!TuringState.getInstance().isSupportTuringMonitor(context)) {
            return;
        }
        GalleryLog.debug(TAG, "Turing enter registerReceiver");
        if (context == null) {
            GalleryLog.debug(TAG, "registerReceiver context is null");
            return;
        }

        // Screen on and off are registered on every supported device, whatever branch follows.
        initScreenOffReceiver(context);
        initScreenOnReceiver(context);

        if (SystemPropertiesManager.getInstance().isLiteSemanticAnalysisTriggerOptimised()) {
            initSmartChargingChangeReceiver(context);
        }
        // Exactly one group is registered: time tick plus dreaming start and stop on isHomeVision
        // devices, otherwise battery and power disconnect. Only the second group includes the
        // disconnect receiver that can unregister everything by itself.
        if (ProductShape.isHomeVision()) {
            initTimeTickReceiver(context);
            initDreamingStartReceiver(context);
            initDreamingStopReceiver(context);
        } else {
            initBatteryReceiver(context);
            initDisconnectReceiver(context);
        }
    }

    public void unRegisterReceivers(Context context) {
        if (!TuringState.getInstance().isSupportTuringMonitor(context)) {
            return;
        }
        GalleryLog.debug(TAG, "Turing enter unRegisterReceiver");
        if (context == null) {
            GalleryLog.debug(TAG, "unRegisterReceiver context is null");
            return;
        }
        // All calls go through the application context, the same context the init methods register
        // on.
        try {
            context.getApplicationContext().unregisterReceiver(mScreenOffReceiver);
            mIsScreenOffRegistered = false;
            context.getApplicationContext().unregisterReceiver(mScreenOnReceiver);
            mIsScreenOnRegistered = false;
            // The property is read again here rather than remembered from registration, so the
            // smart-charging receiver is unregistered only if the switch still reads true.
            if (SystemPropertiesManager.getInstance().isLiteSemanticAnalysisTriggerOptimised()) {
                context.getApplicationContext().unregisterReceiver(mSmartChargingChangeReceiver);
                mIsSmartChargingChangeRegistered = false;
            }
            if (ProductShape.isHomeVision()) {
                context.getApplicationContext().unregisterReceiver(mTimeTickReceiver);
                context.getApplicationContext().unregisterReceiver(mDreamingStartReceiver);
                context.getApplicationContext().unregisterReceiver(mDreamingStopReceiver);
                mIsTimeTickRegistered = false;
                mIsDreamingStartRegistered = false;
                mIsDreamingStopRegistered = false;
            }
            // Battery and disconnect are unregistered on every device, including isHomeVision
            // devices, where no init method registered them. Android throws
            // IllegalArgumentException for a receiver that is not registered.
            context.getApplicationContext().unregisterReceiver(mBatteryReceiver);
            mIsBatteryRegistered = false;
            context.getApplicationContext().unregisterReceiver(mDisconnectReceiver);
            mIsDisconnectRegistered = false;
        } catch (Exception e) {
            GalleryLog.debug(TAG, "unregisterReceiver exception");
        }
    }

    /**
     * Each init method follows the same steps: return if its flag is set, build a filter for one
     * action, register on the application context so the receiver is not tied to a shorter-lived
     * component, then set the flag. The flag is set only after registerReceiver returns, so a
     * throw leaves it false.
     */
    private void initScreenOffReceiver(Context context) {
        if (mIsScreenOffRegistered) {
            GalleryLog.debug(TAG, "turing receiver screenoff registered");
            return;
        }
        GalleryLog.debug(TAG, "register screenoff receiver");
        IntentFilter filterScreenOff = new IntentFilter();
        filterScreenOff.addAction(Intent.ACTION_SCREEN_OFF);
        context.getApplicationContext().registerReceiver(mScreenOffReceiver, filterScreenOff);
        mIsScreenOffRegistered = true;
    }

    private void initScreenOnReceiver(Context context) {
        if (mIsScreenOnRegistered) {
            GalleryLog.debug(TAG, "turing receiver screen on is registered");
            return;
        }
        GalleryLog.debug(TAG, "register screenon receiver");
        IntentFilter filterScreenOn = new IntentFilter();
        filterScreenOn.addAction(Intent.ACTION_SCREEN_ON);
        context.getApplicationContext().registerReceiver(mScreenOnReceiver, filterScreenOn);
        mIsScreenOnRegistered = true;
    }

    private void initBatteryReceiver(Context context) {
        if (mIsBatteryRegistered) {
            GalleryLog.debug(TAG, "turing receiver battery is registered");
            return;
        }
        GalleryLog.debug(TAG, "register battery receiver");
        IntentFilter filterBattery = new IntentFilter();
        filterBattery.addAction(Intent.ACTION_BATTERY_CHANGED);
        context.getApplicationContext().registerReceiver(mBatteryReceiver, filterBattery);
        mIsBatteryRegistered = true;
    }

    /**
     * Registered only on devices where isHomeVision() is false, alongside the battery receiver.
     */
    private void initDisconnectReceiver(Context context) {
        if (mIsDisconnectRegistered) {
            GalleryLog.debug(TAG, "turing receiver disconnect is registered");
            return;
        }
        GalleryLog.debug(TAG, "register disconnect receiver");
        IntentFilter filterDisconnect = new IntentFilter();
        filterDisconnect.addAction(Intent.ACTION_POWER_DISCONNECTED);
        context.getApplicationContext().registerReceiver(mDisconnectReceiver, filterDisconnect);
        mIsDisconnectRegistered = true;
    }

    /**
     * Declared after the methods, but field initializers all run before the constructor body, so
     * this field is already set when registerReceivers runs. On power disconnection TuringState is
     * updated first, then every receiver is unregistered, this one included.
     */
    private BroadcastReceiver mDisconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                GalleryLog.debug(TAG, "disconnect onReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            GalleryLog.debug(TAG, "onReceiver action : " + action);
            if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                TuringState.getInstance().setPowerConnect(context, false);
                // The callback context is passed on, and unRegisterReceivers switches to its
                // application context. Nothing is received again until registerReceivers is
                // called.
                unRegisterReceivers(context);
            }
        }
    };

    /**
     * Used only on the isHomeVision branch, where it replaces the battery and disconnect
     * receivers.
     */
    private void initTimeTickReceiver(Context context) {
        if (mIsTimeTickRegistered) {
            GalleryLog.debug(TAG, "turing receiver time tick is registered");
            return;
        }
        GalleryLog.debug(TAG, "register time tick receiver");
        IntentFilter filterTimeTick = new IntentFilter();
        filterTimeTick.addAction(Intent.ACTION_TIME_TICK);
        context.getApplicationContext().registerReceiver(mTimeTickReceiver, filterTimeTick);
        mIsTimeTickRegistered = true;
    }

    /**
     * Dreaming start and stop each get their own receiver and flag, so either can be registered or
     * cleared independently.
     */
    private void initDreamingStartReceiver(Context context) {
        if (mIsDreamingStartRegistered) {
            GalleryLog.debug(TAG, "turing receiver dreaming start receiver is registered");
            return;
        }
        GalleryLog.debug(TAG, "register dreaming start receiver");
        IntentFilter filterTimeTick = new IntentFilter();
        filterTimeTick.addAction(Intent.ACTION_DREAMING_STARTED);
        context.getApplicationContext().registerReceiver(mDreamingStartReceiver, filterTimeTick);
        mIsDreamingStartRegistered = true;
    }

    private void initDreamingStopReceiver(Context context) {
        if (mIsDreamingStopRegistered) {
            GalleryLog.debug(TAG, "turing receiver dreaming stop receiver is registered");
            return;
        }
        GalleryLog.debug(TAG, "register dreaming stop receiver");
        IntentFilter filterTimeTick = new IntentFilter();
        filterTimeTick.addAction(Intent.ACTION_DREAMING_STOPPED);
        context.getApplicationContext().registerReceiver(mDreamingStopReceiver, filterTimeTick);
        mIsDreamingStopRegistered = true;
    }

    /**
     * This is the only registration that passes a broadcast permission, so the receiver accepts
     * the broadcast only from senders holding that permission. The null scheduler makes onReceive
     * run on the main thread, as the other receivers do.
     */
    private void initSmartChargingChangeReceiver(Context context) {
        if (mIsSmartChargingChangeRegistered) {
            GalleryLog.debug(TAG, "turing receiver smart charge start receiver is registered");
            return;
        }
        GalleryLog.debug(TAG, "register smart charge start receiver");
        IntentFilter filterTimeTick = new IntentFilter();
        filterTimeTick.addAction("com.huawei.smartcharge.ACTION_IS_SMART_CHARGING_CHANGE");
        context.getApplicationContext().registerReceiver(mSmartChargingChangeReceiver, filterTimeTick,
                    "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
        mIsSmartChargingChangeRegistered = true;
    }
}
