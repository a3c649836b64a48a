/*
 * Stand-in for the device-to-device SDK's DeviceInfo (com.huawei.hwddmp.discover), which the app hands to
 * the discovery or device monitor service; it reads none of its members.
 */

package com.huawei.hwddmp.discover;

/**
 * DeviceInfo value of the discovery service.
 */
public class DeviceInfo {
}
