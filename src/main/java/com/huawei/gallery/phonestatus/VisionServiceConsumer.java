/*
 * Decides when the background vision classification service may run, and starts or stops it.
 * TuringState's handler calls isConsumedConditionOk and then startService or stopService.
 * startService rechecks those conditions, then passes further gates before starting the service
 * and resetting temperature reporting: batch-classify permission, thermal level, system load and
 * pending work. The conditions are power connected, screen off, and a battery value at or above a
 * threshold chosen once per process.
 */
package com.huawei.gallery.phonestatus;

import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.galleryvision.GalleryVisionPolicy;
import com.huawei.gallery.feature.galleryvision.utils.Utils;
import com.huawei.gallery.photoloadstatus.BackupServicesManager;
import com.huawei.gallery.photoloadstatus.GalleryLoadControlManager;
import com.huawei.gallery.util.logutils.MyPrinter;
import com.huawei.util.SystemPropertiesManager;
import com.huawei.util.TemperatureReportUtils;
import com.huawei.vision.server.VisionService;

public class VisionServiceConsumer implements ServiceConsumer {
    /**
     * Battery value needed by default; products with the optimised lite trigger need 90 instead.
     */
    private static final int DEFAULT_BATTERY_TRIGGER_LEVEL = 50;
    private static final int LITE_PRODUCT_SEMANTIC_TRIGGER_LEVEL = 90;
    private static final String TAG = LogTags.getAppTag(VisionServiceConsumer.class.getSimpleName());
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * -1 means not yet computed; visionServiceBatteryThreshold sets it on its first call.
     */
    private static int sBatteryTriggerLevel = -1;

    @Override
    public void startService(Context context) {
        GalleryLog.infoToDfs("VISION_SERVICE", TAG, "begin start VisionService");
        GalleryVisionPolicy.startVisionServiceCallProcess(context, new Intent());
    }

    @Override
    public void startService(Context context, TuringState turingState) {
        // Rechecks the consumed condition, so callers other than the handler go through the same
        // gate before the later checks.
        if (context == null || turingState == null || !isConsumedConditionOk(turingState)) {
            GalleryLog.warnToDfs("VISION_SERVICE", TAG, "startService but consumed condition not ok.");
            return;
        }

        if (!Utils.hasBatchClassifyPermission(context)) {
            GalleryLog.infoToDfs("VISION_SERVICE", TAG, "tryStartVisionService: has no permission to batch classify.");
            return;
        }

        if (!GalleryThermalCallback.getsInstance().isTemperatureLevelOk()) {
            GalleryLog.infoToDfs("VISION_SERVICE", TAG, "startService thermal level not ok.");
            return;
        }

        // Under high load, "VisionService" is recorded in BackupServicesManager's stopped set
        // before giving up.
        if (GalleryLoadControlManager.getInstance().isNeedToStop(context)) {
            BackupServicesManager.getInstance().addToStoppedServicesSet("VisionService");
            GalleryLog.infoToDfs("VISION_SERVICE", TAG, "startService load is over high");
            return;
        }

        if (!PowerConnectedService.isNeedExecute(context)) {
            GalleryLog.infoToDfs("VISION_SERVICE", TAG, "startService no task need to execute.");
            return;
        }

        startService(context);
        // Temperature report timing is reset only once the start call has been made.
        TemperatureReportUtils.getInstance().initTime();
    }

    @Override
    public void stopService(Context context, TuringState turingState) {
        // Stops only when the conditions fail; a null state counts as failing, so the service is
        // stopped.
        if (turingState == null || !isConsumedConditionOk(turingState)) {
            GalleryLog.infoToDfs("VISION_SERVICE", TAG, "tryStopVisionService begin stop VisionService");
            stopVisionService(context);
        }
    }

    public static void stopVisionService(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, VisionService.class);
        intent.putExtra("task", "stopClassifyInBackend");
        GalleryVisionPolicy.stopVisionService(context, intent);
        // exit report.
        TemperatureReportUtils.getInstance().exitCvReport();
    }

    @Override
    public boolean isMatchBatteryPowerState(int batteryPowerValue) {
        return isBatteryStateOk(batteryPowerValue);
    }

    @Override
    public boolean isConsumedConditionOk(TuringState turingState) {
        if (turingState == null) {
            LOG.e("isConsumedConditionOk() turingState is null");
            return false;
        }
        boolean isPowerConnected = turingState.isPowerConnected();
        boolean isScreenOff = turingState.isScreenOff();
        int batteryPowerValue = turingState.getBatteryPowerValue();
        // All three must hold. Example with the default threshold 50: charging, screen off,
        // battery 60 gives true; the same with the screen on gives false.
        return isPowerConnected && isMatchBatteryPowerState(batteryPowerValue) && isScreenOff;
    }

    /**
     * Computed once and cached; synchronized, so concurrent first calls read the system property
     * only once.
     */
    public static synchronized int visionServiceBatteryThreshold() {
        if (sBatteryTriggerLevel == -1) {
            sBatteryTriggerLevel = SystemPropertiesManager.getInstance().isLiteSemanticAnalysisTriggerOptimised()
                    ? LITE_PRODUCT_SEMANTIC_TRIGGER_LEVEL
                    : DEFAULT_BATTERY_TRIGGER_LEVEL;
        }
        return sBatteryTriggerLevel;
    }

    /**
     * On lite-optimised products, smart charging passes even below the threshold: value 70 against
     * 90 is false unless smart charging is on. Otherwise value 50 against 50 is true.
     */
    public static boolean isBatteryStateOk(int value) {
        int triggerLevel = visionServiceBatteryThreshold();
        boolean batteryReachTriggerLevel = value >= triggerLevel;
        boolean result = batteryReachTriggerLevel;
        if (SystemPropertiesManager.getInstance().isLiteSemanticAnalysisTriggerOptimised()) {
            boolean isSmartCharging = SmartChargeManager.isSmartCharging(GalleryUtils.getContext());
            result = batteryReachTriggerLevel || isSmartCharging;
            GalleryLog.debug(TAG, "batteryPowerValue: " + value + " batteryReachTriggerLevel: " + batteryReachTriggerLevel + " isSmartCharging: " + isSmartCharging + " result: " + result);
        }
        return result;
    }

    @Override
    public boolean isMatchPowerState(boolean isPowerConnect) {
        // Any connected state counts as a match, so TuringState.setPowerConnect(true) posts a
        // start.
        return isPowerConnect;
    }

    @Override
    public boolean isMatchScreenState(boolean isScreenOff) {
        // A screen-off counts as a match, so setScreenOff(true) posts a start and schedules the
        // delayed screen-off report.
        return isScreenOff;
    }
}
