/*
 * Tracks the screen and screen-saver state for the vision policy. Each of the four actions has its
 * own receiver instance with its own registration flag, so each can be registered and unregistered
 * on its own. Every registration goes through the application context and is guarded, so a
 * repeated register or unregister does nothing. onReceive writes the new state into PhoneState and
 * then asks PhoneState to start or stop work. initScreenStatus seeds PhoneState with the present
 * screen state, because a broadcast arrives only on a change.
 */
package com.huawei.vision.server.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.android.gallery3d.util.GalleryLog;

/**
 * Keeps PhoneState's screen condition of the vision policy: the screen going off or on, and (on
 * home-vision products) the screen saver starting or stopping. Each broadcast is registered on its
 * own, as the policy's start and stop conditions ask, and each change asks the policy whether
 * background classification may run.
 */
public final class ScreenStateReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenStateReceiver";

    /**
     * Each action needs its own instance: unregisterReceiver removes every filter of an instance,
     * so one shared receiver would drop the screen-on listener when screen-off is unregistered.
     */
    private static final ScreenStateReceiver SCREEN_OFF_RECEIVER = new ScreenStateReceiver();

    private static final ScreenStateReceiver SCREEN_ON_RECEIVER = new ScreenStateReceiver();

    private static final ScreenStateReceiver DREAMING_START_RECEIVER = new ScreenStateReceiver();

    private static final ScreenStateReceiver DREAMING_STOP_RECEIVER = new ScreenStateReceiver();

    /**
     * Guarded by the instance's monitor through the synchronized register and unregister; it stops
     * double registration and the IllegalArgumentException that unregistering an unregistered
     * receiver throws.
     */
    private boolean mIsRegistered;

    private ScreenStateReceiver() {
    }

    /**
     * Takes the screen's present state into PhoneState.
     */
    public static void initScreenStatus(Context context) {
        if (context == null) {
            return;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as screen on, so work is not started on a screen state
        // that cannot be confirmed.
        boolean isScreenOff = powerManager != null && !powerManager.isInteractive();
        PhoneState.setScreenOffState(isScreenOff);
    }

    public static void registerScreenOffBroadcast(Context context) {
        SCREEN_OFF_RECEIVER.register(context, Intent.ACTION_SCREEN_OFF);
    }

    public static void unRegisterScreenOffBroadcast(Context context) {
        SCREEN_OFF_RECEIVER.unregister(context);
    }

    public static void registerScreenOnBroadcast(Context context) {
        SCREEN_ON_RECEIVER.register(context, Intent.ACTION_SCREEN_ON);
    }

    public static void unRegisterScreenOnBroadcast(Context context) {
        SCREEN_ON_RECEIVER.unregister(context);
    }

    public static void registerDreamingStartBroadcast(Context context) {
        DREAMING_START_RECEIVER.register(context, Intent.ACTION_DREAMING_STARTED);
    }

    public static void unRegisterDreamingStartBroadcast(Context context) {
        DREAMING_START_RECEIVER.unregister(context);
    }

    public static void registerDreamingStopBroadcast(Context context) {
        DREAMING_STOP_RECEIVER.register(context, Intent.ACTION_DREAMING_STOPPED);
    }

    public static void unRegisterDreamingStopBroadcast(Context context) {
        DREAMING_STOP_RECEIVER.unregister(context);
    }

    private synchronized void register(Context context, String action) {
        if (mIsRegistered || context == null) {
            return;
        }
        // Registers on the application context, so the registration is not tied to the lifetime of
        // the context passed in, and unregister can find it through the same context.
        context.getApplicationContext().registerReceiver(this, new IntentFilter(action));
        mIsRegistered = true;
    }

    private synchronized void unregister(Context context) {
        if (!mIsRegistered || context == null) {
            return;
        }
        context.getApplicationContext().unregisterReceiver(this);
        mIsRegistered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without an action is ignored, and the policy is not re-evaluated.
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        String action = intent.getAction();
        GalleryLog.info(TAG, action);
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                PhoneState.setScreenOffState(true);
                break;
            case Intent.ACTION_SCREEN_ON:
                PhoneState.setScreenOffState(false);
                break;
            case Intent.ACTION_DREAMING_STARTED:
                PhoneState.setDreamingStartState(true);
                break;
            case Intent.ACTION_DREAMING_STOPPED:
                PhoneState.setDreamingStartState(false);
                break;
            // Any other action leaves PhoneState unchanged and returns before the policy check.
            default:
                return;
        }
        // Runs after every change it handled, so the policy always sees the state that was just
        // written.
        PhoneState.getInstance().doPolicyThingOrStop();
    }
}
