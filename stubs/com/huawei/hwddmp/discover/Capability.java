/*
 * Stand-in for the device-to-device SDK's Capability (com.huawei.hwddmp.discover): the service a
 * discovery looks for. It travels by ordinal inside SubscribeInfo.
 */

package com.huawei.hwddmp.discover;

/**
 * Capabilities a discovery subscribes to.
 */
public enum Capability {
    DISTRIBUTED_DATA,
    SHARE,
    CASTPLUS
}
