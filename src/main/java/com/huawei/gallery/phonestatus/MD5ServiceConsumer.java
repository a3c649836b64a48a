/*
 * Starts the MD5 calculation service only while the device is charging, has its screen off and has
 * battery above 50 percent. The two-argument startService checks these conditions through
 * isConsumedConditionOk and then hands off to the one-argument overload, which starts the shared
 * CalcMd5Service singleton without any checks. stopService stops that same singleton. The isMatch
 * methods test each condition on its own.
 */
package com.huawei.gallery.phonestatus;

import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.media.CalcMd5Service;
import com.huawei.gallery.util.logutils.MyPrinter;

public class MD5ServiceConsumer implements ServiceConsumer{
    private static final String EVENT_ID = "STORY_ALBUM";

    private static final String TAG = LogTags.getAppTag(MD5ServiceConsumer.class.getSimpleName());
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * Battery percentage must be strictly greater than this, so a reading of exactly 50 does not
     * qualify.
     */
    private static final int MD5_SERVICE_START_BATTERY_MIN_LIMIT = 50;

    @Override
    public void startService(Context context) {
        GalleryLog.debugToDfs(EVENT_ID, TAG, "MD5ServiceConsumer start" + System.currentTimeMillis());
        // No condition check happens here, so callers that need gating must use the overload that
        // takes a TuringState.
        CalcMd5Service.getInstance().startAsyncService(new Intent().setClass(context, CalcMd5Service.class));
    }

    @Override
    public void startService(Context context, TuringState turingState) {
        if (context == null || turingState == null || !isConsumedConditionOk(turingState)) {
            GalleryLog.debug(EVENT_ID, "MD5ServiceConsumer condition not ok!");
            return ;
        }
        startService(context);
    }

    @Override
    public void stopService(Context context, TuringState turingState) {
        if (context == null) {
            return ;
        }

        GalleryLog.debugToDfs(EVENT_ID, TAG, "stop MD5 Service");
        CalcMd5Service.getInstance().stopAsyncService();
    }

    @Override public boolean isConsumedConditionOk(TuringState turingState) {
        if (turingState == null) {
            LOG.e("isConsumedConditionOk() turingState is null");
            return false;
        }
        GalleryLog.debug(EVENT_ID, "startStoryAlbumServiceIfConditionOk condition!");
        boolean isChargingEnabled = turingState.isPowerConnected();
        boolean isScreenOff = turingState.isScreenOff();
        int batteryPowerValue = turingState.getBatteryPowerValue();
        // All three conditions must hold. For example, charging with the screen off at 51 gives
        // true, but the same state at 50 gives false.
        return isChargingEnabled && isScreenOff && batteryPowerValue > MD5_SERVICE_START_BATTERY_MIN_LIMIT;
    }

    @Override
    public boolean isMatchBatteryPowerState(int batteryPowerValue) {
        return batteryPowerValue > MD5_SERVICE_START_BATTERY_MIN_LIMIT;
    }

    @Override
    public boolean isMatchPowerState(boolean isPowerConnected) {
        return isPowerConnected;
    }

    @Override
    public boolean isMatchScreenState(boolean isScreenOff) {
        return isScreenOff;
    }
}
