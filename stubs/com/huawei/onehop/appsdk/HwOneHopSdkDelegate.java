/*
 * Stand-in for the one-hop SDK's HwOneHopSdkDelegate (com.huawei.onehop.appsdk), which reaches the
 * device framework's one-hop service: data passed to a device that is tapped against this one, and
 * the hand-off of work between devices. That service is not rebuilt; none runs here, so nothing
 * registers or sends (ERROR), hand-off is off and no device is bound.
 */

package com.huawei.onehop.appsdk;

import android.emcom.IOneHopAppCallback;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The one-hop service as the SDK reaches it.
 */
public final class HwOneHopSdkDelegate {
    private static final int ERROR = -1;
    private static final HwOneHopSdkDelegate INSTANCE = new HwOneHopSdkDelegate();

    private HwOneHopSdkDelegate() {
    }

    public static HwOneHopSdkDelegate getInstance() {
        return INSTANCE;
    }

    public int registerOneHop(String subId, int dataType, IOneHopAppCallback.Stub callback) {
        return ERROR;
    }

    public int unregisterOneHop(String subId, int dataType) {
        return ERROR;
    }

    public int oneHopSend(String deviceId, JSONObject data) {
        return ERROR;
    }

    public boolean isEnableHandoff() {
        return false;
    }

    public boolean isHandoffServiceSupported(String deviceId, int serviceType) {
        return false;
    }

    public Map<String, List<String>> getHandoffBindRelationMap(String deviceId, int serviceType) {
        return Collections.emptyMap();
    }

    public int unbindHandoffRelation(String deviceId, int serviceType, String serialNumber) {
        return ERROR;
    }

    public String getOneHopVersion() {
        return "";
    }
}
