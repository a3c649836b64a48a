/*
 * Stand-in for the device-to-device SDK's ExchangeFreq (com.huawei.hwddmp.discover): how often a
 * discovery sends. It travels by ordinal inside SubscribeInfo.
 */

package com.huawei.hwddmp.discover;

/**
 * Discovery frequencies.
 */
public enum ExchangeFreq {
    LOW,
    MID,
    HIGH,
    SUPER_HIGH
}
