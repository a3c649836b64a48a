/*
 * Stand-in for the control center's DeviceContinuityState (com.huawei.controlcenter.continuity.model):
 * a service that holds a connection to another device.
 */

package com.huawei.controlcenter.continuity.model;

/**
 * The service type of a held connection.
 */
public class DeviceContinuityState {
    private final String mServiceType;

    public DeviceContinuityState(String serviceType) {
        mServiceType = serviceType;
    }

    public String getServiceType() {
        return mServiceType;
    }
}
