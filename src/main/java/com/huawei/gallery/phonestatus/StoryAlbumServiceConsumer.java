/*
 * Decides when the story album service may run, and drives it through StoryAlbumFeatureWrapper.
 * startService(Context, TuringState) checks a TuringState snapshot with isConsumedConditionOk and
 * only on success calls startService(Context), which starts the story service with argument 1.
 * stopService stops the service whenever a context is given, keeping no record of whether it was
 * started. The isMatch methods split the same check into screen, power and battery tests.
 */
package com.huawei.gallery.phonestatus;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.story.StoryAlbumFeatureWrapper;
import com.huawei.gallery.util.logutils.MyPrinter;

public class StoryAlbumServiceConsumer implements ServiceConsumer {
    private static final String EVENT_ID = "STORY_ALBUM";
    private static final String TAG = LogTags.getAppTag("StoryAlbumServiceConsumer");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * Exclusive lower bound on the battery reading: 51 passes and 50 fails, unlike the inclusive
     * bound in the search consumer.
     */
    private static final int STORY_ALBUM_SERVICE_START_BATTERY_MIN_LIMIT = 50;

    @Override
    public void startService(Context context) {
        GalleryLog.debugToDfs(EVENT_ID, TAG,
                "startStoryAlbumServiceIfConditionOk go time:" + System.currentTimeMillis());
        StoryAlbumFeatureWrapper.getInstanceInAppProcess(context).startStoryService(context, 1);
    }

    @Override
    public void startService(Context context, TuringState turingState) {
        if (context == null || turingState == null) {
            GalleryLog.debug(EVENT_ID, "startStoryAlbumServiceIfConditionOk condition not ok!");
            return;
        }
        if (isConsumedConditionOk(turingState)) {
            startService(context);
        } else {
            GalleryLog.debug(EVENT_ID, "startStoryAlbumServiceIfConditionOk condition not ok!");
        }
    }

    @Override
    public void stopService(Context context, TuringState turingState) {
        // Stop is sent to the wrapper even if this consumer never started the service.
        if (context == null) {
            return;
        }
        GalleryLog.debugToDfs(EVENT_ID, TAG, "stop album service");
        StoryAlbumFeatureWrapper.getInstanceInAppProcess(context).stopStoryService(context);
    }

    @Override
    public boolean isConsumedConditionOk(TuringState turingState) {
        if (turingState == null) {
            LOG.e("isConsumedConditionOk() turingState is null");
            return false;
        }
        GalleryLog.debug(TAG, "startStoryAlbumServiceIfConditionOk condition!");
        boolean isPowerConnected = turingState.isPowerConnected();
        boolean isScreenOff = turingState.isScreenOff();
        int batteryPower = turingState.getBatteryPowerValue();
        // Charging, screen off and battery above 50 must all hold; charging with the screen off at
        // exactly 50 fails.
        boolean conditionFilterResult = isPowerConnected && isScreenOff
                && (batteryPower > STORY_ALBUM_SERVICE_START_BATTERY_MIN_LIMIT);
        return conditionFilterResult;
    }

    @Override
    public boolean isMatchScreenState(boolean isScreenOff) {
        return isScreenOff;
    }

    @Override
    public boolean isMatchPowerState(boolean isPowerConnected) {
        return isPowerConnected;
    }

    @Override
    public boolean isMatchBatteryPowerState(int batteryPower) {
        return batteryPower > STORY_ALBUM_SERVICE_START_BATTERY_MIN_LIMIT;
    }
}
