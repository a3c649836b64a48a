/*
 * Stand-in for the device's projection (AirSharing) SDK (com.huawei.android.airsharing): the
 * client of the projection service. No such service runs here: the client never connects, no
 * projection starts, and every capability is refused.
 */

package com.huawei.android.airsharing.client;

import android.content.Context;

import com.huawei.android.airsharing.api.CapabilityResponse;
import com.huawei.android.airsharing.api.ERequestedCapability;
import com.huawei.android.airsharing.api.IEventListener;

import java.util.Map;

/**
 * The connection of the app to the projection service.
 */
public class PlayerClient {
    private static final PlayerClient INSTANCE = new PlayerClient();

    private ICastStatusObserver mCastStatusObserver;

    /**
     * Told when projection starts (key 1 is 1) or stops (key 1 is 0).
     */
    public interface ICastStatusObserver {
        void onCastStatusChanged(Map<Integer, Object> status);
    }

    private PlayerClient() {
    }

    public static PlayerClient getInstance() {
        return INSTANCE;
    }

    /**
     * Connects to the projection service; there is none, so false.
     */
    public boolean init(Context context, IEventListener listener) {
        return false;
    }

    public void deInit() {
    }

    public boolean isServiceConnected() {
        return false;
    }

    public boolean isServiceDisconnected() {
        return true;
    }

    public CapabilityResponse requestCapability(ERequestedCapability capability) {
        return new CapabilityResponse(CapabilityResponse.RESULT_REFUSED, -1);
    }

    public void registerCastStatusObserver(Context context, ICastStatusObserver observer) {
        mCastStatusObserver = observer;
    }

    public void unregisterCastStatusObserver() {
        mCastStatusObserver = null;
    }
}
