/*
 * Stand-in for the device-to-device SDK's Peripheral (com.huawei.hwddmp.deviceinfo), which the device
 * monitor service hands back or takes; the app reads none of its members.
 */

package com.huawei.hwddmp.deviceinfo;

/**
 * Peripheral value of the device monitor service.
 */
public class Peripheral {
}
