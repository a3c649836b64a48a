/*
 * Stand-in for the device's projection (AirSharing) SDK (com.huawei.android.airsharing): the
 * listener of a projection client.
 */

package com.huawei.android.airsharing.api;

/**
 * Told of the events of the projection service.
 */
public interface IEventListener {
    void onEventHandle(Event event);

    void onProjectionDeviceUpdate(int eventType, ProjectionDevice projectionDevice);

    boolean onEvent(int eventType, String eventMessage);
}
