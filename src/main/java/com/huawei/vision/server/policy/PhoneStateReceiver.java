/*
 * Tracks charger, battery and screen state for the vision policy, and adds or removes the
 * listeners that keep that state fresh. A power-connected broadcast reaching onReceive records
 * charging, primes screen status and calls registerDynamicReceivers. That method adds the
 * disconnect, screen, dreaming and battery listeners the loaded PolicyConfiguration asks for, and
 * DisconnectReceiver later removes them through unregisterDynamicReceivers. Static flags record
 * which local listeners are registered, so repeated calls are skipped. The receivers write into
 * the static PhoneState and then call doPolicyThingOrStop.
 */
package com.huawei.vision.server.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.util.SafeIntent;
import com.huawei.util.ProductShape;
import com.huawei.util.SystemPropertiesManager;
import com.huawei.vision.server.VisionManager;
import com.huawei.vision.server.common.processor.ProcessorRunState;

import java.util.List;

public class PhoneStateReceiver extends BroadcastReceiver {
    static final String TAG = LogTags.getAppTag(PhoneStateReceiver.class.getSimpleName());
    /**
     * True while batteryLevelReceiver is registered. It guards against registering twice and
     * against unregistering a receiver that was never added.
     */
    private static boolean sIsRegisterState = false;
    /**
     * A single static instance, so the object later passed to unregisterReceiver is the one that
     * was registered.
     */
    private static BroadcastReceiver batteryLevelReceiver = new BatteryLevelReceiver();

    private static final int FACTOR = 100;

    private static final String TEMP_TAG = "temperature";

    private static final int DEFAULT_VALUE = -1;

    /**
     * Converts the level and scale extras to a whole percentage. For example, level 45 with scale
     * 100 gives 45, and level 2 with scale 3 gives 66.66, which the cast truncates to 66. A null
     * intent yields 0.
     */
    public static int getCurrentBattery(Intent intent) {
        if (intent == null) {
            return 0;
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        int voltage = safeIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, DEFAULT_VALUE);
        int scale = safeIntent.getIntExtra(BatteryManager.EXTRA_SCALE, DEFAULT_VALUE);
        return (int) (voltage / (float) scale * FACTOR);
    }

    /**
     * Synchronized so two callers cannot both see the flag false and register twice.
     */
    private static synchronized void registerBatteryBroadcastReceiver(Context context) {
        // On home-vision products no battery listener is added, and the policy is evaluated at
        // once with whatever PhoneState already holds.
        if (ProductShape.isHomeVision()) {
            GalleryLog.debug(TAG, "registerBatteryBroadcastReceiver() tv product, no need to register");
            PhoneState.getInstance().doPolicyThingOrStop();
            return;
        }
        if (sIsRegisterState) {
            GalleryLog.debug(TAG, "registerBatteryBroadcastReceiver already");
            return;
        }
        GalleryLog.debug(TAG, "registerBatteryBroadcastReceiver gogogo");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        Intent intent = null;
        // With the optimised trigger on, the smart-charging action is also listened for, and only
        // senders holding the given permission can deliver to this receiver.
        if (SystemPropertiesManager.getInstance().isLiteSemanticAnalysisTriggerOptimised()) {
            intentFilter.addAction("com.huawei.smartcharge.ACTION_IS_SMART_CHARGING_CHANGE");
            intent = context.getApplicationContext().registerReceiver(batteryLevelReceiver, intentFilter,
                    "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
        } else {
            intent = context.getApplicationContext().registerReceiver(batteryLevelReceiver, intentFilter);
        }

        // registerReceiver returns the current sticky battery broadcast, so the level is known
        // right away instead of waiting for the next change. A null return stores 0.
        PhoneState.setBatteryLevel(getCurrentBattery(intent));
        sIsRegisterState = true;
    }

    /**
     * Returns early when nothing is registered, since unregisterReceiver throws
     * IllegalArgumentException for an unknown receiver.
     */
    private static void unRegisterBatteryBroadcastReceiver(Context context) {
        if (!sIsRegisterState) {
            return;
        }
        context.getApplicationContext().unregisterReceiver(batteryLevelReceiver);
        sIsRegisterState = false;
    }

    /**
     * Any EXTRA_PLUGGED value other than 0 counts as plugged in.
     */
    static boolean isChargePlugIn(Intent intent) {
        SafeIntent safeIntent = new SafeIntent(intent);
        int chargePlug = safeIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return chargePlug != 0;
    }

    /**
     * Registers one listener per active condition. CHARGEON among the stop conditions adds the
     * disconnect listener, SCREENOFF among them adds screen-on, and DREAMINGSTART adds both
     * dreaming listeners on home-vision products only. SCREENOFF among the start conditions adds
     * screen-off, and BATTERYOK adds the battery listener. Nothing is registered when no
     * configuration is loaded.
     */
    public static void registerDynamicReceivers(Context context) {
        GalleryLog.debug(TAG, "registerDynamicReceivers");
        PolicyConfiguration configuration = VisionManager.getVisionConfig();
        if (configuration == null) {
            GalleryLog.warning(TAG, "registerDynamicReceivers null PolicyConfiguration.");
            return;
        }
        // Assumes the configuration holds a StartupConfiguration. Both lists are read once and
        // reused for every check below.
        List<StartupCondition> stopConditions = configuration.getStartupConfiguration().getStopConditions();
        List<StartupCondition> startConditions = configuration.getStartupConfiguration().getStartConditions();
        if (configuration.checkConditionActive(stopConditions, PolicyConfiguration.CONDITION_CHARGEON)
                == PolicyConfiguration.CONDITION_ACTIVE) {
            GalleryLog.debug(TAG, "registerDisconnectBroadcast");
            registerDisconnectBroadcast(context);
        }
        if (configuration.checkConditionActive(stopConditions, PolicyConfiguration.CONDITION_SCREENOFF)
                == PolicyConfiguration.CONDITION_ACTIVE) {
            GalleryLog.debug(TAG, "registerScreenOnBroadcast");
            ScreenStateReceiver.registerScreenOnBroadcast(context);
        }
        if (configuration.checkConditionActive(stopConditions, PolicyConfiguration.CONDITION_DREAMINGSTART)
                == PolicyConfiguration.CONDITION_ACTIVE && (ProductShape.isHomeVision())) {
            GalleryLog.debug(TAG, "registerDreamingStopBroadcast & registerDreamingStartBroadcast");
            ScreenStateReceiver.registerDreamingStopBroadcast(context);
            ScreenStateReceiver.registerDreamingStartBroadcast(context);
        }

        if (configuration.checkConditionActive(startConditions, PolicyConfiguration.CONDITION_SCREENOFF)
                == PolicyConfiguration.CONDITION_ACTIVE) {
            GalleryLog.debug(TAG, "registerScreenOffBroadcast");
            ScreenStateReceiver.registerScreenOffBroadcast(context);
        }
        if (configuration.checkConditionActive(startConditions, PolicyConfiguration.CONDITION_BATTERYOK)
                == PolicyConfiguration.CONDITION_ACTIVE) {
            GalleryLog.debug(TAG, "registerBatteryBroadcastReceiver");
            registerBatteryBroadcastReceiver(context);
        }
    }

    /**
     * Removes what registerDynamicReceivers may have added. The local helpers check their flags
     * first, so it is harmless to call this when they registered nothing. The run state is then
     * marked as having no receivers.
     */
    static void unregisterDynamicReceivers(Context context) {
        GalleryLog.debug(TAG, "unregisterDynamicReceivers");
        unRegisterDisconnectBroadcast(context);
        unRegisterBatteryBroadcastReceiver(context);
        ScreenStateReceiver.unRegisterScreenOffBroadcast(context);
        ScreenStateReceiver.unRegisterScreenOnBroadcast(context);
        if (ProductShape.isHomeVision()) {
            ScreenStateReceiver.unRegisterDreamingStartBroadcast(context);
            ScreenStateReceiver.unRegisterDreamingStopBroadcast(context);
        }
        ProcessorRunState.getInstance().setReceiverRegistered(false);
    }

    private static boolean sIsDisconnectRegister = false;
    private static BroadcastReceiver sDisconnectReceiver = new DisconnectReceiver();

    /**
     * Registered on the application context, so it stays bound to the app rather than to the
     * calling component.
     */
    private static void registerDisconnectBroadcast(Context context) {
        if (sIsDisconnectRegister) {
            GalleryLog.debug(TAG, "Disconnect is already registered");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        context.getApplicationContext().registerReceiver(sDisconnectReceiver, filter);
        sIsDisconnectRegister = true;
    }

    private static void unRegisterDisconnectBroadcast(Context context) {
        if (!sIsDisconnectRegister) {
            return;
        }
        context.getApplicationContext().unregisterReceiver(sDisconnectReceiver);
        sIsDisconnectRegister = false;
    }

    /**
     * Only ACTION_POWER_CONNECTED changes state here, but the policy is re-evaluated for any
     * non-null intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        String intentAction = intent.getAction();

        GalleryLog.info(TAG, "onReceive action=" + intentAction);

        if (Intent.ACTION_POWER_CONNECTED.equals(intentAction)) {
            // Charge state and screen status are set before registering, so the later policy
            // evaluations see the charger as connected. This includes the immediate evaluation
            // inside registerBatteryBroadcastReceiver on home-vision products.
            PhoneState.setChargeOnState(true);
            ScreenStateReceiver.initScreenStatus(context);
            registerDynamicReceivers(context);
        }
        PhoneState.getInstance().doPolicyThingOrStop();
    }

    /**
     * Seeds PhoneState without adding a listener, since registerReceiver with a null receiver only
     * returns the sticky battery broadcast. Only the CHARGING and FULL statuses count as charging.
     * Unlike the receivers, this method does not trigger a policy evaluation.
     */
    public static void initChargeBatteryState(Context context) {
        if (ProductShape.isHomeVision()) {
            GalleryLog.debug(TAG, "initChargeBatteryState() tv product, no need to register");
            return;
        }
        if (context == null) {
            GalleryLog.error(TAG, "context is null!");
            return;
        }
        Intent powerStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        SafeIntent safeIntent = new SafeIntent(powerStatus);
        int status = safeIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharing = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        int battery = getCurrentBattery(powerStatus);
        GalleryLog.debug(TAG, "isCharing:" + isCharing + " battery:" + battery);
        PhoneState.setChargeOnState(isCharing);
        PhoneState.setBatteryLevel(battery);
    }
}
