/*
 * Wraps another ServiceConsumer and substitutes its own start condition: the user has already seen
 * the AI feature guide, and the screen is off or the device is dreaming. The two-argument
 * startService checks that condition before delegating to the wrapped consumer's one-argument
 * start. The one-argument start and stopService pass straight through. Power and battery states
 * always match, so only the screen and dreaming states drive this consumer.
 */
package com.huawei.gallery.phonestatus;

import android.content.Context;

import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.LogTags;
import com.android.gallery3d.util.SharePreferenceUtils;
import com.huawei.gallery.util.logutils.MyPrinter;

public class HomeVersionServiceAdapter implements ServiceConsumer {
    private static final String TAG =
            LogTags.getAppTag(HomeVersionServiceAdapter.class.getSimpleName());

    private static final MyPrinter LOG =
            new MyPrinter(TAG);

    private ServiceConsumer serviceConsumer;

    @Override
    public void startService(Context context) {
        serviceConsumer.startService(context);
    }

    public HomeVersionServiceAdapter(ServiceConsumer serviceConsumer) {
        this.serviceConsumer = serviceConsumer;
    }

    @Override
    public void startService(final Context context, final TuringState turingState) {
        if (context == null || turingState == null || !isConsumedConditionOk(turingState)) {
            // Logs under the wrapped consumer's class name, so the skip is attributed to that
            // consumer.
            GalleryLog.debug(serviceConsumer.getClass().getName(),
                    "check condition not ok!");
            return;
        }
        // Uses the wrapped consumer's one-argument start rather than its gated form, so only this
        // class's condition applies.
        serviceConsumer.startService(context);
    }

    @Override
    public void stopService(final Context context, final TuringState turingState) {
        serviceConsumer.stopService(context, turingState);
    }

    @Override
    public boolean isConsumedConditionOk(final TuringState turingState) {
        if (turingState == null) {
            LOG.e("isConsumedConditionOk() turingState is null");
            return false;
        }
        LOG.d("HomeVersionServiceAdapter check condition!");
        return haveSeenAiFeatureGuide()
                && (turingState.isScreenOff() || turingState.isDreamingStart());
    }

    private boolean haveSeenAiFeatureGuide() {
        // The preference defaults to true, so a missing key means the guide still needs showing
        // and the check fails.
        return !SharePreferenceUtils.getBoolean(null,
                "key-need-show-ai-feature-guide", true);
    }

    @Override
    public boolean isMatchScreenState(boolean screenOffState) {
        return screenOffState;
    }

    @Override
    public boolean isMatchDreamingState(boolean dreamingState) {
        return dreamingState;
    }

    @Override
    public boolean isMatchPowerState(boolean powerConnectState) {
        return true;
    }

    @Override
    public boolean isMatchBatteryPowerState(int batteryPowerValue) {
        return true;
    }
}
