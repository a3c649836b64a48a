/*
 * Stand-in for the device's projection (AirSharing) SDK (com.huawei.android.airsharing): what a
 * client may ask the projection service for.
 */

package com.huawei.android.airsharing.api;

/**
 * Capabilities of the projection service.
 */
public enum ERequestedCapability {
    /**
     * Render on a virtual display that lives as long as the projection.
     */
    RENDERING_ON_VIRTUAL_DISPLAY_TRANSIENT,
    /**
     * Give the virtual display back.
     */
    RELEASE_RENDERING_ON_VIRTUAL_DISPLAY
}
