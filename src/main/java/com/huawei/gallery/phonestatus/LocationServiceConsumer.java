/*
 * Starts and stops the location service, gating the start on device and feature state.
 * isConsumedConditionOk requires all of the following: an Application context from the state, a
 * ready map feature, charging, screen off, battery above 50, an acceptable thermal level from
 * GalleryThermalCallback, and the map feature match in LocationStoryUtils. The two-argument
 * startService applies that gate before the unconditional one-argument start. The isMatch methods
 * report the screen, power and battery parts separately.
 */
package com.huawei.gallery.phonestatus;

import android.app.Application;
import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.map.MapsBundleFeatureWrapper;
import com.huawei.gallery.media.LocationService;
import com.huawei.gallery.util.LocationStoryUtils;

/**
 * location service consumer
 *
 */
public class LocationServiceConsumer implements ServiceConsumer {
    private static final String TAG =
            LogTags.getAppTag(LocationServiceConsumer.class.getSimpleName());

    /**
     * Battery level must be strictly above this: 50 fails and 51 passes.
     */
    private static final int STORY_ALBUM_SERVICE_START_BATTERY_MIN_LIMIT = 50;

    @Override
    public void startService(Context context, TuringState turingState) {
        if (context == null || turingState == null || !isConsumedConditionOk(turingState)) {
            GalleryLog.debug(TAG, "startStoryAlbumServiceIfConditionOk condition not ok!");
            return;
        }
        startService(context);
    }

    @Override
    public void startService(Context context) {
        GalleryLog.debug(TAG, "startLocationServiceIfConditionOk go time:" + System.currentTimeMillis());
        LocationService.getInstance().startLocationServiceSync(context);
    }

    @Override
    public void stopService(Context context, TuringState turingState) {
        // A null context stops nothing; the state argument is not used.
        if (context == null) {
            return;
        }
        GalleryLog.debug(TAG, "stopService");
        LocationService.getInstance().stopLocationServiceSync(context);
    }

    @Override
    public boolean isConsumedConditionOk(TuringState turingState) {
        if (turingState == null) {
            GalleryLog.error(TAG, "isConsumedConditionOk() turingState is null");
            return false;
        }
        // The check uses the state's own context, not the one passed to startService, and needs it
        // to be an Application for the map readiness call.
        Context context = turingState.getContext();
        if (!(context instanceof Application)) {
            GalleryLog.error(TAG, "the context is not of the Application type.");
            return false;
        }

        MapsBundleFeatureWrapper mapsBundleFeatureWrapper = MapsBundleFeatureWrapper.getInstanceInAppProcess(context);
        if (mapsBundleFeatureWrapper == null || !mapsBundleFeatureWrapper.isMapReady((Application) context)) {
            GalleryLog.debug(TAG, "isConsumedConditionOk() map initialize not ready");
            return false;
        }

        GalleryLog.debug(TAG, "startLocationServiceIfConditionOk condition!");
        boolean isPowerConnect = turingState.isPowerConnected();
        boolean isScreenOff = turingState.isScreenOff();
        int battValue = turingState.getBatteryPowerValue();
        // Reads the shared thermal singleton; before any report arrives its level is 0, which
        // counts as acceptable.
        boolean isTemperatureOk = GalleryThermalCallback.getsInstance().isTemperatureLevelOk();

        // All four must hold: for example, charging with the screen off and the battery at 80
        // still fails if the thermal level is too high.
        boolean isTuringStateOk = isPowerConnect && isScreenOff
                && battValue > STORY_ALBUM_SERVICE_START_BATTERY_MIN_LIMIT && isTemperatureOk;
        GalleryLog.debug(TAG, "isTuringStateOk: " + isTuringStateOk);
        // The feature check runs last, after the state result is logged, and uses the app-wide
        // context from GalleryUtils.
        return LocationStoryUtils.isMatchHwMapFeature(GalleryUtils.getContext())
                && isTuringStateOk;
    }

    @Override
    public boolean isMatchScreenState(boolean screenOffState) {
        return screenOffState;
    }

    @Override
    public boolean isMatchPowerState(boolean powerConnectState) {
        return powerConnectState;
    }

    @Override
    public boolean isMatchBatteryPowerState(int batteryPowerValue) {
        return batteryPowerValue > STORY_ALBUM_SERVICE_START_BATTERY_MIN_LIMIT;
    }
}
