/*
 * Contract for a background job that starts or stops with phone state: a full check against a
 * TuringState, plus separate matchers for screen, power, battery and dreaming.
 */
package com.huawei.gallery.phonestatus;

import android.content.Context;

public interface ServiceConsumer {
    void startService(Context context);

    void startService(Context context, TuringState turingState);

    void stopService(Context context, TuringState turingState);

    boolean isConsumedConditionOk(TuringState turingState);

    boolean isMatchScreenState(boolean isScreenOff);

    boolean isMatchPowerState(boolean isPowerConnected);

    boolean isMatchBatteryPowerState(int batteryPower);

    /**
     * Any consumer that does not override this never matches on dreaming; the three consumers here
     * keep this default.
     */
    default boolean isMatchDreamingState(boolean isDreaming) {
        return false;
    }
}
