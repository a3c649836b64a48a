/*
 * Stand-in for the device-to-device SDK's ExchangeMedium (com.huawei.hwddmp.discover): the medium a
 * discovery runs over. It travels by ordinal inside SubscribeInfo.
 */

package com.huawei.hwddmp.discover;

/**
 * Discovery media.
 */
public enum ExchangeMedium {
    AUTO,
    BLE,
    COAP
}
