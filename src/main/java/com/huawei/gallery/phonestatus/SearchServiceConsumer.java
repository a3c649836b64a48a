/*
 * Decides when the background search service may run, and starts it through SearchFeatureWrapper.
 * Callers pass a TuringState snapshot to startService(Context, TuringState). That method checks
 * the snapshot with isConsumedConditionOk and only on success calls the unconditional
 * startService(Context). The three isMatch methods split the same check into separate screen,
 * power and battery tests. Stopping does nothing.
 */
package com.huawei.gallery.phonestatus;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.huawei.gallery.feature.search.SearchFeatureWrapper;
import com.huawei.gallery.util.logutils.MyPrinter;

public class SearchServiceConsumer implements ServiceConsumer {
    private static final String TAG = LogTags.getAppTag("SearchServiceConsumer");
    private static final MyPrinter LOG = new MyPrinter(TAG);
    /**
     * Inclusive lower bound on the battery reading, used both in the full check and in
     * isMatchBatteryPowerState: 10 passes and 9 fails.
     */
    private static final int SEARCH_SERVICE_START_BATTERY_MIN_LIMIT = 10;

    @Override
    public void startService(Context context) {
        GalleryLog.debug(TAG, "startSearchServiceIfConditionOk go time:" + System.currentTimeMillis());
        SearchFeatureWrapper.getInstanceInAppProcess(context).startServiceBackground(context);
    }

    @Override
    public void startService(Context context, TuringState turingState) {
        if (context == null || turingState == null) {
            GalleryLog.debug(TAG, "startSearchServiceIfConditionOk condition not ok!");
            return;
        }
        if (isConsumedConditionOk(turingState)) {
            startService(context);
        } else {
            GalleryLog.debug(TAG, "startSearchServiceIfConditionOk condition not ok!");
        }
    }

    @Override
    public void stopService(Context context, TuringState turingState) {
        // do nothing.
    }

    @Override
    public boolean isConsumedConditionOk(TuringState turingState) {
        if (turingState == null) {
            LOG.e("isConsumedConditionOk() turingState is null");
            return false;
        }
        boolean isPowerConnected = turingState.isPowerConnected();
        boolean isScreenOff = turingState.isScreenOff();
        int batteryPower = turingState.getBatteryPowerValue();

        // All three conditions must hold. For example, charging with the screen off at battery 10
        // passes, but the same at 9 fails, and so does 80 with the screen on.
        boolean conditionFilterResult = isPowerConnected && (batteryPower >= SEARCH_SERVICE_START_BATTERY_MIN_LIMIT)
                && isScreenOff;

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
        return batteryPower >= SEARCH_SERVICE_START_BATTERY_MIN_LIMIT;
    }
}
